package com.ibm.pvc.host.ide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.junit.Ignore;
import org.junit.runner.Description;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

/**
 * Runs a tool plug-in's JUnit class inside the IDE host: the Eclipse 3.3 workbench, under Xvfb. To use it:
 * <ol>
 * <li>the module's pom: {@code <dependency><groupId>com.ibm.pvc</groupId><artifactId>ide-harness</artifactId>
 * <version>${project.version}</version><scope>test</scope></dependency>}; the module's
 * {@code src/main/resources} holds its {@code META-INF/MANIFEST.MF} and {@code plugin.xml}, and the other bundles it
 * needs (project plug-ins, stand-ins) are its provided dependencies;</li>
 * <li>the test class, in {@code src/test/java}: {@code @RunWith(IdeHostRunner.class)}.</li>
 * </ol>
 * Under Surefire, this runner fills {@code target/ide-tests/<class>/}: a fragment of the module's plug-in holding
 * {@code target/test-classes} (it requires {@code org.junit4} and {@code com.ibm.pvc.host.ide}, and imports on demand
 * only the packages its classes refer to, see {@link #testImports}: a package the plug-in lacks fails its test as it
 * fails the plug-in's user, unless the test itself uses it); a configuration whose
 * {@code osgi.bundles} add that fragment, {@code target/classes} and each bundle of the test class path that the
 * platform lacks (those that hosts/ide lays out as directories, the list {@code ide.unpacked} in this module's pom, are
 * unpacked into {@code bundles/} here too), and whose HTTP port is a free one; a fresh workspace. It starts the platform laid out by {@code hosts/ide/harness} (first start of a
 * fresh workspace, on an Xvfb display of its own) with the application {@code com.ibm.pvc.host.ide.tests}: once the
 * workbench is up, the class runs there on a thread that is not the UI thread (UI work goes through
 * {@code Display.getDefault().syncExec}), and each test's outcome is reported back here. The IDE's output is in
 * {@code output.log} there, its log in {@code workspace/.metadata/.log}. SWT 3.3 runs on Linux x86_64 only: elsewhere
 * the tests are skipped with a message.
 */
public class IdeHostRunner extends BlockJUnit4ClassRunner {

	/** System property set inside the IDE host: there this runner runs the tests as JUnit's own runner does. */
	static final String INSIDE = "com.ibm.pvc.host.ide.inside";

	private static final long TIMEOUT_MINUTES = 10;

	public IdeHostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	public void run(RunNotifier notifier) {
		if (Boolean.getBoolean(INSIDE)) {
			super.run(notifier);
			return;
		}
		String os = System.getProperty("os.name"), arch = System.getProperty("os.arch");
		boolean runs = os.equals("Linux") && (arch.equals("amd64") || arch.equals("x86_64"));
		if (!runs)
			System.out.println("Skipped " + getName() + ": the IDE host runs on Linux x86_64 only (SWT 3.3), not on "
					+ os + " " + arch);
		Map<String, String> outcomes = null;
		Throwable error = null;
		String where = "in the IDE host (see target/ide-tests/" + getTestClass().getName() + "/output.log): ";
		if (runs)
			try {
				outcomes = launch();
			} catch (Throwable e) {
				error = e;
			}
		for (FrameworkMethod method : getChildren()) {
			Description test = describeChild(method);
			String name = method.getName();
			if (!runs || method.getAnnotation(Ignore.class) != null
					|| (outcomes != null && "ignored".equals(outcomes.get(name)))) {
				notifier.fireTestIgnored(test);
				continue;
			}
			notifier.fireTestStarted(test);
			if (error != null)
				notifier.fireTestFailure(new Failure(test, error));
			else if (outcomes.get("") != null)
				notifier.fireTestFailure(new Failure(test, new AssertionError(where + outcomes.get(""))));
			else if (!outcomes.containsKey(name))
				notifier.fireTestFailure(new Failure(test, new AssertionError(where + "did not run")));
			else if (outcomes.get(name) != null)
				notifier.fireTestFailure(new Failure(test, new AssertionError(where + outcomes.get(name))));
			notifier.fireTestFinished(test);
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> launch() throws Exception {
		Class<?> testClass = getTestClass().getJavaClass();
		File testClasses = new File(testClass.getProtectionDomain().getCodeSource().getLocation().toURI());
		File classes = new File(testClasses.getParentFile(), "classes");
		String plugin = symbolicName(classes);
		if (plugin == null)
			throw new IllegalStateException(classes + "/META-INF/MANIFEST.MF names no bundle");
		Properties settings = new Properties();
		InputStream in = IdeHostRunner.class.getResourceAsStream("platform.properties");
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		File platform = new File(System.getProperty("ide.platform", settings.getProperty("platform")));
		if (!new File(platform, "plugins/org.eclipse.osgi.jar").isFile())
			throw new IllegalStateException("no IDE host platform in " + platform + ": build hosts/ide/harness first");
		String[] unpacked = settings.getProperty("unpacked").split(",");
		File run = new File(testClasses.getParentFile(), "ide-tests/" + testClass.getName());
		delete(run.toPath());

		File fragment = new File(run, "fragment");
		copy(testClasses.toPath(), fragment.toPath());
		write(new File(fragment, "META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: " + plugin + ".tests\nBundle-Version: 1.0.0\nFragment-Host: " + plugin
				+ "\nRequire-Bundle: org.junit4,\n com.ibm.pvc.host.ide\n" + testImports(testClasses, classes, run));

		Set<String> present = new HashSet<String>();
		for (File bundle : new File(platform, "plugins").listFiles())
			present.add(symbolicName(bundle));
		Properties config = new Properties();
		in = new FileInputStream(new File(platform, "configuration/config.ini"));
		try {
			config.load(in);
		} finally {
			in.close();
		}
		StringBuilder bundles = new StringBuilder(config.getProperty("osgi.bundles"));
		String path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		for (String entry : path.split(File.pathSeparator)) {
			File bundle = new File(entry).getAbsoluteFile();
			String name = symbolicName(bundle);
			if (name == null || !present.add(name))
				continue;
			if (bundle.isFile() && builtAs(bundle, unpacked)) {
				// as in hosts/ide, these plug-ins are directories (they read files from their location)
				File dir = new File(run, "bundles/" + name);
				unzip(bundle, dir);
				bundle = dir;
			}
			bundles.append(", reference:file:").append(bundle.getPath()).append(bundle.isDirectory() ? "/" : "");
		}
		bundles.append(", reference:file:").append(fragment.getAbsolutePath()).append('/');
		config.setProperty("osgi.bundles", bundles.toString());
		// the HTTP service (and the device management call-back) on a free port
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String port = Integer.toString(socket.getLocalPort());
		socket.close();
		config.setProperty("org.osgi.service.http.port", port);
		config.setProperty("com.ibm.osg.webcontainer.port", port);
		File configuration = new File(run, "configuration");
		configuration.mkdirs();
		OutputStream out = new FileOutputStream(new File(configuration, "config.ini"));
		try {
			config.store(out, "IDE host for " + testClass.getName());
		} finally {
			out.close();
		}

		File result = new File(run, "result.ser");
		File log = new File(run, "output.log");
		String display = startXvfb(run);
		Process xvfb = xvfbProcess;
		try {
			List<String> command = new ArrayList<String>();
			command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
			command.add("-Dosgi.install.area=" + platform.toURI());
			command.add("-Dosgi.noShutdown=false");
			command.add("-jar");
			command.add(new File(platform, "plugins/org.eclipse.osgi.jar").getPath());
			String[] arguments = { "-configuration", configuration.toURI().toString(), "-data",
					new File(run, "workspace").getPath(), "-consoleLog", "-application", "com.ibm.pvc.host.ide.tests",
					"-testPlugin", plugin, "-testClass", testClass.getName(), "-testResult", result.getPath() };
			for (String argument : arguments)
				command.add(argument);
			ProcessBuilder builder = new ProcessBuilder(command).directory(run).redirectErrorStream(true);
			builder.redirectOutput(log);
			builder.environment().put("DISPLAY", display);
			builder.environment().put("GTK2_RC_FILES", new File(platform, "gtkrc").getPath());
			Process ide = builder.start();
			long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(TIMEOUT_MINUTES), closing = 0;
			while (!ide.waitFor(1, TimeUnit.SECONDS)) {
				long now = System.currentTimeMillis();
				if (closing == 0 && result.exists())
					closing = now;
				if (now > end || (closing > 0 && now - closing > 60000)) {
					ide.destroyForcibly();
					break;
				}
			}
		} finally {
			xvfb.destroy();
		}
		if (!result.exists())
			throw new AssertionError("the IDE host ended with no result (within " + TIMEOUT_MINUTES + " minutes); see "
					+ log + " and " + run + "/workspace/.metadata/.log");
		ObjectInputStream results = new ObjectInputStream(new FileInputStream(result));
		try {
			return (Map<String, String>) results.readObject();
		} finally {
			results.close();
		}
	}

	/**
	 * The fragment's DynamicImport-Package header: the packages that the test classes refer to (as the JDK's jdeps
	 * reads them), less java.* and the plug-in's and the tests' own packages. A dynamic import is only consulted for
	 * a class the plug-in cannot load otherwise, so the plug-in gains no more than these packages.
	 */
	static String testImports(File testClasses, File classes, File run) throws Exception {
		File out = new File(run, "jdeps.txt");
		Process jdeps = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/jdeps").getPath(),
				"-verbose:package", "-filter:none", testClasses.getPath()).redirectErrorStream(true).redirectOutput(out)
				.start();
		if (jdeps.waitFor() != 0)
			throw new IllegalStateException("jdeps failed on " + testClasses + ": see " + out);
		Set<String> packages = new java.util.TreeSet<String>();
		for (String line : Files.readAllLines(out.toPath(), StandardCharsets.UTF_8)) {
			// "   <package> -> <package it refers to>   <where found>" (the lines not indented sum up by module)
			String[] words = line.trim().split("\\s+");
			if (line.startsWith(" ") && words.length > 2 && words[1].equals("->") && !words[2].startsWith("java.")
					&& !new File(testClasses, words[2].replace('.', '/')).isDirectory()
					&& !new File(classes, words[2].replace('.', '/')).isDirectory())
				packages.add(words[2]);
		}
		return packages.isEmpty() ? "" : "DynamicImport-Package: " + String.join(",\n ", packages) + "\n";
	}

	private Process xvfbProcess;

	/** Starts Xvfb on the first free display from :90 on; returns the display. */
	private String startXvfb(File run) throws Exception {
		for (int number = 90; number < 190; number++) {
			if (new File("/tmp/.X" + number + "-lock").exists())
				continue;
			ProcessBuilder builder = new ProcessBuilder("Xvfb", ":" + number, "-screen", "0", "1280x1024x24", "-nolisten",
					"tcp").redirectErrorStream(true);
			builder.redirectOutput(new File(run, "xvfb.log"));
			Process xvfb;
			try {
				xvfb = builder.start();
			} catch (IOException e) {
				throw new IllegalStateException("the IDE host tests need Xvfb (apt-get install xvfb)", e);
			}
			// an Xvfb whose display is taken ends at once; a started one has its socket within seconds
			Thread.sleep(500);
			for (int wait = 0; wait < 50 && xvfb.isAlive() && !new File("/tmp/.X11-unix/X" + number).exists(); wait++)
				Thread.sleep(100);
			if (xvfb.isAlive()) {
				xvfbProcess = xvfb;
				return ":" + number;
			}
		}
		throw new IllegalStateException("found no free display for Xvfb");
	}

	static String symbolicName(File bundle) {
		Manifest manifest = null;
		try {
			if (bundle.isDirectory()) {
				File file = new File(bundle, "META-INF/MANIFEST.MF");
				if (file.isFile()) {
					InputStream in = new FileInputStream(file);
					try {
						manifest = new Manifest(in);
					} finally {
						in.close();
					}
				}
			} else if (bundle.getName().endsWith(".jar") && bundle.isFile()) {
				JarFile jar = new JarFile(bundle);
				try {
					manifest = jar.getManifest();
				} finally {
					jar.close();
				}
			}
		} catch (IOException e) {
			return null;
		}
		String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
		return name == null ? null : name.split(";")[0].trim();
	}

	/** Whether the jar is the one this project builds as one of the artifacts named (Maven put its pom there). */
	private static boolean builtAs(File jar, String[] artifactIds) throws IOException {
		JarFile file = new JarFile(jar);
		try {
			for (String id : artifactIds)
				if (file.getEntry("META-INF/maven/com.ibm.pvc/" + id.trim() + "/pom.properties") != null)
					return true;
			return false;
		} finally {
			file.close();
		}
	}

	private static void unzip(File jar, File dir) throws IOException {
		JarFile file = new JarFile(jar);
		try {
			for (JarEntry entry : Collections.list(file.entries())) {
				Path target = dir.toPath().resolve(entry.getName());
				if (entry.isDirectory()) {
					Files.createDirectories(target);
					continue;
				}
				Files.createDirectories(target.getParent());
				InputStream in = file.getInputStream(entry);
				try {
					Files.copy(in, target);
				} finally {
					in.close();
				}
			}
		} finally {
			file.close();
		}
	}

	private static void copy(final Path from, final Path to) throws IOException {
		Stream<Path> files = Files.walk(from);
		try {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(target);
				else
					Files.copy(file, target);
			}
		} finally {
			files.close();
		}
	}

	private static void delete(Path dir) throws IOException {
		if (!Files.exists(dir))
			return;
		Stream<Path> files = Files.walk(dir);
		try {
			for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
				Files.delete(file);
		} finally {
			files.close();
		}
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
