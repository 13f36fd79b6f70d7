package com.ibm.pvc.txncontainer.internal.txn;

import javax.transaction.SystemException;

/**
 * General interface for a data store (e.g. JDBC Connection) that is
 * connected to a transacted data source (e.g. JDBC data source).
 */
public interface Resource
{
    /**
     * Commit a unit of work when PVC container-managed.
     */
    public void pvcCommit() throws SystemException;

    /**
     * Synchronize database before commit.
     */
    public void pvcSync() throws SystemException;

    /**
     * Rollback a unit of work when PVC is container-managed.
     */
    public void pvcRollback() throws SystemException;

    /**
     * Get the current transction (not globally, but in this thread) that this Resource has enlisted.
     *
     * <p>We need this info to get us from a Connection object (see {@link com.ibm.pvc.txncontainer.internal.txn.ConnectionPool ConnectionPool})
     * back to a Transaction object to support
     * {@link com.ibm.pvc.txncontainer.internal.txn.PreparedStatementWrapper java.sql.PreparedStatement}
     * objects that have actually spanned across multiple Transactions.
     *
     * @return the global Transaction instance or null if not currently enlisted in a Transaction.
     */
    public Transaction getCurrentTransaction();

    /**
     * Set the transaction that this Resource is enlisted in.
     * @param tx the Transaction to bind to this thread.
     */
    public void setCurrentTransaction(Transaction tx);

    /**
     * Set the current transaction to null.
     */
    public void forgetCurrentTransaction();

    /**
     * @return true if this Resource is really a java.sql.Connection, else false.
     */
    public boolean isConnectionResource();

}
