// Stand-in for the device management server's API (com.tivoli.dms.api): device lookup and inventory.
package com.tivoli.dms.api;

import java.rmi.RemoteException;

import org.w3c.dom.Element;

public interface DeviceManagerService {

	Device[] getDevicesFromQuery(Query query) throws RemoteException, DeviceManagerException;

	Device getDevice(long deviceID) throws RemoteException, DeviceManagerException;

	Element getDeviceInventory(long deviceID) throws RemoteException, DeviceManagerException;
}
