// Stand-in for the engine's base64 helper (com.ibm.ws.security.util.Base64Coder).
package com.ibm.ws.security.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 decoding; null for input that is not base64.
 */
public class Base64Coder {

	/** Decodes base64 text to a string of its bytes (ISO-8859-1). */
	public static String base64DecodeNew(String text) {
		byte[] bytes = base64Decode(text.trim().getBytes());
		try {
			return bytes == null ? null : new String(bytes, "ISO-8859-1"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static byte[] base64Decode(byte[] data) {
		try {
			return java.util.Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
