/*
 * Abstract transaction manager that binds at most one Transaction to each thread and keeps, for
 * each transaction, the list of resources enlisted in it. begin and resume put an entry in the
 * thread map, while suspend, commit and rollback take it out. registerResource and
 * deregisterResource tie a resource to the calling thread's transaction in the second map. commit
 * and rollback pass the outcome to the enlisted resources through commitResources and
 * rollbackResources, then drop the transaction's list before unbinding the thread and setting the
 * final status. Both maps are plain HashMaps that the shown code touches only while holding this
 * object's monitor, but the commit, rollback and sync passes call into resources outside that
 * monitor.
 */
package com.ibm.pvc.txncontainer.internal.txn;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;
import com.ibm.pvc.txncontainer.util.IDisposable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;

/**
 * This class represents the implementation for the TxManager.
 */
public abstract class TxManagerImpl implements TxManager {

    /**
     * Both maps start empty and hold all per-instance state; subclasses reach them only through
     * getThreadTxMap and getTxResourceMap because the fields are private.
     */
    public TxManagerImpl() {
        _threadTxMap    = new HashMap();
        _txResourceMap  = new HashMap();
    }

    //-------------------------------------------------
    // implementation of the TxManager.registerResource() method
    //-------------------------------------------------

    public void registerResource(Resource resource) 
    	throws IllegalArgumentException, SystemException, InvalidTransactionException {

        // The resource's own transaction link and the thread's transaction are both read up front;
        // the branches below compare the two.
        Transaction resourceCurTx = resource.getCurrentTransaction();
        Transaction currentTx     = getTransaction();

        if (_logDebug) {
            _logger.log(
                this,LogPriority.DEBUG,
                new StringBuffer("registerResource: resource hashCode = " + resource.hashCode() +
                                 ", current txn = " + currentTx + 
                                 ", resource current txn = " + resourceCurTx).toString()
            );
        }

        // Enlisting needs a transaction bound to the calling thread; its absence is reported as an
        // unchecked IllegalStateException rather than one of the declared exceptions.
        if (currentTx == null) {
            if (_logError){
                _logger.log(this,LogPriority.ERROR,"registerResource(): caller is not in a transaction");
            }
            throw new IllegalStateException(
          		message.getString(MID.ERR_NOT_ASSOC_WITH_TXN,new Object[]{Thread.currentThread()})
            );
        } else {
            // Only ACTIVE or MARKED_ROLLBACK transactions accept resources, so a transaction
            // already set to COMMITTING by commit rejects late enlistments.
            int currentTxStatus = currentTx.getStatus();
            if ((currentTxStatus != Status.STATUS_ACTIVE) &&
                (currentTxStatus != Status.STATUS_MARKED_ROLLBACK)) {
                if (_logError)
                {
                    _logger.log(
                        this, LogPriority.ERROR,
                        new StringBuffer("registerResource(): current transaction (").append(currentTx).append(") not in ACTIVE or MARKED_ROLLBACK state").toString()
                    );
                }
                throw new IllegalStateException(
              	    message.getString(MID.ERR_TXN_STATUS_INVALID,new Object[]{currentTx})
                );
            }
        }

        // Three cases follow. Given resource R and a thread holding T: if R has no transaction it
        // is bound to T and appended to T's list; if R is already bound to T only a warning is
        // logged and R is not added a second time; if R is bound to some other transaction an
        // InvalidTransactionException is thrown and nothing changes.
        if (resourceCurTx == null) {
            //
            // resource not yet registered for a transaction, 
            // use current transaction
            //
            resource.setCurrentTransaction(currentTx);
            // The resource is linked to the transaction before it joins the list; addResource
            // cannot hit its null check here because currentTx was verified non-null above.
            addResource(currentTx, resource);

            if (_logDebug)
            {
                _logger.log(
                    this,LogPriority.DEBUG,
                    "registerResource: added to current txn"
                );
            }
        } 
        else if (resourceCurTx.equals(currentTx)) 
        {
            // Repeated registration for the same transaction is tolerated, which keeps each
            // resource in a transaction's list at most once through this path.
            if (_logWarning)
            {
                _logger.log(
                    this,LogPriority.WARNING,
                    new StringBuffer("registerResource: resource (hashCode=")
                                     .append(resource.hashCode())
                                     .append(") already registered for current txn=").append(currentTx)
                                     .toString()
                );
            }
        } 
        else 
        {
            //
            // resource already registered for a transaction, and it is
            // not the current transaction.
            //
            if (_logError)
            {
                _logger.log(
                    this,LogPriority.ERROR,
                    new StringBuffer("registerResource: resource (hashCode=")
                                     .append(resource.hashCode())
                                     .append(") already registered for transaction=").append(resourceCurTx)
                                     .append("; current txn = ").append(currentTx)
                                     .toString()
                );
            }
            // A resource can belong to only one transaction at a time, so enlisting it in a second
            // one is refused until it is deregistered or its transaction ends.
            throw new InvalidTransactionException(
                message.getString(
                    MID.ERR_RSRC_TXN_NOT_EQUAL_CURR_TXN,
                    new Object[]{resourceCurTx, currentTx}
                )
            );
        }
    }


    //-------------------------------------------------
    // implementation of the TxManager.deregisterResource() method
    //-------------------------------------------------
    public void deregisterResource(Resource resource) 
    	throws IllegalArgumentException, SystemException, InvalidTransactionException {

        // Only a resource bound to the calling thread's current transaction can be removed; one
        // bound to no transaction or to a different transaction is rejected before the maps are
        // touched.
        Transaction resourceTx = resource.getCurrentTransaction();

        if (resourceTx == null) 
        {
            if (_logError)
            {
                _logger.log(
                    this,LogPriority.ERROR,
                    new StringBuffer("deregisterResource: resource (hashCode=")
                                     .append(resource.hashCode())
                                     .append(") not registered for any transaction")
                                     .toString()
                );
            }
            throw new IllegalArgumentException(message.getString(MID.ERR_RSRC_NOT_IN_TXN));
        }

        if (resourceTx.equals(getTransaction())) 
        {
            // removeResource takes the resource out of the transaction's list and clears its link,
            // or throws IllegalArgumentException if the transaction has no list or the resource is
            // not in it.
            removeResource(resourceTx, resource);
        } 
        else 
        {
            if (_logError)
            {
                _logger.log(
                    this,LogPriority.ERROR,
                    new StringBuffer("deregisterResource: resource (hashCode=")
                                     .append(resource.hashCode())
                                     .append(") registered for transaction=").append(resourceTx)
                                     .append(", not current txn=")
                                     .append(getTransaction())
                                     .toString()
                );
            }
            throw new InvalidTransactionException(
                message.getString(
                    MID.ERR_RSRC_TXN_NOT_EQUAL_CURR_TXN,
                    new Object[]{ resourceTx, getTransaction() }
                )
            );
        }
    }

    
    //-------------------------------------------------
    // implementation of the TransactionManager.getTransaction() method
    //-------------------------------------------------
    public synchronized Transaction getTransaction() throws SystemException {
        // The map is keyed by the Thread object itself; a thread with no begun or resumed
        // transaction gets null.
        Thread thread = Thread.currentThread();
        Transaction tx = (Transaction) _threadTxMap.get(thread);
        return tx;
    }
    

    //-------------------------------------------------
    // implementation of the TransactionManager.suspend() method
    //-------------------------------------------------
    public synchronized Transaction suspend() throws SystemException 
    {
        Thread thread = Thread.currentThread();
        // The unsynchronized lookup is enough because this method already holds the monitor.
        Transaction tx = unsyncGetTransaction(thread);
        
        if (tx != null) 
        {
            // Only the thread binding is removed; the transaction's resource list stays in the
            // resource map, so the transaction can later be resumed on this or another thread with
            // its resources intact.
            _threadTxMap.remove(thread);
            
            if (_logDebug){
	        _logger.log(this,LogPriority.DEBUG,new 
                                 StringBuffer("suspend: suspended transaction=")
                                                            .append(tx)
                                                            .append(", thread=")
                                                            .append(thread)
                                                            .toString());
	    }
	    
	    return tx;
        }
        
        if (_logInfo)
        {
            _logger.log(
                this,
                LogPriority.INFO,
                new StringBuffer("suspend: not in a transaction, thread=")
                                 .append(thread)
                                 .toString()    
            );
        }
        
        // Suspending with no transaction is an error here rather than a null return.
        throw new SystemException(message.getString(MID.ERR_NOT_ASSOC_WITH_TXN,new Object[]{thread}));
    }
 

    //-------------------------------------------------
    // implementation of the TransactionManager.resume() method
    //-------------------------------------------------
    public synchronized void resume(Transaction tobj) 
    	throws InvalidTransactionException, IllegalStateException, SystemException 
    {
    	// Checks run in order: null argument, a transaction already bound to this thread, then the
    	// transaction being bound to another thread.
    	if (tobj == null) 
    	{
	    if (_logInfo){
	        _logger.log(this,LogPriority.INFO,"resume: null argument");
	    }
	    throw new InvalidTransactionException(message.getString(MID.ERR_TXN_IS_NULL));
    	}
    	
        Thread thread = Thread.currentThread();
        Transaction otherTx = unsyncGetTransaction(thread);
        if (otherTx != null) 
        {
            if (_logInfo){
	        _logger.log(
                    this,LogPriority.INFO,
                    new StringBuffer("resume: already in transaction=")
							.append(otherTx)
							.toString()
				    );
	    }
	    throw new IllegalStateException(message.getString(MID.ERR_ASSOC_WITH_ANOTHER_TXN,new Object[]{otherTx}));
        }
        
        // containsValue scans every bound transaction using equals. For example, T begun on thread
        // A and suspended there can be resumed on thread B, because suspend removed A's entry;
        // resuming T while A still holds it fails.
        if (_threadTxMap.containsValue(tobj)) 
        {
            if (_logInfo)
            {
                _logger.log(
                    this, LogPriority.INFO,
                    new StringBuffer("resume: another thread associated with specified transaction (")
                                     .append(tobj)
                                     .append(")")
                                     .toString()
                );
            }
            throw new IllegalStateException(message.getString(MID.ERR_ASSOC_WITH_ANOTHER_THR, new Object[]{tobj}));
        }

        // The transaction's status is not checked, so a suspended transaction is rebound in
        // whatever state it has.
        _threadTxMap.put(thread, tobj);
        
        if (_logDebug){
	    _logger.log(this,LogPriority.DEBUG,
                        new StringBuffer("resume: resuming transaction=")
                                                   .append(tobj)
                                                   .append(" on thread ")
                                                   .append(thread)
                                                   .toString());
	}
    }


    //-------------------------------------------------
    // implementation of the TxManager.sync() method
    //-------------------------------------------------
    public void sync() throws IllegalStateException, SystemException 
    {
        Thread thread = Thread.currentThread();
        // sync is not synchronized; the lookup takes the monitor briefly and the resource calls
        // below run without it.
        Transaction tx = getTransaction(thread);
        if (tx == null) 
        {
            if (_logInfo){
	        _logger.log(this,LogPriority.INFO,
                            new StringBuffer("sync: not in a transaction, thread=")
                                                       .append(thread)
                                                       .toString());
	    }
	    throw new IllegalStateException(message.getString(MID.ERR_NOT_ASSOC_WITH_TXN,new Object[]{thread}));
        }

        if (_logDebug){
	    _logger.log(this,LogPriority.DEBUG,
                        new StringBuffer("sync: transaction=").append(tx)
                                                              .append(", thread=").append(thread)
                                                              .toString());
	}

        // Each enlisted resource gets pvcSync in list order; the transaction's status and binding
        // are left unchanged.
        syncResources(tx);
    }


    //-------------------------------------------------
    // implementation of the UserTransaction.begin() method
    //-------------------------------------------------
    public synchronized void begin() throws NotSupportedException, SystemException 
    {
        Thread thread = Thread.currentThread();
        Transaction tx;
        tx = unsyncGetTransaction(thread);
        // Nested transactions are not supported: a thread that already holds one cannot begin
        // another.
        if (tx != null) 
        {
             if (_logInfo){
	        _logger.log(this,LogPriority.INFO,
                            new StringBuffer("begin: already in a transaction=")
                                                       .append(tx)
                                                       .append(", thread=")
                                                       .append(thread)
                                                       .toString());
	     }
	     throw new NotSupportedException(message.getString(MID.ERR_ASSOC_WITH_ANOTHER_TXN, new Object[]{tx}));
        }

        // The new transaction is bound and set ACTIVE while still holding the monitor, so other
        // synchronized callers never see it bound in its initial state.
        tx = new Transaction();
        _threadTxMap.put(thread,tx);

        tx.setStatus(Status.STATUS_ACTIVE);

        if (_logDebug){
	    _logger.log(this,LogPriority.DEBUG,
                        new StringBuffer("begin: new transaction=")
                                                   .append(tx)
                                                   .append(", thread=")
                                                   .append(thread)
                                                   .toString());
	}
    }


    //-------------------------------------------------
    // implementation of the UserTransaction.commit() method
    //-------------------------------------------------
    public void commit() 
    		throws 	RollbackException, HeuristicMixedException, 
                        HeuristicRollbackException, SecurityException, 
                        IllegalStateException, SystemException 
    {
        // commit is not synchronized so the resource callbacks run without holding the monitor;
        // only the map reads and the final unbinding take it.
        Thread thread = Thread.currentThread();
        Transaction tx = getTransaction(thread);
        if (tx == null) 
        {
            if (_logInfo){
	        _logger.log(this,LogPriority.INFO,"commit: not in a transaction");
	    }
	    throw new IllegalStateException(message.getString(MID.ERR_NOT_ASSOC_WITH_TXN,new Object[]{thread}));
        }

        int txStatus = tx.getStatus();


        // A rollback-only transaction is rolled back through rollback(), which rolls back the
        // resources, drops their list, unbinds the thread and sets ROLLEDBACK; only then is
        // RollbackException thrown to the caller.
        if (txStatus == Status.STATUS_MARKED_ROLLBACK)
        {
            if (_logDebug){
		_logger.log(this,LogPriority.DEBUG,"commit: marked rollback-only");
            }
            rollback();
            throw new RollbackException(message.getString(MID.ERR_TXN_ROLLBACK_ONLY));
        }                       
    
    
        // Any other status, such as COMMITTING, makes commit fail with the transaction still bound
        // to the thread.
        if (txStatus != Status.STATUS_ACTIVE) 
        {
            //  txstatus was an illegal value
            String statusString = Transaction.statusToString(txStatus);
            if (_logError){
                _logger.log(
                    this,LogPriority.ERROR,
                    new StringBuffer("commit: status not ACTIVE, is ")
                                                .append(statusString)
                                                .toString()
                );
            }
            throw new IllegalStateException(message.getString(MID.ERR_UNABLE_COMMIT_TXN,statusString));
        }


        //txStatus is STATUS_ACTIVE, try to commit
        tx.setStatus(Status.STATUS_COMMITTING);

        // Non-connection resources are committed before connection resources. If a pvcCommit
        // throws, the following steps do not run, so the status stays COMMITTING and both the
        // resource list and the thread binding remain.
        commitResources(tx);

        // Only the map entry is dropped; the resources' own links to the transaction are not
        // cleared by this call.
        removeResources(tx);

        if (_logDebug){
	    _logger.log(this,LogPriority.DEBUG,
                        new StringBuffer("commit: committed transaction=")
                                                   .append(tx)
                                                   .append(" on thread=")
	                                           .append(thread)
                                                   .toString());
	}

        // remove tx from map before setting status
        synchronized (this) { _threadTxMap.remove(thread); }
        // The status changes after unbinding, so by the time COMMITTED is visible the transaction
        // is no longer bound to this thread, though holders of the object can still read it.
        tx.setStatus(Status.STATUS_COMMITTED);
    }


    //-------------------------------------------------
    // implementation of the UserTransaction.rollback() method
    //-------------------------------------------------
    public void rollback() throws IllegalStateException, SecurityException, SystemException
    {
        // No status check is made: any bound transaction is rolled back, whatever its state.
        Thread thread = Thread.currentThread();
        Transaction tx = getTransaction(thread);
        
        if (tx == null) 
        {
            if (_logDebug)
            {
                _logger.log(
                    this,LogPriority.DEBUG,
                    new StringBuffer("rollback: not in a transaction; thread=")
                                                .append(thread)
                                                .toString()
                                                );
            }
            throw new IllegalStateException(message.getString(MID.ERR_NOT_ASSOC_WITH_TXN,new Object[]{thread}));
        }

        // Resources are rolled back before their list is dropped; if a pvcRollback throws, the
        // list, the thread binding and the status are left as they were.
        rollbackResources(tx);
        removeResources(tx);
        if (_logDebug){
	    _logger.log(this,LogPriority.DEBUG,
                        new StringBuffer("rollback: rolled-back transaction=")
                                                   .append(tx)
                                                   .append(" on thread=")
                                                   .append(thread)
                                                   .toString());
	}

        // remove tx from thread map before updating status
        synchronized (this) 
        { 
            _threadTxMap.remove(thread); 
        }
        // The status is set after unbinding, mirroring the order used by commit.
        tx.setStatus(Status.STATUS_ROLLEDBACK);
    }


    //-------------------------------------------------
    // implementation of the UserTransaction.getStatus() method
    //-------------------------------------------------

    public int getStatus() throws SystemException 
    {
        Thread thread = Thread.currentThread();
        Transaction tx = getTransaction(thread);
        // An unbound thread reports STATUS_NO_TRANSACTION instead of throwing.
        return ((tx == null)? Status.STATUS_NO_TRANSACTION : tx.getStatus());
    }


    /** 
     * Returns the transaction associated with the given thread, or null.
     */
    public synchronized Transaction getTransaction(Thread thread)
    {
        // Synchronized counterpart of unsyncGetTransaction, usable for any thread, not only the
        // caller.
        return (Transaction) _threadTxMap.get(thread);
    }


    //-------------------------------------------------
    // adds a resource to the collection of the transaction
    //-------------------------------------------------
    protected synchronized void addResource(Transaction tx, Resource resource) 
    {
        // A null key would otherwise create a resource list for no transaction.
        if (tx == null){
                if (_logError){
                _logger.log(this,LogPriority.ERROR,"addResource: null transaction");
            }
            throw new IllegalArgumentException(message.getString(MID.ERR_TXN_IS_NULL));
        }
        
        // Each transaction's list is a Vector created on its first resource; this method does not
        // check for duplicates, which registerResource avoids through the resource's own
        // transaction link.
        Collection resourceCollection = (Collection) _txResourceMap.get(tx);
        if (resourceCollection == null) 
        {
            resourceCollection = new Vector();
            _txResourceMap.put(tx,resourceCollection);
        }
        resourceCollection.add(resource);
    }
    

    //-------------------------------------------------
    // removes a resource from the collection of the transaction
    //-------------------------------------------------
    protected synchronized void removeResource(Transaction tx, Resource resource) 
    	throws IllegalArgumentException 
    {
        // A transaction with no list has never had a resource added, or its list was already
        // dropped by commit or rollback.
        Collection resourceCollection = (Collection) _txResourceMap.get(tx);

        if (resourceCollection == null) 
        {
            if (_logInfo){
	        _logger.log(this,LogPriority.INFO,
                            new StringBuffer("removeResources: no resource map for transaction=")
                                                       .append(tx)
                                                       .toString());
	    }
			throw new IllegalArgumentException(message.getString(MID.ERR_RSRC_NOT_REGISTERED,new Object[]{resource}));
        }

        // IllegalArgumentException if there is no record for the resource
        boolean removed = resourceCollection.remove(resource);
        // Collection.remove drops the first element equal to the resource, and false means the
        // list exists but does not hold it.
        if (!removed) 
        {
            if (_logInfo)
            {
                _logger.log(
                    this,LogPriority.DEBUG,
                    new StringBuffer("removeResource: resource (hashCode=")
                                     .append(resource.hashCode())
                                     .append(") not in map for transaction=").append(tx)
                                     .toString()
                );
            }

            throw new IllegalArgumentException(
          	message.getString(MID.ERR_RSRC_NOT_REG_WITH_TXN,new Object[]{resource,tx})
            );
        }

        // The link is cleared only after a successful removal, so every failure above leaves the
        // resource still pointing at its transaction.
        resource.forgetCurrentTransaction();
    }

    //-------------------------------------------------
    // removes all resources of the transaction
    //-------------------------------------------------
    protected synchronized void removeResources(Transaction tx) {
        if (_logTrace)
          _logger.logEntry(this, "removeResources");

        // Removing a missing key is a no-op, so this is harmless for a transaction that never had
        // resources.
        _txResourceMap.remove(tx);

        if (_logTrace)
          _logger.logExit(this,"removeResources");
    }


    //-------------------------------------------------
    // commits all resources of the transaction
    //-------------------------------------------------
    protected void commitResources(Transaction tx) throws SystemException {
        if (_logTrace)
          _logger.logEntry(this, "commitResources");

        Collection resources = null;
        Resource resource = null;

        // The list is fetched under the monitor and then walked after the monitor is released.
        synchronized (this) { 
            resources = (Collection) _txResourceMap.get(tx); 
        }

        if (resources != null) {
          if (_logDebug)
            _logger.log(this,LogPriority.DEBUG, new StringBuffer("commitResources: ").append(resources.size()).append(" resources").toString());

          // commit non-connection resources first
          Iterator nonConnectionIterator = resources.iterator();
          // Two passes over the same list keep connection resources last. For example, a list [A
          // (connection), B, C (connection)] is committed in the order B, A, C.
          while (nonConnectionIterator.hasNext()) {
            resource = (Resource)nonConnectionIterator.next();

            if (!resource.isConnectionResource())
              resource.pvcCommit();
          }

          // commit any connection resources last
          Iterator connectionIterator = resources.iterator();
          while (connectionIterator.hasNext()) {
            resource = (Resource)connectionIterator.next();
            if (resource.isConnectionResource())
              resource.pvcCommit();
          }
          // Only the first iterator is checked for IDisposable and disposed.
          if (nonConnectionIterator instanceof IDisposable)
            ((IDisposable)nonConnectionIterator).dispose();
        }

        if (_logTrace)
          _logger.logExit(this, "commitResources");
    }


    //-------------------------------------------------
    // rolls back all resources of the transaction
    //-------------------------------------------------
    protected void rollbackResources(Transaction tx) throws SystemException {
        if (_logTrace)
          _logger.logEntry(this, "rollbackResources");

        Collection resources = null;
        Resource resource = null;

        synchronized (this) { 
            // As in commitResources, the list is read under the monitor and walked outside it.
            resources = (Collection) _txResourceMap.get(tx); 
        }

        if (resources != null) {
          if (_logDebug)
            _logger.log(this,LogPriority.DEBUG, new StringBuffer("rollbackResources: ").append(resources.size()).append(" resources").toString());

          Iterator resource_iter = resources.iterator();
          // Rollback makes a single pass in list order, with no separation of connection
          // resources.
          while (resource_iter.hasNext()) {
            resource = (Resource)resource_iter.next();
            resource.pvcRollback();
          }
        }

        if (_logTrace)
          _logger.logExit(this, "rollbackResources");
    }

    //-------------------------------------------------
    // syncs all resources of the transaction
    //-------------------------------------------------
    protected void syncResources(Transaction tx) throws SystemException {
        if (_logTrace)
          _logger.logEntry(this, "syncResources");

        Collection resources = null;
        Resource resource = null;

        synchronized (this) { 
            resources = (Collection) _txResourceMap.get(tx); 
        }

        if (resources != null) {
          if (_logDebug)
            _logger.log(this,LogPriority.DEBUG, new StringBuffer("syncResources: ").append(resources.size()).append(" resources").toString());

          Iterator resource_iter = resources.iterator();
          // Each resource's pvcSync is called in list order; an exception from one stops the pass
          // and reaches sync's caller.
          while (resource_iter.hasNext()) {
            resource = (Resource)resource_iter.next();

            resource.pvcSync();
          }
        }

        if (_logTrace)
          _logger.logExit(this, "syncResources");
    }


    //-----------------------------------------------------------------
    // number of resources registered for the current transaction
    //-----------------------------------------------------------------
    public synchronized int getNumberOfResources() throws IllegalArgumentException {

        // The nested getTransaction call re-enters the monitor this method already holds, which
        // Java allows.
        try {
            Transaction tx = getTransaction();
            if (tx == null) {
                // With no current transaction this throws IllegalArgumentException; a bound
                // transaction with no list yields 0.
                throw new IllegalArgumentException(message.getString(MID.ERR_CLIENT_NOT_IN_TXN));
            }

            Collection assc = (Collection) _txResourceMap.get(tx);
            if (assc != null) {
                return assc.size();
            }
            else {
                return 0;
            }

        } catch (SystemException e) {
            // A SystemException from the lookup is turned into an unchecked
            // IllegalArgumentException, so callers see only that one failure type.
            throw new IllegalArgumentException(message.getString(MID.ERR_CANNOT_GET_CLIENT_TXN));
        }
    }
    
    
    public void     setRollbackOnly() throws IllegalArgumentException, SystemException
    {
		Thread thread = Thread.currentThread();
		Transaction tx = getTransaction(thread);
		
		// With no transaction this throws IllegalStateException, although it is not in the
		// declared exceptions.
		if (tx == null)
		{
			if (_logDebug){
				_logger.log(this,LogPriority.DEBUG,new 
				StringBuffer("setRollbackOnly: no current transaction on thread=").append(thread).toString());
			}
			
			throw new IllegalStateException(message.getString(MID.ERR_NOT_ASSOC_WITH_TXN, new Object[]{thread}));
		}
		
		
		int status = tx.getStatus();
		
		// only ACTIVE or already MARKED_ROLLBACK transactions can be set rollback-only;
		//  the transaction is not rolled back here, but when it is committed.
		if (status == Status.STATUS_MARKED_ROLLBACK ||
			status == Status.STATUS_ACTIVE) 
		{
			// Only the status changes; no resource is called until commit or rollback acts on it.
			tx.setStatus(Status.STATUS_MARKED_ROLLBACK);
			
			if (_logDebug){
			_logger.log(this,LogPriority.DEBUG,new 
				StringBuffer("setRollbackOnly: set for transaction=").append(tx)
																		   .append(", thread = ")
																		   .append(thread).toString());
			}
		} else 
		{
			// Any other status, for example COMMITTING or COMMITTED, is reported as a
			// SystemException carrying the status name.
			String statusStr = Transaction.statusToString(status);
			if (_logInfo){
			_logger.log(this, LogPriority.INFO, new 
			StringBuffer("setRollbackOnly: invalid transaction status=").append(statusStr).toString());
			}
		throw new SystemException(message.getString(MID.ERR_UNABLE_ROLLBACK_TXN, statusStr));
		}
    }

    
    /**
     * Reads the map with no locking; the shown callers suspend, resume and begin already hold the
     * monitor.
     */
    protected Transaction   unsyncGetTransaction(Thread aThread)
    {
    		return (Transaction) _threadTxMap.get(aThread);	
    } 	



    /**
     * Returns the live map rather than a copy, so subclasses that change it must hold the monitor
     * as the methods above do.
     */
    protected final Map getThreadTxMap(){
        return _threadTxMap;
    }

    protected final Map getTxResourceMap(){
        return _txResourceMap;
    }

    /**
     * Holds an entry only between begin or resume and commit, rollback or suspend on that thread.
     */
    private Map                            _threadTxMap;      // thread => transaction
    /**
     * Holds an entry from a transaction's first enlisted resource until commit or rollback drops
     * it.
     */
    private Map                            _txResourceMap;	  // transaction => resources

    //static
    private static Message message = Message.getInstance();

    // Logger variables

    private static Logger _logger = null;

    private static final boolean _logError;
    private static final boolean _logWarning;
    private static final boolean _logInfo;
    private static final boolean _logDebug;
    private static final boolean _logTrace;

    /**
     * Stays null until the static initializer assigns TxManagerImpl.class to it.
     */
    static Class txManagerImplClass = null;
    
    /**
     * The logger and the five level flags are computed once when the class loads; the flags are
     * final, so later changes to log levels do not affect which branches log.
     */
    static
    {
        
        Class cls = txManagerImplClass;
        if (cls == null)
        {
            cls = txManagerImplClass = TxManagerImpl.class;
        }
        _logger = LogManagerFactory.getLogger(cls);
        
        cls = txManagerImplClass;
        if (cls == null)
        {
            cls = txManagerImplClass = TxManagerImpl.class;
        }
        _logError = LogManagerFactory.shouldLogError(cls);
        
        cls = txManagerImplClass;
        if (cls == null)
        {
            cls = txManagerImplClass = TxManagerImpl.class;
        }
        _logWarning = LogManagerFactory.shouldLogWarning(cls);
        
        cls = txManagerImplClass;
        if (cls == null)
        {
            cls = txManagerImplClass = TxManagerImpl.class;
        }
        _logInfo = LogManagerFactory.shouldLogInfo(cls);
        
        cls = txManagerImplClass;
        if (cls == null)
        {
            cls = txManagerImplClass = TxManagerImpl.class;
        }
        _logDebug = LogManagerFactory.shouldLogDebug(cls);
 
        cls = txManagerImplClass;
        if (cls == null)
        {
            cls = txManagerImplClass = TxManagerImpl.class;
        }
        _logTrace = LogManagerFactory.shouldLogTrace(cls);
    }
}
