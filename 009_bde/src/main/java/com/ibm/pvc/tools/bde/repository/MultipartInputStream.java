/*
 * Reads a servlet input stream line by line and reports end of input once the number of bytes read
 * reaches the length given at construction. The String readLine builds on the byte-array readLine,
 * which does the counting.
 */
package com.ibm.pvc.tools.bde.repository;

import java.io.IOException;

import javax.servlet.ServletInputStream;

public class MultipartInputStream {
	ServletInputStream is = null;
	String boundary = null;
	int totalLength = 0;
	int totalRead = 0;
	byte[] buf = new byte[32 * 1024];

	public MultipartInputStream(
		ServletInputStream is,
		String boundary,
		int totalLength) {
		this.is = is;
		this.boundary = boundary;
		this.totalLength = totalLength;
	}

	public int getRemainingLength() {
		return totalLength - totalRead;
	}

	/**
	 * Joins successive chunks while each one fills the 32K buffer, decodes them as ISO-8859-1 and
	 * strips a trailing CRLF. It returns null only when nothing was read; an empty line gives "".
	 */
	public String readLine() throws IOException {
		StringBuffer sbuf = new StringBuffer();
		for (;;) {
			int result = this.readLine(buf, 0, buf.length);
			if (result != -1)
				sbuf.append(new String(buf, 0, result, "ISO-8859-1"));
			// A read shorter than the buffer means the line or the input has ended.
			if (result != buf.length)
				break;
		}
		if (sbuf.length() == 0)
			return null;

		int len = sbuf.length();
		if (len >= 2 && sbuf.charAt(len - 2) == '\r' && sbuf.charAt(len - 1) == '\n')
			sbuf.setLength(len - 2); // cut off the last line's \r\n

		return sbuf.toString();
	}

	/**
	 * Returns -1 without touching the stream once totalLength bytes have been counted.
	 */
	public int readLine(byte[] buf, int offset, int length) throws IOException {
		if (totalRead >= totalLength)
			return -1;
		int result;
		result = is.readLine(buf, offset, length);
		if (result > 0)
			totalRead += result;
		return result;
	}

}
