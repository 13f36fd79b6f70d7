package com.ibm.pvc.host;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.BundleContext;

/**
 * Test helper: starts the runtime laid out in target/runtime (the README's start) inside this JVM, on a fresh
 * configuration and instance area, with the HttpService on a free port of 127.0.0.1.
 * Surefire forks one JVM per test class, as the framework and JNDI's builder are JVM-wide.
 */
public final class RuntimeHost {

	public static final File RUNTIME = new File("target/runtime").getAbsoluteFile();

	private static File area;

	private RuntimeHost() {
	}

	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}

	/** Starts the runtime; {@link #httpPort()} then answers its HTTP port. */
	public static BundleContext start() throws Exception {
		area = Files.createTempDirectory("runtime-host").toFile();
		File configuration = new File(area, "configuration");
		configuration.mkdirs();
		Files.copy(new File(RUNTIME, "configuration/config.ini").toPath(), new File(configuration, "config.ini").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		File plugins = new File(RUNTIME, "plugins");
		System.setProperty("org.osgi.service.http.port", String.valueOf(freePort()));
		System.setProperty("osgi.install.area", RUNTIME.toURI().toString());
		System.setProperty("osgi.syspath", plugins.getPath());
		System.setProperty("osgi.framework", new File(plugins, "org.eclipse.osgi.jar").toURI().toString());
		System.setProperty("osgi.configuration.area", configuration.toURI().toString());
		System.setProperty("osgi.instance.area", new File(area, "workspace").toURI().toString());
		System.setProperty("osgi.user.area", new File(area, "user").toURI().toString());
		// the jdbc:db2e: stand-in keeps its Derby databases (and derby.log) here, not in the working directory
		System.setProperty("derby.system.home", new File(area, "workspace").getPath());
		return EclipseStarter.startup(new String[0], null);
	}

	public static int httpPort() {
		return Integer.getInteger("org.osgi.service.http.port").intValue();
	}

	/** The instance area (workspace) of the running framework. */
	public static File instanceArea() {
		return new File(area, "workspace");
	}

	public static void stop() throws Exception {
		EclipseStarter.shutdown();
	}
}
