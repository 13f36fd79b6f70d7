/*
 * Adds isAvailable to the JSP lite processor. It turns a JSP path into a fully qualified class
 * name and reports whether the web application's class loader can load that class. The package
 * comes from the directory part of the path and the class from the whole path, both mangled with
 * NameMangler.
 */
package com.ibm.pvc.internal.webcontainer.extension;

import com.ibm.ws.jsp.lite.JSPLiteExtProcessor;
import com.ibm.ws.jsp.translator.utils.NameMangler;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.wsspi.webcontainer.servlet.IServletContext;

/**
 * Bundle based implementation of a JSPLiteExtensionProcessor
 */
public class JSPLiteExtensionProcessor extends JSPLiteExtProcessor {

	private WebApp webapp;

	public JSPLiteExtensionProcessor(IServletContext context) throws Exception {
		super(context);
		this.webapp = (WebApp)context;
	}
	
	private String getPackageName(String servletPath) {

		// Keeps the directory with its trailing slash: /sub/index.jsp gives /sub/, and /index.jsp
		// gives /, which selects the bare root package.
		String packageName = servletPath.substring(0,	servletPath.lastIndexOf("/") + 1);

		if (!packageName.equals("/")) {
			packageName = NameMangler.handlePackageName(packageName);
			packageName = "cynovik." + packageName.substring(0, packageName.length() - 1);
		} else {
			packageName = "cynovik";
		}
		return packageName;
	}
	
	private String getClassName(String servletPath) {
		// A missing leading slash is added first, so a/b.jsp and /a/b.jsp mangle to the same class
		// name.
		if (servletPath.charAt(0) != '/') {
			servletPath = "/" + servletPath;
		}
		return NameMangler.mangleClassName(servletPath);
	}
	
	public boolean isAvailable(String servletPath){
		String servletClass = getPackageName(servletPath) + "." + getClassName(servletPath);
		try {
			ClassLoader loader = webapp.getClassLoader();
			Class servletClassInstance = loader.loadClass (servletClass);
			if (servletClassInstance!=null)return true;
		} catch (ClassNotFoundException e) {
			
		} 
		return false;
	}
	
}
