/*
 * Builds and drives the platform options section: a three-column container of combos for device,
 * OS, processor, runtime, configuration and JVM, plus a custom JVM location field.
 * setCompositeData fills the widgets from the shared PlatformBuilderModel, and falls back to
 * defaults picked from the host os.name when no value is saved. saveSectionProperties writes the
 * widgets back as message keys obtained through ESWEBuilderMessages.getKey. The device combo
 * drives the OS and processor combos, the JVM combo enables or clears the location field, and the
 * configuration combo keeps the config field in step with the accepted runtime configuration.
 * isValid, shared by updateControl and isSectionCompleted, reports an error when the saved JVM
 * type is Custom but no location is stored.
 */
package com.ibm.pvc.tools.platformbuilder.ui.section;

import com.ibm.pvc.tools.platformbuilder.profiles.IRuntimeConfiguration;
import com.ibm.pvc.tools.platformbuilder.profiles.RuntimeConfigurationRepository;
import com.ibm.pvc.tools.platformbuilder.ui.listener.SectionSelectionListener;
import com.ibm.pvc.tools.platformbuilder.ui.listener.SectionTextModifyListener;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;
import com.ibm.pvc.tools.platformbuilder.ui.model.IESWEBuilderConstants;
import com.ibm.pvc.tools.platformbuilder.ui.model.PlatformBuilderModel;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.IWidgetFactory;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.LabeledCombo;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.LabeledLocation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PlatformOptionsSection extends Section {

	private LabeledCombo lcType;
	/**
	 * OS and processor are derived from the device type by updateDeviceCombos, and
	 * setCompositeData disables them, so users never choose them directly.
	 */
	private LabeledCombo lcOS;
	private LabeledCombo lcProcessor;
	private LabeledCombo lcRuntime;
	private LabeledCombo lcConfig;
	private LabeledCombo lcJVM;
	private LabeledLocation ltJVMLocation;
	/**
	 * Lets updateControl skip validation on its first call; it is set once and never reset in this
	 * class.
	 */
	boolean loaded = false;
	
	/**
	 * The runtime configuration last accepted for lcConfig. setCompositeData sets it from the
	 * restored combo text, and the lcConfig listener replaces it only after the user confirms.
	 * restoreConfiguration reads its name to undo a declined change, so it must be set before that
	 * listener can reject a change.
	 */
	private IRuntimeConfiguration config;
	
	public PlatformOptionsSection(IWidgetFactory widgetFactory, PlatformBuilderModel model) {
		super(widgetFactory, model);
		setSectionID("Section.PlatformOptions");
	}

	public void doBuildComposite(Composite parent) {
		
		GridLayout layout = new GridLayout();
		// Three columns, and every combo and the location field below get a GridData spanning two
		// of them.
		layout.numColumns = 3;
		Composite composite = widgetFactory.createSectionContainer(parent, ESWEBuilderMessages.getString("PlatformOptions.SectionName"), ESWEBuilderMessages.getString("PlatformOptions.SectionDescription"), layout, new GridData(GridData.FILL_HORIZONTAL|GridData.VERTICAL_ALIGN_FILL));  //$NON-NLS-1$ //$NON-NLS-2$
		
		// Each widget gets a fresh GridData because SWT layout data must not be shared between
		// controls.
		GridData comboData = new GridData(GridData.FILL_HORIZONTAL);
		comboData.horizontalSpan = 2;
		lcType = widgetFactory.createLabeledCombo(composite, ESWEBuilderMessages.getString("PlatformOptions.Device"), IESWEBuilderConstants.DEVICE_TYPES, comboData);		 //$NON-NLS-1$
		
		comboData = new GridData(GridData.FILL_HORIZONTAL);
		comboData.horizontalSpan = 2;
		lcOS = widgetFactory.createLabeledCombo(composite, ESWEBuilderMessages.getString("PlatformOptions.OperatingSystem"), IESWEBuilderConstants.OS_TYPES, comboData); //$NON-NLS-1$
		
		comboData = new GridData(GridData.FILL_HORIZONTAL);
		comboData.horizontalSpan = 2;
		lcProcessor = widgetFactory.createLabeledCombo(composite, ESWEBuilderMessages.getString("PlatformOptions.Processor"), IESWEBuilderConstants.PROCESSOR_TYPES, comboData);  //$NON-NLS-1$
		
		comboData = new GridData(GridData.FILL_HORIZONTAL);
		comboData.horizontalSpan = 2;
		lcRuntime = widgetFactory.createLabeledCombo(composite, ESWEBuilderMessages.getString("PlatformOptions.PlatformRuntime"), IESWEBuilderConstants.PLATOFORM_RUNTIME_TYPE, comboData); //$NON-NLS-1$
	
		comboData = new GridData(GridData.FILL_HORIZONTAL);
		comboData.horizontalSpan = 2;
		lcConfig = widgetFactory.createLabeledCombo(composite, ESWEBuilderMessages.getString("CustomSystemPlugins.Configuration"), IESWEBuilderConstants.CONFIGURATION_TYPE, comboData);  //$NON-NLS-1$
		
		comboData = new GridData(GridData.FILL_HORIZONTAL);
		comboData.horizontalSpan = 2;
		lcJVM = widgetFactory.createLabeledCombo(composite, ESWEBuilderMessages.getString("PlatformOptions.JVM"), IESWEBuilderConstants.JVM_TYPES, comboData);  //$NON-NLS-1$
		
		comboData = new GridData(GridData.FILL_HORIZONTAL);
		comboData.horizontalSpan = 2;
		// Falls back to an empty string when the model has no jvm.custom.location value.
		ltJVMLocation = widgetFactory.createLabeledLocation(composite, ESWEBuilderMessages.getString("PlatformOptions.CustomJVMLocation"), (String) model.getProperty("jvm.custom.location")==null?"":(String)model.getProperty("jvm.custom.location"), comboData);  //$NON-NLS-1$ //$NON-NLS-2$
		
	}
	
	public void setCompositeData() {
		// A saved device key is translated to its display string. Otherwise os.name chooses: names
		// starting with "Linux" give DEVICE_TYPES[1], and any other name gives DEVICE_TYPES[0].
		if (model.hasProperty("device.type")) //$NON-NLS-1$
			updateDeviceCombos(ESWEBuilderMessages.getString((String)model.getProperty("device.type"))); //$NON-NLS-1$
		else if (((String) System.getProperties().get("os.name")).startsWith("Linux")) //$NON-NLS-1$ //$NON-NLS-2$
			updateDeviceCombos(IESWEBuilderConstants.DEVICE_TYPES[1]);
		else
			updateDeviceCombos(IESWEBuilderConstants.DEVICE_TYPES[0]);
		
		// OS and processor follow the device type, so they stay visible but cannot be edited.
		lcOS.setEnabled(false);
		lcProcessor.setEnabled(false);
		lcRuntime.getCombo().setText(ESWEBuilderMessages.getString("PlatformOptions.WCTEO")); //$NON-NLS-1$
		
		// The stored jvm.type is a message key, as written by saveSectionProperties, and is
		// compared with the J2SE and NoJVM keys. Any other key, including the Custom one, restores
		// Custom and reloads the saved location. With no stored type, the default is J2SE with the
		// location field disabled.
		if (model.hasProperty("jvm.type")){ //$NON-NLS-1$
			if (((String) model.getProperty("jvm.type")).equals("PlatformOptions.J2SE")){ //$NON-NLS-1$ //$NON-NLS-2$
				// Restore JVM type to J2SE
				lcJVM.getCombo().setText(ESWEBuilderMessages.getString("PlatformOptions.J2SE")); //$NON-NLS-1$
				ltJVMLocation.setEnabled(false);
			} else if (((String) model.getProperty("jvm.type")).equals("PlatformOptions.NoJVM")){ //$NON-NLS-1$ //$NON-NLS-2$
				// Restore JVM type to No JVM
				lcJVM.getCombo().setText(ESWEBuilderMessages.getString("PlatformOptions.NoJVM")); //$NON-NLS-1$
				ltJVMLocation.setEnabled(false);
			} else {
				// Restore JVM type to Custom
				lcJVM.getCombo().setText(ESWEBuilderMessages.getString("PlatformOptions.Custom")); //$NON-NLS-1$
				ltJVMLocation.setEnabled(true);
				ltJVMLocation.getText().setText(model.getProperty("jvm.custom.location")==null?"":(String)model.getProperty("jvm.custom.location")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} else {
			lcJVM.getCombo().setText(ESWEBuilderMessages.getString("PlatformOptions.J2SE")); //$NON-NLS-1$
			ltJVMLocation.setEnabled(false);
		}
		// Restore configuration
		if (model.hasProperty("runtime.configuration")) //$NON-NLS-1$
			lcConfig.getCombo().setText(ESWEBuilderMessages.getString((String)model.getProperty("runtime.configuration"))); //$NON-NLS-1$
		else
			lcConfig.getCombo().setText(ESWEBuilderMessages.getString("CustomSystemPlugins.WCTDefaultConfiguration")); //$NON-NLS-1$
		// Recovers the key from the displayed text and looks up the matching configuration, which
		// becomes the baseline that restoreConfiguration returns to.
		config = RuntimeConfigurationRepository.getInstance().getConfigurationByName(ESWEBuilderMessages.getKey(lcConfig.getCombo().getText()));
	}
	
	/**
	 * Only the two PC entries are recognised: for either one, the type combo shows the given text,
	 * the OS is set to the matching system and the processor to x86. Any other string leaves all
	 * three combos unchanged.
	 */
	private void updateDeviceCombos(String deviceType) {
		
		if (deviceType.equals(ESWEBuilderMessages.getString("PlatformOptions.PC(Windows_XP)"))){ //$NON-NLS-1$
			lcType.getCombo().setText(deviceType);
			lcOS.getCombo().setText(ESWEBuilderMessages.getString("PlatformOptions.WindowsXP")); //$NON-NLS-1$
			lcProcessor.getCombo().setText(ESWEBuilderMessages.getString("PlatformOptions.x86")); //$NON-NLS-1$
		} else if (deviceType.equals(ESWEBuilderMessages.getString("PlatformOptions.PC(Red_Hat_Linux_8.1)"))) { //$NON-NLS-1$
			lcType.getCombo().setText(deviceType);
			lcOS.getCombo().setText(ESWEBuilderMessages.getString("PlatformOptions.Linux")); //$NON-NLS-1$
			lcProcessor.getCombo().setText(ESWEBuilderMessages.getString("PlatformOptions.x86")); //$NON-NLS-1$
		}
		
	}
	
	/**
	 * The first call only sets loaded and returns without validating. Later calls show the JVM
	 * error or clear the message, but only when the section sits on an editor page (editorPage
	 * non-null).
	 */
	public void updateControl() {
		if (loaded == false) {
			loaded = true;
			return;
		}
		if (isValid().getSeverity() == IStatus.ERROR)
		{
			if (editorPage != null)
				setErrorMessage(ESWEBuilderMessages.getString("PlatformOptions.JVMError")); //$NON-NLS-1$
		}
		else if (editorPage != null)
			setErrorMessage(null);
	}
	
	/**
	 * Stores each widget's display text as its message key, except the JVM location, which is
	 * stored exactly as typed and is empty when the field was cleared.
	 */
	public void saveSectionProperties() {
		
		//Device
		model.setProperty("device.type",ESWEBuilderMessages.getKey( lcType.getTextValue())); //$NON-NLS-1$
		//Operation System
		model.setProperty("device.os", ESWEBuilderMessages.getKey(lcOS.getTextValue())); //$NON-NLS-1$
		//Architecture
		model.setProperty("device.arch", ESWEBuilderMessages.getKey(lcProcessor.getTextValue())); //$NON-NLS-1$
		//Platform runtime
		model.setProperty("platform.runtime", ESWEBuilderMessages.getKey(lcRuntime.getTextValue())); //$NON-NLS-1$
		//JVM Type
		model.setProperty("jvm.type", ESWEBuilderMessages.getKey(lcJVM.getTextValue())); //$NON-NLS-1$
		//JVM Location
		model.setProperty("jvm.custom.location", ltJVMLocation.getTextValue()); //$NON-NLS-1$
		//Configuration
		model.setProperty("runtime.configuration", ESWEBuilderMessages.getKey(lcConfig.getTextValue())); //$NON-NLS-1$
		
		//Configuration need to be saved as it is used by all other sections
		model.setProperty("config.sync.bundles", ESWEBuilderMessages.getKey(lcConfig.getTextValue())); //$NON-NLS-1$
		model.setProperty("config.sync.workbench", ESWEBuilderMessages.getKey(lcConfig.getTextValue())); //$NON-NLS-1$
	}
	
	/**
	 * The section counts as complete only when all five device, runtime and JVM keys exist in the
	 * model and isValid is not an error. As a side effect it sets or clears the wizard page's
	 * error message, and the cast requires wizardPage to be a WizardPage.
	 */
	public boolean isSectionCompleted() {
		
		//Check for device type
		if (!model.hasProperty("device.type")) //$NON-NLS-1$
			return false;
		
		//Check for device OS name
		if (!model.hasProperty("device.os")) //$NON-NLS-1$
			return false;
		
		//Check for device Arch name
		if (!model.hasProperty("device.arch")) //$NON-NLS-1$
			return false;
		
		//Check for platform runtime value
		if (!model.hasProperty("platform.runtime")) //$NON-NLS-1$
			return false;
		
		//Check for platform JVM type value
		if (!model.hasProperty("jvm.type")) //$NON-NLS-1$
			return false;
		
		if (isValid().getSeverity() == IStatus.ERROR)
		{
			((WizardPage)wizardPage).setErrorMessage(ESWEBuilderMessages.getString("PlatformOptions.JVMError")); //$NON-NLS-1$
			return false;
		}
		else 
			((WizardPage)wizardPage).setErrorMessage(null);
		
		return true;
	}
	
	protected void addCompositeListener() {
		
		// Choosing a device updates OS and processor from the selected text.
		lcType.getCombo().addSelectionListener(new SectionSelectionListener(this){
			public void doEvent(SelectionEvent e) {
				updateDeviceCombos(((CCombo)e.getSource()).getText());
			}});
		
		lcRuntime.getCombo().addSelectionListener(new SectionSelectionListener(this));
		
		// Any JVM type other than Custom disables and blanks the location field. Custom re-enables
		// it and reloads the last saved location (empty if none), not the text typed before.
		lcJVM.getCombo().addSelectionListener(new SectionSelectionListener(this){
			public void doEvent(SelectionEvent e) {
				if (!lcJVM.getCombo().getText().equals(ESWEBuilderMessages.getString("PlatformOptions.Custom"))) //$NON-NLS-1$
				{
					ltJVMLocation.setEnabled(false);
					ltJVMLocation.getText().setText(""); //$NON-NLS-1$
				} else {
					ltJVMLocation.setEnabled(true);
					ltJVMLocation.getText().setText(PlatformOptionsSection.this.model.getProperty("jvm.custom.location")==null?"":(String)PlatformOptionsSection.this.model.getProperty("jvm.custom.location")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}});
		
		ltJVMLocation.getText().addModifyListener(new SectionTextModifyListener(this));
		
		// On an editor page, a configuration change needs confirmation: accepting loads the new
		// configuration into config, and declining sets the combo back to config's name. When
		// editorPage is null, no lookup happens here and config keeps its old value.
		lcConfig.getCombo().addSelectionListener(new SectionSelectionListener(this){
			public void doEvent(SelectionEvent e) {
				if (PlatformOptionsSection.this.editorPage != null)
				{
					if (MessageDialog.openConfirm(null, ESWEBuilderMessages.getString("CustomSystemPlugins.ChangeConfig"), ESWEBuilderMessages.getString("CustomSystemPlugins.ChangeMessage"))) //$NON-NLS-1$ //$NON-NLS-2$
					{
						RuntimeConfigurationRepository repository = RuntimeConfigurationRepository.getInstance();
						config = repository.getConfigurationByName(ESWEBuilderMessages.getKey(lcConfig.getCombo().getText()));
					}
					else
						restoreConfiguration();
				}
			}});
	}
	
	/**
	 * Sets the combo back to the last accepted config, so config must be non-null, as
	 * setCompositeData leaves it after a successful lookup.
	 */
	private void restoreConfiguration() {
		lcConfig.getCombo().setText(ESWEBuilderMessages.getString(config.getName()));
	}

	/**
	 * Checks saved model values, not the live widgets. For example, jvm.type
	 * "PlatformOptions.Custom" with no stored jvm.custom.location gives ERROR, while
	 * "PlatformOptions.J2SE" gives OK whatever the location holds.
	 */
	public IStatus isValid() {
		if (model.getProperty("jvm.type").equals("PlatformOptions.Custom")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			if (model.hasProperty("jvm.custom.location")) //$NON-NLS-1$
			{
				return new Status(IStatus.OK, getPluginId(), 0, "", null); //$NON-NLS-1$
			}
			return new Status(IStatus.ERROR, getPluginId(), 0, ESWEBuilderMessages.getString("PlatformOptions.JVMError"), null); //$NON-NLS-1$
		} else
			return new Status(IStatus.OK, getPluginId(), 0, "", null); //$NON-NLS-1$
	}
}
