/*
 * Holds three package-dependency options for a project: a search flag, a manage flag and a
 * preference code. Values come from one of four sources: defaults, explicit arguments, the
 * project's com.ibm.pvc.tools.bde preference node, or a ProjectSettings XML element read from a
 * file or stream. They are written back either to that preference node through save or to XML
 * through write. ESProject.getProjectSettings uses the file constructor when .esProject exists and
 * the project constructor otherwise. The XML form carries only the manage flag and the preference,
 * so the search flag is always its default after a file load.
 */
package com.ibm.pvc.tools.bde.project;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.ESException;
import com.ibm.pvc.tools.bde.XMLUtility;
import com.ibm.pvc.tools.bde.platform.PlatformException;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds project build options.
 * 
 * <p>
 * This class is not expected to be subclassed by clients.
 * <p>
 *
 */
 
public class ProjectSettings {
	/**
	 * Codes for packageDependencyPreference. The preference store keeps the number itself, while
	 * the XML form maps 0 to RequireBundle and 1 to ImportPackage.
	 */
	public final static int PKG_REQUIRE_BUNDLE_PREFERENCE = 0;
	public final static int PKG_IMPORT_PACKAGE_PREFERENCE = 1;

	protected boolean searchPackageDependencies;
	protected boolean managePackageDependencies;
	protected int packageDependencyPreference;
	/**
	 * Keys inside the project preference node. The XML_ names below are element and attribute
	 * names of the file form instead.
	 */
	public final static String PS_SEARCH_PACKAGE_DEPENDENCIES = "SearchPackageDependencies"; // $NON-NLS-1$
	public final static String PS_MANAGE_PACKAGE_DEPENDENCIES = "ManagePackageDependencies"; // $NON-NLS-1$
	public final static String PS_PACKAGE_DEPENDENCIES_PREFERENCE = "PackageDependencyPreference"; // $NON-NLS-1$
	private final static String XML_PROJECT_SETTINGS = "ProjectSettings"; // $NON-NLS-1$
	private final static String XML_MANAGE_PACKAGE_DEPENDENCIES = "ManagePackageDependencies"; // $NON-NLS-1$
	private final static String XML_PREFERENCE_ATTRIBUTE = "preference"; // $NON-NLS-1$
	private final static String XML_VALUE_ATTRIBUTE = "value"; // $NON-NLS-1$
	private final static String XML_REQUIRE_BUNDLE_PREFERENCE = "RequireBundle"; // $NON-NLS-1$
	private final static String XML_IMPORT_PACKAGE_PREFERENCE = "ImportPackage"; // $NON-NLS-1$
/**
 * Creates project settings with the default values.
 */
public ProjectSettings() {
	this(defaultSearchPackageDependencies(), defaultManagePackageDependencies(), defaultPackageDependencyPreference());
}

/**
 * Creates project settings with the given values.
 */
public ProjectSettings(boolean searchPackageDependencies, boolean managePackageDependencies, int packageDependencyPreference) {
	super();
	this.searchPackageDependencies = searchPackageDependencies;
	this.managePackageDependencies = managePackageDependencies;
	this.packageDependencyPreference = packageDependencyPreference;
}

/**
 * Creates project settings from an XML settings file.
 */
public ProjectSettings(IFile xmlFile) throws CoreException, PlatformException {
	// The Element constructor never reads a search flag, so after parsing it is set to its default
	// of true here.
	this(xmlFile.getContents());
	searchPackageDependencies = defaultSearchPackageDependencies();
}
public ProjectSettings(InputStream inputStream) throws CoreException {
	// XMLUtility pulls the ProjectSettings element from the stream, and the Element constructor
	// below parses it.
	this (XMLUtility.loadXMLElement(inputStream, XML_PROJECT_SETTINGS));
}
public boolean isSearchPackageDependencies() {
	return searchPackageDependencies;
}
public boolean isManagePackageDependencies() {
	return managePackageDependencies;
}
public int getPackageDependencyPreference() {
	return this.packageDependencyPreference;
}
public static boolean defaultSearchPackageDependencies() { return true; }
public static boolean defaultManagePackageDependencies() { return true; }
public static int defaultPackageDependencyPreference() { 
	return ProjectSettings.PKG_REQUIRE_BUNDLE_PREFERENCE;
}
/**
 * Creates project settings from a ProjectSettings XML element.
 */
public ProjectSettings(Element xmlElement) throws ESException {
	super();
	if (!xmlElement.getNodeName().equals(XML_PROJECT_SETTINGS)) {
		throw new ESException("xmlElement must be " + XML_PROJECT_SETTINGS + " (it was \"" + xmlElement.getNodeName() + "\")");
	}
	// Defaults are set first, so an XML element without ManagePackageDependencies, or without its
	// value attribute, yields true and RequireBundle.
	managePackageDependencies = ProjectSettings.defaultManagePackageDependencies();
	packageDependencyPreference = ProjectSettings.defaultPackageDependencyPreference();
	if (xmlElement.getElementsByTagName(XML_MANAGE_PACKAGE_DEPENDENCIES).getLength() > 0) {
		Element mpdElement = (Element) (xmlElement.getElementsByTagName(XML_MANAGE_PACKAGE_DEPENDENCIES).item(0));
		// The preference attribute is only looked at when value is present. Boolean.valueOf treats
		// anything but a case-insensitive "true" as false, so value="TRUE" gives true and
		// value="yes" gives false.
		if (mpdElement.getAttributes().getNamedItem(XML_VALUE_ATTRIBUTE) != null) {
			managePackageDependencies = Boolean.valueOf(mpdElement.getAttributes().getNamedItem(XML_VALUE_ATTRIBUTE).getNodeValue()).booleanValue();
			String preference = mpdElement.getAttribute(XML_PREFERENCE_ATTRIBUTE);
			// A missing or unrecognised preference string leaves the default code 0.
			if (XML_REQUIRE_BUNDLE_PREFERENCE.equals(preference)) {
				packageDependencyPreference = PKG_REQUIRE_BUNDLE_PREFERENCE;
			} else if (XML_IMPORT_PACKAGE_PREFERENCE.equals(preference)) {
				packageDependencyPreference = PKG_IMPORT_PACKAGE_PREFERENCE;
			}
		}
	}
}

public void write(IFile settingsFile) {
	Document doc = null;
	try {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.newDocument();
	} catch (ParserConfigurationException e) {
		BdePlugin.logError("", e); // $NON-NLS-1$
	} catch (FactoryConfigurationError e) {
		BdePlugin.logError("", e); // $NON-NLS-1$
	}
	// The document has a single ProjectSettings root holding one ManagePackageDependencies child,
	// built by toXMLElement.
	doc.appendChild(toXMLElement(doc));
	XMLUtility.saveXMLDocument(settingsFile, doc);
}

private Element toXMLElement(Document doc) {
	Element profileElem = doc.createElement(XML_PROJECT_SETTINGS);
	Element mpdElem = doc.createElement(XML_MANAGE_PACKAGE_DEPENDENCIES);
	mpdElem.setAttribute(XML_VALUE_ATTRIBUTE, String.valueOf(managePackageDependencies));
	// Every code other than 0 is written as ImportPackage. For example, a code of 5 is saved as
	// ImportPackage and reads back as 1.
	mpdElem.setAttribute(XML_PREFERENCE_ATTRIBUTE, packageDependencyPreference == PKG_REQUIRE_BUNDLE_PREFERENCE ? XML_REQUIRE_BUNDLE_PREFERENCE : XML_IMPORT_PACKAGE_PREFERENCE);
	profileElem.appendChild(mpdElem);
	return profileElem;
}

public String toString() {
	// Prints the preference as its numeric code and leaves out the search flag.
	return PS_MANAGE_PACKAGE_DEPENDENCIES + " = " //$NON-NLS-1$
								+ managePackageDependencies + ", " //$NON-NLS-1$
								+ XML_PREFERENCE_ATTRIBUTE + " = " //$NON-NLS-1$
								+ packageDependencyPreference;
}
public ProjectSettings(IProject project) {
	ProjectScope projectScope = new ProjectScope(project);
	IEclipsePreferences eclipsePrefs = projectScope.getNode("com.ibm.pvc.tools.bde");
	// Keys absent from the node fall back to the defaults, so a project with nothing saved gets
	// true, true and 0.
	this.searchPackageDependencies = eclipsePrefs.getBoolean(PS_SEARCH_PACKAGE_DEPENDENCIES, defaultSearchPackageDependencies());
	this.managePackageDependencies = eclipsePrefs.getBoolean(PS_MANAGE_PACKAGE_DEPENDENCIES, defaultManagePackageDependencies());
	this.packageDependencyPreference = eclipsePrefs.getInt(PS_PACKAGE_DEPENDENCIES_PREFERENCE, defaultPackageDependencyPreference());
}

public boolean save(IProject project) {
	ProjectScope projectScope = new ProjectScope(project);
	IEclipsePreferences eclipsePrefs = projectScope.getNode("com.ibm.pvc.tools.bde");
	eclipsePrefs.putBoolean(PS_SEARCH_PACKAGE_DEPENDENCIES, this.searchPackageDependencies);
	eclipsePrefs.putBoolean(PS_MANAGE_PACKAGE_DEPENDENCIES, this.managePackageDependencies);
	eclipsePrefs.putInt(PS_PACKAGE_DEPENDENCIES_PREFERENCE, this.packageDependencyPreference);
	try {
		// Only a BackingStoreException from flush makes save return false; ESProject relies on
		// this result before it deletes the .esProject file.
		eclipsePrefs.flush();
	} catch (BackingStoreException bse) {
		return false;
	}
	return true;
}

}
