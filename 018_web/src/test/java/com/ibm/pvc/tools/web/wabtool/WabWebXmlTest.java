/*
 * Writes a servlet 2.3 web.xml with a DOCTYPE, a display-name and a servlet, then runs open,
 * setJsfJspUpdateCheck and save twice. It then checks that the DOCTYPE survived and that exactly
 * one parameter, set to true, sits between display-name and servlet.
 */
package com.ibm.pvc.tools.web.wabtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The web.xml change of the launch preparation: the JSF JSP update check is turned off in place. */
public class WabWebXmlTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theCheckGoesAmongTheContextParametersOnceAndKeepsTheDocumentType() throws Exception {
		File file = folder.newFile("web.xml");
		FileOutputStream out = new FileOutputStream(file);
		out.write(("<?xml version=\"1.0\"?>\n<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\""
				+ " \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n<web-app><display-name>x</display-name>"
				+ "<servlet><servlet-name>s</servlet-name><servlet-class>S</servlet-class></servlet></web-app>").getBytes("UTF-8"));
		out.close();
		// The first pass adds the parameter as false. The second must find it and change it to
		// true rather than add another.
		for (int i = 0; i < 2; i++) {
			WabWebXml xml = new WabWebXml(file);
			xml.open();
			xml.setJsfJspUpdateCheck(i == 1);
			xml.save();
		}
		// Removing whitespace between tags keeps the checks independent of any indentation the
		// save writes.
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8").replaceAll(">\\s+<", "><");
		assertTrue(text, text.indexOf("web-app_2_3.dtd") > 0);
		// Splitting around one occurrence gives two pieces, so the count is 2 - 1 = 1.
		assertEquals(text, 1, text.split("JSP_UPDATE_CHECK").length - 1);
		assertTrue(text, text.indexOf("</display-name><context-param><param-name>com.ibm.ws.jsf.JSP_UPDATE_CHECK</param-name>"
				+ "<param-value>true</param-value></context-param><servlet>") > 0);
	}
}
