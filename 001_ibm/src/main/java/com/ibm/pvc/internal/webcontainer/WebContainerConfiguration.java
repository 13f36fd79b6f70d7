package com.ibm.pvc.internal.webcontainer;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.ws.http.Alias;
import com.ibm.ws.http.MimeEntry;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import org.osgi.framework.Bundle;

/**
 * WebContainerConfiguration object that uses PVC specific configuration data.
 */
public class WebContainerConfiguration extends com.ibm.ws.webcontainer.WebContainerConfiguration {
    protected static TraceComponent tc = Tr.register(
            WebContainerConfiguration.class, "Web Container", 
            "com.ibm.pvc.webcontainer.resources.messages");
            
    private WebContainerActivator activator;
    private MimeEntry[] mimeEntries;

    /**
     * Construct a WebContainerConfiguration instance.
     */
    public WebContainerConfiguration(WebContainerActivator activator) {
        this.activator = activator;
    }

    /**
     * Return a list of virtual hosts. Note, there is a single virtual host
     * for WebContainer on PVC.
     */
    public com.ibm.ws.http.VirtualHost[] getVirtualHosts() {
         // the alias is a pattern to which the domain name of a web request
         // is matched. A value of * means match everything
         Alias[] aliases = new Alias[] {new Alias("*", "*")};
         // Goes through getMimeMappings so the lazy load runs. Each call builds a new VirtualHost
         // that shares the same array.
         MimeEntry[] mimeEntries = getMimeMappings();
         com.ibm.ws.http.VirtualHost v = new com.ibm.ws.http.VirtualHost("default_host", aliases, mimeEntries);
         return new com.ibm.ws.http.VirtualHost[] {v};
    }

    /**
     * Return MimeEntry objects for this configuration.
     * 
     */
    public MimeEntry[] getMimeMappings() {
        // Loaded lazily once. A load failure stores an empty array, so loading is not retried.
        // setMimeMappings(null) makes the next call reload.
        if (mimeEntries == null)
            loadMimeMappings();

        return mimeEntries;
    }

    /**
    * Set the MimeEntry objects for this configuration.
    * 
    */
    public void setMimeMappings(MimeEntry[] mimeEntries) {
        this.mimeEntries = mimeEntries;
    }

    /**
    * Load the MimeEntry[] objects from the default mime mapping configuration file.
    * Initialize and set the MimeEntry objects for this configuration from the mime 
    * entries loaded from the configuration file.
    * 
    */
    private void loadMimeMappings() {
        Properties mimeProperties = new Properties();

        String path = System.getProperty("com.ibm.pvc.webcontainer.mimemap.configfile");
        if (path != null) {
            try {
                mimeProperties = WebContainerUtil.loadConfigFile(path);
            } catch (Throwable t) {
                Tr.error(tc, "ERROR_LOADING_MIMEMAP_CONFIG_FILE", t);
            }
        }

        // Falls back to the bundle file when no path is set, or when the configured file failed to
        // load or was empty.
        if (mimeProperties.isEmpty()) {
            try {
                Bundle bundle = activator.context.getBundle();
                URL mimeMapUrl = bundle.getResource("META-INF/mimemap.properties");
                // getResource returns null when the file is absent, so openStream throws and the
                // Throwable handler leaves no mappings.
                InputStream is = mimeMapUrl.openStream();
    
                try {
                    mimeProperties.load(is);
                } finally {
                    is.close();
                }
            } catch (Throwable t) {
                Tr.error(tc, "ERROR_CONFIGURING_WEBCONTAINER", t);
                mimeEntries = new MimeEntry[0];
                return;
            }
        }
        // Dynamically create a MimeEntry[] from the newly loaded properties
        try
        {
          mimeEntries = new MimeEntry[mimeProperties.size()];

          int entryIndex = 0;
          // entryIndex advances even for a skipped entry, so its slot stays null and slots follow
          // enumeration order.
          for (Enumeration e = mimeProperties.keys(); e.hasMoreElements();) {
              String mimeType = (String)e.nextElement();
              // A non-String value makes this cast throw, which is caught below and leaves no
              // mappings at all.
              String mimeExtensions = (String) mimeProperties.get(mimeType);
              if((mimeType != null) && (mimeExtensions != null)) {

                  // tokenize the extensions if there is more than one, using extensions array
                  if (mimeExtensions.indexOf(':') != -1) {
                      // "html:htm" gives {"html", "htm"}; empty pieces between adjacent colons are
                      // dropped.
                      StringTokenizer extensions = new StringTokenizer(mimeExtensions, ":");
                      String[] mimeExtensionArray = new String[extensions.countTokens()];
                      int extIndex=0;
                      while (extensions.hasMoreTokens()) {
                          mimeExtensionArray[extIndex] = extensions.nextToken();
                          extIndex++;
                      }
                      mimeEntries[entryIndex] = new MimeEntry(mimeType, mimeExtensionArray);
                  } else {
                      // there's only one extension, use a single element array
                      mimeEntries[entryIndex] = new MimeEntry(mimeType, new String[] {mimeExtensions});
                  }
              }
              entryIndex++;
          }
        } catch(Throwable t)
        {
            // the mime mappings could not be built; fall back to none
            Tr.error(tc, "ERROR_CONFIGURING_WEBCONTAINER", t);
            mimeEntries = new MimeEntry[0];
        }
    }
}
