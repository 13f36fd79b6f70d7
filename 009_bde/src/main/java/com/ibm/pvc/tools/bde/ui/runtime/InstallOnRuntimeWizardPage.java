package com.ibm.pvc.tools.bde.ui.runtime;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.project.BuildPolicy;
import com.ibm.pvc.tools.bde.runtime.CreateJarBundleOperation;
import com.ibm.pvc.tools.bde.runtime.CreateJxeBundleOperation;
import com.ibm.pvc.tools.bde.runtime.InstallBundleOperation;
import com.ibm.pvc.tools.bde.runtime.Model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ant.internal.ui.launchConfigurations.AntLaunchShortcut;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.util.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

/**
 * Wizard page that builds each given project as a jar or a jxe bundle, installs it on the selected
 * runtimes and can also write an Ant script that repeats the install. The page listens to its own
 * widgets so that any change re-runs enablement and validation.
 */
public class InstallOnRuntimeWizardPage extends WizardPage implements Listener {
	
	private static final int ERR_INSTALL_BUNDLE_INTERNAL = 1001;

	protected static final int INDENT = 20;
	
	private boolean isSupportJxe;
	
	private IProject[] fProject;

	// status to report when operation is complete
	private MultiStatus fInstallProblems;

	private List runtimeList;

	// Keys used in saving dialog settings
	private String S_JAR2JXE_OPTIONS = "jar2jxeOptions"; //$NON-NLS-1$
	private String S_INSTALLJAR = "installJar"; //$NON-NLS-1$
	private String S_BIGENDIAN = "bigendian"; //$NON-NLS-1$
	private String S_REPLACE_BUNDLE = "replaceBundle"; //$NON-NLS-1$

	// Widgets
	// output group
	private Button fInstallJarButton;

	private Button fInstallJxeButton;

	private Label fOutputTypesLabel;

	private Button fBigEndianButton;

	private Button fLittleEndianButton;

	private Combo fOptionCombo;

	private Label fOptionLabel;

	// target group
	private Label fLocationLabel;

	private org.eclipse.swt.widgets.List fLocationList;
	/**
	 * Maps each runtime name shown in the list to that runtime's device name. If two runtimes
	 * share a name, the later one overwrites the earlier, so both list rows resolve to the same
	 * device name.
	 */
	private Map fHashMap = new HashMap();

	private Button fReplaceButton;

	// Ant script export
	private Button fGenerateAntScriptButton;

	private Label fScriptNameLabel;

	private Text fScriptNameText;

	private Button fBrowseButton;

	private static final String ANT_SCRIPT_EXTENSION = "xml"; //$NON-NLS-1$

	private boolean FLAG_OVERRIDE = false;

	public InstallOnRuntimeWizardPage(IProject []projects) {
		super("InstallBundle"); //$NON-NLS-1$
		fProject = projects;
		setTitle(UIRuntimeMessages
				.getString("InstallOnRuntimeWizardPage.title")); //$NON-NLS-1$
		setDescription(UIRuntimeMessages
				.getString("InstallOnRuntimeWizardPage.description")); //$NON-NLS-1$
		// The runtime list is read once, here. The location list is filled from this snapshot when
		// the control is created.
		runtimeList = BdePlugin.RuntimeRoot.getChildren();
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		createOutputGroup(composite);

		createTargetGroup(composite);

		createScriptGroup(composite);

		
		// Settings must be loaded before enablements are computed, because isSupportJxe is only
		// set inside loadSettings. Until then it is false.
		loadSettings();
		updateWidgetEnablements();
		setPageComplete(determinePageCompletion());
		setControl(composite);
	}

	/**
	 * Create the output options group to add bundle Jar settings
	 * 
	 * @param parent
	 */
	private void createOutputGroup(Composite parent) {
		Composite outputGroup = new Composite(parent, SWT.NONE);
		outputGroup.setLayout(new GridLayout());
		outputGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fInstallJarButton = new Button(outputGroup, SWT.RADIO);
		fInstallJarButton
				.setText(UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.Install_Jar.label")); //$NON-NLS-1$
		fInstallJarButton.setLayoutData(new GridData());
		// Jar and big endian are the defaults. When jxe support is off, loadSettings leaves them
		// as they are, so jar stays selected.
		fInstallJarButton.setSelection(true);
		fInstallJarButton.addListener(SWT.Selection, this);

		fInstallJxeButton = new Button(outputGroup, SWT.RADIO);
		fInstallJxeButton
				.setText(UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.Install_Jxe.label")); //$NON-NLS-1$
		GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		fInstallJxeButton.setLayoutData(data);
		fInstallJxeButton.addListener(SWT.Selection, this);

		Composite compositeTypes = createJxeTypesGroup(outputGroup);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalIndent = INDENT;
		compositeTypes.setLayoutData(gridData);

		Composite compositeOption = createJxeOptionGroup(outputGroup);
		GridData gridData1 = new GridData(GridData.FILL_BOTH);
		gridData1.horizontalIndent = INDENT;
		compositeOption.setLayoutData(gridData1);

	}

	/**
	 * Creates the radio buttons for choosing the JXE byte order.
	 * 
	 * @param parent
	 * @return the composite holding the byte order widgets
	 */
	private Composite createJxeTypesGroup(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		layout.horizontalSpacing = INDENT;
		composite.setLayout(layout);

		fOutputTypesLabel = new Label(composite, SWT.NONE);
		fOutputTypesLabel
				.setText(UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.Output_types.label")); //$NON-NLS-1$

		GridData data = new GridData();
		data.horizontalSpan = 2;
		fOutputTypesLabel.setLayoutData(data);

		fBigEndianButton = new Button(composite, SWT.RADIO);
		fBigEndianButton
				.setText(UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.Big_endian.label")); //$NON-NLS-1$
		fBigEndianButton.setLayoutData(new GridData());
		fBigEndianButton.setSelection(true);
		fBigEndianButton.addListener(SWT.Selection, this);

		fLittleEndianButton = new Button(composite, SWT.RADIO);
		fLittleEndianButton
				.setText(UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.Little_endian.label")); //$NON-NLS-1$
		fLittleEndianButton.setLayoutData(new GridData());
		fLittleEndianButton.addListener(SWT.Selection, this);

		return composite;

	}

	/**
	 * Creates the label and combo for the jar2jxe options.
	 * 
	 * @param parent
	 * @return the composite holding the option widgets
	 */
	private Composite createJxeOptionGroup(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		composite.setLayout(layout);

		fOptionLabel = new Label(composite, SWT.NONE);
		fOptionLabel
				.setText(UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.Jxe_options.label")); //$NON-NLS-1$
		fOptionLabel.setLayoutData(new GridData());

		fOptionCombo = new Combo(composite, SWT.NONE);
		fOptionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return composite;
	}

	/**
	 * Create the location group to set the install settings
	 * 
	 * @param parent
	 */
	private void createTargetGroup(Composite parent) {
		PixelConverter converter = new PixelConverter(parent);
		/* Create the composite to hold the widgets */
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fLocationLabel = new Label(composite, SWT.NONE);
		fLocationLabel
				.setText(UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.Install_destination.label")); //$NON-NLS-1$

		GridData data = new GridData();
		data.horizontalSpan = 3;
		fLocationLabel.setLayoutData(data);

		fLocationList = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.MULTI);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.heightHint = converter.convertHeightInCharsToPixels(6);
		fLocationList.setLayoutData(data);
		fLocationList.addListener(SWT.Selection, this);

		addRuntimeList();

		fReplaceButton = new Button(composite, SWT.CHECK);
		fReplaceButton
				.setText(UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.ReplaceBundles.label")); //$NON-NLS-1$
		data = new GridData();
		data.horizontalSpan = 3;
		fReplaceButton.setLayoutData(data);

	}

	/**
	 * Create the group that allows the user to generate an Ant script to
	 * replicate the bundle export.
	 * 
	 * @param parent
	 */
	private void createScriptGroup(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fGenerateAntScriptButton = new Button(composite, SWT.CHECK);
		fGenerateAntScriptButton
				.setText(UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.GenerateAntScript.label")); //$NON-NLS-1$
		GridData data = new GridData();
		data.horizontalSpan = 3;
		fGenerateAntScriptButton.setLayoutData(data);
		fGenerateAntScriptButton.addListener(SWT.Selection, this);

		fScriptNameLabel = new Label(composite, SWT.NONE);
		fScriptNameLabel
				.setText(UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.ScriptName.label")); //$NON-NLS-1$
		fScriptNameLabel.setLayoutData(new GridData());

		fScriptNameText = new Text(composite, SWT.BORDER);
		fScriptNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fScriptNameText.addListener(SWT.Modify, this);

		fBrowseButton = new Button(composite, SWT.PUSH);
		fBrowseButton
				.setText(UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.Browse.label")); //$NON-NLS-1$
		fBrowseButton.setLayoutData(new GridData());
		fBrowseButton.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {

				SaveAsDialog workspaceDialog = new SaveAsDialog(getShell());
				workspaceDialog.create();
				workspaceDialog.getShell().setText(
						UIRuntimeMessages
								.getString("InstallOnRuntimeWizardPage.saveAsDialog.title")); //$NON-NLS-1$
				workspaceDialog
						.setMessage(UIRuntimeMessages
								.getString("InstallOnRuntimeWizardPage.saveAsDialog.message")); //$NON-NLS-1$
				if (workspaceDialog.open() == Window.OK) {
					IPath result = workspaceDialog.getResult();
					String extension = result.getFileExtension();
					if (extension != null) {
						// A name ending in xml, in any case, is kept as typed. Any other existing
						// extension is also kept, and validateScriptGroup reports it later.
						if (extension.equalsIgnoreCase(ANT_SCRIPT_EXTENSION))
							FLAG_OVERRIDE = true;
					} else {
						// Only a name with no extension reaches here, so the net effect is to add
						// ".xml". For example, "/proj/build" becomes "/proj/build.xml".
						result = result.removeFileExtension();
						result = result.addFileExtension(ANT_SCRIPT_EXTENSION);
					}

					// Setting the text fires SWT.Modify, which re-validates the page through
					// handleEvent.
					fScriptNameText.setText(result.toString());
				}
			}
		});

	}

	private boolean isInstallJarChecked() {
		return fInstallJarButton.getSelection();
	}

	private boolean isInstallJxeChecked() {
		return fInstallJxeButton.getSelection();
	}

	private boolean isBigEndianChecked() {
		return fBigEndianButton.getSelection();
	}

	private boolean isLittleEndianChecked() {
		return fLittleEndianButton.getSelection();
	}

	private boolean isOutputTypeSpecified() {
		if (!isBigEndianChecked() && !isLittleEndianChecked()) {
			return false;
		}
		return true;
	}
		
	private String getOptionValue() {
		return fOptionCombo.getText().trim();
	}

	/**
	 * Maps the selected runtime names to their device names.
	 */
	private String[] getSelectedRuntimeList() {
		// Every list item was given a map entry in addRuntimeList, so the lookup below finds a
		// device name for each selected row. An empty selection yields an empty array.
		String[] idlist = new String[fLocationList.getSelectionCount()];
		for (int i = 0; i < fLocationList.getSelectionCount(); i++) {
			String item = fLocationList.getSelection()[i];
			idlist[i] = fHashMap.get(item).toString();
		}
		return idlist;
	}

	private boolean isReplaceChecked() {
		return fReplaceButton.getSelection();
	}

	private boolean isGenerateAntScript() {
		return fGenerateAntScriptButton.getSelection();
	}

	private String getAntScriptNameValue() {
		return fScriptNameText.getText().trim();
	}

	/**
	 * Handle all widget events of the file type group buttons, entry fields,
	 * and selections
	 * 
	 * @param event
	 *            the event to handle.
	 */
	public void handleEvent(Event event) {
		updateWidgetEnablements();
		setPageComplete(determinePageCompletion());
	}

	private IPath getJ9VMInstallLocation() {
		String j9 = java.lang.System.getProperty("osgi.install.area"); //$NON-NLS-1$
		// The property is a URL such as "file:/C:/eclipse/". The prefix is replaced by a space
		// that trim() then drops, giving "C:/eclipse/". On other systems "file:/opt/x/" becomes
		// the relative "opt/x/", which is why the non-Windows branch calls makeAbsolute.
		j9 = j9.replaceFirst("file:/", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		return new Path(j9);
	}
	
	private boolean isBuildPropertiesExist(IProject project){
		if (project.findMember("build.properties") == null) { //$NON-NLS-1$
			return false;
		}
		return true;
	}
	
	/**
	 * Updates the enablements of all the widgets on the page.
	 */
	private void updateWidgetEnablements() {
		boolean jxeChecked = isInstallJxeChecked();
		// The jxe radio is usable only when the "jxe_support" preference is on. The byte order and
		// option widgets additionally require the jxe radio to be selected.
		fInstallJxeButton.setEnabled(isSupportJxe);

		boolean jarChecked = isInstallJarChecked();
		fOutputTypesLabel.setEnabled(isSupportJxe & jxeChecked);
		fBigEndianButton.setEnabled(isSupportJxe & jxeChecked);
		fLittleEndianButton.setEnabled(isSupportJxe & jxeChecked);
		fOptionLabel.setEnabled(isSupportJxe & jxeChecked);
		fOptionCombo.setEnabled(isSupportJxe & jxeChecked);

		// Jar is selected by default, so the target widgets are normally enabled even when jxe
		// support is off.
		fLocationLabel.setEnabled(jarChecked || jxeChecked);
		fLocationList.setEnabled(jarChecked || jxeChecked);
		fReplaceButton.setEnabled(jarChecked || jxeChecked);

		boolean enableScript = isGenerateAntScript();
		fScriptNameLabel.setEnabled(enableScript);
		fScriptNameText.setEnabled(enableScript);
		fBrowseButton.setEnabled(enableScript);
	}

	/**
	 * Runs first in determinePageCompletion and is the only validator that clears the error
	 * message. A later validator that fails therefore shows its own message, or none at all.
	 */
	private boolean validateOutputGroup() {
		
		if(isInstallJxeChecked()){

			Object jar2jxe = null;
			// Windows is detected by "win" anywhere in the lower-cased os.name. On Windows the
			// tool is looked up as jar2jxe.exe; elsewhere it has no extension.
			if(System.getProperty("os.name").toLowerCase().indexOf("win") > -1){
				jar2jxe = getJ9VMInstallLocation().append("jre").append("bin").append("jar2jxe").addFileExtension("exe");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
			}
			else{
				jar2jxe = getJ9VMInstallLocation().makeAbsolute().append("jre").append("bin").append("jar2jxe");//$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!((IPath)jar2jxe).toFile().exists()) {
				setErrorMessage(UIRuntimeMessages.getString("InstallOnRuntimeWizardPage.Message.jar2jxeNotExist"));//$NON-NLS-1$
				return false;
			}
			// Fails without a message, so Finish simply stays disabled.
			if(!isOutputTypeSpecified()){
				return false;
			}	
		}

		// Every project needs a build.properties at its root. One missing file blocks the whole
		// page.
		for(int i = 0; i < fProject.length; i++){
			if (!isBuildPropertiesExist(fProject[i])) {
				setErrorMessage(UIRuntimeMessages.getString("InstallOnRuntimeWizardPage.Message.buildPropertiesNotExist"));//$NON-NLS-1$
				return false;
			}
		}
		setErrorMessage(null);
		return true;
	}

	/**
	 * Validate the values entered in the target group section.
	 * 
	 * @return a boolean indicating true for valid entry and false for invalid
	 */
	protected boolean validateTargetGroup() {
		// An empty selection disables Finish without showing an error message.
		if (fLocationList.getSelectionCount() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Validate the values entered in the generate script section.
	 * 
	 * @return boolean indicating valid or invalid entry
	 */
	protected boolean validateScriptGroup() {
		// only continue if the user has spec'd that they want a script

		if (isGenerateAntScript()) {
			String antScriptName = getAntScriptNameValue();

			if (antScriptName == null || antScriptName.length() == 0) {
				setErrorMessage(UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.Message.Specify_script_file")); //$NON-NLS-1$
				return false;
			}

			IPath path = new Path(antScriptName);

			// A workspace-absolute path is required, for example "/proj/build.xml".
			if (!path.isAbsolute()) {
				setErrorMessage(UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.Message.Script_path_not_absolute")); //$NON-NLS-1$
				return false;
			}

			IResource resource = findResource(path);
			if (resource != null) {
				// An existing file is accepted and is overwritten later by generateAntBuildFile.
				// An existing folder or project is rejected.
				if (resource.getType() != IResource.FILE) {
					setErrorMessage(UIRuntimeMessages
							.getString("InstallOnRuntimeWizardPage.Message.Script_must_not_be_existing_container")); //$NON-NLS-1$
					return false;
				}
			}

			// verify the containing directory
			IPath containerPath = path.removeLastSegments(1);

			// The parent must already exist as a folder or project. For example, "/proj/build.xml"
			// needs "/proj".
			resource = findResource(containerPath);
			if (resource == null || resource.getType() == IResource.FILE) {
				setErrorMessage(UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.Message.Script_container_does_not_exist")); //$NON-NLS-1$
				return false;
			}

			String extension = path.getFileExtension();
			if (extension == null
					|| !extension.equalsIgnoreCase(ANT_SCRIPT_EXTENSION)) {
				setErrorMessage(UIRuntimeMessages
						.getFormattedString(
								"InstallOnRuntimeWizardPage.Message.Invalid_script_extension", ANT_SCRIPT_EXTENSION)); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks the page completetion. This is called after validation to
	 * determine if the page can be completed (finish button made available) or
	 * not.
	 * 
	 * @return boolean <b>true</b> if the page is complete.
	 * 
	 */
	protected boolean determinePageCompletion() {
		if (!validateOutputGroup())
			return false;
		if (!validateTargetGroup())
			return false;
		if (!validateScriptGroup())
			return false;
		return true;
	}

	/**
	 * Load the dialog settings for this wizard
	 */
	private void loadSettings() {
		// Update widgets with values from the last export operation.
		IDialogSettings settings = getDialogSettings();

		// A missing key reads as false. On first use, Replace is therefore unchecked and, with jxe
		// support on, jxe and little endian end up selected.
		fReplaceButton.setSelection(settings.getBoolean(S_REPLACE_BUNDLE));

		isSupportJxe = BdePlugin.getDefault().getPreferenceStore().getBoolean("jxe_support"); //$NON-NLS-1$
		
		if(isSupportJxe){
			// Only the jar flag is stored. Jxe is restored as its opposite, which keeps exactly
			// one radio selected.
			fInstallJarButton.setSelection(settings.getBoolean(S_INSTALLJAR));
			fInstallJxeButton.setSelection(!settings.getBoolean(S_INSTALLJAR));
	
			fBigEndianButton.setSelection(settings.getBoolean(S_BIGENDIAN));
			fLittleEndianButton.setSelection(!settings.getBoolean(S_BIGENDIAN));
	
			initializeOptionsSection(settings);
		}
	}

	/**
	 * Restore the values for the jar2jxe command line options from the last
	 * invocation of the install jxe operation.
	 * 
	 * @param settings
	 *            the dialog settings to read the options from.
	 */
	private void initializeOptionsSection(IDialogSettings settings) {
		initializeCombo(settings, S_JAR2JXE_OPTIONS, fOptionCombo);
	}

	/**
	 * Restore the values for the combo from the last invocation of the install
	 * Jxes operation.
	 * 
	 * @param settings
	 *            the dialog settings to read the values from.
	 * @param key
	 *            the key in the dialog settings data structure for retrieving
	 *            the values.
	 * @param combo
	 *            the Combo to fill with the Jxe data.
	 */
	private void initializeCombo(IDialogSettings settings, String key,
			Combo combo) {
		ArrayList values = new ArrayList();

		// Reads history slots 0 to 5. Missing slots and duplicates are skipped, and slot 0 becomes
		// the combo text.
		for (int i = 0; i < 6; i++) {
			String curr = settings.get(key + String.valueOf(i));
			if (curr != null && !values.contains(curr)) {
				values.add(curr);
			}
		}
		String[] array = (String[]) values.toArray(new String[values.size()]);
		combo.setItems(array);
		if (array.length > 0) {
			combo.setText(array[0]);
		}
	}

	/**
	 * Save the dialog settings from the last installation of bundles in this
	 * wizard.
	 */
	public void saveSettings() {
		IDialogSettings settings = getDialogSettings();
		saveCombo(settings, S_JAR2JXE_OPTIONS, fOptionCombo);
		settings.put(S_INSTALLJAR, isInstallJarChecked());
		settings.put(S_BIGENDIAN, isBigEndianChecked());
		settings.put(S_REPLACE_BUNDLE, isReplaceChecked());
	}

	/**
	 * Save the values for the combo in the dialog settings.
	 * 
	 * @param settings
	 *            the dialog settings to write the values to.
	 * @param key
	 *            the key in the dialog settings data structure for saving the
	 *            values.
	 * @param combo
	 *            the Jxe options Combo containing the Jxe data.
	 */
	private void saveCombo(IDialogSettings settings, String key, Combo combo) {
		// Slot 0 receives the current text and slots 1 to 5 the first five existing items. For
		// example, text "c" with items [a, b] stores c, a, b. Empty text leaves the stored history
		// untouched.
		if (combo.getText().trim().length() > 0) {
			settings
					.put(key + String.valueOf(0), combo.getText().trim());
			String[] values = combo.getItems();
			int length = Math.min(values.length, 5);
			for (int i = 0; i < length; i++) {
				settings.put(key + String.valueOf(i + 1), values[i].trim());
			}
		}
	}

	/**
	 * Executes the install bundle operation.
	 * 
	 * @return true if the wizard should close
	 */
	public boolean finish() {
		// The status starts as OK and takes the highest severity of anything added or merged into
		// it later.
		fInstallProblems = new MultiStatus("com.ibm.pvc.tools.bde", IStatus.OK, //$NON-NLS-1$
				UIRuntimeMessages.getString("InstallOnRuntimeWizardPage.dialog.install_failed.label"), null); //$NON-NLS-1$
		Shell shell = getShell();

		boolean installJar = isInstallJarChecked();
		boolean installJxe = isInstallJxeChecked();
		boolean bigendian = isBigEndianChecked();
		boolean littleendian = isLittleEndianChecked();

		InstallBundleOperation operation = new InstallBundleOperation();

		try {
			// Jar and jxe are radio buttons, so only one of the two branches below runs for each
			// project.
			for(int i = 0; i < fProject.length; i++) {

				// project object for operation support
				IProject project = fProject[i];

				// Set the build policy
				BuildPolicy buildPolicy = new BuildPolicy();
				buildPolicy.setSourceInclude(false);
				IPreferenceStore store = PDEPlugin.getDefault().getPreferenceStore();
				buildPolicy.setAbortOnErrors(store
						.getBoolean("javacFailOnError")); //$NON-NLS-1$
				buildPolicy.setDebugCompilation(store
						.getBoolean("javacDebugInfo")); //$NON-NLS-1$
				buildPolicy.setVerboseCompilation(store
						.getBoolean("javacVerbose")); //$NON-NLS-1$

				// export name type: 0 = jar, 1 = big endian jxe, 2 = little endian jxe
				int JxeType = IInstallBundleConstants.BUNDLE_JAR_TYPE;

				if (installJar) {
					CreateJarBundleOperation jarOperation = new CreateJarBundleOperation(project);
					jarOperation.setBuildPolicy(buildPolicy);
					jarOperation.setJarExportLocation(InstallBundleOperation
							.getBundleStagingDirectory());
					jarOperation.setExportFileName(BundleExportNameGenerator
							.getExportFileName(project, JxeType));
					operation.installJar(jarOperation, getSelectedRuntimeList(),
							isReplaceChecked());
				}
				
				if (installJxe) {
					CreateJxeBundleOperation JxeOperation = new CreateJxeBundleOperation(
							project);
					JxeOperation.setBuildPolicy(buildPolicy);
					JxeOperation.setOptions(getOptionValue());
					
					// Starts as little endian (2) and switches to big endian (1) otherwise.
					// setArchitecture(true) means little endian.
					JxeType = IInstallBundleConstants.BUNDLE_JXE_LITTLE_TYPE;
					if (littleendian) {
						JxeOperation.setArchitecture(true);
					} else {
						JxeOperation.setArchitecture(false);
						JxeType = IInstallBundleConstants.BUNDLE_JXE_BIG_TYPE;
					}
					JxeOperation.setJxeExportLocation(InstallBundleOperation
							.getBundleStagingDirectory());
					JxeOperation.setExportFileName(BundleExportNameGenerator
							.getExportFileName(project, JxeType));
					operation.installJxe(JxeOperation, getSelectedRuntimeList(),
							isReplaceChecked());
					// Only the jxe operation's status is collected here. For jar installs, only
					// exceptions are reported.
					if (!JxeOperation.getStatus().isOK()) {
						fInstallProblems.merge(JxeOperation.getStatus());
					}
				}
			}
			// The script is written only after every project has installed without an exception.
			// Any exception below skips the remaining projects and the script.
			if (isGenerateAntScript()) {
				generateAntBuildFile(getAntScriptNameValue());
			}
		} catch (FileNotFoundException e) {
			BdePlugin.logError(
					BdeLogMessages.getString("CWPBD0070E"), e); //$NON-NLS-1$
			Throwable cause = e.fillInStackTrace();
			fInstallProblems
					.add(new Status(
							IStatus.ERROR,
							"com.ibm.pvc.tools.bde", //$NON-NLS-1$
							ERR_INSTALL_BUNDLE_INTERNAL,
							UIRuntimeMessages
									.getString("InstallOnRuntimeWizardPage.Status_Message.FileNotFound"), cause)); //$NON-NLS-1$
		} catch (InvocationTargetException e) {
			BdePlugin.logError(
					BdeLogMessages.getString("CWPBD0071E"), e); //$NON-NLS-1$
			Throwable cause = e.getTargetException();
			fInstallProblems
					.add(new Status(
							IStatus.ERROR,
							"com.ibm.pvc.tools.bde", //$NON-NLS-1$
							ERR_INSTALL_BUNDLE_INTERNAL,
							UIRuntimeMessages
									.getString("InstallOnRuntimeWizardPage.Status_Message.CreateBundleFailed"), cause)); //$NON-NLS-1$
		} catch (IOException e) {
			BdePlugin.logError(
					BdeLogMessages.getString("CWPBD0072E"), e); //$NON-NLS-1$
			Throwable cause = e.fillInStackTrace();
			fInstallProblems.add(new Status(IStatus.ERROR,
					"com.ibm.pvc.tools.bde", ERR_INSTALL_BUNDLE_INTERNAL, cause //$NON-NLS-1$
							.getLocalizedMessage(), cause));
		} catch (CoreException e) {
			BdePlugin.logError(
					BdeLogMessages.getString("CWPBD0073E"), e); //$NON-NLS-1$
			Throwable cause = e.fillInStackTrace();
			fInstallProblems.add(new Status(IStatus.ERROR,
					"com.ibm.pvc.tools.bde", ERR_INSTALL_BUNDLE_INTERNAL, cause //$NON-NLS-1$
							.getLocalizedMessage(), cause));
		} catch (InterruptedException e) {
			// Operation was canceled so return false to indicate not done
			return false;
		} catch (Exception e) {
			BdePlugin.logError(
					BdeLogMessages.getString("CWPBD0056E"), e); //$NON-NLS-1$

			Throwable cause = e.fillInStackTrace();
			fInstallProblems.add(new Status(IStatus.ERROR,
					"com.ibm.pvc.tools.bde", ERR_INSTALL_BUNDLE_INTERNAL, cause //$NON-NLS-1$
							.getLocalizedMessage(), cause));
		}
		// Warnings are shown, but the wizard still closes. An error keeps it open.
		if (!fInstallProblems.isOK()) {
			reportProblems();
			if (fInstallProblems.getSeverity() == IStatus.ERROR) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows a dialog which reports errors (if any) that the user should be
	 * aware of. To be called when the export operation has completed.
	 */
	protected void reportProblems() {
		ErrorDialog.openError(
				getShell(),
				UIRuntimeMessages
						.getString("InstallOnRuntimeWizardPage.dialog.title"), null, fInstallProblems, IStatus.WARNING | IStatus.ERROR); //$NON-NLS-1$
	}

	/**
	 * Fills the location list with the runtime names and remembers the device
	 * name of each runtime.
	 */
	private void addRuntimeList(){
		fHashMap.clear();
		for(int i=0; i<runtimeList.size(); i++){
				String name = ((Model) runtimeList.get(i)).getName();
				fHashMap.put(name, ((com.ibm.pvc.tools.bde.runtime.Runtime)runtimeList.get(i)).getDeivceName());
	   			fLocationList.add(name);
	   	}
	}
	
	/**
	 * Method findResource.
	 * 
	 * @param resspath
	 * @return IResource
	 */
	private IResource findResource(IPath resspath) {
		IWorkspace workspace = IDEWorkbenchPlugin.getPluginWorkspace();
		IStatus result = workspace.validatePath(resspath.toString(),
				IResource.FILE | IResource.FOLDER | IResource.PROJECT | IResource.ROOT);
		// validatePath is checked first so that malformed paths return null instead of reaching
		// the workspace lookup.
		if (result.isOK() && workspace.getRoot().exists(resspath)) {
			return workspace.getRoot().findMember(resspath);
		}
		return null;
	}

	/**
	 * Generate the Ant build file for this operation and save it to the file
	 * named by <code>antScriptFileName</code>.
	 * 
	 * @param antScriptFileName
	 */
	private void generateAntBuildFile(String antScriptFileName) {
		IPath scriptPath = new Path(antScriptFileName);
		// getFile returns a handle whether or not the file exists. Existence is decided below.
		IFile antBuildFile = IDEWorkbenchPlugin.getPluginWorkspace().getRoot()
				.getFile(scriptPath);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream outStream = new PrintStream(baos);
		generateAntTask(outStream);

		outStream.flush();
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		try {
			// An existing file is replaced, forcing past out-of-sync state and keeping local
			// history. Otherwise the file is created.
			if (antBuildFile.isAccessible()) {
				antBuildFile.setContents(bais, true, true, null);
			} else {
				antBuildFile.create(bais, true, null);
			}
		} catch (CoreException e) {
			e.printStackTrace();
			fInstallProblems.add(new Status(IStatus.ERROR,
					"com.ibm.pvc.tools.bde", ERR_INSTALL_BUNDLE_INTERNAL, e //$NON-NLS-1$
							.getLocalizedMessage(), e));
			outStream.close();
			return;
		}
		outStream.close();

		setAntLaunchConfiguration(antBuildFile);
	}

	/**
	 * Creates and saves a launch configuration for the specified Ant script
	 * file. The VM install of the launch configuration is cleared so that the
	 * workspace JRE is used.
	 * 
	 * @param file
	 */
	private void setAntLaunchConfiguration(IFile file) {
		try {

			List configurations = AntLaunchShortcut
					.findExistingLaunchConfigurations(file);
			ILaunchConfigurationWorkingCopy workingCopy = null;
			// The first existing Ant configuration for the file is reused. A default one is
			// created only when none exists.
			if (configurations.size() == 0) {
				ILaunchConfiguration configuration = AntLaunchShortcut
						.createDefaultLaunchConfiguration(file);
				workingCopy = configuration.getWorkingCopy();
			} else {
				workingCopy = ((ILaunchConfiguration) configurations.get(0))
						.getWorkingCopy();
			}

			if (workingCopy != null) {
				workingCopy
						.setAttribute(
								IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_NAME,
								(String) null);
				workingCopy
						.setAttribute(
								IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_TYPE,
								(String) null);

				workingCopy.doSave();
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method generateAntTask.
	 * 
	 * @param outStream
	 */
	private void generateAntTask(PrintStream outStream) {
		// Defaults describe a jar install. The endian value is written only when jxe is selected,
		// as "be" or "le".
		boolean isjar = true;
		String endian = "le"; //$NON-NLS-1$
		// export name type: 0 = jar, 1 = big endian jxe, 2 = little endian jxe
		int JxeType = IInstallBundleConstants.BUNDLE_JAR_TYPE;

		if (isInstallJxeChecked()) {
			isjar = false;
			JxeType = IInstallBundleConstants.BUNDLE_JXE_LITTLE_TYPE;

			if (isBigEndianChecked()) {
				JxeType = IInstallBundleConstants.BUNDLE_JXE_BIG_TYPE;
				endian = "be"; //$NON-NLS-1$
			}
		}

		String jxeoptions = getOptionValue();

		outStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
		outStream.println("<project name=\"build\" default=\"bundle_install\">"); //$NON-NLS-1$
		outStream.println("\t<target name=\"bundle_install\">"); //$NON-NLS-1$

		// specify bundle task
		outStream.print("\t\t<bde.installBundle bundles=\"" + escapeXml(getBundleIDs()) + "\" "); //$NON-NLS-1$ //$NON-NLS-2$
		outStream.print("exportlocation=\"" //$NON-NLS-1$
				+ escapeXml(InstallBundleOperation.getBundleStagingDirectory().toOSString())
				+ "\" "); //$NON-NLS-1$
		outStream.print("exportfilenames=\"" //$NON-NLS-1$
				+ escapeXml(getBundleFileNames(JxeType)) + "\" "); //$NON-NLS-1$
		outStream.print("isjar=\"" + isjar + "\" "); //$NON-NLS-1$ //$NON-NLS-2$

		if (!isjar) {
			outStream.print("endian=\"" + endian + "\" "); //$NON-NLS-1$ //$NON-NLS-2$
			outStream.print("jxeoptions=\"" + escapeXml(jxeoptions) + "\" "); //$NON-NLS-1$ //$NON-NLS-2$
		}

		outStream.println(">"); //$NON-NLS-1$

		// specify runtimes to install
		String[] runtimeids = getSelectedRuntimeList();
		// One runtimeinfo element is written per selected runtime, carrying its device name.
		for (int i = 0; i < runtimeids.length; i++) {
			outStream.println("\t\t\t<runtimeinfo runtimeID=\"" + escapeXml(runtimeids[i]) //$NON-NLS-1$
					+ "\"/>"); //$NON-NLS-1$
		}
		// specify options
		IPreferenceStore store = PDEPlugin.getDefault().getPreferenceStore();
		// The build policy mirrors the PDE compiler preferences used in finish(), but as raw
		// preference strings rather than booleans.
		outStream.println("\t\t\t<buildpolicyinfo includesource=\"false\" "); //$NON-NLS-1$
		outStream
				.print("abortonerrors=\"" + store.getString("javacFailOnError") + "\" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		outStream
				.print("isdebugcompilation=\"" + store.getString("javacDebugInfo") + "\" "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		outStream
				.print("isverbosecompilation=\"" + store.getString("javacVerbose") + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		outStream.println("\t\t</bde.installBundle>"); //$NON-NLS-1$
		outStream.println("\t</target>"); //$NON-NLS-1$
		outStream.println("</project>"); //$NON-NLS-1$
	}

	/**
	 * Escapes the characters that are not allowed inside an XML attribute value.
	 */
	private String escapeXml(String value) {
		// Each character is replaced at most once, so existing entities are not double escaped.
		// For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. The apostrophe is left alone
		// because every attribute is written in double quotes.
		if (value == null) {
			return null;
		}
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '&') {
				escaped.append("&amp;"); //$NON-NLS-1$
			} else if (c == '<') {
				escaped.append("&lt;"); //$NON-NLS-1$
			} else if (c == '>') {
				escaped.append("&gt;"); //$NON-NLS-1$
			} else if (c == '"') {
				escaped.append("&quot;"); //$NON-NLS-1$
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	
	/**
	 * Returns the project names, separated by commas.
	 */
	private String getBundleIDs() {
		StringBuffer bundleIds = new StringBuffer();

		for(int i=0; i<fProject.length; i++){
			bundleIds.append(fProject[i].getName());
			// There is no trailing separator. Projects a and b give "a,b", and no projects give an
			// empty string.
			if(i < fProject.length - 1){
				bundleIds.append(","); //$NON-NLS-1$
			}
		}
		return bundleIds.toString();
	}

	/**
	 * Returns the export file names of all projects for the given export type,
	 * separated by commas.
	 */
	private String getBundleFileNames(int JxeType) {
		StringBuffer bundleFileNames = new StringBuffer();

		// Uses the same project order as getBundleIDs, so the i-th file name belongs to the i-th
		// bundle ID.
		for(int i=0; i<fProject.length; i++){
			bundleFileNames.append(BundleExportNameGenerator
					.getExportFileName(fProject[i], JxeType));
			if(i<fProject.length - 1){
				bundleFileNames.append(","); //$NON-NLS-1$
			}
		}	
		return bundleFileNames.toString();
	}
}
