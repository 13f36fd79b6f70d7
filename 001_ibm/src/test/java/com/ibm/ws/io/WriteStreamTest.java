/*
 * Checks that WriteStream holds written bytes until flush, keeps only the low byte of each printed
 * char, and that its PrintWriter and a write larger than its buffer reach the same sink.
 */
package com.ibm.ws.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import org.junit.Test;

/** The buffered writer over a Stream narrows characters to Latin-1 and passes bytes on when flushed. */
public class WriteStreamTest {

	@Test
	public void charactersAreNarrowedAndBufferedUntilFlush() throws Exception {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		WriteStream stream = new WriteStream();
		stream.init(new Stream(sink));
		// The euro sign U+20AC keeps only its low byte 0xAC, which Latin-1 reads as the not sign;
		// the accented e fits in one byte and passes unchanged.
		stream.print("caf\u00e9 \u20ac".toCharArray());
		stream.write(new byte[] { '!' });
		assertEquals(0, sink.size());
		stream.flush();
		assertEquals("caf\u00e9 \u00ac!", sink.toString("ISO-8859-1"));

		PrintWriter writer = stream.getPrintWriter();
		writer.print("x");
		writer.flush();
		assertEquals(8, sink.size());
		byte[] big = new byte[10000];
		stream.write(big, 0, big.length);
		// The sink had 8 bytes, and the 10000 bytes arrive without a flush.
		assertEquals("a write past the buffer goes straight on", 10008, sink.size());
	}
}
