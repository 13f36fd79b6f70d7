/*
 * Holds the JDBC settings for one bean: data source name, table name, JDBC class name and an
 * optional pair of finder-helper class names. The constructor refuses an empty data source, table
 * or JDBC class with a text from Message. It accepts the helper names only as a pair, so
 * afterwards both helpers are set or both are null.
 */
package com.ibm.pvc.txncontainer.internal.tools.bmptocmp;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.util.StringUtils;

public class JDBCInfo {
  // interface
  
  // user may provide no finder-helper at all -- OK, single class in this case
  public JDBCInfo (final String datasourceName,
                   final String tableName,
                   final String abstractFinderHelper,
                   final String finderHelper,
                   final String jdbcClass)
  {
    _abstractFinderHelper = null; // default
    _finderHelper = null;         // default
    // The three required values are checked in this order, so when several are empty the data
    // source error is the one thrown.
    if (StringUtils.isEmpty(datasourceName))
      throw new IllegalArgumentException(message.getString(MID.ERR_NO_DATASOURCE_NAME));
    if (StringUtils.isEmpty(tableName))
      throw new IllegalArgumentException(message.getString(MID.ERR_NO_TABLE_NAME));
    if (StringUtils.isEmpty(jdbcClass))
      throw new IllegalArgumentException(message.getString(MID.ERR_NO_JDBCCLASS));

    _datasourceName = datasourceName;
    _tableName = tableName;
    _jdbcClass = jdbcClass;
    // The abstract helper decides whether the helpers are kept. If it is empty, finderHelper is
    // dropped even when given, so an empty abstract name with finderHelper MyFinder leaves both
    // null. If it is set, an empty finderHelper throws.
    if (!StringUtils.isEmpty(abstractFinderHelper)) {
      if (StringUtils.isEmpty(finderHelper))
        throw new IllegalArgumentException(message.getString(MID.ERR_NON_EMPTY_HELPER, abstractFinderHelper));
      // Finder-helper  present: store values
      _abstractFinderHelper = abstractFinderHelper;
      _finderHelper = finderHelper;
    }
  }
  
  public String getDatasourceName ()  { return (_datasourceName  ); }
  public String getTablename ()       { return (_tableName       ); }
  public String getAbstractFinderHelper ()  { return (_abstractFinderHelper); }
  public String getFinderHelper ()          { return (_finderHelper        ); }
  public String getJDBCClass ()       { return (_jdbcClass       ); }

  /**
   * Writes the JDBC class, data source and table, each followed by a comma, then both helpers only
   * when they are set. Without helpers the text ends in a comma, e.g. Cls,ds,T,.
   */
  public String toString () {
    final StringBuffer buf = new StringBuffer();
    buf.append(_jdbcClass      );
    buf.append(',');
    buf.append(_datasourceName );
    buf.append(',');
    buf.append(_tableName      );
    buf.append(',');
    if (_abstractFinderHelper != null) {
      buf.append(_abstractFinderHelper);
      buf.append(',');
      buf.append(_finderHelper);
    }
    return (buf.toString());
  }

  // ivars
  
  private String _abstractFinderHelper = null;
  /**
   * Every field is set only by the constructor and never changed, so the getters return the values
   * it validated.
   */
  private String _datasourceName  = null;
  private String _finderHelper    = null;
  private String _jdbcClass       = null;
  private String _tableName       = null;

  // Messages
  private Message message = Message.getInstance();
}
