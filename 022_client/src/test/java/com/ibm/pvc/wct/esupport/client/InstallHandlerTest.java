package com.ibm.pvc.wct.esupport.client;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assume;
import org.junit.Test;

/**
 * Installs a feature whose install handler is {@link InstallHandler} into the IDE host's platform with the update
 * manager's standalone install command, as a user would: {@code java -jar plugins/org.eclipse.osgi.jar -application
 * org.eclipse.update.core.standaloneUpdate -command install ...}. The install area is made here: the platform's plug-ins
 * (linked), this plug-in, and {@code links/shared.link} naming a shared site that holds the old client feature.
 */
public class InstallHandlerTest {

	private static final String CLIENT = "com.ibm.esupport.client.feature";

	@Test
	public void disablesTheSharedClientFeatureBeforeTheInstall() throws Exception {
		String features = featuresAfterInstall("shared-link", "1.1.0");
		assertTrue(features, features.contains("Feature: " + CLIENT + " 1.1.0  disabled"));
	}

	@Test
	public void leavesOtherVersionsOfTheClientFeatureEnabled() throws Exception {
		String features = featuresAfterInstall("other-version", "1.0.0");
		assertTrue(features, features.contains("Feature: " + CLIENT + " 1.0.0  enabled"));
	}

	@Test
	public void installsWithoutASharedLink() throws Exception {
		File root = newDir("no-link");
		File install = installArea(root, null, null);

		String installed = installTestFeature(root, install);
		assertTrue(installed, installed.contains("FileNotFoundException: " + install.getPath() + "/links/shared.link"));
	}

	/**
	 * Installs the test feature with a shared site holding that version of the client feature; returns the features
	 * then listed.
	 */
	private static String featuresAfterInstall(String name, String clientVersion) throws Exception {
		File root = newDir(name);
		File install = installArea(root, new File(root, "shared"), clientVersion);
		installTestFeature(root, install);
		return update(root, install, "listFeatures");
	}

	/** Installs the test feature from its update site; returns the command's output. */
	private static String installTestFeature(File root, File install) throws Exception {
		String installed = update(root, install, "install", "-featureId", "com.ibm.pvc.test.feature", "-version", "1.0.0",
				"-from", site(root).toURI().toString());
		assertTrue(installed, installed.contains("has successfully been installed"));
		return installed;
	}

	/** An update site holding the test feature, which names the handler by its extension id. */
	private static File site(File root) throws IOException {
		File site = new File(root, "site");
		File dir = new File(root, "test-feature");
		feature(dir, "com.ibm.pvc.test.feature", "1.0.0",
				"<install-handler handler=\"com.ibm.pvc.wct.esupport.client.InstallHandler\"/><license>Test data.</license>");
		new File(site, "features").mkdirs();
		ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(site, "features/com.ibm.pvc.test.feature_1.0.0.jar")));
		try {
			jar.putNextEntry(new ZipEntry("feature.xml"));
			jar.write(Files.readAllBytes(new File(dir, "feature.xml").toPath()));
		} finally {
			jar.close();
		}
		write(new File(site, "site.xml"), "<site><feature url=\"features/com.ibm.pvc.test.feature_1.0.0.jar\""
				+ " id=\"com.ibm.pvc.test.feature\" version=\"1.0.0\"/></site>\n");
		return site;
	}

	private static void feature(File dir, String id, String version, String body) throws IOException {
		write(new File(dir, "feature.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feature id=\"" + id
				+ "\" label=\"" + id + "\" version=\"" + version + "\">" + body + "</feature>\n");
	}

	/**
	 * The IDE host's platform with this plug-in, as an install area of its own; with a shared site holding that version
	 * of the client feature, named by links/shared.link, unless shared is null.
	 */
	private static File installArea(File root, File shared, String clientVersion) throws IOException {
		File platform = platform();
		File install = new File(root, "install");
		File plugins = new File(install, "plugins");
		plugins.mkdirs();
		for (File bundle : new File(platform, "plugins").listFiles())
			if (bundle.getName().equals("org.eclipse.osgi.jar")) // it finds the other bundles beside itself
				Files.copy(bundle.toPath(), new File(plugins, bundle.getName()).toPath());
			else
				Files.createSymbolicLink(new File(plugins, bundle.getName()).toPath(), bundle.toPath());
		Files.createSymbolicLink(new File(plugins, "com.ibm.pvc.wct.esupport.client").toPath(),
				new File("target/classes").getAbsoluteFile().toPath());
		new File(install, "configuration").mkdirs();
		Files.copy(new File(platform, "configuration/config.ini").toPath(), new File(install, "configuration/config.ini").toPath());
		if (shared != null) {
			feature(new File(shared, "eclipse/features/" + CLIENT + "_" + clientVersion), CLIENT, clientVersion, "");
			new File(shared, "eclipse/plugins").mkdirs();
			write(new File(install, "links/shared.link"), "path=" + shared.getPath() + "\n");
		}
		return install;
	}

	/** Runs the update manager's standalone command; returns its output. */
	private static String update(File root, File install, String... command) throws Exception {
		String[] start = { new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Declipse.stateSaveDelayInterval=1000", "-Dosgi.install.area=" + install.toURI(), "-jar",
				new File(install, "plugins/org.eclipse.osgi.jar").getPath(), "-configuration",
				new File(install, "configuration").toURI().toString(), "-consoleLog", "-application",
				"org.eclipse.update.core.standaloneUpdate", "-command" };
		String[] line = new String[start.length + command.length];
		System.arraycopy(start, 0, line, 0, start.length);
		System.arraycopy(command, 0, line, start.length, command.length);
		File output = new File(root, command[0] + ".log");
		Process process = new ProcessBuilder(line).directory(install).redirectErrorStream(true).redirectOutput(output).start();
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			process.destroyForcibly();
			throw new AssertionError("the update command did not end: see " + output);
		}
		return new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
	}

	private static File platform() throws IOException {
		Assume.assumeTrue("the IDE host's platform runs here on Linux only", System.getProperty("os.name").equals("Linux"));
		Properties properties = new Properties();
		InputStream in = InstallHandlerTest.class.getResourceAsStream("/com/ibm/pvc/host/ide/platform.properties");
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return new File(System.getProperty("ide.platform", properties.getProperty("platform")));
	}

	private static File newDir(String name) throws IOException {
		Path dir = new File("target/update-tests/" + name).getAbsoluteFile().toPath();
		if (Files.exists(dir)) {
			Stream<Path> files = Files.walk(dir);
			try {
				for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
					Files.delete(file);
			} finally {
				files.close();
			}
		}
		Files.createDirectories(dir);
		return dir.toFile();
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
