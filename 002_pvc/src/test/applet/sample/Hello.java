package sample;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The sample applet of the plug-in's example and tests: shows its greeting and the image named by
 * its "image" parameter (relative to its codebase), reports them and its size on the status line
 * and asks the browser to open the next page.
 */
public class Hello extends Applet {

    private Image picture;

    public void init() {
	add(new Label(getParameter("greeting")));
	String name = getParameter("image");
	if (name != null) {
	    try {
		picture = getImage(getCodeBase(), name);
	    } catch (SecurityException e) {
		showStatus("Hello may not show " + name);
	    }
	}
    }

    public void start() {
	showStatus("Hello says " + getParameter("greeting") + " in " + getParameter("width") + "x"
		   + getParameter("height"));
	if (picture != null)
	    showStatus("Hello shows " + getParameter("image") + " " + loaded());
	try {
	    getAppletContext().showDocument(new URL(getDocumentBase(), "next.html"), "_blank");
	} catch (MalformedURLException e) {
	    showStatus(e.toString());
	}
    }

    /** Waits for the picture: its size, or "failed". */
    private String loaded() {
	MediaTracker tracker = new MediaTracker(this);
	tracker.addImage(picture, 0);
	try {
	    tracker.waitForID(0);
	} catch (InterruptedException e) {
	}
	return tracker.isErrorID(0) ? "failed" : picture.getWidth(this) + "x" + picture.getHeight(this);
    }

    public void paint(Graphics g) {
	if (picture != null)
	    g.drawImage(picture, 4, 30, this);
    }

    public void stop() {
	showStatus("Hello stopped");
    }
}
