// Stand-in for an OSGi UserAdmin service's groups (org.osgi.service.useradmin.Group).
package stubs.useradmin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.osgi.service.useradmin.Group;
import org.osgi.service.useradmin.Role;

/**
 * A group: a user with basic and required members (roles of the same store).
 */
class GroupImpl extends UserImpl implements Group {

	private final List members = new ArrayList();

	private final List required = new ArrayList();

	GroupImpl(String name) {
		super(name);
	}

	public int getType() {
		return Role.GROUP;
	}

	/** False if the role is a member already. */
	public synchronized boolean addMember(Role role) {
		if (members.contains(role) || required.contains(role)) {
			return false;
		}
		return members.add(role);
	}

	public synchronized boolean addRequiredMember(Role role) {
		if (members.contains(role) || required.contains(role)) {
			return false;
		}
		return required.add(role);
	}

	public synchronized boolean removeMember(Role role) {
		return members.remove(role) | required.remove(role);
	}

	/** Drops the member of that name (the store removed the role). */
	synchronized void removeMember(String name) {
		for (Iterator i = members.iterator(); i.hasNext();) {
			if (((Role) i.next()).getName().equals(name)) {
				i.remove();
			}
		}
		for (Iterator i = required.iterator(); i.hasNext();) {
			if (((Role) i.next()).getName().equals(name)) {
				i.remove();
			}
		}
	}

	public synchronized Role[] getMembers() {
		return members.isEmpty() ? null : (Role[]) members.toArray(new Role[members.size()]);
	}

	public synchronized Role[] getRequiredMembers() {
		return required.isEmpty() ? null : (Role[]) required.toArray(new Role[required.size()]);
	}
}
