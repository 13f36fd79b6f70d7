/*
 * Loads one feature directory by parsing its feature.xml once, in the constructor, and keeps the
 * id, version and three id lists for the getters. The constructor calls parse, which fills every
 * field except dependentFeatures; that array stays null until the registry calls
 * setDependentFeatures after all features are loaded. A missing or malformed manifest makes parse
 * throw SAXException or IOException out of the constructor. Parser configuration failures are only
 * printed, which leaves id and version as empty strings and the arrays null. Equality depends only
 * on the id, so two versions of one feature compare equal.
 */
package com.ibm.pvc.tools.platformbuilder.feature;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ExternalFeatureImpl implements IExternalFeature {

	private static final String FEATURE_MINIFEST = "feature.xml";
	// feature attribute
	private static final String ID = "id";
	private static final String VERSION = "version";
	private static final String REQ_FEATURE_TAG = "includes";

	// required plugin attribute
	private static final String REQ_PLUGINS_TAG = "requires";
	private static final String REQ_ELEMENT_ID_TAG = "import";
	private static final String REQ_PLUGIN_ID_ATTR_TAG = "plugin";
	private static final String REQ_FEATURE_ID_ATTR_TAG = "feature";
	private static final String REF_PLUGIN_TAG = "plugin";
	/**
	 * Feature directory; feature.xml is read from directly inside it, and getInstallLocation
	 * returns its absolute path.
	 */
	private File location;

	private String id = "";
	private String version = "";
	/**
	 * Required features come from the feature attributes of requires/import elements, and required
	 * plugins from the plugin attributes of the same imports. Referenced plugins come from plugin
	 * elements. Each array stays null if parse stops before reaching it.
	 */
	private String[] requiredFeatures;
	private String[] requiredPlugins;
	private String[] referencedPlugins;

	private IExternalFeature[] dependentFeatures;

	public ExternalFeatureImpl(File location) throws SAXException,
			IOException {
		super();
		this.location = location;
		parse();
	}

	/**
	 * Reads the feature manifest found in the feature directory.
	 */
	private void parse() throws SAXException, IOException {
		DocumentBuilderFactory factory = null;
		DocumentBuilder parser = null;
		Document featuredoc = null;
		try {
			factory = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs out of the manifest parsing
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Reached only if all three setFeature calls succeed; a feature the parser doesn't
			// support throws ParserConfigurationException, and the catch below skips the whole
			// manifest read.
			parser = factory.newDocumentBuilder();
			// The manifest must sit directly in the directory, as <location>/feature.xml; a
			// missing file makes parse throw, and the constructor fails.
			String path = location.getAbsolutePath() + File.separator
					+ FEATURE_MINIFEST;
			featuredoc = parser.parse(new File(path));
			Element rootnode = featuredoc.getDocumentElement();
			// getAttribute returns an empty string, not null, when the root lacks the attribute,
			// so id and version are never null once this runs.
			id = rootnode.getAttribute(ID);
			version = rootnode.getAttribute(VERSION);
			requiredFeatures = findReqFeatures(rootnode);
			requiredPlugins = findReqPlugins(rootnode);
			referencedPlugins = findReferencedPlugins(rootnode);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gathers the feature attribute of every import element nested anywhere under any requires
	 * element. getAttribute gives an empty string for an import that names only a plugin, so each
	 * such import still adds one entry.
	 */
	private String[] findReqFeatures(Element rootnode) {
		List reqFature = new ArrayList();
		NodeList requiredFeaturePluginNodes = rootnode
				.getElementsByTagName(REQ_PLUGINS_TAG);
		if (requiredFeaturePluginNodes == null)
			return new String[0];
		for (int i = 0; i < requiredFeaturePluginNodes.getLength(); i++) {
			Node reqNode = requiredFeaturePluginNodes.item(i);
			if (reqNode == null || !(reqNode instanceof Element))
				continue;
			NodeList features = ((Element) reqNode)
					.getElementsByTagName(REQ_ELEMENT_ID_TAG);
			if (features != null) {
				for (int n = 0; n < features.getLength(); n++) {
					Node feature = features.item(n);
					if (feature != null && feature instanceof Element)
						reqFature.add(((Element) feature)
								.getAttribute(REQ_FEATURE_ID_ATTR_TAG));
				}
			}
		}
		return (String[]) reqFature.toArray(new String[reqFature.size()]);
	}

	/**
	 * Same walk as findReqFeatures but reads the plugin attribute, so for <import feature="x"/>
	 * this list gets an empty string while the feature list gets x.
	 */
	private String[] findReqPlugins(Element rootnode) {
		List reqPlugins = new ArrayList();
		NodeList requiredFeaturePluginNodes = rootnode
				.getElementsByTagName(REQ_PLUGINS_TAG);
		if (requiredFeaturePluginNodes == null)
			return new String[0];
		for (int i = 0; i < requiredFeaturePluginNodes.getLength(); i++) {
			Node reqNode = requiredFeaturePluginNodes.item(i);
			if (reqNode == null || !(reqNode instanceof Element))
				continue;
			NodeList plugins = ((Element) reqNode)
					.getElementsByTagName(REQ_ELEMENT_ID_TAG);
			if (plugins != null) {
				for (int n = 0; n < plugins.getLength(); n++) {
					Node plugin = plugins.item(n);
					if (plugin != null && plugin instanceof Element)
						reqPlugins.add(((Element) plugin)
								.getAttribute(REQ_PLUGIN_ID_ATTR_TAG));
				}
			}
		}
		return (String[]) reqPlugins.toArray(new String[reqPlugins.size()]);
	}

	/**
	 * getElementsByTagName searches all descendants, so every plugin element in the manifest adds
	 * its id attribute, in document order.
	 */
	private String[] findReferencedPlugins(Element rootnode) {
		List reqBundles = new ArrayList();
		NodeList bundles = rootnode.getElementsByTagName(REF_PLUGIN_TAG);
		if (bundles == null)
			return new String[0];
		for (int n = 0; n < bundles.getLength(); n++) {
			Node bundle = bundles.item(n);
			if (bundle != null && bundle instanceof Element)
				reqBundles.add(((Element) bundle).getAttribute(ID));
		}
		return (String[]) reqBundles.toArray(new String[reqBundles.size()]);
	}

	/**
	 * @return Returns the installLocation.
	 */
	public String getInstallLocation() {
		return location.getAbsolutePath();
	}

	/**
	 * @return Returns the id.
	 */
	public String getID() {
		return id;
	}

	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return version;
	}

	public String[] getRequiredFeatureIDs() {
		return requiredFeatures;
	}

	public String[] getRequiredPluginIDs() {
		return requiredPlugins;
	}

	public String[] getReferencedPluginIDs() {
		return referencedPlugins;
	}

	/**
	 * Null until ExternalFeatureRegistry.initialize has run; afterwards it holds this feature
	 * first, then its transitive requirements.
	 */
	public IExternalFeature[] getDependentFeatures() {
		return dependentFeatures;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof ExternalFeatureImpl))
			return false;
		ExternalFeatureImpl feature = (ExternalFeatureImpl) obj;
		// Only the id is compared and the version is ignored, so the registry's List.contains
		// treats versions 1.0 and 2.0 of one feature as the same entry.
		if (id == null ? feature.id == null : id.equals(feature.id))
			return true;
		return false;
	}

	/**
	 * Package-private, so only code in this package, such as the registry, can set the dependency
	 * closure.
	 */
	void setDependentFeatures(IExternalFeature[] dependentFeatures) {
		this.dependentFeatures = dependentFeatures;
	}
}
