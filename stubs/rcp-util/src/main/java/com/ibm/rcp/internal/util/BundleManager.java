// Stand-in for the client platform's bundle manager (com.ibm.rcp.internal.util.BundleManager).
package com.ibm.rcp.internal.util;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/**
 * Starts bundles by symbolic name. It is this bundle's activator, which hands it the framework's context.
 */
public class BundleManager implements BundleActivator {

	private static BundleContext context;

	/**
	 * Starts the installed bundle with this symbolic name (the highest version when there are several).
	 * 
	 * @throws BundleException if no such bundle is installed, or it fails to start
	 */
	public static void start(String symbolicName) throws BundleException {
		BundleContext ctx = context;
		if (ctx == null) {
			throw new BundleException("Bundle manager is not started: cannot start " + symbolicName); //$NON-NLS-1$
		}
		Bundle[] bundles = ctx.getBundles();
		Bundle found = null;
		for (int i = 0; i < bundles.length; i++) {
			if (symbolicName.equals(bundles[i].getSymbolicName()) && bundles[i].getState() != Bundle.UNINSTALLED
					&& (found == null || version(bundles[i]).compareTo(version(found)) > 0)) {
				found = bundles[i];
			}
		}
		if (found == null) {
			throw new BundleException("No bundle installed with symbolic name " + symbolicName); //$NON-NLS-1$
		}
		found.start();
	}

	private static String version(Bundle bundle) {
		Object version = bundle.getHeaders().get("Bundle-Version"); //$NON-NLS-1$
		return version == null ? "" : version.toString(); //$NON-NLS-1$
	}

	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
	}

	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
	}
}
