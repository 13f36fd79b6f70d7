package sample;

import java.applet.Applet;
import java.awt.Label;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The sample applet of the plug-in's example and tests: shows its greeting, reports it and its
 * size on the status line and asks the browser to open the next page.
 */
public class Hello extends Applet {

    public void init() {
	add(new Label(getParameter("greeting")));
    }

    public void start() {
	showStatus("Hello says " + getParameter("greeting") + " in " + getParameter("width") + "x"
		   + getParameter("height"));
	try {
	    getAppletContext().showDocument(new URL(getDocumentBase(), "next.html"), "_blank");
	} catch (MalformedURLException e) {
	    showStatus(e.toString());
	}
    }

    public void stop() {
	showStatus("Hello stopped");
    }
}
