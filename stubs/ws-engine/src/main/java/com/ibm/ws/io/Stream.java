// Stand-in for the engine's output stream type (com.ibm.ws.io.Stream).
package com.ibm.ws.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A byte sink that WriteStream buffers for: writes pass on to an OutputStream.
 */
public class Stream {

	private final OutputStream out;

	public Stream(OutputStream out) {
		this.out = out;
	}

	/** Writes the bytes; isEnd marks the last write of a message. */
	public void write(byte[] buf, int offset, int length, boolean isEnd) throws IOException {
		out.write(buf, offset, length);
		if (isEnd) {
			out.flush();
		}
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}
}
