// Stand-in for the J2EE tooling's EJB model (com.ibm.etools.ejb.Relationships).
package com.ibm.etools.ejb;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/** The relationships section of an ejb-jar.xml. */
public class Relationships {

	private final EList ejbRelations = new BasicEList();

	/** The ejb-relations, as EJBRelation. */
	public EList getEjbRelations() {
		return ejbRelations;
	}
}
