/*
 * Serves a primary-key collection over the remote boundary by pairing it with a bean home. Only
 * size, iteration and disposal work: remoteIterator hands back a PVCGreedyIterator that copies the
 * current keys and resolves each one through the home, remoteSize reports the key count, and
 * remoteDispose releases the collection. Every other RemoteCollection operation throws
 * UnsupportedOperationException.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.orb.TransientOrbExportable;
import com.ibm.pvc.txncontainer.util.IDisposable;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

public class RemoteCollectionImpl extends TransientOrbExportable implements
        RemoteCollection
{
    /**
     * ctor takes the keys to the collection, as well as the home
     */
    public RemoteCollectionImpl(Collection keyCollection, PVCBMPHomeInterface home)
    {
        super();
        // The collection is stored as given, not copied, so remoteSize and later iterators see
        // whatever it holds at the time of each call.
        _keyColl = keyCollection;
        _home = home;
    }

    /** see interface */
    public boolean remoteAdd(Object obj) throws RemoteException
    {
        // Adding, removing, clearing, membership tests, emptiness and comparison are all refused
        // with UnsupportedOperationException; callers get only size and iteration.
        throw new java.lang.UnsupportedOperationException();
    }

    /** see interface */
    public boolean remoteAddAll(RemoteCollection coll) throws RemoteException
    {
        throw new java.lang.UnsupportedOperationException();
    }

    /** see interface */
    public void remoteClear() throws RemoteException
    {
        throw new java.lang.UnsupportedOperationException();
    }

    /** see interface */
    public boolean remoteContains(Object obj) throws RemoteException
    {
        throw new java.lang.UnsupportedOperationException();
    }

    /** see interface */
    public boolean remoteContainsAll(RemoteCollection coll)
            throws RemoteException
    {
        throw new java.lang.UnsupportedOperationException();
    }

    /** see interface */
    public boolean remoteEquals(RemoteCollection coll) throws RemoteException
    {
        throw new java.lang.UnsupportedOperationException();
    }

    /** see interface */
    public int remoteHashCode() throws RemoteException
    {
        throw new java.lang.UnsupportedOperationException();
    }

    /** see interface */
    public boolean remoteIsEmpty() throws RemoteException
    {
        throw new java.lang.UnsupportedOperationException();
    }

    /**
     * see interface 
     * @throws RemoteException
     */
    public Iterator remoteIterator() throws RemoteException
    {
        // A new iterator is made on each call and takes its own copy of the keys, so iterators
        // created before remoteDispose keep working from that copy. A null home makes the iterator
        // constructor throw IllegalArgumentException.
        return new PVCGreedyIterator(_keyColl, _home);
    }

    /** see interface */
    public boolean remoteRemove(Object obj) throws RemoteException
    {
        throw new java.lang.UnsupportedOperationException();
    }

    /** see interface */
    public boolean remoteRemoveAll(RemoteCollection coll)
            throws RemoteException
    {
        throw new java.lang.UnsupportedOperationException();
    }

    /** see interface */
    public boolean remoteRetainAll(RemoteCollection coll)
            throws RemoteException
    {
        throw new java.lang.UnsupportedOperationException();
    }

    /** see interface */
    public int remoteSize() throws RemoteException
    {
        // Counts keys, not located beans, so no home lookup happens here.
        return _keyColl.size();
    }

    /** see interface */
    public Object[] remoteToArray() throws RemoteException
    {
        // Both toArray variants are extra public methods not declared by RemoteCollection and are
        // likewise unsupported.
        throw new java.lang.UnsupportedOperationException();
    }

    /** see interface */
    public Object[] remoteToArray(Object[] objs) throws RemoteException
    {
        throw new java.lang.UnsupportedOperationException();
    }

    public void remoteDispose()
    {
        // Collections that do not implement IDisposable are left untouched; the field is not
        // cleared either way, so later calls still reach the same collection object.
        if (_keyColl instanceof IDisposable)
        {
            IDisposable disposableKeyColl = (IDisposable)_keyColl;
            disposableKeyColl.dispose();
        }
    }

    /** for BMP access */
    private Collection _keyColl = null;
    /** the BMP home, for use in returning Iterators */
    private PVCBMPHomeInterface _home = null;
}
