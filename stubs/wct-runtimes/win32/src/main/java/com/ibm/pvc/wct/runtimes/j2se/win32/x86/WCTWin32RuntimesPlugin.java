// Stand-in for the Win32 x86 J2SE device runtimes plug-in: its install directory carries the device runtimes' tree, the code is the plug-in class.
package com.ibm.pvc.wct.runtimes.j2se.win32.x86;

import org.eclipse.core.runtime.Plugin;

public class WCTWin32RuntimesPlugin extends Plugin {

	private static WCTWin32RuntimesPlugin plugin;

	public WCTWin32RuntimesPlugin() {
		plugin = this;
	}

	public static WCTWin32RuntimesPlugin getDefault() {
		return plugin;
	}
}
