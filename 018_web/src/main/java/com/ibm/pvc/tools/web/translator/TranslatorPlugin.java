package com.ibm.pvc.tools.web.translator;

import com.ibm.pvc.tools.web.WebPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import org.eclipse.core.runtime.FileLocator;

/**
 * The JSP compiler libraries (JSP translator, JSP and servlet API, their runtime) that this plug-in carries in its
 * jspc folder.
 */
public class TranslatorPlugin {

	public static final String JSPC_LIBS_FOLDER = "jspc/"; //$NON-NLS-1$

	/**
	 * The jspc folder as a directory of the file system (a jarred plug-in has it extracted), or "" after logging when
	 * it cannot be found.
	 */
	public static String getJspcLibsDirectory() {
		URL entry = WebPlugin.getDefault().getBundle().getEntry(JSPC_LIBS_FOLDER);
		try {
			if (entry != null)
				return new File(FileLocator.toFileURL(entry).getPath()).getAbsolutePath();
		} catch (IOException e) {
			WebPlugin.logError("Unable to locate the JSP compiler libraries", e); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		WebPlugin.logError("Unable to locate the JSP compiler libraries", null); //$NON-NLS-1$
		return ""; //$NON-NLS-1$
	}

	/**
	 * The jars of the jspc folder, in name order, separated by the path separator.
	 */
	public static String getJspcLibsClasspath() {
		String directory = getJspcLibsDirectory();
		File[] jars = directory.length() == 0 ? null : new File(directory).listFiles();
		StringBuffer classpath = new StringBuffer();
		if (jars != null) {
			Arrays.sort(jars);
			for (int i = 0; i < jars.length; i++) {
				if (jars[i].getName().endsWith(".jar")) { //$NON-NLS-1$
					if (classpath.length() > 0)
						classpath.append(File.pathSeparator);
					classpath.append(jars[i].getAbsolutePath());
				}
			}
		}
		return classpath.toString();
	}
}
