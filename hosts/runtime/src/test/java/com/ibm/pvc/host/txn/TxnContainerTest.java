package com.ibm.pvc.host.txn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.packageadmin.PackageAdmin;

import com.ibm.pvc.host.RuntimeHost;
import com.ibm.pvc.txncontainer.BaseJDBCFinder;
import com.ibm.pvc.txncontainer.internal.tools.SampleEjb;

/**
 * The transaction container (019, 020) in the runtime host with the sample EJB bundle that the deploy
 * tool (021) makes: a CMP entity Account kept in an embedded Derby database, a stateless session bean
 * Greeter, with the ORB client proxies of its remote views. The bundle's generated manifest starts
 * GenericActivator, which binds the homes in the JNDI provider (005); a lookup of a name its plugin.xml
 * binds to the container's object factory starts it.
 */
public class TxnContainerTest {

	private static BundleContext context;
	private static Bundle sample;
	private static EmbeddedDataSource database;

	@BeforeClass
	public static void startRuntime() throws Exception {
		// the deploy tool runs in this JVM, without OSGi: it logs to the console
		System.setProperty("eejb.logging.logwriters",
				"com.ibm.pvc.txncontainer.internal.util.logger.ConsoleLogWriter=error");
		File deployed = SampleEjb.deploy();
		// the container in the runtime logs through the OSGi log service, its default
		System.clearProperty("eejb.logging.logwriters");

		context = RuntimeHost.start();
		database = new EmbeddedDataSource();
		database.setDatabaseName("memory:bank");
		database.setCreateDatabase("create");
		Connection c = database.getConnection();
		c.createStatement().execute("CREATE TABLE ACCOUNT (ID VARCHAR(20) PRIMARY KEY, BALANCE INT)");
		c.close();
		// the entity's datasource-name, bound to the container's transactional wrapper of the database
		Object txnDataSource = container().loadClass("com.ibm.pvc.txncontainer.TxnDataSourceFactory")
				.getMethod("create", DataSource.class).invoke(null, database);
		new InitialContext().bind("jdbc/sample", txnDataSource);

		sample = context.installBundle(deployed.toURI().toString());
		PackageAdmin packageAdmin = (PackageAdmin) context.getService(context
				.getServiceReference(PackageAdmin.class.getName()));
		assertEquals(true, packageAdmin.resolveBundles(new Bundle[] { sample }));
	}

	@AfterClass
	public static void stopRuntime() throws Exception {
		RuntimeHost.stop();
	}

	private static Bundle container() {
		Bundle[] bundles = context.getBundles();
		for (int i = 0; i < bundles.length; i++)
			if ("com.ibm.pvc.txncontainer".equals(bundles[i].getSymbolicName()))
				return bundles[i];
		throw new IllegalStateException("no container bundle");
	}

	/** Calls the public method of that name and arity; the classes are the bundles', not this JVM's. */
	private static Object call(Object target, String name, Object[] args) throws Throwable {
		Class type = target instanceof Class ? (Class) target : target.getClass();
		Method[] methods = type.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
				methods[i].setAccessible(true);
				try {
					return methods[i].invoke(target instanceof Class ? null : target, args);
				} catch (InvocationTargetException e) {
					throw e.getTargetException();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Object call(Object target, String name) throws Throwable {
		return call(target, name, new Object[0]);
	}

	private static int balanceInDatabase(String id) throws Exception {
		Connection c = database.getConnection();
		try {
			ResultSet r = c.createStatement().executeQuery("SELECT BALANCE FROM ACCOUNT WHERE ID = '" + id + "'");
			return r.next() ? r.getInt(1) : -1;
		} finally {
			c.close();
		}
	}

	/**
	 * A bean's finder hands its rows out as a BaseJDBCCollection of keys: a fresh iterator has each row
	 * to give. The cursor is scrollable as Derby answers isAfterLast only on such cursors.
	 */
	@Test
	public void finderCollectionIteratesItsRows() throws Exception {
		Connection c = database.getConnection();
		try {
			c.createStatement().execute("INSERT INTO ACCOUNT VALUES ('f1', 1), ('f2', 2)");
			PreparedStatement query = c.prepareStatement("SELECT ID FROM ACCOUNT WHERE ID LIKE 'f%' ORDER BY ID",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			BaseJDBCFinder finder = new BaseJDBCFinder(null, "ACCOUNT") {
				public Object pkFromResultSet(ResultSet rs) throws SQLException {
					return rs.getString("ID");
				}
			};
			Iterator keys = new BaseJDBCFinder.BaseJDBCCollection(query, finder).iterator();
			assertTrue(keys.hasNext());
			assertEquals("f1", keys.next());
			assertTrue(keys.hasNext());
			assertEquals("f2", keys.next());
		} finally {
			c.close();
		}
	}

	/** An Integer field left null is kept as NULL in its column, and read back as null. */
	@Test
	public void nullWrapperFieldIsKeptAsNull() throws Throwable {
		sample.start();
		Object accounts = new InitialContext().lookup("ejb/sample/Account");
		Object ut = call(container().loadClass("com.ibm.pvc.txncontainer.UTFactory"), "getUserTransaction");
		call(ut, "begin");
		call(accounts, "create", new Object[] { "n1", null });
		call(ut, "commit");
		Connection c = database.getConnection();
		try {
			ResultSet r = c.createStatement().executeQuery("SELECT BALANCE FROM ACCOUNT WHERE ID = 'n1'");
			assertTrue(r.next());
			r.getInt(1);
			assertTrue(r.wasNull());
		} finally {
			c.close();
		}
		call(ut, "begin");
		try {
			assertEquals(null, call(call(accounts, "findByPrimaryKey", new Object[] { "n1" }), "getBalance"));
		} finally {
			call(ut, "rollback");
		}
	}

	/** The container's logging goes to the OSGi log service by default (its activator tracks it). */
	@Test
	public void containerLogsToTheLogService() throws Throwable {
		Object logManager = call(container().loadClass(
				"com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory"), "getLogManager");
		Object writer = call(logManager, "getSystemLogWriter");
		Class priority = writer.getClass().getClassLoader().loadClass(
				"com.ibm.pvc.txncontainer.internal.util.logger.LogPriority");
		call(writer, "write", new Object[] { priority.getField("ERROR").get(null), "probe for the log service" });

		Object reader = context.getService(context.getServiceReference("org.osgi.service.log.LogReaderService"));
		java.util.Enumeration entries = (java.util.Enumeration) call(reader, "getLog");
		StringBuffer messages = new StringBuffer();
		while (entries.hasMoreElements())
			messages.append(call(entries.nextElement(), "getMessage")).append('\n');
		assertTrue(messages.toString(), messages.indexOf("probe for the log service") >= 0);
	}

	/** A call through the generated ORB proxy of the remote object (primitive parameters) reaches the bean. */
	@Test
	public void remoteProxyCallReturnsTheBeansResult() throws Throwable {
		sample.start();
		Object greeter = call(new InitialContext().lookup("ejb/sample/GreeterRemote"), "create");
		// as a client's ORB makes it for the remote object's handle
		Object proxy = sample.loadClass("sample.bank.deployed.proxy.GreeterImplProxy").newInstance();
		call(proxy, "setOrbHandle", new Object[] { call(greeter, "getOrbHandle") });
		assertEquals(Long.valueOf(42), call(proxy, "add", new Object[] { Integer.valueOf(2), Long.valueOf(40) }));
	}

	@Test
	public void deployedBundleRunsTheBeans() throws Throwable {
		Context jndi = new InitialContext();
		// not started yet: the lookup starts it (EJBObjectFactory), and its activator binds the homes
		Object greeterHome = jndi.lookup("ejb/sample/Greeter");
		assertEquals(Bundle.ACTIVE, sample.getState());
		Object ut = call(container().loadClass("com.ibm.pvc.txncontainer.UTFactory"), "getUserTransaction");

		// the stateless session bean, outside and inside a transaction
		Object greeter = call(greeterHome, "create");
		assertEquals("Hello, out", call(greeter, "greet", new Object[] { "out" }));
		call(ut, "begin");
		assertEquals("Hello, in", call(greeter, "greet", new Object[] { "in" }));
		call(ut, "commit");

		// the entity: create and update are kept on commit, an update is dropped on rollback
		Object accounts = jndi.lookup("ejb/sample/Account");
		call(ut, "begin");
		call(accounts, "create", new Object[] { "a1", Integer.valueOf(10) });
		call(ut, "commit");
		assertEquals(10, balanceInDatabase("a1"));
		call(ut, "begin");
		call(call(accounts, "findByPrimaryKey", new Object[] { "a1" }), "setBalance", new Object[] { Integer.valueOf(20) });
		call(ut, "commit");
		assertEquals(20, balanceInDatabase("a1"));
		call(ut, "begin");
		call(call(accounts, "findByPrimaryKey", new Object[] { "a1" }), "setBalance", new Object[] { Integer.valueOf(99) });
		call(ut, "rollback");
		assertEquals(20, balanceInDatabase("a1"));
		call(ut, "begin");
		assertEquals(Integer.valueOf(20), call(call(accounts, "findByPrimaryKey", new Object[] { "a1" }), "getBalance"));
		try {
			call(accounts, "create", new Object[] { "a1", Integer.valueOf(5) });
			fail("a second a1 was created");
		} catch (Exception e) {
			assertEquals("javax.ejb.DuplicateKeyException", e.getClass().getName());
		} finally {
			call(ut, "rollback");
		}

		// stopping the bundle unbinds its homes
		sample.stop();
		try {
			jndi.lookup("ejb/sample/Account");
			fail("the home is still bound");
		} catch (NameNotFoundException e) {
			// unbound
		}
	}
}
