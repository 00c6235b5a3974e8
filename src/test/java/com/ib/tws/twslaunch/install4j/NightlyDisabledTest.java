/*
 * Without nightlyEnabled, the nightly channel is rejected. getPreferredChannel throws
 * IllegalArgumentException and checkForUpdate throws UpdateFailedException, and both carry the
 * same invalid-channel message.
 */
package com.ib.tws.twslaunch.install4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import twslaunch.autoupdate.UpdateFailedException;

class NightlyDisabledTest {

	static {
		System.setProperty("channel", "nightly");
	}

	@Test
	void nightlyChannelNeedsNightlyEnabled() {
		final Install4jAutoUpdateService service = new Install4jAutoUpdateService();
		final String msg = "Invalid preferred channel 'nightly' specified in the 'channel' system property";

		assertEquals(msg, assertThrows(IllegalArgumentException.class, service::getPreferredChannel).getMessage());
		// checkForUpdate reports the invalid channel as a checked update failure rather than
		// letting the unchecked exception through.
		assertEquals(msg, assertThrows(UpdateFailedException.class, service::checkForUpdate).getMessage());
	}
}
