// Stand-in for the device management server's API (com.tivoli.dms.api): job submission.
package com.tivoli.dms.api;

import java.rmi.RemoteException;

public interface JobManagerService {

	long createJob(Job job) throws RemoteException, DeviceManagerException;
}
