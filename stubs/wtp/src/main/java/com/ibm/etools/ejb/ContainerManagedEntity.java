// Stand-in for the J2EE tooling's EJB model (com.ibm.etools.ejb.ContainerManagedEntity).
package com.ibm.etools.ejb;

import java.util.ArrayList;
import java.util.List;

/** A CMP entity bean: its abstract schema name, CMP version and cmp-fields. */
public class ContainerManagedEntity extends EnterpriseBean {

	private final String abstractSchemaName;
	private final boolean version2X;
	private final List persistentAttributes = new ArrayList();

	ContainerManagedEntity(String kind, int versionID, String abstractSchemaName, boolean version2X) {
		super(kind, versionID);
		this.abstractSchemaName = abstractSchemaName;
		this.version2X = version2X;
	}

	public boolean isContainerManagedEntity() {
		return true;
	}

	public String getAbstractSchemaName() {
		return abstractSchemaName;
	}

	public boolean isVersion2_X() {
		return version2X;
	}

	/** The cmp-fields, as CMPAttribute. */
	public List getPersistentAttributes() {
		return persistentAttributes;
	}
}
