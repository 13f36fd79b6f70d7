// Stand-in for the device management agent library's AccessControlList (com.ibm.syncml4j.dm).
package com.ibm.syncml4j.dm;

import java.util.StringTokenizer;

/**
 * An OMA DM access control list such as "Get=*&Add=srv1+srv2": for each command, the servers that may run it,
 * '*' meaning any server. A command that the list does not name is refused.
 */
public class AccessControlList {

	private static final String[] COMMANDS = { "Add", "Delete", "Exec", "Get", "Replace" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/** Server ids per command, indexed by the Node command constants; null where the command is not granted. */
	private final String[][] servers = new String[COMMANDS.length][];

	/**
	 * @param acl the list in its text form
	 * @param owner not used by this stand-in (callers pass null)
	 */
	public AccessControlList(String acl, Object owner) {
		for (StringTokenizer entries = new StringTokenizer(acl, "&"); entries.hasMoreTokens();) { //$NON-NLS-1$
			String entry = entries.nextToken();
			int equals = entry.indexOf('=');
			for (int i = 0; i < COMMANDS.length; i++) {
				if (COMMANDS[i].equals(entry.substring(0, equals))) {
					StringTokenizer ids = new StringTokenizer(entry.substring(equals + 1), "+"); //$NON-NLS-1$
					servers[i] = new String[ids.countTokens()];
					for (int j = 0; ids.hasMoreTokens(); j++) {
						servers[i][j] = ids.nextToken();
					}
				}
			}
		}
	}

	public boolean allows(Tree.ServerID server, int command) {
		String[] ids = servers[command];
		for (int i = 0; ids != null && i < ids.length; i++) {
			if ("*".equals(ids[i]) || ids[i].equals(server.getName())) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
}
