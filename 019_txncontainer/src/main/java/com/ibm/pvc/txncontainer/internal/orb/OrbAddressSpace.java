/*
 * Identifies an address space either by a generated UUID, for a local orb without a URL, or by a
 * server URL whose ID is fetched lazily from that server through an Orb proxy. Server IDs are
 * cached in a static map keyed by URL, so each URL normally needs only one remote getID call per
 * JVM. Equality and hashing both use the resolved ID, so comparing or hashing a server address may
 * cause a remote call, and a failure there becomes an IllegalArgumentException.
 */
package com.ibm.pvc.txncontainer.internal.orb;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.UUID;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * Internal type used to contain the orb number identifying the
 * address space, as well as the URL of the originating caller, on
 * the server side.
 */

public class OrbAddressSpace implements Serializable {

    /**
     * Shared by every instance and guarded by synchronizing on the map itself; the lookup and the
     * store are separate locked steps, so the remote call in getID runs outside the lock.
     */
    private static Map _urlsToID = new HashMap();

    /**
     * Local form: the ID exists at once and there is no URL, so isServer is false until setURL
     * supplies one.
     */
    protected OrbAddressSpace() {
        _url = null;                    // not strictly necessary
        // but an aid to comprehension
        _id = UUID.generate();
    }

    /**
     * Server form: the ID stays null until getID resolves it from the cache or from the remote
     * orb.
     */
    public OrbAddressSpace(URL url) {
        if (url == null) {
            throw new IllegalArgumentException("null url");
        }
        _url = url;
        _id = null;
    }

    public OrbAddressSpace(String url) throws MalformedURLException {
        this(new URL(url));
    }

    public URL getURL() {
        return _url;
    }

    /**
     * The URL can be set only while it is still null; passing null leaves it settable, and any
     * later non-null value throws.
     */
    public void setURL(URL url) {
        if (_url != null) {
            throw new IllegalStateException(message.getString(MID.ERR_ORB_URL_ALREADY_SET, new Object[]{_url}));
        }
        _url = url;
    }

    /**
     * Resolution order is the instance field, then the shared cache, then the remote orb. For
     * example, for two instances built from the same URL, the first call asks the remote orb and
     * caches the answer, and the second call finds it in the map.
     */
    public Object getID() throws RemoteException {
        if (_id == null) {
            synchronized (_urlsToID) {
                _id = _urlsToID.get(_url);
            }
            if (_id == null) {

                // Builds a proxy whose handle names this URL, so the getID below runs on the
                // remote orb.
                Orb orbProxy =
                    OrbImpl.getOrbProxy(_url);

                _id = orbProxy.getID();

                synchronized (_urlsToID) {
                    _urlsToID.put(_url, _id);
                }
            }
        }
        return _id;
    }

    /**
     * True for a server address (identified by its URL), false for a client.
     */

    public boolean isServer() {
        if (_url != null) {
            return true;
        }
        return false;
    }

    public boolean equals(Object otherObj) {
        boolean equal;
        if (this == otherObj) {
            equal = true;
        } else if (otherObj == null) {
            equal = false;
        } else if (otherObj.getClass() == getClass()) {
            OrbAddressSpace otherId = (OrbAddressSpace) otherObj;

            try {
                equal = getID().equals(otherId.getID());
            } catch (RemoteException e) {
                throw new IllegalArgumentException(message.getString(MID.ERR_UNABLE_COMPARE_ORB_IDS, new Object[]{e}));
            }

        } else {
            equal = false;
        }
        return equal;
    }

    /**
     * Hashes the same resolved ID that equals compares, which keeps the two consistent.
     */
    public int hashCode() {
        int hash = 0;
        try {
            hash = getID().hashCode();
        } catch (RemoteException e) {
            throw new IllegalArgumentException(message.getString(MID.ERR_UNABLE_GET_ORB_ID, new Object[]{e}));
        }
        return hash;
    }

    /**
     * Reads the fields directly rather than calling getID, so printing never triggers a remote
     * call and shows "<unresolved>" for a server not yet queried.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getClass().getName());
        buf.append("[id=");
        if (_id != null) {
            buf.append(_id);
        } else {
            buf.append("<unresolved>");
        }
        buf.append(",URL=");
        String urlVal;
        if (_url != null) {
            urlVal = _url.toString();
        } else {
            urlVal = "(client)";
        }
        buf.append(urlVal);
        buf.append("]");
        return buf.toString();
    }


    private URL _url = null;
    private Object _id = null;

    private static Message message =
        Message.getInstance();

}
