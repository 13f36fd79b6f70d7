package com.ibm.pvc.wps.docEditor;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class MultipartFormParserTest {

	private static HttpServletRequest request(byte[] body) {
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		final ServletInputStream stream = new ServletInputStream() {
			public int read() {
				return in.read();
			}
		};
		return (HttpServletRequest) Proxy.newProxyInstance(MultipartFormParserTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					if (method.getName().equals("getContentLength"))
						return body.length;
					if (method.getName().equals("getInputStream"))
						return stream;
					throw new UnsupportedOperationException(method.getName());
				});
	}

	@Test
	public void parsesTwoFieldsAndAFile() throws Exception {
		String b = "----boundary42";
		String body = b + "\r\n"
				+ "Content-Disposition: form-data; name=\"title\"\r\n\r\n"
				+ "Quarterly report\r\n"
				+ b + "\r\n"
				+ "Content-Disposition: form-data; name=\"author\"\r\n\r\n"
				+ "Ann\r\n"
				+ b + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"report.doc\"\r\n"
				+ "Content-Type: application/msword\r\n\r\n"
				+ "line one\r\nline two\r\n"
				+ b + "--\r\n";
		MultipartFormParser parser = new MultipartFormParser();
		parser.parseForm(request(body.getBytes("ISO-8859-1")));

		assertEquals("Quarterly report", parser.getString("title"));
		assertEquals("Ann", parser.getString("author"));
		assertEquals("line one\r\nline two", parser.getString("file"));
		assertEquals("report.doc", parser.getString("filename"));
		assertNull(parser.getBytes("missing"));
		assertNull(parser.getString("missing"));
	}
}
