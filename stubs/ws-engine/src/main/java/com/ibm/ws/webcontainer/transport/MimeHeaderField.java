// Stand-in for the engine's header field (com.ibm.ws.webcontainer.transport.MimeHeaderField).
package com.ibm.ws.webcontainer.transport;

import com.ibm.ws.webcontainer.srt.http.HttpDate;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;

/**
 * One header: a name and a value held as text, an int or a date (HTTP date text when read as a string).
 */
public class MimeHeaderField {

	private static final int NONE = 0;
	private static final int TEXT = 1;
	private static final int INT = 2;
	private static final int DATE = 3;

	private String name;
	private int type = NONE;
	private String text;
	private int intValue;
	private long dateValue;

	public void reset() {
		name = null;
		text = null;
		type = NONE;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean nameEquals(String s) {
		return name != null && name.equalsIgnoreCase(s);
	}

	public void setValue(String value) {
		type = TEXT;
		text = value;
	}

	public void setIntValue(int value) {
		type = INT;
		intValue = value;
	}

	public void setDateValue(long value) {
		type = DATE;
		dateValue = value;
	}

	public void setDateValue() {
		setDateValue(System.currentTimeMillis());
	}

	public String getValue() {
		switch (type) {
		case TEXT: return text;
		case INT: return String.valueOf(intValue);
		case DATE: return HttpDate.format(dateValue);
		default: return null;
		}
	}

	/** @throws NumberFormatException when the value is not a number */
	public int getIntValue() {
		return type == INT ? intValue : Integer.parseInt(getValue().trim());
	}

	/** @throws IllegalArgumentException when the value is not an HTTP date */
	public long getDateValue() {
		if (type == DATE) {
			return dateValue;
		}
		HttpDate date = new HttpDate();
		date.parse(getValue());
		return date.getTime();
	}

	/** Writes "Name: value\r\n" (ISO-8859-1) into buf; returns how many bytes. */
	public int getBytes(byte[] buf, int offset) {
		try {
			byte[] line = toLine().getBytes("ISO-8859-1"); //$NON-NLS-1$
			System.arraycopy(line, 0, buf, offset, line.length);
			return line.length;
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
	}

	private String toLine() {
		return name + ": " + getValue() + "\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void write(ServletOutputStream out) throws IOException {
		out.print(name + ": " + getValue()); //$NON-NLS-1$
		out.println();
	}

	public String toString() {
		return name + ": " + getValue(); //$NON-NLS-1$
	}
}
