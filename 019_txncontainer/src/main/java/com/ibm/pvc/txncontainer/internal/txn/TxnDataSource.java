/*
 * Wraps a DataSource so that, inside a transaction of the global transaction manager, every
 * connection request gets the same physical JDBC connection. internalGetConnection finds the
 * current Transaction. On the first request it opens a connection from the wrapped source, sets
 * serializable isolation with auto-commit off, wraps it in a ConnectionResource, registers that
 * with the manager and stores it in a map keyed by transaction. Later requests in the same
 * transaction reuse it, but only with an equal credentials key. When the manager commits or rolls
 * back the resource, the connection is closed and the map entry is dropped through
 * removeTransactionResources.
 */
package com.ibm.pvc.txncontainer.internal.txn;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;
import javax.transaction.SystemException;

/**
 * Wrapper for a javax.sql.DataSource that shares one JDBC Connection per Transaction
 * of the global TxManager.
 */
public
class TxnDataSource
    implements DataSource
{
    /**
     * Constructor.
     *
     * We will get Connections by invoking methods on the wrapped DataSource.
     *
     */
    public
    TxnDataSource(DataSource dataSource)
    {
        // The wrapped source supplies every physical connection and answers all the setting and
        // wrapper calls below.
        _dataSource = dataSource;
        // Shared map from Transaction to its ConnectionResource. Every access locks on the map
        // itself, because commit and rollback callbacks remove entries while other threads may be
        // allocating.
        _txnToConnectionResource = new HashMap();
    }


    public
    Connection getConnection()
        throws SQLException
    {
        // A no-argument key equals only other no-argument keys. Mixing this overload with the
        // credentialed one in one transaction therefore makes internalGetConnection throw
        // IllegalStateException.
        UserNamePasswordKey key = new UserNamePasswordKey();
        return internalGetConnection(key);
    }

    public
    Connection getConnection(String username, String password)
        throws SQLException
    {
        // The credentials must exactly match the key of the connection already held for the
        // transaction. For example, ("a","x") and then ("a","y") in one transaction fails, and a
        // null password does not match an empty one.
        UserNamePasswordKey key = new UserNamePasswordKey(username, password);
        return internalGetConnection(key);
    }


    public
    int getLoginTimeout()
        throws SQLException
    {
        // Login timeout and log writer are read and written straight on the wrapped source, so
        // changes affect every connection it hands out.
        return _dataSource.getLoginTimeout();
    }

    public
    PrintWriter getLogWriter()
        throws SQLException
    {
        return _dataSource.getLogWriter();
    }
 
    public
    void setLoginTimeout(int seconds)
        throws SQLException
    {
        _dataSource.setLoginTimeout(seconds);
    }

    public
    void setLogWriter(PrintWriter out)
        throws SQLException
    {
        _dataSource.setLogWriter(out);
    }


    public
    java.util.logging.Logger getParentLogger()
        throws SQLFeatureNotSupportedException
    {
        return _dataSource.getParentLogger();
    }

    public
    <T> T unwrap(Class<T> iface)
        throws SQLException
    {
        // Checking this object first means a request for DataSource or TxnDataSource yields the
        // wrapper rather than the raw source. Any other interface is passed on to the wrapped
        // source.
        if (iface.isInstance(this))
            return iface.cast(this);
        return _dataSource.unwrap(iface);
    }

    public
    boolean isWrapperFor(Class<?> iface)
        throws SQLException
    {
        return iface.isInstance(this) || _dataSource.isWrapperFor(iface);
    }


    /**
     * The transaction manager's handle on one physical connection. It carries the key used to open
     * the connection, the transaction it is bound to, and the TxnDataSource whose map must be
     * cleaned when that transaction ends.
     */
    protected static
    class 
    ConnectionResource
        implements Resource
    {
        public
        ConnectionResource(Connection connection, UserNamePasswordKey key, TxnDataSource coordinator)
        {
            _connection = connection;
            _key = key;
            _coordinator = coordinator;
            // Stays unbound until setCurrentTransaction is called.
            _transaction = null;
        }


        //----------------------------------------
        // Resource interface
        //----------------------------------------

        public
        void pvcCommit()
            throws SystemException
        {
            if( _logDebug ) {
                _logger.log(this, LogPriority.DEBUG,"ConnectionResource.pvcCommit: resource=" + this);
            }
            try {
                // Close runs whether or not commit succeeds. A failed commit is reported as a
                // SystemException carrying the Connection.
                try {
                    _connection.commit();
                }
                finally {
                    _connection.close();
                }
            }
            catch( SQLException e ) {
                if( _logError ) {
                    _logger.log(this, LogPriority.ERROR,"ConnectionResource.pvcCommit: error from commit/close on resource=" + this, e);
                }
                // The original SQLException reaches only the error log; the thrown SystemException
                // carries just a message naming the connection.
                throw new SystemException(message.getString(MID.ERR_UNABLE_COMMIT_CONN, new Object[]{_connection}));
            }
            finally {
                // Runs even when commit or close failed, so a later request under a new
                // transaction opens a fresh connection. It throws IllegalStateException if the map
                // holds no entry for _transaction.
                _coordinator.removeTransactionResources(_transaction);
            }
            
        }

        public
        void pvcSync()
            throws SystemException
        {
            // Do nothing; no need to flush a Connection.
        }

        public
        void pvcRollback()
            throws SystemException
        {
            if( _logDebug ) {
                _logger.log(this, LogPriority.DEBUG,"ConnectionResource.pvcRollback: this=" + this);
            }

            // Same shape as pvcCommit. The rollback is followed by close even if it fails, an
            // SQLException from either becomes a SystemException, and the finally block drops the
            // map entry.
            try {
                try {
                    _connection.rollback();
                }
                finally {
                    _connection.close();
                }
            }
            catch( SQLException e ) {
                if( _logError ) {
                    _logger.log(this, LogPriority.ERROR,"ConnectionResource.pvcCommit: error from commit/close on resource=" + this, e);
                }
                throw new SystemException(message.getString(MID.ERR_UNABLE_ROLLBACK_CONN, new Object[]{_connection}));
            }
            finally {
                _coordinator.removeTransactionResources(_transaction);
            }
        }


        public
        Transaction getCurrentTransaction()
        {
            return _transaction;
        }

        public
        void setCurrentTransaction(Transaction transaction)
        {
            // A resource is bound to at most one transaction at a time. Binding a second one
            // before forgetCurrentTransaction throws.
            if( _transaction != null ) {
                if( _logError ) {
                    _logger.log(this,
                                LogPriority.ERROR,
                                "ConnectionResource.setCurrentTransaction: cannot set transaction=" + transaction + ", already in transaction=" + _transaction);
                }
                throw new IllegalStateException(message.getString(MID.ERR_UNABLE_SET_TXN, new Object[]{transaction, _transaction}));
            }
            _transaction = transaction;
        }

        public
        void forgetCurrentTransaction()
        {
            // Valid only while bound, so calling it twice throws on the second call.
            if( _transaction == null ) {
                if( _logError ) {
                    _logger.log(this,
                                LogPriority.ERROR,
                                "ConnectionResource.forgetCurrentTransaction: not associated with a transaction");
                }
                throw new IllegalStateException(message.getString(MID.ERR_DS_NOT_IN_TXN));
            }


            // Only clears the binding. The connection stays open and the map entry stays put;
            // closing and removal happen in pvcCommit and pvcRollback.
            _transaction = null;
        }


        public
        boolean isConnectionResource()
        {
            return true;
        }


        protected
        Connection getConnection()
        {
            // Lets internalGetConnection hand the same physical connection to later requests in
            // the transaction.
            return _connection;
        }

        public
        UserNamePasswordKey getKey()
        {
            return _key;
        }

        public
        String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("ConnectionResource: [connection iHashCode=");
            // Identity hash identifies the physical connection without calling its own toString.
            // The key prints its password only as a hash code.
            buf.append(System.identityHashCode(_connection));
            buf.append(", key=");
            buf.append(_key);
            buf.append("]");
            return buf.toString();
        }


        private Connection _connection = null;
        private UserNamePasswordKey _key = null;
        private String _password = null;
        private Transaction _transaction = null;
        private TxnDataSource _coordinator = null;
    }


    /**
     * Returns a wrapper around the one connection bound to the caller's current transaction,
     * creating, configuring and registering that connection on first use.
     */
    protected
    Connection internalGetConnection(UserNamePasswordKey key)
        throws SQLException
    {
        Transaction transaction = null;

        try {
            // A SystemException and a missing transaction both end in IllegalArgumentException, so
            // no connection is handed out outside a transaction.
            transaction = TransactionManager.getGlobalTransactionManager().getTransaction();

            if( transaction == null ) {
                if( _logInfo ) {
                    _logger.log(this,
                                LogPriority.INFO,
                                "internalGetConnection: not in a transaction");
                }

                throw new IllegalArgumentException(message.getString(MID.ERR_CLIENT_NOT_IN_TXN));
            }
        }
        catch( SystemException e ) {
            if( _logError ) {
                _logger.log(this,
                            LogPriority.ERROR,
                            "internalGetConnection: Unexpected Exception", e);
            }
            // If the TM isn't working, don't even allow
            // connection.
            throw new IllegalArgumentException(e.getMessage());
        }
                                                      
        Connection connection = null;

        // The whole lookup, allocate, register and store sequence holds the lock, so two threads
        // in one transaction cannot both allocate. It also means a slow open on the wrapped source
        // delays requests from every other transaction.
        synchronized(_txnToConnectionResource) {
            ConnectionResource resource = null;
            
            resource = (ConnectionResource)_txnToConnectionResource.get(transaction);
            if( resource == null ) {
                // No Connection has been allocated for this Transaction:
                // Allocate one, and stash it in the hash table for later
                // requests within the same Transaction to use.
                if( key.getNoUserNamePassword() ) {
                    // An unspecified key uses the no-argument call, which leaves credentials to
                    // the wrapped source.
                    connection = _dataSource.getConnection();
                }
                else {
                    String userName = key.getUserName();
                    String password = key.getPassword();
                    connection = _dataSource.getConnection(userName, password);
                }

                if( _logDebug ) {
                    _logger.log(this,
                                LogPriority.DEBUG,
                                "internalGetConnection: allocated new Connection (iHashCode=" + System.identityHashCode(connection) +
                                ") with key=" + key +
                                " for transaction=" + transaction);
                }
                        
                try {
                    // Serializable isolation with auto-commit off makes statements accumulate
                    // until pvcCommit or pvcRollback ends them. If either setting fails, the
                    // connection is closed and the original exception rethrown, with nothing
                    // registered or stored.
                    connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
                    connection.setAutoCommit(false);
                }
                catch( SQLException e ) {
                    try {
                        connection.close();
                    }
                    catch( Exception ignored ) { }
                    throw e;
                }

                resource = createConnectionResource(connection, key, this);

                //
                // Important, very important step: Register the
                // ConnectionResource with the TxManager under which we
                // are running. This is what allows the TxManager 
                // to include our resource in ITS Transactions.
                //
                TxManager topLeveTxnMgr = TransactionManager.getGlobalTransactionManager();

                try {
                    // If registration fails, the connection is closed and an SQLException is
                    // thrown. The map is left unchanged, so the next request in the transaction
                    // tries a fresh allocation.
                    topLeveTxnMgr.registerResource(resource);
                }
                catch( Exception e ) {
                    try {
                        connection.close();
                    }
                    catch( Exception ignored ) { }

                    if( _logError ) {
                        _logger.log(this,
                                    LogPriority.ERROR,
                                    "internalGetConnection: error registering ConnectionResource", e);
                    }

                    throw new SQLException(message.getString(MID.ERR_UNABLE_REG_RSRC, new Object[]{resource, e}));
                }


                // Stash away the resource, where removeTransactionResources()
                // can find it when the Transaction ends.
                _txnToConnectionResource.put(transaction, resource);
            }
            else {
                //
                // This TxnDataSource is already associated with a
                // ConnectionResource in this Transaction.
                // The following is essentially a sanity check on the
                // set of parmaeters that we think should match (or else):
                //
                UserNamePasswordKey resourceKey = resource.getKey();
                // Equality follows UserNamePasswordKey: two unspecified keys match, and specified
                // keys match only on identical user name and password.
                if( !key.equals(resourceKey) ) {
                    if( _logInfo ) {
                        _logger.log(this,
                                    LogPriority.INFO,
                                    "internalGetConnection: key = " + key + ", transaction already assoc with key=" + resourceKey);
                    }
                    throw new IllegalStateException(message.getString(MID.ERR_WRONG_USERID_PASSWD_FOR_CONN, new Object[]{resourceKey, key}));
                }

                
                connection = resource.getConnection();
                if( _logDebug ) {
                    _logger.log(this,
                                LogPriority.DEBUG,
                                "internalGetConnection: already have Connection (iHashCode=" + System.identityHashCode(connection) +
                                ") with key=" + key +
                                " for this transaction=" + transaction);
                }
            }
        }


        // A new ConnectionWrapper is built on every call, while the physical connection beneath is
        // shared by all callers in the transaction.
        Connection wrappedConnection = new ConnectionWrapper(connection);

        return wrappedConnection;
    }


    /**
     * Called from pvcCommit and pvcRollback. The lock covers only the removal. A transaction with
     * no entry is logged and rejected with IllegalStateException.
     */
    protected
    void
    removeTransactionResources(Transaction transaction)
    {
        Object oldValue;
        synchronized(_txnToConnectionResource) {
            oldValue = _txnToConnectionResource.remove(transaction);
        }
        if( oldValue == null ) {
            if( _logError ) {
                _logger.log(this,
                            LogPriority.ERROR,
                            "removeTransactionResources: never registered transaction=" + transaction);
            }

            throw new IllegalStateException(message.getString(MID.ERR_TXN_NOT_REGISTERED, new Object[]{transaction}));
        }
    }

    protected
    ConnectionResource
    createConnectionResource(Connection connection, UserNamePasswordKey key, TxnDataSource txnDataSource)
    {
        // Overridable factory for the resource type. The resource's coordinator is this instance,
        // whose map it cleans on commit or rollback.
        return new ConnectionResource(connection, key, TxnDataSource.this);
    }


    private DataSource _dataSource = null;
    /**
     * Message catalogue that turns MID keys and arguments into exception text.
     */
    private static Message message=Message.getInstance();

    // filled by cons
    private Map _txnToConnectionResource = null;

    /**
     * Log level flags are computed once at class load. Guarding each log call with them avoids
     * building message strings when that level is off.
     */
    private static Logger _logger =
        LogManagerFactory.getLogger(TxnDataSource.class);
    
    private static final boolean _logFatal =
        LogManagerFactory.shouldLogFatal(TxnDataSource.class);
    private static final boolean _logError =
        LogManagerFactory.shouldLogError(TxnDataSource.class);
    private static final boolean _logWarning =
        LogManagerFactory.shouldLogWarning(TxnDataSource.class);
    private static final boolean _logInfo =
        LogManagerFactory.shouldLogInfo(TxnDataSource.class);
    private static final boolean _logDebug =
        LogManagerFactory.shouldLogDebug(TxnDataSource.class);
    private static final boolean _logTrace =
        LogManagerFactory.shouldLogTrace(TxnDataSource.class); 
}
