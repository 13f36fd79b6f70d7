/*
 * Edits a project's deployment file through the per-project model that TxnPlugin hands out, so
 * init must run before any other member: it sets the project and model that every other method
 * uses. Pages report edits through setDirty, and the details page registers itself through
 * setCMPBeanDetailsPage so that dispose can remove its markers.
 */
package com.ibm.pvc.tools.txn.ui.presentation;

import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.common.IESEJBConstants;
import com.ibm.pvc.tools.txn.edit.EejbEditModel;
import com.ibm.pvc.tools.txn.ui.presentation.page.CMPBeanDetailsPage;
import com.ibm.pvc.tools.txn.ui.presentation.page.WCTEJBDDEditorPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * The form editor of an EJB bundle project's eejb_deploy.xml. It edits the project's shared EejbEditModel; save
 * writes the model. While it is open the project's EDITOR_OPENED_FLAG is TRUE, so the project builder does not
 * reload the model under it; closing clears the flag and drops unsaved changes.
 */
public class WCTEJBDDEditor extends FormEditor {

	/**
	 * Key of the persistent project property; it holds the opened-flag value while the editor is
	 * open, and setting null on close removes the property.
	 */
	private static final QualifiedName EDITOR_OPENED = new QualifiedName(
		IESEJBConstants.TOOLS_TXN_PLUGIN_ID, IESEJBConstants.EDITOR_OPENED_FLAG);

	private EejbEditModel editModel;
	private IProject project;
	private boolean dirty = false;
	private CMPBeanDetailsPage cmpBeanDetailsPage;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only workspace file inputs carry a project, so other inputs are refused before
		// super.init runs.
		if (!(input instanceof IFileEditorInput))
			throw new PartInitException("Not a workspace file: " + input.getName()); //$NON-NLS-1$
		super.init(site, input);
		project = ((IFileEditorInput) input).getFile().getProject();
		editModel = TxnPlugin.getProjectEejbEditModel(project);
		setPartName(input.getName());
		// Runs after project is assigned, because setOpenedFlag reads it.
		setOpenedFlag(IESEJBConstants.EDITOR_OPENED_FLAG_VALUE);
	}

	protected void addPages() {
		try {
			addPage(new WCTEJBDDEditorPage(IESEJBConstants.WCTEJBDDEDITOR_BEANSSECTION, this));
		} catch (PartInitException e) {
			TxnPlugin.logError("Unable to open the deployment descriptor page", e); //$NON-NLS-1$
		}
	}

	public EejbEditModel getEditModel() {
		return editModel;
	}

	public void doSave(IProgressMonitor monitor) {
		// Writes the shared model and then clears the flag; setDirty also notifies the workbench,
		// so the save action and the dirty marker update.
		editModel.save();
		setDirty(false);
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		// Tells FormEditor that the dirty state changed, so it queries isDirty again.
		editorDirtyStateChanged();
	}

	public void setCMPBeanDetailsPage(CMPBeanDetailsPage page) {
		this.cmpBeanDetailsPage = page;
	}

	public void dispose() {
		if (cmpBeanDetailsPage != null)
			cmpBeanDetailsPage.deleteAllMarkers();
		setOpenedFlag(null);
		// Dirty here means edits that were never saved; reloading returns the shared model to the
		// file's contents, so other users of the model do not inherit them.
		if (dirty)
			editModel.reload();
		super.dispose();
	}

	private void setOpenedFlag(String value) {
		try {
			// A closed project cannot hold persistent properties, so it is skipped; a
			// CoreException is logged, not thrown, so opening and closing still go ahead.
			if (project.isOpen())
				project.setPersistentProperty(EDITOR_OPENED, value);
		} catch (CoreException e) {
			TxnPlugin.logError("Unable to mark the deployment descriptor editor open or closed", e); //$NON-NLS-1$
		}
	}
}
