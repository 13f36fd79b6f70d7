import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Lays out bundle jars as the plug-in folders of a target platform, {@code <Bundle-SymbolicName>_<Bundle-Version>/}
 * (the form in which the platform builder finds and copies them). PDE 3.3 compiles against a plug-in folder only
 * through the jars that its Bundle-ClassPath names (JDT 3.3 takes no class folder outside the workspace): the bundle's
 * own classes, "." (the default), are also in the folder as the jar {@code <Bundle-SymbolicName>.jar}, and the
 * Bundle-ClassPath names that jar in place of ".". Run at build time (a single-file program):
 * {@code java UnpackBundles.java <plugins folder> <jar, or folder of jars>...}
 */
public class UnpackBundles {

	public static void main(String[] args) throws IOException {
		for (int i = 1; i < args.length; i++) {
			File source = new File(args[i]);
			File[] jars = source.isDirectory() ? source.listFiles() : new File[] { source };
			for (File jar : jars) {
				if (jar.getName().endsWith(".jar"))
					unpack(jar, new File(args[0]));
			}
		}
	}

	static void unpack(File jar, File plugins) throws IOException {
		try (JarFile in = new JarFile(jar)) {
			Manifest manifest = in.getManifest();
			Attributes headers = manifest.getMainAttributes();
			String name = headers.getValue("Bundle-SymbolicName").split(";")[0].trim();
			String version = headers.getValue("Bundle-Version");
			version = version == null ? "0.0.0" : version.trim();
			// the full version, as PDE lays out a target: "1.2" is 1.2.0
			while (version.split("\\.").length < 3)
				version += ".0";
			Path folder = new File(plugins, name + "_" + version).toPath();
			String classPath = headers.getValue("Bundle-ClassPath");
			String[] libraries = (classPath == null ? "." : classPath).split(",");
			for (int i = 0; i < libraries.length; i++) {
				if (libraries[i].trim().equals("."))
					libraries[i] = name + ".jar";
			}
			headers.putValue("Bundle-ClassPath", String.join(",", libraries));
			Files.createDirectories(folder);
			Files.copy(jar.toPath(), folder.resolve(name + ".jar"), StandardCopyOption.REPLACE_EXISTING);
			for (Enumeration<JarEntry> entries = in.entries(); entries.hasMoreElements();) {
				JarEntry entry = entries.nextElement();
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/maven/"))
					continue;
				Path file = folder.resolve(entry.getName());
				Files.createDirectories(file.getParent());
				if (entry.getName().equals(JarFile.MANIFEST_NAME)) {
					try (OutputStream out = Files.newOutputStream(file)) {
						manifest.write(out);
					}
					continue;
				}
				try (InputStream data = in.getInputStream(entry)) {
					Files.copy(data, file, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
