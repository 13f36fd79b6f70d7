package com.ibm.pvc.tools.web.wabtool;

/**
 * Options of a JSP translation: the option type (COMPILE: translate and compile), whether classes carry debug
 * information, the class path of the tools (JSP translator, Java compiler) and the class path the JSPs compile
 * against.
 */
public class CommandOptions {

	/** Translate the JSPs and compile the generated servlets. */
	public static final int COMPILE = 1;

	private int optionType;
	private boolean debug;
	private String toolClasspath = ""; //$NON-NLS-1$
	private String classpath = ""; //$NON-NLS-1$

	public int getOptionType() {
		return optionType;
	}

	public void setOptionType(int optionType) {
		this.optionType = optionType;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public String getToolClasspath() {
		return toolClasspath;
	}

	public void setToolClasspath(String toolClasspath) {
		this.toolClasspath = toolClasspath;
	}

	public String getClasspath() {
		return classpath;
	}

	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}
}
