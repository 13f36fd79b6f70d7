// Stand-in for the J2EE tooling's EJB model (com.ibm.etools.ejb.EJBRelationshipRole).
package com.ibm.etools.ejb;

/** One side of a relation: the bean it starts from and its cmr-field, if any. */
public class EJBRelationshipRole {

	private final EnterpriseBean sourceEntity;
	private final CMRField cmrField;

	EJBRelationshipRole(EnterpriseBean sourceEntity, CMRField cmrField) {
		this.sourceEntity = sourceEntity;
		this.cmrField = cmrField;
	}

	public EnterpriseBean getSourceEntity() {
		return sourceEntity;
	}

	/** The role's cmr-field, or null. */
	public CMRField getCmrField() {
		return cmrField;
	}
}
