package com.ibm.pvc.tools.bde.platform;

import java.util.StringTokenizer;

/**
 *  Utility class for handling verison numbers
 */
class Version {

	/** the major version number */
	int major = 0;
	/** the minor version number */
	int minor = 0;
	/** the micro version number */
	int micro = 0;

	/**
	 * Splits on dots. Missing parts stay 0 and parts after the third are ignored. For example,
	 * "1.4" gives 1.4.0, "2.0.1.v2" gives 2.0.1, and "1.x.3" gives 1.0.3.
	 */
	public Version(String v) {
		StringTokenizer st = new StringTokenizer(v, "."); //$NON-NLS-1$

		if (st.hasMoreTokens()) {
			major = parseInt(st.nextToken());
			if (st.hasMoreTokens()) {
				minor = parseInt(st.nextToken());
				if (st.hasMoreTokens()) {
					micro = parseInt(st.nextToken());
				}
			}
		}
	}

	/**
	 * Compares two Version objects
	 * 
	 * @param objVersion The Version this Version will be compared against
	 * 
	 * @return The method will return one of the following conditions:<br>
	 * > 0  return >0 if this Version object is greater than objVersion<br>
	 * = 0  return 0 if this Version object is equal to objVersion<br>
	 * < 0  return <0 if this Version object is less than objVersion<br>
	 */
	public int compareTo(Version objVersion) {

		// Compares major, then minor, then micro. Only -1, 0 or 1 is returned.
		if (major != objVersion.getMajor())
			return (major > objVersion.getMajor()) ? 1 : -1;

		if (minor != objVersion.getMinor())
			return (minor > objVersion.getMinor()) ? 1 : -1;

		if (micro != objVersion.getMicro())
			return (micro > objVersion.getMicro()) ? 1 : -1;
		return 0;

	}

	/**
	 * Retrieves the major version number
	 * 
	 * @return The major version number
	 */
	public int getMajor() {
		return major;

	}

	/**
	 * Retrieves the minor version number
	 * 
	 * @return The minor version number
	 */
	public int getMinor() {
		return minor;

	}

	/**
	 * Retrieves the micro version number
	 * 
	 * @return The micro version number
	 */
	public int getMicro() {
		return micro;

	}

	/**
	 * A non-numeric token such as "3a" becomes 0 instead of throwing.
	 */
	private int parseInt(String value) {
		int intValue = 0;
		try {
			intValue = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// if the string doesn't contain a valid integer return 0
		}
		return intValue;
	}

}
