/*
 * Serves as the plugin's activator and as the one shared way in to its text resources and error
 * log. The constructor stores the instance in a static field and loads an optional resource
 * bundle. start then maps page IDs to section IDs in the PageManager singleton, so the same
 * sections appear on both the short-named pages and the builder editor pages. The static helpers
 * reach the instance through getDefault, so they work only after the constructor has run. logError
 * builds a prefixed message before writing an ERROR status to the plugin log.
 */
package com.ibm.pvc.tools.platformbuilder;

import com.ibm.pvc.tools.platformbuilder.pages.PageManager;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class PlatformbuilderPlugin extends AbstractUIPlugin {
	/**
	 * Set once in the constructor; getDefault, getResourceString and getLogCode all depend on it,
	 * and it is null until the framework creates the plugin.
	 */
	private static PlatformbuilderPlugin plugin;

	private ResourceBundle resourceBundle;

	private Properties eoStrutsProp;
	
	public static String DOC_PREFIX ="com.ibm.pvc.tools.platformbuilder.";

	public PlatformbuilderPlugin() {
		super();
		plugin = this;
		try {
			resourceBundle = ResourceBundle
					.getBundle("com.ibm.pvc.tools.platformbuilder.PlatformbuilderPluginResources");
		} catch (MissingResourceException e) {
			// A missing bundle is not fatal, because getResourceString then returns each key
			// unchanged.
			resourceBundle = null;
		}
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);

		PageManager pmgr = PageManager.getInstance();
		pmgr.registerSection("Page.PlatformOptions", "Section.PlatformOptions");
		pmgr.registerSection("Page.PlatformOptions", "Section.BuildOutput");
		pmgr.registerSection("Page.CustomSystemPlugins",
				"Section.CustomSystemPlugins");
		pmgr.registerSection("Page.StartupOptions", "Section.WorkbenchType");
		pmgr.registerSection("Page.StartupOptions", "Section.CommandSetting");
		pmgr.registerSection("Page.PlatformLanguages",
				"Section.PlatformLanguages");
		pmgr.registerSection("Page.Summary", "Section.Summary");

		//Register sections from Esweb
		String builderPkgPrefix = "com.ibm.pvc.tools.builder.editor.";
		// Registers the same section IDs a second time under the fully qualified editor page
		// names; Summary has no editor-page counterpart.
		pmgr.registerSection(builderPkgPrefix + "PlatformProfilesPage",
				"Section.PlatformOptions");
		pmgr.registerSection(builderPkgPrefix + "PlatformProfilesPage",
				"Section.BuildOutput");
		pmgr
				.registerSection(builderPkgPrefix + "PluginsPage",
						"Section.CustomSystemPlugins");
		pmgr.registerSection(builderPkgPrefix + "StartupPage",
				"Section.WorkbenchType");
		pmgr.registerSection(builderPkgPrefix + "StartupPage",
				"Section.CommandSetting");
		pmgr.registerSection(builderPkgPrefix + "LanguagesPage",
				"Section.PlatformLanguages");
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	public static PlatformbuilderPlugin getDefault() {
		return plugin;
	}

	public static String getResourceString(String key) {
		ResourceBundle bundle = PlatformbuilderPlugin.getDefault()
				.getResourceBundle();
		try {
			// Falls back to the key itself both when the bundle is absent and when the key is
			// missing, so a missing Platformbuilder.LogCode entry shows up as that literal text in
			// every log prefix.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public static String getLogCode() {
		return getResourceString("Platformbuilder.LogCode");
	}
	
	public void logError(String msg, Exception e) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getLogCode());
		// The message reads: log code, message-code prompt and ':', the prompt text, a space, then
		// msg.
		buffer.append(ESWEBuilderMessages.getString(
				"ErrorMessage.Prompt.MessageCode")).append(':');
		buffer.append(ESWEBuilderMessages.getString("ErrorMessage.Prompt"));
		buffer.append(" ").append(msg);
		// Severity ERROR and plug-in-specific code 0, with the exception attached so its stack
		// trace reaches the log.
		Status status = new Status(IStatus.ERROR, getBundle().getSymbolicName(),
				0, buffer.toString(), e);
		getLog().log(status);
	}
}
