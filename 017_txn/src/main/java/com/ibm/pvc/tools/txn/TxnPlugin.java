package com.ibm.pvc.tools.txn;

import com.ibm.pvc.tools.txn.ant.actions.Messages;
import com.ibm.pvc.tools.txn.edit.EejbEditModel;
import com.ibm.pvc.tools.txn.edit.eejb.util.EejbResourceFactoryImpl;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.internal.runtime.DevClassPathHelper;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryRegistryImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Txn project's plugin class
 */
public class TxnPlugin extends AbstractUIPlugin {

  //Reference to the singleton instance of this plugin
  private static TxnPlugin plugin;
  // BundleContext parameter passed in at plugin startup
  private static BundleContext bundleContext = null;
  //Resource bundle for this plugin
  private ResourceBundle resourceBundle;
  //Hashtable of edit models, keyed by their java project's defining IProject
  private static Hashtable hashProjectResources;
  //The ID of this plugin
  public static final String PLUGIN_ID = "com.ibm.pvc.tools.txn";
  //The resource set used to hold the container resources for this plugin
  private static ResourceSet resourceSet=null;
  //
  // Images
  //
  public static final String IMG_FORM_BG         = "formBg";
  public static final String IMG_LARGE           = "large";
  public static final String IMG_HORIZONTAL      = "horizontal";
  public static final String IMG_VERTICAL        = "vertical";
  public static final String IMG_SAMPLE          = "sample";
  public static final String IMG_CMP20           = "CMP20";
  public static final String IMG_CMP11           = "CMP11";
  public static final String IMG_BMP             = "BMP";
  public static final String IMG_SSB             = "SSB";   
  public static final String IMG_WARNING         = "Warning";
  private FormColors formColors;



  /**
   * The constructor.
   */
  public TxnPlugin() {
    super();
    // Set in the constructor so that getDefault(), getResourceString() and log() work before
    // start() runs.
    plugin = this;
    try {
      // If the bundle is missing, resourceBundle stays null and getResourceString() returns each
      // key unchanged.
      resourceBundle = ResourceBundle.getBundle("com.ibm.pvc.tools.txn.Resources");
    }
    catch (MissingResourceException x) {
      resourceBundle = null;
    }
  }

  /*
   * (non-Javadoc)
   * @see Plugin#start(BundleContext)
   * @param bcntx
   * @exception Exception
   */
  public void start(BundleContext bcntx) throws Exception {
    super.start(bcntx);
    bcntx.getBundle().getLocation();
    // Only the error path of getPluginPath() reads this. It is null before start() and after
    // stop().
    TxnPlugin.bundleContext = bcntx;
  }
  
  /*
   * (non-Javadoc)
   * @see Plugin#stop(BundleContext)
   * @param bcntx
   * @exception Exception
   */
  public void stop(BundleContext bcntx) throws Exception {
    super.stop(bcntx);
    TxnPlugin.bundleContext = null;
    // Disposes every edit model cached by getProjectEejbEditModel().
    if (hashProjectResources!=null) {
      
      Enumeration elements = hashProjectResources.elements();
      
      while (elements.hasMoreElements()) {
       
        EejbEditModel editModel = (EejbEditModel)elements.nextElement();
        editModel.dispose();
      }
      hashProjectResources.clear();
    }
  }

  /**
   * Returns the Directory for a plugin based on the plugin id.
   */
  public static String getPluginPath(String aPlugin) {
    String path = null;

    // Returns null for an id with no installed bundle, before its location is read.
    if (Platform.getBundle(aPlugin)==null) return null;
    try {
      // The bundle's folder, or its jar when it is installed as one: "file:/dir/" or "jar:file:/x.jar!/".
      String root = FileLocator.resolve(Platform.getBundle(aPlugin).getEntry("/")).toString();
      if (root.startsWith("jar:")) {
        root = root.substring("jar:".length(), root.indexOf("!/"));
      }
      path = new File(new URL(root).getPath()).getAbsolutePath();
    } catch (Throwable e) {
      // Any failure is logged with message TxnPlugin.1, formatted with the plugin id, and the
      // method returns null.
      IStatus status = null;
      BundleContext context = TxnPlugin.getBundleContext();
      String msg = Messages.getFormattedString("TxnPlugin.1", aPlugin);
      if (context == null) {
        logError(msg, e);
        return null;
      }
      status = new Status(IStatus.ERROR, context.getBundle().getSymbolicName(), 0, msg, e);
      Platform.getLog(context.getBundle()).log(status);
      return null;
    }
    return path;
  }
  /**
   * Returns the path of a file or folder of an installed plugin: its extracted copy when the plugin
   * holds it, else the plugin's folder joined with the name. A plugin installed as a jar stands for a
   * library jar it does not hold, since the library's classes are at the jar's root.
   */
  public static String getPluginFilePath(String aPlugin, String name) {
    String path = getPluginPath(aPlugin);
    if (path == null) return null;
    try {
      URL entry = Platform.getBundle(aPlugin).getEntry(name);
      if (entry != null) {
        return new File(FileLocator.toFileURL(entry).getPath()).getAbsolutePath();
      }
    } catch (IOException e) {
      logError("Unable to extract " + name + " from " + aPlugin, e);
    }
    if (path.endsWith(".jar") && name.endsWith(".jar")) {
      return path;
    }
    return path + "/" + name;
  }

  /**
   * Returns the install location of the target platform plugin with the given id,
   * or an empty string if it isn't found.
   */
  public static String getTargetPlatformPluginFullPath(
    String aPluginName) {
      
    // Stays "" when no external plugin model has the id. The first match wins.
    String path = "";
    
    IPluginModelBase[] pluginModels;
    pluginModels = PluginRegistry.getExternalModels();
    IPluginModelBase thisModel;
    for (int i = 0; i < pluginModels.length; i++) {
      thisModel = pluginModels[i];
      if (thisModel.getPluginBase().getId().equals(aPluginName)) {
        path = thisModel.getInstallLocation();
        break;
      }
    }
    return path;
  }

  /**
   * Test to see if this plugin a self hosting development (fork workbench).
   * Ensures development mode, and if it's config in development mode that
   * we're self hosting and not using external .class and .jar files.
   *
   * @return <code>true</code> if development mode has this plugin PLUGIN_ID configured.
   */
  public static boolean selfHosting() {
    boolean selfHosting = false;

    // True only in development mode when the dev class path for PLUGIN_ID is non-empty.
    if (DevClassPathHelper.inDevelopmentMode()) {
      String[] devPaths = DevClassPathHelper.getDevClassPath(PLUGIN_ID);
      selfHosting = (devPaths != null && devPaths.length > 0);
    }
    return selfHosting;
  }

  /**
   * Returns the bundle context passed in at plugin startup.
   */
  public static BundleContext getBundleContext() {
    return bundleContext;
  }

  /**
   * Returns the shared instance.
   */
  public static TxnPlugin getDefault() {
    return plugin;
  }

  /**
   * Gets the EejbEditModel associated with the specified IProject
   * If one isn't found, then a new one is created
   */
  public static EejbEditModel getProjectEejbEditModel(IProject project) {
    
    // Created lazily. Each IProject gets one edit model on its first request, and later calls
    // reuse it until stop() disposes it.
    if (hashProjectResources == null) {
      hashProjectResources = new Hashtable(5);
    }
    EejbEditModel editModel = (EejbEditModel) hashProjectResources.get(project);
    
    if (editModel == null) {
      
      editModel = new EejbEditModel(project);
      hashProjectResources.put(project, editModel);
    }
    return editModel;
  }

  /**
   * @return Returns a customized resourceSet.
   */
  public static ResourceSet getResourceSet() {
    
    // Built once and shared. This registry registers no protocols or extensions, so every URI
    // falls through to delegatedGetFactory and gets a new EejbResourceFactoryImpl.
    if (resourceSet == null) {
      
      resourceSet = new ResourceSetImpl();
      resourceSet.setResourceFactoryRegistry(new ResourceFactoryRegistryImpl() {
          public Resource.Factory delegatedGetFactory(URI uri) {
            return new EejbResourceFactoryImpl();
          }
      });
    }
    return resourceSet;
  }

  /**
   * Returns the string from the plugin's resource bundle,
   * or 'key' if not found.
   */
  public static String getResourceString(String key) {
    
    // Falls back to the key itself when there is no bundle or the key is absent.
    ResourceBundle bundle = TxnPlugin.getDefault().getResourceBundle();
    
    try {
      return (bundle != null) ? bundle.getString(key) : key;
    }
    catch (MissingResourceException x) {
      return key;
    }
  }

  /**
   * Returns the plugin's resource bundle,
   */
  public ResourceBundle getResourceBundle() {
    return resourceBundle;
  }

  /**
   * Convenience method for internal logging of TxnPlugin errors.
   */
  public static void logError(String errorMessage, Throwable throwable) {
    log(errorMessage, throwable, IStatus.ERROR);
  }

  /**
   * Convenience method for internal logging of TxnPlugin warning messages.
   */
  public static void logWarning(String errorMessage, Throwable throwable) {
    log(errorMessage, throwable, IStatus.WARNING);
  }

  /**
   * Convenience method for internal logging of TxnPlugin OK messages.
   */
  public static void logOK(String message, Throwable throwable) {
    log(message, throwable, IStatus.OK);
  }

  /**
   * Convenience method for internal logging of TxnPlugin OK messages.
   */
  public static void logOK(String message) {
    logOK(message, null);
  }

/**
   * Convenience method for internal logging of TxnPlugin messages.
   */
  private static void log(String message, Throwable throwable, int severity) {
    // Errors always go to the platform log; other severities go there only while debugging. The
    // message is also printed to the console when debugging, when no log is available, or when
    // logging throws, for example when no plugin instance exists yet.
    boolean printed = false;
    try {
      // log errors, and if debugging log all plugin activity
      if (severity == IStatus.ERROR || getDefault().isDebugging()) {
        if (getDefault() != null && getDefault().getLog() != null) {
          // log to platform log
          getDefault().getLog().log(new Status(severity, PLUGIN_ID, 0, message, throwable));
          // if debugging messages, log to console
          printed = getDefault().isDebugging();
        } else {
          printed = true;
        }
      }
    } catch (Throwable t) { // Log failed, use ultimate logger
      printed = true;
    } finally {
      if (printed) {
        // Errors print to System.err; all other severities print to System.out.
        PrintStream ps = (severity == IStatus.ERROR) ? System.err : System.out;
        // use simple prefix
        StringBuffer sb = new StringBuffer("TxnPlugin:(");
        // Gives lines such as "TxnPlugin:(WARNING): msg". Severities other than OK, WARNING and
        // ERROR get an empty label: "TxnPlugin:(): msg".
        sb.append(
          (severity == IStatus.OK)
            ? "OK"
            : (severity == IStatus.WARNING)
            ? "WARNING"
            : (severity == IStatus.ERROR) ? "Error" : "");
        sb.append("): ").append(message);
        ps.println(sb.toString());
        if (throwable != null) {
          throwable.printStackTrace(ps);
        }
      }
    }

  }

  /**
    * Returns an image descriptor for the image file at the given
    * plug-in relative path.
    *
    * @param path the path
    * @return the image descriptor
    */
  public static ImageDescriptor getImageDescriptor(String path) {
    
    String ICON_PATH = "icons/";//$NON-NLS-1$
    URL url = null;
    
    try {
      // Paths are relative to the icons/ folder under the bundle root.
      url = new URL(getInstallURL(), ICON_PATH + path);
    }
    catch (MalformedURLException e) {
      //Ignore...
    }
    return ImageDescriptor.createFromURL(url);
  }

  /**
   * @see AbstractUIPlugin#initializeImageRegistry
   */
  protected void initializeImageRegistry(ImageRegistry registry) {
    // Each key maps to a file under icons/. A file that cannot be found is not registered, so
    // getImage() returns null for its key.
    registerImage(registry, IMG_FORM_BG, "form_banner.gif");
    registerImage(registry, IMG_LARGE, "large_image.gif");
    registerImage(registry, IMG_HORIZONTAL, "th_horizontal.gif");
    registerImage(registry, IMG_VERTICAL, "th_vertical.gif");
    registerImage(registry, IMG_SAMPLE, "sample.gif");
    registerImage(registry, IMG_CMP20, "20_cmpbean_obj.gif");
    registerImage(registry, IMG_CMP11, "11_ejb_obj.gif");
    registerImage(registry, IMG_BMP, "bmpEntity_obj.gif");
    registerImage(registry, IMG_SSB, "sessionBean_obj.gif");
    registerImage(registry, IMG_WARNING, "warning_co.gif");
  }

  /**
   * A missing file or any exception leaves the key unregistered.
   */
  private void registerImage(ImageRegistry reg, String key, String fileName) {
    try {
      Path path = new Path("icons/" + fileName);
      URL url = find(path);
      if (url != null) {
        ImageDescriptor desc = ImageDescriptor.createFromURL(url);
        reg.put(key, desc);
      }
    }
    catch (Exception e) {
      //Ignore...
    }

  }

  /**
   * @see AbstractUIPlugin#initializeImageRegistry
   */
  public Image getImage(String key) {
    return getImageRegistry().get(key);
  }

  public FormColors getFormColors(Display display) {
    // Created for the first Display passed in and returned for all later calls. markShared keeps
    // form toolkits that use these colors from disposing them.
    if (formColors==null) {
      formColors = new FormColors(display);
      formColors.markShared();
    }
    return formColors;
  }

  public static URL getInstallURL() {
    // The bundle root. getImageDescriptor() resolves icon paths against it.
    return getDefault().getBundle().getEntry("/");
  }
}
