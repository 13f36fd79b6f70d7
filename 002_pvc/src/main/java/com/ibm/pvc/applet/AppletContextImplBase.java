/*
 * Implements the AppletContext shared by stubs with a common code base. It keeps the registered
 * stubs, looks up applets by name, lets stubs with the same load path reuse one URLClassLoader,
 * and holds named input streams. Images come from the toolkit after a connect check, and audio
 * clips come from AudioClipFactory.
 */
package com.ibm.pvc.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AppletContextImplBase implements AppletContext {

  /**
   * Package-private, so code outside this package obtains instances through
   * AppletContextFactory.allocContext, which also registers each stub.
   */
  AppletContextImplBase() {}

  /**
   * Kept in registration order; findLoader, getApplet and getApplets scan it from first to last,
   * so the earliest match wins.
   */
  protected Vector stubs = new Vector();

  /**
   * Passing a null stream to setStream removes the key rather than storing null, which Hashtable
   * would reject.
   */
  protected Hashtable streams = new Hashtable();

  /**
   * Gives the loader of the first registered stub whose load path matches the given stub's path,
   * or null when no stub matches.
   */
  protected URLClassLoader findLoader(AppletStubImpl stub) {
    Enumeration e = stubs.elements();
    while (e.hasMoreElements()) {
      AppletStubImpl next = (AppletStubImpl) e.nextElement();
      if (next.sameLoadPath(stub.getLoadPath())) {
	return next.getLoader();
      }
    }
    return null;
  }

  protected void addStub(AppletStubImpl stub) {
    stubs.add(stub);
  }

  protected void removeStub(AppletStubImpl stub) {
    stubs.remove(stub);
  }

  protected int numStubs() {
    return stubs.size();
  }

  public void showDocument(URL url, String target) {

  }

  public void showDocument(URL url) {
    showDocument(url, "_self");

  }

  public AudioClip getAudioClip(URL url) {
    return AudioClipFactory.getAudioClip(url);
  }

  public Image getImage(final URL url) {
    // An applet may load images from its own host: the security manager's connect rule decides,
    // then the toolkit loads the image with this context's permissions.
    SecurityManager sm = System.getSecurityManager();
    if (sm != null)
      sm.checkConnect(url.getHost(), url.getPort());
    Image i = (Image) AccessController.doPrivileged(new PrivilegedAction() {
	public Object run() {
	  return Toolkit.getDefaultToolkit().getImage(url);
	}
      });
    System.out.println("image load: " + url);
    return i;
  }

  public void showStatus(String status) {
  }

  /**
   * Searches linearly and returns the first stub with an equal name; a null name throws
   * NullPointerException at equals.
   */
  public Applet getApplet(String name) {
    Enumeration e = stubs.elements();
    while (e.hasMoreElements()) {
      AppletStubImpl stub = (AppletStubImpl) e.nextElement();
      if (name.equals(stub.getName())) {
	return stub.getApplet();
      }
    }
    return null;
  }

  public Enumeration getApplets()	{
    return new AppletEnumeration(stubs.elements());
  }

  public void setStream(String key, InputStream stream) {
    if (stream == null)
      streams.remove(key);
    else
      streams.put(key, stream);
  }

  public InputStream getStream(String key) {
    return (InputStream) streams.get(key);
  }

  public Iterator getStreamKeys() {
    return streams.keySet().iterator();
  }

  /**
   * Maps each stub to its applet as it is read, so getApplets yields Applet objects without
   * copying the stub list.
   */
  protected class AppletEnumeration implements Enumeration {
    private Enumeration stubs;

    AppletEnumeration(Enumeration stubs) {
      this.stubs = stubs;
    }

    public boolean hasMoreElements() {
      return stubs.hasMoreElements();
    }

    public Object nextElement() {
      AppletStubImpl stub = (AppletStubImpl) stubs.nextElement();
      return stub.getApplet();
    }
  }
}
