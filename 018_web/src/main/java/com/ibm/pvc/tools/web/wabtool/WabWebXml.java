package com.ibm.pvc.tools.web.wabtool;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A web application's web.xml, for the settings the WAB tools change in it: the context parameter that tells the
 * JSF implementation whether to check the JSPs for updates.
 */
public class WabWebXml {

	public static final String JSF_JSP_UPDATE_CHECK = "com.ibm.ws.jsf.JSP_UPDATE_CHECK"; //$NON-NLS-1$
	/** Elements of web-app that come before the context parameters (servlet 2.3 order). */
	private static final String PRECEDING = " icon display-name description distributable context-param "; //$NON-NLS-1$

	private final File file;
	private Document document;

	public WabWebXml(File file) {
		this.file = file;
	}

	/** Reads the file (its DTD is not fetched). */
	public void open() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		document = factory.newDocumentBuilder().parse(file);
	}

	/** Sets the context parameter, adding it in its place among web-app's elements if it is missing. */
	public void setJsfJspUpdateCheck(boolean check) {
		Element webApp = document.getDocumentElement();
		Node before = null;
		for (Node child = webApp.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String name = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
			if (name.equals("context-param") && JSF_JSP_UPDATE_CHECK.equals(text(child, "param-name"))) { //$NON-NLS-1$ //$NON-NLS-2$
				element(child, "param-value").setTextContent(String.valueOf(check)); //$NON-NLS-1$
				return;
			}
			if (before == null && PRECEDING.indexOf(" " + name + " ") < 0) //$NON-NLS-1$ //$NON-NLS-2$
				before = child;
		}
		Element param = create("context-param"); //$NON-NLS-1$
		param.appendChild(create("param-name")).setTextContent(JSF_JSP_UPDATE_CHECK); //$NON-NLS-1$
		param.appendChild(create("param-value")).setTextContent(String.valueOf(check)); //$NON-NLS-1$
		webApp.insertBefore(param, before);
	}

	/** Writes the document back to the file, with its document type. */
	public void save() throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		DocumentType type = document.getDoctype();
		if (type != null && type.getPublicId() != null) {
			transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, type.getPublicId());
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, type.getSystemId());
		}
		transformer.transform(new DOMSource(document), new StreamResult(file));
	}

	private Element create(String name) {
		return document.createElementNS(document.getDocumentElement().getNamespaceURI(), name);
	}

	private static Element element(Node parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE
					&& name.equals(child.getLocalName() != null ? child.getLocalName() : child.getNodeName()))
				return (Element) child;
		Element created = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), name);
		parent.appendChild(created);
		return created;
	}

	private static String text(Node parent, String name) {
		return element(parent, name).getTextContent().trim();
	}
}
