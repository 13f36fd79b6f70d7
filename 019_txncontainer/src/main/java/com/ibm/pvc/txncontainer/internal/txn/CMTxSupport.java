/*
 * Applies container-managed transaction attributes around a bean method call. preInvoke looks at
 * the attribute and at whether the thread already has a transaction, then begins one, suspends one
 * or rejects the call, and returns a TxMethodToken that records whether it began a transaction and
 * which one it suspended. After the call, the caller passes the same attribute and token back: the
 * two-argument postInvoke commits or rolls back what was begun and resumes anything suspended,
 * while the throwable overload rolls back or marks rollback-only and then always throws. The local
 * variants call the remote ones and translate RemoteException subclasses into local EJB
 * exceptions, and the one shared instance comes from getSingleton.
 */
package com.ibm.pvc.txncontainer.internal.txn;

import com.ibm.pvc.txncontainer.UTFactory;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.TransactionRequiredLocalException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionRequiredException;
import javax.transaction.TransactionRolledbackException;
import javax.transaction.UserTransaction;

/**
 * A class to generalize support for TransactionAttribute processing for
 * methodCalls on an Enterprise JavaBean.
 */
public class CMTxSupport {

	/**
	 * Private so that getSingleton is the only way to get an instance.
	 */
	private CMTxSupport() {
	}

	/**
	 * Synchronized so that two threads calling it for the first time at once cannot each create
	 * their own instance; the instance is created lazily on the first call.
	 */
	public static synchronized CMTxSupport getSingleton() {
		if (_singleton == null)
			_singleton = new CMTxSupport();
		return _singleton;
	}

	////////////////////////////////////////////////////////////
	// Remote Operations
	////////////////////////////////////////////////////////////
	public TxMethodToken preInvoke(TransactionAttribute methodTxMode)
			throws RemoteException {
		if (_logTrace)
			_logger.logEntry(this, "preInvoke");
		if (_logDebug)
			_logger.log(this, LogPriority.DEBUG, "preInvoke: methodTxMode="
					+ methodTxMode);

		// Stays null when the caller's transaction is used unchanged (REQUIRED or SUPPORTS inside
		// a transaction, MANDATORY inside one), so the post methods must accept a null token;
		// postInvoke guards its isSuspendedTxn check for that reason.
		TxMethodToken retVal = null;
		try {
			UserTransaction userTransaction = UTFactory.getUserTransaction();
			// Any status other than no-transaction counts as being in a transaction, including one
			// already marked rollback-only or in the middle of completing.
			boolean alreadyInTx = (Status.STATUS_NO_TRANSACTION != userTransaction
					.getStatus());
			TxManager transactionManager = TransactionManager
					.getGlobalTransactionManager();

			if (_logDebug) {
				Transaction currentTransaction = transactionManager
						.getTransaction();
				_logger.log(this, LogPriority.DEBUG, "preInvoke: "
						+ "current Transaction = " + currentTransaction);
			}

			// Must be tested before the REQUIRED branch; otherwise REQUIRED inside a transaction
			// would reach begin() on a thread that already has one.
			if (alreadyInTx
					&& ((methodTxMode == TransactionAttribute.REQUIRED) || (methodTxMode == TransactionAttribute.SUPPORTS))) {
				// The caller's transaction is used as is; no token is created.
				if (_logDebug)
					_logger
							.log(this, LogPriority.DEBUG,
									"preInvoke: No change to transaction state needed");
			} else if (methodTxMode == TransactionAttribute.REQUIRED) {
				if (_logDebug)
					_logger.log(this, LogPriority.DEBUG,
							"preInvoke: Starting new transaction");

				// If the thread already had a transaction, begin() throws NotSupportedException,
				// which the catch below turns into a RemoteException.
				userTransaction.begin();

				// We started this transaction.
				Transaction suspendedTxn = null;
				// true marks the transaction as container-started, so postInvoke commits or rolls
				// it back; there is nothing to resume because the thread had no transaction.
				retVal = new TxMethodToken(true, suspendedTxn);
			} else if (methodTxMode == TransactionAttribute.MANDATORY) {
				// Neither case (whether we already have or do not have-a-
				// transaction) starts a new transaction - we either use the
				// caller's or throw an exception.
				if (!alreadyInTx) {
					// TransactionRequiredException is a RemoteException subclass, so this falls
					// through the checked catches, and localPreInvoke maps it to
					// TransactionRequiredLocalException.
					RemoteException e = new TransactionRequiredException(
							message.getString(MID.ERR_NOT_IN_TXN,
									new Object[] { methodTxMode }));
					if (_logInfo)
						_logger
								.log(this, LogPriority.INFO,
										"preInvoke: throwing Exception per spec",
										e);
					throw e;
				}
			} else if (methodTxMode == TransactionAttribute.REQUIRES_NEW) {
				// We started the transaction and possibly suspended an existing
				// txn that the caller had already started. Just keep track.
				Transaction suspendedTxn = null;
				if (alreadyInTx) {
					if (_logDebug)
						_logger.log(this, LogPriority.DEBUG,
								"preInvoke: suspending current transaction");

					// The suspend must come before begin(); with the caller's transaction still on
					// the thread, begin() would fail.
					suspendedTxn = transactionManager.suspend();
				}

				if (_logDebug)
					_logger.log(this, LogPriority.DEBUG,
							"preInvoke: starting new transaction");

				userTransaction.begin();

				// The token carries both facts: postInvoke must finish the new transaction first
				// and only then resume suspendedTxn.
				retVal = new TxMethodToken(true, suspendedTxn);
			} else if ((methodTxMode == TransactionAttribute.NOT_SUPPORTED)
					|| (methodTxMode == TransactionAttribute.SUPPORTS)) {
				// We are never going to start a transaction. Create a token and
				// save the suspended txn, if any.
				Transaction suspendedTxn = null;
				// Only NOT_SUPPORTED can get here with alreadyInTx true, because SUPPORTS inside a
				// transaction was taken by the first branch; so SUPPORTS always gets a token with
				// no suspended transaction.
				if (alreadyInTx) {
					if (_logDebug)
						_logger.log(this, LogPriority.DEBUG,
								"preInvoke: suspending current transaction");

					suspendedTxn = transactionManager.suspend();
				}

				retVal = new TxMethodToken(false, suspendedTxn);
			} else if (methodTxMode == TransactionAttribute.NEVER) {
				// We are never going to start a transaction; an existing
				// transaction is an error.
				Transaction suspendedTxn = null;
				if (alreadyInTx) {
					// A plain RemoteException, which localPreInvoke turns into an EJBException
					// rather than a transaction-specific local exception.
					RemoteException e = new RemoteException(message.getString(
							MID.ERR_TXN_IN_PROGRESS, new Object[] { methodTxMode }));
					if (_logInfo)
						_logger.log(this, LogPriority.INFO,
								"preInvoke: throwing Exception per spec", e);
					throw e;
				}

				retVal = new TxMethodToken(false, suspendedTxn);
			} else {
				// Covers any other value, including null; IllegalArgumentException is unchecked,
				// so it is not caught below and leaves the method as is.
				RuntimeException e = new IllegalArgumentException(message
						.getString(MID.UNK_TXN_ATTR, new Object[] { methodTxMode }));
				if (_logError)
					_logger.log(this, LogPriority.ERROR,
							"preInvoke: invalid methodTxMode", e);
				throw e;
			}
		} catch (NotSupportedException e) {
			if (_logError)
				_logger.log(this, LogPriority.ERROR,
						"preInvoke: unexpected Exception", e);
			// NotSupportedException can only come from begin(); SystemException can come from
			// getStatus, getTransaction, suspend or begin, and both are reported with the same
			// message.
			throw new RemoteException(message.getString(MID.ERR_TXN_NOT_STARTED), e);
		} catch (SystemException e) {
			if (_logError)
				_logger.log(this, LogPriority.ERROR,
						"preInvoke: unexpected Exception", e);
			throw new RemoteException(message.getString(MID.ERR_TXN_NOT_STARTED), e);
		}

		if (_logDebug)
			_logger.log(this, LogPriority.DEBUG, "preInvoke: returning "
					+ retVal);
		if (_logTrace)
			_logger.logExit(this, "preInvoke");
		return retVal;
	}

	public void postInvoke(TransactionAttribute methodTxMode,
			TxMethodToken txMethodToken) throws RemoteException {
		if (_logTrace)
			_logger.logEntry(this, "postInvoke");

		if (_logDebug) {
			// The lookup happens only for debug output; a failure there is logged and swallowed,
			// so debug logging cannot change the outcome.
			TxManager transactionManager = TransactionManager
					.getGlobalTransactionManager();
			Transaction currentTransaction = null;
			try {
				currentTransaction = transactionManager.getTransaction();
			} catch (Exception e) {
				if (_logError)
					_logger.log(this, LogPriority.ERROR,
							"postInvoke: cannot get current transaction", e);
			}
			_logger.log(this, LogPriority.DEBUG, "postInvoke: methodTxMode="
					+ methodTxMode + ", txMethodToken=" + txMethodToken
					+ ", current txn=" + currentTransaction);
		}

		try {
			UserTransaction userTransaction = UTFactory.getUserTransaction();
			// The status is read once before branching, so a rollback-only mark the bean set
			// during the call, through the same UserTransaction, decides between commit and
			// rollback below.
			int status = userTransaction.getStatus();
			boolean rollbackOnly = (status == Status.STATUS_MARKED_ROLLBACK);
			if (_logDebug)
				_logger.log(this, LogPriority.DEBUG,
						"postInvoke: rollback-only=" + rollbackOnly);

			boolean containerStartedTxn = TxMethodToken
					.didContainerStartTxn(txMethodToken);

			// True only with a non-null token that holds a suspended transaction, so a null token
			// from preInvoke is safe in the checks that use it.
			boolean isSuspendedTxn = ((txMethodToken != null) && (txMethodToken
					.getSuspendedTxn() != null));

			// Without a container-started token the transaction belongs to the caller and is left
			// open here for the caller to complete.
			if (methodTxMode == TransactionAttribute.REQUIRED) {
				if (containerStartedTxn) {
					// If txSupport says that the container started this
					// transaction then commit or rollback.
					// The interesting assumption here - since we are currently
					// in a transaction when we returned from bean invocation -
					// is that the transaction status has not actually changed
					// inside the bean. Otherwise there would be no way to
					// represent the transaction to the container (upon return
					// from business method) - since the bean and container are
					// using the same UserTransaction object and the value
					// set inside a bean would be returned via getStatus().
					if (rollbackOnly) {
						if (_logDebug)
							_logger
									.log(this, LogPriority.DEBUG,
											"postInvoke: rolling-back transaction");

						userTransaction.rollback();
					} else {
						if (_logDebug)
							_logger.log(this, LogPriority.DEBUG,
									"postInvoke: committing transaction");

						userTransaction.commit();
					}
				} else {
					if (_logDebug)
						_logger
								.log(this, LogPriority.DEBUG,
										"postInvoke: no transaction state change is needed");
				}
			} else if (methodTxMode == TransactionAttribute.MANDATORY) {
				// We have done no real work here except to throw an exception
				// if
				// there was no transaction associated with the thread.
				if (_logDebug)
					_logger.log(this, LogPriority.DEBUG,
							"postInvoke: no transaction state change is needed");
			} else if (methodTxMode == TransactionAttribute.REQUIRES_NEW) {
				// If we started this txn then commit or rollback. Note: the
				// txn should have been suspended when we began so the current
				// txn should be the one started in preInvoke().
				if (!containerStartedTxn) {
					if (_logError)
						_logger
								.log(this, LogPriority.ERROR,
										"postInvoke: inconsistent state: REQUIRES-NEW but NOT containerStartedTxn");

					// A REQUIRES_NEW post call without a container-started token means preInvoke
					// did not run or returned a different token, so no transaction is committed
					// and nothing is resumed.
					throw new RemoteException(message.getString(MID.ERR_PREINVOKE_FAILED,
							new Object[] { methodTxMode }));
				}

				// The finally block resumes the caller's suspended transaction even when commit
				// throws, for example a RollbackException; that exception is still passed on to
				// the catch clauses below afterwards, unless resume itself throws and replaces it.
				try {
				if (rollbackOnly) {
					if (_logDebug)
						_logger.log(this, LogPriority.DEBUG,
								"postInvoke: rolling-back transaction");

					userTransaction.rollback();
				} else {
					if (_logDebug)
						_logger.log(this, LogPriority.DEBUG,
								"postInvoke: committing transaction");

					userTransaction.commit();
				}
				} finally {
				// Now resume the suspended txn.
				if (isSuspendedTxn) {
					Transaction suspendedTransaction = txMethodToken
							.getSuspendedTxn();
					if (_logDebug)
						_logger.log(this, LogPriority.DEBUG,
								"postInvoke: resuming suspended txn: "
										+ suspendedTransaction);

					TxManager transactionManager = TransactionManager
							.getGlobalTransactionManager();
					transactionManager.resume(suspendedTransaction);
				}
				}
			} else if (methodTxMode == TransactionAttribute.NOT_SUPPORTED) {
				// NOT_SUPPORTED began nothing, so it only has to give back the caller's
				// transaction, if preInvoke suspended one.
				if (isSuspendedTxn) {
					Transaction suspendedTransaction = txMethodToken
							.getSuspendedTxn();
					if (_logDebug)
						_logger.log(this, LogPriority.DEBUG,
								"postInvoke: resuming suspended txn: "
										+ suspendedTransaction);
					TxManager transactionManager = TransactionManager
							.getGlobalTransactionManager();
					transactionManager.resume(suspendedTransaction);
				} else {
					if (_logDebug)
						_logger
								.log(this, LogPriority.DEBUG,
										"postInvoke: no transaction state change is needed");
				}
			} else if (methodTxMode == TransactionAttribute.NEVER) {
				if (_logDebug)
					_logger.log(this, LogPriority.DEBUG,
							"postInvoke: no transaction state change is needed");
			} else if (methodTxMode == TransactionAttribute.SUPPORTS) {
				if (_logDebug)
					_logger.log(this, LogPriority.DEBUG,
							"postInvoke: no transaction state change is needed");
			} else {
				if (_logError)
					_logger
							.log(this, LogPriority.ERROR,
									"postInvoke: Invalid methodTxMode: "
											+ methodTxMode);

				// Unlike preInvoke, an unknown attribute here is reported as a checked
				// RemoteException.
				throw new RemoteException(message.getString(MID.UNK_TXN_ATTR,
						new Object[] { methodTxMode }));
			}
		} catch (RollbackException e) {
			// RollbackException and the heuristic exceptions come from commit; SecurityException
			// and IllegalStateException are unchecked and can come from commit or rollback. Every
			// catch clause reports the same not-committed message with the cause attached.
			if (_logError)
				_logger.log(this, LogPriority.ERROR,
						"postInvoke: Unexpected Exception", e);

			throw new RemoteException(message.getString(MID.ERR_TXN_NOT_COMMITTED), e);
		} catch (HeuristicMixedException e) {
			if (_logError)
				_logger.log(this, LogPriority.ERROR,
						"postInvoke: Unexpected Exception", e);

			throw new RemoteException(message.getString(MID.ERR_TXN_NOT_COMMITTED), e);
		} catch (HeuristicRollbackException e) {
			if (_logError)
				_logger.log(this, LogPriority.ERROR,
						"postInvoke: Unexpected Exception", e);

			throw new RemoteException(message.getString(MID.ERR_TXN_NOT_COMMITTED), e);
		} catch (SecurityException e) {
			if (_logError)
				_logger.log(this, LogPriority.ERROR,
						"postInvoke: Unexpected Exception", e);

			throw new RemoteException(message.getString(MID.ERR_TXN_NOT_COMMITTED), e);
		} catch (IllegalStateException e) {
			if (_logError)
				_logger.log(this, LogPriority.ERROR,
						"postInvoke: Unexpected Exception", e);

			throw new RemoteException(message.getString(MID.ERR_TXN_NOT_COMMITTED), e);
		} catch (SystemException e) {
			if (_logError)
				_logger.log(this, LogPriority.ERROR,
						"postInvoke: Unexpected Exception", e);

			throw new RemoteException(message.getString(MID.ERR_TXN_NOT_COMMITTED), e);
		}

		if (_logTrace)
			_logger.logExit(this, "postInvoke");
	}

	public void postInvoke(TransactionAttribute methodTxMode,
			TxMethodToken txMethodToken, Throwable exception)
			throws RemoteException {
		if (_logTrace)
			_logger.logEntry(this, "postInvoke(Ex)");
		if (_logInfo)
			_logger.log(this, LogPriority.INFO, "postInvoke(Ex): "
					+ "methodTxMode=" + methodTxMode + ", txMethodToken="
					+ txMethodToken, exception);

		// Every path below assigns it, and the method ends by throwing it, so it never returns
		// normally.
		RemoteException retException = null;
		TxManager transactionManager = TransactionManager
				.getGlobalTransactionManager();
		UserTransaction userTransaction = UTFactory.getUserTransaction();
		Transaction transaction = null;

		try {
			// Read before any rollback, so in the container-started case this is the container's
			// own transaction; it is used only in the branches below that handle a transaction the
			// container did not start.
			transaction = transactionManager.getTransaction();
		} catch (SystemException e) {
			if (_logError) {
				_logger.log(this, LogPriority.ERROR,
						"postInvoke(Ex): unexpected Exception", e);
			}
			throw new RemoteException(message.getString(MID.ERR_TXN_NOT_AVAILABLE), e);
		}

		if (_logInfo)
			_logger.log(this, LogPriority.INFO, "postInvoke(Ex): current txn = "
					+ transaction);

		// Handle Container-initiated transactions first.
		boolean containerStartedTxn = TxMethodToken
				.didContainerStartTxn(txMethodToken);
		// retException first wraps the bean's throwable. A failed rollback replaces it, and a
		// failed resume replaces whatever is current, so the last failure is the one the caller
		// sees.
		if (containerStartedTxn) {
			// If we started the txn then make sure it is rolled-back.
			retException = mapThrowableToRemoteException(message.getString(
					MID.ERR_TXN_ROLLBACKED, exception.getMessage()), exception);
			try {
				if (_logInfo)
					_logger
							.log(this, LogPriority.INFO,
									"postInvoke(Ex): rolling-back container-initiated transaction");

				// Rolled back whatever its status, because the bean's failure means the
				// container's own transaction must not commit.
				userTransaction.rollback();
			} catch (Exception e) {
				if (_logError)
					_logger
							.log(this, LogPriority.ERROR,
									"postInvoke(Ex): Error rolling-back container-initiated transaction",
									e);

				retException = new RemoteException(message.getString(MID.ERR_TXN_ROLLBACK_FAILED),
						e);
			}

			Transaction suspendedTxn = txMethodToken.getSuspendedTxn();
			if (suspendedTxn != null) {
				try {
					if (_logInfo)
						_logger.log(this, LogPriority.INFO,
								"postInvoke(Ex): resuming suspended transaction: "
										+ suspendedTxn);
					// Resumed only after the rollback, so the caller's transaction is back on the
					// thread when the exception reaches it.
					transactionManager.resume(suspendedTxn);
				} catch (Exception se) {
					if (_logError)
						_logger.log(this, LogPriority.ERROR,
								"postInvoke(Ex): error resuming suspended transaction ("
										+ suspendedTxn + ")", se);
					retException = new RemoteException(message
							.getString(MID.ERR_TXN_NOT_RESUMED), se);
				}
			}

			if (_logInfo)
				_logger.log(this, LogPriority.INFO,
						"postInvoke(Ex): throwing Exception per spec",
						retException);
			if (_logTrace)
				_logger.logExit(this, "postInvoke(Ex)");

			// This path ends by throwing and skips the mark-rollback handling below.
			throw retException;
		}

		// If the transaction was propagated in from the user then we simply
		// mark it for rollback and let the user deal with it, reporting a
		// TransactionRolledbackException.
		if (transaction != null) {
			// The transaction is not the container's to end, so it is only marked rollback-only
			// and stays open for its owner.
			transaction.setStatus(Status.STATUS_MARKED_ROLLBACK);
			if (_logInfo) {
				_logger.log(this, LogPriority.INFO,
						"postInvoke(Ex): marked rollback-only per spec");
			}

			retException = new TransactionRolledbackException(message
					.getString(MID.ERR_TXN_ROLLBACKED, new Object[] { exception }));
			// The original throwable travels in detail, since this exception type is built from a
			// message only.
			retException.detail = exception;
		} else {
			// If we are not in a transaction then throw a RemoteException.
			Transaction suspendedTransaction = null;
			// The token can be null, for example after MANDATORY or REQUIRED inside a caller's
			// transaction, so it is checked before use.
			if (txMethodToken != null)
				suspendedTransaction = txMethodToken.getSuspendedTxn();
			try {
				// If the transaction was previously suspended then we resume it
				// here.
				if (suspendedTransaction != null) {
					if (_logInfo)
						_logger
								.log(this, LogPriority.INFO,
										"postInvoke(Ex): resuming suspended transaction: "
												+ suspendedTransaction);
					// This restores a transaction that NOT_SUPPORTED or REQUIRES_NEW took off the
					// thread, before the exception is reported.
					transactionManager.resume(suspendedTransaction);
				}

				// The mapping comes after the resume, so a SystemException from resume replaces it
				// with the not-resumed error instead.
				retException = mapThrowableToRemoteException(message
						.getString(MID.NON_APPL_ERROR_OCCURED), exception);
			} catch (SystemException se) {
				if (_logError) {
					_logger
							.log(
									this,
									LogPriority.ERROR,
									"postInvoke(Ex): error resuming suspended transaction ("
											+ suspendedTransaction + ")", se);
				}
				retException = new RemoteException(message.getString(MID.ERR_TXN_NOT_RESUMED),
						se);
			}
		}

		if (_logInfo)
			_logger.log(this, LogPriority.INFO,
					"postInvoke(Ex): throwing Exception per spec", retException);
		if (_logTrace)
			_logger.logExit(this, "postInvoke(Ex)");

		throw retException;
	}

	/**
	 * A NoSuchEntityException becomes a NoSuchObjectException whose message is the throwable's
	 * toString and whose detail is the throwable; the message argument is not used in that case.
	 * Every other throwable is wrapped with the given message as its cause, and localPostInvoke
	 * turns a NoSuchObjectException into NoSuchObjectLocalException.
	 */
	protected RemoteException mapThrowableToRemoteException(String message,
			Throwable t) {
		RemoteException remoteException = null;

		if (t instanceof NoSuchEntityException) {
			remoteException = new NoSuchObjectException(t.toString());
			remoteException.detail = t;
		} else
			remoteException = new RemoteException(message, t);

		return remoteException;
	}

	////////////////////////////////////////////////////////////
	// Local Operations
	////////////////////////////////////////////////////////////

	public TxMethodToken localPreInvoke(TransactionAttribute methodTxMode)
			throws TransactionRolledbackLocalException {
		if (_logTrace)
			_logger.logEntry(this, "localPreInvoke");

		TxMethodToken retVal = null;
		try {
			// The catch order matters: both specific types are RemoteException subclasses, so they
			// must be caught before the general one. Each local exception carries only the
			// toString text, not the cause, and an IllegalArgumentException from preInvoke passes
			// through unchanged.
			retVal = preInvoke(methodTxMode);
		} catch (TransactionRolledbackException e) {
			throw new TransactionRolledbackLocalException(e.toString());
		} catch (TransactionRequiredException e) {
			throw new TransactionRequiredLocalException(e.toString());
		} catch (RemoteException e) {
			throw new EJBException(e.toString());
		}

		if (_logTrace)
			_logger.logExit(this, "localPreInvoke");
		return retVal;
	}

	public void localPostInvoke(TransactionAttribute methodTxMode,
			TxMethodToken txMethodToken) {
		if (_logTrace)
			_logger.logEntry(this, "localPostInvoke");

		try {
			// Every RemoteException other than a rolled-back one, including one thrown after a
			// failed commit, becomes an EJBException with only the text of the original exception.
			postInvoke(methodTxMode, txMethodToken);
		} catch (TransactionRolledbackException e) {
			throw new TransactionRolledbackLocalException(e.toString());
		} catch (RemoteException e) {
			throw new EJBException(e.toString());
		}

		if (_logTrace)
			_logger.logExit(this, "localPostInvoke");
	}

	public void localPostInvoke(TransactionAttribute methodTxMode,
			TxMethodToken txMethodToken, Throwable exception)
			throws TransactionRolledbackLocalException {
		if (_logTrace)
			_logger.logEntry(this, "localPostInvoke(Ex)"
					+ " (no normal returns)");

		// postInvoke(Ex) always throws; the remote exception is mapped to its
		// local counterpart.
		try {
			// postInvoke with a throwable never returns normally, so this method also ends by
			// throwing, either a mapped local exception or an unchecked one that passes through.
			postInvoke(methodTxMode, txMethodToken, exception);
		} catch (TransactionRolledbackException e) {
			throw new TransactionRolledbackLocalException(e.toString());
		} catch (NoSuchObjectException e) {
			throw new NoSuchObjectLocalException(e.toString());
		} catch (RemoteException e) {
			throw new EJBException(e.toString());
		}
	}

	//---------
	// Fields
	//---------
	private static CMTxSupport _singleton = null;
	/**
	 * Resolves the MID keys into the text used by every exception built above.
	 */
	private static Message message = Message.getInstance();

	// The following are used for logging.
	private static Logger _logger = LogManagerFactory
			.getLogger(CMTxSupport.class);
	/**
	 * These flags are static final and computed once when the class is initialized, so later
	 * changes to log levels do not change which log calls run.
	 */
	private static final boolean _logError = LogManagerFactory
			.shouldLogError(CMTxSupport.class);
	private static final boolean _logInfo = LogManagerFactory
			.shouldLogInfo(CMTxSupport.class);
	private static final boolean _logDebug = LogManagerFactory
			.shouldLogDebug(CMTxSupport.class);
	private static final boolean _logTrace = LogManagerFactory
			.shouldLogTrace(CMTxSupport.class);

}
