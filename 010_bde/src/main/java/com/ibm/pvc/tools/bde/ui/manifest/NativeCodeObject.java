package com.ibm.pvc.tools.bde.ui.manifest;

/**
 * This class wraps the information for a native code clause.  It serves
 * as the input object into the native code clause dialog.
 */
public class NativeCodeObject {
	
	/**
	 * List of allowed processor types.
	 */
	private String[] processor = null;
	
	/**
	 * List of the allowed OS names.
	 */
	private String[] osName = null;
	
	/**
	 * Optional OS version, stored as a single string rather than a list.
	 */
	private String osVersion = null;
	
	/**
	 * Optional selection filter
	 */
	private String selectionFilter = null;
	
	/**
	 * List of allowed languages.
	 */
	private String[] language = null;
	
	/**
	 * List of file names 
	 */
	private String[] fileNames = null;
	
	/**
	 * Construct a new NativeCodeObject.
	 */
	public NativeCodeObject() {
		// All fields start null, which the dialog treats as absent and shows as empty.
		super();
	}
	
	/**
	 * Construct a new NativeCodeObject with data.
	 * 
	 * @param theProcessor the allowed processor types
	 * @param theOsName the list of allowed os names
	 * @param theOsVersion
	 * @param theSelectionFilter
	 * @param theLanguage the list of allowed languages
	 * @param theFileNames the list of files associated with the clause
	 */
	public NativeCodeObject(String[] theProcessor,
							String[] theOsName,
							String theOsVersion,
							String theSelectionFilter,
							String[] theLanguage,
							String[] theFileNames) {
		super();

		// The arrays are stored as given, not copied, so later changes to them by the caller show
		// through.
		this.processor = theProcessor;
		this.osName = theOsName;
		this.osVersion = theOsVersion;
		this.selectionFilter = theSelectionFilter;
		this.language = theLanguage;
		this.fileNames = theFileNames;
	}

	
	/**
	 * Gets the fileNames.
	 *
	 * @return Returns a String[]
	 */
	public String[] getFileNames() {
		return fileNames;
	}
	
	/**
	 * Sets the fileNames.
	 *
	 * @param fileNames The fileNames to set
	 */
	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}
	
	/**
	 * Gets the language.
	 *
	 * @return Returns a String[]
	 */
	public String[] getLanguage() {
		return language;
	}

	/**
	 * Sets the language.
	 *
	 * @param language The language to set
	 */
	public void setLanguage(String[] language) {
		this.language = language;
	}
	
	/**
	 * Gets the osName.
	 *
	 * @return Returns a String[]
	 */
	public String[] getOsName() {
		return osName;
	}

	/**
	 * Sets the osName.
	 *
	 * @param osName The osName to set
	 */
	public void setOsName(String[] osName) {
		this.osName = osName;
	}

	/**
	 * Gets the osVersion.
	 *
	 * @return Returns a String
	 */
	public String getOsVersion() {
		return osVersion;
	}

	/**
	 * Sets the osVersion.
	 *
	 * @param osVersion The osVersion to set
	 */
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	/**
	 * Gets the processor.
	 *
	 * @return Returns a String[]
	 */
	public String[] getProcessor() {
		return processor;
	}

	/**
	 * Sets the processor.
	 *
	 * @param processor The processor to set
	 */
	public void setProcessor(String[] processor) {
		// A null array means no processor. The dialog sets a non-null array only when the field is
		// non-blank, and that array can still hold just whitespace tokens.
		this.processor = processor;
	}

	/**
	 * Show processor string
	 */
	public String showProcessorString() {
		// Joins with ", ", e.g. {"x86","ppc"} becomes "x86, ppc". A null array gives "". Joined
		// with this separator, a value read back by comma splitting keeps a leading space on every
		// token after the first.
		String procs = ""; //$NON-NLS-1$
		if (processor != null) {
			for (int i=0; i < processor.length; i++) {
				String proc = processor[i];
				procs += proc;
				if (i != processor.length - 1)
					procs += ", "; //$NON-NLS-1$
			}
			return procs;
		}
		return procs;
	}
	
	/**
	 * Show OS name string
	 */
	public String showOsNameString() {
		// Same joining rule as showProcessorString: ", " between names and "" when null.
		String osNames = ""; //$NON-NLS-1$
		if (osName != null) {
			for (int i=0; i < osName.length; i++) {
				String osName2 = osName[i];
				osNames += osName2;
				if (i != osName.length - 1)
					osNames += ", "; //$NON-NLS-1$
			}
			return osNames;
		}
		return osNames;
	}
	
	/**
	 * Return the selection filter.
	 */
	public String getSelectionFilter() {
		return selectionFilter;
	}
	
	/**
	 * Set the selection filter.
	 */
	public void setSelectionFilter(String selectionFilter) {
		this.selectionFilter = selectionFilter;
	}
	
	/**
	 * Show the language string
	 */
	public String showLanguageString() {
		// Same joining rule for languages: ", " between entries and "" when null.
		String languages = ""; //$NON-NLS-1$
		if (language != null) {
			for (int i=0; i < language.length; i++) {
				String language2 = language[i];
				languages += language2;
				if (i != language.length - 1)
					languages += ", "; //$NON-NLS-1$
			}
			return languages;
		}
		return languages;
	}
}
