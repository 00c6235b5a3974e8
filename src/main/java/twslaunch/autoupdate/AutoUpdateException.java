/*
 * Checked base exception for auto-update failures, built from a message or a cause.
 */
package twslaunch.autoupdate;

public class AutoUpdateException extends Exception {

	public AutoUpdateException(String message) {
		super(message);
	}

	public AutoUpdateException(Throwable cause) {
		super(cause);
	}
}
