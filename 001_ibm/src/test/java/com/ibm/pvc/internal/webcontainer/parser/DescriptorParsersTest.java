/*
 * Tests two descriptor parsers. PortletXmlParser turns the role refs, constraints and roles of a
 * portlet.xml into a WebAppConfiguration. WebExtXmlParser reads the auto-encoding flags of an
 * ibm-web-ext descriptor.
 */
package com.ibm.pvc.internal.webcontainer.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.pvc.internal.webcontainer.security.util.SecurityConstraints;
import com.ibm.pvc.internal.webcontainer.security.util.SecurityRole;
import com.ibm.pvc.internal.webcontainer.security.util.SecurityRoleRef;
import com.ibm.pvc.internal.webcontainer.webapp.WebAppConfiguration;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

/** portlet.xml security and ibm-web-ext flags into the configuration. */
public class DescriptorParsersTest {

	/**
	 * One portlet named Mail with a role ref from boss to manager, a constraint on the Mail
	 * portlet whose transport guarantee is padded with spaces, and one declared role.
	 */
	private static final String PORTLET_XML = "<?xml version=\"1.0\"?><portlet-app>"
			+ "<portlet><portlet-name>Mail</portlet-name>"
			+ "<security-role-ref><role-name>boss</role-name><role-link>manager</role-link></security-role-ref></portlet>"
			+ "<security-constraint><portlet-collection><portlet-name>Mail</portlet-name></portlet-collection>"
			+ "<user-data-constraint><transport-guarantee> CONFIDENTIAL </transport-guarantee></user-data-constraint></security-constraint>"
			+ "<security-role><role-name>manager</role-name></security-role>"
			+ "</portlet-app>";

	@Test
	public void portletSecurityGoesIntoTheConfiguration() throws Exception {
		WebAppConfiguration config = new WebAppConfiguration("portal");
		new PortletXmlParser(SAXParserFactory.newInstance(), config).parsePortletXml(new ByteArrayInputStream(PORTLET_XML.getBytes("UTF-8")));

		// The constraint declared for the Mail portlet is expected to cover paths under /Mail/; it
		// is found through the configuration's URL-pattern matcher.
		SecurityConstraints mail = config.getSecurityConstraints("/Mail/inbox");
		// The spaces around CONFIDENTIAL are expected to be trimmed.
		assertEquals("CONFIDENTIAL", mail.getDataConstraint().getTransportGuarantee());
		// No constraint names News, so a path under it matches none.
		assertNull(config.getSecurityConstraints("/News/x"));
		SecurityRoleRef ref = (SecurityRoleRef) config.getSecurityRoleRefList().get(0);
		// The portlet name serves as the servlet name of the role ref.
		assertEquals("Mail", ref.getServletName());
		assertEquals("manager", ref.getRoleLink());
		assertEquals("manager", ((SecurityRole) config.getSecurityRoles().get(0)).getRoleName());
	}

	@Test
	public void webExtensionFlagsAreClearedOnlyByFalse() throws Exception {
		WebExtXmlParser parser = new WebExtXmlParser(SAXParserFactory.newInstance());
		// The values "FALSE" and "yes" show the rule: uppercase FALSE still clears its flag, while
		// yes, not being false, leaves its flag set.
		parser.parseWebExtXml(new ByteArrayInputStream(("<webappext:WebAppExtension xmlns:webappext=\"webappext.xmi\" "
				+ "autoResponseEncoding=\"FALSE\" autoRequestEncoding=\"yes\"/>").getBytes("UTF-8")));
		assertFalse(parser.isAutoResponseEncoding());
		assertTrue(parser.isAutoRequestEncoding());
	}
}
