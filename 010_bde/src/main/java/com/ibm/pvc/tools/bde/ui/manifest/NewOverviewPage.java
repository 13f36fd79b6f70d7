/*
 * Adds to the PDE manifest editor's overview page by appending an OSGiInfoSection part, swapping
 * the text of the Testing section for a localized label, and routing the "action.run" and
 * "action.debug" hyperlinks to a WEDShortcut launch. createFormContent must build the parent's
 * sections first, because replaceFormText finds the Testing section by searching the finished form
 * body. The label depends on whether the editor's aggregate model is a fragment.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.PDEUIMessages;
import org.eclipse.pde.internal.ui.editor.plugin.OverviewPage;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.Section;

public class NewOverviewPage extends OverviewPage {

	private WEDShortcut fLaunchShortcut;

	public NewOverviewPage(FormEditor editor) {
		super(editor);
	}

	/**
	 * The parent's sections must exist before the Testing section's text can be found and
	 * replaced, so super runs first and replaceFormText runs last.
	 */
	protected void createFormContent(IManagedForm managedForm) {
		// Create default Formpart
		super.createFormContent(managedForm);

		// Add Additional info part
		managedForm.addPart(new OSGiInfoSection(this, managedForm.getForm().getBody()));

		// Replace Formentry text
		replaceFormText(managedForm);
	}

	/**
	 * Searches only the direct children of the form body for a Section whose title equals PDE's
	 * Testing section title, then changes the first FormText found among its children; other
	 * sections with the same title are still visited.
	 */
	private void replaceFormText(IManagedForm managedForm) {
		Control[] sections = managedForm.getForm().getBody().getChildren();
		for (int i = 0; i < sections.length; i++)
			if (sections[i] instanceof Section) {
				if (((Section) sections[i]).getText().equals(PDEUIMessages.ManifestEditor_TestingSection_title)) //$NON-NLS-1$
				{
					Control[] contents = ((Section) sections[i]).getChildren();
					// only every second child is examined
					for (int j = 0; j < contents.length; j += 2)
						if (contents[j] instanceof FormText) {
							FormText text = ((FormText) contents[j]);
							String label = ""; //$NON-NLS-1$
							// Fragments and plugins get different resource strings, so the label
							// follows the model type at the time the form is built.
							if (isFragment())
								label = BdeEclipsePlugin.getResourceString("NewOverviewPage.fTesting");//$NON-NLS-1$
							else
								label = BdeEclipsePlugin.getResourceString("NewOverviewPage.testing");//$NON-NLS-1$
							try {
								// The label is parsed as form markup (tags on, URL expansion off);
								// if SWT rejects the markup, the exception message is shown as
								// plain text instead.
								text.setText(label, true, false);
							}
							catch (SWTException e) {
								text.setText(e.getMessage(), false, false);
							}
							// Stops after the first FormText so only one text block in the section
							// is replaced.
							break;
						}
				}
			}
	}

	/**
	 * Only the two launch hrefs are handled here; any other href goes to the parent page's
	 * handler.
	 */
	public void linkActivated(HyperlinkEvent e) {
		String href = (String) e.getHref();
		if (href.equals("action.run")) //$NON-NLS-1$
			getLaunchShortcut().launch(getEditor(), ILaunchManager.RUN_MODE);
		else if (href.equals("action.debug")) //$NON-NLS-1$
			getLaunchShortcut().launch(getEditor(), ILaunchManager.DEBUG_MODE);
		else
			super.linkActivated(e);
	}

	/**
	 * The shortcut is created on the first run or debug click and reused by later clicks.
	 */
	private WEDShortcut getLaunchShortcut() {
		if (fLaunchShortcut == null)
			fLaunchShortcut = new WEDShortcut();
		return fLaunchShortcut;
	}

	private boolean isFragment() {
		// Casts the editor's aggregate model to IPluginModelBase, so it relies on that model being
		// a plugin model.
		return ((IPluginModelBase) getPDEEditor().getContextManager().getAggregateModel()).isFragmentModel();
	}

}
