// Stand-in for the client platform's string utilities (com.ibm.rcp.internal.util.StringUtils).
package com.ibm.rcp.internal.util;

/**
 * String helpers: substitution of <code>${name}</code> variables by system properties.
 */
public class StringUtils {

	/**
	 * Replaces each <code>${name}</code> in the value by the system property of that name. A variable with no
	 * such property, and a value with nothing to substitute, are left as they are; null stays null.
	 */
	public static String processSubstitutions(String value) {
		if (value == null || value.indexOf("${") == -1) { //$NON-NLS-1$
			return value;
		}
		StringBuffer result = new StringBuffer();
		int from = 0;
		int start;
		while ((start = value.indexOf("${", from)) != -1) { //$NON-NLS-1$
			int end = value.indexOf('}', start + 2);
			if (end == -1) {
				break;
			}
			String property = System.getProperty(value.substring(start + 2, end));
			result.append(value.substring(from, start));
			result.append(property != null ? property : value.substring(start, end + 1));
			from = end + 1;
		}
		result.append(value.substring(from));
		return result.toString();
	}
}
