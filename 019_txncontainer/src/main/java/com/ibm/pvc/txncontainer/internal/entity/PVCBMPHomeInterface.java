package com.ibm.pvc.txncontainer.internal.entity;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;

/**
 * The home class is used 
 * i) as a container of the finder methods,
 * and 
 * ii) as a factory for the EJBObjects. It's a logical equivalent of an ORB.
 *
 */
public interface PVCBMPHomeInterface extends EJBHome
	{
		/**
		 * Get the EJBObject for a given key from the singleton cache. 
		 * If one doesn't exist already, build one and store it in the 
		 * cache. 
		 */	
	public EJBObject getEJBObject(Object primaryKey)
		throws RemoteException;
		
		/**
		 * Finds an entity bean by its primary key. 
		 */
	public EJBObject pvcFindByPrimaryKey(Object primaryKey)
		throws RemoteException, FinderException;
		
	      
	}
