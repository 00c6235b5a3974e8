/*
 * Checks that checkForUpdate starts the stub updater with the channel, the change flag and the
 * session id taken from system properties, with the proxy settings passed on as JVM options. The
 * properties are set in a static block so they exist before the service is created.
 */
package com.ib.tws.twslaunch.install4j;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CheckForUpdateTest {

	static {
		System.setProperty("channel", "latest");
		// Both "channel" and "CHANNEL" are set; the test expects -Vchannel=stable, so the
		// upper-case property is the one that reaches the updater.
		System.setProperty("CHANNEL", "stable");
		System.setProperty("channelChanged", "true");
		System.setProperty("restart", "x7Login");
		System.setProperty("updateDownloadUrl", "https://updates.invalid/tws");
		// The JVM's default ProxySelector answers with this proxy; nothing connects to it
		System.setProperty("https.proxyHost", "localhost");
		System.setProperty("https.proxyPort", "3128");
	}

	@Test
	void startsUpdaterOnCommandLineChannelThroughProxy() throws Exception {
		StandInLog.clear();

		new Install4jAutoUpdateService().checkForUpdate();

		final List<String> args = StandInLog.words(StandInLog.UPDATER);
		// containsAll ignores order and extra words; the supplier prints the full argument list if
		// the check fails.
		assertTrue(args.containsAll(Arrays.asList("-Vchannel=stable", "-VchannelChanged=true", "-VsessionId=x7Login",
				"-Dinstall4j.noProxy=true", "-Dhttp.proxyHost=localhost", "-Dhttps.proxyHost=localhost", "-Dhttps.proxyPort=3128")), args::toString);
	}
}
