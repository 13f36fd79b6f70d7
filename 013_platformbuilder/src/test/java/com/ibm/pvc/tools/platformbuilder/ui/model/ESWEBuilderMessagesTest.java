package com.ibm.pvc.tools.platformbuilder.ui.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Message keys and display texts. The texts of the shipped bundle that the build reads back must
 * read as the build expects.
 */
public class ESWEBuilderMessagesTest {

	/**
	 * The constants are translated through the messages while they initialize, so the messages
	 * must load first, as they do in the plug-in (its pages ask for their titles first).
	 */
	@BeforeClass
	public static void loadMessagesFirst() {
		ESWEBuilderMessages.getString("PlatformOptions.PageTitle");
	}

	@Test
	public void displayTextsMapBackToTheirKeys() {
		Set texts = new HashSet();
		for (int i = 0; i < IESWEBuilderConstants.KEY_VALUES.length; i++) {
			String key = IESWEBuilderConstants.KEY_VALUES[i];
			String text = ESWEBuilderMessages.getString(key);
			assertNotEquals("no text for " + key, key, text);
			assertTrue("two keys share " + text, texts.add(text));
			assertEquals(key, ESWEBuilderMessages.getKey(text));
		}
		assertEquals("Not.A.Key", ESWEBuilderMessages.getString("Not.A.Key"));
		assertEquals("typed", ESWEBuilderMessages.getKey("typed"));
		assertEquals("Summary.PageTitle", ESWEBuilderMessages.genKey("Page.Summary", "PageTitle"));
		assertNotEquals("Summary.PageTitle", ESWEBuilderMessages.getString("Page.Summary", "PageTitle"));
	}

	@Test
	public void textsTheBuildReadsBack() {
		// device.os holds the OS text; the tasks test it with startsWith
		assertTrue(IESWEBuilderConstants.OS_TYPES[0].startsWith("Linux"));
		assertTrue(IESWEBuilderConstants.OS_TYPES[1].startsWith("Windows"));
		// the archive is platform.<format text>
		assertArrayEquals(new String[] { "zip", "tar", "tar.gz" }, IESWEBuilderConstants.OUTPUT_FORMAT_TYPES);
		// the default selection mode is stored as this text
		assertEquals(IESWEBuilderConstants.PLUGIN_MODE, ESWEBuilderMessages.getString("CustomSystemPlugins.PluginSelection"));
		// the language section tells the groups apart by their texts
		assertNotEquals(ESWEBuilderMessages.getString("PlatformLanguages.Group1"),
				ESWEBuilderMessages.getString("PlatformLanguages.Group2"));
	}

	@Test
	public void languagesFallIntoTheirFragmentGroups() {
		assertArrayEquals(new String[] { "nl1", "nl2" },
				ESWEBuilderMessages.getGroupofLanguage(new String[] { "pt_BR", "ru", "en", "xx" }));
		assertArrayEquals(new String[] { "nl2" }, ESWEBuilderMessages.getGroupofLanguage(new String[] { "ar" }));
		assertEquals(0, ESWEBuilderMessages.getGroupofLanguage(new String[0]).length);
	}

	@Test
	public void argumentsAreSubstitutedIntoSingleDigitPlaceholders() {
		assertEquals("a x b", ESWEBuilderMessages.getString("a {0} b", (Object) "x"));
		assertEquals("{0} y", ESWEBuilderMessages.getString("\\{0} {0}", (Object) "y"));
		assertEquals("<missing argument> <null>", ESWEBuilderMessages.getString("{1} {0}", (Object) null));
		assertEquals("{x} {12}", ESWEBuilderMessages.getString("{x} {12}", 7));
	}

	@Test
	public void emptyValueCountsAsUnsetAndChangesAreFlagged() {
		PlatformBuilderModel model = new PlatformBuilderModel();
		model.setProperty("output.location", "");
		assertFalse(model.hasProperty("output.location"));
		assertTrue(model.hasPropertyValue("output.location"));
		model.setProperty("output.format", "PlatformOptions.zip");
		model.setPropertyUnchanged("output.format");
		model.setProperty("output.format", "PlatformOptions.zip");
		assertFalse(model.getPropertyStatus("output.format"));
		model.setProperty("output.format", "PlatformOptions.tar");
		assertTrue(model.getPropertyStatus("output.format"));
		model.setProperty("runtime.configuration", "CustomSystemPlugins.HeadlessConfiguration");
		assertTrue(model.isHeadLess());
		assertFalse(model.isRCPBase());
	}
}
