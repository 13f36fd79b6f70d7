/*
 * Stores the three model attributes of a link table (datasource name, relationship id, table name)
 * as an EMF object, plus a separate relationName string. Each model setter stores the value and,
 * when listeners are attached, fires a SET notification tagged with feature ID 0, 1 or 2. The
 * reflective eGet, eSet, eUnset and eIsSet methods switch on those same IDs and hand any other
 * feature to EMF's dynamic handling.
 */
package com.ibm.pvc.tools.txn.edit.eejb.impl;

import com.ibm.pvc.tools.txn.edit.eejb.EejbPackage;
import com.ibm.pvc.tools.txn.edit.eejb.LinkTableType;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class LinkTableTypeImpl extends EObjectImpl implements LinkTableType {
	/**
	 * Kept outside the model: it is not reachable through eGet or eSet, is left out of toString,
	 * and changes to it raise no notification.
	 */
	private String relationName = null;
	
	/**
	 * The default value of the '{@link #getDatasourceName() <em>Datasource Name</em>}' attribute.
	 * @see #getDatasourceName()
	 */
	protected static final String DATASOURCE_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDatasourceName() <em>Datasource Name</em>}' attribute.
	 * @see #getDatasourceName()
	 */
	protected String datasourceName = DATASOURCE_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getRelationshipId() <em>Relationship Id</em>}' attribute.
	 * @see #getRelationshipId()
	 */
	protected static final String RELATIONSHIP_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRelationshipId() <em>Relationship Id</em>}' attribute.
	 * @see #getRelationshipId()
	 */
	protected String relationshipId = RELATIONSHIP_ID_EDEFAULT;

	/**
	 * The default value of the '{@link #getTableName() <em>Table Name</em>}' attribute.
	 * @see #getTableName()
	 */
	protected static final String TABLE_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTableName() <em>Table Name</em>}' attribute.
	 * @see #getTableName()
	 */
	protected String tableName = TABLE_NAME_EDEFAULT;

	protected LinkTableTypeImpl() {
		super();
	}

	/**
	 * The derived feature IDs that the reflective switches use are resolved against the class
	 * returned here.
	 */
	protected EClass eStaticClass() {
		return EejbPackage.eINSTANCE.getLinkTableType();
	}

	public String getDatasourceName() {
		return datasourceName;
	}

	public void setDatasourceName(String newDatasourceName) {
		String oldDatasourceName = datasourceName;
		datasourceName = newDatasourceName;
		// The notification is built only when adapters are listening, and it carries the old and
		// new values under feature ID 0, matching case 0 in the reflective methods.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldDatasourceName, datasourceName));
	}

	public String getRelationshipId() {
		return relationshipId;
	}

	public void setRelationshipId(String newRelationshipId) {
		String oldRelationshipId = relationshipId;
		relationshipId = newRelationshipId;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldRelationshipId, relationshipId));
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String newTableName) {
		String oldTableName = tableName;
		tableName = newTableName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldTableName, tableName));
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		// The IDs 0 to 2 here must match those passed in the setters' notifications; any other ID
		// falls through to eDynamicGet.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				return getDatasourceName();
			case 1:
				return getRelationshipId();
			case 2:
				return getTableName();
		}
		return eDynamicGet(eFeature, resolve);
	}

	/**
	 * The value is cast to String, so passing a non-String for a known feature throws
	 * ClassCastException.
	 */
	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setDatasourceName((String)newValue);
				return;
			case 1:
				setRelationshipId((String)newValue);
				return;
			case 2:
				setTableName((String)newValue);
				return;
		}
		eDynamicSet(eFeature, newValue);
	}

	/**
	 * Unsetting goes through the setters, so listeners still receive a SET notification whose new
	 * value is null.
	 */
	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				setDatasourceName(DATASOURCE_NAME_EDEFAULT);
				return;
			case 1:
				setRelationshipId(RELATIONSHIP_ID_EDEFAULT);
				return;
			case 2:
				setTableName(TABLE_NAME_EDEFAULT);
				return;
		}
		eDynamicUnset(eFeature);
	}

	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case 0:
				// Because every default is null, an attribute counts as set whenever it is
				// non-null, and an empty string counts as set.
				return DATASOURCE_NAME_EDEFAULT == null ? datasourceName != null : !DATASOURCE_NAME_EDEFAULT.equals(datasourceName);
			case 1:
				return RELATIONSHIP_ID_EDEFAULT == null ? relationshipId != null : !RELATIONSHIP_ID_EDEFAULT.equals(relationshipId);
			case 2:
				return TABLE_NAME_EDEFAULT == null ? tableName != null : !TABLE_NAME_EDEFAULT.equals(tableName);
		}
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		// A proxy prints only the base representation, with no attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (datasourceName: ");
		result.append(datasourceName);
		result.append(", relationshipId: ");
		result.append(relationshipId);
		result.append(", tableName: ");
		result.append(tableName);
		result.append(')');
		return result.toString();
	}

	public String getRelationName() {
		return relationName;
	}

	/**
	 * The value is assigned directly, so attached adapters never see this change.
	 */
	public void setRelationName(String string) {
		relationName = string;
	}

} //LinkTableTypeImpl
