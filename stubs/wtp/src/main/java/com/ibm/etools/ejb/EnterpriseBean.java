// Stand-in for the J2EE tooling's EJB model (com.ibm.etools.ejb.EnterpriseBean).
package com.ibm.etools.ejb;

/** A bean of an ejb-jar.xml: session, entity or message-driven, with its class and interface names. */
public class EnterpriseBean {

	private final String kind;
	private final int versionID;
	boolean beanManaged;
	String name;
	String ejbClassName;
	String homeInterfaceName;
	String remoteInterfaceName;
	String localHomeInterfaceName;
	String localInterfaceName;

	EnterpriseBean(String kind, int versionID) {
		this.kind = kind;
		this.versionID = versionID;
	}

	public String getName() {
		return name;
	}

	public String getEjbClassName() {
		return ejbClassName;
	}

	public String getHomeInterfaceName() {
		return homeInterfaceName;
	}

	public String getRemoteInterfaceName() {
		return remoteInterfaceName;
	}

	public String getLocalHomeInterfaceName() {
		return localHomeInterfaceName;
	}

	public String getLocalInterfaceName() {
		return localInterfaceName;
	}

	public boolean isSession() {
		return "session".equals(kind); //$NON-NLS-1$
	}

	/** Entity beans, bean- or container-managed. */
	public boolean isEntity() {
		return "entity".equals(kind); //$NON-NLS-1$
	}

	public boolean isBeanManagedEntity() {
		return isEntity() && beanManaged;
	}

	public boolean isContainerManagedEntity() {
		return false;
	}

	/** The EJB version the bean is written to: the module's, or for a CMP entity 11 (CMP 1.x) or 20 (CMP 2.x). */
	public int getVersionID() {
		return versionID;
	}
}
