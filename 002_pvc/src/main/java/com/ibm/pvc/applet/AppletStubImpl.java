/*
 * Describes a stub that loads and hosts one applet. Setters supply the class name or serialized
 * object, the name, code base, document base, parameters and load path, and loadApplet creates the
 * applet and may fail with class loading or URL errors. A context uses sameLoadPath to let stubs
 * share one URLClassLoader, and clone copies a configured stub.
 */
package com.ibm.pvc.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public interface AppletStubImpl extends Cloneable, AppletStub {

	public Object clone();

	public URLClassLoader getLoader();

	public void setLoader(URLClassLoader loader);

	public void setClassName(String classname);

	public void setObject(String object);

	public void setName(String name);

	public void setCodeBase(URL codeBase);

	public String getName();

	public void loadApplet()
		throws ClassNotFoundException, IllegalAccessException,
		InstantiationException, MalformedURLException;

	public Applet getApplet();

	public void addParm(String name, String value);

	public void setAppletContext(AppletContext appletContext);

	public void setDocumentBase(URL documentBase);
	
	public void setActive(boolean active);

	public boolean wasDeserialized();

	public void setLoadPath(URL[] loadPath);

	public URL[] getLoadPath();
	
	public boolean sameLoadPath(URL[] loadPath);

	public void	validate();

	public URLClassLoader defaultLoader(URL[] loadPath);
}
