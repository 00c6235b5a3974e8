/*
 * Contract for the launcher's update service. It reads the preferred channel and whether nightly
 * is enabled, checks for an update, detects other running launchers of the installation, and
 * restarts the JVM by channel, by login name or by both, optionally skipping the update check.
 */
package twslaunch.autoupdate;

/**
 * The workstation's auto-update service: its launcher's preferred channel, the update check and restarts.
 */
public interface IAutoUpdateService {

	PreferredChannel getPreferredChannel();

	boolean isNightlyChannelEnabled();

	void restartJvm(PreferredChannel channel) throws AutoUpdateException;

	void restartJvm(PreferredChannel channel, boolean skipUpdateCheck) throws AutoUpdateException;

	void restartJvm(String obfuscatedLoginName) throws AutoUpdateException;

	void restartJvm(String obfuscatedLoginName, boolean skipUpdateCheck) throws AutoUpdateException;

	void restartJvm(String obfuscatedLoginName, PreferredChannel channel, boolean skipUpdateCheck) throws AutoUpdateException;

	/**
	 * The two declared subtypes let callers tell running launchers apart from a failed update.
	 */
	void checkForUpdate() throws InstalledLaunchersRunningException, UpdateFailedException;

	boolean areInstalledLaunchersRunning();
}
