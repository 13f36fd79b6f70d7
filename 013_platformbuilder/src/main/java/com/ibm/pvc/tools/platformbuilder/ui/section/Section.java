/*
 * Defines the common base for the builder's UI sections. Each section builds SWT controls into a
 * composite, keeps them in step with a shared PlatformBuilderModel and reports its validity as an
 * IStatus. A section can sit in a wizard page, a form editor page, or both. buildComposite fixes
 * the setup order that subclasses plug into. The dialog helpers and the error message field give
 * subclasses a common way to report problems.
 */
package com.ibm.pvc.tools.platformbuilder.ui.section;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;
import com.ibm.pvc.tools.platformbuilder.ui.model.PlatformBuilderModel;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.IWidgetFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormPage;

public abstract class Section implements ISection {
	protected String sectionID;
	protected IWidgetFactory widgetFactory;
	protected PlatformBuilderModel model;
	protected IWizardPage wizardPage;
	protected FormPage editorPage;
	/**
	 * Package-visible so subclasses can read it; WorkbenchSection sets it from updateControl when
	 * it is hosted in an editor page.
	 */
	String errorMessage;
	
	
	public Section(IWidgetFactory wFactory, PlatformBuilderModel m)
	{
		widgetFactory = wFactory;
		model = m;
	}
	
	
	public PlatformBuilderModel getPlatformBuilderModel() {
		return model;
	}
	
	/**
	 * Widgets must exist before setCompositeData fills them and before listeners attach to them.
	 * Saving comes last, so the model holds the initial widget values even if the user never edits
	 * anything.
	 */
	public void buildComposite(Composite rootContainer)
	{
		doBuildComposite(rootContainer);
		setCompositeData();
		addCompositeListener();
		saveSectionProperties();
	}
	
	
	public abstract void doBuildComposite(Composite rootContainer);
	
	public abstract void saveSectionProperties();
	
	public abstract boolean isSectionCompleted(); 
	
	
	public abstract void setCompositeData();
	
	protected abstract void addCompositeListener();
	
	protected String getSectionID() {
		return sectionID;
	}
	
	protected void setSectionID(String id) {
		sectionID = id;
	}
	
	
	public IWizardPage getWizardPage() {
		return wizardPage;
	}
	
	
	/**
	 * @param page The wizardPage to set.
	 */
	public void setWizardPage(IWizardPage page) {
		this.wizardPage = page;
	}


	public FormPage getEditorPage() {
		return editorPage;
	}


	/**
	 * Does nothing by default; subclasses override it to refresh their widgets after the model has
	 * changed elsewhere.
	 */
	public void updateControl() {
		
		
	}
	
	
	public void setEditorPage(FormPage formPage) {
		this.editorPage = formPage;
	}
	
	public void validate() {
		
	}
	
	public abstract IStatus isValid();
	
	/**
	 * Returns the plugin id for this plugin. 
	 */
	protected String getPluginId() {
		// The bundle's symbolic name serves as the plugin id in every Status that sections build.
		return PlatformbuilderPlugin.getDefault().getBundle().getSymbolicName();
	}
	
	/**
	 * Wraps the message in a WARNING-severity status and opens the dialog later on the UI thread
	 * of the editor page's display. editorPage must be set, so only sections hosted in a form
	 * editor can call this.
	 */
	public void showErrorDialog(String message, final String title, final String text){
		
		final IStatus status=new Status(IStatus.WARNING, getPluginId(), IStatus.OK, message, null);
		editorPage.getEditor().getSite().getShell().getDisplay().asyncExec(new Runnable(){
			public void run() {
				ErrorDialog.openError(null,
						 title,
						 text,
						 status);
			}
			
		});
	}
	
	
	/**
	 * Same asynchronous path as showErrorDialog, but shows a plain error-style message box with no
	 * status details.
	 */
	public void showMessageDialog(final String title, final String text){
		
		editorPage.getEditor().getSite().getShell().getDisplay().asyncExec(new Runnable(){
			public void run() {
				MessageDialog.openError(null,
						 title,
						 text);
			}
			
		});
	}
	

	public String getErrorMessage() {
		return errorMessage;
	}


	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
}
