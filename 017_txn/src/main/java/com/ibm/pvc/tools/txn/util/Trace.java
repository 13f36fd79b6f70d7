package com.ibm.pvc.tools.txn.util;

import com.ibm.pvc.tools.txn.TxnPlugin;

/**
 * Traces the tools' steps: while the plug-in is debugging (option com.ibm.pvc.tools.txn/debug), each message goes
 * to the log and the console; otherwise it is dropped.
 */
public class Trace {

	public static void trace(String message) {
		TxnPlugin plugin = TxnPlugin.getDefault();
		if (plugin != null && plugin.isDebugging()) {
			TxnPlugin.logOK(message);
		}
	}
}
