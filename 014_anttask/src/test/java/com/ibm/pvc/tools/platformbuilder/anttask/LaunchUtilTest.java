/*
 * Runs LaunchUtil and LaunchUtilForHeadless in a separate JVM against image folders built in a
 * temporary directory, then reads back the properties files they leave. image() writes a
 * platform.props whose "@" keys hold paths relative to the image root, plus a stale link file. The
 * tests check that those paths come back absolute in rcp/rcpinstall.properties, that an install id
 * is stamped together with the image's directory, and that the link files are replaced.
 */
package com.ibm.pvc.tools.platformbuilder.anttask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two launchers run as the startup script runs them: "java -cp launcherUtility.jar ..." in the
 * root of an unpacked image.
 */
public class LaunchUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The launcher runs with this root as its working directory. The "@" keys carry a relative
	 * classpath and a ';'-separated library path.
	 */
	private File image(String name) throws IOException {
		File root = tmp.newFolder(name);
		new File(root, "rcp").mkdirs();
		new File(root, "eclipse/links").mkdirs();
		new File(root, "eclipse/links/old.link").createNewFile();
		Properties p = new Properties();
		p.put("target.os", "linux");
		p.put("install.configuration", "user");
		p.put("@cp", "eclipse/startup.jar");
		p.put("@library.path.append", "rcp/lib;/opt/native");
		store(p, new File(root, "platform.props"));
		return root;
	}

	/** Runs a launcher from the tasks' jar, the one the image's launcher jars are made from. */
	private static void run(String main, File dir) throws Exception {
		// The test classes folder is found from this class's code source. The launcher jar is
		// expected at classes/lib/anttask.jar beside it, so that jar must already be built.
		File testClasses = new File(LaunchUtilTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		String jar = new File(testClasses.getParentFile(), "classes/lib/anttask.jar").getPath();
		String java = System.getProperty("java.home") + "/bin/java";
		// inheritIO sends the child's output to the test console, and any non-zero exit fails the
		// test.
		Process p = new ProcessBuilder(java, "-cp", jar, "com.ibm.pvc.tools.platformbuilder.anttask." + main)
				.directory(dir).inheritIO().start();
		assertEquals(0, p.waitFor());
	}

	private static Properties load(File f) throws IOException {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(f);
		p.load(in);
		in.close();
		return p;
	}

	private static void store(Properties p, File f) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		p.store(out, "");
		out.close();
	}

	@Test
	public void launchUtilWritesInstallPropertiesAndLinks() throws Exception {
		File root = image("image");
		String path = root.getCanonicalPath();
		run("LaunchUtil", root);

		Properties install = load(new File(root, "rcp/rcpinstall.properties"));
		assertEquals(path + "/eclipse/startup.jar", install.getProperty("cp"));
		// With target.os linux, "rcp/lib;/opt/native" becomes root/rcp/lib and /opt/native joined
		// by ':'. The relative entry gets the root in front, and the absolute one stays as it is.
		assertEquals(path + "/rcp/lib:/opt/native", install.getProperty("library.path.append"));
		assertEquals("user", install.getProperty("install.configuration"));
		// Keys lose their "@" prefix: cp is written, @cp is not.
		assertNull(install.getProperty("@cp"));
		String id = install.getProperty("rcp.install.id");
		assertEquals(id, install.getProperty("rcp.installId"));
		Properties idFile = load(new File(root, ".rcp.install.id"));
		assertEquals(id, idFile.getProperty("id"));
		// WED_dir records where the image was when the id was stamped, and the next test relies on
		// it to detect a moved image.
		assertEquals(path, idFile.getProperty("WED_dir"));

		// The old link file is removed. rcp.link and shared.link then point at root/rcp and
		// root/shared, although no shared folder exists.
		assertFalse(new File(root, "eclipse/links/old.link").exists());
		assertEquals(path + "/rcp", load(new File(root, "eclipse/links/rcp.link")).getProperty("path"));
		assertEquals(path + "/shared", load(new File(root, "eclipse/links/shared.link")).getProperty("path"));
	}

	@Test
	public void launchUtilUpdatesOnlyANewOrMovedImage() throws Exception {
		File root = image("first");
		run("LaunchUtil", root);
		File installFile = new File(root, "rcp/rcpinstall.properties");
		String id = load(installFile).getProperty("rcp.install.id");

		// Same place: nothing is rewritten, even a changed install file stays.
		installFile.delete();
		run("LaunchUtil", root);
		// Deleting the install file shows that a second run in the same folder writes nothing.
		assertFalse(installFile.exists());

		// Moved: WED_dir no longer matches, so a new id is stamped and the paths follow.
		File moved = new File(tmp.getRoot(), "moved");
		assertTrue(root.renameTo(moved));
		run("LaunchUtil", moved);
		Properties install = load(new File(moved, "rcp/rcpinstall.properties"));
		// After the move, WED_dir no longer matches the new root, so a fresh id replaces the old
		// one and the checked paths start at the new root.
		assertNotEquals(id, install.getProperty("rcp.install.id"));
		assertEquals(moved.getCanonicalPath() + "/eclipse/startup.jar", install.getProperty("cp"));
		assertEquals(moved.getCanonicalPath(), load(new File(moved, ".rcp.install.id")).getProperty("WED_dir"));
	}

	@Test
	public void launchUtilKeepsThePathWhenNoTargetOsIsGiven() throws Exception {
		File root = image("no-os");
		Properties p = load(new File(root, "platform.props"));
		p.remove("target.os");
		store(p, new File(root, "platform.props"));
		run("LaunchUtil", root);

		// Without target.os, the cp entry is still resolved against the root, giving the same
		// result as with linux.
		assertEquals(root.getCanonicalPath() + "/eclipse/startup.jar",
				load(new File(root, "rcp/rcpinstall.properties")).getProperty("cp"));
	}

	@Test
	public void launchUtilForHeadlessWritesLinksOnly() throws Exception {
		File root = tmp.newFolder("headless");
		String path = root.getCanonicalPath();
		// The headless launcher runs in an empty folder with no platform.props, yet still writes
		// both link files and leaves no id file.
		run("LaunchUtilForHeadless", root);

		assertEquals(path + "/rcp", load(new File(root, "eclipse/links/rcp.link")).getProperty("path"));
		assertEquals(path + "/shared", load(new File(root, "eclipse/links/shared.link")).getProperty("path"));
		assertFalse(new File(root, ".rcp.install.id").exists());
	}
}
