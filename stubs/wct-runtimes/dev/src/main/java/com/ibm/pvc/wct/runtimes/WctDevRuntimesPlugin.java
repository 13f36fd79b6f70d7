// Stand-in for the Device runtimes plug-in: its install directory carries the device runtimes' tree, the code is the plug-in class.
package com.ibm.pvc.wct.runtimes;

import org.eclipse.core.runtime.Plugin;

public class WctDevRuntimesPlugin extends Plugin {

	private static WctDevRuntimesPlugin plugin;

	public WctDevRuntimesPlugin() {
		plugin = this;
	}

	public static WctDevRuntimesPlugin getDefault() {
		return plugin;
	}
}
