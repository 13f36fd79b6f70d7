package com.ibm.pvc.tools.bde.platform;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds PlatformProfile objects from the XML files in directories contributed to the platform
 * profile repository extension point. It has only static members, so it is never instantiated.
 */
public class PlatformProfileReader {

    public final static String PLATFORM_PROFILE_REPOSITORY_EXTENSION_POINT = "com.ibm.pvc.tools.bde.platformprofilerepository";

    private static final String TRACING_STRING = "com.ibm.pvc.tools.bde/platformprofilereader";
    /**
     * Read once when the class loads. When the debug option is off, every informational log call
     * below is skipped.
     */
    public static final boolean TRACING = Boolean.valueOf(Platform.getDebugOption(TRACING_STRING)).booleanValue();

    private static final String XML_PROPERTY_FILE = "PropertyFile";

    protected final static String KEY_PREFIX = "%"; //$NON-NLS-1$
    /**
     * A value starting with "%%" stands for a literal leading "%", not a resource key; see
     * resolveNLString.
     */
    protected final static String KEY_DOUBLE_PREFIX = KEY_PREFIX + KEY_PREFIX;

    // hide default constructor
    private PlatformProfileReader() {
    }

    /**
     * Reads profiles from every extension. Only the first configuration element of each extension
     * is used, and its raw value is a location relative to the contributing bundle's root. Files
     * that yield no profiles add nothing. The result is empty when there are no profiles.
     */
    public static List /* of PlatformProfile */getPlatformProfiles() {
        IExtension[] extensions;

        extensions = Platform.getExtensionRegistry().getExtensionPoint(PLATFORM_PROFILE_REPOSITORY_EXTENSION_POINT).getExtensions();
        List /* of PlatformProfile */allPlatformProfiles = new ArrayList();

        for (int i = 0; i < extensions.length; i++) {
            URL url = null;
            IConfigurationElement element = extensions[i].getConfigurationElements()[0];
            String location = element.getValueAsIs();

            if (TRACING) {
                BdePlugin.logOK(BdeLogMessages.getString("CWPBD5001I") + extensions[i].getLabel() + location, null); //$NON-NLS-1$
            }
            try {
                Bundle b = Platform.getBundle(extensions[i].getNamespace());
                // Resolves the location against the bundle root. For example, "profiles/" against
                // the entry "/" names the profiles directory inside that bundle.
                url = new URL(b.getEntry("/"), location);
            }
            catch (MalformedURLException e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0032E"), e);
            }

            try {
                // Turns the bundle URL into a local URL, so host plus path can be used as a file
                // system path below.
                url = Platform.resolve(url);
            }
            catch (IOException e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0033E"), e);
            }
            if (TRACING) {
                BdePlugin.logOK(BdeLogMessages.getString("CWPBD5002I") + url.getHost() + url.getPath(), null);
            }
            List profileFiles = new ArrayList();
            File[] listedFiles = new File(url.getHost() + url.getPath()).listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    String filename = pathname.getName();

                    // Case-insensitive ".xml" suffix test. The name must be longer than four
                    // characters, so "a.xml" is accepted and a bare ".xml" is not.
                    if (filename.length() > 4 && filename.substring(filename.length() - 4, filename.length()).equalsIgnoreCase(".xml")) {
                        return true;
                    }
                    return false;
                }
            });
            if (listedFiles != null) {
                profileFiles.addAll(Arrays.asList(listedFiles));
            }
            if (TRACING) {
                BdePlugin.logOK(BdeLogMessages.getString("CWPBD5003I") + profileFiles, null);
            }
            for (Iterator itr = profileFiles.iterator(); itr.hasNext();) {
                File file = (File)itr.next();
                List /* of PlatformProfile */profiles;

                if (TRACING) {
                    BdePlugin.logOK(BdeLogMessages.getString("CWPBD5004I") + profileFiles, null);
                }
                // The declaring plug-in's class loader becomes the parent for resource bundle
                // lookup, so a bundle not found beside the XML file can still come from the
                // plug-in.
                profiles = read(file, getClassLoader(Platform.getBundle(extensions[i].getContributor().getName())));
                if (profiles != null) {
                    if (TRACING) {
                        BdePlugin.logOK(BdeLogMessages.getString("CWPBD5005I") + profiles, null);
                    }
                    allPlatformProfiles.addAll(profiles);
                }

            }
        }
        return allPlatformProfiles;
    }

    /**
     * Creates a PlatformProfile objects from the passed in XML File. Property values will be resolved
     * agaist the ResourceBundle with the same name as the XML file.
     * 
     * @param xmlFile The XML file representation of a PlatformProfile
     * @return null if there are no PlatformProfile objects in the XML file or it cannot be read
     */
    /**
     * The classes and resources of a bundle, seen as a class loader.
     */
    private static ClassLoader getClassLoader(final Bundle bundle) {
        return new ClassLoader(null) {
            protected Class findClass(String name) throws ClassNotFoundException {
                return bundle.loadClass(name);
            }
            protected URL findResource(String name) {
                return bundle.getResource(name);
            }
        };
    }

    protected static List read(File xmlFile, ClassLoader parentLoader) {
        List /* of PlatformProfile */profiles = null;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder;
            Document doc;
            NodeList nodes;

            // External general and parameter entities are turned off before parsing, so a profile
            // file cannot pull in outside content through entity declarations.
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            docFactory.setIgnoringComments(true);
            docFactory.setIgnoringElementContentWhitespace(true);
            docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.parse(xmlFile);
            nodes = doc.getElementsByTagName("PlatformProfile"); //$NON-NLS-1$
            // One resource bundle, chosen from the first PlatformProfile element, is shared by
            // every profile in the file.
            ResourceBundle resourceBundle = PlatformProfileReader.getResourceBundle((Element)nodes.item(0), xmlFile, parentLoader);
            if (nodes.getLength() != 0) {

                profiles = new ArrayList(nodes.getLength());

                for (int i = 0; i < nodes.getLength(); i++) {
                    PlatformProfile profile = PlatformProfile.fromXMLElement((Element)nodes.item(i), resourceBundle);

                    profiles.add(profile);
                }
            }
        }
        catch (Exception e) {
            if (TRACING) {
                BdePlugin.logWarning(BdeLogMessages.getFormattedString("CWPBD2508W", new String[] {xmlFile.toString(), e.getMessage()}), null); //$NON-NLS-1$
            }
        }
        return profiles;
    }

    /**
     * Create a ResourceBundle for this PlatformProfile. Resource bundle name defaults to the
     * name of the XML file. But can be overridden via the value of the XML attribute PropertyFile
     * 
     * @param element
     * @param xmlFile
     * @return
     */
    private static ResourceBundle getResourceBundle(Element element, File xmlFile, ClassLoader parentLoader) throws MalformedURLException {
        // Bundle name precedence: a PropertyFile attribute on the element, otherwise the file name
        // without ".xml". For example, "desktop.xml" gives "desktop".
        String resourceBundleName = "";
        if ("PlatformProfile".equals(element.getNodeName())) { //$NON-NLS-1$
            resourceBundleName = element.getAttribute(XML_PROPERTY_FILE);
        }

        if (resourceBundleName.equals("")) {
            resourceBundleName = xmlFile.getName();
            if (resourceBundleName.substring(resourceBundleName.length() - 4, resourceBundleName.length()).equalsIgnoreCase(".xml")) {
                resourceBundleName = resourceBundleName.substring(0, resourceBundleName.length() - 4);
            }
        }
        
        // Stays null when no bundle is found. resolveNLString then returns every value unchanged.
        ResourceBundle resourceBundle = null;
        
        try {
            // load the bundle from the directory of the xml file, with the plug-in loader as parent
            resourceBundle = ResourceBundle.getBundle(resourceBundleName, Locale.getDefault(), new URLClassLoader(new URL[] {xmlFile.getParentFile().toURL()}, parentLoader));
        } catch (MissingResourceException e) {
        // do nothing
        }
        if (TRACING) {
            BdePlugin.logOK(BdeLogMessages.getFormattedString("CWPBD5006I", new String[] {String.valueOf(resourceBundle), resourceBundleName}), null); //$NON-NLS-1$
        }
        return resourceBundle;
    }

    /**
     * Resolve the passed in possiblyKey against the passed in ResourceBundle if
     * the resourceBundle is not null and if the file starts with %%, then return
     * the PossibleKey value with the second % removed.
     * 
     * @param possibleKey The string that will be looked up in the resourceBundle,
     * the resulting string is returned if found, otherwise return the passed
     * in possibleKey. 
     * @param resourceBundle the ResourceBundle that will be searched
     * if possibleKey starts with % sign
     * @return The String value from the ResourceBundle for the key specified by
     * possibleKey, minus the leading % sign, or possibleKey if it doesn't start
     * with % sign, or if resourceBundle is null, or if there is not a key in the
     * resourceBundle that matches and it will also return possibleKey with
     * out the leading % sign if starting characters are %%.  
     */
    protected static String resolveNLString(String possibleKey, ResourceBundle resourceBundle) {
        // Null gives null. A null bundle or a blank value gives the input unchanged.
        if (possibleKey == null) {

            return null;
        }

        String key = possibleKey.trim();

        if (resourceBundle == null || key.equals("")) { //$NON-NLS-1$

            return possibleKey;
        }

        // Examples: "%%foo" gives "%foo" (trimmed), "%title" gives the bundle's "title" value or
        // "%title" if missing, and "plain" is returned as is. The trimmed form only picks the
        // branch; the lookup drops the first character of the untrimmed string.
        if (key.startsWith(KEY_DOUBLE_PREFIX)) {
            // handle the double prefix first so it is not taken for the single prefix
            return key.substring(1);
        } else if (key.startsWith(KEY_PREFIX)) {

            try {
                // do not trim possibleKey
                return resourceBundle.getString(possibleKey.substring(1));
            } catch (MissingResourceException e) {

                return possibleKey;
            }
        } else {
            return possibleKey;
        }
    }

}
