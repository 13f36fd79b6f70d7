// Stand-in for the device management server's API (com.tivoli.dms.api): a software package entry.
package com.tivoli.dms.api;

import java.io.Serializable;

public class Software implements Serializable {

	private long softwareID;
	private String softwareURL;
	private String softwareType;
	private String softwareName;
	private String softwareVersion;

	public long getSoftwareID() {
		return softwareID;
	}

	public void setSoftwareID(long softwareID) {
		this.softwareID = softwareID;
	}

	public String getSoftwareURL() {
		return softwareURL;
	}

	public void setSoftwareURL(String softwareURL) {
		this.softwareURL = softwareURL;
	}

	public String getSoftwareType() {
		return softwareType;
	}

	public void setSoftwareType(String softwareType) {
		this.softwareType = softwareType;
	}

	public String getSoftwareName() {
		return softwareName;
	}

	public void setSoftwareName(String softwareName) {
		this.softwareName = softwareName;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
}
