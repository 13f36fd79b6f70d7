package com.ibm.pvc.txncontainer.internal.txn;

/**
 * The TX coordinator for our container managed transactions.
 *
 * <p>This class provides a singleton that manages container-managed transactions.
 */
public class TransactionManager extends TxManagerImpl implements TxManager
{
    /**
     * @return the singleton global transaction manager for our container managed transactions.
     */
    public static TransactionManager getGlobalTransactionManager()
    {
        // The instance is created eagerly when the class initializes, so this always returns the
        // same object and never null.
        return _gtm;
    }

    // a singleton global instance of our container managed tx manager
    private static final TransactionManager _gtm =
                       new TransactionManager();
}
