// Stand-in for the device management server's API (com.tivoli.dms.api): the software catalogue.
package com.tivoli.dms.api;

import java.rmi.RemoteException;
import java.util.HashMap;

public interface SoftwareManagerService {

	long createSoftware(Software software, Object parms, Object files) throws RemoteException, DeviceManagerException;

	void deleteSoftware(long softwareID) throws RemoteException, DeviceManagerException;

	Software[] getSoftwareFromQuery(Query query) throws RemoteException, DeviceManagerException;

	/** The given bundles and every registered bundle they need, for the device class in props ("DeviceClass"). */
	long[] getBundleSoftwareIDsToLoad(HashMap props, long[] softwareIDs) throws RemoteException, DeviceManagerException;
}
