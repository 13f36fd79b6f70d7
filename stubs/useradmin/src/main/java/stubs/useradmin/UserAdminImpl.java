// Stand-in for an OSGi UserAdmin service (org.osgi.service.useradmin.UserAdmin): an in-memory store of roles.
package stubs.useradmin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.service.useradmin.Authorization;
import org.osgi.service.useradmin.Group;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;

/**
 * Roles by name: users with credentials, groups with basic and required members, and the predefined role
 * "user.anyone" that every user implies. A user has a group's role when it implies every required member of
 * the group and at least one basic member. Nothing is kept on disk.
 */
public class UserAdminImpl implements UserAdmin {

	private final BundleContext context;

	private final Map roles = new LinkedHashMap();

	public UserAdminImpl(BundleContext context) {
		this.context = context;
		roles.put(Role.USER_ANYONE, new RoleImpl(Role.USER_ANYONE));
	}

	/** A new user or group; null if a role of that name exists. */
	public synchronized Role createRole(String name, int type) {
		if (roles.containsKey(name)) {
			return null;
		}
		RoleImpl role;
		if (type == Role.USER) {
			role = new UserImpl(name);
		} else if (type == Role.GROUP) {
			role = new GroupImpl(name);
		} else {
			throw new IllegalArgumentException("type " + type); //$NON-NLS-1$
		}
		roles.put(name, role);
		return role;
	}

	/** Removes the role, and its membership of every group; "user.anyone" stays. */
	public synchronized boolean removeRole(String name) {
		if (Role.USER_ANYONE.equals(name) || roles.remove(name) == null) {
			return false;
		}
		for (Iterator i = roles.values().iterator(); i.hasNext();) {
			Object role = i.next();
			if (role instanceof GroupImpl) {
				((GroupImpl) role).removeMember(name);
			}
		}
		return true;
	}

	public synchronized Role getRole(String name) {
		return (Role) roles.get(name);
	}

	/** The roles whose properties match the filter (all for a null filter); null if none. */
	public synchronized Role[] getRoles(String filter) throws InvalidSyntaxException {
		Filter match = filter == null ? null : context.createFilter(filter);
		List found = new ArrayList();
		for (Iterator i = roles.values().iterator(); i.hasNext();) {
			Role role = (Role) i.next();
			if (match == null || match.match(role.getProperties())) {
				found.add(role);
			}
		}
		return found.isEmpty() ? null : (Role[]) found.toArray(new Role[found.size()]);
	}

	/** The one user or group whose property key has this value; null if none or more than one. */
	public synchronized User getUser(String key, String value) {
		User found = null;
		for (Iterator i = roles.values().iterator(); i.hasNext();) {
			Role role = (Role) i.next();
			if (role instanceof User && value.equals(role.getProperties().get(key))) {
				if (found != null) {
					return null;
				}
				found = (User) role;
			}
		}
		return found;
	}

	public Authorization getAuthorization(final User user) {
		return new Authorization() {
			public String getName() {
				return user == null ? null : user.getName();
			}

			public boolean hasRole(String name) {
				synchronized (UserAdminImpl.this) {
					Role role = (Role) roles.get(name);
					return role != null && implies(role, new HashSet());
				}
			}

			/** The user's own name and the groups it has the role of; null if none. */
			public String[] getRoles() {
				List names = new ArrayList();
				synchronized (UserAdminImpl.this) {
					for (Iterator i = roles.values().iterator(); i.hasNext();) {
						Role role = (Role) i.next();
						if (!Role.USER_ANYONE.equals(role.getName()) && implies(role, new HashSet())) {
							names.add(role.getName());
						}
					}
				}
				return names.isEmpty() ? null : (String[]) names.toArray(new String[names.size()]);
			}

			/** Whether the user implies the role; a group already on the way down (a cycle) implies nothing. */
			private boolean implies(Role role, Set visiting) {
				if (Role.USER_ANYONE.equals(role.getName()) || user != null && role.getName().equals(user.getName())) {
					return true;
				}
				if (!(role instanceof Group) || !visiting.add(role)) {
					return false;
				}
				boolean implied = false;
				Role[] required = ((Group) role).getRequiredMembers();
				Role[] basic = ((Group) role).getMembers();
				for (int i = 0; !implied && basic != null && i < basic.length; i++) {
					implied = implies(basic[i], visiting);
				}
				for (int i = 0; implied && required != null && i < required.length; i++) {
					implied = implies(required[i], visiting);
				}
				visiting.remove(role);
				return implied;
			}
		};
	}
}
