// Stand-in for the engine's virtual host definition (com.ibm.ws.http.VirtualHost).
package com.ibm.ws.http;

/**
 * A virtual host as configured: its name, aliases and MIME entries.
 */
public class VirtualHost {

	private final String name;
	private final Alias[] aliases;
	private final MimeEntry[] mimeEntries;

	public VirtualHost(String name, Alias[] aliases, MimeEntry[] mimeEntries) {
		this.name = name;
		this.aliases = aliases;
		this.mimeEntries = mimeEntries;
	}

	public String getName() {
		return name;
	}

	public Alias[] getAliases() {
		return aliases;
	}

	public MimeEntry[] getMimeEntries() {
		return mimeEntries;
	}
}
