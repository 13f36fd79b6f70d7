package com.ibm.pvc.wps.docEditor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Example host for the parser: plays the browser, posting name=value fields and one file part as
 * multipart/form-data, and the servlet, parsing the request and printing what it read.
 * Usage: MultipartFormExample name=value... [file=path]
 */
public class MultipartFormExample {

	static final String BOUNDARY = "----exampleBoundary";

	/** The body a browser sends for the given name=value fields; "file=path" posts that file. */
	static byte[] body(String[] fields) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String field : fields) {
			String name = field.substring(0, field.indexOf('='));
			String value = field.substring(field.indexOf('=') + 1);
			out.write((BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"").getBytes("ISO-8859-1"));
			if (name.equals("file")) {
				File file = new File(value);
				out.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("ISO-8859-1"));
				out.write(Files.readAllBytes(file.toPath()));
			} else {
				out.write(("\r\n\r\n" + value).getBytes("ISO-8859-1"));
			}
			out.write("\r\n".getBytes("ISO-8859-1"));
		}
		out.write((BOUNDARY + "--\r\n").getBytes("ISO-8859-1"));
		return out.toByteArray();
	}

	/** A request that carries the body, as the servlet container hands it to the servlet. */
	static HttpServletRequest request(final byte[] body) {
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		final ServletInputStream stream = new ServletInputStream() {
			public int read() {
				return in.read();
			}
		};
		return (HttpServletRequest) Proxy.newProxyInstance(MultipartFormExample.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					if (method.getName().equals("getContentLength"))
						return body.length;
					if (method.getName().equals("getContentType"))
						return "multipart/form-data; boundary=" + BOUNDARY.substring(2);
					if (method.getName().equals("getInputStream"))
						return stream;
					throw new UnsupportedOperationException(method.getName());
				});
	}

	public static void main(String[] args) throws Exception {
		MultipartFormParser parser = new MultipartFormParser();
		parser.parseForm(request(body(args)));
		for (String field : args) {
			String name = field.substring(0, field.indexOf('='));
			System.out.println(name + ": " + parser.getBytes(name).length + " bytes");
			if (name.equals("file"))
				System.out.println("filename: " + parser.getString("filename"));
			else
				System.out.println("  " + parser.getString(name));
		}
	}
}
