/*
 * Keeps a driver JDBC ResultSet behind one guard, rs(), so that every delegated call first checks
 * that this wrapper is still open and throws an SQLException once it is not. State is two
 * references: the driver result set, cleared on close, and the owning PreparedStatementWrapper,
 * which is told about the close and is handed back from getStatement. The wrapper can end in two
 * ways. The caller's close() closes the driver set and then reports to the owner through
 * closed(this). The owner's call into closed(ps) closes the driver set quietly and does not report
 * back. After either path, isClosed() is true and every delegating method fails in rs() before
 * reaching the driver.
 */
package com.ibm.pvc.txncontainer.internal.txn;

import java.sql.*;

/**
 * Wraps the ResultSet objects that a PreparedStatementWrapper hands out, so that the statement
 * learns when they are closed: closing the last one lets it release its driver statement.
 * Every other call goes to the driver's result set.
 * @see PreparedStatementWrapper#closed(ResultSetWrapper)
 */
@SuppressWarnings("deprecation")
public class ResultSetWrapper implements ResultSet {

	/**
	 * Driver result set; null once this wrapper or its statement is closed.
	 */
	private ResultSet _rs = null;
	/**
	 * Owning statement, set once by the constructor and never changed. close() notifies it,
	 * closed(ps) compares it by identity, and getStatement() returns it.
	 */
	private PreparedStatementWrapper _ps = null;

	/**
	 * Both references are stored as given. isClosed() tests only _rs, so a wrapper built around a
	 * null driver set reads as closed from the start, and every delegating method throws at once.
	 */
	public ResultSetWrapper(ResultSet rs, PreparedStatementWrapper ps) {
		_rs = rs;
		_ps = ps;
	}

	/**
	 * Closes the driver result set and tells the statement; a second close does nothing.
	 */
	public void close() throws SQLException {
		// The field is read into a local and cleared before the driver close runs. A second close,
		// or a nested call that reaches this wrapper while closing, then sees null and returns.
		// The wrapper also stays closed even if rs.close() throws. If _ps.closed(this) calls back
		// into closed(ps) on this same wrapper, the check there finds _rs already null and skips a
		// second driver close.
		ResultSet rs = _rs;
		if (rs == null)
			return;
		_rs = null;
		// The finally block notifies the statement even when the driver close throws, and the
		// driver's exception still reaches the caller afterwards. If the notification itself
		// throws, that exception replaces the driver's.
		try {
			rs.close();
		} finally {
			_ps.closed(this);
		}
	}

	/**
	 * Called by the PreparedStatementWrapper when it is done with this result set (it executes
	 * again or its connection closes): the driver result set is closed.
	 */
	protected void closed(PreparedStatementWrapper ps) {
		// Only the statement this wrapper was built with can close it this way, and a call from
		// any other statement is ignored. A wrapper that is already closed is also skipped, so
		// each close path closes the driver set at most once. This path does not call _ps.closed,
		// so closing from the statement side never loops back into the statement.
		if (ps == _ps && _rs != null) {
			try {
				// A failing driver close is swallowed here, because this method declares no
				// SQLException.
				_rs.close();
			} catch (SQLException ex) {
				// the statement is done with it either way
			}
			// The field is cleared after the try block, so a driver close that throws still leaves
			// the wrapper marked closed.
			_rs = null;
		}
	}

	/**
	 * Only the wrapper's own field is consulted, not the driver. A driver set that was closed some
	 * other way still reads as open here until one of the two close paths runs.
	 */
	public boolean isClosed() throws SQLException {
		return _rs == null;
	}

	/**
	 * rs() is called only for its check, so getStatement fails after close like the other methods.
	 * When open, it returns the wrapping statement rather than the driver's own statement, which
	 * keeps callers on the wrapper layer.
	 */
	public Statement getStatement() throws SQLException {
		rs();
		return _ps;
	}

	/**
	 * When iface is a type this object already is, such as ResultSet or ResultSetWrapper, the
	 * wrapper returns itself without the closed check. For example, unwrap(ResultSet.class) works
	 * even after close. Any other type is passed to the driver set, which requires the wrapper to
	 * be open.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		return rs().unwrap(iface);
	}

	/**
	 * The || short-circuits: the wrapper's own types answer true even when closed, and only other
	 * types reach rs(), which throws if the wrapper is closed.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || rs().isWrapperFor(iface);
	}

	/**
	 * This is the single open check used by every delegating method, once per call. It returns
	 * whatever _rs holds at that moment, so a close from either path takes effect on the very next
	 * call.
	 */
	private ResultSet rs() throws SQLException {
		if (_rs == null)
			throw new SQLException("ResultSet was closed");
		return _rs;
	}

	/**
	 * Cursor positioning is left entirely to the driver. The wrapper keeps no row position of its
	 * own, so the driver's rules decide negative, zero and out-of-range arguments.
	 */
	public boolean absolute(int rows) throws SQLException {
		return rs().absolute(rows);
	}

	public void afterLast() throws SQLException {
		rs().afterLast();
	}

	public void beforeFirst() throws SQLException {
		rs().beforeFirst();
	}

	public void cancelRowUpdates() throws SQLException {
		rs().cancelRowUpdates();
	}

	public void clearWarnings() throws SQLException {
		rs().clearWarnings();
	}

	public void deleteRow() throws SQLException {
		rs().deleteRow();
	}

	public int findColumn(String columnLabel) throws SQLException {
		return rs().findColumn(columnLabel);
	}

	/**
	 * The result comes straight from the driver. On a forward-only driver set the driver's own
	 * exception passes through unchanged.
	 */
	public boolean first() throws SQLException {
		return rs().first();
	}

	/**
	 * Objects such as Array, Blob, Clob and streams are the driver's own and are returned
	 * unwrapped. The wrapper does not track them, so its open check applies only at the moment of
	 * the call, not to later use of the returned object.
	 */
	public Array getArray(String columnLabel) throws SQLException {
		return rs().getArray(columnLabel);
	}

	public Array getArray(int columnIndex) throws SQLException {
		return rs().getArray(columnIndex);
	}

	public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException {
		return rs().getAsciiStream(columnLabel);
	}

	public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
		return rs().getAsciiStream(columnIndex);
	}

	/**
	 * This is the scaled, deprecated variant. The class-level suppression of deprecation warnings
	 * covers this overload and the other deprecated ones.
	 */
	public java.math.BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return rs().getBigDecimal(columnLabel, scale);
	}

	public java.math.BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return rs().getBigDecimal(columnLabel);
	}

	public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		return rs().getBigDecimal(columnIndex, scale);
	}

	public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return rs().getBigDecimal(columnIndex);
	}

	public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException {
		return rs().getBinaryStream(columnLabel);
	}

	public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
		return rs().getBinaryStream(columnIndex);
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		return rs().getBlob(columnLabel);
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		return rs().getBlob(columnIndex);
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return rs().getBoolean(columnLabel);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		return rs().getBoolean(columnIndex);
	}

	public byte getByte(String columnLabel) throws SQLException {
		return rs().getByte(columnLabel);
	}

	public byte getByte(int columnIndex) throws SQLException {
		return rs().getByte(columnIndex);
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return rs().getBytes(columnLabel);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		return rs().getBytes(columnIndex);
	}

	public java.io.Reader getCharacterStream(String columnLabel) throws SQLException {
		return rs().getCharacterStream(columnLabel);
	}

	public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
		return rs().getCharacterStream(columnIndex);
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return rs().getClob(columnLabel);
	}

	public Clob getClob(int columnIndex) throws SQLException {
		return rs().getClob(columnIndex);
	}

	/**
	 * Properties such as concurrency, type, holdability and cursor name are read from the driver
	 * set. Once the wrapper is closed they are unavailable, because rs() throws before the driver
	 * is asked.
	 */
	public int getConcurrency() throws SQLException {
		return rs().getConcurrency();
	}

	public String getCursorName() throws SQLException {
		return rs().getCursorName();
	}

	public Date getDate(String columnLabel, java.util.Calendar cal) throws SQLException {
		return rs().getDate(columnLabel, cal);
	}

	public Date getDate(String columnLabel) throws SQLException {
		return rs().getDate(columnLabel);
	}

	public Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException {
		return rs().getDate(columnIndex, cal);
	}

	public Date getDate(int columnIndex) throws SQLException {
		return rs().getDate(columnIndex);
	}

	public double getDouble(String columnLabel) throws SQLException {
		return rs().getDouble(columnLabel);
	}

	public double getDouble(int columnIndex) throws SQLException {
		return rs().getDouble(columnIndex);
	}

	public int getFetchDirection() throws SQLException {
		return rs().getFetchDirection();
	}

	/**
	 * The fetch size is read from the driver, so it reflects any earlier setFetchSize call made
	 * through this wrapper or on the driver set directly.
	 */
	public int getFetchSize() throws SQLException {
		return rs().getFetchSize();
	}

	public float getFloat(String columnLabel) throws SQLException {
		return rs().getFloat(columnLabel);
	}

	public float getFloat(int columnIndex) throws SQLException {
		return rs().getFloat(columnIndex);
	}

	public int getHoldability() throws SQLException {
		return rs().getHoldability();
	}

	public int getInt(String columnLabel) throws SQLException {
		return rs().getInt(columnLabel);
	}

	public int getInt(int columnIndex) throws SQLException {
		return rs().getInt(columnIndex);
	}

	public long getLong(String columnLabel) throws SQLException {
		return rs().getLong(columnLabel);
	}

	public long getLong(int columnIndex) throws SQLException {
		return rs().getLong(columnIndex);
	}

	/**
	 * The driver's metadata object is returned directly. Calls on it later do not pass through
	 * rs(), so they are not blocked when the wrapper closes.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return rs().getMetaData();
	}

	public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
		return rs().getNCharacterStream(columnLabel);
	}

	public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
		return rs().getNCharacterStream(columnIndex);
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		return rs().getNClob(columnLabel);
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		return rs().getNClob(columnIndex);
	}

	public String getNString(String columnLabel) throws SQLException {
		return rs().getNString(columnLabel);
	}

	public String getNString(int columnIndex) throws SQLException {
		return rs().getNString(columnIndex);
	}

	/**
	 * The typed getObject overloads pass the Class through unchanged, so conversion and any
	 * unsupported-type failure come from the driver.
	 */
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return rs().getObject(columnLabel, type);
	}

	public Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) throws SQLException {
		return rs().getObject(columnLabel, map);
	}

	public Object getObject(String columnLabel) throws SQLException {
		return rs().getObject(columnLabel);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		return rs().getObject(columnIndex, type);
	}

	public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws SQLException {
		return rs().getObject(columnIndex, map);
	}

	public Object getObject(int columnIndex) throws SQLException {
		return rs().getObject(columnIndex);
	}

	public Ref getRef(String columnLabel) throws SQLException {
		return rs().getRef(columnLabel);
	}

	public Ref getRef(int columnIndex) throws SQLException {
		return rs().getRef(columnIndex);
	}

	/**
	 * Row numbers come from the driver, and the wrapper does not count rows itself.
	 */
	public int getRow() throws SQLException {
		return rs().getRow();
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		return rs().getRowId(columnLabel);
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		return rs().getRowId(columnIndex);
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return rs().getSQLXML(columnLabel);
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		return rs().getSQLXML(columnIndex);
	}

	public short getShort(String columnLabel) throws SQLException {
		return rs().getShort(columnLabel);
	}

	public short getShort(int columnIndex) throws SQLException {
		return rs().getShort(columnIndex);
	}

	public String getString(String columnLabel) throws SQLException {
		return rs().getString(columnLabel);
	}

	public String getString(int columnIndex) throws SQLException {
		return rs().getString(columnIndex);
	}

	public Time getTime(String columnLabel, java.util.Calendar cal) throws SQLException {
		return rs().getTime(columnLabel, cal);
	}

	public Time getTime(String columnLabel) throws SQLException {
		return rs().getTime(columnLabel);
	}

	public Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException {
		return rs().getTime(columnIndex, cal);
	}

	public Time getTime(int columnIndex) throws SQLException {
		return rs().getTime(columnIndex);
	}

	public Timestamp getTimestamp(String columnLabel, java.util.Calendar cal) throws SQLException {
		return rs().getTimestamp(columnLabel, cal);
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return rs().getTimestamp(columnLabel);
	}

	public Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException {
		return rs().getTimestamp(columnIndex, cal);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return rs().getTimestamp(columnIndex);
	}

	public int getType() throws SQLException {
		return rs().getType();
	}

	public java.net.URL getURL(String columnLabel) throws SQLException {
		return rs().getURL(columnLabel);
	}

	public java.net.URL getURL(int columnIndex) throws SQLException {
		return rs().getURL(columnIndex);
	}

	/**
	 * This is a deprecated stream getter, kept only because the ResultSet interface requires it.
	 * It returns the driver's stream unwrapped.
	 */
	public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return rs().getUnicodeStream(columnLabel);
	}

	public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return rs().getUnicodeStream(columnIndex);
	}

	/**
	 * The warning chain belongs to the driver set. Because rs() throws once closed, warnings
	 * cannot be read through the wrapper after either close path.
	 */
	public SQLWarning getWarnings() throws SQLException {
		return rs().getWarnings();
	}

	public void insertRow() throws SQLException {
		rs().insertRow();
	}

	public boolean isAfterLast() throws SQLException {
		return rs().isAfterLast();
	}

	public boolean isBeforeFirst() throws SQLException {
		return rs().isBeforeFirst();
	}

	public boolean isFirst() throws SQLException {
		return rs().isFirst();
	}

	public boolean isLast() throws SQLException {
		return rs().isLast();
	}

	public boolean last() throws SQLException {
		return rs().last();
	}

	public void moveToCurrentRow() throws SQLException {
		rs().moveToCurrentRow();
	}

	public void moveToInsertRow() throws SQLException {
		rs().moveToInsertRow();
	}

	/**
	 * When the owning statement calls closed(ps) during a loop such as while (rs.next()), the next
	 * call here throws "ResultSet was closed" instead of returning false. Loops that must survive
	 * the statement executing again have to catch that exception.
	 */
	public boolean next() throws SQLException {
		return rs().next();
	}

	public boolean previous() throws SQLException {
		return rs().previous();
	}

	public void refreshRow() throws SQLException {
		rs().refreshRow();
	}

	public boolean relative(int rows) throws SQLException {
		return rs().relative(rows);
	}

	public boolean rowDeleted() throws SQLException {
		return rs().rowDeleted();
	}

	public boolean rowInserted() throws SQLException {
		return rs().rowInserted();
	}

	public boolean rowUpdated() throws SQLException {
		return rs().rowUpdated();
	}

	/**
	 * Fetch direction and size are hints passed to the driver without any check of their range. An
	 * invalid value fails in the driver, not here.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		rs().setFetchDirection(direction);
	}

	public void setFetchSize(int rows) throws SQLException {
		rs().setFetchSize(rows);
	}

	/**
	 * The update methods only change the driver's current row. Nothing reaches the database until
	 * updateRow or insertRow is called on this same wrapper.
	 */
	public void updateArray(String columnLabel, Array x) throws SQLException {
		rs().updateArray(columnLabel, x);
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		rs().updateArray(columnIndex, x);
	}

	/**
	 * The int-length and long-length overloads stay separate so that each goes to the matching
	 * driver overload, and a length is never widened or narrowed here.
	 */
	public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
		rs().updateAsciiStream(columnLabel, x, length);
	}

	public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
		rs().updateAsciiStream(columnLabel, x, length);
	}

	public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
		rs().updateAsciiStream(columnLabel, x);
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
		rs().updateAsciiStream(columnIndex, x, length);
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
		rs().updateAsciiStream(columnIndex, x, length);
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
		rs().updateAsciiStream(columnIndex, x);
	}

	public void updateBigDecimal(String columnLabel, java.math.BigDecimal x) throws SQLException {
		rs().updateBigDecimal(columnLabel, x);
	}

	public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException {
		rs().updateBigDecimal(columnIndex, x);
	}

	public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
		rs().updateBinaryStream(columnLabel, x, length);
	}

	public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
		rs().updateBinaryStream(columnLabel, x, length);
	}

	public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
		rs().updateBinaryStream(columnLabel, x);
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
		rs().updateBinaryStream(columnIndex, x, length);
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
		rs().updateBinaryStream(columnIndex, x, length);
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
		rs().updateBinaryStream(columnIndex, x);
	}

	public void updateBlob(String columnLabel, java.io.InputStream x, long length) throws SQLException {
		rs().updateBlob(columnLabel, x, length);
	}

	public void updateBlob(String columnLabel, java.io.InputStream x) throws SQLException {
		rs().updateBlob(columnLabel, x);
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		rs().updateBlob(columnLabel, x);
	}

	public void updateBlob(int columnIndex, java.io.InputStream x, long length) throws SQLException {
		rs().updateBlob(columnIndex, x, length);
	}

	public void updateBlob(int columnIndex, java.io.InputStream x) throws SQLException {
		rs().updateBlob(columnIndex, x);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		rs().updateBlob(columnIndex, x);
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		rs().updateBoolean(columnLabel, x);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		rs().updateBoolean(columnIndex, x);
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		rs().updateByte(columnLabel, x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		rs().updateByte(columnIndex, x);
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		rs().updateBytes(columnLabel, x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		rs().updateBytes(columnIndex, x);
	}

	public void updateCharacterStream(String columnLabel, java.io.Reader x, int length) throws SQLException {
		rs().updateCharacterStream(columnLabel, x, length);
	}

	public void updateCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException {
		rs().updateCharacterStream(columnLabel, x, length);
	}

	public void updateCharacterStream(String columnLabel, java.io.Reader x) throws SQLException {
		rs().updateCharacterStream(columnLabel, x);
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
		rs().updateCharacterStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
		rs().updateCharacterStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
		rs().updateCharacterStream(columnIndex, x);
	}

	public void updateClob(String columnLabel, java.io.Reader x, long length) throws SQLException {
		rs().updateClob(columnLabel, x, length);
	}

	public void updateClob(String columnLabel, java.io.Reader x) throws SQLException {
		rs().updateClob(columnLabel, x);
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		rs().updateClob(columnLabel, x);
	}

	public void updateClob(int columnIndex, java.io.Reader x, long length) throws SQLException {
		rs().updateClob(columnIndex, x, length);
	}

	public void updateClob(int columnIndex, java.io.Reader x) throws SQLException {
		rs().updateClob(columnIndex, x);
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		rs().updateClob(columnIndex, x);
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		rs().updateDate(columnLabel, x);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		rs().updateDate(columnIndex, x);
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		rs().updateDouble(columnLabel, x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		rs().updateDouble(columnIndex, x);
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		rs().updateFloat(columnLabel, x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		rs().updateFloat(columnIndex, x);
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		rs().updateInt(columnLabel, x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		rs().updateInt(columnIndex, x);
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		rs().updateLong(columnLabel, x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		rs().updateLong(columnIndex, x);
	}

	public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException {
		rs().updateNCharacterStream(columnLabel, x, length);
	}

	public void updateNCharacterStream(String columnLabel, java.io.Reader x) throws SQLException {
		rs().updateNCharacterStream(columnLabel, x);
	}

	public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
		rs().updateNCharacterStream(columnIndex, x, length);
	}

	public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
		rs().updateNCharacterStream(columnIndex, x);
	}

	public void updateNClob(String columnLabel, java.io.Reader x, long length) throws SQLException {
		rs().updateNClob(columnLabel, x, length);
	}

	public void updateNClob(String columnLabel, java.io.Reader x) throws SQLException {
		rs().updateNClob(columnLabel, x);
	}

	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		rs().updateNClob(columnLabel, x);
	}

	public void updateNClob(int columnIndex, java.io.Reader x, long length) throws SQLException {
		rs().updateNClob(columnIndex, x, length);
	}

	public void updateNClob(int columnIndex, java.io.Reader x) throws SQLException {
		rs().updateNClob(columnIndex, x);
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		rs().updateNClob(columnIndex, x);
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		rs().updateNString(columnLabel, x);
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		rs().updateNString(columnIndex, x);
	}

	public void updateNull(String columnLabel) throws SQLException {
		rs().updateNull(columnLabel);
	}

	public void updateNull(int columnIndex) throws SQLException {
		rs().updateNull(columnIndex);
	}

	/**
	 * The int argument is passed on unchanged to the driver's three-argument updateObject. The
	 * wrapper does not interpret or check it.
	 */
	public void updateObject(String columnLabel, Object x, int length) throws SQLException {
		rs().updateObject(columnLabel, x, length);
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		rs().updateObject(columnLabel, x);
	}

	public void updateObject(int columnIndex, Object x, int length) throws SQLException {
		rs().updateObject(columnIndex, x, length);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		rs().updateObject(columnIndex, x);
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		rs().updateRef(columnLabel, x);
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		rs().updateRef(columnIndex, x);
	}

	/**
	 * This applies the pending column updates through the driver. If the wrapper was closed in
	 * between, the call fails in rs() and the pending changes never reach the driver.
	 */
	public void updateRow() throws SQLException {
		rs().updateRow();
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		rs().updateRowId(columnLabel, x);
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		rs().updateRowId(columnIndex, x);
	}

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		rs().updateSQLXML(columnLabel, x);
	}

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		rs().updateSQLXML(columnIndex, x);
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		rs().updateShort(columnLabel, x);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		rs().updateShort(columnIndex, x);
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		rs().updateString(columnLabel, x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		rs().updateString(columnIndex, x);
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		rs().updateTime(columnLabel, x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		rs().updateTime(columnIndex, x);
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		rs().updateTimestamp(columnLabel, x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		rs().updateTimestamp(columnIndex, x);
	}

	/**
	 * wasNull reports on the last value read from the driver set. Every getter here reads from
	 * that same driver set, so the answer matches the last getter called through this wrapper.
	 */
	public boolean wasNull() throws SQLException {
		return rs().wasNull();
	}
}
