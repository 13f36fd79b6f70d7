/*
 * Drives J9Plugin through nppNew and nppSetWindow with the sample applet, and reads the browser
 * shim's printed lines to check the status messages, page requests and applet lifecycle. It covers
 * a normal run, an image refused from another host, how tag names are read, and a zero-sized
 * applet started with no window. Each test must dispose its Frame, and each plug-in instance is
 * ended with nppDestroy.
 */
package com.ibm.pvc.j9plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the sample applet in windows: needs a display (the tests' java runs under xvfb-run where installed). */
public class AppletWindowTest {

    @BeforeClass
    public static void needsDisplay() {
	// Skips the whole class on a headless JVM, before the shim library is loaded.
	Assume.assumeFalse("Skipped: no display for applet windows (install Xvfb and xvfb-run)",
			   GraphicsEnvironment.isHeadless());
	System.loadLibrary("browsershim");
    }

    /** nppNew with the tag, then nppSetWindow with a new Frame; the shim's lines until the applet ran. */
    private static String open(NPPInterface plugin, int instance, String[] names, String[] values, Frame frame)
	throws Exception {
	// Arguments are the MIME type, the instance number that prefixes the shim's lines, the mode,
	// and the count of tag names. A result of 0 is success.
	assertEquals(0, plugin.nppNew(BrowserExample.MIME, instance, 1, names.length, names, values));
	ShimLines shim = new ShimLines();
	String lines;
	try {
	    assertEquals(0, plugin.nppSetWindow(frame, 0, 0, 320, 140));
	    // The applet starts through the event queue, so the lines are read only after it has
	    // drained.
	    BrowserExample.settle();
	} finally {
	    // Restores System.out even when an assertion fails, so later output is not swallowed.
	    lines = shim.stop();
	}
	return lines;
    }

    @Test
    public void browserRunsTheSampleAppletInItsWindow() throws Exception {
	String[][] tag = BrowserExample.sampleTag("Hi");
	NPPInterface plugin = J9Plugin.getPlugin();
	Frame frame = new Frame();
	try {
	    String lines = open(plugin, 1, tag[0], tag[1], frame);
	    // The size reported is the window's 320x140, not the tag's 300x120.
	    assertEquals("browser[1]: status Loading Applet...\n"
			 + "image load: " + tag[1][5].replace("page.html", "applet/hello.gif") + "\n"
			 + "browser[1]: status Starting Applet...\n"
			 + "browser[1]: status Hello says Hi in 320x140\n"
			 + "browser[1]: status Hello shows hello.gif 24x16\n"
			 + "browser[1]: getURL " + tag[1][5].replace("page.html", "next.html") + " _blank\n"
			 + "browser[1]: status Applet started\n", lines);
	    // The plug-in adds the applet to the frame as its first component.
	    Applet applet = (Applet) frame.getComponent(0);
	    assertEquals("sample.Hello", applet.getClass().getName());
	    // The applet's class comes from its own loader over hello.jar, not from the test's class
	    // path.
	    assertNotSame(getClass().getClassLoader(), applet.getClass().getClassLoader());
	    assertTrue(applet.isActive());

	    ShimLines shim = new ShimLines();
	    // A null window stops the applet, which prints "Hello stopped", but it does not destroy
	    // it.
	    assertEquals(0, plugin.nppSetWindow(null, 0, 0, 0, 0));
	    assertEquals("browser[1]: status Hello stopped\n", shim.stop());
	    assertEquals(0, plugin.nppDestroy());
	} finally {
	    frame.dispose();
	}
    }

    @Test
    public void imagesFromAnotherHostThanTheCodebaseAreRefused() throws Exception {
	String[][] tag = BrowserExample.sampleTag("Hi");
	// Index 7 is the "image" parameter, which now points off the codebase's host.
	tag[1][7] = "http://elsewhere.invalid/hello.gif";
	NPPInterface plugin = J9Plugin.getPlugin();
	Frame frame = new Frame();
	try {
	    String lines = open(plugin, 7, tag[0], tag[1], frame);
	    // A contains check is used because the lines around the refusal are not asserted.
	    assertTrue(lines, lines.contains("browser[7]: status Hello may not show http://elsewhere.invalid/hello.gif\n"));
	    assertEquals(0, plugin.nppDestroy());
	} finally {
	    frame.dispose();
	}
    }

    @Test
    public void tagNamesDecideWhatLoads() throws Exception {
	String[][] tag = BrowserExample.sampleTag("Hi");
	String page = tag[1][5];
	Frame frame = new Frame();
	try {
	    // java_* names stand for the plain ones, in any case; a trailing .java is cut from the code
	    NPPInterface aliased = J9Plugin.getPlugin();
	    // The names mix upper and lower case and use the java_ prefix, and the ".java" ending is
	    // cut from the code "sample.Hello.java".
	    String lines = open(aliased, 2,
				new String[] { "JAVA_CODE", "Java_CodeBase", "java_archive", "voyager.documentbase", "greeting" },
				new String[] { "sample.Hello.java", "applet", "hello.jar", page, "Hi" }, frame);
	    assertTrue(lines, lines.endsWith("status Applet started\n"));
	    assertEquals(0, aliased.nppDestroy());
	    // Empties the frame so the next instance can add its applet as component 0.
	    frame.removeAll();
	    // an explicit code wins over java_code
	    NPPInterface explicit = J9Plugin.getPlugin();
	    lines = open(explicit, 3,
			 new String[] { "java_code", "code", "codebase", "archive", "voyager.documentbase" },
			 new String[] { "no.such.Applet", "sample/Hello.class", "applet", "hello.jar", page }, frame);
	    assertTrue(lines, lines.endsWith("status Applet started\n"));
	    assertEquals(0, explicit.nppDestroy());
	    frame.removeAll();
	    // names after the last attribute the plug-in knows are parameters only: this code is lost
	    NPPInterface plugin = J9Plugin.getPlugin();
	    // "code" comes after voyager.documentbase, so it is only a parameter and the applet has no
	    // code.
	    lines = open(plugin, 4, new String[] { "codebase", "archive", "voyager.documentbase", "code" },
			 new String[] { "applet", "hello.jar", page, "sample/Hello.class" }, frame);
	    assertTrue(lines, lines.endsWith("browser[4]: status Applet failed\n"));
	    // Once loading has failed, a later nppSetWindow answers 9.
	    assertEquals(9, plugin.nppSetWindow(new Frame(), 0, 0, 320, 140));
	    assertEquals(0, plugin.nppDestroy());
	} finally {
	    frame.dispose();
	}
    }

    @Test
    public void zeroSizedAppletRunsWithoutAWindowUntilDestroyed() throws Exception {
	String[][] tag = BrowserExample.sampleTag("Hi");
	J9Plugin plugin = (J9Plugin) J9Plugin.getPlugin();
	// With no width or height in the tag, the applet is sized 0x0.
	assertEquals(0, plugin.nppNew(BrowserExample.MIME, 6, 1, 5,
				      new String[] { "code", "codebase", "archive", "voyager.documentbase", "greeting" },
				      new String[] { "sample/Hello.class", "applet", "hello.jar", tag[1][5], "Hi" }));
	ShimLines shim = new ShimLines();
	String lines;
	try {
	    // Starts the applet without calling nppSetWindow, so no Frame is involved.
	    plugin.startZeroApplet();
	    assertEquals(0, plugin.nppDestroy());
	} finally {
	    lines = shim.stop();
	}
	// No image parameter was passed, so no image line appears.
	assertEquals("browser[6]: status Loading Applet...\n"
		     + "browser[6]: status Starting Applet...\n"
		     + "browser[6]: status Hello says Hi in 0x0\n"
		     + "browser[6]: getURL " + tag[1][5].replace("page.html", "next.html") + " _blank\n"
		     + "browser[6]: status Applet started\n"
		     + "browser[6]: status Hello stopped\n", lines);
    }
}
