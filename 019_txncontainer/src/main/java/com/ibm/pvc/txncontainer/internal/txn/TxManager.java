package com.ibm.pvc.txncontainer.internal.txn;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;

/**
 * Transaction management interface.
 * <p>
 * This interface would be implemented by any transaction management engine.
 * </p>
 */
public interface TxManager
{
    /**
     * Enlist a transactional resource with the transaction manager.
     * @param resource the Resource to enlist.
     * @throws InvalidTransactionException if thread is not associated with a valid Transaction context.
     */
    public void registerResource(Resource resource)
        throws IllegalArgumentException, SystemException, InvalidTransactionException;

    /**
     * Delist a transactional resource from the transaction manager.
     * @param resource the Resource to delist.
     * @throws InvalidTransactionException if thread is not associated with a valid Transaction context.
     */
    public void deregisterResource(Resource resource)
        throws IllegalArgumentException, SystemException, InvalidTransactionException;

    /**
     * @return the transaction context (as a Transaction object) associate with this thread.
    **/
    public Transaction getTransaction()
        throws SystemException;

    /**
     * Suspend the transction context in this thread so that it can later be resumed.
     * @return the suspended transction context as a Transaction object.
     */
    public Transaction suspend()
        throws SystemException;

    /**
     * Resume the given transction in this thread.
     * @param tx the transction that was previously suspended and is now being resumed.
     */
    public void resume(Transaction tx)
        throws InvalidTransactionException, IllegalStateException, SystemException;

    /**
     * Synchronize backing-store, without committing.
     */
    public void sync()
        throws IllegalStateException, SystemException;

    /**
     * Begin a global transaction.
     * @throws NotSupportedException if the thread is already associated with a transction context.
     */
    public void begin()
        throws NotSupportedException, SystemException;

    /**
     * Commit a transaction.
     * <p>
     * This call will fail if the thread is not associated with a valid transaction
     * context.
     * </p>
    * @throws SecurityException if the calling thread is not allowed to commit the transaction.
     * @throws IllegalStateException if not in a Transaction context.
    * @throws RollbackException if one or more of the backend resources could not commit.
    * @throws HeuristicMixedException if at least one of the backend resources suggested a rollback and at least
    *                                 one suggested a commit.
    * @throws HeuristicRollbackException if backend resources all suggested a rollback.
     */
    public void commit()
        throws
            RollbackException,
            HeuristicMixedException,
            HeuristicRollbackException,
            SecurityException,
            IllegalStateException,
            SystemException;

    /**
     * Rollback a transaction (initiated by this thread).
     * <p>
     * This call will fail if the thread is not associated with a valid transaction
     * context.
     * </p>
    * @throws SecurityException if the calling thread is not allowed to roll back the transaction.
     * @throws IllegalStateException if not in a Transaction context.
     */
    public void rollback()
        throws
            SecurityException,
            IllegalStateException,
            SystemException;

    /**
     * Get status of this transaction.
     * <p>
     * This call will <b>not</b> fail if the thread is not associated with
     * a transaction context (status == NO_TRANSACTION will be returned in that case).
     * </p>
     * @return the current state of this thread's transction context.
     */
    public int getStatus()
        throws SystemException;


    /**
     * Returns the Transaction that this TxManager has associated with the given thread.
     */
    public Transaction getTransaction(Thread thread);

    /**
     * Marks the transaction of the calling thread rollback-only.
     */
    public void setRollbackOnly() throws IllegalArgumentException, SystemException;
}
