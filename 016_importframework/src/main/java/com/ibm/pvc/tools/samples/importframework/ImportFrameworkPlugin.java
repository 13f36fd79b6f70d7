/*
 * Holds the plug-in instance in a static field set by its constructor, and turns "pluginId/path"
 * strings into image descriptors loaded from the named bundle.
 */
package com.ibm.pvc.tools.samples.importframework;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

public class ImportFrameworkPlugin extends AbstractUIPlugin {

	private static ImportFrameworkPlugin plugin;
	
	public ImportFrameworkPlugin() {
		super();
		plugin = this;
	}

	public static ImportFrameworkPlugin getPlugin() {
		return plugin;
	}
	
	public ImageDescriptor getImageDescriptor(String relativePath) {
		try {
			// Splits at the first slash, so "a.b/icons/x.gif" gives bundle "a.b" and path
			// "icons/x.gif"; a missing slash, unknown bundle or bad URL throws and ends in the
			// catch.
			int index = relativePath.indexOf("/");
			String pluginID = relativePath.substring(0, index);
			String realPath = relativePath.substring(index + 1);

			Bundle bundle = Platform.getBundle(pluginID);
			return ImageDescriptor.createFromURL(new URL(bundle.getEntry("/"), realPath));
		}
		catch(Exception e) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}
}
