/*
 * Checks that scanning an ejb-jar descriptor reports its unsupported features. The descriptor
 * below holds one case of each kind next to a supported bean; the test tallies the reports by
 * their type and searches all their messages for bean names and positions.
 */
package com.ibm.pvc.txncontainer.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class EJBDeploymentDescriptorScannerTest {

	/**
	 * Cart is stateful, Item has an EJB QL query and a security-identity, and Listener is
	 * message-driven; Greeter, a stateless session bean, is the one supported bean.
	 */
	private static final String DESCRIPTOR = "<?xml version=\"1.0\"?>\n"
			+ "<ejb-jar><enterprise-beans>\n"
			+ "<session><ejb-name>Cart</ejb-name><session-type>Stateful</session-type></session>\n"
			+ "<session><ejb-name>Greeter</ejb-name><session-type>Stateless</session-type></session>\n"
			+ "<entity><ejb-name>Item</ejb-name><query><ejb-ql>SELECT OBJECT(i) FROM Item i</ejb-ql></query>\n"
			+ "<security-identity><use-caller-identity/></security-identity></entity>\n"
			+ "<message-driven><ejb-name>Listener</ejb-name></message-driven>\n"
			+ "</enterprise-beans>\n"
			+ "</ejb-jar>\n";

	/** Each unsupported feature is reported once, with its kind, and a supported bean is not. */
	@Test
	public void reportsEachUnsupportedFeature() throws Exception {
		UnsupportedEJBFeature[] features = EJBDeploymentDescriptorScanner
				.scanFile(new ByteArrayInputStream(DESCRIPTOR.getBytes("UTF-8")));

		// Indexed by getType(), so every reported type must lie in 0 to 4; a larger one throws
		// ArrayIndexOutOfBoundsException.
		int[] count = new int[5];
		StringBuffer messages = new StringBuffer();
		for (int i = 0; i < features.length; i++) {
			count[features[i].getType()]++;
			messages.append(features[i].getGeneratedErrorMessage()).append('\n');
		}
		// Every report is joined into the failure text, so a wrong count shows what was actually
		// found.
		assertEquals(messages.toString(), 1, count[UnsupportedEJBFeature.STATEFUL_SESSION_BEAN]);
		assertEquals(messages.toString(), 1, count[UnsupportedEJBFeature.EJB_QL]);
		assertEquals(messages.toString(), 1, count[UnsupportedEJBFeature.MESSAGE_DRIVEN_BEAN]);
		assertEquals(messages.toString(), 1, count[UnsupportedEJBFeature.SECURITY_TAG]);
		assertTrue(messages.toString(), messages.indexOf("Cart (ejb-jar.xml:3)") >= 0);
		assertTrue(messages.toString(), messages.indexOf("not supporting stateful session beans") >= 0);
		assertTrue(messages.toString(), messages.indexOf("Greeter") == -1);
	}
}
