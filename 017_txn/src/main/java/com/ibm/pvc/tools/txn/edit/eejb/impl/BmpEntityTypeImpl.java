package com.ibm.pvc.tools.txn.edit.eejb.impl;

import com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType;
import com.ibm.pvc.tools.txn.edit.eejb.EejbPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>Bmp Entity Type</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getEjbName
 * <em>Ejb Name</em>}</li>
 * <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getJndiName
 * <em>Jndi Name</em>}</li>
 * <li>
 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getJndiLocalName
 * <em>Jndi Local Name</em>}</li>
 * <li>
 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getDeploymentPackage
 * <em>Deployment Package</em>}</li>
 * <li>
 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getDeployedBeanName
 * <em>Deployed Bean Name</em>}</li>
 * <li>
 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getDeployedHomeName
 * <em>Deployed Home Name</em>}</li>
 * <li>
 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getDeployedLocalObjectName
 * <em>Deployed Local Object Name</em>}</li>
 * <li>
 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getDeployedLocalHomeName
 * <em>Deployed Local Home Name</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class BmpEntityTypeImpl extends EObjectImpl 
	implements BmpEntityType, Comparable 
{
    /**
     * The version of the ejb, if known
     */
    protected int versionID = -1;

	/**
	 * The default value of the '{@link #getEjbName() <em>Ejb Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getEjbName()
	 * @generated
	 * @ordered
	 */
	protected static final String EJB_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getEjbName() <em>Ejb Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getEjbName()
	 * @generated
	 * @ordered
	 */
	protected String ejbName = EJB_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getJndiName() <em>Jndi Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getJndiName()
	 * @generated
	 * @ordered
	 */
	protected static final String JNDI_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getJndiName() <em>Jndi Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getJndiName()
	 * @generated
	 * @ordered
	 */
	protected String jndiName = JNDI_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getJndiLocalName() <em>Jndi Local Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getJndiLocalName()
	 * @generated
	 * @ordered
	 */
	protected static final String JNDI_LOCAL_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getJndiLocalName() <em>Jndi Local Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getJndiLocalName()
	 * @generated
	 * @ordered
	 */
	protected String jndiLocalName = JNDI_LOCAL_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getDeploymentPackage() <em>Deployment Package</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getDeploymentPackage()
	 * @generated
	 * @ordered
	 */
	protected static final String DEPLOYMENT_PACKAGE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDeploymentPackage() <em>Deployment Package</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getDeploymentPackage()
	 * @generated
	 * @ordered
	 */
	protected String deploymentPackage = DEPLOYMENT_PACKAGE_EDEFAULT;

	/**
	 * The default value of the '{@link #getDeployedBeanName() <em>Deployed Bean Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getDeployedBeanName()
	 * @generated
	 * @ordered
	 */
	protected static final String DEPLOYED_BEAN_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDeployedBeanName() <em>Deployed Bean Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getDeployedBeanName()
	 * @generated
	 * @ordered
	 */
	protected String deployedBeanName = DEPLOYED_BEAN_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getDeployedHomeName() <em>Deployed Home Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getDeployedHomeName()
	 * @generated
	 * @ordered
	 */
	protected static final String DEPLOYED_HOME_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDeployedHomeName() <em>Deployed Home Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getDeployedHomeName()
	 * @generated
	 * @ordered
	 */
	protected String deployedHomeName = DEPLOYED_HOME_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getDeployedLocalObjectName() <em>Deployed Local Object Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getDeployedLocalObjectName()
	 * @generated
	 * @ordered
	 */
	protected static final String DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDeployedLocalObjectName() <em>Deployed Local Object Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getDeployedLocalObjectName()
	 * @generated
	 * @ordered
	 */
	protected String deployedLocalObjectName = DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getDeployedLocalHomeName() <em>Deployed Local Home Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getDeployedLocalHomeName()
	 * @generated
	 * @ordered
	 */
	protected static final String DEPLOYED_LOCAL_HOME_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDeployedLocalHomeName() <em>Deployed Local Home Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getDeployedLocalHomeName()
	 * @generated
	 * @ordered
	 */
	protected String deployedLocalHomeName = DEPLOYED_LOCAL_HOME_NAME_EDEFAULT;

	protected BmpEntityTypeImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return EejbPackage.eINSTANCE.getBmpEntityType();
	}

	/**
	 * Returns the value of the '<em><b>Ejb Name</b></em>' attribute. <!--
	 * begin-user-doc --> <p> If the meaning of the '<em>Ejb Name</em>' feature
	 * isn't clear, there really should be more of a description here... </p>
	 * <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Ejb Name</em>' attribute.
	 * @see #setEjbName(String)
	 * @model
	 * @generated
	 */
	public String getEjbName() {
		return ejbName;
	}

	/**
	 * Sets the value of the '
	 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getEjbName
	 * <em>Ejb Name</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc
	 * -->
	 * 
	 * @param newEjbName
	 *            the new value of the '<em>Ejb Name</em>' attribute.
	 * @see #getEjbName()
	 * @generated
	 */
	public void setEjbName(String newEjbName) {
		String oldEjbName = ejbName;
		ejbName = newEjbName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldEjbName, ejbName));
	}

	/**
	 * Returns the value of the '<em><b>Jndi Name</b></em>' attribute. <!--
	 * begin-user-doc --> <p> If the meaning of the '<em>Jndi Name</em>' feature
	 * isn't clear, there really should be more of a description here... </p>
	 * <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Jndi Name</em>' attribute.
	 * @see #setJndiName(String)
	 * @model
	 * @generated
	 */
	public String getJndiName() {
		return jndiName;
	}

	/**
	 * Sets the value of the '
	 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getJndiName
	 * <em>Jndi Name</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @param newJndiName
	 *            the new value of the '<em>Jndi Name</em>' attribute.
	 * @see #getJndiName()
	 * @generated
	 */
	public void setJndiName(String newJndiName) {
		String oldJndiName = jndiName;
		jndiName = newJndiName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldJndiName, jndiName));
	}

	/**
	 * Returns the value of the '<em><b>Jndi Local Name</b></em>' attribute. <!--
	 * begin-user-doc --> <p> If the meaning of the '<em>Jndi Local Name</em>'
	 * feature isn't clear, there really should be more of a description here...
	 * </p> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Jndi Local Name</em>' attribute.
	 * @see #setJndiLocalName(String)
	 * @model
	 * @generated
	 */
	public String getJndiLocalName() {
		return jndiLocalName;
	}

	/**
	 * Sets the value of the '
	 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getJndiLocalName
	 * <em>Jndi Local Name</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @param newJndiLocalName
	 *            the new value of the '<em>Jndi Local Name</em>' attribute.
	 * @see #getJndiLocalName()
	 * @generated
	 */
	public void setJndiLocalName(String newJndiLocalName) {
		String oldJndiLocalName = jndiLocalName;
		jndiLocalName = newJndiLocalName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldJndiLocalName, jndiLocalName));
	}

	/**
	 * Returns the value of the '<em><b>Deployment Package</b></em>' attribute.
	 * <!-- begin-user-doc --> <p> If the meaning of the '<em>Deployment
	 * Package</em>' feature isn't clear, there really should be more of a
	 * description here... </p> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Deployment Package</em>' attribute.
	 * @see #setDeploymentPackage(String)
	 * @model
	 * @generated
	 */
	public String getDeploymentPackage() {
		return deploymentPackage;
	}

	/**
	 * Sets the value of the '
	 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getDeploymentPackage
	 * <em>Deployment Package</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @param newDeploymentPackage
	 *            the new value of the '<em>Deployment Package</em>' attribute.
	 * @see #getDeploymentPackage()
	 * @generated
	 */
	public void setDeploymentPackage(String newDeploymentPackage) {
		String oldDeploymentPackage = deploymentPackage;
		deploymentPackage = newDeploymentPackage;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldDeploymentPackage,
					deploymentPackage));
	}

	/**
	 * Returns the value of the '<em><b>Deployed Bean Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <p> If the meaning of the '<em>Deployed Bean
	 * Name</em>' feature isn't clear, there really should be more of a
	 * description here... </p> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Deployed Bean Name</em>' attribute.
	 * @see #setDeployedBeanName(String)
	 * @model
	 * @generated
	 */
	public String getDeployedBeanName() {
		return deployedBeanName;
	}

	/**
	 * Sets the value of the '
	 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getDeployedBeanName
	 * <em>Deployed Bean Name</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @param newDeployedBeanName
	 *            the new value of the '<em>Deployed Bean Name</em>' attribute.
	 * @see #getDeployedBeanName()
	 * @generated
	 */
	public void setDeployedBeanName(String newDeployedBeanName) {
		String oldDeployedBeanName = deployedBeanName;
		deployedBeanName = newDeployedBeanName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldDeployedBeanName,
					deployedBeanName));
	}

	/**
	 * Returns the value of the '<em><b>Deployed Home Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <p> If the meaning of the '<em>Deployed Home
	 * Name</em>' feature isn't clear, there really should be more of a
	 * description here... </p> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Deployed Home Name</em>' attribute.
	 * @see #setDeployedHomeName(String)
	 * @model
	 * @generated
	 */
	public String getDeployedHomeName() {
		return deployedHomeName;
	}

	/**
	 * Sets the value of the '
	 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getDeployedHomeName
	 * <em>Deployed Home Name</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @param newDeployedHomeName
	 *            the new value of the '<em>Deployed Home Name</em>' attribute.
	 * @see #getDeployedHomeName()
	 * @generated
	 */
	public void setDeployedHomeName(String newDeployedHomeName) {
		String oldDeployedHomeName = deployedHomeName;
		deployedHomeName = newDeployedHomeName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldDeployedHomeName,
					deployedHomeName));
	}

	/**
	 * Returns the value of the '<em><b>Deployed Local Object Name</b></em>'
	 * attribute. <!-- begin-user-doc --> <p> If the meaning of the '<em>Deployed
	 * Local Object Name</em>' feature isn't clear, there really should be more of
	 * a description here... </p> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Deployed Local Object Name</em>' attribute.
	 * @see #setDeployedLocalObjectName(String)
	 * @model
	 * @generated
	 */
	public String getDeployedLocalObjectName() {
		return deployedLocalObjectName;
	}

	/**
	 * Sets the value of the '
	 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getDeployedLocalObjectName
	 * <em>Deployed Local Object Name</em>}' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @param newDeployedLocalObjectName
	 *            the new value of the '<em>Deployed Local Object Name</em>'
	 *            attribute.
	 * @see #getDeployedLocalObjectName()
	 * @generated
	 */
	public void setDeployedLocalObjectName(String newDeployedLocalObjectName) {
		String oldDeployedLocalObjectName = deployedLocalObjectName;
		deployedLocalObjectName = newDeployedLocalObjectName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6,
					oldDeployedLocalObjectName, deployedLocalObjectName));
	}

	/**
	 * Returns the value of the '<em><b>Deployed Local Home Name</b></em>'
	 * attribute. <!-- begin-user-doc --> <p> If the meaning of the '<em>Deployed
	 * Local Home Name</em>' feature isn't clear, there really should be more of a
	 * description here... </p> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Deployed Local Home Name</em>' attribute.
	 * @see #setDeployedLocalHomeName(String)
	 * @model
	 * @generated
	 */
	public String getDeployedLocalHomeName() {
		return deployedLocalHomeName;
	}

	/**
	 * Sets the value of the '
	 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.BmpEntityTypeImpl#getDeployedLocalHomeName
	 * <em>Deployed Local Home Name</em>}' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @param newDeployedLocalHomeName
	 *            the new value of the '<em>Deployed Local Home Name</em>'
	 *            attribute.
	 * @see #getDeployedLocalHomeName()
	 * @generated
	 */
	public void setDeployedLocalHomeName(String newDeployedLocalHomeName) {
		String oldDeployedLocalHomeName = deployedLocalHomeName;
		deployedLocalHomeName = newDeployedLocalHomeName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7,
					oldDeployedLocalHomeName, deployedLocalHomeName));
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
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

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setEjbName((String) newValue);
				return;
			case 1:
				setJndiName((String) newValue);
				return;
			case 2:
				setJndiLocalName((String) newValue);
				return;
			case 3:
				setDeploymentPackage((String) newValue);
				return;
			case 4:
				setDeployedBeanName((String) newValue);
				return;
			case 5:
				setDeployedHomeName((String) newValue);
				return;
			case 6:
				setDeployedLocalObjectName((String) newValue);
				return;
			case 7:
				setDeployedLocalHomeName((String) newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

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
				return DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT == null
					? deployedLocalObjectName != null
					: !DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT.equals(deployedLocalObjectName);
			case 7:
				return DEPLOYED_LOCAL_HOME_NAME_EDEFAULT == null
					? deployedLocalHomeName != null
					: !DEPLOYED_LOCAL_HOME_NAME_EDEFAULT.equals(deployedLocalHomeName);
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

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

	/**
	 * @return Returns the isBeanManagedEntity.
	 */
	public boolean isBeanManagedEntity()
	{
		return true;
	}

	/**
	 * @return Returns the isContainerManagedEntity.
	 */
	public boolean isContainerManagedEntity()
	{
		return false;
	}

	/**
	 * @return Returns the isEntity.
	 */
	public boolean isEntity()
	{
		return true;
	}

	/**
	 * @return Returns the isMessageDriven.
	 */
	public boolean isMessageDriven()
	{
		return false;
	}

	/**
	 * @return Returns the isSession.
	 */
	public boolean isSession()
	{
		return false;
	}
	
    /**
     * @param versionID The versionID to set.
     */
    public void setVersionID(int versionID) 
    {
        this.versionID = versionID;
    }
    
    /**
     * @return Returns the versionID.
     */
    public int getVersionID() 
    {
        return versionID;
    }
    
    /**
     * @return Returns the isVersion1_X.
     */
    public boolean isVersion1_X()
    {
        return false;
    }

    /**
     * @return Returns the isVersion2_X.
     */
    public boolean isVersion2_X()
    {
        return false;
    }
	
    public int compareTo(Object anotherObject) {
		if (anotherObject instanceof BmpEntityType) {
			return this.getEjbName().compareTo(((BmpEntityType) anotherObject).getEjbName());
		}
		return 0;
	}

}
