package com.ibm.pvc.txncontainer.internal.entity;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Iterator;

/**
 * This interface outlines the methods required for a remotely-accessible
 * Collection object.
 */
public interface RemoteCollection extends Remote
{
    /**
     * As per Collection.add(). see java.util.Collection.
     */
    boolean remoteAdd(Object obj) throws RemoteException;

    /**
     * As per Collection.addAll(). see java.util.Collection.
     */
    boolean remoteAddAll(RemoteCollection coll) throws RemoteException;

    /**
     * As per Collection.clear(). see java.util.Collection.
     */
    void remoteClear() throws RemoteException;

    /**
     * As per Collection.contains(). see java.util.Collection.
     */
    boolean remoteContains(Object obj) throws RemoteException;

    /**
     * As per Collection.containsAll(). see java.util.Collection.
     */
    boolean remoteContainsAll(RemoteCollection coll) throws RemoteException;

    /**
     * As per Collection.equals(). see java.util.Collection. Note that we have
     * to take only a RemoteCollection so that we don't break the remote
     * boundary.
     */
    boolean remoteEquals(RemoteCollection coll) throws RemoteException;

    /**
     * As per Collection.hashCode(). see java.util.Collection.
     */
    int remoteHashCode() throws RemoteException;

    /**
     * As per Collection.isEmpty(). see java.util.Collection.
     */
    boolean remoteIsEmpty() throws RemoteException;

    /**
     * As per Collection.iterator(). see java.util.Collection.
     */
    Iterator remoteIterator() throws RemoteException;

    /**
     * As per Collection.remove(). see java.util.Collection.
     */
    boolean remoteRemove(Object obj) throws RemoteException;

    /**
     * As per Collection.removeAll(). see java.util.Collection.
     */
    boolean remoteRemoveAll(RemoteCollection coll) throws RemoteException;

    /**
     * As per Collection.retainAll(). see java.util.Collection.
     */
    boolean remoteRetainAll(RemoteCollection coll) throws RemoteException;

    /**
     * As per Collection.size(). see java.util.Collection.
     */
    int remoteSize() throws RemoteException;

    /**
     * Releases the underlying collection.
     */
    public void remoteDispose() throws RemoteException;
}
