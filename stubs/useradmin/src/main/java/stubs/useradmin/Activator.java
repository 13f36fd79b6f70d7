// Stand-in for an OSGi UserAdmin service bundle: registers an in-memory user store.
package stubs.useradmin;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.useradmin.UserAdmin;

/**
 * Registers one UserAdmin service while the bundle runs; its roles live as long as the bundle is started.
 */
public class Activator implements BundleActivator {

	public void start(BundleContext context) {
		context.registerService(UserAdmin.class.getName(), new UserAdminImpl(context), null);
	}

	public void stop(BundleContext context) {
	}
}
