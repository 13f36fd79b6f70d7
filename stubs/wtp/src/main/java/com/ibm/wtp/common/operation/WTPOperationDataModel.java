// Stand-in for the J2EE tooling's operation data model (com.ibm.wtp.common.operation.WTPOperationDataModel).
package com.ibm.wtp.common.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Holds the properties of an operation. A model knows its own ("base") property names and may nest other models:
 * a property that is not its own is read from, written to and validated by the nested model that knows it. A
 * property that no model knows is an error. Listeners hear of each change, nested models' changes included.
 */
public abstract class WTPOperationDataModel implements WTPOperationDataModelListener {

	public static final IStatus OK_STATUS = new Status(IStatus.OK, "com.ibm.wtp.common", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$

	private final Set baseProperties = new HashSet();
	private final Map values = new HashMap();
	private final Map nestedModels = new HashMap();
	private final List listeners = new ArrayList();
	private boolean validationEnabled = true;

	public WTPOperationDataModel() {
		init();
	}

	/** Called once by the constructor: declares the properties, then the nested models. */
	protected void init() {
		initValidBaseProperties();
		initNestedModels();
	}

	protected void initValidBaseProperties() {
	}

	protected void initNestedModels() {
	}

	public abstract WTPOperation getDefaultOperation();

	protected void addValidBaseProperty(String propertyName) {
		baseProperties.add(propertyName);
	}

	public boolean isProperty(String propertyName) {
		return baseProperties.contains(propertyName) || findNested(propertyName) != null;
	}

	/** The nested model (at any depth) that owns the property, or null. */
	private WTPOperationDataModel findNested(String propertyName) {
		for (Iterator it = nestedModels.values().iterator(); it.hasNext();) {
			WTPOperationDataModel nested = (WTPOperationDataModel) it.next();
			if (nested.isProperty(propertyName))
				return nested;
		}
		return null;
	}

	private WTPOperationDataModel owner(String propertyName) {
		if (baseProperties.contains(propertyName))
			return this;
		WTPOperationDataModel nested = findNested(propertyName);
		if (nested == null)
			throw new RuntimeException("Invalid property: " + propertyName); //$NON-NLS-1$
		return nested;
	}

	public void addNestedModel(String modelName, WTPOperationDataModel model) {
		nestedModels.put(modelName, model);
		model.addListener(this);
	}

	public WTPOperationDataModel removeNestedModel(String modelName) {
		WTPOperationDataModel model = (WTPOperationDataModel) nestedModels.remove(modelName);
		if (model != null)
			model.removeListener(this);
		return model;
	}

	public WTPOperationDataModel getNestedModel(String modelName) {
		return (WTPOperationDataModel) nestedModels.get(modelName);
	}

	public boolean isSet(String propertyName) {
		WTPOperationDataModel model = owner(propertyName);
		return model == this ? values.containsKey(propertyName) : model.isSet(propertyName);
	}

	public Object getProperty(String propertyName) {
		WTPOperationDataModel model = owner(propertyName);
		if (model != this)
			return model.getProperty(propertyName);
		return values.containsKey(propertyName) ? values.get(propertyName) : getDefaultProperty(propertyName);
	}

	/** The value of a property that was never set. */
	protected Object getDefaultProperty(String propertyName) {
		return null;
	}

	public String getStringProperty(String propertyName) {
		Object value = getProperty(propertyName);
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}

	public boolean getBooleanProperty(String propertyName) {
		Object value = getProperty(propertyName);
		return value instanceof Boolean && ((Boolean) value).booleanValue();
	}

	public int getIntProperty(String propertyName) {
		Object value = getProperty(propertyName);
		return value instanceof Integer ? ((Integer) value).intValue() : -1;
	}

	public void setProperty(String propertyName, Object value) {
		WTPOperationDataModel model = owner(propertyName);
		if (model != this) {
			model.setProperty(propertyName, value);
			return;
		}
		Object old = getProperty(propertyName);
		if (doSetProperty(propertyName, value) && (old == null ? value != null : !old.equals(value)))
			notifyListeners(new WTPOperationDataModelEvent(this, propertyName, WTPOperationDataModelEvent.PROPERTY_CHG));
	}

	public void setBooleanProperty(String propertyName, boolean value) {
		setProperty(propertyName, value ? Boolean.TRUE : Boolean.FALSE);
	}

	public void setIntProperty(String propertyName, int value) {
		setProperty(propertyName, new Integer(value));
	}

	/** Stores the value (null unsets it); returns whether listeners are to hear of it. */
	protected boolean doSetProperty(String propertyName, Object value) {
		if (value == null)
			values.remove(propertyName);
		else
			values.put(propertyName, value);
		return true;
	}

	public Object[] getValidPropertyValues(String propertyName) {
		WTPOperationDataModel model = owner(propertyName);
		return model == this ? doGetValidPropertyValues(propertyName) : model.getValidPropertyValues(propertyName);
	}

	protected Object[] doGetValidPropertyValues(String propertyName) {
		return null;
	}

	public IStatus validateProperty(String propertyName) {
		if (!validationEnabled)
			return OK_STATUS;
		WTPOperationDataModel model = owner(propertyName);
		IStatus status = model == this ? doValidateProperty(propertyName) : model.validateProperty(propertyName);
		return status == null ? OK_STATUS : status;
	}

	protected IStatus doValidateProperty(String propertyName) {
		return OK_STATUS;
	}

	/** The first error among this model's properties, then among its nested models'; else OK. */
	public IStatus validateDataModel() {
		if (!validationEnabled)
			return OK_STATUS;
		for (Iterator it = baseProperties.iterator(); it.hasNext();) {
			IStatus status = validateProperty((String) it.next());
			if (!status.isOK())
				return status;
		}
		for (Iterator it = nestedModels.values().iterator(); it.hasNext();) {
			IStatus status = ((WTPOperationDataModel) it.next()).validateDataModel();
			if (!status.isOK())
				return status;
		}
		return OK_STATUS;
	}

	public void disableValidation() {
		validationEnabled = false;
	}

	public void enableValidation() {
		validationEnabled = true;
	}

	public void addListener(WTPOperationDataModelListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(WTPOperationDataModelListener listener) {
		listeners.remove(listener);
	}

	public void notifyValidValuesChange(String propertyName) {
		notifyListeners(new WTPOperationDataModelEvent(this, propertyName, WTPOperationDataModelEvent.VALID_VALUES_CHG));
	}

	protected void notifyListeners(WTPOperationDataModelEvent event) {
		Object[] targets = listeners.toArray();
		for (int i = 0; i < targets.length; i++)
			((WTPOperationDataModelListener) targets[i]).propertyChanged(event);
	}

	/** A nested model changed: this model's listeners hear of it too. */
	public void propertyChanged(WTPOperationDataModelEvent event) {
		notifyListeners(event);
	}

	public void dispose() {
		listeners.clear();
		for (Iterator it = nestedModels.values().iterator(); it.hasNext();)
			((WTPOperationDataModel) it.next()).dispose();
	}
}
