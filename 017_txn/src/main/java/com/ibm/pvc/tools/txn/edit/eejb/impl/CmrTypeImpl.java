package com.ibm.pvc.tools.txn.edit.eejb.impl;

import com.ibm.pvc.tools.txn.edit.eejb.CmrType;
import com.ibm.pvc.tools.txn.edit.eejb.EejbPackage;
import com.ibm.pvc.tools.txn.edit.eejb.LinkTableType;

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

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>Cmr Type</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.CmrTypeImpl#getDeploymentPackage
 * <em>Deployment Package</em>}</li>
 * <li>
 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.CmrTypeImpl#getLinkTable
 * <em>Link Table</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class CmrTypeImpl extends EObjectImpl implements CmrType {
	/**
	 * The default value of the '{@link #getDeploymentPackage()
	 * <em>Deployment Package</em>}' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #getDeploymentPackage()
	 * @generated
	 * @ordered
	 */
	protected static final String DEPLOYMENT_PACKAGE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDeploymentPackage()
	 * <em>Deployment Package</em>}' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #getDeploymentPackage()
	 * @generated
	 * @ordered
	 */
	protected String deploymentPackage = DEPLOYMENT_PACKAGE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getLinkTable() <em>Link Table</em>}'
	 * containment reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getLinkTable()
	 * @generated
	 * @ordered
	 */
	protected EList linkTable = null;

	protected CmrTypeImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return EejbPackage.eINSTANCE.getCmrType();
	}

	/**
	 * Returns the value of the '<em><b>Deployment Package</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * 
	 * <p>
	 * If the meaning of the '<em>Deployment Package</em>' feature isn't
	 * clear, there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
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
	 * {@link com.ibm.pvc.tools.txn.edit.eejb.impl.CmrTypeImpl#getDeploymentPackage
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
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldDeploymentPackage,
					deploymentPackage));
	}

	/**
	 * Returns the value of the '<em><b>Link Table</b></em>' containment
	 * reference list. The list contents are of type
	 * {@link com.ibm.pvc.tools.txn.edit.eejb.LinkTableType}. <!-- begin-user-doc --> <p> If the meaning of the '<em>Link
	 * Table</em>' feature isn't clear, there really should be more of a
	 * description here... </p> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Link Table</em>' containment reference
	 *         list.
	 * @model type="com.ibm.pvc.tools.txn.edit.eejb.LinkTableType"
	 *        containment="true"
	 * @generated
	 */
	public EList getLinkTable() {
		if (linkTable == null) {
			linkTable = new EObjectContainmentEList(LinkTableType.class,
					this, 1);
		}
		return linkTable;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 1 :
					return ((InternalEList) getLinkTable()).basicRemove(otherEnd,
							msgs);
			}
			return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
		} else {
    		return eBasicSetContainer(null, featureID, msgs);
		}
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				return getDeploymentPackage();
			case 1 :
				return getLinkTable();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				setDeploymentPackage((String) newValue);
				return;
			case 1 :
				getLinkTable().clear();
				getLinkTable().addAll((Collection) newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				setDeploymentPackage(DEPLOYMENT_PACKAGE_EDEFAULT);
				return;
			case 1 :
				getLinkTable().clear();
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0 :
				return DEPLOYMENT_PACKAGE_EDEFAULT == null
						? deploymentPackage != null
						: !DEPLOYMENT_PACKAGE_EDEFAULT
								.equals(deploymentPackage);
			case 1 :
				return linkTable != null && !linkTable.isEmpty();
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (deploymentPackage: ");
		result.append(deploymentPackage);
		result.append(')');
		return result.toString();
	}

} // CmrTypeImpl
