package com.ibm.pvc.tools.bde.dms;

/**
 * A bundle known to the device management server, named by its symbolic name and version.
 * Used as a map key and in list lookups. A null version stands for "any version" of the named
 * bundle (callers that only know a symbolic name pass null), so it equals every version.
 * toString() gives name+version, the form written and read back by DMSInterfaceAPI.
 */
public class BundleObject {

	private String name;
	private String version;

	public BundleObject(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public String getBundleName() {
		return name;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof BundleObject))
			return false;
		BundleObject other = (BundleObject) obj;
		if (name == null ? other.name != null : !name.equals(other.name))
			return false;
		return version == null || other.version == null || version.equals(other.version);
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	public String toString() {
		return name + "+" + version;
	}
}
