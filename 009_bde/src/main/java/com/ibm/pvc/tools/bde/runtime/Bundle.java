/*
 * Models one bundle on a runtime by name, version and state. Each exec call first records a
 * transitional state, in its property list and in its own state field, then asks its Runtime to
 * run a job named by a fixed string such as Start or Uninstall.
 */
package com.ibm.pvc.tools.bde.runtime;

import java.util.Iterator;
import java.util.List;

public class Bundle extends Model {

	private String version;
	private String stat;
	private Runtime runtime;
	private List properties;
	
	public Bundle() {
		type = "Bundle";
	}
	
	public Bundle(String name, String version, String stat) {
		this();
		this.name = name;
		this.version = version;
		this.stat = stat;
	}
	
	public void setRuntime(Runtime runtime) {
		this.runtime = runtime;
	}
	
	public String getStat() {
		return stat;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setProperties(List properties) {
		this.properties = properties;
	}
	
	/**
	 * Requires setProperties and setRuntime beforehand; the state changes before the job is sent,
	 * so it stays STARTING if that call throws.
	 */
	public void execStart() {
		updateStatus("STARTING");
		runtime.execBundleJob(name ,version, "Start");
	}
	
	public void execStop() {
		updateStatus("STOPPING");
		runtime.execBundleJob(name ,version, "Stop");
	}
	
	public void execUninstall() {
		updateStatus("STOPPING");
		runtime.execBundleJob(name ,version, "Uninstall");
	}
	
	public void execUninstallDeep() {
		updateStatus("STOPPING");
		runtime.execBundleJob(name ,version, "UninstallDeep");
	}
	
	public void execUpdate() {
	}
	
	public List getProperties() {
		return properties;
	}
	
	private void updateStatus(String stat) {
		PropertyEntry pe;
		boolean foundFlag = false;
		
		Iterator it = properties.iterator();
		while (it.hasNext() && !foundFlag) {
			pe = (PropertyEntry) it.next();
			if (pe.getName().equalsIgnoreCase("BUNDLE_STATE")) {
				pe.setValue(stat);
			}
		}
		
		this.stat = stat;
	}
}
