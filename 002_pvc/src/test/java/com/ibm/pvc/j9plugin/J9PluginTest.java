/*
 * Checks that nppInitialize limits thread priority and sends standard output and error to the
 * system log. It also checks that a tag without a document base fails, and that context calls
 * reach the browser shim or a stream store shared by two instances.
 */
package com.ibm.pvc.j9plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.pvc.syslog.Syslog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.BeforeClass;
import org.junit.Test;

public class J9PluginTest {

    @BeforeClass
    public static void loadShim() {
	// The native shim must be loaded before any plug-in call reaches the browser side.
	System.loadLibrary("browsershim");
    }

    @Test
    public void nppInitializeCapsPriorityAndSendsOutputToTheSystemLog() {
	final List<String> records = new ArrayList<String>();
	Handler handler = new Handler() {
		public void publish(LogRecord r) {
		    records.add(r.getLevel() + " " + r.getMessage());
		}
		public void flush() {
		}
		public void close() {
		}
	    };
	// After this call, System.out logs at INFO and System.err logs at SEVERE, one record per line.
	J9Plugin.nppInitialize();
	// The max priority of the current thread group is capped at NORM_PRIORITY.
	assertEquals(Thread.NORM_PRIORITY, Thread.currentThread().getThreadGroup().getMaxPriority());
	// The handler is added after nppInitialize, so it sees only the two lines written here.
	Syslog.LOGGER.addHandler(handler);
	try {
	    System.out.println("to the log");
	    System.err.println("an error");
	} finally {
	    Syslog.LOGGER.removeHandler(handler);
	}
	assertTrue(records.toString(), records.contains("INFO to the log"));
	assertTrue(records.toString(), records.contains("SEVERE an error"));
    }

    @Test
    public void aTagWithoutDocumentBaseFailsAndLeavesNothingToDestroy() {
	NPPInterface plugin = J9Plugin.getPlugin();
	// With no voyager.documentbase, nppNew returns 1. A later nppSetWindow then returns 9, and
	// nppDestroy still succeeds.
	assertEquals(1, plugin.nppNew(BrowserExample.MIME, 3, 1, 3, new String[] { "code", "width", "height" },
				      new String[] { "sample/Hello.class", "200", "100" }));
	assertEquals(9, plugin.nppSetWindow(null, 0, 0, 0, 0));
	assertEquals(0, plugin.nppDestroy());
    }

    @Test
    public void contextCallsReachTheBrowserOrTheCodebasesContext() throws Exception {
	String[][] tag = BrowserExample.sampleTag("Hi");
	J9Plugin plugin = (J9Plugin) J9Plugin.getPlugin();
	J9Plugin other = (J9Plugin) J9Plugin.getPlugin();
	// A count of 7 passes every sample name except the last one, "image".
	assertEquals(0, plugin.nppNew(BrowserExample.MIME, 4, 1, 7, tag[0], tag[1]));
	assertEquals(0, other.nppNew(BrowserExample.MIME, 5, 1, 7, tag[0], tag[1]));
	ShimLines shim = new ShimLines();
	String lines;
	try {
	    // A null status prints as an empty status line.
	    plugin.showStatus(null);
	    // The one-argument showDocument opens the page in the "_self" target.
	    plugin.showDocument(new URL("http://127.0.0.1/next.html"));
	} finally {
	    lines = shim.stop();
	}
	assertEquals("browser[4]: status \nbrowser[4]: getURL http://127.0.0.1/next.html _self\n", lines);
	InputStream stream = new ByteArrayInputStream(new byte[0]);
	plugin.setStream("state", stream);
	// A stream set through one instance is seen by the other, since both use the same codebase.
	assertSame(stream, other.getStream("state"));
	assertEquals("state", other.getStreamKeys().next());
	plugin.setStream("state", null);
	assertEquals(0, plugin.nppDestroy());
	assertEquals(0, other.nppDestroy());
    }
}
