// Stand-in for an OSGi UserAdmin service's users (org.osgi.service.useradmin.User).
package stubs.useradmin;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;

/**
 * A user: credentials (String or byte[] values) beside its properties.
 */
class UserImpl extends RoleImpl implements User {

	private final Dictionary credentials = new Hashtable();

	UserImpl(String name) {
		super(name);
	}

	public int getType() {
		return Role.USER;
	}

	public Dictionary getCredentials() {
		return credentials;
	}

	/** True when the credential holds the value; a String and a byte[] match by their UTF-8 bytes. */
	public boolean hasCredential(String key, Object value) {
		Object held = credentials.get(key);
		if (held == null || value == null) {
			return false;
		}
		if (held instanceof String && value instanceof String) {
			return held.equals(value);
		}
		return Arrays.equals(bytes(held), bytes(value));
	}

	private static byte[] bytes(Object value) {
		try {
			return value instanceof byte[] ? (byte[]) value : value.toString().getBytes("UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
