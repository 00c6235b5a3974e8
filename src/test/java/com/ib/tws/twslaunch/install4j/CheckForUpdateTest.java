package com.ib.tws.twslaunch.install4j;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class CheckForUpdateTest {

	static {
		System.setProperty("channel", "latest");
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
		assertTrue(args.contains("-Vchannel=stable"), args::toString);
		assertTrue(args.contains("-VchannelChanged=true"), args::toString);
		assertTrue(args.contains("-VsessionId=x7Login"), args::toString);
		assertTrue(args.contains("-Dinstall4j.noProxy=true"), args::toString);
		assertTrue(args.contains("-Dhttp.proxyHost=localhost"), args::toString);
		assertTrue(args.contains("-Dhttps.proxyHost=localhost"), args::toString);
		assertTrue(args.contains("-Dhttps.proxyPort=3128"), args::toString);
	}
}
