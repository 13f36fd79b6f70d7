package com.ibm.pvc.wps.docEditor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MultipartFormParserTest {

	@Test
	public void parsesTwoFieldsAndAFile() throws Exception {
		File file = File.createTempFile("report", ".doc");
		file.deleteOnExit();
		Files.write(file.toPath(), "line one\r\nline two".getBytes("ISO-8859-1"));
		MultipartFormParser parser = new MultipartFormParser();
		parser.parseForm(MultipartFormExample.request(MultipartFormExample.body(
				new String[] { "title=Quarterly report", "author=Ann", "file=" + file.getPath() })));

		assertEquals("Quarterly report", parser.getString("title"));
		assertEquals("Ann", parser.getString("author"));
		assertEquals("line one\r\nline two", parser.getString("file"));
		assertEquals(file.getName(), parser.getString("filename"));
		assertNull(parser.getBytes("missing"));
		assertNull(parser.getString("missing"));
	}
}
