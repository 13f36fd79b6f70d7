/*
 * Runs UpdateManifest and TestDriver through their main methods on files in a JUnit temporary
 * folder, then checks the files they leave. manifest and deployedJar build the inputs, and read
 * parses a manifest back so that assertions compare header values, not raw text. The
 * UpdateManifest cases cover the pre-deploy mode, copying package headers from a deployed jar, a
 * header the jar lacks, and a run with no mode. The TestDriver case unpacks into a fixed /tmp
 * folder and checks that an entry with a parent-directory path is not written outside it.
 */
package com.ibm.pvc.tools.txn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.pvc.tools.txn.ant.actions.UpdateManifest;
import com.ibm.pvc.tools.txn.deploy.action.TestDriver;
import com.ibm.pvc.tools.txn.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The plain-Java programs as their users run them: UpdateManifest and TestDriver. */
public class CommandLineTest {

	/**
	 * A fresh folder per test, deleted afterwards, so the fixed names MANIFEST.MF and
	 * deployed-ejb.jar never collide.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File manifest(String bundleClasspath) throws IOException {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().putValue("Bundle-SymbolicName", "sample.bank");
		mf.getMainAttributes().putValue("Bundle-ClassPath", bundleClasspath);
		File file = tmp.newFile("MANIFEST.MF");
		FileOutputStream out = new FileOutputStream(file);
		mf.write(out);
		out.close();
		return file;
	}

	private static Attributes read(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			// Only the main section is returned; these tests use no per-entry sections.
			return new Manifest(in).getMainAttributes();
		} finally {
			in.close();
		}
	}

	@Test
	public void updateManifestPreDeployPutsTheBundleItselfInPlaceOfDeployedJar() throws IOException {
		// Two classpath entries, so the test can see one replaced and the other kept.
		File mf = manifest("deployed-ejb.jar, lib/util.jar");
		UpdateManifest.main(new String[] { "-manifest", mf.getPath(), "-preDeploy" });
		String classpath = read(mf).getValue("Bundle-ClassPath");
		assertFalse(classpath, classpath.contains("deployed-ejb.jar"));
		assertTrue(classpath, classpath.contains("lib/util.jar"));
		// Wrapping the value in ", " and "," lets one contains() call find "." as a whole entry at
		// the start, middle or end: ". , lib/util.jar" style values such as "., lib/util.jar"
		// become ", ., lib/util.jar," which contains ", .,".
		assertTrue(classpath, (", " + classpath + ",").contains(", .,"));
		// A header the mode does not touch survives the rewrite.
		assertEquals("sample.bank", read(mf).getValue("Bundle-SymbolicName"));
	}

	/** A deployed jar whose manifest imports and exports these packages (exports none when null). */
	private File deployedJar(String importPackage, String exportPackage) throws IOException {
		Manifest deployed = new Manifest();
		deployed.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		deployed.getMainAttributes().putValue("Import-Package", importPackage);
		if (exportPackage != null)
			deployed.getMainAttributes().putValue("Export-Package", exportPackage);
		File jar = tmp.newFile("deployed-ejb.jar");
		// Constructing a JarOutputStream with a manifest writes it as the first entry; closing at
		// once gives a jar that holds only META-INF/MANIFEST.MF.
		new JarOutputStream(new FileOutputStream(jar), deployed).close();
		return jar;
	}

	@Test
	public void updateManifestCopiesThePackagesOfTheDeployedJar() throws IOException {
		File mf = manifest("deployed-ejb.jar");
		File jar = deployedJar("javax.ejb, com.ibm.pvc.txncontainer", "sample.bank, sample.bank.deployed");

		UpdateManifest.main(new String[] { "-manifest", mf.getPath(), "-deployedJar", jar.getPath() });
		Attributes attributes = read(mf);
		assertEquals("javax.ejb, com.ibm.pvc.txncontainer", attributes.getValue("Import-Package"));
		assertEquals("sample.bank, sample.bank.deployed", attributes.getValue("Export-Package"));
		// Provide-Package is expected to carry the same list as Export-Package.
		assertEquals("sample.bank, sample.bank.deployed", attributes.getValue("Provide-Package"));
		// Copying the packages leaves the bundle classpath as it was.
		assertEquals("deployed-ejb.jar", attributes.getValue("Bundle-ClassPath"));
	}

	@Test
	public void updateManifestWritesNoNullForAHeaderTheDeployedJarLacks() throws IOException {
		File mf = manifest("deployed-ejb.jar");
		File jar = deployedJar("javax.ejb", null);

		UpdateManifest.main(new String[] { "-manifest", mf.getPath(), "-deployedJar", jar.getPath() });
		Attributes attributes = read(mf);
		assertEquals("javax.ejb", attributes.getValue("Import-Package"));
		// getValue returns null for an absent header, so these asserts show that no header was
		// written, not even one with the text "null".
		assertEquals(null, attributes.getValue("Export-Package"));
		assertEquals(null, attributes.getValue("Provide-Package"));
	}

	@Test
	public void updateManifestWithoutAModeLeavesTheManifestAlone() throws IOException {
		File mf = manifest("deployed-ejb.jar");
		// Comparing lengths detects a rewrite that adds or drops headers.
		long length = mf.length();
		UpdateManifest.main(new String[] { "-manifest", mf.getPath() });
		assertEquals(length, mf.length());
	}

	@Test
	public void testDriverUnjarsTheCmpJarIntoTmpEjbJarAndSkipsEntriesOutsideIt() throws IOException {
		// TestDriver writes to this fixed path, not into the temporary folder, so the path is
		// emptied before the run and again in finally.
		File out = new File("/tmp/ejb-jar");
		FileUtil.rm(out);
		File jar = tmp.newFile("ejb-jar.jar");
		JarOutputStream stream = new JarOutputStream(new FileOutputStream(jar));
		stream.putNextEntry(new JarEntry("sample/bank/AccountBean.class"));
		stream.write(new byte[] { 1, 2, 3 });
		// An entry name that climbs out of the target folder; if followed, it would land at
		// /tmp/ejb-jar-escaped.txt, which is checked below.
		stream.putNextEntry(new JarEntry("../ejb-jar-escaped.txt"));
		stream.write(new byte[] { 4 });
		stream.close();
		try {
			// Each argument is one "-name=value" string, unlike UpdateManifest's separate flag and
			// value.
			TestDriver.main(new String[] { "-classpath=x", "-cmpJar=" + jar.getPath() });
			// Three bytes were written for the class entry, so a length of 3 shows it was copied
			// whole.
			assertEquals(3, new File(out, "sample/bank/AccountBean.class").length());
			assertFalse(new File("/tmp/ejb-jar-escaped.txt").exists());
		} finally {
			FileUtil.rm(out);
		}
	}
}
