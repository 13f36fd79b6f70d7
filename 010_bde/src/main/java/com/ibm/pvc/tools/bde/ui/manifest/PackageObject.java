package com.ibm.pvc.tools.bde.ui.manifest;

/**
 * One entry of the Export-Package header as the export package section shows it: the package name
 * and its specification-version, which is null when none is given.
 */
public class PackageObject {
	private String name;
	private String version;

	public PackageObject(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The table shows this text: the name, followed by the version in parentheses when there is one.
	 */
	public String toString() {
		return (version == null) ? name : name + " (" + version + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
