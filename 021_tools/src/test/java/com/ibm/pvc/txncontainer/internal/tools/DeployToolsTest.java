package com.ibm.pvc.txncontainer.internal.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ibm.pvc.txncontainer.internal.tools.codegen.Compiler;
import com.ibm.pvc.txncontainer.internal.tools.codegen.JarStuff;
import com.ibm.pvc.txncontainer.internal.tools.codegen.ReflectionHelper;
import com.ibm.pvc.txncontainer.internal.tools.ejb.IntegratedDriver;
import com.ibm.pvc.txncontainer.internal.tools.orb.CodeGenerator;
import com.ibm.pvc.txncontainer.internal.tools.orb.GenerateStaticProxy;
import com.ibm.pvc.txncontainer.internal.tools.orb.ProxyGenerator;

/** The deploy command lines, run on the sample EJB jar; the generated code compiles or they fail. */
public class DeployToolsTest {

	private static File cmpJar;

	/** The JVM's java.home before any tool has run. */
	private static final String JAVA_HOME = System.getProperty("java.home");

	@BeforeClass
	public static void sample() throws Exception {
		cmpJar = SampleEjb.cmpJar();
	}

	/** CMP jar + deployment XML -> deployed OSGi bundle, and with -deployedRemoteJar its ORB client jar. */
	@Test
	public void integratedDriverDeploysTheSample() throws Exception {
		File deployed = new File(SampleEjb.WORK, "integrated.jar");
		File remote = new File(SampleEjb.WORK, "integrated-remote.jar");
		List args = new java.util.ArrayList(Arrays.asList(SampleEjb.integratedDriverArgs(cmpJar, deployed)));
		args.add("-deployedRemoteJar=" + remote);
		IntegratedDriver driver = new IntegratedDriver((String[]) args.toArray(new String[0]));
		driver.run();
		assertFalse(driver.hasErrors());

		JarFile jar = new JarFile(deployed);
		assertNotNull(jar.getEntry("sample/bank/deployed/AccountJDBC.class"));
		assertNotNull(jar.getEntry("sample/bank/deployed/AccountLocalHomeImpl.class"));
		assertNotNull(jar.getEntry("sample/bank/deployed/GreeterLocalHomeImpl.class"));
		Properties props = new Properties();
		props.load(jar.getInputStream(jar.getEntry("META-INF/ejb-jar.properties")));
		Attributes main = jar.getManifest().getMainAttributes();
		jar.close();
		assertEquals("bmp", props.getProperty("pvc-ejb-type.0"));
		assertEquals("sample.bank.deployed.AccountJDBC", props.getProperty("ejb-class.0"));
		assertEquals("ejb/sample/Greeter", props.getProperty("pvc-deployed-local-home-jndi-name.1"));

		assertEquals("com.ibm.pvc.txncontainer.GenericActivator", main.getValue("Bundle-Activator"));
		// the bundle's own import, with its quoted range, stays first and whole; the container's
		// packages follow, each once, the activator's among them
		String range = "javax.sql;version=\"[0.0,9.0)\",";
		String imports = main.getValue("Import-Package");
		assertTrue(imports, imports.startsWith(range));
		List added = Arrays.asList(imports.substring(range.length()).split(","));
		assertEquals(imports, added.size(), new java.util.HashSet(added).size());
		assertTrue(imports, added.contains("com.ibm.pvc.txncontainer"));
		assertTrue(imports, added.contains("com.ibm.pvc.txncontainer.internal.util"));
		assertTrue(imports, added.contains("com.ibm.pvc.txncontainer.internal.util.ejs"));
		assertFalse(imports, added.contains("javax.sql"));
		assertEquals("sample.bank,sample.bank.deployed", main.getValue("Export-Package"));

		jar = new JarFile(remote);
		assertNotNull(jar.getEntry("sample/bank/deployed/proxy/GreeterHomeImplProxy.class"));
		assertNotNull(jar.getEntry("sample/bank/deployed/proxy/GreeterImplProxy.class"));
		jar.close();
	}

	/** The two steps on their own command lines: CMP -> BMP jar, then BMP jar -> deployed jar. */
	@Test
	public void bmptocmpDriverThenEjbDriver() throws Exception {
		File bmp = new File(SampleEjb.WORK, "steps-bmp.jar");
		String classPath = SampleEjb.classPath(cmpJar);
		com.ibm.pvc.txncontainer.internal.tools.bmptocmp.Driver.main(new String[] {
				"-i=" + SampleEjb.deployXml(), "-schemaFile=" + SampleEjb.schema(), "-ejbJarFile=" + cmpJar,
				"-outputJarFile=" + bmp, "-findersRootDir=" + new File(SampleEjb.WORK, "finders"),
				"-classpath=" + classPath, "-dbType=derby", "-osgiMode=true", "-compiler=" + SampleEjb.javac() });
		JarFile jar = new JarFile(bmp);
		assertNotNull(jar.getEntry("sample/bank/deployed/AccountJDBC.class"));
		String dd = new String(jar.getInputStream(jar.getEntry("META-INF/ejb-jar.xml")).readAllBytes(), "UTF-8");
		jar.close();
		assertTrue(dd, dd.indexOf("<persistence-type>Bean</persistence-type>") >= 0);

		File deployed = new File(SampleEjb.WORK, "steps-deployed.jar");
		com.ibm.pvc.txncontainer.internal.tools.ejb.Driver.main(new String[] { "-ejbJarFile=" + bmp,
				"-outputJar=" + deployed, "-classpath=" + bmp + File.pathSeparator + classPath,
				"-compiler=" + SampleEjb.javac() });
		jar = new JarFile(deployed);
		assertNotNull(jar.getEntry("sample/bank/deployed/AccountLocalImpl.class"));
		assertNotNull(jar.getEntry("sample/bank/deployed/GreeterHomeImpl.class"));
		assertNotNull(jar.getEntry("sample/bank/deployed/AccountJDBC.class"));
		jar.close();
	}

	/** A remote interface -> compiled ORB client proxy (ProxyGenerator over GenerateStaticProxy). */
	@Test
	public void proxyGeneratorCompilesAProxy() throws Exception {
		File out = new File(SampleEjb.WORK, "proxies");
		out.mkdirs();
		ProxyGenerator.main(new String[] { "sample.bank.Greeter", out.getPath() + File.separator,
				SampleEjb.classPath(cmpJar) });
		assertTrue(new File(out, "sample/bank/proxy/GreeterProxy.class").isFile());
	}

	/** Compiling with an external javac leaves the JVM's java.home as it was. */
	@Test
	public void compileKeepsJavaHome() throws Exception {
		File src = new File(SampleEjb.WORK, "home/Home.java");
		src.getParentFile().mkdirs();
		Files.write(src.toPath(), "class Home {}".getBytes("UTF-8"));
		new Compiler(new String[] { src.getPath() }, null, src.getParent(), SampleEjb.javac()).compile();
		assertTrue(new File(src.getParentFile(), "Home.class").isFile());
		assertEquals(JAVA_HOME, System.getProperty("java.home"));
	}

	/** A jar whose directory cannot be written (a device that is always full) fails to close. */
	@Test(expected = IOException.class)
	public void jarThatCannotBeFinishedFailsToClose() throws Exception {
		Assume.assumeTrue(new File("/dev/full").exists());
		new JarStuff("/dev/full").close();
	}

	/** Generated signatures name array parameter types in source form, at any dimension. */
	@Test
	public void arrayTypesInSourceForm() {
		assertEquals("java.lang.String [] []", ReflectionHelper.getClassName(String[][].class));
	}

	/** A generator given with -gen that reports a failure: the class counts as an error. */
	@Test
	public void staticProxyCountsAFailedGenerator() throws Exception {
		File out = new File(SampleEjb.WORK, "refused-proxies");
		GenerateStaticProxy tool = new GenerateStaticProxy(new String[] { "-classpath", SampleEjb.classPath(cmpJar),
				"-d", out.getPath(), "-donotCompile", "-gen", RefusingGenerator.class.getName(), "sample.bank.Greeter" });
		assertEquals(1, tool.run());
	}

	/** A CodeGenerator that writes nothing and answers false, as its interface allows on failure. */
	public static class RefusingGenerator implements CodeGenerator {
		public String getGeneratedFileName(Class c) {
			return "Refused.java";
		}

		public boolean generate(Class c, PrintStream out) {
			return false;
		}
	}

	/** ejb.Driver on a jar whose ejb-jar.xml is not well-formed stops with the parse error. */
	@Test
	public void ejbDriverReportsAMalformedDescriptor() throws Exception {
		File bad = new File(SampleEjb.WORK, "malformed.jar");
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(bad));
		jar.putNextEntry(new JarEntry("META-INF/ejb-jar.xml"));
		jar.write("<ejb-jar><enterprise-beans>".getBytes("UTF-8"));
		jar.close();
		try {
			com.ibm.pvc.txncontainer.internal.tools.ejb.Driver.main(new String[] { "-ejbJarFile=" + bad,
					"-outputJar=" + new File(SampleEjb.WORK, "malformed-deployed.jar"),
					"-classpath=" + SampleEjb.classPath(cmpJar), "-compiler=" + SampleEjb.javac() });
			org.junit.Assert.fail("deployed a malformed descriptor");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("SAXParseException") >= 0);
		}
	}

	private static final String ACCOUNT_METHODS = "<method><ejb-name>Account</ejb-name><method-name>*</method-name></method>";

	/** Transaction attributes given for the Local and LocalHome interfaces apply to the local bean. */
	@Test
	public void localInterfacesTakeTheirOwnTransactionAttributes() throws Exception {
		File local = localInterfacesJar("local-intf.jar");
		IntegratedDriver driver = new IntegratedDriver(SampleEjb.integratedDriverArgs(local,
				new File(SampleEjb.WORK, "local-intf-deployed.jar")));
		driver.run();
		assertFalse(driver.hasErrors());
	}

	/** A container-transaction of two methods is written back as its methods and then one trans-attribute. */
	@Test
	public void containerTransactionKeepsOneTransAttribute() throws Exception {
		File two = localInterfacesJar("two-methods.jar");
		File deployed = new File(SampleEjb.WORK, "two-methods-deployed.jar");
		IntegratedDriver driver = new IntegratedDriver(SampleEjb.integratedDriverArgs(two, deployed));
		driver.run();
		assertFalse(driver.hasErrors());

		JarFile jar = new JarFile(deployed);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document dd = factory.newDocumentBuilder().parse(jar.getInputStream(jar.getEntry("META-INF/ejb-jar.xml")));
		jar.close();
		NodeList transactions = dd.getElementsByTagName("container-transaction");
		assertEquals(2, transactions.getLength());
		for (int i = 0; i < transactions.getLength(); i++) {
			StringBuffer children = new StringBuffer();
			for (Node child = transactions.item(i).getFirstChild(); child != null; child = child.getNextSibling())
				if (child.getNodeType() == Node.ELEMENT_NODE)
					children.append(child.getNodeName()).append(' ');
			assertTrue(children.toString(), children.toString().matches("(method )+trans-attribute "));
		}
	}

	/** The sample jar with Account's methods given for the LocalHome and the Local interface, in one container-transaction. */
	private static File localInterfacesJar(String name) throws Exception {
		File jarFile = new File(SampleEjb.WORK, name);
		JarFile in = new JarFile(cmpJar);
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile), in.getManifest());
		for (java.util.Enumeration e = in.entries(); e.hasMoreElements();) {
			JarEntry entry = (JarEntry) e.nextElement();
			if (entry.getName().equals("META-INF/MANIFEST.MF"))
				continue;
			byte[] bytes = in.getInputStream(entry).readAllBytes();
			if (entry.getName().equals("META-INF/ejb-jar.xml"))
				bytes = new String(bytes, "UTF-8").replace(ACCOUNT_METHODS, ACCOUNT_METHODS.replace("<method-name>",
						"<method-intf>LocalHome</method-intf><method-name>") + ACCOUNT_METHODS.replace("<method-name>",
						"<method-intf>Local</method-intf><method-name>")).getBytes("UTF-8");
			out.putNextEntry(new JarEntry(entry.getName()));
			out.write(bytes);
		}
		in.close();
		out.close();
		return jarFile;
	}
}
