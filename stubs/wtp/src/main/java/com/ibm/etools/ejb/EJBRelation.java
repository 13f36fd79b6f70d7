// Stand-in for the J2EE tooling's EJB model (com.ibm.etools.ejb.EJBRelation).
package com.ibm.etools.ejb;

/** An ejb-relation: its name and its two roles. */
public class EJBRelation {

	private final String name;
	private final EJBRelationshipRole firstRole;
	private final EJBRelationshipRole secondRole;

	EJBRelation(String name, EJBRelationshipRole firstRole, EJBRelationshipRole secondRole) {
		this.name = name;
		this.firstRole = firstRole;
		this.secondRole = secondRole;
	}

	public String getName() {
		return name;
	}

	public EJBRelationshipRole getFirstRole() {
		return firstRole;
	}

	public EJBRelationshipRole getSecondRole() {
		return secondRole;
	}
}
