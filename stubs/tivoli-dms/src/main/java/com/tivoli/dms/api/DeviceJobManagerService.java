// Stand-in for the device management server's API (com.tivoli.dms.api): job completion notices.
package com.tivoli.dms.api;

import java.rmi.RemoteException;

public interface DeviceJobManagerService {

	/** On completion of the job on the device, url is called with notificationID, job_type, status, jobID, deviceID. */
	void registerForJobCompletion(long jobID, long deviceID, String url, Object context) throws RemoteException, DeviceManagerException;
}
