// Stand-in for the engine's URL pattern matcher (com.ibm.ws.webcontainer.util.URIMatcher).
package com.ibm.ws.webcontainer.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps servlet URL patterns to targets with the servlet specification's rules: an exact path first, then the
 * longest path prefix ("/a/*"), then an extension ("*.jsp"), then the default ("/").
 */
public class URIMatcher {

	private final Map patterns = new HashMap();

	public void put(String pattern, Object target) {
		patterns.put(pattern, target);
	}

	public Object get(String pattern) {
		return patterns.get(pattern);
	}

	/** The target of the best pattern for the path, or null. */
	public Object match(String path) {
		String pattern = matchPattern(path);
		return pattern == null ? null : patterns.get(pattern);
	}

	/** The best pattern for the path, or null. */
	public String matchPattern(String path) {
		if (patterns.containsKey(path)) {
			return path;
		}
		String prefix = path;
		while (true) {
			if (patterns.containsKey(prefix + "/*")) { //$NON-NLS-1$
				return prefix + "/*"; //$NON-NLS-1$
			}
			int slash = prefix.lastIndexOf('/');
			if (slash < 0) {
				break;
			}
			prefix = prefix.substring(0, slash);
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		if (dot > slash && patterns.containsKey("*" + path.substring(dot))) { //$NON-NLS-1$
			return "*" + path.substring(dot); //$NON-NLS-1$
		}
		return patterns.containsKey("/") ? "/" : null; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
