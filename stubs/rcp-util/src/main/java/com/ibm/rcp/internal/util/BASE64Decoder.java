// Stand-in for the client platform's base64 decoder (com.ibm.rcp.internal.util.BASE64Decoder).
package com.ibm.rcp.internal.util;

/**
 * Base64 decoding (RFC 2045 alphabet, no line breaks).
 */
public class BASE64Decoder {

	/**
	 * Returns the decoded bytes.
	 * 
	 * @throws IllegalArgumentException if the text is not valid base64
	 */
	public static byte[] decode(String data) {
		return java.util.Base64.getDecoder().decode(data);
	}
}
