/*
 * Turns a collection of primary keys into an iterator of bean references. The constructor copies
 * every key into an array up front, and each next() call then advances a shared cursor and asks
 * the home's pvcFindByPrimaryKey for the bean with that key. Because the keys are copied, the
 * source iterator can be disposed as soon as construction ends. hasNext and the cursor step in
 * next share the object's monitor, while the lookup itself runs outside it. Tracing and its logger
 * are set up once, in the static initializer.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;
import com.ibm.pvc.txncontainer.util.IDisposable;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;

/**
 * Iterator over a snapshot of primary keys. Each call to next() locates the
 * target bean for the next key through the home.
 */
public class PVCGreedyIterator implements Iterator, Serializable
{
    /**
     * Public no-arg ctor.
     */
    public PVCGreedyIterator()
    {
    }

    /**
     * The only ctor with args.
     */
    public PVCGreedyIterator(Collection keyCol, PVCBMPHomeInterface home)
    {
        // The home is checked before any key is read, so a null home throws
        // IllegalArgumentException without touching the collection.
        if (null == home)
        {
            throw new IllegalArgumentException(message.getString(MID.ERR_EJB_HOME_IS_NULL));
        }
        Iterator keyIter = keyCol.iterator();
        Vector results = new Vector();
        try
        {
            // Keys are drained by calling next until the iterator throws NoSuchElementException
            // rather than by testing hasNext, so an empty collection ends on the first call and
            // yields a zero-length array.
            while (true)
            {
                Object nextKey = keyIter.next();
                results.add(nextKey);
            }
        }
        catch (NoSuchElementException ex)
        {
            // ignore, this is how we iterate
        }
        // The snapshot array fixes the iteration length; later changes to keyCol do not reach this
        // iterator.
        _keySet = results.toArray();
        if (_logContainer)
        {
            String homeClass = Reflector.stripPackage(home.getClass().getName());
            _logger.log(this, LogPriority.TRACE,
                            containerDebugString("ctor(" + homeClass + "): " + 
                            _keySet.length + " results")
                        );
        }
        _home = home;

        _cursor = 0;

        // Disposal happens only after every key has been copied, so it cannot cut the snapshot
        // short.
        if (keyIter instanceof IDisposable)
        {
            ((IDisposable)keyIter).dispose();
        }
    }

    /**
     * @see java.util.Iterator#hasNext()
     */
    public synchronized boolean hasNext()
    {
        boolean retVal = false;
        // True while the cursor points inside the snapshot; with 3 keys, cursor values 0, 1 and 2
        // give true and 3 gives false.
        if (_cursor < _keySet.length)
        {
            retVal = true;
        }
        else
        {
            retVal = false;
        }
        return retVal;
    }

    /**
     * Returns the next element in the iteration.
     * 
     * @return Object
     * @throws NoSuchElementException - iteration has no more elements.
     * @throws EJBException - the bean for the next key could not be found
     */
    public Object next()
    {
        Object nextKey = null;
        EJBObject nextEJB = null;
        // Only reading and advancing the cursor is locked, so two threads calling next at once
        // each claim a different key, and the slower home lookup does not block other callers.
        synchronized (this)
        {
            if (_cursor < _keySet.length)
            {
                nextKey = _keySet[_cursor];
                _cursor++;
            }
            else
            {
                // With 3 keys, the fourth call finds the cursor at 3 and throws with the message
                // keySet length = 3, cursor at 3; the cursor is not advanced further.
                throw new NoSuchElementException("keySet length = "
                        + _keySet.length + ", cursor at " + _cursor);
            }
        }

        try
        {
            // The cursor has already moved, so a lookup that fails here still consumes that key,
            // and a later next continues with the following one.
            nextEJB = _home.pvcFindByPrimaryKey(nextKey);
        }
        catch (RemoteException ex)
        {
            // Both checked lookup failures are rewrapped as the unchecked EJBException because
            // Iterator.next cannot declare checked exceptions.
            throw new EJBException(message.getString(MID.ERR_UNEXPECTD_EXPN_IN_PVCGETPRIKEY, new Object[] { ex }));
        }
        catch (FinderException ex)
        {
            throw new EJBException(message.getString(MID.ERR_UNEXPECTD_EXPN_IN_PVCGETPRIKEY, new Object[] { ex }));
        }
        return nextEJB;
    }

    /**
     * Not implemented - this method is intentionally not implemented
     */
    public void remove()
    {
        throw new UnsupportedOperationException("remove not supported");
    }

    /** The home used to locate the beans */
    private PVCBMPHomeInterface _home = null;

    /** The keyset */
    private Object[] _keySet = null;

    /** Position in the keyset */
    private int _cursor = -1;

    private static Message message = Message.getInstance();

    /**
     * Decided once when the class is loaded; when false the constructor builds no trace text.
     */
    protected static final boolean _logContainer;

    private static Logger _logger = null;

    /**
     * Helper method to return container-specific debug tracer.
     */
    protected final String containerDebugString(String msg)
    {
        // Builds the trace line as the class name, passed through Reflector.stripPackage, then a
        // dot, then msg.
        StringBuffer buf = new StringBuffer();
        buf.append(Reflector.stripPackage(getClass().getName()));
        buf.append(".");
        buf.append(msg);
        return(buf.toString());
    }

    static Class _containerTraceClass;
    static Class _pvcBMPHomeClass;

    /**
     * Both classes are loaded by name; if either is missing, class initialization fails with
     * NoClassDefFoundError and the iterator cannot be used at all. Whether tracing is on is keyed
     * on ContainerTrace, while output goes to the logger obtained for PVCBMPHome.
     */
    static
    {
        if (null == _containerTraceClass)
        {
            try
            {
                _containerTraceClass = Class.forName("com.ibm.pvc.txncontainer.internal.entity.ContainerTrace");
            }
            catch (ClassNotFoundException ex)
            {
                throw new NoClassDefFoundError(ex.getMessage());
            }
        }
        _logContainer = LogManagerFactory.shouldLogTrace(_containerTraceClass);

        if (null == _pvcBMPHomeClass)
        {
            try
            {
                _pvcBMPHomeClass = Class.forName("com.ibm.pvc.txncontainer.internal.entity.PVCBMPHome");
            }
            catch (ClassNotFoundException ex)
            {
                throw new NoClassDefFoundError(ex.getMessage());
            }
        }
        _logger = LogManagerFactory.getLogger(_pvcBMPHomeClass);
    }
}
