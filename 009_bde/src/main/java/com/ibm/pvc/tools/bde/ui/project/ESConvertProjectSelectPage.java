/*
 * First page of a conversion wizard. It lists the open workspace projects that have the Java or
 * plugin nature but not the extension services nature, and lets the user pick one. A selection
 * made before the wizard opened preselects the matching project. Each selection change tells the
 * profile page which services the project requires and updates two things: completion, which needs
 * a selected project, and whether the build path option can be used. Callers read the result
 * through getSelectedProject and isBuildPathUpdated after createControl has run.
 */
package com.ibm.pvc.tools.bde.ui.project;

import com.ibm.pvc.tools.bde.project.ESModel;
import com.ibm.pvc.tools.bde.project.ExtensionServicesNature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ESConvertProjectSelectPage extends WizardPage{

	private static final String JAVA_NATURE = "org.eclipse.jdt.core.javanature"; //$NON-NLS-1$
	private static final String PDE_NATURE = "org.eclipse.pde.PluginNature"; //$NON-NLS-1$
	private static final String ES_NATURE = ExtensionServicesNature.ES_NATURE_ID;
	private IStructuredSelection selection;
	
	private TableViewer projectViewer;
	private Button buildPathButton;
	private IProject selectedProject;

	public ESConvertProjectSelectPage(IStructuredSelection selection) {
		
		super("SelectPage"); //$NON-NLS-1$
		this.selection = selection;
		
		setTitle(UIProjectMessages.getString("ESConvertProjectSelectPage.convertExistingProject")); //$NON-NLS-1$
		setDescription(UIProjectMessages.getString("ESConvertProjectSelectPage.selectProject")); //$NON-NLS-1$
		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		comp.setLayout(layout);

		Label label = new Label(comp, SWT.NONE);
		label.setText(UIProjectMessages.getString("ESConvertProjectSelectPage.availableProjects")); //$NON-NLS-1$

		projectViewer = new TableViewer(comp, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		projectViewer.getTable().setLayoutData(data);
		// The input is the workspace's project array, and the filter below hides every project
		// that isConvertableProject rejects.
		projectViewer.setContentProvider(new ArrayContentProvider());
		projectViewer.setLabelProvider(new LabelProvider(){
			public String getText(Object element) {
				return ((IProject)element).getName();
			}
			public Image getImage(Object element) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_PROJECT);
			}
		});
		projectViewer.addFilter(new ViewerFilter(){
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				return isConvertableProject((IProject)element);
			}
		});
		projectViewer.setInput(ResourcesPlugin.getWorkspace().getRoot().getProjects());

		projectViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent e){
				ISelection sel = e.getSelection();
				// An empty selection clears the project, which makes the page incomplete.
				if(sel.isEmpty())
					selectedProject = null;
				else
					selectedProject = (IProject)((IStructuredSelection)sel).getFirstElement();

				// update wizard
				setRequiredApplicationServices(selectedProject);
				validatePage();
			}
		});

		buildPathButton = new Button(comp, SWT.CHECK);
		buildPathButton.setText(UIProjectMessages.getString("ESConvertProjectSelectPage.updateJavaBuildPath")); //$NON-NLS-1$
		// Checked by default, but it only counts once validatePage has enabled it.
		buildPathButton.setSelection(true);

		
		if(selection != null){
			Object obj = selection.getFirstElement();
			IProject p = null;
			// The workbench selection may hold either a Java project or a plain project; both
			// resolve to the underlying IProject.
			if(obj instanceof IJavaProject){
				p = ((IJavaProject)obj).getProject();
			}else if(obj instanceof IProject){
				p = (IProject)obj;
			}
			// Preselects the project only if it also passes the viewer filter, and sets the field
			// directly as well.
			if(p != null && isConvertableProject(p)){
				selectedProject = p;
				IStructuredSelection sel = new StructuredSelection(p);
				projectViewer.setSelection(sel, true);
			}
		}
		
		setControl(comp);
		
		// Runs once here so the button enablement and completion reflect any preselected project.
		validatePage();
	}
	
	final boolean isConvertableProject(IProject curr){
		boolean convertable = false;
		// isOpen is checked first so hasNature is only called on open projects; a CoreException
		// makes the project count as not convertible.
		try {
			convertable = curr.isOpen() &&
			(curr.hasNature(JAVA_NATURE) || curr.hasNature(PDE_NATURE)) &&
			!curr.hasNature(ES_NATURE);
		} catch (CoreException e) {}
		return convertable;
	}
	
	public IProject getSelectedProject(){
		return selectedProject;
	}
	
	public boolean isBuildPathUpdated(){
		
		if(buildPathButton.isEnabled() && buildPathButton.getSelection())
			return true;
		else
			return false;
		
	}
	
	private void validatePage() {
		
		// The build path can be updated only for a Java project that is not a plugin project, so
		// plugin projects disable the checkbox.
		boolean buildPathUpdateable = false;
		try {
			buildPathUpdateable = 
				(selectedProject != null) && 
				(selectedProject.hasNature(JAVA_NATURE)) &&
				!selectedProject.hasNature(PDE_NATURE);
		} catch (CoreException e) {}
		
		buildPathButton.setEnabled(buildPathUpdateable);
		
		setPageComplete(selectedProject != null);
		
	}

	private void setRequiredApplicationServices(IProject project){
		// A cleared selection leaves the previously set services in place.
		if(project != null){
			// Looks the profile page up by the name its constructor registers, and assumes the
			// wizard holds that page and that it is an ApplicationProfileSelectionPage.
			ApplicationProfileSelectionPage profilePage = (ApplicationProfileSelectionPage)getWizard().getPage("profileSelectionPage"); //$NON-NLS-1$
			profilePage.setRequiredServices(ESModel.getRequiredServices(project));
		}
	}
	
}
