/*
 * Shows the tokens of one build.properties entry in a sorted table and edits that entry through
 * the build model of the editor's "build-context" input context. Add and Remove change only the
 * model. The table is reset only by refresh, which createClient calls once and modelChanged calls
 * on each change event of the build model. createClient subscribes to those events and dispose
 * unsubscribes. Remove is enabled only while rows are selected and the model is editable.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipseLogMessages;
import com.ibm.pvc.tools.bde.BdeEclipsePlugin;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.manifest.SecondaryDependenciesAction;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.pde.core.IModelChangedEvent;
import org.eclipse.pde.core.IModelChangedListener;
import org.eclipse.pde.core.build.IBuildEntry;
import org.eclipse.pde.core.build.IBuildModel;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.pde.internal.ui.editor.PDEFormPage;
import org.eclipse.pde.internal.ui.editor.TableSection;
import org.eclipse.pde.internal.ui.editor.context.InputContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The Secondary Bundles section of the bundle resources page. It lists the bundles named by the
 * additional.bundles entry of build.properties, the bundles whose packages the project reaches only
 * through other bundles. Add and Remove edit that entry through the editor's build.properties
 * model, so the change is saved with the editor; the third button searches the project for
 * secondary dependencies.
 */
public class SecondaryBundlesSection extends TableSection implements IModelChangedListener {

	/**
	 * Set in createClient; refresh reads it, so refresh can run only after createClient.
	 */
	private TableViewer secondaryBundlesTable;

	public SecondaryBundlesSection(PDEFormPage page, Composite parent) {
		// The order of these labels fixes the button indexes that buttonSelected and
		// setButtonEnabled use: 0 is Add, 1 is Remove, 2 is the secondary dependencies search.
		super(page, parent, Section.DESCRIPTION, new String[] {
				BdeEclipsePlugin.getResourceString("SecondaryBundlesSection.Add"), //$NON-NLS-1$
				BdeEclipsePlugin.getResourceString("SecondaryBundlesSection.Remove"), //$NON-NLS-1$
				BdeEclipsePlugin.getResourceString("SecondaryDependenciesJob.jobName") }); //$NON-NLS-1$
		getSection().setText(BdeEclipsePlugin.getResourceString("SecondaryBundlesSection.Title")); //$NON-NLS-1$
		getSection().setDescription(BdeEclipsePlugin.getResourceString("SecondaryBundlesSection.Description")); //$NON-NLS-1$
		getTablePart().setEditable(false);
	}

	protected void createClient(Section section, FormToolkit toolkit) {
		Composite container = createClientContainer(section, 2, toolkit);
		// SWT.MULTI lets several rows be selected, and handleRemove removes the token of each one.
		createViewerPartControl(container, SWT.MULTI, 2, toolkit);
		secondaryBundlesTable = getTablePart().getTableViewer();
		secondaryBundlesTable.setContentProvider(new ArrayContentProvider());
		secondaryBundlesTable.setLabelProvider(new LabelProvider());
		// Rows are sorted by their label text, so the table order can differ from the token order
		// in build.properties.
		secondaryBundlesTable.setSorter(new ViewerSorter());
		toolkit.paintBordersFor(container);
		section.setClient(container);
		// Without a build context there is no model to listen to, and the table stays empty.
		IBuildModel buildModel = getBuildModel();
		if (buildModel != null)
			buildModel.addModelChangedListener(this);
		refresh();
	}

	public void refresh() {
		secondaryBundlesTable.setInput(getSecondaryBundles());
		// Without a build.properties in the editor there is no entry to edit.
		getTablePart().setButtonEnabled(0, isBuildEditable());
		// Remove stays off until selectionChanged reports a non-empty selection.
		getTablePart().setButtonEnabled(1, false);
		super.refresh();
	}

	public void modelChanged(IModelChangedEvent e) {
		refresh();
	}

	protected void selectionChanged(IStructuredSelection selection) {
		getTablePart().setButtonEnabled(1, isBuildEditable() && !selection.isEmpty());
	}

	protected void buttonSelected(int index) {
		if (index == 0) {
			handleAdd();
		} else if (index == 1) {
			handleRemove();
		} else if (index == 2) {
			// Runs the search on the editor's plug-in model; the flag passed is true when the
			// build model is missing or read-only.
			new SecondaryDependenciesAction((IPluginModelBase) getPage().getModel(), !isBuildEditable()).run();
		}
	}

	/**
	 * Offers every known plug-in that is not a fragment, not this bundle and not listed yet.
	 */
	private void handleAdd() {
		// Example: with tokens a and b listed, a plug-in with id a is not offered again. The check
		// on available keeps an id that several models share from being offered twice.
		List listed = Arrays.asList(getSecondaryBundles());
		String self = ((IPluginModelBase) getPage().getModel()).getPluginBase().getId();
		Vector available = new Vector();
		IPluginModelBase[] models = PluginRegistry.getActiveModels();
		for (int i = 0; i < models.length; i++) {
			String id = models[i].getPluginBase().getId();
			if (id != null && !id.equals(self) && !models[i].isFragmentModel() && !listed.contains(id) && !available.contains(id))
				available.add(id);
		}
		PromptSelectionDialog dialog = new PromptSelectionDialog(getSection().getShell(), new LabelProvider(), available,
				BdeEclipsePlugin.getResourceString("SecondaryBundlesSection.AddTitle"), //$NON-NLS-1$
				BdeEclipsePlugin.getResourceString("SecondaryBundlesSection.AddDescription")); //$NON-NLS-1$
		if (dialog.open() == Window.OK) {
			Object[] ids = dialog.getResult();
			try {
				// The first Add creates the entry and adds it to the build; later adds append
				// tokens to it.
				IBuildEntry entry = getBuildModel().getBuild().getEntry(BdePlugin.LIB_BUILD_TAG);
				if (entry == null) {
					entry = getBuildModel().getFactory().createEntry(BdePlugin.LIB_BUILD_TAG);
					getBuildModel().getBuild().add(entry);
				}
				for (int i = 0; i < ids.length; i++)
					entry.addToken((String) ids[i]);
			} catch (CoreException e) {
				// Tokens added before the exception stay in the entry.
				BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1016E"), e); //$NON-NLS-1$
			}
		}
	}

	private void handleRemove() {
		// The selected elements are the token strings that getSecondaryBundles supplied as the
		// table input.
		Object[] ids = ((IStructuredSelection) secondaryBundlesTable.getSelection()).toArray();
		IBuildEntry entry = getBuildModel().getBuild().getEntry(BdePlugin.LIB_BUILD_TAG);
		try {
			for (int i = 0; i < ids.length; i++)
				entry.removeToken((String) ids[i]);
		} catch (CoreException e) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1016E"), e); //$NON-NLS-1$
		}
	}

	private String[] getSecondaryBundles() {
		IBuildModel buildModel = getBuildModel();
		// No build model or no entry gives an empty array, so the table is empty and handleAdd
		// treats nothing as listed.
		IBuildEntry entry = (buildModel != null) ? buildModel.getBuild().getEntry(BdePlugin.LIB_BUILD_TAG) : null;
		return (entry != null) ? entry.getTokens() : new String[0];
	}

	private boolean isBuildEditable() {
		IBuildModel buildModel = getBuildModel();
		return buildModel != null && buildModel.isEditable();
	}

	/**
	 * Returns the editor's build.properties model, or null when the editor has none.
	 */
	private IBuildModel getBuildModel() {
		InputContext context = getPage().getPDEEditor().getContextManager().findContext("build-context"); //$NON-NLS-1$
		return (context != null) ? (IBuildModel) context.getModel() : null;
	}

	public void dispose() {
		// Unsubscribes what createClient subscribed, finding the model again through the editor's
		// build context.
		IBuildModel buildModel = getBuildModel();
		if (buildModel != null)
			buildModel.removeModelChangedListener(this);
		super.dispose();
	}
}
