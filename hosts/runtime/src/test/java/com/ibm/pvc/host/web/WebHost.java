package com.ibm.pvc.host.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.PackageAdmin;

/**
 * Test helper for the web container in the runtime host: installs the sample web application bundle
 * (src/test/resources/webapp-bundle, its classes compiled here) and talks HTTP to the container.
 */
final class WebHost {

	private WebHost() {
	}

	/** Copies the sample bundle to a temporary directory, compiles its classes into it, installs and resolves it. */
	static Bundle installSample(BundleContext context) throws Exception {
		Path source = Paths.get("src/test/resources/webapp-bundle");
		Path bundle = Files.createTempDirectory("webapp-bundle");
		List<String> sources = new ArrayList<>();
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : files.collect(Collectors.toList())) {
				Path target = bundle.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
					if (file.toString().endsWith(".java")) {
						sources.add(target.toString());
					}
				}
			}
		}
		List<String> args = new ArrayList<>();
		args.add("-nowarn");
		args.add("-classpath");
		args.add(System.getProperty("java.class.path"));
		args.add("-d");
		args.add(bundle.resolve("WebContent/WEB-INF/classes").toString());
		args.addAll(sources);
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
			throw new IllegalStateException("sample classes do not compile");
		}
		Bundle installed = context.installBundle("reference:" + bundle.toUri());
		ServiceReference ref = context.getServiceReference(PackageAdmin.class.getName());
		((PackageAdmin) context.getService(ref)).resolveBundles(new Bundle[] { installed });
		return installed;
	}

	/** An HTTP exchange: status, headers and body; redirects are not followed. */
	static final class Response {
		final int status;
		final HttpURLConnection connection;
		final String body;

		Response(HttpURLConnection connection) throws IOException {
			this.connection = connection;
			status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
				in.close();
			}
			body = bytes.toString("ISO-8859-1");
		}

		String header(String name) {
			return connection.getHeaderField(name);
		}
	}

	/** Sends a request (a POST when form is set) with the session cookie, if any; keeps the cookie a response sets. */
	static Response request(String url, String[] cookie, String form, String... headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (cookie != null && cookie[0] != null) {
			connection.setRequestProperty("Cookie", cookie[0]);
		}
		for (int i = 0; i < headers.length; i += 2) {
			connection.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("ISO-8859-1"));
			out.close();
		}
		Response response = new Response(connection);
		String set = response.header("Set-Cookie");
		if (cookie != null && set != null) {
			cookie[0] = set.substring(0, set.indexOf(';'));
		}
		return response;
	}

	static Response get(String url) throws IOException {
		return request(url, null, null);
	}

	/** A configuration area file, as the container names it (the area is a file: URL). */
	static File configurationFile(String name) {
		return new File(System.getProperty("osgi.configuration.area").substring("file:".length()), name);
	}
}
