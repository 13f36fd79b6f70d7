/*
 * Exercises the deploy libraries and the EMF model of the deployment file in a plain JVM. One test
 * loads a sample deployment document through the plug-in's resource set, reads and changes values,
 * saves, and validates the output against a schema on the test classpath. Three tests drive
 * JarTask with a filter and an added file, with a duplicate entry, and with a target that cannot
 * be written. The last runs a shell command through ExecCommand and logs a line with
 * FileLogWriter; write is the helper that puts UTF-8 text into a file.
 */
package com.ibm.pvc.tools.txn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.pvc.tools.txn.deploy.ExecCommand;
import com.ibm.pvc.tools.txn.deploy.FileLogWriter;
import com.ibm.pvc.tools.txn.deploy.JarTask;
import com.ibm.pvc.tools.txn.deploy.action.ESDeployException;
import com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot;
import com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType;
import com.ibm.pvc.tools.txn.edit.eejb.EjbivarType;
import com.ibm.pvc.tools.txn.edit.eejb.EntityType;
import com.ibm.pvc.tools.txn.edit.eejb.LinkTableType;
import com.ibm.pvc.tools.txn.edit.eejb.SsbType;
import com.ibm.pvc.tools.txn.util.FileUtil;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The eejb_deploy.xml model and the deploy libraries, outside the IDE. */
public class LibrariesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds one entity with a JDBC mapping and one CMP field, one session bean and one
	 * relationship link table, so each part of the model is read at least once below.
	 */
	static final String DEPLOY_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<eejb-deployment xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
		+ " <entity><ejb-name>Account</ejb-name><jndi-local-name>LOCAL_Account</jndi-local-name>"
		+ "<deployment-package>sample.bank</deployment-package>"
		+ "<deployed-local-object-name>IBMAccountLocal</deployed-local-object-name>"
		+ "<deployed-local-home-name>IBMAccountLocalHome</deployed-local-home-name>"
		+ "<jdbc-bean datasource-name=\"jdbc/sample\" table-name=\"ACCOUNT\"><deployed-class>AccountJDBC</deployed-class></jdbc-bean>"
		+ "<ejbivar dbColumnName=\"ID\"><cmp-field><field-name>id</field-name></cmp-field></ejbivar></entity>\n"
		+ " <ssb><ejb-name>Greeter</ejb-name><jndi-name>Greeter</jndi-name><deployment-package>sample.bank</deployment-package>"
		+ "<deployed-bean-name>IBMGreeter</deployed-bean-name><deployed-home-name>IBMGreeterHome</deployed-home-name></ssb>\n"
		+ " <cmr><deployment-package>sample.bank.cmr</deployment-package>"
		+ "<link-table relationship-id=\"Account.Owner.owner\" datasource-name=\"jdbc/sample\" table-name=\"ACCOUNT_OWNER\"/></cmr>\n"
		+ "</eejb-deployment>\n";

	@Test
	public void deploymentFileLoadsEditsAndSavesInTheDeployToolsGrammar() throws Exception {
		File file = tmp.newFile("eejb_deploy.xml");
		FileOutputStream out = new FileOutputStream(file);
		out.write(DEPLOY_XML.getBytes("UTF-8"));
		out.close();

		// The plug-in's resource set parses the file URI; true loads the document if it is not
		// loaded yet.
		Resource resource = TxnPlugin.getResourceSet().getResource(URI.createFileURI(file.getAbsolutePath()), true);
		// The resource's first root object is the document root that wraps the eejb-deployment
		// element.
		EejbDeploymentType deployment = ((DocumentRoot) resource.getContents().get(0)).getEejbDeployment();
		EntityType account = (EntityType) deployment.getEntity().get(0);
		assertEquals("Account", account.getEjbName());
		assertEquals("ACCOUNT", account.getJdbcBean().getTableName());
		assertEquals("AccountJDBC", account.getJdbcBean().getDeployedClass());
		EjbivarType ivar = (EjbivarType) account.getEjbivar().get(0);
		assertEquals("ID", ivar.getDbColumnName());
		assertEquals("Greeter", ((SsbType) deployment.getSsb().get(0)).getJndiName());
		assertEquals("ACCOUNT_OWNER", ((LinkTableType) deployment.getCmr().getLinkTable().get(0)).getTableName());

		// Changes one attribute on jdbc-bean and one on ejbivar, and both are looked for in the
		// saved text.
		account.getJdbcBean().setTableName("ACCOUNTS");
		ivar.setDbColumnName("ACCOUNT_ID");
		// The options map asks EMF to write UTF-8, which matches how the file is read back below.
		resource.save(Collections.singletonMap("ENCODING", "UTF-8"));

		// Read back as UTF-8 for the attribute checks; the schema check that follows throws, and
		// so fails the test, if the saved file breaks the schema.
		String saved = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(saved, saved.contains("table-name=\"ACCOUNTS\""));
		assertTrue(saved, saved.contains("dbColumnName=\"ACCOUNT_ID\""));
		// what the editor writes, the deploy tools read: it is valid in com.ibm.pvc.tools.txncontainer's schema
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
			.newSchema(getClass().getResource("/eejb_deployment.xsd")).newValidator().validate(new StreamSource(file));
	}

	@Test
	public void jarTaskJarsAFolderAndAddedFilesThatUnzipBack() throws Exception {
		File base = tmp.newFolder("bin");
		new File(base, "sample").mkdirs();
		write(new File(base, "sample/Account.class"), "class");
		write(new File(base, "sample/AccountFinder.class"), "finder");
		File descriptor = write(tmp.newFile("ejb-jar.xml"), "<ejb-jar/>");
		JarTask task = new JarTask();
		// Files ending in Finder.class are rejected, so AccountFinder.class must be missing from
		// the jar.
		task.setFilter(new FileFilter() {
			public boolean accept(File f) {
				return !f.getName().endsWith("Finder.class");
			}
		});
		// Files under this folder become entries named relative to it, as sample/Account.class
		// below shows.
		task.setBaseDIR(base.getCanonicalPath());
		// A file from outside the base folder is added under an entry name the caller chooses.
		task.addFile(descriptor, "ejbModule/META-INF/ejb-jar.xml");
		File jar = new File(tmp.getRoot(), "ejb-jar.jar");
		task.setJarName(jar.getPath());
		task.execute();

		File out = tmp.newFolder("out");
		FileUtil.unzip(jar, out);
		assertTrue(new File(out, "sample/Account.class").exists());
		assertTrue(!new File(out, "sample/AccountFinder.class").exists());
		// 10 is the byte length of "<ejb-jar/>", so the added file arrived whole.
		assertEquals(10, new File(out, "ejbModule/META-INF/ejb-jar.xml").length());
	}

	@Test
	public void jarTaskReportsTwoFilesForOneEntry() throws Exception {
		File base = tmp.newFolder("bin");
		new File(base, "META-INF").mkdirs();
		write(new File(base, "META-INF/ejb-jar.xml"), "<ejb-jar/>");
		File descriptor = write(tmp.newFile("ejb-jar.xml"), "<ejb-jar></ejb-jar>");
		JarTask task = new JarTask();
		task.setBaseDIR(base.getCanonicalPath());
		// The base folder already holds META-INF/ejb-jar.xml, and this maps another file to the
		// same entry name, so execute must throw an error that names the entry rather than pick
		// one file.
		task.addFile(descriptor, "META-INF/ejb-jar.xml");
		task.setJarName(new File(tmp.getRoot(), "ejb-jar.jar").getPath());
		try {
			task.execute();
			fail("two files were jarred as one entry without an error");
		} catch (ESDeployException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("META-INF/ejb-jar.xml") >= 0);
		}
	}

	@Test
	public void jarTaskReportsAJarItCannotFinish() throws Exception {
		// a device that is always full: the jar's directory cannot be written
		Assume.assumeTrue(new File("/dev/full").exists());
		// Skipped through Assume where /dev/full is missing, so other systems report the test as
		// skipped, not failed.
		JarTask task = new JarTask();
		task.setBaseDIR(tmp.newFolder("bin").getCanonicalPath());
		// Writes to /dev/full fail with a no-space error, so the jar cannot be completed and
		// execute must throw ESDeployException.
		task.setJarName("/dev/full");
		try {
			task.execute();
			fail("a jar that could not be written was reported as written");
		} catch (ESDeployException e) {
			// the write error
		}
	}

	@Test
	public void execCommandCollectsOutputAndExitCodeAndFileLogWriterWritesTheNamedFile() throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Shell syntax: one line to stdout, one redirected to stderr, then exit status 3; both
		// streams are expected in the same buffer, and waitFor returns the exit status.
		int code = new ExecCommand("echo deployed; echo problem 1>&2; exit 3", output).waitFor();
		// Results are asserted only on Linux; elsewhere the command still runs but is not checked.
		if (System.getProperty("os.name").equals("Linux")) {
			assertEquals(3, code);
			assertTrue(output.toString(), output.toString().contains("deployed") && output.toString().contains("problem"));
		}

		File log = new File(tmp.getRoot(), "deploy.log");
		// FileLogWriter takes its target file from this system property; it is cleared in finally
		// so later code does not log here.
		System.setProperty("etc.log.file.name", log.getPath());
		try {
			new FileLogWriter().write(LogPriority.ERROR, "CWPEC1202I: Done.");
		} finally {
			System.clearProperty("etc.log.file.name");
		}
		// Only the message id is checked, which leaves the line's layout to FileLogWriter.
		assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("CWPEC1202I"));
	}

	private static File write(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}
}
