package com.ibm.pvc.we.care.util;

/**
 * Facts about the system the installer runs on.
 */
public class SystemServices {

	/** True when running on OS/400, where each AppServer instance keeps the profile it was installed with. */
	public static boolean isOs400() {
		return "OS/400".equalsIgnoreCase(System.getProperty("os.name"));
	}
}
