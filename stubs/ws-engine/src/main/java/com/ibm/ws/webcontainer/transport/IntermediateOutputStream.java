// Stand-in for the engine's switchable output stream (com.ibm.ws.webcontainer.transport.IntermediateOutputStream).
package com.ibm.ws.webcontainer.transport;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes writes on to a stream, or drops them while disabled.
 */
public class IntermediateOutputStream extends OutputStream {

	private final OutputStream out;
	private boolean enabled = true;

	public IntermediateOutputStream(OutputStream out) {
		this.out = out;
	}

	public void disable() {
		enabled = false;
	}

	public void enable() {
		enabled = true;
	}

	public void write(int b) throws IOException {
		if (enabled) {
			out.write(b);
		}
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (enabled) {
			out.write(b, off, len);
		}
	}

	public void flush() throws IOException {
		if (enabled) {
			out.flush();
		}
	}
}
