/*
 * Edits a platform profile file as a multi-page form. setInput reads the file into one
 * PlatformBuilderModel, and addPages hands that model to every page. doSave writes the model back,
 * then asks each page whether it is valid and either adds or clears a problem marker on the file.
 * Unsaved state lives in the dirty flag, which setDirty announces to the workbench.
 */
package com.ibm.pvc.tools.platformbuilder.editor;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;
import com.ibm.pvc.tools.platformbuilder.ui.model.PlatformBuilderModel;

import java.io.InputStream;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

public class PlatformProfileEditor extends FormEditor {

    /**
     * Parallel to PAGE_TITLES: addPages uses the same index i in both, so the two arrays must have
     * the same length and order.
     */
    private static String[] PAGE_IDS = new String[] {
        IEditorPageRespository.PLATFORM_OPTIONS_PAGE_ID,
        IEditorPageRespository.PLUGIN_PAGE_ID,
        IEditorPageRespository.STARTUP_PAGE_ID,
        IEditorPageRespository.LANGUAGES_PAGE_ID
    };

    private static String[] PAGE_TITLES = new String[] {
        IEditorPageRespository.PLATFORM_OPTIONS_PAGE_TILTE,
        IEditorPageRespository.PLUGIN_PAGE_TITLE,
        IEditorPageRespository.STARTUP_PAGE_TITLE,
        IEditorPageRespository.LANGUAGES_PAGE_TITLE
    };

    private static String ERROR_DIALOG_TITLE = ESWEBuilderMessages.getString("ErrorDialog.Title"); //$NON-NLS-1$
    private static String INIT_FAILED_MSG = ESWEBuilderMessages.getString("PlatformProfileEditor.InitFailedMessage"); //$NON-NLS-1$

    /**
     * Created once per editor and shared by reference with all pages, so edits made on any page
     * end up in what doSave writes.
     */
    private PlatformBuilderModel model = new PlatformBuilderModel();
    /**
     * Holds the pages in the order they were added; validate walks it, so invalid titles come out
     * in tab order.
     */
    Vector editorPages = new Vector();
    private boolean dirty; 

    /**
     * Reloads the model from the current input's file by running setInput again.
     */
    public void refresh(){
    	setInput(getEditorInput());
    }

    
    protected void addPages() {
        try {
            for (int i = 0; i < PAGE_IDS.length; i++) {
                PlatformProfileEditorPage page = new PlatformProfileEditorPage(
                    this,	PAGE_IDS[i],	PAGE_TITLES[i], this.model);
                addPage(page);
                editorPages.add(page);
            }
		} catch (PartInitException e) {
            MessageDialog.openError(getContainer().getShell(), ERROR_DIALOG_TITLE, INIT_FAILED_MSG);
		}
	}

    public void doSave(IProgressMonitor monitor) {
        IFile file = null;
        // The model is written only for a file input whose file exists; validation and the dirty
        // reset below still run in every case.
        if (getEditorInput() instanceof IFileEditorInput) {
            file = ((IFileEditorInput) getEditorInput()).getFile();
            if (file.exists())
                model.saveToFile(file);
        }
        IResource myResource = null;
        IMarker myMarker;
        try {
            Vector errors = validate();
            StringBuffer buffer = new StringBuffer();
            // Joins the invalid titles. For example, titles A and B give "A page,B page", which is
            // appended straight after the colon of the marker message.
            for (int i = 0; i < errors.size(); i++) {
                buffer.append(errors.get(i));
                buffer.append(" page"); //$NON-NLS-1$
                if (i != errors.size() - 1) {
                    buffer.append(","); //$NON-NLS-1$
                }
            }
            if (file != null && errors.size() > 0) {
                myMarker = file.createMarker("org.eclipse.core.resources.problemmarker"); //$NON-NLS-1$
                myMarker.setAttribute("priority", 1); // medium priority //$NON-NLS-1$
                myMarker.setAttribute("message", "The Platform Profile is invalid:"+buffer.toString()); //$NON-NLS-1$ //$NON-NLS-2$
                myMarker.setAttribute("severity", 2); // error severity //$NON-NLS-1$
            } else if (file != null) {
                // With no errors, every problem marker on the file is removed, subtypes included,
                // because the second argument is true.
                IMarker[] markers = file.findMarkers("org.eclipse.core.resources.problemmarker", true, 1); //$NON-NLS-1$
                for (int i = 0; i < markers.length; i++)
                    markers[i].delete();
            }
        } catch (CoreException e1) {
            // Marker failures are only printed, and the editor is still marked clean.
            e1.printStackTrace();
        }
        setDirty(false);
    }

    public Vector validate() {
        Vector invalidPages = new Vector();
        for (int i = 0; i < editorPages.size(); i++) {
            PlatformProfileEditorPage page = (PlatformProfileEditorPage) editorPages.get(i);
            if (!page.isValid()) {
                invalidPages.add(page.getTitle());
            }
        }
        return invalidPages;
    }
    public void doSaveAs() {
		
	}
    
	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setInput(IEditorInput input) {
		// Calls super first so that getEditorInput returns the new input before the file is read.
		super.setInput(input);
		if(input instanceof IFileEditorInput){
			IFile file = ((IFileEditorInput)input).getFile() ;
			setPartName(file.getProject().getName()) ;
			try {
				// Eclipse's getContents fails on a file that is out of sync with the file system,
				// so the file is refreshed first.
				if(!file.isSynchronized(IResource.DEPTH_ONE))file.refreshLocal(IResource.DEPTH_ZERO,null) ;
				InputStream contents = file.getContents() ;
				try {
					model.restoreFromFile(contents) ;
				} finally {
					contents.close() ;
				}
			} catch (Exception e) {
				// Any read or parse failure is logged and not rethrown, so the editor still opens.
				PlatformbuilderPlugin.getDefault().logError(getClass().getName(),e) ;
			}
		}
	}
	public boolean isDirty() {
        return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty; 
		// Firing PROP_DIRTY makes the workbench query isDirty again and update its save state.
		firePropertyChange(IEditorPart.PROP_DIRTY) ;
	}
}
