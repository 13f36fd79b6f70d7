package sample.webapp;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.useradmin.Group;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;
import org.osgi.service.webapplication.WebApplication;

/**
 * Started by the web container on the first request: registers the application's WebApplication service and
 * adds its users to the host's UserAdmin service: alice in group "user", bob in group "admin", both with password
 * "secret".
 */
public class Activator implements BundleActivator {

	public void start(BundleContext context) {
		Hashtable props = new Hashtable();
		props.put("webapp.context", "/test");
		context.registerService(WebApplication.class.getName(), new WebApplication() {
		}, props);
		UserAdmin users = (UserAdmin) context.getService(context.getServiceReference(UserAdmin.class.getName()));
		group(users, "user").addMember(user(users, "alice"));
		group(users, "admin").addMember(user(users, "bob"));
	}

	public void stop(BundleContext context) {
	}

	private static User user(UserAdmin users, String name) {
		User user = (User) users.createRole(name, Role.USER);
		if (user == null) {
			return (User) users.getRole(name);
		}
		user.getCredentials().put("password", "secret");
		return user;
	}

	private static Group group(UserAdmin users, String name) {
		Group group = (Group) users.createRole(name, Role.GROUP);
		return group != null ? group : (Group) users.getRole(name);
	}
}
