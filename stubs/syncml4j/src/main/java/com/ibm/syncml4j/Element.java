// Stand-in for the device management agent library's Element (com.ibm.syncml4j): its UTF-8 helpers.
package com.ibm.syncml4j;

import java.io.UnsupportedEncodingException;

/**
 * A SyncML element; here only the UTF-8 coding of element data.
 */
public class Element {

	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$

	public static byte[] toUTF(String value) {
		try {
			return value.getBytes(UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public static String fromUTF(byte[] data, int offset, int length) {
		try {
			return new String(data, offset, length, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
