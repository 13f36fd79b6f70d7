// Stand-in for the J2EE tooling's EJB model (com.ibm.etools.ejb.EJBJar), read from a project's ejb-jar.xml.
package com.ibm.etools.ejb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The beans and relationships of an ejb-jar.xml. The module version is 11, 20 or 21, from the DOCTYPE (EJB 1.1 or
 * 2.0 DTD) or the version attribute (2.1 schema).
 */
public class EJBJar {

	private final List enterpriseBeans = new ArrayList();
	private Relationships relationships;
	private int versionID = 20;

	/** Parses a deployment descriptor; its DTD is not fetched. */
	public static EJBJar read(InputStream in) throws Exception {
		// The real EJBJar is an EMF model interface that the tooling loads through its resources,
		// and it has no such method. This stub builds its beans and relations itself from the DOM
		// of the descriptor.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new ByteArrayInputStream(new byte[0]));
			}
		});
		Document document = builder.parse(in);
		EJBJar jar = new EJBJar();
		Element root = document.getDocumentElement();
		DocumentType doctype = document.getDoctype();
		String version = root.getAttribute("version"); //$NON-NLS-1$
		if (version.length() > 0)
			jar.versionID = (int) Math.round(Double.parseDouble(version) * 10);
		else if (doctype != null && String.valueOf(doctype.getPublicId()).indexOf("1.1") != -1) //$NON-NLS-1$
			jar.versionID = 11;
		Element beans = child(root, "enterprise-beans"); //$NON-NLS-1$
		Map entities = new HashMap();
		for (Node n = beans == null ? null : beans.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			EnterpriseBean bean;
			if ("entity".equals(e.getNodeName()) && "Container".equals(text(e, "persistence-type"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String cmpVersion = text(e, "cmp-version"); //$NON-NLS-1$
				boolean version2 = cmpVersion == null ? jar.versionID >= 20 : cmpVersion.startsWith("2"); //$NON-NLS-1$
				ContainerManagedEntity cmp = new ContainerManagedEntity(e.getNodeName(), version2 ? 20 : 11,
						text(e, "abstract-schema-name"), version2); //$NON-NLS-1$
				for (Node f = e.getFirstChild(); f != null; f = f.getNextSibling())
					if ("cmp-field".equals(f.getNodeName())) //$NON-NLS-1$
						cmp.getPersistentAttributes().add(
								new CMPAttribute(text((Element) f, "field-name"), text((Element) f, "description"))); //$NON-NLS-1$ //$NON-NLS-2$
				bean = cmp;
			} else {
				bean = new EnterpriseBean(e.getNodeName(), jar.versionID);
				bean.beanManaged = "Bean".equals(text(e, "persistence-type")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			bean.name = text(e, "ejb-name"); //$NON-NLS-1$
			bean.ejbClassName = text(e, "ejb-class"); //$NON-NLS-1$
			bean.homeInterfaceName = text(e, "home"); //$NON-NLS-1$
			bean.remoteInterfaceName = text(e, "remote"); //$NON-NLS-1$
			bean.localHomeInterfaceName = text(e, "local-home"); //$NON-NLS-1$
			bean.localInterfaceName = text(e, "local"); //$NON-NLS-1$
			jar.enterpriseBeans.add(bean);
			entities.put(bean.name, bean);
		}
		Element relations = child(root, "relationships"); //$NON-NLS-1$
		if (relations != null) {
			jar.relationships = new Relationships();
			for (Node n = relations.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!"ejb-relation".equals(n.getNodeName())) //$NON-NLS-1$
					continue;
				EJBRelationshipRole[] roles = new EJBRelationshipRole[2];
				int count = 0;
				for (Node r = n.getFirstChild(); r != null && count < 2; r = r.getNextSibling()) {
					if (!"ejb-relationship-role".equals(r.getNodeName())) //$NON-NLS-1$
						continue;
					Element source = child((Element) r, "relationship-role-source"); //$NON-NLS-1$
					Element cmr = child((Element) r, "cmr-field"); //$NON-NLS-1$
					roles[count++] = new EJBRelationshipRole(
							(EnterpriseBean) entities.get(source == null ? null : text(source, "ejb-name")), //$NON-NLS-1$
							cmr == null ? null : new CMRField(text(cmr, "cmr-field-name"))); //$NON-NLS-1$
				}
				jar.relationships.getEjbRelations().add(
						new EJBRelation(text((Element) n, "ejb-relation-name"), roles[0], roles[1])); //$NON-NLS-1$
			}
		}
		return jar;
	}

	static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getNodeName()))
				return (Element) n;
		return null;
	}

	/** The trimmed text of the first child element of that name, or null. */
	static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent().trim();
	}

	public int getVersionID() {
		return versionID;
	}

	public List getEnterpriseBeans() {
		return enterpriseBeans;
	}

	public EnterpriseBean getEnterpriseBeanNamed(String name) {
		for (Iterator it = enterpriseBeans.iterator(); it.hasNext();) {
			EnterpriseBean bean = (EnterpriseBean) it.next();
			if (bean.getName().equals(name))
				return bean;
		}
		return null;
	}

	/** The relationships section, or null when the descriptor has none. */
	public Relationships getRelationshipList() {
		return relationships;
	}
}
