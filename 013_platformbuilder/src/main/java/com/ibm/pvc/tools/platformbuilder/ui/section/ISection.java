package com.ibm.pvc.tools.platformbuilder.ui.section;

import com.ibm.pvc.tools.platformbuilder.ui.model.PlatformBuilderModel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * This interface defines constants that may be used to identify a specific
 * usage for the section. It also defines the API available to each section.
 */
public interface ISection {
	/**
	 * These section IDs are passed to setSectionID, and LanguageSection registers itself with
	 * LANGUAGES. Each value must stay distinct from the others. Changing a value changes the
	 * identifier by which that section is known.
	 */
	public static final String PLATFORM_OPTIONS = "Section.PlatformOptions";
	public static final String WORKBENCH_TYPE = "Section.WorkbenchType";
	public static final String BUILD_OUTPUT = "Section.BuildOutput";
	public static final String COMMAND_SETTING = "Section.CommandSetting";
	public static final String LANGUAGES = "Section.PlatformLanguages";
	public static final String PLUGINS = "Section.CustomSystemPlugins";
	public static final String SUMMARY = "Section.Summary";

	/**
	 * Build the composite. 
	 *
	 * @param parent The parent of the composite.
	 */
	public void buildComposite(Composite parent);

	/**
	 * Get the model; this should not be null.
	 *
	 * @return The model.
	 */
	public PlatformBuilderModel getPlatformBuilderModel();

	/**
	 * Save Section's properties.
	 */
	public void saveSectionProperties();

	/**
	 * Returns true if the section has completed.
	 *
	 * @return True if the section has been completed 
	 */
	public boolean isSectionCompleted();

	/**
	 * Get the wizard page for the section. 
	 *
	 * @return null if there is no wizard page, otherwise, the wizard page.
	 */
	public IWizardPage getWizardPage();

	/**
	 * Set the wizard page for the section. 
	 *
	 * @param wizardPage The wizard page, or null if there is no wizard page.
	 */
	public void setWizardPage(IWizardPage wizardPage);

	/**
	 * Get the form page for the section. 
	 *
	 * @return null if there is no form page, otherwise, the form page.
	 */
	public FormPage getEditorPage();

	/**
	 * Set the form page for the section. 
	 *
	 * @param editorPage The form page, or null if there is no form page.
	 */
	public void setEditorPage(FormPage editorPage);

	/**
	 * Update the controls according to the model.
	 */
	public void updateControl();

	/**
	 * Validate the section.
	 */
	public void validate();

	/**
	 * Returns an IStatus object that may contain a status and message, or
	 * may be null.
	 *
	 * @return null if there is no status, otherwise an IStatus.
	 */
	public IStatus isValid();

	/**
	 * Returns the error message if any is set.
	 *
	 * @return The error message, may be null.
	 */
	public String getErrorMessage();

	/**
	 * This is used to set a status message on the section.
	 * 
	 * @param message The status message.
	 */
	public void setErrorMessage(String message);
}
