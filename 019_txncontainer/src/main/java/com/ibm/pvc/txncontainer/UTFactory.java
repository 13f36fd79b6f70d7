package com.ibm.pvc.txncontainer;

import com.ibm.pvc.txncontainer.internal.txn.TransactionManager;
import com.ibm.pvc.txncontainer.internal.txn.UserTransactionImpl;

import javax.transaction.UserTransaction;

/**
 * Factory for UserTransaction objects.
 * 
 */
public class UTFactory {

	// Prevent this class from being instantiated.
	private UTFactory() {
	}

	/**
	 * UTFactory.getUserTransaction - static factory method that 
	 * returns a UserTransaction object.
	 * @return UserTransaction - the global UserTransaction object.
	 */
	public static UserTransaction getUserTransaction() {
		return _ut;
	}

    /**
     * A single instance is created when the class loads, bound to the global transaction manager.
     * Every caller receives this same object.
     */
    private static final UserTransaction _ut =
		new UserTransactionImpl(TransactionManager.getGlobalTransactionManager());
}
