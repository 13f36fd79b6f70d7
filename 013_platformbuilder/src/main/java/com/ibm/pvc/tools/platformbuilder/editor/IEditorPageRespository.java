/*
 * Holds the string constants that name and label the editor's pages: four fixed page ids and four
 * titles. The titles are looked up through ESWEBuilderMessages when the interface is first
 * initialized, so they are not compiled in.
 */
package com.ibm.pvc.tools.platformbuilder.editor;

import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

/**
 * Defines the editor page ids and titles.
 */
public interface IEditorPageRespository {
	public static final String PLATFORM_OPTIONS_PAGE_ID = "com.ibm.pvc.tools.builder.editor.PlatformProfilesPage"; //$NON-NLS-1$
	public static final String PLUGIN_PAGE_ID = "com.ibm.pvc.tools.builder.editor.PluginsPage"; //$NON-NLS-1$
	public static final String STARTUP_PAGE_ID = "com.ibm.pvc.tools.builder.editor.StartupPage"; //$NON-NLS-1$
	public static final String LANGUAGES_PAGE_ID = "com.ibm.pvc.tools.builder.editor.LanguagesPage"; //$NON-NLS-1$
	
	/**
	 * Each title sits at the same position as the id it belongs to, and PlatformProfileEditor
	 * pairs ids and titles by that order, so both lists must be kept in step.
	 */
	public final static String PLATFORM_OPTIONS_PAGE_TILTE = ESWEBuilderMessages.getString("PlatformOptions.PageTitle");  //$NON-NLS-1$
	public final static String PLUGIN_PAGE_TITLE = ESWEBuilderMessages.getString("CustomSystemPlugins.PageTitle");  //$NON-NLS-1$
	public final static String STARTUP_PAGE_TITLE = ESWEBuilderMessages.getString("StartupOptions.PageTitle");  //$NON-NLS-1$
	public final static String LANGUAGES_PAGE_TITLE = ESWEBuilderMessages.getString("PlatformLanguages.PageTitle");  //$NON-NLS-1$
}
