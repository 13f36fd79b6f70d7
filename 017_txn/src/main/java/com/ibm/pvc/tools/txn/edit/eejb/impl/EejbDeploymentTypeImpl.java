/*
 * EMF model object for an eejb deployment that holds three lazily created containment lists of
 * bean entries (bmp entities, entities, ssb) and one optional contained cmr object, all addressed
 * by feature IDs 0 to 3. The typed getters and setCmr are the direct API, and the reflective eGet,
 * eSet, eUnset and eIsSet switch on the same IDs to reach them. setCmr and eInverseRemove
 * cooperate so that a child moved in or out of the cmr slot also has its container updated.
 * getEnterpriseBeans flattens the three lists into one list.
 */
package com.ibm.pvc.tools.txn.edit.eejb.impl;

import com.ibm.pvc.tools.txn.edit.eejb.CmrType;
import com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType;
import com.ibm.pvc.tools.txn.edit.eejb.EejbPackage;
import com.ibm.pvc.tools.txn.edit.eejb.EnterpriseBeanType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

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
 * Implementation of the eejb deployment type.
 */
public class EejbDeploymentTypeImpl extends EObjectImpl implements EejbDeploymentType {

	/** model containment feature */
	protected EList bmpEntity = null;
	/** model containment feature */
	protected EList entity = null;
	/** model containment feature */
	protected EList ssb = null;
	/** model containment feature */
	protected CmrType cmr = null;

	/**
	 * Instances are created through the model factory.
	 */
	protected EejbDeploymentTypeImpl() {
		// Callers obtain instances from EejbFactoryImpl.createEejbDeploymentType rather than
		// constructing directly.
		super();
	}

	/**
	 * EMF method
	 */
	protected EClass eStaticClass() {
		return EejbPackage.eINSTANCE.getEejbDeploymentType();
	}

	/**
	 * EMF method
	 */
	public EList getBmpEntity() {
		if (bmpEntity == null) {
			// The list is created on first access and bound to this owner with feature ID 0, so
			// added elements get this object as their container; the element class is loaded once
			// and cached in a static field.
			bmpEntity = new EObjectContainmentEList(bmpEntityTypeClass != null ? bmpEntityTypeClass : (bmpEntityTypeClass = loadClass("com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType")), this, 0);
		}
		return bmpEntity;
	}

	/**
	 * EMF method
	 */
	public EList getEntity() {
		if (entity == null) {
			// Same lazy pattern as getBmpEntity, using feature ID 1 and the cached EntityType
			// class.
			entity = new EObjectContainmentEList(entityTypeClass != null ? entityTypeClass : (entityTypeClass = loadClass("com.ibm.pvc.tools.txn.edit.eejb.EntityType")), this, 1);
		}
		return entity;
	}

	/**
	 * EMF method
	 */
	public EList getSsb() {
		if (ssb == null) {
			// Same lazy pattern, using feature ID 2 and the cached SsbType class.
			ssb = new EObjectContainmentEList(ssbTypeClass != null ? ssbTypeClass : (ssbTypeClass = loadClass("com.ibm.pvc.tools.txn.edit.eejb.SsbType")), this, 2);
		}
		return ssb;
	}

	/**
	 * EMF method
	 */
	public CmrType getCmr() {
		return cmr;
	}

	/**
	 * EMF method
	 */
	public NotificationChain basicSetCmr(CmrType newCmr, NotificationChain msgs) {
		// Only swaps the field and queues a notification; it does not touch containment, so setCmr
		// or eInverseRemove must handle the container side.
		CmrType oldCmr = cmr;
		cmr = newCmr;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldCmr, newCmr);
			// Starts a new chain when none was passed, otherwise appends, so the caller can
			// dispatch every change together.
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * EMF method
	 */
	public void setCmr(CmrType newCmr) {
		// A real change first detaches the old child, then attaches the new one, then records the
		// field change, and dispatches the whole chain once.
		if (newCmr != cmr) {
			NotificationChain msgs = null;
			if (cmr != null)
				msgs = ((InternalEObject)cmr).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
			if (newCmr != null)
				msgs = ((InternalEObject)newCmr).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
			msgs = basicSetCmr(newCmr, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, newCmr, newCmr));
	}

	/**
	 * EMF method
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		// Non-negative IDs are features of this object being emptied by a departing child; a
		// negative ID means this object itself is leaving its own container.
		if (featureID >= 0) {
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case 0:
					return ((InternalEList)getBmpEntity()).basicRemove(otherEnd, msgs);
				case 1:
					return ((InternalEList)getEntity()).basicRemove(otherEnd, msgs);
				case 2:
					return ((InternalEList)getSsb()).basicRemove(otherEnd, msgs);
				case 3:
					// Clearing only the field is enough here because the child is already
					// detaching itself.
					return basicSetCmr(null, msgs);
				default:
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getBmpEntity();
			case 1:
				return getEntity();
			case 2:
				return getSsb();
			case 3:
				return getCmr();
		}
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// List features are replaced wholesale: the current contents are cleared, then
				// every element of the given collection is added in order.
				getBmpEntity().clear();
				getBmpEntity().addAll((Collection)newValue);
				return;
			case 1:
				getEntity().clear();
				getEntity().addAll((Collection)newValue);
				return;
			case 2:
				getSsb().clear();
				getSsb().addAll((Collection)newValue);
				return;
			case 3:
				setCmr((CmrType)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				getBmpEntity().clear();
				return;
			case 1:
				getEntity().clear();
				return;
			case 2:
				getSsb().clear();
				return;
			case 3:
				setCmr((CmrType)null);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// Reads the fields directly instead of calling the getters so that the check never
				// creates an empty list; a list that exists but is empty counts as unset.
				return bmpEntity != null && !bmpEntity.isEmpty();
			case 1:
				return entity != null && !entity.isEmpty();
			case 2:
				return ssb != null && !ssb.isEmpty();
			case 3:
				return cmr != null;
		}
		return eDynamicIsSet(eFeature);
	}
	
	/**
	 * Builds a new list in the order bmp entities, then entities, then ssb entries; for example 2
	 * bmp, 1 entity and no ssb give 3 beans in that order. The returned list is separate from the
	 * model lists, though it holds the same bean objects, and an element that is not an
	 * EnterpriseBeanType raises ClassCastException.
	 */
	public List getEnterpriseBeans() {
		EList bmp = getBmpEntity();
		EList ent = getEntity();
		EList ssb = getSsb();
		
		List beans = new ArrayList();
		if (bmp != null)
			for (Iterator i = bmp.iterator(); i.hasNext();) {
				EnterpriseBeanType beanType = (EnterpriseBeanType) i.next();
				beans.add(beanType); 
			}
		if (ent != null)
			for (Iterator i = ent.iterator(); i.hasNext();) {
				EnterpriseBeanType beanType = (EnterpriseBeanType) i.next();
				beans.add(beanType); 
			}
		if (ssb != null)
			for (Iterator i = ssb.iterator(); i.hasNext();) {
				EnterpriseBeanType beanType = (EnterpriseBeanType) i.next();
				beans.add(beanType);
			}
		return beans;
	}

	//
	// -- Class instances are lazy loaded --
	//

	static Class bmpEntityTypeClass;
	static Class entityTypeClass;
	static Class ssbTypeClass;

	/**
	 * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError so the lazy
	 * getters need no throws clause.
	 */
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
