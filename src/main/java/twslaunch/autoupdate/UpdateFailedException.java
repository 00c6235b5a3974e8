/*
 * AutoUpdateException subtype for a failed update, built from a message or an underlying cause.
 */
package twslaunch.autoupdate;

public class UpdateFailedException extends AutoUpdateException {

	public UpdateFailedException(String message) {
		super(message);
	}

	public UpdateFailedException(Throwable cause) {
		super(cause);
	}
}
