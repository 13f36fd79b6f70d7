/*
 * Builds a wizard section with an output-format combo and an output-location field, and keeps both
 * in the shared model under "output.format" and "output.location". setCompositeData fills the
 * widgets from the model or from defaults, and saveSectionProperties writes them back. The default
 * location comes from the new-project page's location and project name. isSectionCompleted needs a
 * saved format, then runs isValid, which checks path segments for characters forbidden on the
 * current OS and posts any error on the wizard page.
 */
package com.ibm.pvc.tools.platformbuilder.ui.section;

import com.ibm.pvc.tools.platformbuilder.ui.listener.SectionSelectionListener;
import com.ibm.pvc.tools.platformbuilder.ui.listener.SectionTextModifyListener;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;
import com.ibm.pvc.tools.platformbuilder.ui.model.IESWEBuilderConstants;
import com.ibm.pvc.tools.platformbuilder.ui.model.PlatformBuilderModel;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.IWidgetFactory;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.LabeledCombo;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.LabeledLocation;
import com.ibm.pvc.tools.platformbuilder.wizard.PlatformBuilderProjectWizard;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

public class BuildOutputSection extends Section {
	private LabeledCombo lcFormat;
	private LabeledLocation llLocation;
	/**
	 * Set to false by the location field's modify listener as soon as the user edits the location.
	 */
	private boolean useDefault = true;

	/**
	 * constructor
	 * 
	 * @param widgetFactory
	 * @param pbm
	 */
	public BuildOutputSection(IWidgetFactory widgetFactory, PlatformBuilderModel pbm) {
		super(widgetFactory, pbm);
		setSectionID("Section.BuildOutput");
	}

	public void doBuildComposite(Composite parentComposite) {

		GridLayout layout = new GridLayout();
		// Three columns; both widgets below get layout data spanning two of them.
		layout.numColumns = 3;

		Composite body = widgetFactory.createSectionContainer(parentComposite, ESWEBuilderMessages
				.getString("BuildOutput.SectionName"),
				ESWEBuilderMessages.getString("BuildOutput.SectionDescription"), layout,
				new GridData(GridData.FILL_HORIZONTAL));

		GridData newData = new GridData(GridData.FILL_HORIZONTAL);
		newData.horizontalSpan = 2;
		lcFormat = widgetFactory.createLabeledCombo(body, ESWEBuilderMessages
				.getString("BuildOutput.OutputFormat"),
				IESWEBuilderConstants.OUTPUT_FORMAT_TYPES, newData);

		GridData newData2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		newData2.horizontalSpan = 2;

		// The field starts with the stored location, or an empty string when the model has none.
		llLocation = widgetFactory.createLabeledLocation(body, ESWEBuilderMessages
				.getString("BuildOutput.OutputLocation"),
				(String) (model.getProperty("output.location") == null ? ""
						: model.getProperty("output.location")), newData2);
	}

	protected void addCompositeListener() {
		lcFormat.getCombo().addSelectionListener(new SectionSelectionListener(this));
		llLocation.getText().addModifyListener(new SectionTextModifyListener(this) {

			public void doEvent(ModifyEvent e) {
				useDefault = false;
			}
		});
	}

	public boolean isSectionCompleted() {
		// Without a saved format the section is never complete; with one, completion depends only
		// on the severity from isValid.
		if (model.hasProperty("output.format")) {
			IStatus status = isValid();
			if (status.getSeverity() == IStatus.ERROR) {
				((WizardPage) wizardPage).setErrorMessage(status.getMessage());
				return false;
			}
			((WizardPage) wizardPage).setErrorMessage(null);
			return true;
		}
		return false;
	}

	public void saveSectionProperties() {
		// Stores the message key of the displayed label rather than the label, so setCompositeData
		// can turn it back into text with getString.
		model.setProperty("output.format", ESWEBuilderMessages
				.getKey(lcFormat.getTextValue()));

		model.setProperty("output.location", llLocation
				.getTextValue());
	}

	public void setCompositeData() {
		if (model.hasProperty("output.format"))
			lcFormat.getCombo().setText(ESWEBuilderMessages.getString(
					(String) model.getProperty("output.format")));
		else
			lcFormat.getCombo().setText(IESWEBuilderConstants.OUTPUT_FORMAT_TYPES[0]);

		if (model.hasProperty("output.location")) {
			llLocation.getText().setText(
					(String) model.getProperty("output.location"));
		} else {
			llLocation.getText().setText(getDefaultLocation());
		}
	}

	/**
	 * Builds location + separator + project name + separator + "output", for example "C:\ws" and
	 * "demo" on Windows give "C:\ws\demo\output". It returns "" when there is no wizard page or
	 * the project name is empty, and starts with the separator when the location path is null.
	 */
	public String getDefaultLocation() {
		StringBuffer sb = new StringBuffer();
		if (wizardPage != null) {
			// The cast requires the page's wizard to be a PlatformBuilderProjectWizard.
			PlatformBuilderProjectWizard wizard = (PlatformBuilderProjectWizard) wizardPage
					.getWizard();
			WizardNewProjectCreationPage aPage = wizard.getMainPage();

			if (!wizard.getMainPage().getProjectName().equals("")) {
				wizard.getMainPage().getProjectHandle();
				if (aPage.getLocationPath() != null) {
					sb.append(aPage.getLocationPath().toOSString());
				}
				sb.append(System.getProperties().getProperty("file.separator"));
				sb.append(aPage.getProjectName());
				sb.append(System.getProperties().getProperty("file.separator"));
				sb.append("output");
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces the text with the default when no location is stored, or when the current text lies
	 * inside the workspace root. A location under the workspace therefore follows the project
	 * name, while one outside it is kept.
	 */
	public void updateControl() {
		if (wizardPage != null) {
			if (!model.hasProperty("output.location")) {
				llLocation.getText().setText(getDefaultLocation());
			} else {
				IPath locationPath = new Path(llLocation.getTextValue());
				IPath workspacePath = Platform.getLocation();
				// For example, with workspace /home/u/ws, the text /home/u/ws/old/output is reset,
				// but /tmp/out is left alone.
				if (workspacePath.isPrefixOf(locationPath)) {
					llLocation.getText().setText(getDefaultLocation());
				}
			}
		}
	}

	public IStatus isValid() {
		// A blank location returns this OK status with an empty message.
		Status pageStatus = new Status(IStatus.OK, getPluginId(), IStatus.OK, "", null); //$NON-NLS-1$
		String location = llLocation.getTextValue().trim();
		if (location == null || location.compareTo("") == 0)
			return pageStatus;

		char[] invalidChars = null;
		// Windows forbids more characters; other systems check only ':' and the NUL character.
		if (Platform.getOS().equals(Platform.OS_WIN32))
			invalidChars = new char[] { ':', '*', '?', '"', '<', '>', '|' };
		else
			invalidChars = new char[] { ':', '\0' };

		StringBuffer invalidCharacterList = new StringBuffer(ESWEBuilderMessages
				.getString("BuildOutput.InvalidChars")
				+ " ");
		boolean invalidChar = false;

		// The check runs per segment, so the path separators themselves are never flagged.
		Path path = new Path(location);
		int segCount = path.segmentCount();
		String segments[] = path.segments();

		for (int i = 0; i < segCount; i++) {
			if (segments != null) {
				for (int ic = 0; ic < invalidChars.length; ic++) {
					if (segments[i].indexOf(invalidChars[ic]) > -1) {
						invalidChar = true;
						// A character is appended once for each segment that contains it, so
						// "a*b/c*d" on Windows ends the message with "**".
						invalidCharacterList.append(invalidChars[ic]);
					}
				}
			}
		}
		if (invalidChar) {
			// The message is the localized prefix followed by the offending characters;
			// isSectionCompleted shows it as the page error.
			pageStatus = new Status(IStatus.ERROR, getPluginId(), IStatus.OK,
					invalidCharacterList.toString(), null);
		}
		return pageStatus;
	}

}
