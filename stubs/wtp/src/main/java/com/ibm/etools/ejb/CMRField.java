// Stand-in for the J2EE tooling's EJB model (com.ibm.etools.ejb.CMRField).
package com.ibm.etools.ejb;

/** The cmr-field of a relationship role. */
public class CMRField {

	private final String name;

	CMRField(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
