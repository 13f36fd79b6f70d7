/*
 * Tests how MimeHeaders stores and looks up fields and writes them out. It also tests how
 * MessageString holds a value either as a String or as a byte range of a buffer.
 */
package com.ibm.ws.webcontainer.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.ws.webcontainer.srt.http.HttpDate;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletOutputStream;

import org.junit.Test;

/** The header list and the string-or-bytes message value. */
public class MimeHeadersTest {

	@Test
	public void putReplacesAppendKeepsAndRemoveDropsEveryMatch() throws Exception {
		MimeHeaders headers = new MimeHeaders();
		// The value is stored trimmed, so " a " reads back as "a".
		headers.appendHeader("Accept", " a ");
		headers.appendHeader("accept", "b");
		headers.putIntHeader("Content-Length", 5);
		headers.putHeader("Content-Length", "7");
		// Two Accept fields plus one Content-Length, since putHeader replaced the value that
		// putIntHeader had set.
		assertEquals(3, headers.size());
		// Name lookup ignores case, so "ACCEPT" finds both "Accept" and "accept".
		assertArrayEquals(new String[] { "a", "b" }, headers.getHeaders("ACCEPT"));
		assertEquals(7, headers.getIntHeader("content-length"));
		headers.putDateHeader("Date", 0L);
		assertEquals(0L, headers.getDateHeader("Date"));
		// An absent date header reads as -1.
		assertEquals(-1, headers.getDateHeader("Expires"));

		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		headers.removeHeader("Accept");
		assertFalse(headers.containsHeader("accept"));
		headers.write(new ServletOutputStream() {
			public void write(int b) {
				bytes.write(b);
			}
		});
		// With the fields in the order Accept, accept, Content-Length, Date, removing slot 0 moves
		// Date into it. Removing slot 1 then moves Content-Length there, which leaves Date first.
		assertEquals("removal swaps in the last field", "Date: Thu, 01 Jan 1970 00:00:00 GMT\r\nContent-Length: 7\r\n\r\n", bytes.toString("ISO-8859-1"));
		headers.clear();
		assertNull(headers.getHeader("Date"));
	}

	@Test
	public void aStringTakesPrecedenceOverBytes() {
		byte[] buf = "xx8080yy".getBytes();
		// Offset 2, length 4 of "xx8080yy" covers "8080".
		MessageString value = new MessageString(buf, 2, 4);
		assertEquals(8080, value.toInteger());
		assertTrue(value.equalsIgnoreCase("8080"));
		// Once a string is set, comparisons use it instead of the bytes.
		value.setString("Keep-Alive");
		assertTrue(value.equalsIgnoreCase("KEEP-alive".getBytes(), 0, 10));
		assertEquals(10, value.length());
		value.setBytes(buf, 0, 2);
		// setBytes replaces the string, so the value reads as the bytes again.
		assertEquals("xx", value.toString());
		MessageString date = new MessageString("Thu, 01 Jan 1970 00:00:01 GMT");
		// One second after the epoch reads as 1000 milliseconds.
		assertEquals(1000L, date.toDate(new HttpDate()));
		value.reset();
		assertFalse(value.isSet());
	}
}
