// Stand-in for the DB2 Everyplace JDBC driver: jdbc:db2e:NAME opens the embedded Derby database NAME.
package stubs.db2e;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Hands each jdbc:db2e: connection on to Derby's embedded driver, creating the database on first use
 * together with the catalog view "DB2eSYSTABLES" (one row, column TNAME, per table). A relative NAME
 * is resolved by Derby against derby.system.home (default: the current directory).
 */
public class Db2eDriver implements Driver
{
	public static final String PREFIX = "jdbc:db2e:";

	/** SQL state of Derby's warning that the database already existed. */
	private static final String DATABASE_EXISTED = "01J01";

	private final Driver derby;

	public Db2eDriver() throws Exception
	{
		derby = (Driver)Class.forName("org.apache.derby.iapi.jdbc.AutoloadedDriver").newInstance();
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		Connection conn = derby.connect("jdbc:derby:" + url.substring(PREFIX.length()) + ";create=true", info);
		if (conn.getWarnings() == null || !DATABASE_EXISTED.equals(conn.getWarnings().getSQLState()))
		{
			Statement st = conn.createStatement();
			try
			{
				st.executeUpdate("CREATE VIEW \"DB2eSYSTABLES\" (TNAME) AS SELECT TABLENAME FROM SYS.SYSTABLES WHERE TABLETYPE = 'T'");
			}
			finally
			{
				st.close();
			}
		}
		return conn;
	}

	/** Shuts the Derby engine down, releasing its databases. */
	public void shutdown()
	{
		try
		{
			derby.connect("jdbc:derby:;shutdown=true", new Properties());
		}
		catch (SQLException expected)
		{
			// Derby reports a completed shutdown as an SQLException.
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
