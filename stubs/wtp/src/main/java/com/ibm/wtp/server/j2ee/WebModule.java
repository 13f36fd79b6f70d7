// Stand-in for the J2EE tooling's server framework: the module of a web project.
package com.ibm.wtp.server.j2ee;

import com.ibm.itp.wt.nature.WebNatureRuntime;
import com.ibm.wtp.server.core.util.ProjectModule;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/** A web project as a module: context root from its web settings, J2EE version from its web.xml. */
public class WebModule extends ProjectModule implements IWebModule {

	private static final Pattern VERSION = Pattern.compile("<web-app[^>]*\\sversion\\s*=\\s*[\"']([0-9.]+)[\"']"); //$NON-NLS-1$
	private static final Pattern DTD = Pattern.compile("web-app_(\\d)_(\\d)\\.dtd"); //$NON-NLS-1$

	public WebModule(IProject project) {
		super(project);
	}

	public String getContextRoot() {
		return WebNatureRuntime.getRuntime(project).getContextRoot();
	}

	/** Servlet 2.2, 2.3, 2.4, 2.5 are J2EE 1.2, 1.3, 1.4, 1.5; no web.xml counts as the newest, 2.4. */
	public String getJ2EESpecificationVersion() {
		String servlet = "2.4"; //$NON-NLS-1$
		IFile webXml = WebNatureRuntime.getRuntime(project).getRootPublishableFolder().getFile(
				new org.eclipse.core.runtime.Path("WEB-INF/web.xml")); //$NON-NLS-1$
		if (webXml.exists()) {
			String text = read(webXml);
			Matcher version = VERSION.matcher(text);
			Matcher dtd = DTD.matcher(text);
			if (version.find())
				servlet = version.group(1);
			else if (dtd.find())
				servlet = dtd.group(1) + "." + dtd.group(2); //$NON-NLS-1$
		}
		return "1." + (Integer.parseInt(servlet.substring(servlet.indexOf('.') + 1)) - 2); //$NON-NLS-1$
	}

	private static String read(IFile file) {
		try {
			InputStream in = file.getContents(true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;)
					bytes.write(buffer, 0, n);
			} finally {
				in.close();
			}
			return bytes.toString("UTF-8"); //$NON-NLS-1$
		} catch (Exception e) {
			return ""; //$NON-NLS-1$
		}
	}
}
