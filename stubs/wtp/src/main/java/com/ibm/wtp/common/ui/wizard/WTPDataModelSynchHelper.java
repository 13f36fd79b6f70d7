// Stand-in for the J2EE tooling's widget binding (WTPDataModelSynchHelper).
package com.ibm.wtp.common.ui.wizard;

import com.ibm.wtp.common.operation.WTPOperationDataModel;
import com.ibm.wtp.common.operation.WTPOperationDataModelEvent;
import com.ibm.wtp.common.operation.WTPOperationDataModelListener;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Binds widgets to data model properties both ways: a change in the widget sets the property, a change of the
 * property (or of the valid values that fill a combo) updates the widget in the UI thread.
 */
public class WTPDataModelSynchHelper implements WTPOperationDataModelListener {

	private final WTPOperationDataModel model;
	private final Map widgets = new HashMap();
	private final Map itemProperties = new HashMap();
	private boolean updating;

	public WTPDataModelSynchHelper(WTPOperationDataModel model) {
		this.model = model;
		model.addListener(this);
	}

	public void synchText(final Text text, final String propertyName, Control[] dependentControls) {
		widgets.put(propertyName, text);
		text.setText(model.getStringProperty(propertyName));
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				set(propertyName, text.getText());
			}
		});
	}

	public void synchCheckbox(final Button button, final String propertyName, Control[] dependentControls) {
		widgets.put(propertyName, button);
		button.setSelection(model.getBooleanProperty(propertyName));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				set(propertyName, button.getSelection() ? Boolean.TRUE : Boolean.FALSE);
			}
		});
	}

	/** The combo's text is the property; its items are the valid values of itemsPropertyName. */
	public void synchCombo(final Combo combo, final String propertyName, String itemsPropertyName, Control[] dependentControls) {
		widgets.put(propertyName, combo);
		itemProperties.put(itemsPropertyName, combo);
		setItems(combo, itemsPropertyName);
		combo.setText(model.getStringProperty(propertyName));
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				set(propertyName, combo.getText());
			}
		});
	}

	private void set(String propertyName, Object value) {
		if (!updating)
			model.setProperty(propertyName, value);
	}

	private void setItems(Combo combo, String propertyName) {
		Object[] values = model.getValidPropertyValues(propertyName);
		String text = combo.getText();
		combo.removeAll();
		for (int i = 0; values != null && i < values.length; i++)
			combo.add(String.valueOf(values[i]));
		combo.setText(text);
	}

	public void propertyChanged(final WTPOperationDataModelEvent event) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				updating = true;
				try {
					update(event);
				} finally {
					updating = false;
				}
			}
		});
	}

	private void update(WTPOperationDataModelEvent event) {
		String name = event.getPropertyName();
		if (event.getFlag() == WTPOperationDataModelEvent.VALID_VALUES_CHG) {
			Combo combo = (Combo) itemProperties.get(name);
			if (combo != null && !combo.isDisposed())
				setItems(combo, name);
			return;
		}
		Control widget = (Control) widgets.get(name);
		if (widget == null || widget.isDisposed())
			return;
		if (widget instanceof Button)
			((Button) widget).setSelection(model.getBooleanProperty(name));
		else if (widget instanceof Combo && !((Combo) widget).getText().equals(model.getStringProperty(name)))
			((Combo) widget).setText(model.getStringProperty(name));
		else if (widget instanceof Text && !((Text) widget).getText().equals(model.getStringProperty(name)))
			((Text) widget).setText(model.getStringProperty(name));
	}

	public void dispose() {
		model.removeListener(this);
	}
}
