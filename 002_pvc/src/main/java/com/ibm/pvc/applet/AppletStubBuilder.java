package com.ibm.pvc.applet;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class AppletStubBuilder
{
    protected String name;
    protected String code;
    protected String archive;
    protected String object;
    
    protected String documentBase;
    protected String codeBase;
        
    protected AppletContextFactory ctxtFactory;
    
    /** 
     * Create a new <code>AppletStubBuilder</code> with an associated 
     * <code>AppletContextFactory</code>.
     */
    public AppletStubBuilder(AppletContextFactory ctxtFactory)
    {
	this.ctxtFactory = ctxtFactory;
    }
    
    /**
     * Set the code base.
     * 
     * @param codeBase
     */
    public void setCodeBase(String codeBase)
    {
	this.codeBase = codeBase;
    }
    
    /**
     * Set the code 
     * 
     * @param code
     */
    public void setCode(String code)
    {
	this.code = code;	
    }
    
    /**
     * Set the document base
     * 
     * @param documentBase
     */
    public void setDocumentBase(String documentBase)
    {
	this.documentBase = documentBase;
    }
    
    /**
     * Set the archive
     * 
     * @param archive
     */
    public void setArchive(String archive)
    { 
        this.archive = archive;
    }
    
    /**
     * Set the object to be deserialized
     * 
     * @param object
     */
    public void setObject(String object)
    {
        this.object = object;
    }
    
    /**
     * Set the instance name of the Applet
     * 
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * This method constructs an <code>AppletStubImpl</code> instance
     * that can be used as the stub for a <code>java.applet.Applet</code>
     * instance.
     *   The class name will be normalized.
     * Each token in the .archive attribute will be converted to a URL
     * The codeBase will be converted to a valid URL, relative to the documentBase
     * An AppletContext will be allocated.
     * A class loader search path will be created from the archive attributes,
     * as well as the codeBase attribute
     * A class loader will be allocated.
     *  
     * This method relies on a prototype stub instance, which will be copied.
     */
    public AppletStubImpl buildStub(AppletStubImpl prototype) 
    throws MalformedURLException
    {
        /* Normalize everything into valid URL's
         * and create a search path for the classloader from the .archive
         * attribute, as well as the codeBase
         */
        URL documentBaseURL = new URL(documentBase);
        codeBase = normalizeCodeBase(documentBase, codeBase);
        URL codeBaseURL = new URL(codeBase);
        Vector urls = new Vector();

        /*
         * All the relative .archive paths are relative to the codeBase.
         * 
         * Without a codeBase attribute, the codeBase is the directory
         * of the documentBase, so the .archive entries are resolved
         * relative to the documentBase.
         * 
         * If an .archive entry contains a protocol specifier, it is
         * used as an absolute URL, else it is resolved relative
         * to the codeBase.
         */        
        if (archive != null)
        {
	    StringTokenizer archiveTokenizer = new StringTokenizer(archive, ",");
		
	    while (archiveTokenizer.hasMoreTokens())
	    {    
	        String archiveToken = archiveTokenizer.nextToken().trim();
	        archiveToken = normalizeArchiveToken(codeBase, archiveToken);
		    
	        /*
	         * Convert the token to a URL and add to the list to
	         * be used as the class loader path.
	         */
	        URL archive = new URL(archiveToken);
	        urls.add(archive);
	    }
		
        }
        
        System.out.println("DocumentBase:" + documentBaseURL);
        System.out.println("CodeBase:" + codeBaseURL);
        urls.add(codeBaseURL);
        
        /* 
         * Now, create a stub, and copy the base stub into it.
         * Then we set the stub attributes.
         */
        AppletStubImpl stub = (AppletStubImpl)prototype.clone();
        	    
	if (object == null)
	    stub.setClassName(normalizeClassName(code));
	else
	    stub.setObject(object);
		
	stub.setDocumentBase(documentBaseURL);
	stub.setCodeBase(codeBaseURL);
	stub.setName(name);
		
	/* Build the class loader search path for the applet;
	 * the codeBase is the final entry.  
	 */
	System.out.println("Setting loadpath");
	
	URL[] loadpath = new URL[urls.size()];
	Enumeration e = urls.elements();
	int i = 0;
	while (e.hasMoreElements())
	{
	    loadpath[i] = (URL)e.nextElement();
	    System.err.println("Load path " + i + ":" + loadpath[i]);
	    i++;
	}
		
	stub.setLoadPath(loadpath);		
	
        /*
         * Delegate to the AppletContextFactory to allocate a context.
         */
        synchronized(ctxtFactory)
        {
	    /* allocate an AppletContext for this applet */
	    AppletContextImplBase context = ctxtFactory.allocContext(stub);
	    
	    stub.setAppletContext(context);
	    URLClassLoader loader = context.findLoader(stub);
	    
	    /* If the context has no loader for this stub, use the
	     * stub's default loader for its load path. 
	     */
	    if (loader == null)
	        loader = stub.defaultLoader(stub.getLoadPath());
		
	    stub.setLoader(loader);
        }
        
        return stub;
    }
    
    /**
     * Normalize the class name.
     * 
     * @param code
     */
    protected String normalizeClassName(String code)
    {
        String classname = code;
	
        if (code != null)
        {
            classname = classname.trim();
	    
            /* 
             * If the class ends with .class, cut it off.
             * Since classloaders deal with '.' style package
             * names, we convert '/' to '.' specific style.
             */
	    
            if (classname.endsWith(".class"))
            {
		
                classname = classname.substring(0,classname.length() -
                        ".class".length());
		
                classname = classname.replace('/', '.');
            }
        }
        return classname;
    }
    
    /**
     * Prepend the base, if the token does not qualify as an absolute
     * URI.
     * @param base
     * @param archiveToken
     * @return the normalized archive token
     */
    protected String normalizeArchiveToken(String base, String archiveToken)
    {
        StringBuffer archive = new StringBuffer();
	    
        if (archiveToken.indexOf(':') == -1)
            archive.append(base);
	    
        archive.append(archiveToken);

        return archive.toString();
    }
    
    /**
     *  Construct an absolute URL string from a base, and a value from 
     *  a codeBase tag.
     *    
     * @param base
     * @param attribute
     */
    protected String normalizeCodeBase(String base, String attribute)
    {
        StringBuffer codebase = new StringBuffer();
        if (attribute == null)
            attribute = "";
        /*
         * Without a protocol specifier, the attribute is resolved
         * relative to the directory of the base 
         */
        if (attribute.indexOf(':') == -1 && attribute.startsWith("/"))
        {
            /* A server-root path is resolved against the root of the base */
            int hostStart = base.indexOf("://");
            int rootEnd = (hostStart == -1) ? base.indexOf(':') + 1
                    : base.indexOf('/', hostStart + 3);
            if (rootEnd < 0)
                rootEnd = base.length();
            codebase.append(base.substring(0, rootEnd));
        }
        else if (attribute.indexOf(':') == -1)
        {
            if (base.startsWith("/"))
                base = base.substring(1, base.length());
            codebase.append(base);
            codebase.delete(base.lastIndexOf('/') + 1, base.length());
        }
        codebase.append(attribute);
        if (!codebase.toString().endsWith("/"))
            codebase.append('/');
        return codebase.toString();
    }
}
