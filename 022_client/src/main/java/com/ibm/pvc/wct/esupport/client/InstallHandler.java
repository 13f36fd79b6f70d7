package com.ibm.pvc.wct.esupport.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.core.BaseInstallHandler;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IInstallHandlerEntry;
import org.eclipse.update.core.InstallMonitor;
import org.eclipse.update.standalone.DisableCommand;

public class InstallHandler extends BaseInstallHandler {
  private static String LINKS_DIRECTORY = "links";
  private static String LINKS_FILE = "shared.link";
  
  // intentionally empty: no handler state is kept
  public void initialize(int type, IFeature feature, IInstallHandlerEntry entry, InstallMonitor monitor) throws CoreException {
  }

  /** 
   * Disables the eSupport client feature in the shared application
   * directory before the installation proceeds.
   */
  public void installInitiated() throws CoreException {
    try {
      // Lookup failures land in the catch below, so installation continues.
      DisableCommand dCommand = new DisableCommand("com.ibm.esupport.client.feature", "1.1.0", getSharedApplicationDirectory(), null);
      dCommand.run();
    } catch (Exception e) {
      // leave installation alone... this is best effort only
    }
  }

  /**
   * Reads the shared application directory from the "path" entry of
   * the links file below the install area.
   * @return the shared application directory
   * @throws Exception if the install area location can't be read
   */
  private static String getSharedApplicationDirectory() throws Exception {
    // The install area property holds a URL, so only its path part is kept, e.g. "file:/opt/app/"
    // gives "/opt/app/".
    URL locationURL = new URL(System.getProperty("osgi.install.area"));
    String location =  locationURL.getPath();
  
    // path form differs between Windows and Linux
    String path = null;
    java.util.Properties props = null;

    if (System.getProperty("os.name").indexOf("Windows")!=-1) { 
      // Windows paths carry a slash before the drive letter, so it is dropped along with the final
      // character: "/C:/app/" becomes "C:/app".
      path = location.substring(location.indexOf('/')+1,location.length()-1);
    }
    else if (System.getProperty("os.name").equals("Linux")) {
      // Linux keeps the leading slash and drops only the final character: "/opt/app/" becomes
      // "/opt/app".
      path = location.substring(location.indexOf('/'),location.length()-1);
    } 
          
    try {
      // The file read is "<path>/links/shared.link".
      String linksDir  = path + File.separator + LINKS_DIRECTORY;
      InputStream input = new FileInputStream(linksDir + File.separator + LINKS_FILE);
      props = new java.util.Properties();
      props.load(input);
      input.close();
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
      
    return (String)props.get("path");
  }

}
