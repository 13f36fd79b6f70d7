package com.ibm.pvc.j9plugin;

import com.ibm.pvc.applet.AppletContextFactory;
import com.ibm.pvc.applet.AppletStubBuilder;
import com.ibm.pvc.applet.AppletStubImplBase;
import com.ibm.pvc.syslog.SyslogOutputStream;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class implements the NPPInterface.
 */
public class J9Plugin implements NPPInterface, AppletContext {
    private static String _aaa_copyright =
        "Licensed Materials - Property of Example Corp\n" +
        "34L5333\n" +
        "(C) Copyright Example Corp. 2000   All Rights Reserved.\n" +
        "US Government Users Restricted Rights - Use, duplication or " +
        "disclosure restricted by " +
        "GSA ADP Schedule Contract with Example Corp.";

    static {
	// Installed when this class initializes, before any applet exists, so every later exit and
	// socket connect goes through SandboxSecurityMgr.
	System.setSecurityManager(new SandboxSecurityMgr());
    }  

    private static Hashtable java_aliases;
    static {
	// Keys are lowercase parameter names treated as attributes; values are the attribute name each
	// one resolves to.
	java_aliases = new Hashtable();
	java_aliases.put("voyager.documentbase", "voyager.documentbase" );
	java_aliases.put("width",                "width" );
	java_aliases.put("height",               "height");
	java_aliases.put("java_archive",         "archive");
	java_aliases.put("java_code",            "code");
	java_aliases.put("java_codebase",        "codebase");
	java_aliases.put("java_object",          "object");
	java_aliases.put("java_type",            "type");
    }

    private static AppletContextFactory ctxtFactory = 
	new AppletContextFactory();

    private int instance;
    private AppletStubImplBase stub;
    private AppletContext context;
    private  Frame container;
 

    private Image image;
    private URL imageurl;


    private J9Plugin(){
    }

    private void sortArgs(int argc, String[] argn, 
			  String[] argv, 
			  Hashtable parms, Hashtable attributes){
      // Stays 0 if no name matches, so argn[0] always lands in attributes.
      int lastAttribute=0;
      //figure out which variables in argn are actual attributes
      for (int i=0; i<argc; i++) {
	  String attribute = argn[i].toLowerCase();
	  if (java_aliases.containsKey(attribute) ) {
	      lastAttribute=i;
	  }
      }

      //add anything up to lastAttribute to the attribute Hashtable
      for (int i=0; i<argc; i++) {
	  String attribute = argn[i].toLowerCase();
	  if (i<=lastAttribute) {
	      attributes.put(attribute, argv[i]);
	  }
	  // Parameters keep their original case, while attribute keys are lowercased.
	  parms.put(argn[i],  argv[i]);
      }
    } //end sortArgs()

    /**
     * Moves each aliased attribute to its target name; if the target is already set, its value
     * wins, so java_code=A with code=B leaves code=B.
     */
    private void resolveAliases(Hashtable parms, Hashtable attributes) {
	//resolve the java_aliases so that for 
	// <EMBED type=application/x-java-applet-jpi-1.3 code=foo.class
        // the code=foo will stick
	Enumeration e = parms.keys();
	while (e.hasMoreElements()) {
	    String parm = (String)e.nextElement();	    
	    String alias= parm.toLowerCase();
	    String original = (String)java_aliases.get(alias);
	    if (original != null) {
		String value = (String)attributes.remove(alias);
		if ( attributes.containsKey(original) ) {
		    value = (String)  attributes.remove(original);
		}
		attributes.put(original,value);
	    }
	}//end while
	
    }
     
    public int nppNew(String mimetype, int instance, int mode, 
		      int argc, String argn[], String argv[]){
	
	this.instance = instance; 
	Hashtable parms = new Hashtable();        	
	Hashtable attributes = (Hashtable) parms.clone();
	sortArgs(argc, argn, argv, parms, attributes);
	resolveAliases(parms, attributes);		

	String code_value = (String)attributes.get("code");
      	
      	// if code's value ends with .java, then lop it off
      	if (code_value != null 
	    && code_value.endsWith(".java")) {
	    code_value = 
		code_value.substring(0, code_value.lastIndexOf('.'));
	    attributes.put("code", code_value);
      	}

	try {
	    try {
	    // A missing value reaches parseInt as null and also ends up as 0; width and height both 0
	    // mark a zero applet for startZeroApplet.
	    appletWidth = Integer.parseInt((String)attributes.get("width"));
	    } catch (NumberFormatException err) {
		appletWidth = 0;  //default applet width
	    }
	    try {
	    appletHeight = Integer.parseInt((String)attributes.get("height"));
	    } catch (NumberFormatException err) {
		appletHeight = 0; //default applet height	    
	    }		
	    //build the necessary stub for executing this APPLET
	    AppletStubBuilder builder =  new AppletStubBuilder(ctxtFactory);
	    builder.setDocumentBase((String)attributes.get("voyager.documentbase"));
	    builder.setCode((String)attributes.get("code"));
	    builder.setArchive((String)attributes.get("archive"));
	    builder.setObject((String)attributes.get("object"));
	    builder.setCodeBase((String)attributes.get("codebase"));
            builder.setName((String)attributes.get("name"));
	    stub = (AppletStubImplBase)
		builder.buildStub(new AppletStubImplBase());
          // Keeps the stub's own context for delegation, then installs this object so applet calls
          // to AppletContext pass through here.
          context = stub.getAppletContext();
          stub.setAppletContext( this );

	}catch(Throwable ex) {
	    System.err.println("Unsuccessful applet build");
	    ex.printStackTrace(System.err);
	    return NPERR_GENERIC_ERROR;
	}

	//pass all parameters on to the stub
	Enumeration e = parms.keys();
	while ( e.hasMoreElements()) {
	    String parm = (String)e.nextElement();
	    stub.addParm(parm,(String)parms.get(parm));
	}
	return NPERR_NO_ERROR;
    }

  

 
  public int nppDestroy() {
    // Only a zero applet is stopped here; a windowed applet is stopped when nppSetWindow receives
    // a null container.
    if(isZeroApplet) {
      if (stub != null) {
	//call the stop() on the AppletStub instance
	stub.setActive(false);//signals the applet to stop()
	Applet applet = stub.getApplet();
        if (applet != null)
	  applet.stop();
      }

      isZeroApplet = false;
    }

    //release the context held for this stub; none is held after a failed build or load
    if (stub != null) {
      synchronized(ctxtFactory) {
	ctxtFactory.freeContext(stub);	
      }
    }

    stub = null;
    context = null;
    if (container != null) {
        container = null;
    }    
    System.err.println("nppDestroyed");
    return NPERR_NO_ERROR;
  }

    //Initialize the applet and start() the applet in this thread.
    final void initializeAndStartApplet(Frame container, 
                                        int x, int y, int width, int height) {
	  // The size given by the caller replaces the tag's size as the applet's WIDTH and HEIGHT
	  // parameters.
	  stub.addParm("WIDTH", new Integer(width).toString());
	  stub.addParm("HEIGHT", new Integer(height).toString());
	try {
	    //Load the applet
        showStatus( loadMsg );
	    stub.loadApplet();
	  }catch(Throwable ex){
	    ex.printStackTrace(System.err);
	    System.err.println(failMsg);
	    // show on plugin status line an error msg
        showStatus( failMsg );	    
	    //if anything goes wrong in the applet construction phase
	    //then you must manually null 
	    //the stub & context
	    ctxtFactory.freeContext(stub);
	    // Clearing the stub makes later nppSetWindow calls return 9.
	    stub = null;
	    context = null;
	    return;
	 }
	  
	 Applet applet = stub.getApplet();	 
	  	  
	  
	  this.container = container;
 
	 if (container != null) {
	     container.setLocation(x,y);
	 container.setSize(width,height);
	 
	 // for best results, use a BorderLayout for
	 //       the container.
	 //providing this layout for any container
	 container.setLayout(new BorderLayout());
	 }	
	 // Sized even without a container, so a zero applet gets 0 by 0.
	 applet.setSize(width,height);

	 if (container != null) {
	     container.add(applet);
	     container.validate();
	     container.show();
	 }

	 // init the applet, but don't init it if it has been deserialized
	if ( ! stub.wasDeserialized() ) {
	    applet.init();
	}
	
	
	applet.setVisible(true);

	if ( container != null ) {
	    container.validate();
	}

       //show on the plugin's status line
        showStatus( startMsg );

	// Marked active before start() and inactive before stop().
	stub.setActive(true);
	
	applet.start();
	applet.invalidate();
	if (container != null)
            container.validate();

        showStatus(successMsg);


    }//end initializeAndStartApplet()

    /**
     * Returns 9 without a stub, 1 on failure, otherwise 0; passing the same container again does
     * nothing.
     */
    public int nppSetWindow(final Frame container, 
                            final int x, 
                            final int y, 
                            final int width, 
                            final int height){
  	  
      if ( stub == null ) {
	  (new Exception("Stub is null")).printStackTrace(System.err);
	  return NPERR_INVALID_PARAM;
      }
	
	try {
	    if (container != null) {
		if (this.container != container) {
                    this.container = container;
						
		    stub.setActive(true);
		    
		    
		   //This thread will be responsible for invoking the 
		   //applet's init() method.  Unfortunately the risk
		   //is that the init() might take forever; however
		   //that would happen regardless of what thread we
		   //make responsible for it.
		   Thread thread = 
                       new Thread(
                        Thread.currentThread().getThreadGroup(),
                           "InitAndStartApplet") {
			public final void run() {			    
			    initializeAndStartApplet(container, x, y, width,height);
			}
		    };

		    Toolkit.getDefaultToolkit().getSystemEventQueue();
		    EventQueue.invokeLater(
					   thread);
		  }  
	    } else {
              //container was null: stop applet
              if ( stub != null) {
                  stub.setActive(false);//signals the applet to stop()
		  
		  Applet applet = stub.getApplet();
		  if (applet != null)
		      applet.stop();
              }
	      // Forgetting the container lets the next non-null container pass the inequality check
	      // and run initializeAndStartApplet again.
	      this.container = container;
	      
	    }
	}catch(Throwable ex) {
	    showStatus(failMsg + " " + ex);
	    ex.printStackTrace(System.err);
	    return NPERR_GENERIC_ERROR;
	}
	return NPERR_NO_ERROR;
    }
     
  public static NPPInterface getPlugin() {
      return new J9Plugin();
  }  
  
    public static void nppInitialize() {
	// Caps the group so threads created in it later cannot exceed normal priority.
	Thread.currentThread().getThreadGroup().setMaxPriority(Thread.NORM_PRIORITY);	

	J9Plugin.SyslogLoader.load();
    }
  
  public static void nppShutdown() {
      // Passes checkExit only when no applet class loader is on the calling stack.
      System.exit(0);
  }
    
    public AudioClip getAudioClip(URL url){
	return context.getAudioClip(url);
    }

    public Image getImage(URL url) {
	// Caches just the last image; alternating between two URLs fetches each time.
	if(url != imageurl && ! (url.equals(imageurl) ) ) {
	    image = context.getImage(url);
	    imageurl = url;
	}
	return image;
    }

    public Applet getApplet(String name){
      return context.getApplet(name);
    }
    
    public Enumeration getApplets(){
      return context.getApplets();
    }
    
    public void setStream(String key, InputStream stream) throws IOException {
	context.setStream(key, stream);
    }

    public InputStream getStream(String key) {
	return context.getStream(key);
    }

    public Iterator getStreamKeys() {
	return context.getStreamKeys();
    }

    public void showDocument(URL url){
	showDocument(url, "_self");
    }
 
 public void showDocument(URL url, String target){
   npnGetURL(instance, url.toExternalForm(), target);
 }

  public void showStatus(String status){
      // Null becomes the empty string before reaching the native call.
      if (status == null) status = "";
    npnStatus(instance, status);
  }



 
  
  /**
   * Show a message on the browser's status line.
   */
  public static native void npnStatus(int instance, 
				      String status);

  /**
   * Ask the browser to load a URL into the given target.
   */
  public static native void npnGetURL(int instance, 
			                   String url, 
					   String target);
  

    private boolean isZeroApplet = false;

    private int appletWidth;
    private int appletHeight;

    /**
     * Runs on the caller's thread, not the event queue.
     */
    public void startZeroApplet() {
	//an applet with width 0 and height 0 has no window, so it is
	//initialized and started here without a container
        if(appletWidth == 0 && appletHeight == 0) {
	    // Set before the stub check; nppDestroy checks the stub itself.
	    isZeroApplet = true; //indicates that a zero applet was started
	  //and should be stopped in nppDestroy()
            
	    
	    if ( stub == null ) {
		(new Exception("Stub is null")).printStackTrace(System.err);
		return;
	    }
	    
	    try{
		container = null; //a "physical" container is not available
		stub.setActive(true);
		initializeAndStartApplet(null,0, 0, 0,0);
	    }catch(Throwable ex) {
		showStatus(failMsg + " " + ex);
		ex.printStackTrace(System.err);
	    }
	}
	
    }
    
 private static class SyslogLoader {
     SyslogLoader() {}

    static boolean loaded = false; //start as unloaded
    static Class cachedClass; //cached Class object of SyslogLoader, used as lock

    static void load() {
	if(! loaded) {
	    try {
		// If Syslog cannot be loaded, the error is swallowed, loaded stays false, and the next
		// call tries again.
		Class.forName("com.ibm.pvc.syslog.Syslog");
		
		Class loaderClass = cachedClass;
		if( loaderClass == null ) {
		    try {
			loaderClass = 
			    Class.forName("com.ibm.pvc.j9plugin.J9Plugin$SyslogLoader");
		    }catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		    }
		    cachedClass = loaderClass;
		}
		
		// Double-checked: the flag is tested again under the lock so the streams are replaced only
		// once.
		synchronized(loaderClass) {
		    if( ! loaded) {		
			OutputStream sys;
			PrintStream out;
			
			sys = new SyslogOutputStream( 6 ); //syslog info priority
			// Autoflush pushes each println through the buffer to syslog at once.
			out = new PrintStream(new BufferedOutputStream(sys), true);
			System.setOut(out);
			
			sys = new SyslogOutputStream( 3 ); //syslog error priority
			out = new PrintStream(new BufferedOutputStream(sys), true);
			System.setErr(out);
			loaded = true;
		    }
		}
	    } catch( java.lang.Error e) {
		//do nothing
	    } catch( Exception e) {
		//do nothing
	    }
	} //end if ! loaded
    } //end load

    } //end SyslogLoader
   
    private static String loadMsg = "Loading Applet...";
    private static String startMsg = "Starting Applet...";
    private static String failMsg = "Applet failed";
    private static String successMsg = "Applet started";
    
    static {
	try {
	    // The bundle and each key are optional; any missing one keeps its default text.
	    ResourceBundle rb = ResourceBundle.getBundle("appletmsg");
	    try {
		loadMsg = rb.getString("loadMsg"); 
	    }catch(MissingResourceException e) {}
	    try {
		failMsg = rb.getString("failMsg");
	    }catch(MissingResourceException e) {}
	    try {
		successMsg = rb.getString("successMsg");
	    }catch(MissingResourceException e) {}
	    try {
		startMsg = rb.getString("startMsg");    
	    }catch(MissingResourceException ex) {}

	}catch(MissingResourceException ex) {}
    } //end static initializer    
} //end J9Plugin
