/*
 * Runs with the nightly channel and nightlyEnabled set to true. It expects getPreferredChannel to
 * return NIGHTLY, and checkForUpdate to turn the stub updater's logged error into an
 * UpdateFailedException whose message names the updater log's absolute path.
 */
package com.ib.tws.twslaunch.install4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import twslaunch.autoupdate.PreferredChannel;
import twslaunch.autoupdate.UpdateFailedException;

class NightlyChannelTest {

	static {
		System.setProperty("channel", "nightly");
		System.setProperty("nightlyEnabled", "true");
	}

	@Test
	void updaterErrorFailsTheUpdate() throws Exception {
		final Install4jAutoUpdateService service = new Install4jAutoUpdateService();
		assertEquals(PreferredChannel.NIGHTLY, service.getPreferredChannel());
		// The logs are cleared right before the check, after the channel is read, so the updater
		// log the test sees comes only from this check.
		StandInLog.clear();

		// The stub Updater has no nightly update and logs an [ERROR] line
		final UpdateFailedException e = assertThrows(UpdateFailedException.class, service::checkForUpdate);
		assertEquals("Update failed. Check log file for details: " + StandInLog.UPDATER.toAbsolutePath(), e.getMessage());
	}
}
