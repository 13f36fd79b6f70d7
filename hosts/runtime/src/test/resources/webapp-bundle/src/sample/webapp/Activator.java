package sample.webapp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.useradmin.Authorization;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;
import org.osgi.service.webapplication.WebApplication;

/**
 * Started by the web container on the first request: registers the application's WebApplication service and a
 * small user store (UserAdmin) with alice (role "user") and bob (no role), both with password "secret".
 */
public class Activator implements BundleActivator {

	static final List USERS = Arrays.asList(new String[] { "alice", "bob" });

	public void start(BundleContext context) {
		Hashtable props = new Hashtable();
		props.put("webapp.context", "/test");
		context.registerService(WebApplication.class.getName(), proxy(WebApplication.class, null), props);
		context.registerService(UserAdmin.class.getName(), proxy(UserAdmin.class, null), null);
	}

	public void stop(BundleContext context) {
	}

	static Object proxy(Class type, final String name) {
		return Proxy.newProxyInstance(Activator.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String m = method.getName();
				if (m.equals("getRole") || m.equals("getUser")) {
					String user = (String) args[args.length - 1];
					return USERS.contains(user) ? proxy(User.class, user) : null;
				} else if (m.equals("getAuthorization")) {
					return proxy(Authorization.class, ((User) args[0]).getName());
				} else if (m.equals("getName")) {
					return name;
				} else if (m.equals("getType")) {
					return new Integer(Role.USER);
				} else if (m.equals("hasCredential")) {
					return Boolean.valueOf("password".equals(args[0]) && "secret".equals(args[1]));
				} else if (m.equals("hasRole")) {
					return Boolean.valueOf("alice".equals(name) && "user".equals(args[0]));
				} else if (m.equals("hashCode")) {
					return new Integer(System.identityHashCode(proxy));
				} else if (m.equals("equals")) {
					return Boolean.valueOf(proxy == args[0]);
				}
				return m.equals("toString") ? "proxy " + name : null;
			}
		});
	}
}
