package com.ibm.pvc.txncontainer.internal.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import com.ibm.pvc.txncontainer.internal.tools.ejb.IntegratedDriver;

/**
 * Test helper: builds the sample EJB jar (CMP 2.0 entity Account with the fields id and Integer balance,
 * stateless session bean Greeter) from the files under sample/ on the test class path, and deploys
 * it with IntegratedDriver. Files go to {@link #WORK}, the tools' generated code too: they write it
 * to java.io.tmpdir, read when first needed and then kept for the JVM.
 */
public final class SampleEjb {

	public static final File WORK = new File("target/sample-deploy").getAbsoluteFile();

	private static final String[] SOURCES = { "AccountBean", "AccountLocal", "AccountLocalHome", "Greeter",
			"GreeterBean", "GreeterHome", "GreeterLocal", "GreeterLocalHome" };

	static {
		File tmp = new File(WORK, "tmp");
		tmp.mkdirs();
		System.setProperty("java.io.tmpdir", tmp.getPath());
		System.setProperty("delete.emitted.files", "false");
	}

	private SampleEjb() {
	}

	/** The sample's deployment XML, copied out of the class path. */
	public static File deployXml() throws IOException {
		return resource("sample/deploy.xml", new File(WORK, "deploy.xml"));
	}

	/** The tools' grammar of the deployment XML (main resource of 021). */
	public static File schema() throws IOException {
		return resource("eejb_deployment.xsd", new File(WORK, "eejb_deployment.xsd"));
	}

	/** Compiles the sample sources and jars them with their ejb-jar.xml, plugin.xml and bundle manifest. */
	public static File cmpJar() throws IOException {
		File src = new File(WORK, "src");
		File classes = new File(WORK, "classes");
		classes.mkdirs();
		List args = new ArrayList();
		args.add("-d");
		args.add(classes.getPath());
		args.add("-cp");
		args.add(jarOf(javax.ejb.EJBHome.class));
		for (int i = 0; i < SOURCES.length; i++) {
			String name = "sample/bank/" + SOURCES[i] + ".java";
			args.add(resource("sample/src/" + name, new File(src, name)).getPath());
		}
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, (String[]) args.toArray(new String[0])) != 0)
			throw new IOException("the sample does not compile");

		File jar = new File(WORK, "cmp.jar");
		InputStream manifest = stream("sample/META-INF/MANIFEST.MF");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), new Manifest(manifest));
		manifest.close();
		add(out, "META-INF/ejb-jar.xml", stream("sample/META-INF/ejb-jar.xml"));
		add(out, "plugin.xml", stream("sample/plugin.xml"));
		for (int i = 0; i < SOURCES.length; i++) {
			String name = "sample/bank/" + SOURCES[i] + ".class";
			add(out, name, Files.newInputStream(new File(classes, name).toPath()));
		}
		out.close();
		return jar;
	}

	/** The class path that the generated code compiles against: the bean jar, 019, 020, EJB, JTA. */
	public static String classPath(File cmpJar) {
		return cmpJar.getPath() + File.pathSeparator
				+ jarOf(com.ibm.pvc.txncontainer.UTFactory.class) + File.pathSeparator
				+ jarOf(com.ibm.pvc.txncontainer.internal.util.BaseMessage.class) + File.pathSeparator
				+ jarOf(javax.ejb.EJBHome.class) + File.pathSeparator
				+ jarOf(javax.transaction.UserTransaction.class);
	}

	public static String javac() {
		return new File(System.getProperty("java.home"), "bin/javac").getPath();
	}

	/** The IntegratedDriver command line for the sample, deploying into deployedJar. */
	public static String[] integratedDriverArgs(File cmpJar, File deployedJar) throws IOException {
		return new String[] { "-deploymentXMLFile=" + deployXml(), "-deploymentXMLSchemaFile=" + schema(),
				"-cmpJar=" + cmpJar, "-findersRootDir=" + new File(WORK, "finders"),
				"-classpath=" + classPath(cmpJar), "-dbType=derby", "-deployedJar=" + deployedJar,
				"-compiler=" + javac() };
	}

	/**
	 * Deploys the sample as the tool's user does (IntegratedDriver's main less its System.exit), with
	 * -deployedRemoteJar, and answers that jar: the deployed bundle with the ORB client proxies.
	 */
	public static File deploy() throws IOException {
		File remote = new File(WORK, "sample-remote.jar");
		List args = new ArrayList(java.util.Arrays.asList(integratedDriverArgs(cmpJar(), new File(WORK, "sample-deployed.jar"))));
		args.add("-deployedRemoteJar=" + remote);
		IntegratedDriver driver = new IntegratedDriver((String[]) args.toArray(new String[0]));
		driver.run();
		if (driver.hasErrors())
			throw new IOException("IntegratedDriver failed on the sample");
		return remote;
	}

	public static String jarOf(Class c) {
		try {
			return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	private static InputStream stream(String name) throws IOException {
		InputStream in = SampleEjb.class.getClassLoader().getResourceAsStream(name);
		if (in == null)
			throw new IOException("no resource " + name);
		return in;
	}

	private static File resource(String name, File to) throws IOException {
		to.getParentFile().mkdirs();
		InputStream in = stream(name);
		Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		return to;
	}

	private static void add(JarOutputStream out, String name, InputStream in) throws IOException {
		out.putNextEntry(new JarEntry(name));
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		out.closeEntry();
	}
}
