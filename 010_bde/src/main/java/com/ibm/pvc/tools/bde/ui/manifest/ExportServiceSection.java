/*
 * Edits the Export-Service header of a bundle manifest inside a PDE form editor section. The
 * table's content provider lazily parses that header into the shared exportServices vector of
 * names. Add offers interfaces implemented by non-abstract types found in the project's own
 * packages and in packages reached through Import-Package or Require-Bundle. Add and Remove change
 * the vector and the table, then rebuild the whole header from the vector. refresh() sets the
 * vector to null so that the next getElements call parses the manifest again. Model and
 * input-context listeners trigger refreshes and switch the buttons on and off.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipseLogMessages;
import com.ibm.pvc.tools.bde.BdeEclipsePlugin;
import com.ibm.pvc.tools.bde.internal.util.JavaModelInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.ExportPackageDescription;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.pde.core.IModelChangedEvent;
import org.eclipse.pde.core.IModelChangedListener;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.bundle.BundlePluginBase;
import org.eclipse.pde.internal.core.ibundle.IBundle;
import org.eclipse.pde.internal.core.ibundle.IBundleModel;
import org.eclipse.pde.internal.core.ibundle.IBundlePluginModelBase;
import org.eclipse.pde.internal.ui.editor.PDEFormPage;
import org.eclipse.pde.internal.ui.editor.TableSection;
import org.eclipse.pde.internal.ui.editor.context.IInputContextListener;
import org.eclipse.pde.internal.ui.editor.context.InputContext;
import org.eclipse.pde.internal.ui.editor.context.InputContextManager;
import org.eclipse.pde.internal.ui.elements.DefaultTableProvider;
import org.eclipse.pde.internal.ui.parts.TablePart;
import org.eclipse.pde.internal.core.search.PluginJavaSearchUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

public class ExportServiceSection extends TableSection
                    implements IModelChangedListener, IInputContextListener {
    
	/**
	 * Viewer of the table part; it is set in createClient, so every handler that uses it assumes
	 * createClient has already run.
	 */
	private TableViewer exportServiceTable;
    /**
     * Names of the exported services, in the order shown and written. It is null until the content
     * provider fills it, and refresh() sets it back to null.
     */
    private Vector exportServices;
    
    public ExportServiceSection(PDEFormPage page, Composite parent) {
        // The button labels fix the indices that buttonSelected and setButtonEnabled use: 0 is Add
        // and 1 is Remove.
        super(page, parent, Section.DESCRIPTION, new String[] { BdeEclipsePlugin.getResourceString("ExportServiceSection.Add"),
                                                                BdeEclipsePlugin.getResourceString("ExportServiceSection.Remove") });
        getSection().setText(BdeEclipsePlugin.getResourceString("ExportServiceSection.Title"));
        getSection().setDescription(BdeEclipsePlugin.getResourceString("ExportServiceSection.Description"));
        // Rows cannot be edited in place; changes are made only through the Add and Remove
        // buttons.
        getTablePart().setEditable(false);
    }
    
    protected void createClient(Section section, FormToolkit toolkit) {
        Composite container = createClientContainer(section, 2, toolkit);
        
        createViewerPartControl(container, SWT.MULTI, 2, toolkit);
        
        // The viewer is taken from the concrete TablePart so providers and a sorter can be
        // attached to it.
        exportServiceTable = ((TablePart) getTablePart()).getTableViewer();
        exportServiceTable.setContentProvider(new ExportServiceContentProvider(this));
        exportServiceTable.setLabelProvider(new ExportServiceLabelProvider(this));
        // A plain ViewerSorter orders the rows by their label text, so the table order can differ
        // from the header order.
        exportServiceTable.setSorter(new ViewerSorter());
        
        toolkit.paintBordersFor(container);
        section.setClient(container);
        // Runs after the viewer exists, because initialize sets its input and changes button
        // state.
        initialize();
    }
    
    protected void selectionChanged(IStructuredSelection selection) {
         Object[] objects = selection.toArray();
         // Enables Remove exactly when at least one row is selected; the Add button is left as it
         // is.
         getTablePart().setButtonEnabled(1, objects.length > 0);
    }
      
    protected void buttonSelected(int index) {
        switch (index) {
        case 0:
            handleAdd();
            break;
        case 1:
            handleDelete();
            break;
        }
    }
    
    protected void handleDelete() {
        // Rows are removed from the viewer first; the vector and manifest header are then changed
        // to match.
        Object[] objects = ((IStructuredSelection)exportServiceTable.getSelection()).toArray();
        exportServiceTable.remove(objects);
        removeExportServices(objects);
    }
    
    private void removeExportServices(Object[] objects) {
        for (int i=0; i<objects.length; i++) {
            // Table elements are the String names returned by getElements, so the cast holds for
            // any selection of this table.
            String obj = (String)objects[i];
            for (int j=0; j<exportServices.size(); j++) {
                String currObj = (String)exportServices.get(j);
                if (obj.equals(currObj)) {
                    // Stops after the first equal entry, so each selected name removes one
                    // occurrence; breaking also avoids walking indices that shifted after the
                    // removal.
                    exportServices.remove(j);
                    break;
                }
            }
        }
        writeExportServices();
    }
    
    protected void handleAdd() {
        ServiceSelectionDialog dlg = new ServiceSelectionDialog(exportServiceTable.getTable().getShell(),
                                                              new ExportServiceDialogLabelProvider(this),
                                                              getAvailableServices());
                                                          
        dlg.create();
        int status = dlg.open();
        // Cancelling the dialog leaves the vector and the manifest unchanged.
        if (status != Window.OK) return;
        Object[] services = dlg.getResult();
        
        for (int i = 0; i < services.length; i++) {        	
        	// Dialog results come from getAvailableServices, so each one is an IType; only its
        	// fully qualified name is stored.
        	IType service = (IType) services[i];
            exportServices.add(service.getFullyQualifiedName());
            exportServiceTable.add(service.getFullyQualifiedName());
        }
        
        // The header is rewritten only when something was chosen, which avoids a needless manifest
        // edit.
        if (services.length > 0) {
            writeExportServices();
        }
    }
    
    private Vector getAvailableServices() {
        IProject project = ((IPluginModelBase) getPage().getModel()).getUnderlyingResource().getProject();
        
        Vector availableServices = new Vector();
        Iterator allServices = getCandidateInterfaces(project);
        
        while (allServices.hasNext()) {
            IType curr = (IType) allServices.next();
            // Filters by name, so an interface already in the header is not offered again; for
            // example, if a.B is exported, the IType a.B is dropped from the list.
            if (!exportServices.contains(curr.getFullyQualifiedName())) {
                availableServices.add(curr);
            }
        }
        return availableServices;
    }
    
    Iterator getCandidateInterfaces(IProject project) {
        
        // A set, so an interface implemented by types in several packages appears only once in the
        // dialog.
        Set services = new HashSet();

        //get classes and interfaces from local packages
        Vector localPackageFragments = getLocalPackages(project);
        for (int i=0; i<localPackageFragments.size(); i++) {
            addCandidateInterfaces(services, (IPackageFragment)localPackageFragments.elementAt(i));
        }
        
        //get classes and interfaces from imported and required packages
        IBundle manifest = getPluginBase().getBundle();
        Vector importedPackages = new Vector();
        Vector requiredPlugins = new Vector();
        
        if (manifest != null) {
            try {
                String imports = manifest.getHeader(Constants.IMPORT_PACKAGE);
                // A missing or blank header is skipped rather than parsed.
                if (imports != null && ! imports.trim().equals("")) { //$NON-NLS-1$
                    ManifestElement[] elements = ManifestElement.parseHeader(Constants.IMPORT_PACKAGE, imports);
                    for (int i=0; i<elements.length; i++) {
                        // getValue returns the package name without attributes, so
                        // "p.q;version=1.0" becomes "p.q", which matches package fragment names
                        // later.
                        importedPackages.add(elements[i].getValue());
                    }
                }
                String dependencies = manifest.getHeader(Constants.REQUIRE_BUNDLE);
                if (dependencies != null && ! dependencies.trim().equals("")) { //$NON-NLS-1$$
                    ManifestElement[] elements = ManifestElement.parseHeader(Constants.REQUIRE_BUNDLE, dependencies);
                    for (int i=0; i<elements.length; i++) {
                        requiredPlugins.add(elements[i].getValue());
                    }
                }
            } catch (BundleException e) {
            	// On a parse failure the names gathered so far are still used for the search
            	// below.
            	BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1013E"), e); //$NON-NLS-1$
            }
        }
        
        Vector packageFragments = getPackageFragmentFromPlugins(importedPackages, requiredPlugins);
        for (int i=0; i<packageFragments.size(); i++) {
            addCandidateInterfaces(services, (IPackageFragment)packageFragments.elementAt(i));
        }
        
        return services.iterator();
    }
    
    /**
     * Collects package fragments from other active plugins. A required bundle contributes every
     * package it exports; any other bundle is included if it exports at least one imported
     * package. The plugin's own fragments visible from this project are then kept when their name
     * is imported or is exported by a required bundle. For example, if Require-Bundle lists x,
     * which exports x.api, and Import-Package lists y.api, then fragments named x.api and y.api
     * are kept.
     */
    private Vector getPackageFragmentFromPlugins(Vector importedPackages, Vector requiredPlugins) {
        Vector iPackageFragments = new Vector();
        Vector exportedPackages = new Vector();
        IPluginModelBase[] plugins = PluginRegistry.getActiveModels();
        ArrayList pluginBaseList = new ArrayList();
        for (int i = 0; i < plugins.length; i++) {
            IPluginBase plugin = plugins[i].getPluginBase();
            //the plugin itself is not interesting
            if (plugin.getId().equals(getPluginBase().getId())) continue;
            
            BundleDescription bundleDescription = plugins[i].getBundleDescription();
            
            if (bundleDescription != null) {
                boolean addedRequiredBundle = false;
                if (requiredPlugins.contains(plugin.getId())) {
                    ExportPackageDescription[] requiredPackageNames = bundleDescription.getExportPackages();
                    // A required bundle that exports nothing leaves addedRequiredBundle false, so
                    // it is still checked against the imported packages below.
                    if (requiredPackageNames.length > 0) {
                        pluginBaseList.add(plugins[i]);
                        addedRequiredBundle = true;                        
                        for (int j=0; j<requiredPackageNames.length; j++) {
                            exportedPackages.add(requiredPackageNames[j].getName());
                        }                        
                    }
                }
                if (!addedRequiredBundle) {
                    //only add non required packages
                    ExportPackageDescription[] packages = bundleDescription.getExportPackages();
                    if (packages != null) {
                        for (int j = 0; j < packages.length; j++) {
                            if (importedPackages.contains(packages[j].getName())) {
                                pluginBaseList.add(plugins[i]);
                                // One matching export is enough to include the bundle, and the
                                // break keeps it from being added twice.
                                break;
                            }
                        }
                    }
                }
            }
        }
        
        if (pluginBaseList.size() > 0) {
            IProject project = ((IPluginModelBase) getPage().getModel()).getUnderlyingResource().getProject();
            try {
                IPluginModelBase[] plugList = new IPluginModelBase[pluginBaseList.size()];
                pluginBaseList.toArray(plugList);
                IPackageFragment[] iPackageFragmentsList = PluginJavaSearchUtil.collectPackageFragments(plugList, JavaCore.create(project), true);                                            
                for (int i=0; i<iPackageFragmentsList.length; i++) {                   
                    // Fragments of included bundles whose names were neither imported nor exported
                    // by a required bundle are dropped.
                    if (importedPackages.contains(iPackageFragmentsList[i].getElementName())) {                        
                        iPackageFragments.add(iPackageFragmentsList[i]);
                    } else if (exportedPackages.contains(iPackageFragmentsList[i].getElementName())) {                        
                        iPackageFragments.add(iPackageFragmentsList[i]);
                    }                    
                }
            } catch (JavaModelException e) {
            	// On failure the method returns whatever fragments were added before the
            	// exception.
            	BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1013E"), e); //$NON-NLS-1$
            }
        }        
        return iPackageFragments;
    }
    
    /**
     * Returns the non-empty package fragments of the project's source roots and of archives inside
     * the project. On a Java model error it returns the fragments gathered up to that point.
     */
    private Vector getLocalPackages(org.eclipse.core.resources.IProject project) {
        Vector packageFragments = new Vector();
        IJavaProject jProject = JavaCore.create(project);
        try {
            IPackageFragmentRoot[] roots = jProject.getPackageFragmentRoots();
            for (int i = 0; i < roots.length; i++) {
                //only source roots and archives inside the project
                if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE 
                        || (roots[i].isArchive() && !roots[i].isExternal())) {
                   IJavaElement[] elements = roots[i].getChildren();
                   for (int j=0; j<elements.length; j++) {
                       // Children of a package fragment root are package fragments, so the cast
                       // holds for both root kinds accepted above.
                       IPackageFragment packageFragment = (IPackageFragment) elements[j];
                       //skip empty packages
                       if (packageFragment.hasChildren()) {
                           packageFragments.add(packageFragment);
                       }
                   } 
                }
            }
            return packageFragments;
        } catch (JavaModelException e) {
        	BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1013E"), e); //$NON-NLS-1$
        }        
        return packageFragments;
    }
    /**
     * Adds to services the interfaces implemented by each non-abstract type in the package, taken
     * from both binary class files and source compilation units. The two kinds are scanned in
     * separate try blocks, so an error in one still lets the other run. Default packages are
     * skipped.
     */
    void addCandidateInterfaces(Set services, IPackageFragment packageFragment) {    	
    	if (packageFragment.isDefaultPackage()) {
    		return;
    	}
    	IProject project = packageFragment.getJavaProject().getProject();
        try {
            IClassFile[] classFiles = packageFragment.getClassFiles();            
            for (int j=0; j<classFiles.length; j++) {
                // Each class file yields a single type, so nested types are reached through their
                // own class files.
                IType type = classFiles[j].getType();
                if (isValidExportServiceClass(type)) {
                    IType[] implementedInterfaces = 
                        JavaModelInterface.getJavaModelInterface().getInterfacesImplementedBy(type, project, 
                        				7);
                    for (int k=0; k<implementedInterfaces.length; k++) {
                        services.add(implementedInterfaces[k]);
                    }
                } 
            }
        } catch(JavaModelException e) {
        	BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1013E"), e); //$NON-NLS-1$
        }
        
        try {
            // Source types come from compilation units; getTypes returns only top-level types.
            ICompilationUnit[] units = packageFragment.getCompilationUnits();            
            for (int j=0; j<units.length; j++) {
                IType[] types = units[j].getTypes();
                for (int k=0; k<types.length; k++) {
                    if (isValidExportServiceClass(types[k])) {
                        IType[] implementedInterfaces = JavaModelInterface.getJavaModelInterface()
                                                                      .getInterfacesImplementedBy(types[k], project, 
                                                                         7);
                        for (int l=0; l<implementedInterfaces.length; l++) {
                            services.add(implementedInterfaces[l]);
                        }
                    }
                }
            }
        } catch(JavaModelException e) {
        	BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1013E"), e); //$NON-NLS-1$
        }
    }
    
    /**
     * A type qualifies when it is not abstract. If its flags cannot be read, the error is logged
     * and the type is rejected.
     */
    private boolean isValidExportServiceClass(IType iType) {
        try {
            return !Flags.isAbstract(iType.getFlags());
        } catch (JavaModelException e) {
        	BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1013E"), e); //$NON-NLS-1$
            return false;
        }
    }
    
    /**
     * Returns null when the model is not bundle based, for example a model without a manifest;
     * callers check for null before reaching the bundle.
     */
    private BundlePluginBase getPluginBase() {
        IPluginModelBase model = (IPluginModelBase) getPage().getModel();
        if (model.getPluginBase() instanceof BundlePluginBase)
        	return (BundlePluginBase) model.getPluginBase();            
        return null;
    }
    
    /**
     * Joins all names into one Export-Service value and sets it on the manifest; nothing is
     * written when there is no bundle manifest.
     */
    private void writeExportServices() {
        IPluginModelBase model = (IPluginModelBase)getPage().getModel();
        BundlePluginBase pluginBase = getPluginBase();
        IBundle manifest = pluginBase == null ? null : pluginBase.getBundle();
        if (manifest != null) {
            StringBuffer buff = new StringBuffer();
            if ((exportServices != null)) {
                for (int i=0; i<exportServices.size(); i++) {
                    buff.append((String)exportServices.get(i));
                    if (i < (exportServices.size()-1)) {
                        // Each separator is a comma, a line break and one space. The leading space
                        // marks the next line as a manifest continuation, so ["a.B","c.D"] becomes
                        // "a.B," then a new line " c.D".
                        buff.append(new StringBuffer(",").append(System.getProperty("line.separator")).append(" ").toString()); //$NON-NLS-2$//$NON-NLS-1$
                    }
                }
            }
            // An empty vector writes an empty string as the header value.
            manifest.setHeader(Constants.EXPORT_SERVICE, buff.toString());
        }
    }
    
    /////////////////////////////////////////////////////
    ////////////////   Event Handlers /////////////////////
    /////////////////////////////////////////////////////
    
    public void initialize() {
        IPluginModelBase model = (IPluginModelBase)getPage().getModel();
        // The content provider ignores this input and reads the exportServices vector; the input
        // only gives the viewer something to refresh.
        exportServiceTable.setInput(model.getPluginBase());

        InputContextManager contextManager = getPage().getPDEEditor().getContextManager();
        // Registers for context add and remove events, which reach bundleModeChanged when the
        // manifest context appears or goes away.
        if (contextManager != null)
            contextManager.addInputContextListener(this);
        
        if (isBundleMode())
            getBundleModel().addModelChangedListener(this);
        // Add is available only for bundle-based models; Remove stays off until a row is selected.
        getTablePart().setButtonEnabled(0, isBundleMode());
        getTablePart().setButtonEnabled(1, false);
    }
    
    private boolean isBundleMode() {
        return (getPage().getModel() instanceof IBundlePluginModelBase);
    }
    
    public void modelChanged(IModelChangedEvent e) {
        // A whole-model change marks the section stale for a deferred refresh; any other change
        // refreshes at once.
        if (e.getChangeType() == IModelChangedEvent.WORLD_CHANGED) {
            markStale();
            return;
        }
        refresh();
    }
    
    public void refresh() {
        // Must come before the viewer refresh: with the vector null, getElements parses the
        // manifest again instead of showing old names.
        exportServices = null;
        exportServiceTable.refresh();
        super.refresh();
    }

    public void contextAdded(InputContext context){
        // The id must match the one getBundleModel looks up, or mode changes would be missed.
        if (context.getId().equals("bundle-context")) //$NON-NLS-1$
            bundleModeChanged((IBundleModel)context.getModel(), true);            
    }
    public void contextRemoved(InputContext context) {
        if (context.getId().equals("bundle-context")) //$NON-NLS-1$
            bundleModeChanged((IBundleModel)context.getModel(), false);                        
    }
    
    /**
     * Keeps the listener and buttons in step with whether a manifest context exists. When the
     * manifest context is removed, the listener is detached, both buttons are disabled, and the
     * rows are cleared without changing the header.
     */
    private void bundleModeChanged(IBundleModel model, boolean add) {
        if (add) {
            getTablePart().setButtonEnabled(0, true);
            getTablePart().setButtonEnabled(1, false);
            model.addModelChangedListener(this);
        } else {
            model.removeModelChangedListener(this);  
            getTablePart().setButtonEnabled(0, false);
            getTablePart().setButtonEnabled(1, false);
            if (exportServices.size() > 0) {
                Object[] objects = exportServices.toArray();
                exportServiceTable.remove(objects);                
                // Only the in-memory list is emptied; writeExportServices is not called here.
                exportServices.removeAllElements();
            }
        }
    }
    
    /**
     * Monitored file additions need no action in this section.
     */
    public void monitoredFileAdded(IFile file) {
    }
    
    public boolean monitoredFileRemoved(IFile file) {
        // Returning false reports that this section did not handle the removal.
        return false;
    }
    
    protected void fillContextMenu(IMenuManager manager) {
        // Context menu contents are supplied by the editor's contributor.
        getPage().getPDEEditor().getContributor().contextMenuAboutToShow(manager);
    }
    
    ///////////////////////////////////////////////
    ///////////   Content Providers Classes ////////////////
    ///////////////////////////////////////////////
    
    static class ExportServiceContentProvider extends DefaultTableProvider {
        
        /**
         * Back-reference that gives the provider access to the section's vector and manifest
         * lookup.
         */
        final ExportServiceSection exportSection;
        
        ExportServiceContentProvider(ExportServiceSection exportSection) {
            this.exportSection = exportSection;
        }
        
        public Object[] getElements(Object parent) {
            // Parses only when the vector is null, so later calls reuse the list that Add and
            // Remove changed.
            if (exportSection.exportServices == null)
                createExportObjects();
            return exportSection.exportServices.toArray();
        }
        
        private void createExportObjects() {
            
            // The vector is created before the early returns, so getElements gets an empty array
            // instead of a null when there is no bundle, manifest or header.
            exportSection.exportServices = new Vector();
            
            BundlePluginBase pluginBase = exportSection.getPluginBase();
            if (pluginBase == null) return;
            IBundle manifest = pluginBase.getBundle();
            
            if (manifest == null) return;
            try {
                String exportHeader = manifest.getHeader(Constants.EXPORT_SERVICE);
                if (exportHeader == null || exportHeader.trim().equals(""))
                    return;
                // Splits the header at commas; for example, "a.B, c.D" yields the names a.B and
                // c.D in that order.
                ManifestElement[] elements = ManifestElement.parseHeader(Constants.EXPORT_SERVICE, exportHeader);
                for (int i=0; i<elements.length; i++) {
                	String name = elements[i].getValue();
                	exportSection.exportServices.add(name);
                }
            } catch (BundleException e) {
            	// A parse error happens before the loop adds anything, so the vector stays empty
            	// and the table shows no rows.
            	BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1013E"), e); //$NON-NLS-1$
            }
        }
    }
    
    ///////////////////////////////////////////////
    ///////////   Label Providers Classes ////////////////
    ///////////////////////////////////////////////
    
    static class ExportServiceLabelProvider extends LabelProvider implements ITableLabelProvider {
        
        final ExportServiceSection exportSection;
               
        ExportServiceLabelProvider(ExportServiceSection exportSection) {
            this.exportSection = exportSection;
        }
              
       
        public String getColumnText(Object obj, int index) {
            // Elements are the stored String names, so their text is the name itself.
            return obj.toString();
        }
        
        public Image getColumnImage(Object obj, int index) {
            // Every row in every column shows the same shared JDT image.
            return JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.int_obj.gif");
        }
    }
    
    static class ExportServiceDialogLabelProvider extends LabelProvider {
        
        final ExportServiceSection exportSection;
        
        ExportServiceDialogLabelProvider(ExportServiceSection exportSection) {
            this.exportSection = exportSection;
        }
        
        public Image getImage(Object element) {
        	return JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.int_obj.gif");
        }
        
        public String getText(Object element) {
            // Dialog elements are ITypes and are labelled by their fully qualified name, the same
            // form stored in the header.
            IType service = (IType) element;
        	return service.getFullyQualifiedName();
        }
    }

    public void dispose() {
        // Detaches from the bundle model when the manifest context can still be found.
        IBundleModel bundleModel = getBundleModel();
        if (bundleModel != null)
            bundleModel.removeModelChangedListener(this);
        super.dispose();
    }

    /**
     * Looks up the manifest context by id and returns its model, or null when there is no context
     * manager or no such context.
     */
    IBundleModel getBundleModel() {
        InputContextManager contextMgr = getPage().getPDEEditor().getContextManager();
        if (contextMgr == null)
            return null;
        InputContext inputContext = contextMgr.findContext("bundle-context"); //$NON-NLS-1$
        if (inputContext != null) 
            return (IBundleModel)inputContext.getModel();
        return null;
    }
    
    public boolean doGlobalAction(String actionId) {
        // Only the global Delete action is handled, by removing the selected rows; false lets the
        // editor handle every other action.
        if (actionId.equals(ActionFactory.DELETE.getId())) {
            handleDelete();
            return true;
        }
        return false;
    }

}
