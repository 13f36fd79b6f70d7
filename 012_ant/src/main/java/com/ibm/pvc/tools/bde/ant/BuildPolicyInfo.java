/*
 * Holds four build-policy flags as strings that Ant fills from attributes, and answers the
 * IBuildPolicy queries by parsing each string on every call. A flag is on only when its text
 * equals "true" ignoring case; any other text leaves it false, and an unset flag keeps its "false"
 * default.
 */
package com.ibm.pvc.tools.bde.ant;

import com.ibm.pvc.tools.bde.project.IBuildPolicy;

import org.apache.tools.ant.types.DataType;

public class BuildPolicyInfo extends DataType implements IBuildPolicy {

	/*
	 * @include_source: include src files in generated bundle file
	 */
	protected String includeSource = "false";
	protected String abortOnErrors = "false";
	protected String isDebugCompilation = "false";
	protected String isVerboseCompilation = "false";
	
	
	public void setIncludeSource(String str) {
		includeSource = str;
	}
	
	public void setAbortOnErrors(String str) {
		abortOnErrors = str;
	}
	
	public void setIsDebugCompilation(String str) {
		isDebugCompilation = str;
	}
	
	public void setIsVerboseCompilation(String str) {
		isVerboseCompilation = str;
	}
	
	public boolean isSourceIncluded() {
		// Boolean(String) gives true only for "true" in any case, so "yes" or "1" read as false.
		return new Boolean(includeSource).booleanValue();
	}

	public boolean abortOnErrors() {
		return new Boolean(abortOnErrors).booleanValue();
	}

	public boolean isDebugCompilation() {
		return new Boolean(isDebugCompilation).booleanValue();
	}

	public boolean isVerboseCompilation() {
		return new Boolean(isVerboseCompilation).booleanValue();
	}

}
