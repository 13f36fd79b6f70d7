// Stand-in for the device management server's API (com.tivoli.dms.api): a managed device.
package com.tivoli.dms.api;

import java.io.Serializable;

public class Device implements Serializable {

	private long deviceID;
	private String deviceName;
	private String deviceClassName;

	public Device(long deviceID, String deviceName, String deviceClassName) {
		this.deviceID = deviceID;
		this.deviceName = deviceName;
		this.deviceClassName = deviceClassName;
	}

	public long getDeviceID() {
		return deviceID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceClassName() {
		return deviceClassName;
	}
}
