package com.ibm.pvc.tools.bde.manifest;

import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is the class that reads, writes and represents the project settings. It is bound to the "manage package
 * dependencies" and "require or import" member variables.
 * 
 */
public class ProjectSettings {
    // Preference constants
    /** The value of the preferred type of manifest entry to correct a weak reference: Require-Bundle */
    public static final int PKG_REQUIRE_BUNDLE_PREFERENCE = 0;

    /** The value of the preferred type of manifest entry to correct a weak reference: Import-Package */
    public static final int PKG_IMPORT_PACKAGE_PREFERENCE = 1;

    /** Used to check whether or not we should search plugin dependencies - not part of the XML settings */
    public static final String PS_SEARCH_PACKAGE_DEPENDENCIES = "SearchPackageDependencies";

    /** Preference key for the "manage dependencies" setting */
    private static final String PS_MANAGE_PACKAGE_DEPENDENCIES = "ManagePackageDependencies";

    /** Preference key for the "require versus import" setting */
    private static final String PS_PACKAGE_DEPENDENCIES_PREFERENCE = "PackageDependencyPreference";

    // XML constants
    private static final String XML_PROJECT_SETTINGS = "ProjectSettings";
    private static final String XML_MANAGE_PACKAGE_DEPENDENCIES = "ManagePackageDependencies";
    private static final String XML_PREFERENCE_ATTRIBUTE = "preference";
    private static final String XML_VALUE_ATTRIBUTE = "value";
    private static final String XML_REQUIRE_BUNDLE_PREFERENCE = "RequireBundle";
    private static final String XML_IMPORT_PACKAGE_PREFERENCE = "ImportPackage";

    /** Whether or not we should search the project for package dependencies - not part of the XML settings */
    protected boolean searchPackageDependencies;

    /** The member variable that corresponds to the user's "manage dependencies" setting */
    protected boolean managePackageDependencies;

    /**
     * The preference that corresponds to the user's "require versus import" setting. The allowed values are
     * PKG_REQUIRE_BUNDLE_PREFERENCE and PKG_IMPORT_PACKAGE_PREFERENCE.
     */
    protected int packageDependencyPreference;

    /* 
     * Create a ProjectSettings filled with default values.
     */
    public ProjectSettings() {
        // The defaults are manage = true and preference = Require-Bundle.
        // searchPackageDependencies is left at false here, and in the XML constructors.
        this(defaultManagePackageDependencies(), defaultPackageDependencyPreference());
    }

    /* 
     * Create a ProjectSettings filled with values that have been passed in.
     */
    public ProjectSettings(boolean manage, int preference) {
        // preference is stored unchecked. Any int other than 0 is later written to XML as
        // ImportPackage.
        this.managePackageDependencies = manage;
        this.packageDependencyPreference = preference;
    }

    /** Load a ProjectSettings from the provided IFile */
    public ProjectSettings(IFile projectSettings) throws CoreException {
        this(projectSettings.getContents());
    }

    /** Load a ProjectSettings by reading an XML element from the provided InputStream */
    public ProjectSettings(InputStream inputStream) throws CoreException {
        this(XMLUtility.loadXMLElement(inputStream, XML_PROJECT_SETTINGS));
    }

    /* 
     * Sets up the defaults and reads the settings from the XML element that is passed in. Throws an exception if the
     * element is not a project settings element.
     */
    public ProjectSettings(Element xmlElement) throws CoreException {
        // Check to make sure the the nodename corresponds with the
        // specified root name.
        if (!xmlElement.getNodeName().equals(XML_PROJECT_SETTINGS))
            throw new CoreException(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde.eclipse", 0, "xmlElement must be " +
                    XML_PROJECT_SETTINGS + " (it was \"" + xmlElement.getNodeName() + "\")", null));
        // Defaults are set first, so a missing element or attribute keeps the default value.
        managePackageDependencies = defaultManagePackageDependencies();
        packageDependencyPreference = defaultPackageDependencyPreference();
        // getElementsByTagName searches descendants at any depth, and only the first match is
        // used.
        if (xmlElement.getElementsByTagName(XML_MANAGE_PACKAGE_DEPENDENCIES).getLength() > 0) {
            Element ele = (Element) xmlElement.getElementsByTagName(XML_MANAGE_PACKAGE_DEPENDENCIES).item(0);
            // preference is read only when value is present. A value other than "true" (ignoring
            // case) gives false.
            if (ele.getAttributes().getNamedItem(XML_VALUE_ATTRIBUTE) != null) {
                managePackageDependencies = Boolean.valueOf(ele.getAttributes().getNamedItem(XML_VALUE_ATTRIBUTE).getNodeValue())
                        .booleanValue();
                String packageDependencyPreferenceName = ele.getAttribute(XML_PREFERENCE_ATTRIBUTE);
                // An unrecognised preference name keeps the default Require-Bundle preference.
                if (XML_REQUIRE_BUNDLE_PREFERENCE.equals(packageDependencyPreferenceName))
                    packageDependencyPreference = PKG_REQUIRE_BUNDLE_PREFERENCE;
                else if (XML_IMPORT_PACKAGE_PREFERENCE.equals(packageDependencyPreferenceName))
                    packageDependencyPreference = PKG_IMPORT_PACKAGE_PREFERENCE;
            }
        }
    }

    /* 
     * Write this ProjectSettings out to the specified IFile as XML.
     */
    public void write(IFile projectSettings) {
        DocumentBuilderFactory dbfactory = null;
        DocumentBuilder docbuilder = null;
        Document document = null;
        try {
            dbfactory = DocumentBuilderFactory.newInstance();
            docbuilder = dbfactory.newDocumentBuilder();
            document = docbuilder.newDocument();
        } catch (ParserConfigurationException pce) {
            BdeEclipsePlugin.logError("", pce);
        } catch (FactoryConfigurationError fce) {
            BdeEclipsePlugin.logError("", fce);
        }
        document.appendChild(toXMLElement(document));
        XMLUtility.saveXMLDocument(projectSettings, document);
    }

    /* 
     * Take this ProjectSettings, and create an XML element out of it for saving into the project settings XML file.
     */
    private Element toXMLElement(Document document) {
        Element root = document.createElement(XML_PROJECT_SETTINGS);
        {
            Element setting = document.createElement(XML_MANAGE_PACKAGE_DEPENDENCIES);
            setting.setAttribute(XML_VALUE_ATTRIBUTE, String.valueOf(managePackageDependencies));
            // Example: manage = true with preference 0 is written as value="true"
            // preference="RequireBundle".
            setting.setAttribute(XML_PREFERENCE_ATTRIBUTE, (packageDependencyPreference == PKG_REQUIRE_BUNDLE_PREFERENCE ? XML_REQUIRE_BUNDLE_PREFERENCE
                    : XML_IMPORT_PACKAGE_PREFERENCE));
            root.appendChild(setting);
        }
        return root;
    }

    /** 
     * Return all settings as a string.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(PS_MANAGE_PACKAGE_DEPENDENCIES).append(" = ").append(managePackageDependencies).append(", ");
        // The preference is printed as its int, for example "ManagePackageDependencies = true,
        // preference = 0".
        result.append(XML_PREFERENCE_ATTRIBUTE).append(" = ").append(packageDependencyPreference);
        return result.toString();
    }

    /** 
     * Load a ProjectSettings from the project's Eclipse preferences.
     * 
     * @param project
     *          The project to return preferences for.
     */
    public ProjectSettings(IProject project) {
        // Uses the same node and search key that BundleManifestChecker.checkDependencies reads.
        IEclipsePreferences eclipseNode = (new ProjectScope(project)).getNode("com.ibm.pvc.tools.bde");

        this.searchPackageDependencies = eclipseNode.getBoolean(PS_SEARCH_PACKAGE_DEPENDENCIES,
                defaultSearchPackageDependencies());
        this.managePackageDependencies = eclipseNode.getBoolean(PS_MANAGE_PACKAGE_DEPENDENCIES, defaultManagePackageDependencies());
        // The stored int is not validated against the two preference constants.
        this.packageDependencyPreference = eclipseNode.getInt(PS_PACKAGE_DEPENDENCIES_PREFERENCE, defaultPackageDependencyPreference());
    }

    /** 
     * Save the current in-memory settings to the project's Eclipse preferences.
     * 
     * @return Whether the preferences could be flushed.
     */
    public boolean save(IProject project) {
        IEclipsePreferences eclipseNode = (new ProjectScope(project)).getNode("com.ibm.pvc.tools.bde");

        eclipseNode.putBoolean(PS_SEARCH_PACKAGE_DEPENDENCIES, searchPackageDependencies);
        eclipseNode.putBoolean(PS_MANAGE_PACKAGE_DEPENDENCIES, managePackageDependencies);
        eclipseNode.putInt(PS_PACKAGE_DEPENDENCIES_PREFERENCE, packageDependencyPreference);

        try {
            // Values written by put stay in the node even when flush fails and false is returned.
            eclipseNode.flush();
            return true;
        } catch (BackingStoreException bse) {
            return false;
        }
    }

    /** 
     * Return the value of searchPackageDependencies.
     * 
     * @return The value of searchPackageDependencies.
     * @see #PS_SEARCH_PACKAGE_DEPENDENCIES
     */
    public boolean isSearchPackageDependencies() {
        return searchPackageDependencies;
    }

    /** 
     * Return the value of managePackageDependencies.
     * 
     * @return The value of managePackageDependencies.
     * @see #PS_MANAGE_PACKAGE_DEPENDENCIES
     */
    public boolean isManagePackageDependencies() {
        return managePackageDependencies;
    }

    /** 
     * Return the value of packageDependencyPreference.
     * 
     * @return The value of packageDependencyPreference.
     * @see #PS_PACKAGE_DEPENDENCIES_PREFERENCE
     */
    public int getPackageDependencyPreference() {
        return packageDependencyPreference;
    }

    /** 
     * Return the default value for searchPackageDependencies.
     * 
     * @return The default value for searchPackageDependencies.
     * @see #PS_SEARCH_PACKAGE_DEPENDENCIES
     */
    public static boolean defaultSearchPackageDependencies() {
        return true;
    }

    /** 
     * Return the default value for managePackageDependencies.
     * 
     * @return The default value for managePackageDependencies.
     * @see #PS_MANAGE_PACKAGE_DEPENDENCIES
     */
    public static boolean defaultManagePackageDependencies() {
        return true;
    }

    /** 
     * Return the default value for packageDependencyPreference.
     * 
     * @return The default value for packageDependencyPreference.
     * @see #PS_PACKAGE_DEPENDENCIES_PREFERENCE
     */
    public static int defaultPackageDependencyPreference() {
        return PKG_REQUIRE_BUNDLE_PREFERENCE;
    }
}
