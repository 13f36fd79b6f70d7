package com.ibm.pvc.j9plugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Collects what the browser shim prints (on System.out) from its start until stop(). */
class ShimLines {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final PrintStream old = System.out;

    ShimLines() {
	System.setOut(new PrintStream(bytes, true));
    }

    String stop() {
	System.setOut(old);
	return bytes.toString();
    }
}
