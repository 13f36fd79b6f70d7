// Stand-in for the engine's virtual host mapper (com.ibm.ws.webcontainer.util.VirtualHostMapper).
package com.ibm.ws.webcontainer.util;

import com.ibm.wsspi.webcontainer.RequestProcessor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps "host:port" keys to virtual hosts; aliases may hold "*" wildcards. vHostTable holds the normalized
 * (regular expression) aliases.
 */
public class VirtualHostMapper {

	protected Map vHostTable = new HashMap();

	public void addMapping(String alias, Object target) {
		vHostTable.put(normalize(alias), target);
	}

	/** The alias as a regular expression: "*" matches anything, everything else itself. */
	protected String normalize(String alias) {
		StringBuffer regExp = new StringBuffer();
		int from = 0;
		int star;
		while ((star = alias.indexOf('*', from)) >= 0) {
			if (star > from) {
				regExp.append(java.util.regex.Pattern.quote(alias.substring(from, star)));
			}
			regExp.append(".*"); //$NON-NLS-1$
			from = star + 1;
		}
		if (from < alias.length()) {
			regExp.append(java.util.regex.Pattern.quote(alias.substring(from)));
		}
		return regExp.toString();
	}

	public Object getMapping(String vHostKey) {
		Iterator i = vHostTable.keySet().iterator();
		while (i.hasNext()) {
			String pattern = (String) i.next();
			if (vHostKey.matches(pattern)) {
				return vHostTable.get(pattern);
			}
		}
		return null;
	}

	public boolean exists(String vHostKey) {
		return getMapping(vHostKey) != null;
	}

	public RequestProcessor map(String vHostKey) {
		return (RequestProcessor) getMapping(vHostKey);
	}

	/** The mapped virtual hosts. */
	public Collection targets() {
		return vHostTable.values();
	}
}
