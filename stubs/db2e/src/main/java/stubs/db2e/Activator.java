// Stand-in for the DB2 Everyplace driver bundle: registers the jdbc:db2e: driver while the bundle runs.
package stubs.db2e;

import java.sql.DriverManager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator
{
	private Db2eDriver driver;

	public void start(BundleContext context) throws Exception
	{
		driver = new Db2eDriver();
		DriverManager.registerDriver(driver);
	}

	public void stop(BundleContext context) throws Exception
	{
		DriverManager.deregisterDriver(driver);
		driver.shutdown();
		driver = null;
	}
}
