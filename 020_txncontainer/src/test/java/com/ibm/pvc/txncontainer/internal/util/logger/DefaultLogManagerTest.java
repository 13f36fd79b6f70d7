/*
 * Tests how DefaultLogManager takes its setup from system properties: writers with their own
 * minimum priorities, the log file name, and minimum priorities by package prefix. Each test sets
 * the properties before it constructs the manager, which reads them there.
 */
package com.ibm.pvc.txncontainer.internal.util.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class DefaultLogManagerTest {

	/**
	 * Clears every property the tests set, so no setting leaks into a later test.
	 */
	@After
	public void clearProperties() {
		System.clearProperty("eejb.logging.logwriters");
		System.clearProperty("eejb.logging.filename");
		System.clearProperty("eejb.logging.priority.com.example.noisy");
	}

	/** Each writer of eejb.logging.logwriters gets what reaches its own minimum priority. */
	@Test
	public void writersFromTheProperty() throws Exception {
		File log = File.createTempFile("eejb", ".log");
		log.deleteOnExit();
		System.setProperty("eejb.logging.filename", log.getPath());
		// Comma-separated class=priority pairs; the space after the comma must be accepted.
		System.setProperty("eejb.logging.logwriters", FileLogWriter.class.getName() + "=info, "
				+ ConsoleLogWriter.class.getName() + "=fatal");

		LogWriter writer = new DefaultLogManager().getSystemLogWriter();
		writer.write(LogPriority.INFO, "deployed the homes");
		// DEBUG is below the file writer's INFO minimum, so it must not reach the file.
		writer.write(LogPriority.DEBUG, "a detail");

		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text, text.indexOf("deployed the homes") >= 0);
		assertTrue(text, text.indexOf("a detail") == -1);
	}

	/** A package prefix takes its own minimum; other classes keep the ERROR default. */
	@Test
	public void priorityByPackagePrefix() {
		// The property name is the prefix plus the package.
		System.setProperty("eejb.logging.priority.com.example.noisy", "debug");
		DefaultLogManager manager = new DefaultLogManager();

		assertEquals(LogPriority.DEBUG, manager.getMinimumPriority(com.example.noisy.Chatty.class));
		// This class is not under com.example.noisy, so it keeps the ERROR default.
		assertEquals(LogPriority.ERROR, manager.getMinimumPriority(DefaultLogManagerTest.class));
	}
}
