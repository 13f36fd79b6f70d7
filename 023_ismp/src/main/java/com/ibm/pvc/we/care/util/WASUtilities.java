package com.ibm.pvc.we.care.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the level and the security settings of an AppServer from its install tree:
 * <ul>
 * <li>level: the text of the first <code>version</code> element of
 * <code>&lt;location&gt;/properties/version/WAS.product</code>;</li>
 * <li>security: the root element of
 * <code>&lt;location&gt;/profiles/&lt;profile&gt;/config/cells/&lt;cell&gt;/security.xml</code>
 * (<code>&lt;location&gt;/config/cells/&lt;cell&gt;/security.xml</code> without a profile), whose
 * attribute <code>enabled</code> tells whether global security is on and whose attribute
 * <code>activeUserRegistry</code> names the active user registry (e.g. "LDAPUserRegistry_1").</li>
 * </ul>
 */
public class WASUtilities {

	/** The AppServer level installed at location, or null if no AppServer is recognised there. */
	public static String getWASLevel(String location) {
		Element product = readRoot(new File(location, "properties" + File.separator + "version"
				+ File.separator + "WAS.product"));
		if (product == null) {
			return null;
		}
		NodeList versions = product.getElementsByTagName("version");
		if (versions.getLength() == 0) {
			return null;
		}
		String level = versions.item(0).getTextContent().trim();
		return level.length() > 0 ? level : null;
	}

	public static boolean getGlobalSecurityEnabled(String location, String profile) {
		Element security = readSecurity(location, profile);
		return security != null && "true".equalsIgnoreCase(security.getAttribute("enabled"));
	}

	/** The active user registry's name, or null if the security settings can't be read or name none. */
	public static String getActiveUserRegistry(String location, String profile) {
		Element security = readSecurity(location, profile);
		if (security == null || !security.hasAttribute("activeUserRegistry")) {
			return null;
		}
		return security.getAttribute("activeUserRegistry");
	}

	private static Element readSecurity(String location, String profile) {
		File config = new File(location);
		if (profile != null && profile.length() > 0) {
			config = new File(new File(config, "profiles"), profile);
		}
		File[] cells = new File(new File(config, "config"), "cells").listFiles();
		for (int i = 0; cells != null && i < cells.length; i++) {
			Element security = readRoot(new File(cells[i], "security.xml"));
			if (security != null) {
				return security;
			}
		}
		return null;
	}

	private static Element readRoot(File file) {
		if (!file.isFile()) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception ex) {
			return null;
		}
	}
}
