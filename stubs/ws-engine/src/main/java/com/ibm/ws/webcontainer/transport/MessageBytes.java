// Stand-in for the engine's message bytes (com.ibm.ws.webcontainer.transport.MessageBytes).
package com.ibm.ws.webcontainer.transport;

import com.ibm.ws.webcontainer.srt.http.HttpDate;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;

/**
 * A view of a byte range (ISO-8859-1 text) of a message, compared and converted without copying.
 */
public class MessageBytes {

	private byte[] bytes;
	private int offset;
	private int length;
	private boolean set;

	public MessageBytes() {
	}

	public MessageBytes(byte[] buf, int offset, int count) {
		setBytes(buf, offset, count);
	}

	public void setBytes(byte[] buf, int offset, int count) {
		bytes = buf;
		this.offset = offset;
		length = count;
		set = true;
	}

	public void reset() {
		bytes = null;
		offset = length = 0;
		set = false;
	}

	public boolean isSet() {
		return set;
	}

	public int length() {
		return length;
	}

	/** Copies the bytes into buf; returns how many. */
	public int getBytes(byte[] buf, int bufOffset) {
		System.arraycopy(bytes, offset, buf, bufOffset, length);
		return length;
	}

	protected static int toLower(int c) {
		return (c >= 'A' && c <= 'Z') ? c + ('a' - 'A') : c;
	}

	public boolean equals(String s) {
		if (s == null || s.length() != length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if ((bytes[offset + i] & 0xff) != s.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	public boolean equals(byte[] buf, int bufOffset, int count) {
		if (count != length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (bytes[offset + i] != buf[bufOffset + i]) {
				return false;
			}
		}
		return true;
	}

	public boolean equalsIgnoreCase(String s) {
		if (s == null || s.length() != length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (toLower(bytes[offset + i] & 0xff) != toLower(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public boolean equalsIgnoreCase(byte[] buf, int bufOffset, int count) {
		if (count != length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (toLower(bytes[offset + i] & 0xff) != toLower(buf[bufOffset + i] & 0xff)) {
				return false;
			}
		}
		return true;
	}

	public boolean startsWith(String s) {
		if (s.length() > length) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if ((bytes[offset + i] & 0xff) != s.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	public long toDate(HttpDate httpDate) {
		httpDate.parse(toString());
		return httpDate.getTime();
	}

	public int toInteger() {
		return Integer.parseInt(toString());
	}

	public void write(ServletOutputStream out) throws IOException {
		if (set) {
			out.write(bytes, offset, length);
		}
	}

	public String toString() {
		if (!set) {
			return null;
		}
		try {
			return new String(bytes, offset, length, "ISO-8859-1"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
