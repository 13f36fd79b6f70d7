/*
 * Builds a wizard page that lets the user check workspace plug-in projects and export each one as
 * a jar bundle, as an unpacked directory, or as JXE files in big and/or little endian, into a
 * chosen folder. createControl builds the widgets, fills the project list through the nested
 * content and label providers, restores earlier choices from dialog settings and then validates.
 * Selection and modify events from the option widgets go through handleEvent, which recomputes
 * enablement and whether Finish is allowed. finish runs the export operations project by project
 * and collects failures in a MultiStatus shown in an error dialog. saveSettings stores the choices
 * for the next run.
 */
package com.ibm.pvc.tools.bde.ui.export;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.project.BuildPolicy;
import com.ibm.pvc.tools.bde.project.CommonProjectModel;
import com.ibm.pvc.tools.bde.runtime.CreateJarBundleOperation;
import com.ibm.pvc.tools.bde.runtime.CreateJxeBundleOperation;
import com.ibm.pvc.tools.bde.ui.propertypages.JavaCompilerPreferencePage;
import com.ibm.pvc.tools.bde.ui.runtime.BundleExportNameGenerator;
import com.ibm.pvc.tools.bde.ui.runtime.IInstallBundleConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.pde.core.IModel;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.WorkspaceModelManager;
import org.eclipse.pde.internal.ui.PDELabelProvider;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.elements.DefaultContentProvider;
import org.eclipse.pde.internal.ui.parts.WizardCheckboxTablePart;
import org.eclipse.pde.internal.ui.wizards.ListUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class BundlePackageExportWizardPage extends WizardPage implements Listener {
	/**
	 * Keys under which choices are kept in the page's dialog settings; the directory and jar2jxe
	 * option keys are prefixes to which an index from 0 to 5 is appended.
	 */
	private String S_EXPORTJAR = "exportJar";
	private String S_EXPORTJXE = "exportJxe";
	private String S_BIGENDIAN = "jxeBigEndian";
	private String S_LITTLEENDIAN = "jxeLittleEndian";
	private String S_EXPORT_DIRECTORY = "exportDirectory";
	private String S_JAR2JXE_OPTIONS = "jar2jxeOptions";
	private String S_OVERWRITE_WARNING = "overwriteWarning";
	private String S_INCLUDESOURCE = "includeSource";
	/**
	 * Projects the wizard was opened with; they are checked in the list at start, and
	 * checkSelectedProject tolerates null here.
	 */
	private IProject[] fProject;
	/**
	 * Problems gathered during one finish call; recreated at the start of each call and shown by
	 * reportProblems.
	 */
	private MultiStatus fExportProblems;
	/**
	 * Holds the jar and JXE checkboxes; its enabled state is the master flag read by
	 * updateWidgetEnablements, off while the directory radio is selected.
	 */
	private Group bundleGroup;

	private Button fExportBundleButton;
	private Button fExportDirButton;
	private Button fExportJarButton;
	private Button fExportJxeButton;
	private Label fOutputTypesLabel;
	private Button fBigEndianButton;
	private Button fLittleEndianButton;
	private Combo fOptionCombo;
	private Label fOptionLabel;

	private Label fJxeDirectoryLabel;
	private Combo fJxeDirectoryCombo;
	private Button fBrowseButton;

	private Button fIncludeSourceButton;
	private Button fBuildOptionsButton;
	private Button fWarningButton;
	private ExportListPart fExportPart; //the list part

	/**
	 * Code given to each Status this page builds for fExportProblems; statuses merged from the JXE
	 * operation keep their own codes.
	 */
	private final static int ERR_EXPORT_BUNDLE = 2001;

	/**
	 * Horizontal indent in pixels for the JXE sub-groups under the JXE checkbox, also used as the
	 * spacing between the two endian checkboxes.
	 */
	private final static int INDENT = 20;
	/**
	 * Read from the plug-in preference jxe_support in loadSettings; while false, the JXE checkbox
	 * and everything under it stay disabled and saved JXE choices are not restored.
	 */
	private boolean isSupportJxe;

	/**
	 * Constructor for BundlePackageExportWizardPage.
	 */
	public BundlePackageExportWizardPage(IProject[] currentProjects) {
		super("BundlePackageExport");
		this.fProject = currentProjects;
		// Finish stays off until createControl has validated the restored settings.
		this.setPageComplete(false);

		String listSectionName = UIExportMessages.getString("BundlePackageExportWizardPage.Available_Projects.label");
		String[] buttonLabels = new String[] { UIExportMessages.getString("BundlePackageExportWizardPage.Select_All.label"), UIExportMessages.getString("BundlePackageExportWizardPage.Deselect_All.label")};
		// Only the list part object is made here; its widgets are built later in
		// createExportProjectsGroup. The label order matters: buttonSelected maps index 0 to
		// select all and index 1 to deselect all.
		fExportPart = new ExportListPart(this, listSectionName, buttonLabels);

		setTitle(UIExportMessages.getString("BundlePackageExportWizardPage.title")); //$NON-NLS-1$
		setDescription(UIExportMessages.getString("BundlePackageExportWizardPage.description")); //$NON-NLS-1$

	}

	/**
	 * Supplies the table's elements: workspace projects that are not binary plug-in projects and
	 * for which CommonProjectModel returns a model. Returns an empty array when none qualify;
	 * ExportListProvider calls it each time the viewer asks for elements.
	 */
	public Object[] getListProjects() {
		IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		ArrayList projectList = new ArrayList();
		for (int i = 0; i < allProjects.length; i++) {
			//only list projects which are not binary plugin projects and have a common project model
			if (!WorkspaceModelManager.isBinaryProject(allProjects[i]) && CommonProjectModel.getCommonProject(allProjects[i]) != null) {
				projectList.add(allProjects[i]);
			}
		}
		return projectList.toArray(new IProject[projectList.size()]);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite workArea = new Composite(parent, SWT.NONE);
		workArea.setLayout(new GridLayout());

		// The groups must exist before the list is filled, settings loaded and enablement
		// computed, since those steps read and write these widgets. loadSettings must also come
		// before updateWidgetEnablements because it sets isSupportJxe.
		createExportProjectsGroup(workArea);
		createOutputGroup(workArea);
		createOptionGroup(workArea);
		createDestinationGroup(workArea);
		initializeExportList();
		loadSettings();
		updateWidgetEnablements();
		setPageComplete(determinePageCompletion());

		setControl(workArea);
		// Forces the jar checkbox on after its saved value was restored; a programmatic
		// setSelection fires no Selection event, so completion is recomputed by hand on the next
		// line.
		fExportJarButton.setSelection(true);
		setPageComplete(determinePageCompletion());
	}

	/**
	 * This method will create the group for displaying the projects which can be exported.
	 * @param container
	 */
	private void createExportProjectsGroup(Composite container) {
		Composite parent = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));

		fExportPart.createControl(parent);
		// Relies on the list part having given its control GridData; the list spans two of this
		// composite's three columns, with a 150 by 90 pixel size hint.
		GridData gd = (GridData) fExportPart.getControl().getLayoutData();
		gd.heightHint = 90;
		gd.widthHint = 150;
		gd.horizontalSpan = 2;
	}

	/**
	 * This method will create the group to collect the information about export bundle type.  
	 * @param container
	 */
	private void createOutputGroup(Composite container) {
		Group group = new Group(container, SWT.NONE);
		group.setText(UIExportMessages.getString("BundlePackageExportWizardPage.ExportType.label"));
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The two radio buttons share a parent, so SWT deselects one when the other is picked:
		// bundle export with jar and/or JXE, or export as an unpacked directory.
		fExportBundleButton = new Button(group, SWT.RADIO);
		fExportBundleButton.setText(UIExportMessages.getString("BundlePackageExportWizardPage.ExportBundle.label"));
		fExportBundleButton.setLayoutData(new GridData());
		fExportBundleButton.setSelection(true);
		fExportBundleButton.addListener(SWT.Selection, this);

		fExportDirButton = new Button(group, SWT.RADIO);
		fExportDirButton.setText(UIExportMessages.getString("BundlePackageExportWizardPage.ExportDir.label"));
		fExportDirButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		fExportDirButton.addListener(SWT.Selection, this);

		// Spans both columns so it sits on its own row under the two radios.
		bundleGroup = new Group(group, SWT.NONE);
		bundleGroup.setText(UIExportMessages.getString("BundlePackageExportWizardPage.BundleType.label"));
		GridLayout bLayout = new GridLayout();
		bLayout.numColumns = 2;
		bundleGroup.setLayout(bLayout);
		GridData bundleGridData = new GridData(GridData.FILL_HORIZONTAL);
		bundleGridData.horizontalSpan = 2;
		bundleGroup.setLayoutData(bundleGridData);

		fExportJarButton = new Button(bundleGroup, SWT.CHECK);
		fExportJarButton.setText(UIExportMessages.getString("BundlePackageExportWizardPage.ExportJar.label"));
		fExportJarButton.setLayoutData(new GridData());
		fExportJarButton.setSelection(true);
		fExportJarButton.addListener(SWT.Selection, this);

		// Padding labels fill the second column of the two-column bundleGroup, so each checkbox
		// and sub-group starts on a row of its own.
		Label padding = new Label(bundleGroup, SWT.NONE);

		fExportJxeButton = new Button(bundleGroup, SWT.CHECK);
		fExportJxeButton.setText(UIExportMessages.getString("BundlePackageExportWizardPage.ExportJxe.label"));
		GridData data = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		fExportJxeButton.setLayoutData(data);
		fExportJxeButton.addListener(SWT.Selection, this);
		padding = new Label(bundleGroup, SWT.NONE);

		// The endian and option sub-groups are indented by INDENT under the JXE checkbox.
		Composite composite = createJxeTypesGroup(bundleGroup);
		GridData composite_grid_data = new GridData(GridData.FILL_BOTH);
		composite_grid_data.horizontalIndent = INDENT;
		composite.setLayoutData(composite_grid_data);

		padding = new Label(bundleGroup, SWT.NONE);
		composite = createJxeOptionGroup(bundleGroup);
		composite_grid_data = new GridData(GridData.FILL_BOTH);
		composite_grid_data.horizontalIndent = INDENT;
		composite.setLayoutData(composite_grid_data);

	}

	/**
	 * This method is invoked by the method createOutputGroup. 
	 * It will create a sub-group for collecting the information about export jxe type.
	 * @param parent
	 */
	private Composite createJxeTypesGroup(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		layout.horizontalSpacing = INDENT;
		composite.setLayout(layout);

		// Checkboxes rather than radios: both endians may be selected, and finish then writes one
		// JXE file for each.
		fBigEndianButton = new Button(composite, SWT.CHECK);
		fBigEndianButton.setText(UIExportMessages.getString("BundlePackageExportWizardPage.Big_endian.label"));
		fBigEndianButton.setLayoutData(new GridData());
		fBigEndianButton.addListener(SWT.Selection, this);

		fLittleEndianButton = new Button(composite, SWT.CHECK);
		fLittleEndianButton.setText(UIExportMessages.getString("BundlePackageExportWizardPage.Little_endian.label"));
		fLittleEndianButton.setLayoutData(new GridData());
		fLittleEndianButton.addListener(SWT.Selection, this);
		return composite;

	}

	/**
	 * This method will create a sub-group for collecting the information about the various options
	 * when exporting jxe. It is invoked by the method createOutputGroup 
	 * @param parent
	 */
	private Composite createJxeOptionGroup(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fOptionLabel = new Label(composite, SWT.NULL);
		fOptionLabel.setText(UIExportMessages.getString("BundlePackageExportWizardPage.Jxe_options.label"));
		fOptionLabel.setLayoutData(new GridData());

		// Free text handed to the JXE operation through getOptionValue; its drop-down holds up to
		// six earlier entries restored by initializeCombo.
		fOptionCombo = new Combo(composite, SWT.NONE);
		fOptionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return composite;

	}

	/**
	 * This method is used to ask user which directory the exported bundle will be placed.
	 * @param container
	 */
	private void createDestinationGroup(Composite container) {
		//create the desntination group
		Composite parent = new Group(container, SWT.NONE);
		((Group) parent).setText(UIExportMessages.getString("BundlePackageExportWizardPage.Destination.label")); //$NON-NLS-1$
		parent.setLayout(new GridLayout());
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite groupComp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		groupComp.setLayout(layout);
		groupComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fJxeDirectoryLabel = new Label(groupComp, SWT.NONE);
		fJxeDirectoryLabel.setText(UIExportMessages.getString("BundlePackageExportWizardPage.Jxe_Directory.label"));
		fJxeDirectoryLabel.setLayoutData(new GridData());

		// Editable combo of earlier destinations; its Modify listener re-runs validation as the
		// user types, so Finish is enabled only while the trimmed text is non-empty.
		fJxeDirectoryCombo = new Combo(groupComp, SWT.BORDER);
		fJxeDirectoryCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fJxeDirectoryCombo.addListener(SWT.Modify, this);

		fBrowseButton = new Button(groupComp, SWT.PUSH);
		fBrowseButton.setText(UIExportMessages.getString("BundlePackageExportWizardPage.Browse.label")); //$NON-NLS-1$
		// Browse is not routed through handleEvent; chooseDestination writes the chosen folder
		// into the combo instead.
		fBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				chooseDestination();
			}
		});
	}

	/**
	 * This method will create a group for the information about various options including: 
	 * warnning message of overwritting, whether include the source code, build options...etc.
	 * It is invoked by the method createControl.
	 * @param container
	 */
	private void createOptionGroup(Composite container) {
		Group group = new Group(container, SWT.NONE);
		// Titled with the same message key as the JXE option label.
		group.setText(UIExportMessages.getString("BundlePackageExportWizardPage.Jxe_options.label"));
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite composite = new Composite(group, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// When checked, finish skips each overwrite confirmation. These checkboxes have no
		// listener because validation does not depend on them.
		fWarningButton = new Button(composite, SWT.CHECK);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		fWarningButton.setLayoutData(data);
		fWarningButton.setText(UIExportMessages.getString("BundlePackageExportWizardPage.Overwrite_warning.label"));

		// Copied into each project's BuildPolicy in finish.
		fIncludeSourceButton = new Button(composite, SWT.CHECK);
		fIncludeSourceButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fIncludeSourceButton.setText(UIExportMessages.getString("BundlePackageExportWizardPage.Include_SourceCode.label"));

		fBuildOptionsButton = new Button(composite, SWT.PUSH);
		fBuildOptionsButton.setText(UIExportMessages.getString("BundlePackageExportWizardPage.Build_Options.label"));
		// Opens the compiler preference page on its own in a separate preference dialog instead of
		// the full workbench preferences.
		fBuildOptionsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				//call the java compiler preference page
				IPreferencePage page = new JavaCompilerPreferencePage();
				page.setTitle(BdePlugin.getResourceString("PreferencePage.Java_compiler"));
				IPreferenceNode node = new PreferenceNode("javaCompiler", page);
				showBuildPreferencePage(node);
			}
		});
	}

	/**
	 * ExportListProvider ignores the input object and returns getListProjects, so setting the
	 * model manager as input serves to fill the table. Checking the initial projects must follow
	 * setInput, because the table has no items before it is filled.
	 */
	private void initializeExportList() {
		TableViewer listViewer = fExportPart.getTableViewer();
		listViewer.setContentProvider(new ExportListProvider(this));
		listViewer.setLabelProvider(new ExportWizardLabelProvider(this));
		listViewer.setComparator(ListUtil.PLUGIN_COMPARATOR);
		fExportPart.getTableViewer().setInput(PDECore.getDefault().getModelManager());
		checkSelectedProject();
	}

	/**
	 * Checks the projects the wizard was opened with and reveals the first of them in the list.
	 */
	private void checkSelectedProject() {
		fExportPart.setSelection(fProject);

		if (fProject != null && fProject.length > 0) {
			// Scrolls the table so the first initial project is visible.
			fExportPart.getTableViewer().reveal(fProject[0]);
		}
	}

	/**
	 * Builds a one-node PreferenceManager and opens a dialog for it under the page's shell, with
	 * the busy cursor shown while the dialog is created and opened.
	 */
	final void showBuildPreferencePage(final IPreferenceNode node) {
		final PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(node);
		final PreferenceDialog dialog = new PreferenceDialog(getControl().getShell(), manager);
		BusyIndicator.showWhile(getControl().getDisplay(), new Runnable() {
			public void run() {
				dialog.create();
				dialog.setMessage(node.getLabelText());
				dialog.open();
			}
		});
	}

	/**
	 * @see Listener#handleEvent(Event)
	 */
	public void handleEvent(Event event) {
		// Shared listener for the radios, checkboxes and destination combo: each change recomputes
		// enablement and whether Finish is allowed.
		updateWidgetEnablements();
		setPageComplete(determinePageCompletion());
	}

	private boolean isExportJarChecked() {
		return fExportJarButton.getSelection();
	}

	private boolean isExportJxeChecked() {
		return fExportJxeButton.getSelection();
	}

	private boolean isBigEndianChecked() {
		return fBigEndianButton.getSelection();
	}

	private boolean isLittleEndianChecked() {
		return fLittleEndianButton.getSelection();
	}

	private String getOptionValue() {
		return fOptionCombo.getText().trim();
	}

	/**
	 * Trimmed, so a destination of only spaces counts as empty in validateDestinationGroup.
	 */
	private String getDestinationValue() {
		return fJxeDirectoryCombo.getText().trim();
	}

	private boolean isOverwriteWarningChecked() {
		return fWarningButton.getSelection();
	}

	private boolean isSourceIncludedChecked() {
		return fIncludeSourceButton.getSelection();
	}

	private Object[] getSelectedProject() {
		return fExportPart.getSelection();
	}

	/**
	 * This method implements the dependency among the widgets.
	 */
	private void updateWidgetEnablements() {
		// Disabling the group does not clear its checkboxes, so validation and finish test
		// isExportDirChecked to ignore the JXE choices in directory mode. Example: JXE support on,
		// bundle radio on, JXE checked, no endian checked: the endian boxes are enabled, but the
		// option label and combo stay disabled until an endian is picked.
		bundleGroup.setEnabled(!isExportDirChecked());
		fExportJarButton.setEnabled(bundleGroup.getEnabled());

		// With JXE support off, the JXE checkbox stays disabled even in bundle mode.
		fExportJxeButton.setEnabled(isSupportJxe & bundleGroup.getEnabled());

		fBigEndianButton.setEnabled(isSupportJxe & isExportJxeChecked() & bundleGroup.getEnabled());
		fLittleEndianButton.setEnabled(isSupportJxe & isExportJxeChecked() & bundleGroup.getEnabled());

		if ((isSupportJxe & isExportJxeChecked() & bundleGroup.getEnabled()) != false) {
			fOptionLabel.setEnabled(isBigEndianChecked() || isLittleEndianChecked());
			fOptionCombo.setEnabled(isBigEndianChecked() || isLittleEndianChecked());
		} else {
			fOptionLabel.setEnabled(false);
			fOptionCombo.setEnabled(false);
		}
	}

	/**
	 * This method returns whether the value of "Finish" button is enable.
	 */
	private boolean determinePageCompletion() {
		// Finish needs a valid output choice and a non-empty destination; only validateOutputGroup
		// sets or clears the page's error message.
		boolean complete = validateOutputGroup() && validateDestinationGroup();
		return complete;
	}

	/**
	 * This method is used to get J9 vritual machine install location.
	 */
	private IPath getJ9VMInstallLocation() {
		// Derives the install folder from the osgi.install.area URL by dropping the first
		// "file:/". Example: "file:/C:/eclipse/" becomes "C:/eclipse/"; a Unix-style
		// "file:/opt/app/" becomes "opt/app/", and the non-Windows branch of validateOutputGroup
		// calls makeAbsolute to restore the leading slash.
		String propValue = System.getProperty("osgi.install.area");
		propValue = propValue.replaceFirst("file:/", "");
		return new Path(propValue);
	}

	/**
	 * Tells whether the project has a build.properties member at its root; findMember returns null
	 * when it is absent.
	 */
	private boolean isBuildPropertiesExist(IProject project) {
		IResource build_property_file = project.findMember("build.properties"); //$NON-NLS-1$
		if (build_property_file == null) {
			return false;
		}
		return true;
	}

	private boolean validateOutputGroup() {
		// With no bundle type checked and the directory radio off there is nothing to export; the
		// error message is cleared, so the page shows only a disabled Finish.
		boolean noBundleTypeChosen = !isExportJarChecked() & !isExportJxeChecked() & !isExportDirChecked();
		if (noBundleTypeChosen) {
			this.setErrorMessage(null);
			return false;
		}
		if (isExportJxeChecked() && !isExportDirChecked()) {
			IPath jar2jxeLocation = null;
			// jar2jxe is looked for under jre/bin of the install area, with an .exe extension when
			// os.name contains "win" in any case. Example on Windows: "C:/eclipse/" gives
			// C:/eclipse/jre/bin/jar2jxe.exe.
			if (System.getProperty("os.name").toLowerCase().indexOf("win") > -1) {
				jar2jxeLocation = getJ9VMInstallLocation().append("jre").append("bin").append("jar2jxe").addFileExtension("exe");
			} else {
				jar2jxeLocation = getJ9VMInstallLocation().makeAbsolute().append("jre").append("bin").append("jar2jxe");
			}
			if (!jar2jxeLocation.toFile().exists()) {
				setErrorMessage(UIExportMessages.getString("BundlePackageExportWizardPage.Message.jar2jxeNotExist"));
				return false;
			}
			// At least one endian must be chosen; in that case false is returned without setting
			// any message.
			boolean noEndianChosen = !isBigEndianChecked() & !isLittleEndianChecked();

			if (noEndianChosen) {
				return false;
			}
		}
		this.setErrorMessage(null);
		return true;
	}

	private boolean validateDestinationGroup() {
		// Only emptiness is checked here; a missing folder is offered for creation in finish.
		if (getDestinationValue() == null || getDestinationValue().length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * getBoolean yields false for keys never saved, so on first use each checkbox starts
	 * unchecked, and createControl then forces jar on. JXE selections and options are restored
	 * only when JXE support is on.
	 */
	private void loadSettings() {
		IDialogSettings settings = getDialogSettings();
		fExportJarButton.setSelection(settings.getBoolean(S_EXPORTJAR));
		fWarningButton.setSelection(settings.getBoolean(S_OVERWRITE_WARNING));
		fIncludeSourceButton.setSelection(settings.getBoolean(S_INCLUDESOURCE));

		//jxe destinations
		initializeDestination(settings);
		isSupportJxe = BdePlugin.getDefault().getPreferenceStore().getBoolean("jxe_support");
		if (isSupportJxe) {
			fExportJxeButton.setSelection(settings.getBoolean(S_EXPORTJXE));
			fBigEndianButton.setSelection(settings.getBoolean(S_BIGENDIAN));
			fLittleEndianButton.setSelection(settings.getBoolean(S_LITTLEENDIAN));
			initializeOptions(settings);
		}
	}

	private void initializeDestination(IDialogSettings settings) {
		initializeCombo(settings, S_EXPORT_DIRECTORY, fJxeDirectoryCombo);
	}

	private void initializeOptions(IDialogSettings settings) {
		initializeCombo(settings, S_JAR2JXE_OPTIONS, fOptionCombo);
	}

	/**
	 * Reads keys key0 to key5, skips missing values and duplicates, and shows the first value as
	 * the current text. Example: stored values "/out", "/a", "/out" give items ["/out", "/a"] with
	 * "/out" shown.
	 */
	private void initializeCombo(IDialogSettings settings, String key, Combo combo) {
		ArrayList values = new ArrayList();
		for (int i = 0; i < 6; i++) {
			String s = settings.get(key + String.valueOf(i));
			if (s != null && !values.contains(s)) {
				values.add(s);
			}
		}
		String[] directories = (String[]) values.toArray(new String[values.size()]);
		combo.setItems(directories);
		if (directories.length > 0) {
			combo.setText(directories[0]);
		}
	}

	/**
	 * This method is used to save the setting user selected in next use.
	 */
	public void saveSettings() {
		IDialogSettings settings = getDialogSettings();
		settings.put(S_EXPORTJAR, fExportJarButton.getSelection());
		settings.put(S_EXPORTJXE, fExportJxeButton.getSelection());
		settings.put(S_BIGENDIAN, fBigEndianButton.getSelection());
		settings.put(S_LITTLEENDIAN, fLittleEndianButton.getSelection());

		//save destinations of jxe
		saveCombo(settings, S_EXPORT_DIRECTORY, fJxeDirectoryCombo);

		//save options
		saveCombo(settings, S_JAR2JXE_OPTIONS, fOptionCombo);

		settings.put(S_OVERWRITE_WARNING, fWarningButton.getSelection());

		settings.put(S_INCLUDESOURCE, fIncludeSourceButton.getSelection());
	}

	/**
	 * Writes the current text as key0 and the first five existing items as key1 to key5, giving
	 * the six slots initializeCombo reads. Example: text "/new" with items ["/a", "/b"] saves
	 * /new, /a and /b as key0, key1 and key2, while higher slots keep any values from earlier
	 * saves. Nothing is written when the text is empty.
	 */
	private void saveCombo(IDialogSettings settings, String key, Combo combo) {
		if (combo.getText().trim().length() > 0) {
			settings.put(key + String.valueOf(0), combo.getText().trim());
		} else {
			return;
		}
		String[] directories = combo.getItems();
		int count = Math.min(directories.length, 5);
		for (int i = 0; i < count; i++) {
			settings.put(key + String.valueOf(i + 1), directories[i].trim());
		}
	}

	/**
	 * Display a dialog that lets the user select a directory where the plugin will be exported.
	 */
	final void chooseDestination() {
		// Starts in the folder currently typed. A folder not yet in the history is inserted at the
		// top and then made the current text; a cancelled dialog returns null and leaves the combo
		// unchanged.
		DirectoryDialog fileDialog = new DirectoryDialog(getShell(), SWT.SAVE);
		fileDialog.setFilterPath(fJxeDirectoryCombo.getText());
		String title = UIExportMessages.getString("BundlePackageExportWizardPage.chooseDestinationDialog.title"); //$NON-NLS-1$ 
		fileDialog.setText(title);
		String targetDirectory = UIExportMessages.getString("BundlePackageExportWizardPage.chooseDestinationDialog.message"); //$NON-NLS-1$
		fileDialog.setMessage(targetDirectory);
		String directoryName = fileDialog.open();
		if (directoryName != null) {
			if (fJxeDirectoryCombo.indexOf(directoryName) == -1) {
				fJxeDirectoryCombo.add(directoryName, 0);
			}
			fJxeDirectoryCombo.setText(directoryName);
		}
	}

	/**
	 * Runs the question through syncExec and passes the answer out through a one-element array,
	 * since the Runnable cannot assign a local variable. Answers false when the display is null or
	 * disposed, which finish treats like a No.
	 */
	private boolean askToCreateDirectoyDialog(final Shell parent, final String title, final String message) {
		Display display = parent.getDisplay();
		if (display != null && !display.isDisposed()) {
			final boolean[] returnValue = new boolean[1];
			display.syncExec(new Runnable() {
				public void run() {
					returnValue[0] = MessageDialog.openQuestion(parent, title, message);
				}
			});
			return returnValue[0];
		}
		return false;
	}

	/**
	 * Same pattern as askToCreateDirectoyDialog; true means the user agreed to replace the
	 * existing file or directory.
	 */
	private boolean showOverwriteWarningDialog(final Shell parent, final String title, final String message) {
		Display display = parent.getDisplay();
		if (display != null && !display.isDisposed()) {
			final boolean[] result = new boolean[1];
			display.syncExec(new Runnable() {
				public void run() {
					result[0] = MessageDialog.openQuestion(parent, title, message);
				}
			});
			return result[0];
		}
		return false;
	}

	/**
	 * Exports each checked project in turn and returns whether the wizard may close. A declined
	 * question raises InterruptedException, which stops the loop and returns false with no report;
	 * projects already exported stay written. Other caught exceptions also stop the loop but are
	 * logged, added to fExportProblems and shown afterwards. With no project checked, an
	 * information dialog appears and false is returned.
	 */
	public boolean finish() {
		fExportProblems = new MultiStatus("com.ibm.pvc.tools.bde", 0, UIExportMessages.getString("BundlePackageExportWizardPage.dialog.export_bundle_failed.label"), null); //$NON-NLS-1$
		final Shell shell = this.getShell();
		// The endian choices are read once, before the loop.
		boolean isBigEndianChecked = isBigEndianChecked();
		boolean isLittleEndianChecked = isLittleEndianChecked();
		Object[] projects = getSelectedProject();
		if(projects.length>0){
			try {//logic to create bundle file 
				File destinationParentDir = new File(getDestinationValue());
				if (!destinationParentDir.exists()) {
					// Declining to create the folder aborts the whole export before any project is
					// processed.
					if (!askToCreateDirectoyDialog(shell, UIExportMessages.getString("BundlePackageExportWizardPage.createFolder.title"), UIExportMessages.getFormattedString("BundlePackageExportWizardPage.createFolderByPurpose.message", new String[] { getDestinationValue(), UIExportMessages.getString("BundlePackageExportWizardPage.Create_purpose.message")}))) { //$NON-NLS-1$
						throw new InterruptedException();
					}
					destinationParentDir.mkdirs();
				}
				//each selected project in the list will be exported.
				for (int i = 0; i < projects.length; i++) {
					IProject currentProject = (IProject) projects[i];
					// Each project gets a fresh BuildPolicy that takes source inclusion from this
					// page and the javac settings from the PDE preference store.
					BuildPolicy policy = new BuildPolicy();
					policy.setSourceInclude(isSourceIncludedChecked());
					IPreferenceStore prefStore = PDEPlugin.getDefault().getPreferenceStore();
					policy.setAbortOnErrors(prefStore.getBoolean("javacFailOnError"));
					policy.setDebugCompilation(prefStore.getBoolean("javacDebugInfo"));
					policy.setVerboseCompilation(prefStore.getBoolean("javacVerbose"));

					IPath targetFolder = null;
					CreateJxeBundleOperation jxeOperation = null;
					// The jar operation runs both for jar bundles and for directory export,
					// because a directory export is a jar built first and then unpacked.
					if (isExportJarChecked() | isExportDirChecked()) {
						CreateJarBundleOperation jarbundleOperation = new CreateJarBundleOperation(currentProject);
						jarbundleOperation.setBuildPolicy(policy);
						String tempDirPath = null;
						String outputDirPath = null;
						if (isExportDirChecked()) {
							// The temp file is made only to learn the system temp folder; it is
							// deleted right away, and the jar is built into that folder.
							File tempFile = File.createTempFile("temp", ".tmp");
							jarbundleOperation.setJarExportLocation(new Path(tempFile.getParent() + File.separator));
							tempDirPath = tempFile.getParent() + File.separator;
							tempFile.delete();
						} else {//for jar bundle
							// For a jar bundle the jar is written straight into the destination.
							jarbundleOperation.setJarExportLocation(new Path(getDestinationValue()));
						}

						String jarFileName = BundleExportNameGenerator.getExportFileName(currentProject, IInstallBundleConstants.BUNDLE_JAR_TYPE);
						jarbundleOperation.setExportFileName(jarFileName);
						Path jar2dirPath;

						if (!isExportDirChecked()) {//confirm if the same file exists when exporting jar bundle
							jar2dirPath = null;
							// Adds a separator between destination and file name only when the
							// destination lacks a trailing one. Example: "/out/" or "/out" with
							// "b.jar" both give /out/b.jar.
							if (getDestinationValue().substring(getDestinationValue().length() - 1).equals(File.separator)) {
								jar2dirPath = new Path(getDestinationValue() + jarFileName);
							} else {
								jar2dirPath = new Path(getDestinationValue() + File.separator + jarFileName);
							}
							// The prompt appears only when warnings are on and the target already
							// exists; declining aborts the whole export.
							if (!isOverwriteWarningChecked() && jar2dirPath.toFile().exists() && !showOverwriteWarningDialog(getShell(), UIExportMessages.getString("BundlePackageExportWizardPage.confirmReplace.title"), UIExportMessages.getFormattedString("BundlePackageExportWizardPage.confirmReplace.message", jarFileName))) { //$NON-NLS-1$
								throw new InterruptedException();
							}

						} else {//confirm if the same directory exists when exporting jar2dir
							if (getDestinationValue().substring(getDestinationValue().length() - 1).equals(File.separator)) {
								// The output folder is named after the jar file minus its last
								// four characters. Example: "/out" with "b_1.0.jar" gives
								// /out/b_1.0/.
								outputDirPath = getDestinationValue() + jarbundleOperation.getExportFileName().substring(0, jarbundleOperation.getExportFileName().length() - 4) + File.separator;//strip the last 4 characters;
							} else {
								outputDirPath = getDestinationValue() + File.separator + jarbundleOperation.getExportFileName().substring(0, jarbundleOperation.getExportFileName().length() - 4) + File.separator;//strip the last 4 characters;
							}
							jar2dirPath = new Path(outputDirPath);
							if (!isOverwriteWarningChecked() && jar2dirPath.toFile().exists() && !showOverwriteWarningDialog(getShell(), UIExportMessages.getString("BundlePackageExportWizardPage.confirmReplace.title"), UIExportMessages.getFormattedString("BundlePackageExportWizardPage.confirmDirReplace.message", outputDirPath))) { //$NON-NLS-1$
								throw new InterruptedException();
							}

						}

						// Builds the jar into the location set above: the temp folder for
						// directory export, otherwise the destination.
						jarbundleOperation.generateJarBundleData();

						if (isExportDirChecked()) {
							try {
								// The built jar is looked up in the temp folder by its export file
								// name. A missing jar raises FileNotFoundException, which the
								// catch below records as a failure for this project while the loop
								// moves on.
								File jarFile = new File(tempDirPath + jarbundleOperation.getExportFileName());
								if (!jarFile.exists()) {
									throw new FileNotFoundException(jarFile.getAbsolutePath());
								}
								ZipInputStream jarInput = new ZipInputStream(new FileInputStream(jarFile));
								try {
								ZipEntry entry;
								File outd = new File(outputDirPath);
								outd.mkdirs(); //when exporting jar2dir, make directory 

								while ((entry = jarInput.getNextEntry()) != null) {
									try {
										String outFile = entry.getName();

										// make the directory
										File outt = outd;
										// Entry names use '/' as separator: the part before the
										// last '/' becomes subfolders of the output folder and the
										// rest is the file name. Example: "com/x/A.class" creates
										// com/x and writes A.class there.
										int ix = outFile.lastIndexOf('/');
										if (ix != -1) {
											outt = new File(outt, outFile.substring(0, ix));
											outt.mkdirs();
											outFile = outFile.substring(ix + 1);
										}

										// A directory entry such as "com/x/" leaves an empty name
										// after the split; its folders were just created, so it is
										// skipped.
										if (outFile.length() == 0)
											continue;
										File of = new File(outt, outFile);
										if (of != null) {
											of.createNewFile();
											FileOutputStream out = new FileOutputStream(of);
											try {
											// Copies the current entry in 512-byte chunks; read
											// returns -1 at the end of this entry, not at the end
											// of the archive.
											byte buf[] = new byte[512];
											int len;
											while ((len = jarInput.read(buf, 0, 512)) > 0) {
												out.write(buf, 0, len);
											}
											} finally {
												out.close();
											}
										}
									} catch (Exception e) {
										// A failing entry is logged and recorded but does not stop
										// the remaining entries.
										BdePlugin.logError(BdeLogMessages.getString("CWPBD0076E"), e);//$NON-NLS-1$
										Throwable t = e.fillInStackTrace();
										fExportProblems.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", ERR_EXPORT_BUNDLE, UIExportMessages.getString("BundlePackageExportWizardPage.StatusMessage.EntryMissing"), t));//$NON-NLS-1$	
									}
								}

								} finally {
									// The temp jar is removed after unpacking, whether or not the
									// entries unpacked.
									jarInput.close();
									jarFile.delete();
								}
							} catch (Exception e) {
								BdePlugin.logError(BdeLogMessages.getString("CWPBD0075E"), e);
								Throwable t = e.fillInStackTrace();
								fExportProblems.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", ERR_EXPORT_BUNDLE, UIExportMessages.getString("BundlePackageExportWizardPage.StatusMessage.ExportFailed"), t));//$NON-NLS-1$
							}
						}
					}
					// JXE output exists only in bundle mode. One operation object is reused for
					// both endians, little first, each with its own file name and overwrite check;
					// its status is merged only after both have run.
					if (isExportJxeChecked() && !isExportDirChecked()) {
						jxeOperation = new CreateJxeBundleOperation(currentProject);
						jxeOperation.setOptions(getOptionValue());
						jxeOperation.setBuildPolicy(policy);
						targetFolder = new Path(getDestinationValue());
						jxeOperation.setJxeExportLocation(targetFolder);
						if (isLittleEndianChecked) {//little endian
							// true selects little endian here and false selects big endian in the
							// branch below.
							jxeOperation.setArchitecture(true);
							jxeOperation.setExportFileName(BundleExportNameGenerator.getExportFileName(currentProject, IInstallBundleConstants.BUNDLE_JXE_LITTLE_TYPE));
							if (!isOverwriteWarningChecked() && jxeOperation.getJxeExportLocation().append(jxeOperation.getExportFileName()).toFile().exists() && !showOverwriteWarningDialog(getShell(), UIExportMessages.getString("BundlePackageExportWizardPage.confirmReplace.title"), UIExportMessages.getFormattedString("BundlePackageExportWizardPage.confirmReplace.message", jxeOperation.getJxeExportLocation().append(jxeOperation.getExportFileName()).toOSString()))) { //$NON-NLS-1$
								throw new InterruptedException();
							}
							jxeOperation.generateJxeBundleData();
						}
						if (isBigEndianChecked) {
							jxeOperation.setArchitecture(false);
							jxeOperation.setExportFileName(BundleExportNameGenerator.getExportFileName(currentProject, IInstallBundleConstants.BUNDLE_JXE_BIG_TYPE));
							if (!isOverwriteWarningChecked() && jxeOperation.getJxeExportLocation().append(jxeOperation.getExportFileName()).toFile().exists() && !showOverwriteWarningDialog(getShell(), UIExportMessages.getString("BundlePackageExportWizardPage.confirmReplace.title"), UIExportMessages.getFormattedString("BundlePackageExportWizardPage.confirmReplace.message", jxeOperation.getJxeExportLocation().append(jxeOperation.getExportFileName()).toOSString()))) { //$NON-NLS-1$
								throw new InterruptedException();
							}
							jxeOperation.generateJxeBundleData();
						}

						//	listen for jxe exporting problems
						if (!jxeOperation.getStatus().isOK()) {
							fExportProblems.merge(jxeOperation.getStatus());
						}
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException must be caught before its superclass IOException to get
				// its own message.
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0074E"), e);
				Throwable t = e.fillInStackTrace();
				fExportProblems.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", ERR_EXPORT_BUNDLE, UIExportMessages.getString("BundlePackageExportWizardPage.Status_Message.FileNotFoundMessage"), t));
			} catch (InvocationTargetException e) {
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0058E"), e);
				// The wrapped exception, not the wrapper, becomes the cause of the status.
				Throwable t = e.getTargetException();
				fExportProblems.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", ERR_EXPORT_BUNDLE, UIExportMessages.getString("BundlePackageExportWizardPage.Status_Message.CreateBundleFailed"), t));
			} catch (IOException e) {
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0059E"), e);
				Throwable t = e.fillInStackTrace();
				fExportProblems.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", ERR_EXPORT_BUNDLE, t.getLocalizedMessage(), t));
			} catch (CoreException e) {
				// The exception message is compared with the CWPBD0057E log text to choose the
				// file-not-found message; any other CoreException reports its own message.
				if (e.getMessage().equals(BdeLogMessages.getString("CWPBD0057E"))) {
					BdePlugin.logError(BdeLogMessages.getString("CWPBD0057E"), e);
					Throwable t = e.fillInStackTrace();
					fExportProblems.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", ERR_EXPORT_BUNDLE, UIExportMessages.getString("BundlePackageExportWizardPage.Status_Message.FileNotFound"), t));
				} else {
					BdePlugin.logError(BdeLogMessages.getString("CWPBD0060E"), e);
					Throwable t = e.fillInStackTrace();
					fExportProblems.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", ERR_EXPORT_BUNDLE, t.getLocalizedMessage(), t));
				}
			} catch (InterruptedException e) {
				// A declined prompt returns false with no report.
				return false;
			}
			// Problems are shown once, after the loop or after an exception ended it; the wizard
			// may close when the worst severity is below ERROR.
			if (!fExportProblems.isOK()) {
				reportProblems();
				if (fExportProblems.getSeverity() == IStatus.ERROR) {
					return false;
				}
				return true;
			}
			return true;
		}else{//if there is no project selected in the wizard
			MessageDialog.openInformation(getContainer().getShell(), UIExportMessages.getString("BundlePackageExportWizardPage.informationDialog.title"), UIExportMessages.getString("BundlePackageExportWizardPage.imformationDialog.description")); //$NON-NLS-1$
			return false;
		}
	}

	private boolean isExportDirChecked() {
		return fExportDirButton.getSelection();
	}

	/**
	 * Opens an error dialog under the page's shell listing the statuses in fExportProblems that
	 * match the ERROR mask.
	 */
	private void reportProblems() {
		String title = UIExportMessages.getString("BundlePackageExportWizardPage.dialog.title"); //$NON-NLS-1$
		ErrorDialog.openError(getShell(), title, null, fExportProblems, IStatus.ERROR);
	}

	/**
	 * Labels projects in the export list by their PDE model when PDE has one, otherwise by the
	 * project name.
	 */
	static class ExportWizardLabelProvider extends PDELabelProvider {
		final BundlePackageExportWizardPage page;
		ExportWizardLabelProvider(BundlePackageExportWizardPage page) {
			this.page = page;
		}

		private IModel getModel(IProject project) {
			return PDECore.getDefault().getModelManager().findModel(project);
		}

		public String getText(Object obj) {
			if (obj instanceof IProject) {
				IModel model = getModel((IProject) obj);
				if (model != null) {
					return super.getText(model);
				}
				return ((IProject) obj).getName();
			}
			return super.getText(obj);
		}

		public Image getImage(Object obj) {
			// Casts without a check, since the content provider supplies only IProject elements.
			IModel model = getModel((IProject) obj);
			if (model != null) {
				return super.getImage(model);
			}
			// Projects without a PDE model get the workbench's generic project icon.
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_PROJECT);
		}
	}

	/**
	 * Checkbox table holding the projects; its two buttons are wired by index to check or uncheck
	 * every row.
	 */
	static class ExportListPart extends WizardCheckboxTablePart {
		final BundlePackageExportWizardPage page;

		public ExportListPart(BundlePackageExportWizardPage page, String sectionName, String[] buttonLabels) {
			super(sectionName, buttonLabels);
			this.page = page;
		}

		public void updateCounter(int count) {
			super.updateCounter(count);
		}

		protected void buttonSelected(Button button, int index) {
			// Indices follow the order of the labels passed in by the page constructor.
			switch (index) {
				case 0 : //Select all
					handleSelectAll(true);
					break;

				case 1 : //Deselect all
					handleSelectAll(false);
					break;

				default :
					break;
			}
		}
	}

	/**
	 * Ignores the viewer input and asks the page for the project list on each call, so refreshing
	 * the viewer reads the workspace again.
	 */
	static class ExportListProvider extends DefaultContentProvider implements IStructuredContentProvider {
		final BundlePackageExportWizardPage page;

		ExportListProvider(BundlePackageExportWizardPage page) {
			this.page = page;
		}

		public Object[] getElements(Object parent) {
			return page.getListProjects();
		}
	}
}
