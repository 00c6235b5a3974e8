/*
 * Exercises the service with channel latest, apiPort 7497 and skipUpdateCheck true, all set before
 * the shared service field is built. Each test starts with the stub logs deleted. It then reads
 * the restarter or updater log to see which arguments the stub got, or checks that the log is
 * absent because the stub never ran.
 */
package com.ib.tws.twslaunch.install4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import twslaunch.autoupdate.AutoUpdateException;
import twslaunch.autoupdate.IAutoUpdateService;
import twslaunch.autoupdate.PreferredChannel;

class Install4jAutoUpdateServiceTest {

	static {
		System.setProperty("channel", "latest");
		System.setProperty("apiPort", "7497");
		// With this set, checkForUpdate starts no updater, as the last test asserts.
		System.setProperty("skipUpdateCheck", "true");
	}

	private final IAutoUpdateService service = new Install4jAutoUpdateService();

	/**
	 * Deleting the logs first keeps a file left by an earlier test from passing or failing the
	 * checks.
	 */
	@BeforeEach
	void clearLogs() throws Exception {
		StandInLog.clear();
	}

	@Test
	void preferredChannelComesFromChannelProperty() {
		assertEquals(PreferredChannel.LATEST, service.getPreferredChannel());
		assertFalse(service.isNightlyChannelEnabled());
	}

	@Test
	void restartOnAnotherChannelStartsRestarter() throws Exception {
		service.restartJvm(PreferredChannel.STABLE);

		final List<String> args = StandInLog.words(StandInLog.RESTARTER);
		// Moving from latest to stable gives channelChanged=true and apiPort is passed through.
		// The one-argument restart sends skipUpdateCheck=false even though the property says true.
		assertTrue(args.containsAll(Arrays.asList("-Vchannel=stable", "-VchannelChanged=true", "-VapiPort=7497", "-VskipUpdateCheck=false")), args::toString);
	}

	@Test
	void restartIntoLoginSessionPassesSessionId() throws Exception {
		service.restartJvm("x7Login", true);

		final List<String> args = StandInLog.words(StandInLog.RESTARTER);
		// Without a channel argument the current channel, latest, is kept, so
		// channelChanged=false.
		assertTrue(args.containsAll(Arrays.asList("-VsessionId=x7Login", "-Vchannel=latest", "-VchannelChanged=false", "-VskipUpdateCheck=true")), args::toString);
	}

	@Test
	void restartWithoutChannelOrLoginFails() {
		// A null channel, a null login, and a login with a null channel each throw before the
		// restarter starts, so no restarter log exists afterwards.
		assertThrows(AutoUpdateException.class, () -> service.restartJvm((PreferredChannel) null));
		assertThrows(AutoUpdateException.class, () -> service.restartJvm((String) null, true));
		assertThrows(AutoUpdateException.class, () -> service.restartJvm("x7Login", null, false));
		assertFalse(Files.exists(StandInLog.RESTARTER));
	}

	@Test
	void skipUpdateCheckStartsNoUpdater() throws Exception {
		service.checkForUpdate();

		assertFalse(Files.exists(StandInLog.UPDATER));
	}
}
