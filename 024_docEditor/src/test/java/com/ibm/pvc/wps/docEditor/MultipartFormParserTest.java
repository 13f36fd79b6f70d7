/*
 * Posts bodies built by MultipartFormExample to MultipartFormParser and reads the fields back by
 * name. The uploaded file's content comes back under the field name and its file name under
 * "filename", and absent names give null. The last two tests vary the request: one reports no
 * content length, and one has a hand-written body.
 */
package com.ibm.pvc.wps.docEditor;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class MultipartFormParserTest {

	@Test
	public void parsesTwoFieldsAndAFile() throws Exception {
		File file = File.createTempFile("report", ".doc");
		file.deleteOnExit();
		// A CRLF inside the file content must come back intact, so only a CRLF before the boundary
		// may end a part.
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

	/** A request sent without a content length (chunked) is read to its end. */
	@Test
	public void parsesABodyOfUnknownLength() throws Exception {
		final HttpServletRequest request = MultipartFormExample.request(MultipartFormExample.body(
				new String[] { "title=Quarterly report" }));
		MultipartFormParser parser = new MultipartFormParser();
		// The proxy answers getContentLength with -1 and forwards every other call to the example
		// request.
		parser.parseForm((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> method.getName().equals(
						"getContentLength") ? Integer.valueOf(-1) : method.invoke(request, args)));

		assertEquals("Quarterly report", parser.getString("title"));
	}

	/** A text field may be named "file", and the close delimiter need not be followed by CRLF. */
	@Test
	public void parsesAFieldNamedFileAndACloseDelimiterWithoutCrlf() throws Exception {
		String boundary = MultipartFormExample.BOUNDARY;
		// The "file" part has no filename attribute, and the body ends right after the closing
		// "--".
		byte[] body = (boundary + "\r\nContent-Disposition: form-data; name=\"file\"\r\n\r\nnone\r\n"
				+ boundary + "\r\nContent-Disposition: form-data; name=\"author\"\r\n\r\nAnn\r\n"
				+ boundary + "--").getBytes("ISO-8859-1");
		MultipartFormParser parser = new MultipartFormParser();
		parser.parseForm(MultipartFormExample.request(body));

		assertEquals("none", parser.getString("file"));
		// No filename entry is made for a part sent without a filename attribute.
		assertNull(parser.getBytes("filename"));
		assertEquals("Ann", parser.getString("author"));
	}
}
