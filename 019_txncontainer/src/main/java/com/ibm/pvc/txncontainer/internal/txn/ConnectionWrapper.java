package com.ibm.pvc.txncontainer.internal.txn;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
* Wrapper for a Connection.
* 1. So we can invalidate the connection when it closes.
* 2. So beans and applications don't accidentally (or intentionally)
* break the transaction by calling commit or rollback on the Connection.
* If autocommit is false and user calls commit or rollback, it would
* break the transaction regardless of the transaction manager.
 */

public class ConnectionWrapper implements Connection
{

    /**
     * Not used; a Connection to wrap must be supplied.
     * @see #ConnectionWrapper(Connection)
     */
    private ConnectionWrapper()
    {
    }

    /**
     * @param connection the actual underlying connection to wrap
     */
    public ConnectionWrapper(Connection connection)
    {
        // Only a null here marks the wrapper closed, so every method except isClosed then throws.
        _connection = connection;
    }

    public Statement createStatement() throws SQLException
    {
      checkConnection();
      // Statements and callable statements come straight from the driver, unwrapped. Only the
      // prepareStatement variants return a PreparedStatementWrapper that this wrapper tracks and
      // closes.
      return _connection.createStatement();
    }

    public PreparedStatement prepareStatement(String sql)
        throws SQLException
    {
        checkConnection();
        // The wrapper passes itself, not the underlying connection, so the statement is tied to
        // this wrapper's lifetime.
        return new PreparedStatementWrapper(this, sql);
    }

    public CallableStatement prepareCall(String sql) throws SQLException
    {
        checkConnection();
        return _connection.prepareCall(sql);
    }

    public String nativeSQL(String sql) throws SQLException
    {
        checkConnection();
        return _connection.nativeSQL(sql);
    }

    /**
     * Set is valid only if param is false since an autocommit mode of
     * true is illegal in the context of this application state.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        checkConnection();
        // false is accepted but never forwarded, so the underlying connection's auto-commit mode
        // is left as it was.
        if (autoCommit)
        {
            throw new SQLException("setAutoCommit(true) illegal for distributed transactions");
        }
    }

    /**
     * Getter for auto-commit mode.
     * @return the current state of auto-commit mode.  Since auto-commit is an
     * illegal state, we have to return false.
     */
    public boolean getAutoCommit() throws SQLException
    {
        checkConnection();
        // This reports false whatever the underlying connection's real mode is.
        return false;
    }

    public void commit() throws SQLException
    {
          checkConnection();
          // checkConnection runs first, so a closed wrapper reports that it is closed rather than
          // the transaction message.
          throw new SQLException("commit() illegal for distributed transactions");
    }

    public void rollback() throws SQLException
    {
        checkConnection();
        throw new SQLException("rollback() illegal for distributed transactions");
    }

    /**
     * This closes only the wrapper: the underlying Connection is never closed here. A second close
     * throws, because _connection is already null.
     */
    public void close() throws SQLException
    {
        checkConnection();

        // Perform a wrapper-wise close on each prepared statement created using
        // this connection.
        for (int i = 0; i < _preparedStatementWrappers.size(); i++)
        {
            PreparedStatementWrapper psw =
                (PreparedStatementWrapper)(_preparedStatementWrappers.elementAt(i));

            // If closed() throws, the remaining wrappers are not notified, the list is not cleared
            // and the wrapper stays open.
            psw.closed(this);
        }

        // Clearing drops the references so that closed statement wrappers are not kept alive by
        // this connection.
        _preparedStatementWrappers.clear();

        // Disallow users of this class doing anything with a closed connection.
        _connection = null;
    }

    public boolean isClosed() throws SQLException
    {
        // This reflects only the wrapper's state, not whether the underlying connection is still
        // open.
        if (_connection == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException
    {
        checkConnection();
        return _connection.getMetaData();
    }

    public void setReadOnly(boolean readOnly) throws SQLException
    {
        checkConnection();
        _connection.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws SQLException
    {
        checkConnection();
        return _connection.isReadOnly();
    }

    public void setCatalog(String catalog) throws SQLException
    {
        checkConnection();
        _connection.setCatalog(catalog);
    }

    public String getCatalog() throws SQLException
    {
        checkConnection();
        return _connection.getCatalog();
    }

    public void setTransactionIsolation(int isolation) throws SQLException
    {
        checkConnection();
        _connection.setTransactionIsolation(isolation);
    }

    public int getTransactionIsolation() throws SQLException
    {
        checkConnection();
        return _connection.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException
    {
        checkConnection();
        return _connection.getWarnings();
    }

    public void clearWarnings() throws SQLException
    {
        checkConnection();
        _connection.clearWarnings();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        checkConnection();
        return _connection.createStatement(resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql,
        int resultSetType, int resultSetConcurrency) throws SQLException
    {
        checkConnection();
        return new PreparedStatementWrapper(this,
            sql, resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql,
        int resultSetType, int resultSetConcurrency) throws SQLException
    {
        checkConnection();
        return _connection.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public Map getTypeMap() throws SQLException
    {
        checkConnection();
        return _connection.getTypeMap();
    }

    public void setTypeMap(Map map) throws SQLException
    {
        checkConnection();
        _connection.setTypeMap(map);
    }

    public void setHoldability(int holdability) throws SQLException
    {
        checkConnection();
        _connection.setHoldability(holdability);
    }

    /**
     * Retrieves the hold mode of ResultSet objects for PreparedStatement
     * objects created from this Connection.
     */
    public int getHoldability() throws SQLException
    {
        checkConnection();
        return _connection.getHoldability();
    }

    /**
     * Method not valid - illegal for distributed transactions
     * @exception SQLException always
     */
    public Savepoint setSavepoint() throws SQLException
    {
        checkConnection();
        throw new SQLException("setSavePoint() illegal for distributed transactions");
    }

    /**
     * Method not valid - illegal for distributed transactions
     * @param name - a String containing the Savepoint name
     * @exception SQLException always
     */
    public Savepoint setSavepoint(String name) throws SQLException
    {
        checkConnection();
        throw new SQLException("setSavePoint() illegal for distributed transactions");
    }

    /**
     * Method not valid - illegal for distributed transactions
     * @param savepoint the Savepoint to rollback to
     * @exception SQLException always
     */
    public void rollback(Savepoint savepoint) throws SQLException
    {
        checkConnection();
        // Rolling back to a savepoint is rejected, but releaseSavepoint below is still forwarded
        // to the driver.
        throw new SQLException("rollback() illegal for distributed transactions");
    }

    /**
     * Removes the specified Savepoint from the current transaction.
     * @throws SQLException - if a database access error occurs or the
     * Savepoint is invalid
     */
    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        checkConnection();
        _connection.releaseSavepoint(savepoint);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency,
        int resultSetHoldability) throws SQLException
    {
        checkConnection();
        return _connection.createStatement(resultSetType, resultSetConcurrency,
            resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql,
        int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        checkConnection();
        return new PreparedStatementWrapper(this,
            sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
        int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        checkConnection();
        return _connection.prepareCall(sql, resultSetType, resultSetConcurrency,
            resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
        throws SQLException
    {
        checkConnection();
        return new PreparedStatementWrapper(this, sql, autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
        throws SQLException
    {
        checkConnection();
        return new PreparedStatementWrapper(this, sql, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames)
        throws SQLException
    {
        checkConnection();
        return new PreparedStatementWrapper(this, sql, columnNames);
    }

    // JDBC 4 methods: they go to the underlying connection.

    public Clob createClob() throws SQLException
    {
        checkConnection();
        return _connection.createClob();
    }

    public Blob createBlob() throws SQLException
    {
        checkConnection();
        return _connection.createBlob();
    }

    public NClob createNClob() throws SQLException
    {
        checkConnection();
        return _connection.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException
    {
        checkConnection();
        return _connection.createSQLXML();
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        checkConnection();
        return _connection.createArrayOf(typeName, elements);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        checkConnection();
        return _connection.createStruct(typeName, attributes);
    }

    /**
     * A closed wrapper is not valid, whatever the state of the underlying connection.
     */
    public boolean isValid(int timeout) throws SQLException
    {
        if (_connection == null)
        {
            return false;
        }
        return _connection.isValid(timeout);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        checkClientInfoConnection();
        _connection.setClientInfo(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        checkClientInfoConnection();
        _connection.setClientInfo(properties);
    }

    public String getClientInfo(String name) throws SQLException
    {
        checkConnection();
        return _connection.getClientInfo(name);
    }

    public Properties getClientInfo() throws SQLException
    {
        checkConnection();
        return _connection.getClientInfo();
    }

    public void setSchema(String schema) throws SQLException
    {
        checkConnection();
        _connection.setSchema(schema);
    }

    public String getSchema() throws SQLException
    {
        checkConnection();
        return _connection.getSchema();
    }

    public void abort(Executor executor) throws SQLException
    {
        checkConnection();
        _connection.abort(executor);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
    {
        checkConnection();
        _connection.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException
    {
        checkConnection();
        return _connection.getNetworkTimeout();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this))
        {
            return iface.cast(this);
        }
        checkConnection();
        return _connection.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        if (iface.isInstance(this))
        {
            return true;
        }
        checkConnection();
        return _connection.isWrapperFor(iface);
    }

    /**
     * checkConnection for the setClientInfo methods, which may throw only SQLClientInfoException.
     */
    private void checkClientInfoConnection() throws SQLClientInfoException
    {
        if (_connection == null)
        {
            throw new SQLClientInfoException("Underlying Connection was closed", null);
        }
    }

     /**
     * Throws if the connection has been closed, since we should then
     * not be doing any work.
     */
    protected void checkConnection() throws SQLException
    {
        if (_connection == null)
        {
            throw new SQLException("Underlying Connection was closed");
        }
    }

    /**
     * Called by PreparedStatementWrapper objects when they are constructed.
     */
    protected void preparedStatementCreated(PreparedStatementWrapper psw)
        throws SQLException
    {
        // The list grows with every prepared statement and only shrinks when this wrapper is
        // closed.
        _preparedStatementWrappers.add(psw);
    }

    /**
     * This allows operations to be performed on the underlying Connection
     * without having a pointless wrapper around the underlying Connection.
     */
    protected Connection getInternalConnection()
    {
        // This returns null after close, so callers must not assume a live connection.
        return _connection;
    }

    private Connection _connection = null;
    /**
     * Vector is synchronized, so adds from statement construction need no extra lock.
     */
    private Vector _preparedStatementWrappers = new Vector();
}
