package com.ibm.pvc.tools.txn.edit.eejb.impl;

import com.ibm.pvc.tools.txn.edit.eejb.EejbPackage;
import com.ibm.pvc.tools.txn.edit.eejb.EjbivarType;
import com.ibm.pvc.tools.txn.edit.eejb.EntityType;
import com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class EntityTypeImpl extends EObjectImpl implements EntityType, Comparable {
    protected int versionID = -1;

    /**
     * The default value of the '{@link #getEjbName() <em>Ejb Name</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getEjbName()
     * @ordered
     */
    protected static final String EJB_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getEjbName() <em>Ejb Name</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getEjbName()
     * @ordered
     */
    protected String ejbName = EJB_NAME_EDEFAULT;

    /**
     * The default value of the '{@link #getJndiName() <em>Jndi Name</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getJndiName()
     * @ordered
     */
    protected static final String JNDI_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getJndiName() <em>Jndi Name</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getJndiName()
     * @ordered
     */
    protected String jndiName = JNDI_NAME_EDEFAULT;

    /**
     * The default value of the '{@link #getJndiLocalName() <em>Jndi Local Name</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getJndiLocalName()
     * @ordered
     */
    protected static final String JNDI_LOCAL_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getJndiLocalName() <em>Jndi Local Name</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getJndiLocalName()
     * @ordered
     */
    protected String jndiLocalName = JNDI_LOCAL_NAME_EDEFAULT;

    /**
     * The default value of the '{@link #getDeploymentPackage() <em>Deployment Package</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDeploymentPackage()
     * @ordered
     */
    protected static final String DEPLOYMENT_PACKAGE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDeploymentPackage() <em>Deployment Package</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDeploymentPackage()
     * @ordered
     */
    protected String deploymentPackage = DEPLOYMENT_PACKAGE_EDEFAULT;

    /**
     * The default value of the '{@link #getDeployedBeanName() <em>Deployed Bean Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDeployedBeanName()
     * @ordered
     */
    protected static final String DEPLOYED_BEAN_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDeployedBeanName() <em>Deployed Bean Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDeployedBeanName()
     * @ordered
     */
    protected String deployedBeanName = DEPLOYED_BEAN_NAME_EDEFAULT;

    /**
     * The default value of the '{@link #getDeployedHomeName() <em>Deployed Home Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDeployedHomeName()
     * @ordered
     */
    protected static final String DEPLOYED_HOME_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDeployedHomeName() <em>Deployed Home Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDeployedHomeName()
     * @ordered
     */
    protected String deployedHomeName = DEPLOYED_HOME_NAME_EDEFAULT;

    /**
     * The default value of the '{@link #getDeployedLocalObjectName() <em>Deployed Local Object Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDeployedLocalObjectName()
     * @ordered
     */
    protected static final String DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDeployedLocalObjectName() <em>Deployed Local Object Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDeployedLocalObjectName()
     * @ordered
     */
    protected String deployedLocalObjectName = DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT;

    /**
     * The default value of the '{@link #getDeployedLocalHomeName() <em>Deployed Local Home Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDeployedLocalHomeName()
     * @ordered
     */
    protected static final String DEPLOYED_LOCAL_HOME_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDeployedLocalHomeName() <em>Deployed Local Home Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDeployedLocalHomeName()
     * @ordered
     */
    protected String deployedLocalHomeName = DEPLOYED_LOCAL_HOME_NAME_EDEFAULT;

    /**
     * The cached value of the '{@link #getJdbcBean() <em>Jdbc Bean</em>}' containment reference. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getJdbcBean()
     * @ordered
     */
    protected JdbcBeanType jdbcBean = null;

    /**
     * The cached value of the '{@link #getEjbivar() <em>Ejbivar</em>}' containment reference list. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getEjbivar()
     * @ordered
     */
    protected EList ejbivar = null;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected EntityTypeImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return EClass
     * @generated
     */
    protected EClass eStaticClass() {
        return EejbPackage.eINSTANCE.getEntityType();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return String
     * @generated
     */
    public String getEjbName() {
        return ejbName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newEjbName
     * @generated
     */
    public void setEjbName(String newEjbName) {
        String oldEjbName = ejbName;
        ejbName = newEjbName;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldEjbName, ejbName));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return String
     * @generated
     */
    public String getJndiName() {
        return jndiName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newJndiName
     * @generated
     */
    public void setJndiName(String newJndiName) {
        String oldJndiName = jndiName;
        jndiName = newJndiName;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldJndiName, jndiName));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return String
     * @generated
     */
    public String getJndiLocalName() {
        return jndiLocalName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newJndiLocalName
     * @generated
     */
    public void setJndiLocalName(String newJndiLocalName) {
        String oldJndiLocalName = jndiLocalName;
        jndiLocalName = newJndiLocalName;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldJndiLocalName, jndiLocalName));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return String
     * @generated
     */
    public String getDeploymentPackage() {
        return deploymentPackage;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newDeploymentPackage
     * @generated
     */
    public void setDeploymentPackage(String newDeploymentPackage) {
        String oldDeploymentPackage = deploymentPackage;
        deploymentPackage = newDeploymentPackage;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldDeploymentPackage, deploymentPackage));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return String
     * @generated
     */
    public String getDeployedBeanName() {
        return deployedBeanName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newDeployedBeanName
     * @generated
     */
    public void setDeployedBeanName(String newDeployedBeanName) {
        String oldDeployedBeanName = deployedBeanName;
        deployedBeanName = newDeployedBeanName;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldDeployedBeanName, deployedBeanName));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return String
     * @generated
     */
    public String getDeployedHomeName() {
        return deployedHomeName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newDeployedHomeName
     * @generated
     */
    public void setDeployedHomeName(String newDeployedHomeName) {
        String oldDeployedHomeName = deployedHomeName;
        deployedHomeName = newDeployedHomeName;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldDeployedHomeName, deployedHomeName));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return String
     * @generated
     */
    public String getDeployedLocalObjectName() {
        return deployedLocalObjectName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newDeployedLocalObjectName
     * @generated
     */
    public void setDeployedLocalObjectName(String newDeployedLocalObjectName) {
        String oldDeployedLocalObjectName = deployedLocalObjectName;
        deployedLocalObjectName = newDeployedLocalObjectName;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldDeployedLocalObjectName, deployedLocalObjectName));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return String
     * @generated
     */
    public String getDeployedLocalHomeName() {
        return deployedLocalHomeName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newDeployedLocalHomeName
     * @generated
     */
    public void setDeployedLocalHomeName(String newDeployedLocalHomeName) {
        String oldDeployedLocalHomeName = deployedLocalHomeName;
        deployedLocalHomeName = newDeployedLocalHomeName;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7, oldDeployedLocalHomeName, deployedLocalHomeName));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return JdbcBeanType
     * @generated
     */
    public JdbcBeanType getJdbcBean() {
        return jdbcBean;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newJdbcBean
     * @return NotificationChain
     * @generated
     */
    public NotificationChain basicSetJdbcBean(JdbcBeanType newJdbcBean, NotificationChain msgs) {
        JdbcBeanType oldJdbcBean = jdbcBean;
        jdbcBean = newJdbcBean;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 8, oldJdbcBean, newJdbcBean);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newJdbcBean
     * @generated
     */
    public void setJdbcBean(JdbcBeanType newJdbcBean) {
        if (newJdbcBean != jdbcBean) {
            NotificationChain msgs = null;
            // opposite feature id of the jdbcBean containment (-1 - 8)
            if (jdbcBean != null)
                msgs = ((InternalEObject) jdbcBean).eInverseRemove(this, -9, null, msgs);
            if (newJdbcBean != null)
                msgs = ((InternalEObject) newJdbcBean).eInverseAdd(this, -9, null, msgs);
            msgs = basicSetJdbcBean(newJdbcBean, msgs);
            if (msgs != null)
                msgs.dispatch();
        }
        else if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8, newJdbcBean, newJdbcBean));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return EList
     * @generated
     */
    public EList getEjbivar() {
        if (ejbivar == null) {
            ejbivar = new EObjectContainmentEList(EjbivarType.class, this, 9);
        }
        return ejbivar;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param otherEnd
     * @param eFeatureID
     * @param baseClass
     * @return NotificationChain
     * @generated
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int eFeatureID, Class baseClass, NotificationChain msgs) {
        if (eFeatureID >= 0) {
            switch (eDerivedStructuralFeatureID(eFeatureID, baseClass)) {
                case 8:
                    return basicSetJdbcBean(null, msgs);
                case 9:
                    return ((InternalEList) getEjbivar()).basicRemove(otherEnd, msgs);
                default:
                    return eDynamicInverseRemove(otherEnd, eFeatureID, baseClass, msgs);
            }
        }
        return eBasicSetContainer(null, eFeatureID, msgs);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param eFeature
     * @param resolve
     * @return Object
     * @generated
     */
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
            case 8:
                return getJdbcBean();
            case 9:
                return getEjbivar();
        }
        return eDynamicGet(eFeature, resolve);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param eFeature
     * @param newValue
     * @generated
     */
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
            case 8:
                setJdbcBean((JdbcBeanType) newValue);
                return;
            case 9:
                getEjbivar().clear();
                getEjbivar().addAll((Collection) newValue);
                return;
        }
        eDynamicSet(eFeature, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param eFeature
     * @generated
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
            case 8:
                setJdbcBean((JdbcBeanType) null);
                return;
            case 9:
                getEjbivar().clear();
                return;
        }
        eDynamicUnset(eFeature);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param eFeature
     * @return boolean
     * @generated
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
                return DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT == null ? deployedLocalObjectName != null : !DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT
                        .equals(deployedLocalObjectName);
            case 7:
                return DEPLOYED_LOCAL_HOME_NAME_EDEFAULT == null ? deployedLocalHomeName != null : !DEPLOYED_LOCAL_HOME_NAME_EDEFAULT
                        .equals(deployedLocalHomeName);
            case 8:
                return jdbcBean != null;
            case 9:
                return ejbivar != null && !ejbivar.isEmpty();
        }
        return eDynamicIsSet(eFeature);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return String
     * @generated
     */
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

    public boolean isBeanManagedEntity() {
        return false;
    }

    public boolean isContainerManagedEntity() {
        return true;
    }

    public boolean isEntity() {
        return true;
    }

    public boolean isMessageDriven() {
        return false;
    }

    public boolean isSession() {
        return false;
    }

    public void setVersionID(int id) {
        this.versionID = id;
    }

    public int getVersionID() {
        return this.versionID;
    }

    public boolean isVersion1_X() {
        return false;
    }

    public boolean isVersion2_X() {
        return false;
    }

    public int compareTo(Object object) {
        int retVal = 0;
        if (object instanceof EntityType) {

            EntityType compareObj = (EntityType) object;
            retVal = this.getEjbName().compareTo(compareObj.getEjbName());
        }
        return retVal;
    }

}
