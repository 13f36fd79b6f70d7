package com.ibm.pvc.host.txn;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.packageadmin.PackageAdmin;

import com.ibm.pvc.host.RuntimeHost;

/**
 * A client bundle (test resource jta-client) importing javax.transaction with no version: the JDK has no such
 * package, so the JTA bundle must be its only exporter in the runtime host.
 */
public class JtaImportTest {

	private static BundleContext context;

	@BeforeClass
	public static void startRuntime() throws Exception {
		context = RuntimeHost.start();
	}

	@AfterClass
	public static void stopRuntime() throws Exception {
		RuntimeHost.stop();
	}

	@Test
	public void aPlainImportIsWiredToTheJtaBundle() throws Exception {
		Bundle client = context.installBundle("reference:file:" + new File("target/test-classes/jta-client").getAbsolutePath());
		PackageAdmin admin = (PackageAdmin) context.getService(context.getServiceReference(PackageAdmin.class.getName()));
		assertEquals("com.ibm.pvc.jta", admin.getBundle(client.loadClass("javax.transaction.UserTransaction")).getSymbolicName());
		assertEquals(1, admin.getExportedPackages("javax.transaction").length);
	}
}
