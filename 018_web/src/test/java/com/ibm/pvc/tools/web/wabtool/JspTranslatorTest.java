/*
 * Tests JspTranslator by building a WebContent folder in a JUnit temporary folder, running
 * translateWarExternally with options whose tool classpath lists the jars in target/classes/jspc,
 * and checking the class files under WEB-INF/classes/cynovik. It also checks that one uncompilable
 * JSP makes the run return false, and tests the static package and class name helpers.
 */
package com.ibm.pvc.tools.web.wabtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The JSP builder's translation step: JSPs to compiled servlets named as the web container's JSP processor looks them up. */
public class JspTranslatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The JSP compiler libraries as the plug-in carries them (target/classes/jspc). */
	private static CommandOptions options() {
		// The path is relative to the working directory, so the tests expect to run from the
		// module root.
		File[] jars = new File("target/classes/jspc").listFiles();
		// Sorting fixes the classpath order regardless of the order the file system lists the jars
		// in.
		Arrays.sort(jars);
		StringBuffer classpath = new StringBuffer();
		// Puts a separator before every jar except the first, giving for example a.jar:b.jar on
		// Unix.
		for (int i = 0; i < jars.length; i++)
			classpath.append(i == 0 ? "" : File.pathSeparator).append(jars[i].getAbsolutePath());
		CommandOptions options = new CommandOptions();
		options.setOptionType(CommandOptions.COMPILE);
		options.setToolClasspath(classpath.toString());
		return options;
	}

	private File write(File root, String path, String text) throws Exception {
		File file = new File(root, path);
		// Creating parent folders lets nested paths such as WEB-INF/classes/cynovik be written
		// directly.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	@Test
	public void translatesAndCompilesUnderTheContainersNames() throws Exception {
		File web = folder.newFolder("WebContent");
		write(web, "WEB-INF/web.xml", "<web-app version=\"2.4\" xmlns=\"http://java.sun.com/xml/ns/j2ee\"/>");
		write(web, "hello.jsp", "<html><body>Hello ${param.name} <%= 1 + 2 %></body></html>");
		write(web, "sub_dir/page-two.jsp", "<%@ page contentType=\"text/plain\" %>two");
		// A leftover class file in the output package lets the test check that a new translation
		// clears earlier output.
		write(web, "WEB-INF/classes/cynovik/_stale.class", "old");

		assertTrue(new JspTranslator().translateWarExternally(web.getAbsolutePath(), options()));

		File classes = new File(web, "WEB-INF/classes/cynovik");
		assertTrue(new File(classes, "_hello.class").isFile());
		// The subfolder becomes a subpackage, and the hyphen in page-two is mangled in the class
		// name.
		assertTrue(new File(classes, "sub_dir/_page_002dtwo.class").isFile());
		assertFalse("an earlier translation is removed", new File(classes, "_stale.class").exists());
	}

	@Test
	public void aJspThatDoesNotCompileFailsTheTranslation() throws Exception {
		File web = folder.newFolder("WebContent");
		// The expression uses an undeclared variable, so the generated servlet fails to compile;
		// good.jsp shows that one bad page fails the whole run.
		write(web, "bad.jsp", "<%= undefinedVariable %>");
		write(web, "good.jsp", "fine");
		assertFalse(new JspTranslator().translateWarExternally(web.getAbsolutePath(), options()));
	}

	@Test
	public void namesFollowTheContainersNameMangling() {
		assertEquals("cynovik", JspTranslator.getPackageName("/index.jsp"));
		// The expected name mangles the hyphen in a-b and puts an underscore before the class
		// folder.
		assertEquals("cynovik.a_002db._class", JspTranslator.getPackageName("/a-b/class/x.jsp"));
		assertEquals("__9_002dlives", JspTranslator.getClassName("/dir/9-lives.jsp"));
	}
}
