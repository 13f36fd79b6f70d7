package com.ibm.pvc.txncontainer.internal.txn;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.rmi.RemoteException;

import javax.transaction.UserTransaction;

import org.junit.Test;

import com.ibm.pvc.txncontainer.UTFactory;
import com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute;

/**
 * Container-managed transactions around a bean method, as the generated wrappers call them.
 */
public class CMTxSupportTest {

	static {
		// without OSGi the container logs to the console
		System.setProperty("eejb.logging.logwriters",
				"com.ibm.pvc.txncontainer.internal.util.logger.ConsoleLogWriter=error");
	}

	/** A RequiresNew method that throws gives the caller back its own transaction. */
	@Test
	public void requiresNewMethodThatThrowsResumesTheCallersTransaction() throws Exception {
		UserTransaction ut = UTFactory.getUserTransaction();
		TxManager transactionManager = TransactionManager.getGlobalTransactionManager();
		CMTxSupport support = CMTxSupport.getSingleton();
		ut.begin();
		Transaction caller = transactionManager.getTransaction();
		try {
			TxMethodToken token = support.preInvoke(TransactionAttribute.REQUIRES_NEW);
			try {
				support.postInvoke(TransactionAttribute.REQUIRES_NEW, token, new IllegalStateException("bean failed"));
				fail("the bean's exception was not thrown");
			} catch (RemoteException e) {
				// the bean's exception, as the caller sees it
			}
			assertSame(caller, transactionManager.getTransaction());
		} finally {
			if (transactionManager.getTransaction() != null)
				ut.rollback();
		}
	}
}
