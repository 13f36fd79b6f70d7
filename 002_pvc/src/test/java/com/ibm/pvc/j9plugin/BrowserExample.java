package com.ibm.pvc.j9plugin;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.PrintStream;

/**
 * Plays the browser that hosts the plug-in: loads the browser shim (whose status line and page
 * loading print on System.out), starts the plug-in, runs the sample applet
 * (target/sample/applet/hello.jar, showing hello.gif from its codebase) in a window, then offers a
 * tag without code and one without a document base, and shuts the plug-in down.
 */
public class BrowserExample {

    static final String MIME = "application/x-java-applet";

    public static void main(String[] args) throws Exception {
	System.setProperty("java.util.logging.SimpleFormatter.format", "syslog %4$s: %5$s%n");
	System.loadLibrary("browsershim");
	PrintStream console = System.out;
	J9Plugin.nppInitialize();

	String[][] tag = sampleTag("Hello from the page");
	NPPInterface plugin = J9Plugin.getPlugin();
	console.println("nppNew(sample applet) = " + plugin.nppNew(MIME, 1, 1, tag[0].length, tag[0], tag[1]));
	Frame frame = new Frame("sample applet");
	console.println("nppSetWindow(frame) = " + plugin.nppSetWindow(frame, 0, 0, 320, 140));
	settle();
	console.println("frame holds " + frame.getComponent(0).getClass().getName());
	console.println("nppSetWindow(null) = " + plugin.nppSetWindow(null, 0, 0, 0, 0));
	console.println("nppDestroy = " + plugin.nppDestroy());
	frame.dispose();

	String[][] noCode = { { "codebase", "archive", "width", "height", "voyager.documentbase" },
			      { tag[1][1], tag[1][2], "200", "100", tag[1][5] } };
	plugin = J9Plugin.getPlugin();
	console.println("nppNew(no code) = " + plugin.nppNew(MIME, 2, 1, 5, noCode[0], noCode[1]));
	frame = new Frame("no code");
	console.println("nppSetWindow(frame) = " + plugin.nppSetWindow(frame, 0, 0, 200, 100));
	settle();
	console.println("nppSetWindow(frame) again = " + plugin.nppSetWindow(new Frame(), 0, 0, 200, 100));
	console.println("nppDestroy = " + plugin.nppDestroy());
	frame.dispose();

	String[][] noPage = { { "code", "width", "height" }, { "sample/Hello.class", "200", "100" } };
	plugin = J9Plugin.getPlugin();
	console.println("nppNew(no document base) = " + plugin.nppNew(MIME, 3, 1, 3, noPage[0], noPage[1]));
	console.println("nppDestroy = " + plugin.nppDestroy());
	J9Plugin.nppShutdown();
    }

    /** The tag of the sample applet on target/sample/page.html, as the shim hands it on. */
    static String[][] sampleTag(String greeting) throws Exception {
	String page = new File(System.getProperty("plugin.sample"), "page.html").toURI().toURL().toString();
	return new String[][] {
	    { "code", "codebase", "archive", "width", "height", "voyager.documentbase", "greeting", "image" },
	    { "sample/Hello.class", "applet", "hello.jar", "300", "120", page, greeting, "hello.gif" } };
    }

    /** Waits until the event queue has run what the plug-in put on it. */
    static void settle() throws Exception {
	EventQueue.invokeAndWait(new Runnable() {
		public void run() {
		}
	    });
    }
}
