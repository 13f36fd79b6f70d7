package com.ibm.pvc.txncontainer.internal.orb;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.naming.NamingException;

/**
 * The public ORB methods, exported both locally (using
 * this interface) and remotely.
 *
 * These APIs are meant to be private to the com.ibm.pvc packages.
 */

public interface Orb extends Remote {


    /**
     * Return an ID which uniquely identifies this address space.  In
     * the server case, this identifies a Java Virtual Machine or an
     * instance of the ORB application.  The IDs of the server and the
     * client are not considered when handles are being compared for
     * equality.
     *
     * @ return an Object which can be used to determine whether two
     * handles to objects reside in the same address space.
     */

    Object getID() throws RemoteException;


    /**
     * Looks up a remote object by its JNDI name.
     *
     * @param jndiName A name suitable for passed as the first
     * argument to lookup() on the default InitialContext.
     */

    Remote remoteLookup(String jndiName) throws RemoteException, NamingException;

}
