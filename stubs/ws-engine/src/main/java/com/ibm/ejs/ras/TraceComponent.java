// Stand-in for the engine's trace component (com.ibm.ejs.ras.TraceComponent).
package com.ibm.ejs.ras;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A registered trace source: its name, group and message bundle. Debug and entry/exit trace are on when the
 * system property com.ibm.ejs.ras.debug is true.
 */
public class TraceComponent {

	private final String name;
	private final String group;
	private final String bundleName;
	private final ClassLoader loader;

	TraceComponent(String name, String group, String bundleName, ClassLoader loader) {
		this.name = name;
		this.group = group;
		this.bundleName = bundleName;
		this.loader = loader;
	}

	public boolean isDebugEnabled() {
		return Boolean.getBoolean("com.ibm.ejs.ras.debug"); //$NON-NLS-1$
	}

	public boolean isEntryEnabled() {
		return isDebugEnabled();
	}

	public String getName() {
		return name;
	}

	public String getGroup() {
		return group;
	}

	/** The text of a message key from the bundle; the key itself when there is no such bundle or key. */
	String getText(String key) {
		if (bundleName == null || key == null) {
			return key;
		}
		try {
			return ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), loader).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
