package com.ibm.pvc.txncontainer.internal.txn;

import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
* A DataSource that pools the PooledConnection objects of a wrapped
* ConnectionPoolDataSource, keyed on (userName, password).
*/
public class ConnectionPool implements DataSource
{
    // The wrapped ConnectionPoolDataSource
    private ConnectionPoolDataSource _cpds = null;

    // keyed on (userName, password) pair to List of PooledConnection objects.
    private Map _keyToPooledConnectionList = null;

    /**
    * Manages the {@link com.ibm.pvc.txncontainer.internal.util.Message message} resources  of this package.
    */
    private static Message message = Message.getInstance();

    /**
     * These flags are static final, so they are read once when the class loads; later changes to
     * the log configuration do not affect this class.
     */
    private static Logger _logger = LogManagerFactory.getLogger(ConnectionPool.class);
    private static final boolean _logFatal = LogManagerFactory.shouldLogFatal(ConnectionPool.class);
    private static final boolean _logError = LogManagerFactory.shouldLogError(ConnectionPool.class);
    private static final boolean _logWarning = LogManagerFactory.shouldLogWarning(ConnectionPool.class);
    private static final boolean _logInfo = LogManagerFactory.shouldLogInfo(ConnectionPool.class);
    private static final boolean _logDebug = LogManagerFactory.shouldLogDebug(ConnectionPool.class);
    private static final boolean _logTrace = LogManagerFactory.shouldLogTrace(ConnectionPool.class);


        /**
     * Create a new ConnectionPool wrapping a ConnectionPoolDataSouce
     * @param cpds the JDBC 2.0 ConnectionPoolDataSource to wrap.
     */
    public ConnectionPool(ConnectionPoolDataSource cpds)
    {
        // There is no null check here, so a null source only fails later, with a
        // NullPointerException, on the first call that uses it.
        _cpds = cpds;
        // This map is the only lock that guards every pool list. ConnectionEventHandler
        // synchronizes on the same object, so the field must not be reassigned after construction.
        _keyToPooledConnectionList = new HashMap();
    }

   /**
     * Called when the application wants a new database connection.
     * <pre>
     *   javax.sql.DataSource dataSource; // Get from somewhere...
        try
        {
          java.sql.Connection cn = dataSource.getConnection();
        }
        catch (SQLException)
        {
            // Handle errors
        }
     * </pre>
     * @return the Connection of a pooled (or newly obtained) PooledConnection.
     */
    public Connection getConnection() throws SQLException
    {
        if (_logTrace)
        {
            _logger.logEntry(this, "getConnection()");
        }

        // All pooling rests on UserNamePasswordKey equals and hashCode, because the HashMap only
        // finds an existing list for a key that compares equal.
        UserNamePasswordKey key = new UserNamePasswordKey();
        Connection retVal = internalGetConnection(key);

        if (_logTrace)
        {
            _logger.logExit(this, "getConnection()");
        }
        return retVal;
    }

    /**
     * Called when the application wants a new database connection with
     * a supplied userName and password.
     * @param username The user name to use to obtain the database connection.
     * @param password The password to use to obtain the database connection.
     * @return the Connection of a pooled (or newly obtained) PooledConnection.
     */
    public Connection getConnection(String username, String password) throws SQLException
    {
        if (_logTrace)
        {
            _logger.logEntry(this, "getConnection(username, password)");
        }

        // Pools are kept per key, so a PooledConnection obtained for one (username, password) pair
        // only ever goes back into that pair's list.
        UserNamePasswordKey key = new UserNamePasswordKey(username, password);

        Connection connection = internalGetConnection(key);

        if (_logTrace)
        {
            _logger.logExit(this, "getConnection(username, password)");
        }

        return connection;
    }

    /**
     * Returns the maximum time in seconds that this datasource can wait
     * while attempting to connect to a database. A value of zero means that
     * the timeout is the default system timeout if there is one; otherwise,
     * it means that there is no timeout. When a DataSource object is created,
     * the login timeout is initially zero.
     * @return the data source login timeout
     */
    public int getLoginTimeout() throws SQLException
    {
        // The timeout and log writer live on the wrapped source, so setting them affects every
        // PooledConnection that source creates, not just this pool.
        return _cpds.getLoginTimeout();
    }

    /** Gets the log writer for this data source.
     * The log writer is a character output stream to which all logging and
     * tracing messages for this data source will be printed. This includes
     * messages printed by the methods of this object, messages printed by
     * methods of other objects manufactured by this object, and so on.
     * Messages printed to a data source specific log writer are not printed
     * to the log writer associated with the java.sql.DriverManager class. When
     * a DataSource object is created the log writer is initially null; in other
     * words, the default is for logging to be disabled.
     * @see #setLogWriter
     * @return the log writer for this data source, null if disabled
     */
    public PrintWriter getLogWriter() throws SQLException
    {
      return _cpds.getLogWriter();
    }

    /**
     * Sets the maximum time in seconds that a datasource will wait
     * while attempting to connect to a database. A value of zero specifies
     * that the timeout is the default system timeout if there is one;
     * otherwise, it specifies that there is no timeout. When a DataSource
     * object is created the login timeout is initially zero.
     * @param seconds the data source login timeout
     */
    public void setLoginTimeout(int seconds) throws SQLException
    {
      _cpds.setLoginTimeout(seconds);
    }

    /**
     * Sets the log writer for this data source.
     * The log writer is a character output stream to which all logging and
     * tracing messages for this data source will be printed. This includes
     * messages printed by the methods of this object, messages printed by
     * methods of other objects manufactured by this object, and so on.
     * Messages printed to a data source specific log writer are not printed
     * to the log writer associated with the java.sql.DriverManager class. When
     * a DataSource object is created the log writer is initially null; in other
     * words, the default is for logging to be disabled.
     * @param out the new log writer; to disable, set to null
     * @see #getLogWriter
     */
    public void setLogWriter(PrintWriter out) throws SQLException
    {
       _cpds.setLogWriter( out );
    }

    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
       return _cpds.getParentLogger();
    }

    /**
     * Answers this pool or the wrapped ConnectionPoolDataSource.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
       if (iface.isInstance(this))
          return iface.cast(this);
       if (iface.isInstance(_cpds))
          return iface.cast(_cpds);
       throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
       return iface.isInstance(this) || iface.isInstance(_cpds);
    }

    /**
     * Closes a PooledConnection that is not to be pooled; a failure to close is only logged.
     */
    private void closeUnpooled(PooledConnection pooledConnection, String caller)
    {
        try
        {
            pooledConnection.close();
        }
        catch (SQLException e)
        {
            if (_logInfo)
            {
                _logger.log(this, LogPriority.INFO, caller + ": closing PooledConnection failed", e);
            }
        }
    }

    /**
     * Handle ConnectionEvents for PooledConnection objects.
     */
    protected class ConnectionEventHandler implements ConnectionEventListener
    {
        /**
         * ConnectionEventHandler constructor
         * @param pooledConnection we need to keep a reference to the PooledConnection
         * object so it can be put back into the ConnectionPool when its
         * Connection is closed.
         * @param key On which key to store this.
         */
        protected ConnectionEventHandler(PooledConnection pooledConnection,
            UserNamePasswordKey key)
        {
            _pooledConnection = pooledConnection;
            _key = key;
        }

        /**
         * Called when the application closes the Connection.
         * Here we add the PooledConnection back to the List of PooledConnection
         * that are keyed by (userName, password) so subsequent calls to
         * ConnectionPool.getConnection() can (possibly) use this one.
         */
        public void connectionClosed(ConnectionEvent event)
        {
            // A PooledConnection that reported a fatal error is closed instead of pooled.
            if (_errorOccurred)
            {
                closeUnpooled(_pooledConnection, "ConnectionEventHandler.connectionClosed()");
                return;
            }

            // This must be the same monitor internalGetConnection uses, because ArrayList is not
            // thread-safe and a return could otherwise race a removal.
            synchronized(_keyToPooledConnectionList)
            {
              List connections = (List)
                _keyToPooledConnectionList.get(_key);

              // A handler is created only after its key's list was put in the map, and no shown
              // code removes entries. A missing list therefore breaks that rule, and the exception
              // goes to whoever fired the event.
              if (connections == null)
              {
                  String msg = new StringBuffer(
                                             "ConnectionEventHandler.connectionClosed(): null Connection list in _keyToPooledConnectionList; _pooledConnection = ").append(_pooledConnection).toString();
                  if (_logError)
                  {
                      _logger.log(this, LogPriority.ERROR, msg);
                  }
                  throw new IllegalStateException(msg);
              }

              // There is no duplicate check, so the list holds one entry per close event. The
              // event must fire once per checkout, or the same PooledConnection could be handed
              // out twice.
              connections.add(_pooledConnection);

              if (_logDebug)
              {
                  _logger.log(this, LogPriority.DEBUG, new StringBuffer(
                        "ConnectionEventHandler.connectionClosed(): pooledConnection (hashCode=").append(
                        _pooledConnection.hashCode()).append(
                        ") returned to pool; key=").append(_key).toString());
              }
            } // synchronized
        }

        /**
        * Some kind of severe (fatal) error happend.  We log it and mark the
        * PooledConnection so it is closed, not pooled, when its Connection is closed.
        */
        public void connectionErrorOccurred(ConnectionEvent event)
        {
            // The PooledConnection stays checked out and is closed, not pooled, when a
            // connectionClosed event follows.
            _errorOccurred = true;
            if (_logInfo)
            {
                _logger.log(this, LogPriority.INFO, new StringBuffer(
                    "ConnectionEventHandler.connectionErrorOccurred(): PooledConnection hashCode=").append(
                        _pooledConnection.hashCode()).toString(),
                        event.getSQLException());
            }
        }

        /**
         * Both fields are set once by the constructor, so each handler is bound to exactly one
         * PooledConnection and one key for its whole life.
         */
        private PooledConnection _pooledConnection = null;
        private UserNamePasswordKey _key = null;

        // Set once a fatal error was reported for _pooledConnection.
        private volatile boolean _errorOccurred = false;
    }

    /**
     * Internal pool Connection getter function.
     * @param key The key used to pool the PooledConnection.
     */
    protected Connection internalGetConnection(UserNamePasswordKey key)
        throws SQLException
    {
        if (_logTrace)
        {
            _logger.logEntry(this, "internalGetConnection");
        }

        PooledConnection pooledConnection = null;

        // Synchronize so the pool lists are not changed concurrently by
        // connectionClosed() or other callers.
        synchronized (_keyToPooledConnectionList)
        {
            // The empty list is created on first use of a key, before any handler for that key
            // exists, so connectionClosed can always find it.
            List connections =
                (List) _keyToPooledConnectionList.get(key);

            if (connections == null)
            {
                connections = new ArrayList();
                _keyToPooledConnectionList.put(key, connections);
            }

            if (_logDebug)
            {
                _logger.log(this, LogPriority.DEBUG, new StringBuffer(
                            "internalGetConnection: key=").append(key).toString());
            }

            // There are no available pooled connections for the key, get one from
            // the CPDS.
            if (connections.size() == 0)
            {
                // Get a new pooled Connection
                if (key.getNoUserNamePassword())
                {
                    // The data source is called while holding the map lock, so a slow connect
                    // blocks gets and returns for every key, not just this one.
                    pooledConnection = _cpds.getPooledConnection();
                }
                else
                {
                    pooledConnection = _cpds.getPooledConnection(key.getUserName(),
                        key.getPassword());
                }

                if (_logDebug)
                {
                    _logger.log(this, LogPriority.DEBUG,
                        "internalGetConnection: got new PooledConnection from CPDS");
                }

                // Create a new listener for the PooledConnection so it is returned
                // to the pool when the application closes the assoc. Connection.
                ConnectionEventListener listener =
                    new ConnectionEventHandler(pooledConnection, key);

                // The listener is added only when the PooledConnection is first created. Reused
                // ones keep their original listener; adding another on reuse would make each close
                // add the connection to the list twice.
                pooledConnection.addConnectionEventListener(listener);
            }
            else
            {
                // Take the oldest pooled connection for this key.
                pooledConnection = (PooledConnection)(connections.remove(0));

                if (_logDebug)
                {
                    _logger.log(this, LogPriority.DEBUG,
                        "internalGetConnection: used PooledConnection from pool");
                }
            }
        } // synchronized

        if (_logDebug)
        {
            _logger.log(this, LogPriority.DEBUG, new StringBuffer(
                "internalGetConnection: returned PooledConnection hashCode = ").append(
                pooledConnection.hashCode()).toString());
        }

        // This runs outside the lock, because the PooledConnection is already out of the list or
        // brand new and no other thread can get it. If this call throws, the PooledConnection is
        // closed and not pooled.
        Connection connection;
        try
        {
            connection = pooledConnection.getConnection();
        }
        catch (SQLException e)
        {
            closeUnpooled(pooledConnection, "internalGetConnection");
            throw e;
        }

        if (_logTrace)
        {
            _logger.logExit(this, "internalGetConnection");
        }

        return connection;
    }

}
