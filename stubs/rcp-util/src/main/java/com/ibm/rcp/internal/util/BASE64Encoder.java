// Stand-in for the client platform's base64 encoder (com.ibm.rcp.internal.util.BASE64Encoder).
package com.ibm.rcp.internal.util;

/**
 * Base64 encoding (RFC 2045 alphabet, padded, no line breaks).
 */
public class BASE64Encoder {

	/** Returns the base64 form of the bytes, as ASCII bytes. */
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
