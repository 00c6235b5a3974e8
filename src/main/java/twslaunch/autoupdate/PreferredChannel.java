package twslaunch.autoupdate;

/**
 * Update channels; launchers pass their names in lower case ({@code -Dchannel=latest}).
 */
public enum PreferredChannel {
	STABLE,
	LATEST,
	/**
	 * Accepted only when the nightlyEnabled property is true; otherwise channel lookups fail.
	 */
	NIGHTLY
}
