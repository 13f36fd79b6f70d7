// Stand-in for an OSGi UserAdmin service's roles (org.osgi.service.useradmin.Role).
package stubs.useradmin;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.service.useradmin.Role;

/**
 * A named role with public properties; plain roles are only "user.anyone".
 */
class RoleImpl implements Role {

	private final String name;

	private final Dictionary properties = new Hashtable();

	RoleImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return Role.ROLE;
	}

	public Dictionary getProperties() {
		return properties;
	}

	public String toString() {
		return name;
	}
}
