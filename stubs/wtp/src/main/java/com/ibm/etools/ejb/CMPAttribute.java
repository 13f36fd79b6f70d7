// Stand-in for the J2EE tooling's EJB model (com.ibm.etools.ejb.CMPAttribute).
package com.ibm.etools.ejb;

/** A cmp-field of a CMP entity. */
public class CMPAttribute {

	private final String name;
	private final String description;

	CMPAttribute(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
