package com.ibm.pvc.jndi.internal.provider.java;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NamingException;

/**
 * Parses names of the flat 'java' name space: components are separated by '/', and a scheme
 * ("java:") stays on the first component together with the slashes that follow it, which
 * FlatMappingContext.resolve strips. "java:comp/env" gives [java:comp, env], "java:/foo"
 * gives [java:/foo], "a/b" gives [a, b].
 */
public class NameParser implements javax.naming.NameParser {

	private static final Properties SYNTAX = new Properties();

	static {
		SYNTAX.put("jndi.syntax.direction", "left_to_right"); //$NON-NLS-1$ //$NON-NLS-2$
		SYNTAX.put("jndi.syntax.separator", "/"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Name parse(String name) throws NamingException {
		Name result = new CompoundName("", SYNTAX); //$NON-NLS-1$
		if (name == null || name.length() == 0) {
			return result;
		}
		// The first component ends at the first '/' after the scheme and its slashes, if any.
		int start = 0;
		int colon = name.indexOf(':');
		int slash = name.indexOf('/');
		if (colon != -1 && (slash == -1 || colon < slash)) {
			start = colon + 1;
			while (start < name.length() && name.charAt(start) == '/') {
				start++;
			}
		}
		int end = name.indexOf('/', start);
		while (end != -1) {
			result.add(name.substring(0, end));
			name = name.substring(end + 1);
			end = name.indexOf('/');
		}
		result.add(name);
		return result;
	}
}
