// Stand-in for the Linux x86 J2SE device runtimes plug-in: its install directory carries the device runtimes' tree, the code is the plug-in class.
package com.ibm.pvc.wct.runtimes.j2se.linux.x86;

import org.eclipse.core.runtime.Plugin;

public class WCTLinuxRuntimesPlugin extends Plugin {

	private static WCTLinuxRuntimesPlugin plugin;

	public WCTLinuxRuntimesPlugin() {
		plugin = this;
	}

	public static WCTLinuxRuntimesPlugin getDefault() {
		return plugin;
	}
}
