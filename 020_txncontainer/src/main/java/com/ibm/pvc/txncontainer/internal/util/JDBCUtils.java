package com.ibm.pvc.txncontainer.internal.util;

import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A utility class for performing basic JDBC operations.
 * Requires the following jdbc specification members of the class path:
 * <ul>
 * <li>java.sql.Connection (or subinterface)</li>                      
 * <li>java.sql.Statement (or subinterface)</li>  
 * <li>java.sql.SQLException</li>                    
 * </ul>
 */

public class JDBCUtils {
  
  private static Logger _logger;
  private final static boolean _logDebug;
  private final static boolean _logTrace;
  
  static {
    _logger = LogManagerFactory.getLogger(JDBCUtils.class);
    _logDebug = LogManagerFactory.shouldLogDebug(JDBCUtils.class);
    _logTrace = LogManagerFactory.shouldLogTrace(JDBCUtils.class);
  }
  
  /**
   * Iterates through the set of driver class names, attempting
   * to load the class via Class.forName(). If the class cannot
   * be loaded, then the method logs a debug warning.
   * @param driverNames The fully-qualified driver class names to load
   */
  public static void addDrivers(String[] driverNames){
    for(int i=0;i<driverNames.length;i++){
      String driverName=driverNames[i];
      try{
        ReflectorUtils.forName(driverName);
      }
      catch(Exception e){
        if(_logDebug)    // does not output logger info for NoClassDefFoundErrors 
            _logger.log(JDBCUtils.class, LogPriority.DEBUG, "WARNING: cannot locate driver class: "+driverName);
      }
    }
  }


  /**
   * Returns the subprotocol specifier from a JDBC URL
   * @param url A JDBC-compatible URL
   * @return The sub-protocol specifier piece of the URL.
   */
  public static String getSubprotocol(String url){
    if(url==null){
      throw new IllegalArgumentException("null url");
    }
    
    if(!url.toUpperCase().startsWith("JDBC:")){
      throw new IllegalArgumentException("url does not start with `jdbc:`");
    }
    
    int start = url.indexOf(":")+1; // jump to the subprotocol piece
    int cursor = start;
    
    // look for terminating `:'
    while(cursor < url.length() && ':' != url.charAt(cursor)){
      cursor++;
    }
    
    if (cursor == url.length() || ':' != url.charAt(cursor)){
      throw new IllegalArgumentException("url does not contain a 2nd `:`");
    }
    
    return url.substring(start,cursor);
    
  }
  
  /**
   * Returns the datasource specifier from a JDBC URL
   * @param url A JDBC-compatible URL
   * @return The datasource specifier piece of the URL.
   */
  public static String getDataSource(String url){
    if(url==null){
      throw new IllegalArgumentException("null url");
    }
    
    if(!url.toUpperCase().startsWith("JDBC:")){
      throw new IllegalArgumentException("url does not start with `jdbc:`");
    }
    
    // E.g., jdbc:c<id>:str1[:str2:str3:...]
    // This routine returns everything after the second `:'.
    
    int start = url.indexOf(":")+1; // jump to the subprotocol piece                  
    start = url.indexOf(":",start)+1; // jump to the datasource specifier
    
    if (0 == start){
      throw new IllegalArgumentException("url does not contain a 2nd `:`");
    }
    
    int cursor = start;
    int end = url.length();
    
    while(cursor!=end){
      cursor++;
    }

    return url.substring(start,cursor);
    
  }
 
  /**
   * Executes a well-formed SQL command on a statement, logging any
   * SQL exceptions at debug level in the process.
   
   * @param stmt Statement instance to execute the command on.
   * @param cmd well-formed SQL command to execute
   */
  public static void executeQuietly(Statement stmt, String cmd){
    try{
      stmt.execute(cmd);
    }
    catch(SQLException e){
       if(_logDebug)
          _logger.log(JDBCUtils.class, LogPriority.DEBUG, "Exception", e);
     }
  }

  /**
   * <p>Accepts a string specifying a particular JDBC isolation level
   * (such as <tt>TRANSACTION_READ_UNCOMMITTED</tt>), and returns
   * an integer corresponding to the integer value of the isolation
   * level.</p>
   *
    * @param name Name of an isolation level to be set.
   * @return The matching isolation level, represented as
   * an integer, or IllegalArgumentException if no isolation level was detected.
   */
  public static int isolationLevelForName(String name){
    try{
      Field fld=java.sql.Connection.class.getDeclaredField(name);

       return fld.getInt(null);
    }
    catch(Exception e){
        if(_logDebug)
            _logger.log(JDBCUtils.class, LogPriority.DEBUG, "Exception", e);
      
    }
    
    throw new IllegalArgumentException("illegal isolation level: "+name);
    
  }
  //end isolationLevelForName

  // convenience methods
  /**
   * Returns the <code>String</code> representation of an <code>SQLException</code>.
   *
   * @param sqle     an <code>SQLException</code> instance
   * @return         a <code>String</code> representing the <code>SQLException</code>.
   */
  public static String convertToString(SQLException sqle)
  {
      StringBuffer buf = new StringBuffer("\n--- SQLException ---\n");
      while (sqle != null)
      {
          buf.append("SQLState    : " + sqle.getSQLState() + "\n");
          buf.append("BaseMessage     : " + sqle.getMessage() + "\n");
          buf.append("Vendor code : " + sqle.getErrorCode() + "\n");
          buf.append(
           extractTrace(sqle)
           );
          sqle = sqle.getNextException();
      }
      return buf.toString();
  }

  protected static String extractTrace(Throwable t){
        StringWriter buffer = new StringWriter();
        PrintWriter out = new PrintWriter(buffer);
        t.printStackTrace(out);
        return buffer.toString();
    }

  ///////////////////////////////////////////////////////////////////////
  // JavaToSQLString
  // Converts a java string to its equivalent as an SQL string literal.
  // Conversion includes surrounding the string with single quotes and
  // doubling any embedded single quotes.
  ///////////////////////////////////////////////////////////////////////
    public static String JavaToSQLString(String javaString)
    {
      String retval = null;  // default to a NULL

      // NULL maps to a NULL in SQL
      if (javaString != null)
      {
        StringBuffer buf = new StringBuffer();
        // starts as single quote
        buf.append('\'');
        // iterate over each character in the string and append each
           // normal character (nothing more is changes) but if the
           // character is a single quote, it must be embedded in SQL so
           // embed by putting in two
        int n = javaString.length();
        for (int i = 0; i < n; i++)
        {
            char c;
            if ('\'' == (c = javaString.charAt(i)))
            {
                buf.append('\'');
                buf.append('\'');
            }
            else
                buf.append(c);
        }
        // ends in single quote
        buf.append('\'');
        // now as an SQL string
        retval = buf.toString();
      }
      return retval;
    } // end JavaToSQLString

  /**
   * <p>Accepts a class name for a Java object that maps to a JDBC type, 
   * and returns a {@link JavaJDBCType} value, which indicates how
   * a Java object will be treated when saved within a JDBC table.</p>
   *
   * <p><b>The Too Quick Summary</b>
   * <ul>
   * <li>Default for character classes (and the wrappers) is to save them as characters.
   * <li>Numeric classes are saved directly
   * <li>Anything that isn't manipulated by setObject() is saved as a blob.
   * </ul>
   * <p>Here's the longer story. Different JDBC drivers have different strategies for how to treat
   * Java objects when they are set in a JDBC table via PreparedStatement.setObject().
   * The question we'll be most concerned with here is how best to handle character Java objects when 
   * interacting with different database systems.</p>
   *
   * <p>Java characters are 16-bit unsigned quantities, which is the same thing as java shorts.
   * Unfortunately, chars in other languages are often encapsulated in byte arrays, which makes it very difficult
   * to treat chars, etc. in a consistent manner. However, Java chars are 16 bit unsigned characters, so there
   * is the possibility to treat them as numbers. However, unless the database literally does support numeric 16-bit
   * unsigned quantities, none of the numeric data types in the database are likely to be adequate (which usually
   * boils down to SMALLINT).
   * <p>
   * However, Java's character type works fine with what virtually all databases call characters (e.g., CHAR and VARCHAR),
   * so it's usually convenient to treat Java char and java lang Character objects as string equivalents.</p>
   *
   * <p>So, all that to boil down to the following statment:<br>
   * <b>Java chars and Java char wrappers are treated as char equivalents. </b>
   */ 
  public static JavaJDBCType getJavaJDBCType(String javaType){
    
    if(javaType==null){
      throw new IllegalArgumentException("null javaType");
    }

    JavaJDBCType retVal=null;
    
    if(javaType.equals("boolean"))
          retVal=JavaJDBCType.DIRECT;
      else if(javaType.equals("byte"))
          retVal=JavaJDBCType.DIRECT;
      else if(javaType.equals("char"))
          retVal=JavaJDBCType.CHAR2STRING;
      else if(javaType.equals("double"))
          retVal=JavaJDBCType.DIRECT;
      else if(javaType.equals("float"))
          retVal=JavaJDBCType.DIRECT;
      else if(javaType.equals("int"))
          retVal=JavaJDBCType.DIRECT;
      else if(javaType.equals("java.lang.String"))
          retVal=JavaJDBCType.DIRECT;
      else if(javaType.equals("java.sql.Date"))
          retVal=JavaJDBCType.DIRECT;
      else if(javaType.equals("java.sql.Time"))
          retVal=JavaJDBCType.DIRECT;
      else if(javaType.equals("java.sql.Timestamp"))
          retVal=JavaJDBCType.DIRECT;
      else if(javaType.equals("long"))
          retVal=JavaJDBCType.DIRECT;
      else if(javaType.equals("short"))
          retVal=JavaJDBCType.DIRECT;
      else if(javaType.equals("java.lang.Boolean"))
          retVal=JavaJDBCType.WRAPPER;
      else if(javaType.equals("java.lang.Byte"))
          retVal=JavaJDBCType.WRAPPER;
      else if(javaType.equals("java.lang.Character"))
          retVal=JavaJDBCType.CHAR2STRING;
      else if(javaType.equals("java.lang.Double"))
          retVal=JavaJDBCType.WRAPPER;
      else if(javaType.equals("java.lang.Float"))
          retVal=JavaJDBCType.WRAPPER;
      else if(javaType.equals("java.lang.Integer"))
          retVal=JavaJDBCType.WRAPPER;
      else if(javaType.equals("java.lang.Long"))
          retVal=JavaJDBCType.WRAPPER;
      else if(javaType.equals("java.lang.Short"))
          retVal=JavaJDBCType.WRAPPER;
      else if(javaType.equals("java.math.BigDecimal"))
          retVal=JavaJDBCType.DIRECT;
      else
          retVal=JavaJDBCType.UNKNOWN;
      
      return retVal;
    }

  /**
   * JDBCGetter returns a String corresponding to getter
   * method name for the JDBC interface of that <b>java type</b>
   */
  public static String JDBCGetter(String javaType){
    if(javaType==null){
      throw new IllegalArgumentException("null javaType");
    }

    String retVal=null;
    
      if(javaType.equals("java.lang.String"))
          retVal="getString";
      else if(javaType.equals("boolean"))
          retVal="getBoolean";
      else if(javaType.equals("byte"))
          retVal="getByte";
      else if(javaType.equals("char"))
          retVal="getString ";
      else if(javaType.equals("short"))
          retVal="getShort";
      else if(javaType.equals("int"))
          retVal="getInt";
      else if(javaType.equals("long"))
          retVal="getLong";
      else if(javaType.equals("float"))
          retVal="getFloat";
      else if(javaType.equals("double"))
          retVal="getDouble";
      else if(javaType.equals("java.sql.Date"))
          retVal="getDate";
      else if(javaType.equals("java.sql.Time"))
          retVal="getTime";
      else if(javaType.equals("java.sql.Timestamp"))
          retVal="getTimestamp";
      else if(javaType.equals("java.lang.Boolean"))
          retVal="getBoolean";
      else if(javaType.equals("java.lang.Byte"))
          retVal="getByte";
      else if(javaType.equals("java.lang.Character"))
          retVal="getString";
      else if(javaType.equals("java.lang.Double"))
          retVal="getDouble";
      else if(javaType.equals("java.lang.Float"))
          retVal="getFloat";
      else if(javaType.equals("java.lang.Integer"))
          retVal="getInt";
      else if(javaType.equals("java.lang.Long"))
          retVal="getLong";
      else if(javaType.equals("java.lang.Short"))
          retVal="getShort";
      else if(javaType.equals("java.math.BigDecimal"))
          retVal="getBigDecimal";
      else
          retVal="getBlob";
      
      return retVal;
  }
   /**
   * JDBCSetter returns a String corresponding to setter
   * method name for the JDBC interface of that <b>java type</b>
   */
  public static String JDBCSetter(String javaType){
    if(javaType==null){
      throw new IllegalArgumentException("null javaType");
    }

    String retVal=null;
    
      if(javaType.equals("java.lang.String"))
          retVal="setString";
      else if(javaType.equals("boolean"))
          retVal="setBoolean";
      else if(javaType.equals("byte"))
          retVal="setByte";
      else if(javaType.equals("char"))
          retVal="setString ";
      else if(javaType.equals("short"))
          retVal="setShort";
      else if(javaType.equals("int"))
          retVal="setInt";
      else if(javaType.equals("long"))
          retVal="setLong";
      else if(javaType.equals("float"))
          retVal="setFloat";
      else if(javaType.equals("double"))
          retVal="setDouble";
      else if(javaType.equals("java.sql.Date"))
          retVal="setDate";
      else if(javaType.equals("java.sql.Time"))
          retVal="setTime";
      else if(javaType.equals("java.sql.Timestamp"))
          retVal="setTimestamp";
      else if(javaType.equals("java.lang.Boolean"))
          retVal="setBoolean";
      else if(javaType.equals("java.lang.Byte"))
          retVal="setByte";
      else if(javaType.equals("java.lang.Character"))
          retVal="setString";
      else if(javaType.equals("java.lang.Double"))
          retVal="setDouble";
      else if(javaType.equals("java.lang.Float"))
          retVal="setFloat";
      else if(javaType.equals("java.lang.Integer"))
          retVal="setInt";
      else if(javaType.equals("java.lang.Long"))
          retVal="setLong";
      else if(javaType.equals("java.lang.Short"))
          retVal="setShort";
      else if(javaType.equals("java.math.BigDecimal"))
          retVal="setBigDecimal";
      else
          retVal="setBlob";
      
      return retVal;
  }


 /* isDB2Everyplace will check the JDBC URL to see if DB2 Everyplace is the back end.
   * @param dbURL url for database.
   * @return true if dbURL points to DB2 Everyplace, false otherwise
   */
  public static boolean isDB2Everyplace(String dbURL) {
            String subprotocol = getSubprotocol(dbURL).toLowerCase();
            return (subprotocol.equals("db2e")); // "db2e" is the DB2Everyplace subprotocol

  }

  /**
   * A convenience method used to extract a blob from a table which
   * was originally saved in the table as a java object.
   *
   * <p><b>NOTE</b> When storing classes that are defined in other
   * classloaders, special care must be taken when attempting to
   * deserialize the object.
   * <p>
   * In applications server environments, it is often common to run
   * multiple applications within the same VM - all of them sharing the
   * same server classloader as the will be the first on the Java
   * classpath. Thus, deserializing an object in a different application
   * in the same VM does not work unless the server classloader
   * is given the ability to locate classes in their original application classloader.
   * Unless, of course the object is running in another VM.
   * <p>
   * {@link ObjectInputStreamBugFix} is a reasonable place to start on understanding
   * deserialization conventions vis-a-vis classloaders.
   *
   * @param rs ResultSet containing the target blob column
   * @param columnName The name of the column containing the target blob.
   * @return The Java object represented by the blob
   * @throws IllegalArgumentException columnName is not found, or if there
   *  is a problem deserializing the object.
   * @throws SQLException if a JDBC error occurs
   */
  public static Object blobToObject(ResultSet rs,String columnName) 
      throws IllegalArgumentException,SQLException{
    
  
    Object retVal=null;
    
    Blob blob = rs.getBlob(columnName);
    
    boolean wasNull = rs.wasNull();
    
    if(wasNull){
      retVal = null;
    }
    else{
      InputStream blobStream = blob.getBinaryStream();
      ObjectInputStream ois = null;
      
      try{
        ois = new ObjectInputStreamBugFix(blobStream);
        retVal=ois.readObject();
      }
      catch(Exception e){
        throw new IllegalArgumentException("Problem deserializing object: "+e);
      }
      finally{
        try{
          if(ois!=null)
            ois.close();
          else if(blobStream!=null)
            blobStream.close();
        }
        catch(IOException e){
          if(_logDebug)
            _logger.log(JDBCUtils.class, LogPriority.DEBUG, "Exception", e);
        }
      }
    }
    
    return retVal;
    
  }


  /**
   * Convert a String to an Character Object. If the String
   * is not exactly of length 1, then the returned Character is null
   */
  public static Character StringToCharacter(String str){
    if(str.length() == 1){
       return new Character(str.charAt(0));
     }
     else
         return null;
    
  }
}
