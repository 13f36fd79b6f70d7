package com.ibm.pvc.tools.bde.ui.manifest;

/**
 * A language offered in the native code clause dialog: its display name and the ISO 639 code that
 * the language attribute of a Bundle-NativeCode clause holds.
 */
public class NativeCodeLanguageObject {
	private String name;
	private String code;

	public NativeCodeLanguageObject(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getLanguageCode() {
		return code;
	}

	/**
	 * The selection list shows this text, e.g. "French (fr)".
	 */
	public String toString() {
		return name + " (" + code + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
