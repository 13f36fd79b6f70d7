// Stand-in for the installer runtime's record of an installed product.
package com.installshield.product;

public class SoftwareObject {

	private String key;

	private String installLocation;

	public SoftwareObject(String key, String installLocation) {
		this.key = key;
		this.installLocation = installLocation;
	}

	public String getKey() {
		return key;
	}

	public String getInstallLocation() {
		return installLocation;
	}
}
