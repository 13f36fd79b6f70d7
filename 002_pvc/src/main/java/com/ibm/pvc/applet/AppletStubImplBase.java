/*
 * Holds one applet's state (load path, class loader, parameters, document and code bases, context)
 * and creates the applet either by loading and instantiating a class or by deserializing an
 * object. loadApplet first calls validate, which reads loadPath, and then uses the loader field,
 * so setLoadPath and setLoader must both be called before loadApplet. clone gives each copy its
 * own parameter table, while other fields still point at the same objects.
 */
package com.ibm.pvc.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;

public class AppletStubImplBase implements AppletStubImpl
{
    protected URLClassLoader loader;
    protected URL[] loadPath;
    
    protected Applet applet;
    protected Hashtable parms;
    protected String name;
    protected String classname;
    protected String object;
    protected boolean active = false;
    
    protected URL documentBase;
    protected URL codeBase;
    
    protected AppletContext appletContext;
    
    public AppletStubImplBase()
    {
    	parms = new Hashtable();
    }
    
    public Object clone()
    {
    	Object clone = null;
    	
    	try 
    	{
    		// super.clone is shallow, so the parms table is cloned separately; without this,
    		// addParm on a copy would also change the prototype's parameters.
    		clone = super.clone();
    		((AppletStubImplBase) clone).parms = (Hashtable) parms.clone();
    	}
    	catch (CloneNotSupportedException e)
    	{
    		
    	}
    	
    	return clone;
    } 
    
    public URLClassLoader getLoader()
    {
        return loader;
    }
    
    public void setLoader(URLClassLoader loader)
    {
        this.loader = loader;
    }
    
    public void setClassName(String classname)
    {
    	this.classname = classname;
    }
    
    public void setObject(String object)
    {
    	this.object = object;
    }
    
    public void setName(String name)
    {
    	this.name = name;
    }
    
    public void setCodeBase(URL codeBase)
    {
    	this.codeBase = codeBase;
    }
    
    public String getName()
    {
    	return name;
    }
    
    public void loadApplet() 
	throws ClassNotFoundException, 
		IllegalAccessException, 
		InstantiationException,
		MalformedURLException
    {
	// A mismatched archive host throws SecurityException here, before any class is loaded or
	// object read.
	validate();
	Applet applet = null;
	
	if (object == null)
	{
            Class appletClass = loadClass(classname);
            applet = (Applet)appletClass.newInstance();
	}
	else
	{
	    try {
		URL objectURL = new URL(codeBase, object);
		AppletInputStream in = new AppletInputStream(loader, objectURL);
            	applet = (Applet )in.readObject();
	    }
	    catch (IOException e)
	    {
		throw new InstantiationException();	    
	    }
	}

	// Reached only after a successful load, so on any exception the previous applet field is kept
	// and no stub is set.
	this.applet = applet;
	applet.setStub(this);	
    }
    
    public Applet getApplet()
    {
	return applet;
    }
    
    public void addParm(String name, String value)
    {
        // Keys are upper-cased here and in getParameter, so lookups ignore case: addParm("width",
        // "10") then getParameter("Width") returns "10".
        parms.put(name.toUpperCase(), value);
    }
    
    public void appletResize(int width, int height)
    {
	/*
	 * Default Implementation - do Nothing
	 */
    }
    
    public void setAppletContext(AppletContext appletContext)
    {	
        this.appletContext = appletContext;
    }
    
    public AppletContext getAppletContext()
    {
        return appletContext;
    }
    
    /**
     * @return Returns the codeBase.
     */
    public URL getCodeBase()
    {
        return codeBase;
    }
    /**
     * @return Returns the documentBase.
     */
    public URL getDocumentBase()
    {
        return documentBase;
    }
	
    /**
     * @param documentBase The documentBase to set.
     */
    public void setDocumentBase(URL documentBase)
    {
        this.documentBase = documentBase;
    }
    
    public String getParameter(String name)
    {
    	return (String)parms.get(name.toUpperCase());
    }
    
    public void setActive(boolean active)
    {
    	this.active = active;
    }
    
    public boolean isActive()
    {
    	return active;
    }
    
    public boolean wasDeserialized()
    {
    	if (object != null)
    		return true;
    	else
    		return false;
    }
    
    protected Class loadClass(String className) 
    throws ClassNotFoundException
    {
        return loader.loadClass(className);
    }
    
    public void setLoadPath(URL[] loadPath)
    {
	this.loadPath = loadPath;
    }
    
    public URL[] getLoadPath()
    {
	return loadPath;
    }
    
    /**
     * Compare the passed in loadPath with the one that this 
     * stub currently has.  If they are the same, then return
     * true.
     * 
     * @param loadPath
     * @return whether both load paths hold the same URLs in the same order
     */
    public boolean sameLoadPath(URL loadPath[])
    {
        /* shortcut, two of the same... */
        if (loadPath == this.loadPath)
            return true;

        if (loadPath.length != this.loadPath.length)
            return false;

        for (int i = 0; i < loadPath.length; i++)
        {
	    // URLs are compared by their string form rather than URL.equals, which can resolve host
	    // names over the network.
	    if (!loadPath[i].toString().equals(this.loadPath[i].toString()))
	        return false;
        }

        return true;
    }
    
    public void validate()
    {
	/*
	 * All archives must come from the same host as the
	 * final load path entry (the codeBase).
	 */
	for (int i = 0; i < (loadPath.length - 1); i++)
	{
	    if ((loadPath[i].getHost()).equalsIgnoreCase
	    	(loadPath[loadPath.length-1].getHost()))
	    {
		continue;
	    }
	    else
	    	throw new SecurityException();
	}
	    
    }
    
    public URLClassLoader defaultLoader(URL[] loadPath)
    {
    	// Uses the constructor that takes the system class loader as parent, so classes found
    	// there win over the load path.
    	return new URLClassLoader(loadPath);
    }
}
