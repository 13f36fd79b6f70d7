package com.ibm.pvc.tools.txn.edit.eejb.impl;

import com.ibm.pvc.tools.txn.edit.eejb.EejbPackage;
import com.ibm.pvc.tools.txn.edit.eejb.SsbType;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * EMF model object with eight notifying string attributes (feature IDs 0 to 7). It always reports
 * itself as a session and never as an entity or message-driven bean. Instances sort by ejbName
 * only.
 */
public class SsbTypeImpl extends EObjectImpl implements SsbType, Comparable {
	/**
	 * The default value of the '{@link #getEjbName() <em>Ejb Name</em>}' attribute.
	 * @see #getEjbName()
	 */
	protected static final String EJB_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getEjbName() <em>Ejb Name</em>}' attribute.
	 * @see #getEjbName()
	 */
	protected String ejbName = EJB_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getJndiName() <em>Jndi Name</em>}' attribute.
	 * @see #getJndiName()
	 */
	protected static final String JNDI_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getJndiName() <em>Jndi Name</em>}' attribute.
	 * @see #getJndiName()
	 */
	protected String jndiName = JNDI_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getJndiLocalName() <em>Jndi Local Name</em>}' attribute.
	 * @see #getJndiLocalName()
	 */
	protected static final String JNDI_LOCAL_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getJndiLocalName() <em>Jndi Local Name</em>}' attribute.
	 * @see #getJndiLocalName()
	 */
	protected String jndiLocalName = JNDI_LOCAL_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getDeploymentPackage() <em>Deployment Package</em>}' attribute.
	 * @see #getDeploymentPackage()
	 */
	protected static final String DEPLOYMENT_PACKAGE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDeploymentPackage() <em>Deployment Package</em>}' attribute.
	 * @see #getDeploymentPackage()
	 */
	protected String deploymentPackage = DEPLOYMENT_PACKAGE_EDEFAULT;
	/**
	 * The default value of the '{@link #getDeployedBeanName() <em>Deployed Bean Name</em>}' attribute.
	 * @see #getDeployedBeanName()
	 */
	protected static final String DEPLOYED_BEAN_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDeployedBeanName() <em>Deployed Bean Name</em>}' attribute.
	 * @see #getDeployedBeanName()
	 */
	protected String deployedBeanName = DEPLOYED_BEAN_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getDeployedHomeName() <em>Deployed Home Name</em>}' attribute.
	 * @see #getDeployedHomeName()
	 */
	protected static final String DEPLOYED_HOME_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDeployedHomeName() <em>Deployed Home Name</em>}' attribute.
	 * @see #getDeployedHomeName()
	 */
	protected String deployedHomeName = DEPLOYED_HOME_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getDeployedLocalObjectName() <em>Deployed Local Object Name</em>}' attribute.
	 * @see #getDeployedLocalObjectName()
	 */
	protected static final String DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDeployedLocalObjectName() <em>Deployed Local Object Name</em>}' attribute.
	 * @see #getDeployedLocalObjectName()
	 */
	protected String deployedLocalObjectName = DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getDeployedLocalHomeName() <em>Deployed Local Home Name</em>}' attribute.
	 * @see #getDeployedLocalHomeName()
	 */
	protected static final String DEPLOYED_LOCAL_HOME_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDeployedLocalHomeName() <em>Deployed Local Home Name</em>}' attribute.
	 * @see #getDeployedLocalHomeName()
	 */
	protected String deployedLocalHomeName = DEPLOYED_LOCAL_HOME_NAME_EDEFAULT;
	/**
	 * -1 marks an unknown version. versionID is a plain field outside the model features, so
	 * changes send no notification and it never appears in eGet, eIsSet or toString.
	 */
	protected int versionID = -1;  // default is unknown

	protected SsbTypeImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return EejbPackage.eINSTANCE.getSsbType();
	}

	public String getEjbName() {
		return ejbName;
	}

	public void setEjbName(String newEjbName) {
		String oldEjbName = ejbName;
		ejbName = newEjbName;
		// Feature IDs 0 to 7 in the setter notifications must match the switch cases below.
		// Renumbering one without the other sends listeners the wrong feature.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldEjbName, ejbName));
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String newJndiName) {
		String oldJndiName = jndiName;
		jndiName = newJndiName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldJndiName, jndiName));
	}

	public String getJndiLocalName() {
		return jndiLocalName;
	}

	public void setJndiLocalName(String newJndiLocalName) {
		String oldJndiLocalName = jndiLocalName;
		jndiLocalName = newJndiLocalName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldJndiLocalName, jndiLocalName));
	}

	public String getDeploymentPackage() {
		return deploymentPackage;
	}
	
	public void setDeploymentPackage(String newDeploymentPackage) {
		String oldDeploymentPackage = deploymentPackage;
		deploymentPackage = newDeploymentPackage;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldDeploymentPackage, deploymentPackage));
	}

	public String getDeployedBeanName() {
		return deployedBeanName;
	}

	public void setDeployedBeanName(String newDeployedBeanName) {
		String oldDeployedBeanName = deployedBeanName;
		deployedBeanName = newDeployedBeanName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldDeployedBeanName, deployedBeanName));
	}

	public String getDeployedHomeName() {	
		return deployedHomeName;
	}

	public void setDeployedHomeName(String newDeployedHomeName) {
		String oldDeployedHomeName = deployedHomeName;
		deployedHomeName = newDeployedHomeName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldDeployedHomeName, deployedHomeName));
	}

	public String getDeployedLocalObjectName() {
		return deployedLocalObjectName;
	}

	public void setDeployedLocalObjectName(String newDeployedLocalObjectName) {
		String oldDeployedLocalObjectName = deployedLocalObjectName;
		deployedLocalObjectName = newDeployedLocalObjectName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldDeployedLocalObjectName, deployedLocalObjectName));
	}

	public String getDeployedLocalHomeName() {
		return deployedLocalHomeName;
	}

	public void setDeployedLocalHomeName(String newDeployedLocalHomeName) {
		String oldDeployedLocalHomeName = deployedLocalHomeName;
		deployedLocalHomeName = newDeployedLocalHomeName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldDeployedLocalHomeName, deployedLocalHomeName));
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		// Cases are keyed by derived feature ID, in the same order as the notification IDs.
		// Features outside 0 to 7 go to dynamic lookup.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getEjbName();
			case 1:
				return getJndiName();
			case 2:
				return getJndiLocalName();
			case 3:
				return getDeploymentPackage();
			case 4:
				return getDeployedBeanName();
			case 5:
				return getDeployedHomeName();
			case 6:
				return getDeployedLocalObjectName();
			case 7:
				return getDeployedLocalHomeName();
		}
		return eDynamicGet(eFeature, resolve);
	}

	/**
	 * Values are cast to String, so a non-String value for features 0 to 7 throws
	 * ClassCastException before any field changes.
	 */
	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setEjbName((String)newValue);
				return;
			case 1:
				setJndiName((String)newValue);
				return;
			case 2:
				setJndiLocalName((String)newValue);
				return;
			case 3:
				setDeploymentPackage((String)newValue);
				return;
			case 4:
				setDeployedBeanName((String)newValue);
				return;
			case 5:
				setDeployedHomeName((String)newValue);
				return;
			case 6:
				setDeployedLocalObjectName((String)newValue);
				return;
			case 7:
				setDeployedLocalHomeName((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	/**
	 * Each case restores the null default through the setter, so listeners see a SET notification
	 * whose new value is null.
	 */
	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setEjbName(EJB_NAME_EDEFAULT);
				return;
			case 1:
				setJndiName(JNDI_NAME_EDEFAULT);
				return;
			case 2:
				setJndiLocalName(JNDI_LOCAL_NAME_EDEFAULT);
				return;
			case 3:
				setDeploymentPackage(DEPLOYMENT_PACKAGE_EDEFAULT);
				return;
			case 4:
				setDeployedBeanName(DEPLOYED_BEAN_NAME_EDEFAULT);
				return;
			case 5:
				setDeployedHomeName(DEPLOYED_HOME_NAME_EDEFAULT);
				return;
			case 6:
				setDeployedLocalObjectName(DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT);
				return;
			case 7:
				setDeployedLocalHomeName(DEPLOYED_LOCAL_HOME_NAME_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	/**
	 * All defaults are null, so any non-null value counts as set, including an empty string.
	 * Setting a field back to null makes it unset again.
	 */
	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return EJB_NAME_EDEFAULT == null ? ejbName != null : !EJB_NAME_EDEFAULT.equals(ejbName);
			case 1:
				return JNDI_NAME_EDEFAULT == null ? jndiName != null : !JNDI_NAME_EDEFAULT.equals(jndiName);
			case 2:
				return JNDI_LOCAL_NAME_EDEFAULT == null ? jndiLocalName != null : !JNDI_LOCAL_NAME_EDEFAULT.equals(jndiLocalName);
			case 3:
				return DEPLOYMENT_PACKAGE_EDEFAULT == null ? deploymentPackage != null : !DEPLOYMENT_PACKAGE_EDEFAULT.equals(deploymentPackage);
			case 4:
				return DEPLOYED_BEAN_NAME_EDEFAULT == null ? deployedBeanName != null : !DEPLOYED_BEAN_NAME_EDEFAULT.equals(deployedBeanName);
			case 5:
				return DEPLOYED_HOME_NAME_EDEFAULT == null ? deployedHomeName != null : !DEPLOYED_HOME_NAME_EDEFAULT.equals(deployedHomeName);
			case 6:
				return DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT == null ? deployedLocalObjectName != null : !DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT.equals(deployedLocalObjectName);
			case 7:
				return DEPLOYED_LOCAL_HOME_NAME_EDEFAULT == null ? deployedLocalHomeName != null : !DEPLOYED_LOCAL_HOME_NAME_EDEFAULT.equals(deployedLocalHomeName);
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		// A proxy prints only the base text, without attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (ejbName: ");
		result.append(ejbName);
		result.append(", jndiName: ");
		result.append(jndiName);
		result.append(", jndiLocalName: ");
		result.append(jndiLocalName);
		result.append(", deploymentPackage: ");
		result.append(deploymentPackage);
		result.append(", deployedBeanName: ");
		result.append(deployedBeanName);
		result.append(", deployedHomeName: ");
		result.append(deployedHomeName);
		result.append(", deployedLocalObjectName: ");
		result.append(deployedLocalObjectName);
		result.append(", deployedLocalHomeName: ");
		result.append(deployedLocalHomeName);
		result.append(')');
		return result.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#isBeanManagedEntity()
	 */
	public boolean isBeanManagedEntity() {
		// The type queries are fixed constants and do not depend on any attribute value.
		return false;
		}

	/* (non-Javadoc)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#isContainerManagedEntity()
	 */
	public boolean isContainerManagedEntity() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#isEntity()
	 */
	public boolean isEntity() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#isMessageDriven()
	 */
	public boolean isMessageDriven() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#isSession()
	 */
	public boolean isSession() {
		// This is the only type query that returns true for this class.
		return true;
	}


	/* (non-Javadoc)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#setVersionID(int)
	 */
	public void setVersionID(int version) {
		// Any int is accepted with no range check, including -1 to mark the version unknown again.
		versionID = version;
	}


	/* (non-Javadoc)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#getVersionID()
	 */
	public int getVersionID() {
		return versionID;
	}
	/**
	 * Returns false whatever versionID holds. For example, after setVersionID(1) this still
	 * returns false.
	 */
	public boolean isVersion1_X() {
		return false;
	}
	/**
	 * Returns false whatever versionID holds. For example, after setVersionID(2) this still
	 * returns false.
	 */
	public boolean isVersion2_X() {
		return false;
	}
	/**
	 * Orders only by ejbName, using String's case-sensitive lexicographic order. Two beans with
	 * the same ejbName compare as 0, so a sorted set keeps just one of them.
	 */
	public int compareTo(Object o) {					
		if (o instanceof SsbType) {
			// A NullPointerException is thrown if either this bean's ejbName or the other bean's
			// ejbName is null.
			return this.getEjbName().compareTo(((SsbType) o).getEjbName());
		}
		else {
			// Any object that is not an SsbType, including null, compares as equal to every bean.
			return 0;
		}	
	}

	
}
