/*
 * JCL describes a Java class library choice made of a display name, one of four type codes and a
 * spec string. getJCLAsPath turns that choice into a classpath container path. fromXMLElement and
 * toXMLElement convert it to and from a DOM "JCL" element, with Name and Type as attributes and
 * the spec as text content. The constructor rejects a null name or an unknown type and stores a
 * null spec as "", so equals and hashCode can call methods on both strings without null checks.
 */
package com.ibm.pvc.tools.bde.platform;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class JCL {

	// my type constants
	public final static int TYPE_ECLIPSE_JRE = 1;
	public final static int TYPE_J9_WME = 2;
	public final static int TYPE_J9_WCE = 3;
	public final static int TYPE_STANDARD_JRE = 4;
	
	// my constants for finding JREs
	
	public final static String ECLIPSE_JRE_CONTAINER = JavaRuntime.JRE_CONTAINER;
	public final static String J9_WME_CONTAINER = "com.ibm.ive.j9.containers.J2ME_CONTAINER";
	public final static String J9_WCE_CONTAINER = "com.ibm.ive.j9.containers.WCE_CONTAINER";

	// my data
	private String name;
	private int type;
	private String spec;
	
	
	/**
	 * @param name
	 * @param type
	 * @param spec
	 */
	public JCL(String name, int type, String spec) {
		// A null name is rejected here because equals and hashCode call name.equals and
		// name.hashCode without checking for null.
		if (name == null)
			throw new RuntimeException("param name cannot be null");
		this.name = name;
		// Only the four TYPE_ constants pass this check, so the placeholder 0 that fromXMLElement
		// starts from can never reach a stored instance.
		if (!(type == TYPE_ECLIPSE_JRE || type == TYPE_J9_WCE || type == TYPE_J9_WME || type == TYPE_STANDARD_JRE))
			throw new RuntimeException("param type must be one of TYPE_ECLIPSE_JRE, TYPE_J9_WCE, or TYPE_J9_WME");
		this.type = type;
		// A null spec is stored as "", which lets getSpec, equals, hashCode and toXMLElement use
		// the spec directly.
		if (spec == null)
			spec = "";
		this.spec = spec;
	}
	
	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return type (one of TYPE_ECLIPSE_JRE, TYPE_J9_WME, TYPE_J9_WCE, TYPE_STANDARD_JRE)
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return spec (may return empty string but will not return null)
	 */
	public String getSpec() {
		return spec;
	}
	
	/**
	 * @return classpath path for JCL
	 */
	public IPath getJCLAsPath(IVMInstall install) {
		IPath path;
		
		// Each type picks a container root. For example, TYPE_J9_WME with spec "foo" gives
		// J9_WME_CONTAINER/foo, while TYPE_STANDARD_JRE with an install named "jre1" gives
		// ECLIPSE_JRE_CONTAINER/org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType/jre1.
		switch (type) {
			case TYPE_ECLIPSE_JRE:
				path = new Path(ECLIPSE_JRE_CONTAINER);
				break;
			case TYPE_STANDARD_JRE:
				// path built on StandardVMType
				path = new Path(ECLIPSE_JRE_CONTAINER);
				if (install != null) // if null, default will be referenced from JDT preferences
					path = path.append("org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType").append(install.getName());
				break;
			case TYPE_J9_WME:
				path = new Path(J9_WME_CONTAINER);
				path = path.append("/" + spec);
				break;
			case TYPE_J9_WCE:
				path = new Path(J9_WCE_CONTAINER);
				path = path.append("/" + spec);
				break;
			// The constructor has already restricted type to the four cases above, so this branch
			// is only a guard.
			default:
				throw new RuntimeException("Unrecognized type");
		}
		return path;
	}
	////////////////////////////////////////////////////////////////////////
	
	///////////////////////////////////////////////////////////////////////
	// Utility methods
	
	static final String XML_JCL = "JCL";

	private final static String XML_NAME = "Name";
	private final static String XML_TYPE = "Type";
	private final static String XML_TYPE_VALUES_JCL_TYPE_ECLIPSE_JRE = "ECLIPSE_JRE";
	private final static String XML_TYPE_VALUES_TYPE_J9_WME = "J9_WME";
	private final static String XML_TYPE_VALUES_TYPE_J9_WCE = "J9_WCE";
	private final static String XML_TYPE_VALUES_TYPE_STANDARD_JRE = "STANDARD_JRE";

	/**
	 * @param xmlElement
	 * @return JCL instance
	 * @throws RuntimeException if the element is not a valid JCL element
	 */
	protected static JCL fromXMLElement(Element xmlElement, ResourceBundle profileMessages) {
		// The element name must match "JCL" exactly, with case counted.
		if (!xmlElement.getNodeName().equals(XML_JCL))
			throw new RuntimeException("xmlElement must be a " + XML_JCL + " (it was \""
					+ xmlElement.getNodeName() + "\")");
		String name = null;
		if (xmlElement.getAttributes().getNamedItem(XML_NAME) != null) { // required (XML
			// schema)
			name = xmlElement.getAttributes().getNamedItem(XML_NAME)
					.getNodeValue();
		}
		if (name == null)
			throw new RuntimeException("Attribute " + XML_NAME + " cannot be empty");
		String typeString = null;
		if (xmlElement.getAttributes().getNamedItem(XML_TYPE) != null) { // required (XML
			// schema)
			typeString = xmlElement.getAttributes().getNamedItem(XML_TYPE)
					.getNodeValue();
		}
		if (typeString == null)
			throw new RuntimeException("Attribute " + XML_TYPE + " cannot be empty");

		// 0 is only a starting value: each Type string that none of the case-sensitive equals
		// checks below matches throws before the constructor is called.
		int type = 0;
		if (typeString.equals(XML_TYPE_VALUES_JCL_TYPE_ECLIPSE_JRE))
			type = TYPE_ECLIPSE_JRE;
		else if (typeString.equals(XML_TYPE_VALUES_TYPE_J9_WCE))
			type = TYPE_J9_WCE;
		else if (typeString.equals(XML_TYPE_VALUES_TYPE_J9_WME))
			type = TYPE_J9_WME;
		else if (typeString.equals(XML_TYPE_VALUES_TYPE_STANDARD_JRE))
			type = TYPE_STANDARD_JRE;
		else {
			throw new RuntimeException("Attribute " + XML_TYPE + " must be one of: " + XML_TYPE_VALUES_JCL_TYPE_ECLIPSE_JRE+ ", " + XML_TYPE_VALUES_TYPE_J9_WCE + ", " + XML_TYPE_VALUES_TYPE_J9_WME + ", " + XML_TYPE_VALUES_TYPE_STANDARD_JRE);
		}
		
		// The spec is read from the node value of the first child, which is the text when that
		// child is a text node. With no child, spec stays null and the constructor turns it into
		// "".
		String spec = null;
		if (xmlElement.getFirstChild() != null)
			spec = xmlElement.getFirstChild().getNodeValue();
		
		// The name is passed through resolveNLString with the profile bundle only after both
		// attributes have been validated.
		name = PlatformProfileReader.resolveNLString(name, profileMessages);

		return new JCL(name, type, spec);
	}
	
	/**
	 * @param jcl
	 * @param xmlDoc
	 * @return xmlElement
	 * @throws RuntimeException if the JCL type is not recognized
	 */
	protected static Element toXMLElement(JCL jcl, Document xmlDoc) {
		Element xmlElement;
		xmlElement = xmlDoc.createElement(XML_JCL);
		xmlElement.setAttribute(XML_NAME, jcl.getName());
		String typeString;
		// This maps each type code to the same Type strings that fromXMLElement accepts, so a
		// written element can be read back to an equal JCL.
		switch (jcl.getType()) {
			case TYPE_ECLIPSE_JRE: typeString = XML_TYPE_VALUES_JCL_TYPE_ECLIPSE_JRE; break;
			case TYPE_J9_WME: typeString = XML_TYPE_VALUES_TYPE_J9_WME; break;
			case TYPE_J9_WCE: typeString = XML_TYPE_VALUES_TYPE_J9_WCE; break;
			case TYPE_STANDARD_JRE: typeString = XML_TYPE_VALUES_TYPE_STANDARD_JRE; break;
			default:
				throw new RuntimeException("unrecognized type");
		}
		xmlElement.setAttribute(XML_TYPE, typeString);
		// An empty spec writes no text node; reading that element back gives a null spec, which
		// the constructor stores as "" again.
		if (jcl.getSpec().length() != 0) {
			Text text = xmlDoc.createTextNode(jcl.getSpec()); // for spec
			xmlElement.appendChild(text);
		}
		return xmlElement;
	}

	public boolean equals(Object other) {
		if (!(other instanceof JCL))
			return false;
		JCL jt = (JCL)other;
		if (name.equals(jt.name) &&
		type == jt.type &&
		spec.equals(jt.spec))
			return true;
		else
			return false;
	}
	
	public int hashCode() {
		// Equal instances have equal name, type and spec, so this sum is the same for any two
		// instances that equals accepts.
		return 0 + name.hashCode() + type + spec.hashCode();
	}
	
	public String toString() {
		return XML_NAME + "=" + name + " " + XML_TYPE + "= " + (type == TYPE_ECLIPSE_JRE ? XML_TYPE_VALUES_JCL_TYPE_ECLIPSE_JRE : type == TYPE_J9_WCE ? XML_TYPE_VALUES_TYPE_J9_WCE : type == TYPE_J9_WME ? XML_TYPE_VALUES_TYPE_J9_WME : type == TYPE_STANDARD_JRE ? XML_TYPE_VALUES_TYPE_STANDARD_JRE : "unrecognized: "  + type) + " spec = " + spec;
	}
}
