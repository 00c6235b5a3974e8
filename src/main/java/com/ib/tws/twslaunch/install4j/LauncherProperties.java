/*
 * Takes a one-time snapshot of the system properties that configure update and restart: channel
 * selection, the nightly switch, skip and change flags, the JTS config directory, the API port,
 * the session ID and install location. All fields are final and are read in field initialisers, so
 * values reflect the properties at construction time. String getters may return null when a
 * property is unset. Boolean fields are false unless their property is set. toString lists every
 * field and is logged when Install4jAutoUpdateService is constructed.
 */
package com.ib.tws.twslaunch.install4j;

public final class LauncherProperties {
	
	private final String updateDownloadUrl = System.getProperty("updateDownloadUrl");
	/**
	 * Boolean.getBoolean yields true only when the property equals "true", ignoring case; any
	 * other value or absence gives false.
	 */
	private final boolean skipUpdateCheck = Boolean.getBoolean("skipUpdateCheck");
	private final boolean nightlyEnabled = Boolean.getBoolean("nightlyEnabled");
	/**
	 * Read from upper-case CHANNEL, a separate property from the lower-case channel below; the
	 * service treats it as the command-line override.
	 */
	private final String channelNameArg = System.getProperty("CHANNEL");
	private final String channelName = System.getProperty("channel");
	private final boolean channelChanged = Boolean.getBoolean("channelChanged");
	private final String jtsConfigDir = System.getProperty("jtsConfigDir");
	/**
	 * Kept as an unparsed string and forwarded verbatim into launcher arguments.
	 */
	private final String apiPort = System.getProperty("apiPort");
	/**
	 * The session ID is read from the property named restart.
	 */
	private final String sessionId = System.getProperty("restart");
	/**
	 * installDir and exeName are both required by areInstalledLaunchersRunning, which reports
	 * false when either is null.
	 */
	private final String installDir = System.getProperty("installDir");
	private final String exeName = System.getProperty("exeName");

	public String getUpdateDownloadUrl() {
		return updateDownloadUrl;
	}

	public boolean isSkipUpdateCheck() {
		return skipUpdateCheck;
	}

	public boolean isNightlyEnabled() {
		return nightlyEnabled;
	}

	public String getChannelNameArg() {
		return channelNameArg;
	}

	public String getChannelName() {
		return channelName;
	}

	public boolean isChannelChanged() {
		return channelChanged;
	}

	public String getJtsConfigDir() {
		return jtsConfigDir;
	}

	public String getApiPort() {
		return apiPort;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getInstallDir() {
		return installDir;
	}

	public String getExeName() {
		return exeName;
	}

	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append("LauncherProperties[");
		buf.append("updateDownloadUrl=");
		buf.append(updateDownloadUrl);
		buf.append(",skipUpdateCheck=");
		buf.append(skipUpdateCheck);
		buf.append(",nightlyEnabled=");
		buf.append(nightlyEnabled);
		buf.append(",channelNameArg=");
		buf.append(channelNameArg);
		buf.append(",channelName=");
		buf.append(channelName);
		buf.append(",channelChanged=");
		buf.append(channelChanged);
		buf.append(",jtsConfigDir=");
		buf.append(jtsConfigDir);
		buf.append(",apiPort=");
		buf.append(apiPort);
		buf.append(",sessionId=");
		buf.append(sessionId);
		buf.append(",installDir=");
		buf.append(installDir);
		buf.append(",exeName=");
		buf.append(exeName);
		buf.append("]");
		return buf.toString();
	}
}
