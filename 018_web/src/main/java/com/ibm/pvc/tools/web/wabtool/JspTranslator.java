package com.ibm.pvc.tools.web.wabtool;

import com.ibm.pvc.tools.web.WebPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Translates the JSPs of a web content folder into servlets with the JSP compiler of the tool class path (Jasper's
 * JspC, in a class loader of its own), then compiles them with the Java compiler in a separate JVM, into
 * WEB-INF/classes. A JSP at /dir/page.jsp becomes the class cynovik.dir._page, the name under which the web
 * container's JSP processor looks it up: characters that cannot be in a Java name become "_" and four hex digits,
 * a directory named like a Java keyword gets a leading "_".
 */
public class JspTranslator {

	public static final String ROOT_PACKAGE = "cynovik"; //$NON-NLS-1$
	private static final String JSPC_CLASS = "org.apache.jasper.JspC"; //$NON-NLS-1$
	private static final String JAVAC_CLASS = "com.sun.tools.javac.Main"; //$NON-NLS-1$
	private static final List KEYWORDS = Arrays.asList(("abstract assert boolean break byte case catch char class const " //$NON-NLS-1$
			+ "continue default do double else enum extends false final finally float for goto if implements import " //$NON-NLS-1$
			+ "instanceof int interface long native new null package private protected public return short static " //$NON-NLS-1$
			+ "strictfp super switch synchronized this throw throws transient true try void volatile while").split(" ")); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Translates every .jsp and .jspx under the folder and, for the option type COMPILE, compiles them; the classes
	 * of an earlier translation are removed first. Returns false when a JSP did not translate or the servlets did not
	 * compile; the others are translated all the same.
	 */
	public boolean translateWarExternally(String webContentDir, CommandOptions options) {
		File webContent = new File(webContentDir);
		File classes = new File(webContent, "WEB-INF/classes"); //$NON-NLS-1$
		delete(new File(classes, ROOT_PACKAGE));
		List jsps = new ArrayList();
		findJsps(webContent, "", jsps); //$NON-NLS-1$
		if (jsps.isEmpty())
			return true;
		File work;
		try {
			work = File.createTempFile("jspc", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			WebPlugin.logError("Unable to create a work folder for the JSP translation", e); //$NON-NLS-1$
			return false;
		}
		work.delete();
		File sources = new File(work, "src"); //$NON-NLS-1$
		boolean result = true;
		List generated = new ArrayList();
		URLClassLoader loader = new URLClassLoader(toURLs(options.getToolClasspath()), ClassLoader.getSystemClassLoader().getParent());
		Thread thread = Thread.currentThread();
		ClassLoader contextLoader = thread.getContextClassLoader();
		thread.setContextClassLoader(loader);
		try {
			Class jspc = loader.loadClass(JSPC_CLASS);
			for (int i = 0; i < jsps.size(); i++) {
				String path = (String) jsps.get(i);
				File out = new File(work, "jsp" + i); //$NON-NLS-1$
				try {
					Object compiler = jspc.newInstance();
					call(jspc, compiler, "setUriroot", webContent.getAbsolutePath()); //$NON-NLS-1$
					call(jspc, compiler, "setOutputDir", out.getAbsolutePath()); //$NON-NLS-1$
					call(jspc, compiler, "setPackage", ROOT_PACKAGE); //$NON-NLS-1$
					call(jspc, compiler, "setClassName", getClassName(path)); //$NON-NLS-1$
					call(jspc, compiler, "setClassPath", options.getClasspath()); //$NON-NLS-1$
					call(jspc, compiler, "setJspFiles", path.substring(1)); //$NON-NLS-1$
					jspc.getMethod("execute", new Class[0]).invoke(compiler, new Object[0]); //$NON-NLS-1$
					generated.add(repackage(find(out, getClassName(path) + ".java"), sources, getPackageName(path))); //$NON-NLS-1$
				} catch (InvocationTargetException e) {
					WebPlugin.logError("Unable to translate " + path, e.getTargetException()); //$NON-NLS-1$
					result = false;
				} catch (IOException e) {
					WebPlugin.logError("Unable to translate " + path, e); //$NON-NLS-1$
					result = false;
				}
			}
		} catch (Exception e) {
			WebPlugin.logError("Unable to start the JSP translator of " + options.getToolClasspath(), e); //$NON-NLS-1$
			result = false;
		} finally {
			thread.setContextClassLoader(contextLoader);
			try {
				loader.close();
			} catch (IOException e) {
				WebPlugin.logError("Unable to close the JSP translator of " + options.getToolClasspath(), e); //$NON-NLS-1$
			}
		}
		if (options.getOptionType() == CommandOptions.COMPILE && !generated.isEmpty())
			result &= compile(generated, classes, options);
		delete(work);
		return result;
	}

	/** Runs the Java compiler of the tool class path in a separate JVM. */
	private boolean compile(List sources, File classes, CommandOptions options) {
		List command = new ArrayList();
		command.add(new File(System.getProperty("java.home"), "bin/java").getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		command.add("-cp"); //$NON-NLS-1$
		command.add(options.getToolClasspath());
		command.add(JAVAC_CLASS);
		command.add("-nowarn"); //$NON-NLS-1$
		command.add("-encoding"); //$NON-NLS-1$
		command.add("UTF-8"); //$NON-NLS-1$
		command.add(options.isDebug() ? "-g" : "-g:none"); //$NON-NLS-1$ //$NON-NLS-2$
		command.add("-classpath"); //$NON-NLS-1$
		command.add(options.getClasspath() + File.pathSeparator + options.getToolClasspath());
		command.add("-d"); //$NON-NLS-1$
		command.add(classes.getAbsolutePath());
		for (int i = 0; i < sources.size(); i++)
			command.add(((File) sources.get(i)).getAbsolutePath());
		classes.mkdirs();
		try {
			Process javac = new ProcessBuilder(command).redirectErrorStream(true).start();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			copy(javac.getInputStream(), output);
			if (javac.waitFor() == 0)
				return true;
			WebPlugin.logError("The translated JSPs do not compile:\n" + output, null); //$NON-NLS-1$
		} catch (Exception e) {
			WebPlugin.logError("Unable to run the Java compiler", e); //$NON-NLS-1$
		}
		return false;
	}

	/** "/dir/page.jsp" to "cynovik.dir". */
	static String getPackageName(String path) {
		StringBuffer name = new StringBuffer(ROOT_PACKAGE);
		StringTokenizer segments = new StringTokenizer(path.substring(0, path.lastIndexOf('/') + 1), "/"); //$NON-NLS-1$
		while (segments.hasMoreTokens()) {
			String segment = mangle(segments.nextToken());
			name.append('.').append(KEYWORDS.contains(segment) ? "_" + segment : segment); //$NON-NLS-1$
		}
		return name.toString();
	}

	/** "/dir/page.jsp" to "_page". */
	static String getClassName(String path) {
		String file = path.substring(path.lastIndexOf('/') + 1);
		int dot = file.lastIndexOf('.');
		return "_" + mangle(dot > 0 ? file.substring(0, dot) : file); //$NON-NLS-1$
	}

	private static String mangle(String name) {
		StringBuffer mangled = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isJavaIdentifierPart(c) && c != '$' && (i > 0 || Character.isJavaIdentifierStart(c)))
				mangled.append(c);
			else if (i == 0 && Character.isDigit(c))
				mangled.append('_').append(c);
			else
				mangled.append('_').append(Integer.toHexString(c | 0x10000).substring(1));
		}
		return mangled.toString();
	}

	/** Web paths ("/dir/page.jsp") of the JSPs under the folder. */
	private static void findJsps(File folder, String path, List jsps) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			String name = path + "/" + files[i].getName(); //$NON-NLS-1$
			if (files[i].isDirectory())
				findJsps(files[i], name, jsps);
			else if (name.endsWith(".jsp") || name.endsWith(".jspx")) //$NON-NLS-1$ //$NON-NLS-2$
				jsps.add(name);
		}
	}

	/** Writes the generated servlet into the source tree under its package, with that package declared. */
	private static File repackage(File generated, File sources, String packageName) throws IOException {
		if (generated == null)
			throw new IOException("the JSP translator wrote no servlet"); //$NON-NLS-1$
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		copy(new FileInputStream(generated), text);
		String java = text.toString("UTF-8").replaceFirst("(?m)^package [^;]*;", "package " + packageName + ";"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		File target = new File(sources, packageName.replace('.', '/') + "/" + generated.getName()); //$NON-NLS-1$
		target.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(target);
		try {
			out.write(java.getBytes("UTF-8")); //$NON-NLS-1$
		} finally {
			out.close();
		}
		return target;
	}

	private static File find(File folder, String name) {
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File found = files[i].isDirectory() ? find(files[i], name) : (files[i].getName().equals(name) ? files[i] : null);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void call(Class type, Object target, String setter, String value) throws Exception {
		Method method = type.getMethod(setter, new Class[] { String.class });
		method.invoke(target, new Object[] { value });
	}

	private static URL[] toURLs(String classpath) {
		List urls = new ArrayList();
		StringTokenizer entries = new StringTokenizer(classpath, File.pathSeparator);
		while (entries.hasMoreTokens()) {
			File entry = new File(entries.nextToken());
			try {
				if (entry.exists())
					urls.add(entry.toURI().toURL());
			} catch (IOException e) {
				// not a class path entry
			}
		}
		return (URL[]) urls.toArray(new URL[urls.size()]);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		file.delete();
	}
}
