/*
 * Runs a new-project wizard made of a name and location page followed by five option pages, all
 * editing one shared PlatformBuilderModel. On finish it first stores a default output location in
 * the model, then creates and opens the project with an extra nature inside a workspace operation.
 * It then prepares an empty output folder, writes platform.properties saved from the model, copies
 * build.xml and eostruts.properties from bundled resources, and creates an Ant launch
 * configuration for build.xml if none exists. It runs a build when the summary page's checkbox is
 * selected. Finally it may switch perspective according to workbench preferences and the
 * finalPerspective attribute received through setInitializationData, then selects the new project.
 */
package com.ibm.pvc.tools.platformbuilder.wizard;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;
import com.ibm.pvc.tools.platformbuilder.buildplatform.BuildPlatformAction;
import com.ibm.pvc.tools.platformbuilder.pages.PlatformBuilderWizardPage;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;
import com.ibm.pvc.tools.platformbuilder.ui.model.PlatformBuilderModel;
import com.ibm.pvc.tools.platformbuilder.ui.section.SummarySection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.ant.internal.ui.launchConfigurations.AntLaunchShortcut;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.dialogs.WizardNewProjectReferencePage;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * The "New" wizard page creates a new project resource in the workbench.
 */
public class PlatformBuilderProjectWizard
    extends BasicNewResourceWizard
    implements IExecutableExtension {
    /**
     * Created in addPages. createNewProject, updateOutputLocationIfNecessary and getMainPage all
     * dereference it, so addPages must run before performFinish.
     */
    private WizardNewProjectCreationPage mainPage;
    /**
     * createNewProject adds referenced projects only when this is non-null and returns at least
     * one project.
     */
    private WizardNewProjectReferencePage referencePage;
    private PlatformBuilderWizardPage platFormPage2;
    private PlatformBuilderWizardPage startupPropsPage4;
    private PlatformBuilderWizardPage platformLangPage5;
    private PlatformBuilderWizardPage pluginsPage3;
    /**
     * fillNewProject casts the first section of this page to SummarySection and reads its checkbox
     * to decide whether to run a build.
     */
    private PlatformBuilderWizardPage summaryPage6;
    //one model object for all pages to edit
    private PlatformBuilderModel model = new PlatformBuilderModel();
    private IProject project;

    private static final String gSep = File.separator;

    private static final String ORG_OSGI_FRAMEWORK = "org.osgi.framework";

    // cache of newly-created project
    private IProject newProject;

    /**
     * Filled by setInitializationData from the extension declaration. performFinish passes it to
     * updatePerspective, which does nothing when it is null.
     */
    private IConfigurationElement configElement;

    /**
      * Creates a wizard for creating a new project resource in the workspace.
      */
    public PlatformBuilderProjectWizard() {
        super();
        IDialogSettings workbenchSettings =
            ((AbstractUIPlugin) Platform.getPlugin(PlatformUI.PLUGIN_ID))
                .getDialogSettings();
        // Reuses the dialog settings section named "BasicNewProjectResourceWizard" and creates it
        // on first use, so setDialogSettings never receives null.
        IDialogSettings section =
            workbenchSettings.getSection("BasicNewProjectResourceWizard");
        if (section == null)
            section =
                workbenchSettings.addNewSection("BasicNewProjectResourceWizard");
        setDialogSettings(section);
    }

    /**
     * Adds the pages of this wizard.
     */
    public void addPages() {
        // The order of the addPage calls sets the page order: name page, platform options, custom
        // plugins, startup options, languages, then summary.
        mainPage =
            new PlatformBuilderProjectCreationPage("BasicNewProjectPage");
        mainPage.setTitle(
            ESWEBuilderMessages.getString("ProjectCreationPage.PageTitle"));
        mainPage.setDescription(
            ESWEBuilderMessages.getString("ProjectCreationPage.PageDescription"));
        addPage(mainPage);

        // All five option pages receive the same model instance, so edits made on any page are
        // present when fillNewProject saves the model.
        platFormPage2 =
            new PlatformBuilderWizardPage(
                "Page.PlatformOptions",
                model,
                new GridLayout());
        pluginsPage3 =
            new PlatformBuilderWizardPage(
                "Page.CustomSystemPlugins",
                model,
                new GridLayout());
        startupPropsPage4 =
            new PlatformBuilderWizardPage(
                "Page.StartupOptions",
                model,
                new GridLayout());
        platformLangPage5 =
            new PlatformBuilderWizardPage(
                "Page.PlatformLanguages",
                model,
                new GridLayout());        
        summaryPage6 = 
            new PlatformBuilderWizardPage(
                "Page.Summary",
                model,
                new GridLayout());

        addPage(platFormPage2);
        addPage(pluginsPage3);
        addPage(startupPropsPage4);
        addPage(platformLangPage5);
        addPage(summaryPage6);
    }

    /**
     * Creates a project resource handle for the current project name field
     * value. The project handle is created relative to the workspace root.
     * <p>
     * This method could be called on an empty project name. Clients should
     * not call.
     * </p>
     * 
     * @return the new project resource handle
     */
    private IProject createNewProject() {
        // After a successful creation the cached handle is returned, so a second finish does not
        // try to create the project again.
        if (newProject != null)
            return newProject;

        // get a project handle
        final IProject newProjectHandle = mainPage.getProjectHandle();

        // get a project descriptor
        IPath newPath = null;
        // With a custom location, the path is the chosen location plus a separator plus the
        // project name. For example, location /work and name demo give /work/demo. With defaults,
        // no location is set and the workspace default applies.
        if (!mainPage.useDefaults()) {
            newPath =
                mainPage
                    .getLocationPath()
                    .append(System.getProperties().getProperty("file.separator"))
                    .append(newProjectHandle.getName());
        }
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        final IProjectDescription description =
            workspace.newProjectDescription(newProjectHandle.getName());
        if (!mainPage.useDefaults()) {
            description.setLocation(newPath);
        }
        // add the platform builder nature and the referenced projects if provided
        String[] existingNatures = description.getNatureIds();
        String[] natures = new String[existingNatures.length + 1];
        System.arraycopy(existingNatures, 0, natures, 0, existingNatures.length);
        natures[existingNatures.length] = "com.ibm.eswe.builder.eswenature";
        description.setNatureIds(natures);
        if (referencePage != null) {
            IProject[] refProjects = referencePage.getReferencedProjects();
            if (refProjects.length > 0)
                description.setReferencedProjects(refProjects);
        }

        // create the new project operation
        WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
            protected void execute(IProgressMonitor monitor)
                throws CoreException {
                createProject(description, newProjectHandle, monitor);
            }
        };

        // run the new project creation operation
        try {
            getContainer().run(true, true, op);
        } catch (InterruptedException e) {
            // Interruption returns null without caching a handle, so performFinish returns false
            // and the wizard stays open.
            return null;
        } catch (InvocationTargetException e) {
            // ie.- one of the steps resulted in a core exception	
            Throwable t = e.getTargetException();
            // A CASE_VARIANT_EXISTS status gets a dedicated message; any other CoreException shows
            // its own status. Non-core throwables are logged to the workbench UI plugin's log and
            // reported as an internal error.
            if (t instanceof CoreException) {
                if (((CoreException) t).getStatus().getCode()
                    == IResourceStatus.CASE_VARIANT_EXISTS) {
                    MessageDialog.openError(
                        getShell(),
                        "Creation Problems",
                        "The underlying file system is case insensitive. There is an existing project which conflicts ");
                } else {
                    ErrorDialog.openError(
                        getShell(),
                        "Creation Problems",
                        null,
                        ((CoreException) t).getStatus());
                }
            } else {
                // CoreExceptions are handled above, but unexpected runtime exceptions and errors may still occur.
                Plugin pluginDescriptor = Platform.getPlugin(PlatformUI.PLUGIN_ID);
                Status errorStatus =
                    new Status(
                        Status.ERROR,
                        PlatformUI.PLUGIN_ID,
                        0,
                        t.toString(),
                        t);
                ILog log = pluginDescriptor.getLog();
                log.log(errorStatus);
                MessageDialog.openError(getShell(), "Creation Problems", "Internal error");
            }
            // Every failure path returns null and leaves newProject unset.
            return null;
        }

        // The handle is cached only after the operation has finished without exception.
        newProject = newProjectHandle;

        return newProject;
    }

    /**
     * Creates a new project resource with the selected name.
     * <p>
     * In normal usage, this method is invoked after the user has pressed OK
     * on the wizard; the enablement of the OK button on the pages
     * assures that the name will be valid.
     * </p>
     * 
     * @param description the project description
     * @param projectHandle the project handle
     * @throws CoreException if creation failed
     * @throws OperationCanceledException if canceled
     */
    final void createProject(
        IProjectDescription description,
        IProject projectHandle,
        IProgressMonitor monitor)
        throws CoreException, OperationCanceledException {
        try {

            // Work is split into 2000 units: 1000 go to create and 1000 to open, each through its
            // own SubProgressMonitor.
            monitor.beginTask("", 2000);

            projectHandle.create(description, new SubProgressMonitor(monitor, 1000));

            // Cancellation is checked between the two steps. A cancel at this point leaves the
            // project created but not opened.
            if (monitor.isCanceled())
                throw new OperationCanceledException();

            projectHandle.open(new SubProgressMonitor(monitor, 1000));

        } finally {
            // The monitor is finished in finally, so done() is reached even when create or open
            // throws.
            monitor.done();
        }
    }

    /**
     * @return the newly created project, or <code>null</code> if none was created
     */
    public IProject getNewProject() {
        // Null until createNewProject succeeds.
        return newProject;
    }

    /**
     * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        super.init(workbench, currentSelection);
        // Required because createNewProject and the optional build both run operations through the
        // container with progress reporting.
        setNeedsProgressMonitor(true);
        setWindowTitle(ESWEBuilderMessages.getString("ProjectCreationPage.WizardTitle"));
    }

    private static String PAGE_PROBLEMS_TITLE = "Problems Opening Page";
    /**
     * Tries the cheapest option first. It returns if there is no active window or if the active
     * page already shows the perspective. Otherwise it activates another page in the window that
     * shows it. Failing that, it opens a new page with the workspace root as input and reports a
     * WorkbenchException in an error dialog.
     */
    private static void openInNewPage(IPerspectiveDescriptor desc) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();

        if (window == null)
            return;

        IWorkbenchPage page = window.getActivePage();
        if (page != null) {
            IPerspectiveDescriptor perspective = page.getPerspective();
            // Is the perspective we're after already being displayed?
            if (perspective != null
                && perspective.getId().equals(desc.getId()))
                return;
        }

        // Is the perspective we're after already available elsewhere in this window?
        IWorkbenchPage pages[] = window.getPages();
        for (int index = 0; index < pages.length; index++) {
            IWorkbenchPage innerPage = pages[index];
            IPerspectiveDescriptor perspective = innerPage.getPerspective();
            if (perspective != null
                && perspective.getId().equals(desc.getId())) {
                window.setActivePage(innerPage);
                return;
            }
        }

        // All else fails, open the perspective in this window.
        try {
            window.openPage(desc.getId(), ResourcesPlugin.getWorkspace().getRoot());
        } catch (WorkbenchException e) {
            ErrorDialog.openError(
                window.getShell(),
                PAGE_PROBLEMS_TITLE,
                e.getMessage(),
                e.getStatus());
        }
    }

    private static String WINDOW_PROBLEMS_TITLE = "Problems Opening Window";
    private static void openInNewWindow(IPerspectiveDescriptor desc) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        // Opens a new workbench window on the perspective with the workspace root as input. On
        // failure, the error dialog uses the shell of the currently active window.
        try {
            workbench
                .openWorkbenchWindow(desc.getId(), ResourcesPlugin.getWorkspace().getRoot());
        } catch (WorkbenchException e) {
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            ErrorDialog.openError(
                window.getShell(),
                WINDOW_PROBLEMS_TITLE,
                e.getMessage(),
                e.getStatus());
        }
    }

    /**
      * The <code>PlatformBuilderProjectWizard</code> implementation of this 
      * <code>IWizard</code> method creates a new project resource
      * in the workspace.
      * 
      * @return whether the new project resource was
      * successfully created
      * 
      * @see IWizard
      */
    public boolean performFinish() {
        // The default output location must be in the model before fillNewProject saves the
        // model into platform.properties, so this runs first.
        updateOutputLocationIfNecessary();
        // newProject, rather than the return value, is tested next. Both are null after any
        // failure or cancellation.
        createNewProject();
        // Returning false keeps the wizard open. Files are written only into a project that was
        // actually created.
        if (newProject == null)
            return false;
        fillNewProject();
        // The perspective switch and the selection come after the files are written.
        updatePerspective(configElement);
        selectAndReveal(newProject);

        return true;
    }

    private void updateOutputLocationIfNecessary() {
        // Acts only when the model has no output.location and the project name is non-empty. The
        // value is location, separator, name, separator, "output". For example, /ws with name demo
        // and "/" gives /ws/demo/output. With a null location path, the value starts at the
        // separator: /demo/output.
        if (!model.hasProperty("output.location")) {
            StringBuffer sbLocation = new StringBuffer();
            if (!mainPage.getProjectName().equals("")) {
                mainPage.getProjectHandle();
                if (mainPage.getLocationPath() != null)
                    sbLocation.append(mainPage.getLocationPath().toOSString());
                sbLocation.append(System.getProperties().getProperty("file.separator"));
                sbLocation.append(mainPage.getProjectName());
                sbLocation.append(System.getProperties().getProperty("file.separator"));
                sbLocation.append("output");
                model.setProperty("output.location", sbLocation.toString());
            }
        }
    }

    /**
     * Swaps the perspective of the active page in place. It does nothing when there is no active
     * window or page.
     */
    private static void replaceCurrentPerspective(IPerspectiveDescriptor desc) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();

        if (window == null)
            return;

        IWorkbenchPage page = window.getActivePage();
        if (page == null)
            return;

        page.setPerspective(desc);
    }

    /* (non-Javadoc)
     * Method declared on IExecutableExtension.
     */
    public void setInitializationData(
        IConfigurationElement cfig,
        String propertyName,
        Object data) {
        // Only the configuration element is kept. updatePerspective later reads its
        // finalPerspective attribute.
        configElement = cfig;
    }

    protected void fillNewProject() {
        IProject project = getNewProject();
        try {
            // The output folder is force-deleted if present and then recreated, so it starts
            // empty. A CoreException here is only logged, and the file setup below still runs.
            IFolder eifFolder = project.getFolder("output");
            if(eifFolder.exists())
                eifFolder.delete(true, null);
            eifFolder.create(true, true, null);
        }
        catch (CoreException e) {
            PlatformbuilderPlugin.getDefault().logError(this.getClass().getName(), e);
        }
        
        String batchTargetSetting = null;
        try {
            // Encapsulate model in existing project's platform.properties
            model.setProperty("project.name", project.getName());
            // The model is saved to a temporary file, which is then streamed into the workspace
            // file so the resource is created through the workspace API. An existing
            // platform.properties is replaced. The temporary file is removed only when the JVM
            // exits.
            File aFile = File.createTempFile("tmp", ".tmp");
            model.saveToFile(aFile);
            FileInputStream aIn = new FileInputStream(aFile);
            try {
                IFile platformPropertiesFile = project.getFile("platform.properties");
                if(platformPropertiesFile.exists())
                    platformPropertiesFile.delete(true, true, null);
                platformPropertiesFile.create(aIn, true, null);
            } finally {
                // Closed in finally so the stream is released even if create throws.
                aIn.close();
            }
            aFile.deleteOnExit();

            // build.xml comes from a classpath resource packaged beside this class and replaces
            // any existing project file of that name.
            InputStream bin = this.getClass().getResourceAsStream("/com/ibm/pvc/tools/platformbuilder/build.xml");
            IFile buildRefFile = getNewProject().getFile("build.xml");
            try {
                if(buildRefFile.exists())
                    buildRefFile.delete(true, true, null);
                buildRefFile.create(bin, true, null);
            } finally {
                bin.close();
            }
            
            // A launch configuration is created only when none exists for build.xml. Its VM
            // install name and type, main type and program argument attributes are set to null
            // before saving.
            List antRefList = AntLaunchShortcut.findExistingLaunchConfigurations(buildRefFile);
            if(antRefList.isEmpty()) {
                ILaunchConfiguration ref = AntLaunchShortcut.createDefaultLaunchConfiguration(buildRefFile);
                ILaunchConfigurationWorkingCopy refWC = ref.getWorkingCopy();
                refWC.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_NAME, (String)null);
                refWC.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_INSTALL_TYPE, (String)null);
                refWC.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, (String)null);
                refWC.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, (String)null);
                refWC.doSave();
            }
            // eostruts.properties is copied from the bundled resource the same way, replacing any
            // existing file.
            bin = this.getClass().getResourceAsStream("/com/ibm/pvc/tools/platformbuilder/eostruts.properties");
            IFile eostFile = getNewProject().getFile("eostruts.properties");
            try {
                if(eostFile.exists())
                    eostFile.delete(true, true, null);
                eostFile.create(bin, true, null);
            } finally {
                bin.close();
            }
            
        } catch (IOException e) {
            e.printStackTrace();
            // IO and core failures during file setup are shown in a dialog titled with the page
            // title. The build check below still runs afterwards.
            MessageDialog.openError(
                getShell(),
                ESWEBuilderMessages.getString("ProjectCreationPage.PageTitle"),
                e.getLocalizedMessage());
        } catch (CoreException e) {
            MessageDialog.openError(
                getShell(),
                ESWEBuilderMessages.getString("ProjectCreationPage.PageTitle"),
                e.getLocalizedMessage());
            e.printStackTrace();
        }
        
        // should we autobuild?
        if( ((SummarySection)summaryPage6.getVecSection().get(0)).getBtCheck().getSelection() )
        {
            // The build file path is the project location plus build.xml, for example
            // /ws/demo/build.xml.
            String buildFile = getNewProject().getLocation().append(File.separator).append("build.xml").toOSString();
            getNewProject().getLocation().append(File.separator).append("platform.properties");
            BuildPlatformAction buildPlatformAction = 
                new BuildPlatformAction(buildFile);
            try
            {
                // The build runs through the wizard container, forked and cancellable. Its
                // failures and interruptions are only printed, and performFinish still returns
                // true.
                getContainer().run(true, true, buildPlatformAction);
            }
            catch(InvocationTargetException ite)
            {
                ite.printStackTrace();
            }
            catch(InterruptedException ie)
            {
                ie.printStackTrace();
            }
            
        }
    }

    /* (non-Javadoc)
     * Method declared on IWizard.
     */
    public boolean performCancel() {
        // Ask the user to confirm leaving the wizard
        if (MessageDialog.openQuestion(
            null,
            ESWEBuilderMessages.getString("Wizard.ConfirmExit"),
            ESWEBuilderMessages.getString("Wizard.CancelWarning"))) {
            // True lets the wizard close; false keeps it open. The confirmation dialog is opened
            // with a null parent shell.
            return true;
        }
        return false;
    }

    /**
     * @param configElement
     */
    public static void updatePerspective(IConfigurationElement configElement) {
        // Update the perspective.
        if (configElement == null)
            return;

        // Reads PROJECT_OPEN_NEW_PERSPECTIVE from the workbench UI preference store.
        // NO_NEW_PERSPECTIVE, a missing finalPerspective attribute or an unknown perspective id
        // ends the method. OPEN_PERSPECTIVE_WINDOW, OPEN_PERSPECTIVE_PAGE and
        // OPEN_PERSPECTIVE_REPLACE choose among the three helpers, and any other value does
        // nothing.
        IPreferenceStore store =
            ((AbstractUIPlugin) Platform.getPlugin(PlatformUI.PLUGIN_ID))
                .getPreferenceStore();
        String pspm =
            store.getString("PROJECT_OPEN_NEW_PERSPECTIVE");

        if (pspm.equals("NO_NEW_PERSPECTIVE"))
            return;

        String perspectiveId =
            configElement.getAttribute("finalPerspective");
        if (perspectiveId == null)
            return;

        IPerspectiveRegistry reg = PlatformUI.getWorkbench().getPerspectiveRegistry();
        IPerspectiveDescriptor desc = reg.findPerspectiveWithId(perspectiveId);
        if (desc == null) // can't find perspective
            return;

        // Create a new window if desired
        if (pspm.equals("OPEN_PERSPECTIVE_WINDOW")) {
            openInNewWindow(desc);
            return;
        }

        // Create a new page if desired
        if (pspm.equals("OPEN_PERSPECTIVE_PAGE")) {
            openInNewPage(desc);
            return;
        }

        if (pspm.equals("OPEN_PERSPECTIVE_REPLACE"))
            replaceCurrentPerspective(desc);
    }

    private void buildPlatForm() {

    }

    /**
     * Streams a file from the local file system into a new file resolved against the project
     * field. Any failure is printed and not rethrown.
     */
    private void copyFile(String sourceFileName, String targetFileName) {
        FileInputStream in = null;
        IFile targetFile = project.getFile(targetFileName);
        try {
            in = new FileInputStream(sourceFileName);
            targetFile.create(in, true, null);
            in.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CoreException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * @return Returns the mainPage.
     */
    public WizardNewProjectCreationPage getMainPage() {
        // Null until addPages has run.
        return mainPage;
    }
}
