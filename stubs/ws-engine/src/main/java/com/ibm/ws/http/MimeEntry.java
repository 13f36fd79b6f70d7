// Stand-in for the engine's MIME entry (com.ibm.ws.http.MimeEntry).
package com.ibm.ws.http;

/**
 * A MIME type and the file extensions that have it.
 */
public class MimeEntry {

	private final String type;
	private final String[] extensions;

	public MimeEntry(String type, String[] extensions) {
		this.type = type;
		this.extensions = extensions;
	}

	public String getType() {
		return type;
	}

	public String[] getExtensions() {
		return extensions;
	}
}
