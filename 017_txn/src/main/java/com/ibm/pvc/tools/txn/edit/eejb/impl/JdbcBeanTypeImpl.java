package com.ibm.pvc.tools.txn.edit.eejb.impl;

import com.ibm.pvc.tools.txn.edit.eejb.EejbPackage;
import com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class JdbcBeanTypeImpl extends EObjectImpl implements JdbcBeanType {
    /**
     * The default value of the '{@link #getDeployedClass() <em>Deployed Class</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDeployedClass()
     * @ordered
     */
    protected static final String DEPLOYED_CLASS_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDeployedClass() <em>Deployed Class</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDeployedClass()
     * @ordered
     */
    protected String deployedClass = DEPLOYED_CLASS_EDEFAULT;

    /**
     * The default value of the '{@link #getAbstractFinderHelper() <em>Abstract Finder Helper</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getAbstractFinderHelper()
     * @ordered
     */
    protected static final String ABSTRACT_FINDER_HELPER_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getAbstractFinderHelper() <em>Abstract Finder Helper</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getAbstractFinderHelper()
     * @ordered
     */
    protected String abstractFinderHelper = ABSTRACT_FINDER_HELPER_EDEFAULT;

    /**
     * The default value of the '{@link #getDatasourceName() <em>Datasource Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDatasourceName()
     * @ordered
     */
    protected static final String DATASOURCE_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDatasourceName() <em>Datasource Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDatasourceName()
     * @ordered
     */
    protected String datasourceName = DATASOURCE_NAME_EDEFAULT;

    /**
     * The default value of the '{@link #getFinderHelper() <em>Finder Helper</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getFinderHelper()
     * @ordered
     */
    protected static final String FINDER_HELPER_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getFinderHelper() <em>Finder Helper</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getFinderHelper()
     * @ordered
     */
    protected String finderHelper = FINDER_HELPER_EDEFAULT;

    /**
     * The default value of the '{@link #getTableName() <em>Table Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getTableName()
     * @ordered
     */
    protected static final String TABLE_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTableName() <em>Table Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getTableName()
     * @ordered
     */
    protected String tableName = TABLE_NAME_EDEFAULT;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected JdbcBeanTypeImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return EClass
     * @generated
     */
    protected EClass eStaticClass() {
        return EejbPackage.eINSTANCE.getJdbcBeanType();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return String
     * @generated
     */
    public String getDeployedClass() {
        return deployedClass;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newDeployedClass
     * @generated
     */
    public void setDeployedClass(String newDeployedClass) {
        String oldDeployedClass = deployedClass;
        deployedClass = newDeployedClass;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldDeployedClass, deployedClass));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return String
     * @generated
     */
    public String getAbstractFinderHelper() {
        return abstractFinderHelper;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newAbstractFinderHelper
     * @generated
     */
    public void setAbstractFinderHelper(String newAbstractFinderHelper) {
        String oldAbstractFinderHelper = abstractFinderHelper;
        abstractFinderHelper = newAbstractFinderHelper;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldAbstractFinderHelper,
                    abstractFinderHelper));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return String
     * @generated
     */
    public String getDatasourceName() {
        return datasourceName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newDatasourceName
     * @generated
     */
    public void setDatasourceName(String newDatasourceName) {
        String oldDatasourceName = datasourceName;
        datasourceName = newDatasourceName;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDatasourceName, datasourceName));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return String
     * @generated
     */
    public String getFinderHelper() {
        return finderHelper;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newFinderHelper
     * @generated
     */
    public void setFinderHelper(String newFinderHelper) {
        String oldFinderHelper = finderHelper;
        finderHelper = newFinderHelper;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldFinderHelper, finderHelper));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return String
     * @generated
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param newTableName
     * @generated
     */
    public void setTableName(String newTableName) {
        String oldTableName = tableName;
        tableName = newTableName;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldTableName, tableName));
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
                return getDeployedClass();
            case 1:
                return getAbstractFinderHelper();
            case 2:
                return getDatasourceName();
            case 3:
                return getFinderHelper();
            case 4:
                return getTableName();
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
                setDeployedClass((String) newValue);
                return;
            case 1:
                setAbstractFinderHelper((String) newValue);
                return;
            case 2:
                setDatasourceName((String) newValue);
                return;
            case 3:
                setFinderHelper((String) newValue);
                return;
            case 4:
                setTableName((String) newValue);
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
                setDeployedClass(DEPLOYED_CLASS_EDEFAULT);
                return;
            case 1:
                setAbstractFinderHelper(ABSTRACT_FINDER_HELPER_EDEFAULT);
                return;
            case 2:
                setDatasourceName(DATASOURCE_NAME_EDEFAULT);
                return;
            case 3:
                setFinderHelper(FINDER_HELPER_EDEFAULT);
                return;
            case 4:
                setTableName(TABLE_NAME_EDEFAULT);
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
                return DEPLOYED_CLASS_EDEFAULT == null ? deployedClass != null : !DEPLOYED_CLASS_EDEFAULT.equals(deployedClass);
            case 1:
                return ABSTRACT_FINDER_HELPER_EDEFAULT == null ? abstractFinderHelper != null : !ABSTRACT_FINDER_HELPER_EDEFAULT
                        .equals(abstractFinderHelper);
            case 2:
                return DATASOURCE_NAME_EDEFAULT == null ? datasourceName != null : !DATASOURCE_NAME_EDEFAULT.equals(datasourceName);
            case 3:
                return FINDER_HELPER_EDEFAULT == null ? finderHelper != null : !FINDER_HELPER_EDEFAULT.equals(finderHelper);
            case 4:
                return TABLE_NAME_EDEFAULT == null ? tableName != null : !TABLE_NAME_EDEFAULT.equals(tableName);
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
        result.append(" (deployedClass: ");
        result.append(deployedClass);
        result.append(", abstractFinderHelper: ");
        result.append(abstractFinderHelper);
        result.append(", datasourceName: ");
        result.append(datasourceName);
        result.append(", finderHelper: ");
        result.append(finderHelper);
        result.append(", tableName: ");
        result.append(tableName);
        result.append(')');
        return result.toString();
    }

} //JdbcBeanTypeImpl
