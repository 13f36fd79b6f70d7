// Stand-in for the embedded device management server's local service (com.tivoli.eDMS).
package com.tivoli.eDMS;

import com.tivoli.dms.api.DeviceManagerException;
import com.tivoli.dms.api.Query;

import java.rmi.RemoteException;

public interface eDMSLocalManagerService {

	void deleteSoftware(Query query) throws RemoteException, DeviceManagerException;

	void refreshOSGiBundleCache() throws RemoteException, DeviceManagerException;
}
