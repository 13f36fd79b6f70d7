package com.ibm.pvc.tools.bde;

import com.ibm.pvc.tools.bde.dms.BundleRegistrationJob;
import com.ibm.pvc.tools.bde.dms.DMSClientManager;
import com.ibm.pvc.tools.bde.dms.DMSInterfaceAPI;
import com.ibm.pvc.tools.bde.dms.PDEModelListener;
import com.ibm.pvc.tools.bde.launch.RuntimeLaunchListener;
import com.ibm.pvc.tools.bde.repository.BDKHttpContext;
import com.ibm.pvc.tools.bde.repository.HttpServiceTracker;
import com.ibm.pvc.tools.bde.repository.StorageServerDelegateManager;
import com.ibm.pvc.tools.bde.runtime.Model;
import com.ibm.pvc.tools.bde.ui.runtime.ExportPreferenceConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchesListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.pde.core.build.IBuildEntry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The main plugin class to be used in the desktop.
 * 
 * 
 */
public class BdePlugin extends AbstractUIPlugin implements org.eclipse.ui.IStartup
{
	public final static String PLUGIN_ID = "com.ibm.pvc.tools.bde";
	public final static String LIB_BUILD_TAG = IBuildEntry.SECONDARY_DEPENDENCIES;

	/**
	 * Static, set in start(); startDMSClientManager reads it from here, not from the start()
	 * parameter.
	 */
	private static BundleContext context;

	// The shared instance.
	private static BdePlugin plugin;

	// Resource bundle.
	private ResourceBundle resourceBundle;

	// Invisible root of the Runtime tree. this is _NOT_ shown to users
	public static Model RuntimeRoot;

	private long Device_ID;

	private final static String SAVE_PARTICIPANT_FILENAME_PREFIX = "save-";

	private HttpService fHttpService;
	public static HashMap appServiceBundleMap = new HashMap();
	public static HttpServiceTracker fHttpTracker;

    /** Used to keep track of the DMS job upon startup on the workbench. */
    private static ServiceTracker fStartUpTracker;

	/** The server delegate type manager. */
	public static StorageServerDelegateManager fServerDelegateManager;

	private static PDEModelListener fPDEListenter;

	private static ILaunchesListener fLaunchListener;
	
	 private List startupList;

	static Class httpServiceClass;

	/**
	 * The constructor.
	 */
	public BdePlugin()
	{
		// The shared instance is set first, so getDefault() works for anything the constructor
		// calls, including logError.
		plugin = this;
		
		// The constructor fills startupList because earlyStartup iterates it without a null check.
		addStartup(new ESProjectMigrationStartup());

		try
		{
			// When the properties are missing, resourceBundle stays null and getResourceString
			// returns keys unchanged.
			resourceBundle = ResourceBundle.getBundle(PLUGIN_ID + ".BdePluginResources");
		}
		catch (MissingResourceException x)
		{
			resourceBundle = null;
		}

		String httpPort = System.getProperty("org.osgi.service.http.port");

        // Port selection only runs when no port was given by system property; an empty value
        // counts as unset.
        if ((null == httpPort) || (httpPort.equals("")))
        {
			Bundle httpBundle = Platform.getBundle("com.ibm.osg.service.http");
			if ((null != httpBundle) && (httpBundle.getState() == Bundle.ACTIVE))
			{
				try
				{
					//bundle must be stopped so we can bind to the desired port
					httpBundle.stop();
				}
				catch (BundleException e)
				{
					//ignore
				}
			}

			//set the port to 8765
			int portNum = 8765;

			ServerSocket servSocket = null;
			Socket socket = new Socket();

			InetAddress hostAddress = null;
			try
			{
				byte[] bytes = { 127, 0, 0, 1 };
				hostAddress = InetAddress.getByAddress(bytes);
			}
			catch (UnknownHostException e1)
			{
				logError("Cannot aquire localhost information", e1);
			}

			// loop searching for a port to use: 10 times counting up from the
			// default port, then once letting the system pick a free port
			for (int loopNumber = 0; loopNumber < 10 + 1; loopNumber++)
			{
				// Port candidates start at 8765 and count up one per failed try. If the final
				// system-picked attempt also fails, the published value is 8776.
				try
				{
					//on the 11th loop let the system pick any free port
					if (loopNumber < 10)
					{
						socket.bind(new InetSocketAddress(hostAddress, portNum));
						socket.close();
					}
					else
					{
						servSocket = new ServerSocket(0);
						portNum = servSocket.getLocalPort();
						servSocket.close();
					}

					//have found an available port
					break;
				}
				catch (IllegalArgumentException e)
				{
					//increment port number to try
					portNum++;
				}
				catch (IOException e)
				{
					//increment port number
					portNum++;
				}
			}

			try { socket.close(); } catch (IOException e) { }

			// Published as a system property so it is in place before the HTTP bundle is started
			// again in startBundles.
			System.setProperty("org.osgi.service.http.port", Integer.toString(portNum));
        }

        // This runs whether or not a port was chosen above; the ACTIVE check skips a bundle that
        // is absent or already stopped.
        Bundle httpBundle = Platform.getBundle("com.ibm.osg.service.http");
		if ((null != httpBundle) && (httpBundle.getState() == Bundle.ACTIVE))
		{
			try
			{
				//stop http bundles, to set default ports
				httpBundle.stop();
			}
			catch (BundleException e)
			{
				//ignore
			}
		}
		System.setProperty("com.ibm.osg.service.http.defaultports", "TRUE");

		//this is used to hook listeners to the added http service
		fHttpTracker = new HttpServiceTracker();
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception
	{
		// Must come before startDMSClientManager, which reads the static field.
		this.context = context;

		super.start(context);

		// start the bundles needed, if not already started
		startBundles();

		//Start the global dms client manager
		startDMSClientManager();

		//this is used to hook listeners to the added http service
		fHttpTracker.start(context);

		//Create the runtime tree model.
		RuntimeRoot = new Model("Invisible Runtime Root");

		fServerDelegateManager = new StorageServerDelegateManager(context);

		// The class object is cached statically and looked up by name only once; if the class is
		// missing, start fails with NoClassDefFoundError.
		if (httpServiceClass == null)
		{
			try
			{
				httpServiceClass = Class.forName("org.osgi.service.http.HttpService");

			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		ServiceReference sref = context.getServiceReference(httpServiceClass.getName());
		// With no HTTP service registered yet, the two resource aliases are not registered here
		// and start goes on.
		if (sref != null)
		{
			fHttpService = (HttpService) context.getService(sref);

			fHttpService.registerResources("/bdkresource", "/bdkresourcename", new BDKHttpContext());
			fHttpService.registerResources("/bdkdmsresource", "/bdkdmsresource", new BDKHttpContext());
		}
		else
		{
			System.out.println("HTTP Service is not loaded yet.");
		}

		// This sets the prompt and no-load numbers before either branch below can start the bundle
		// registration job.
		loadRegistrationProperties();

        //this keeps track of whether or not the DMS job needs to run or if it has already been run at startup.
        if (Platform.getBundle("com.ibm.pvc.tools.startup") != null)
        {
        	// With the startup bundle present, whether the DMS maps load or the registration job
        	// runs is decided later by INotifierTracker when an INotifier service appears. Without
        	// it, the maps load right away.
        	INotifierTracker startupTracker = new INotifierTracker(context);
        	fStartUpTracker = new ServiceTracker(context, "com.ibm.pvc.tools.common.INotifier", startupTracker);
        	fStartUpTracker.open();
        }
        else 
        {
        	loadDMSMaps();
        }
		
		//put listener on PDE model, to detect classpath changes
		fPDEListenter = new PDEModelListener();

		hookLaunchListener();
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception
	{
		super.stop(context);

		// Stop the global DMS client manager
		DMSClientManager.getDefault().stop(context);
		//kill the http tracker
		fHttpTracker.stop(context);

		// stopBundles stops the DMS bundle first, the reverse of startBundles, and leaves the log
		// service running.
		stopBundles();
		
		//delete pde listener
		fPDEListenter.unRegister();

		unhookLaunchListener();
		
		//serialize any of the DMS maps, so they can be reloaded on next startup
		DMSInterfaceAPI.writeToFile(getStateLocation().toFile());
		
    	//stop the tracker, which only exists when the startup bundle is present
    	if (fStartUpTracker != null)
    	{
    		fStartUpTracker.close();
    	}
	}

	/**
	 * Returns the shared instance.
	 */
	public static BdePlugin getDefault()
	{
		return plugin;
	}

	public static String getPluginId()
	{
		return getDefault().getBundle().getSymbolicName();
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not
	 * found.
	 */
	public static String getResourceString(String key)
	{
		ResourceBundle bundle = BdePlugin.getDefault().getResourceBundle();
		try
		{
			return (bundle != null) ? bundle.getString(key) : key;
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle()
	{
		return resourceBundle;
	}

	public static URL getInstallURL()
	{
		return getDefault().getBundle().getEntry("/");
	}

	public static ImageDescriptor getImageDescriptor(String path)
	{
		final String ICONS_PATH = "icons/";
		URL url = null;

		try
		{
			// Paths resolve under icons/ at the install root; a malformed URL passes null on to
			// createFromURL.
			url = new URL(getInstallURL(), ICONS_PATH + path);
		}
		catch (MalformedURLException e)
		{
			url = null;
		}

		return ImageDescriptor.createFromURL(url);
	}

	/**
	 * This convenient method logs the given message and stack trace with the
	 * severity of ERROR.
	 * 
	 * @param string The String message to log
	 * @param t The Throwable to get details from, or null for no exception data
	 * @see IStatus
	 */
	public static void logError(String string, Throwable t)
	{
		log(string, t, IStatus.ERROR);
	}

	/**
	 * This convenient method logs the given message and stack trace with the
	 * severity of WARNING.
	 * 
	 * <p>
	 * WARNING entries are only logged while debugging.
	 * 
	 * @param string The String message to log
	 * @param t The Throwable to get details from, or null for no exception data
	 * @see IStatus
	 */
	public static void logWarning(String string, Throwable t)
	{
		log(string, t, IStatus.WARNING);
	}

	/**
	 * This convenience method logs the given message and stack trace with the
	 * severity of OK.
	 * 
	 * <p>
	 * This severity is treated the same as WARNING, and logged in the same way.
	 * 
	 * <p>
	 * see <code>logWarning()</code> for the severity of these logs
	 * 
	 * @param string The String message to log
	 * @param t The Throwable to get details from, or null for no exception data
	 * @see IStatus
	 */
	public static void logOK(String string, Throwable t)
	{
		log(string, t, IStatus.OK);
	}

	public void earlyStartup()
	{
		// The startup entries run in the order they were added.
		Iterator i = startupList.iterator();
		while (i.hasNext())
		{
			((org.eclipse.ui.IStartup) i.next()).earlyStartup();
		}
	}

	/**
	 * This logs the message and exception parameter with the given severity to
	 * the plugin's log. Errors are always logged, other severities only while
	 * debugging. If the log is not available, or while debugging, the message
	 * is also printed to System.err for errors and to System.out otherwise.
	 * 
	 * @param string The String message to log
	 * @param t The Throwable to get details from, or null for no exception data
	 * @param severity The severity of this message as one of:
	 * 
	 * <pre>
	 *  OK 0
	 *  WARNING 2
	 *  ERROR 4
	 * </pre>
	 */
	private static void log(String string, Throwable t, int severity)
	{
		boolean printToStdErr = false;

		try
		{
			// errors are always logged, everything else only while debugging
			if ((severity == IStatus.ERROR) || (getDefault().isDebugging()))
			{
				if ((getDefault() != null) && (getDefault().getLog() != null))
				{
					getDefault().getLog().log(new Status(severity, PLUGIN_ID, 0, string, t));
					// specific re-print of all errors to err ( for console
					// view ), and
					// info for debugging if debugging
					if (getDefault().isDebugging()) printToStdErr = true;
				}
				else printToStdErr = true;
			}
		}
		catch (Throwable ex)
		{
			// Any failure while logging, including a null shared instance, falls back to console
			// output so the message is not lost.
			printToStdErr = true;
		}
		finally
		{
			// Only severities 0, 2 and 4 get a label; any other value prints an empty one, e.g.
			// "com.ibm.pvc.tools.bde:(): text".
			if (printToStdErr)
			{
				// associate ERROR with System.err, all else
				// with System.out
				(severity == IStatus.ERROR ? System.err : System.out).println(PLUGIN_ID + ":(" + ((0 == severity) ? "OK"
						: (2 == severity) ? "WARNING" : (4 == severity) ? "Error" : "")
						+ "): " + string);

				if (t != null)
				{
					// associate ERROR with System.err, all else
					// with System.out
					t.printStackTrace(severity == IStatus.ERROR ? System.err : System.out);
				}
			}
		}
	}

	private boolean startBundles()
	{
        String[] blist = { "com.ibm.osg.service.log", "com.ibm.osg.service.http", "com.ibm.pvcws.osgi", "com.tivoli.eDMS" };
		// Bundles start in list order, so the log service is started before the HTTP and DMS
		// bundles.
		for (int count = 0; count < blist.length; count++)
		{
			Bundle targetBundle = Platform.getBundle(blist[count]);
			if (targetBundle == null)
			{
				// A bundle that is not installed logs an error and ends the loop, so no later
				// bundle in the list is started.
				logError(BdeLogMessages.getString("CWPBD0001E"), null);
				break;
			}

			if (targetBundle.getState() != Bundle.ACTIVE)
			{
				// The symbolic name is compared ignoring case before the bundle is started.
				if (blist[count].equalsIgnoreCase(targetBundle.getSymbolicName()))
				{
					try
					{
						targetBundle.start();
					}
					catch (BundleException e)
					{
						logError(BdeLogMessages.getString("CWPBD0001E"), e);
					}
				}
			}

		}

		// Always true, whatever failed above.
		return true;
	}

	private boolean stopBundles()
	{
		//we do not shutdown the log service as it is used globally
        String[] blist = { "com.tivoli.eDMS", "com.ibm.osg.service.http", "com.ibm.pvcws.osgi" };
		for (int count = 0; count < blist.length; count++)
		{
			Bundle targetBundle = Platform.getBundle(blist[count]);
			if (targetBundle == null)
			{
				logError(BdeLogMessages.getString("CWPBD0001E"), null);
				// As in startBundles, a missing bundle ends the loop and later bundles stay
				// active.
				break;
			}

			if (targetBundle.getState() == Bundle.ACTIVE)
			{
				if (blist[count].equalsIgnoreCase(targetBundle.getSymbolicName()))
				{
					try
					{
						targetBundle.stop();
					}
					catch (BundleException e)
					{
						logError(BdeLogMessages.getString("CWPBD0001E"), e);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Load the default values for bde projects to preferences store
	 */
	protected void initializeDefaultPreferences(IPreferenceStore store)
	{
		ExportPreferenceConstants.initDefaultPreferences(store);

	}

	/**
	 * Starts the global DMS client manager.
	 */
	private void startDMSClientManager()
    {
		DMSClientManager.getDefault().start(BdePlugin.context);
    }

	/** Registers a runtime launch listener with the launch manager. */
	private void hookLaunchListener()
	{
		fLaunchListener = new RuntimeLaunchListener();
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		launchManager.addLaunchListener(fLaunchListener);
	}
	
	private void unhookLaunchListener()	
	{
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		launchManager.removeLaunchListener(fLaunchListener);
	}

	
	/**
	 * 
	 * This method retrieves the bundle registration
	 * constant values from the registration.properties file
	 * 
	 */	
	private void loadRegistrationProperties()
	{
			URL registrationURL = getDefault().getBundle().getEntry("/registration.properties");
			Properties registrationProperties = new Properties();
			// Defaults of 400 and 1000 stay in force when the file can't be read or a value isn't
			// an integer. A missing key also keeps its default, since parseInt(null) throws
			// NumberFormatException.
			int promptNumber = 400, noLoadNumber = 1000;
			try 
			{
				InputStream in = registrationURL.openStream();
				try { registrationProperties.load(in); } finally { in.close(); }
				
				try{
				promptNumber = Integer.parseInt(registrationProperties.getProperty("prompt.number"));
				} catch (NumberFormatException nfe){}
				
				try{
				noLoadNumber = Integer.parseInt(registrationProperties.getProperty("noLoad.number"));
				} catch (NumberFormatException nfe){}
				
			} catch (IOException e) {}
			
			BundleRegistrationJob.setRegistrationProperties(promptNumber, noLoadNumber);	
	}

	/**
	 * 
	 * This method is only used for execution environment migration
	 * 
	 */	
	private void addStartup(org.eclipse.ui.IStartup startup)
	{
	 // The field has no initialiser, so the list is created on the first add.
	 if (startupList == null)
	 {
		 startupList = new ArrayList();
	 }
	 startupList.add(startup);
	}
	
	/**
	 * Package-private so INotifierTracker can call it. It reads the maps written by stop() from
	 * the state location, and runs the registration job when nothing can be read.
	 */
	static void loadDMSMaps ()
	{
        //try to deserialize DMS information
        if (DMSInterfaceAPI.readFromFile(getDefault().getStateLocation().toFile()) == false) 
        {
        	DMSClientManager.runBundleRegistrationJob();
        }
	}
}
