/*
 * Thrown when other launchers of the same installation are still running.
 */
package twslaunch.autoupdate;

public class InstalledLaunchersRunningException extends AutoUpdateException {

	public InstalledLaunchersRunningException() {
		super("Other launchers of the installation are running");
	}
}
