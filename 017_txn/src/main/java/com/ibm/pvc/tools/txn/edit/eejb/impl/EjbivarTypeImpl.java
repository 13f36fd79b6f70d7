/*
 * Model object that owns a list of CmpFieldType children and a single column-name string, with the
 * reflective eGet, eSet, eUnset and eIsSet calls routed by feature id to the typed accessors.
 * Feature 0 is the child list and feature 1 is the string; any other feature falls through to
 * EMF's dynamic handling.
 */
package com.ibm.pvc.tools.txn.edit.eejb.impl;

import com.ibm.pvc.tools.txn.edit.eejb.CmpFieldType;
import com.ibm.pvc.tools.txn.edit.eejb.EejbPackage;
import com.ibm.pvc.tools.txn.edit.eejb.EjbivarType;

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

public class EjbivarTypeImpl extends EObjectImpl implements EjbivarType {
	/**
	 * The numeric feature ids used throughout this class rely on the feature order of the
	 * metaclass returned here.
	 */
	protected EClass eStaticClass() {
		return EejbPackage.eINSTANCE.getEjbivarType();
	}

	protected EList cmpField = null;

	protected static final String DB_COLUMN_NAME_EDEFAULT = null;

	protected String dbColumnName = DB_COLUMN_NAME_EDEFAULT;

	protected EjbivarTypeImpl() {
		super();
	}

	public EList getCmpField() {
		// The list is created lazily on first access, which is why eIsSet checks for null before
		// calling isEmpty.
		if (cmpField == null) {
			// feature 0: cmpField
			cmpField = new EObjectContainmentEList(CmpFieldType.class, this, 0);
		}
		return cmpField;
	}

	public String getDbColumnName() {
		return dbColumnName;
	}

	public void setDbColumnName(String newDbColumnName) {
		String oldDbColumnName = dbColumnName;
		dbColumnName = newDbColumnName;
		// A notification is built only when something is listening; the old value is captured
		// first so listeners receive both values.
		if (eNotificationRequired()) {
			// feature 1: dbColumnName
			eNotify(new ENotificationImpl(this, Notification.SET, 1,
					oldDbColumnName, dbColumnName));
		}
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass,
			NotificationChain msgs) {
		// A non-negative id names one of this object's own features; otherwise the link being
		// removed is to the container, so the container is cleared.
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
			case 0:
				return ((InternalEList) getCmpField()).basicRemove(otherEnd, msgs);
			default:
				return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case 0:
			return getCmpField();
		case 1:
			return getDbColumnName();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case 0:
			// The list is replaced wholesale, clear then addAll; a value that is not a Collection
			// throws ClassCastException.
			getCmpField().clear();
			getCmpField().addAll((Collection) newValue);
			return;
		case 1:
			setDbColumnName((String) newValue);
			return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case 0:
			getCmpField().clear();
			return;
		case 1:
			setDbColumnName(DB_COLUMN_NAME_EDEFAULT);
			return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
		case 0:
			return cmpField != null && !cmpField.isEmpty();
		case 1:
			// With a null default, any non-null value counts as set, including an empty string.
			return DB_COLUMN_NAME_EDEFAULT == null ? dbColumnName != null : !DB_COLUMN_NAME_EDEFAULT.equals(dbColumnName);
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		if (eIsProxy()) {
			return super.toString();
		}
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (dbColumnName: ");
		result.append(dbColumnName);
		result.append(')');
		return result.toString();
	}
}
