// Stand-in for the device management server's API (com.tivoli.dms.api): its error type.
package com.tivoli.dms.api;

public class DeviceManagerException extends Exception {

	public DeviceManagerException(String message) {
		super(message);
	}
}
