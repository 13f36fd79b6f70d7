package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipseLogMessages;
import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.pde.core.IModelChangedEvent;
import org.eclipse.pde.core.IModelChangedListener;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * This class implements the Import Service section of the manifest editor. This
 * section is enabled via the bundle mode switch on plug-in
 * manifests.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ImportServiceSection extends TableSection implements IModelChangedListener, IInputContextListener 
{

	private TableViewer importServiceTable;
	private Vector importServices;	
	
	/**
	 * Create an ImportServiceSection with the specified page and parent composite.
	 * 
	 * @param page
	 * @param parent
	 */
	public ImportServiceSection(PDEFormPage page, Composite parent) 
	{
		super(page, parent, Section.DESCRIPTION, new String[] {
				BdeEclipsePlugin.getResourceString("ImportServiceSection.Add"),
				BdeEclipsePlugin.getResourceString("ImportServiceSection.Remove")
		});
		getSection().setText(BdeEclipsePlugin.getResourceString("ImportServiceSection.Title"));
		getSection().setDescription(BdeEclipsePlugin.getResourceString("ImportServiceSection.Description"));		
		// Rows cannot be edited in place. Entries change only through Add and Remove.
		getTablePart().setEditable(false);		
	}

    /**
     * Overrides parent method to create the import service table viewer with button selection handling.
     * 
     *  @param section 
     *  @param toolkit
     */
    protected void createClient(Section section, FormToolkit toolkit)
    {
        Composite container = createClientContainer(section, 2, toolkit);
        createViewerPartControl(container, SWT.MULTI, 2, toolkit);        
        importServiceTable = ((TablePart)getTablePart()).getTableViewer();
        importServiceTable.setContentProvider(new ImportServiceContentProvider(this));
        importServiceTable.setLabelProvider(new ImportServiceLabelProvider(this));
		// The default ViewerSorter orders rows by their label text.
		importServiceTable.setSorter(new ViewerSorter());	      
        toolkit.paintBordersFor(container);
        section.setClient(container);        
        initialize();            
    }	

	protected void selectionChanged(IStructuredSelection selection) 
	{
		Object[] selectedObjects = selection.toArray();		
		// Remove is enabled only while at least one row is selected.
		getTablePart().setButtonEnabled(1, selectedObjects.length > 0);
	}
	
	protected void buttonSelected(int index) 
	{
		// Button indices follow the label order given to the constructor: 0 is Add, 1 is Remove.
		if (index == 0) 
		{
			handleAdd();
		} 
		else if (index == 1) 
		{
			handleDelete();
		}
	}	

	/**
	 * Handles import service deletion. Removes the services in
	 * the selected rows and removes them from the import service table.
	 */
	protected void handleDelete() 
	{
		// The table rows go first, then the list entries, and then the header is rewritten from
		// the remaining list.
		Object[] selections = ((IStructuredSelection)importServiceTable.getSelection()).toArray();		
		importServiceTable.remove(selections);		
		removeImportServices(selections);
	} 

	/**
	 * Remove the specified import services from the import services list.
	 * 
	 * @param serviceNames
	 */
	private void removeImportServices(Object[] serviceNames)
	{
		String service;
		for (int i = 0; i < serviceNames.length; i++) {
			// find the service by name in the import services list
			service = (String)serviceNames[i];			
			for (int j = 0; j < importServices.size(); j++) {
				// Only the first matching entry is removed for each selected name.
				if (service.equals(importServices.get(j))) {
					importServices.remove(j);
					break;
				}				
			}			
		}		
		// Write the Import-Service header to the manifest
		writeImportServices();
	}
	
	protected void handleAdd() 
	{	
		ImportServiceDialogLabelProvider labelProvider = new ImportServiceDialogLabelProvider(this);
		Vector services = getAvailableServices();		
		ServiceSelectionDialog selectionDialog = new ServiceSelectionDialog(importServiceTable.getTable().getShell(), labelProvider, services);
		selectionDialog.create();		
		// The header is rewritten only when the dialog was confirmed and at least one service was
		// chosen.
		if (selectionDialog.open() == Dialog.OK) 
		{
			Object[] selectedServices = selectionDialog.getResult();			
			String service;
			for (int i = 0; i < selectedServices.length; i++) 
			{
				service = (String)selectedServices[i];
				// The dialog offers only names not already in importServices, so these adds bring
				// in no duplicates.
				importServices.add(service);
				importServiceTable.add(service);
			}
			// Check to see if services were selected			
			if (selectedServices.length > 0) 
			{
				// Write the Import-Service header to the manifest				
				writeImportServices();
			}
		}				
	}

	/**
	 * This method is used to gather all currently published services from all
	 * currently installed bundles. All currently imported services are filtered out.
	 * 
	 * @return vector of OSGi services currently published by other bundles
	 */
	private Vector getAvailableServices()
	{
		// Get the model manager from plug-in manager
		Vector services = new Vector();
		IPluginModelBase[] models = PluginRegistry.getActiveModels();		
		for (int i = 0; i < models.length; i++) {
			// ignore this models services
			if (models[i].getPluginBase().getId().equals(getPluginBase().getId()))				
				continue;
			BundleDescription desc = models[i].getBundleDescription();
			if (desc != null) {
				getExportedServicesFromPlugin(desc.getLocation(), services);
			}
		}
		return services;
	}

	/**
	 * Uses the provided plug-in root location to construct the location of the 
	 * manifest file and parse it for the Export-Service header.
	 * 
	 * @param rootLocation
	 * @param services
	 */
	private void getExportedServicesFromPlugin(String rootLocation, Vector services)
	{		
		Object headerValue = null;
		String exportedServices = null;
		try {
			// The location is used as a directory root. When no manifest file exists under it, the
			// FileNotFoundException below is ignored and the bundle adds nothing.
			File manifestFile = new File(rootLocation, "META-INF/MANIFEST.MF");
			if (manifestFile != null) {
				FileInputStream inputStream = new FileInputStream(manifestFile);
				if (inputStream != null) {
					try {
						Manifest manifest = new Manifest(inputStream);
						exportedServices = manifest.getMainAttributes().getValue(Constants.EXPORT_SERVICE);							
					} finally {
						// The stream is closed even when the manifest fails to parse.
						inputStream.close();
					}
				}
			}
			// Blank headers are skipped before parseHeader is called.
			if (exportedServices != null && !exportedServices.trim().equals("")) {								
				ManifestElement[]  elements = ManifestElement.parseHeader(Constants.EXPORT_SERVICE, exportedServices);				
				for (int i = 0; i < elements.length; i++) {
					headerValue = elements[i].getValue();
					// don't add to available list if already imported or already added to list
					if (!importServices.contains(headerValue) && !services.contains(headerValue)) {
						services.add(elements[i].getValue());
					}
				}
			}
		} catch (FileNotFoundException fnfe) {
			// ignore
		} catch (IOException ioe) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1014E"), ioe);			
		} catch (BundleException be) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1014E"), be);			
		}				
	}
	
	// This returns null when the page model is not bundle-based. Callers that write or read
	// headers return early on null.
	private BundlePluginBase getPluginBase() 
	{
		IPluginModelBase model = (IPluginModelBase)getPage().getModel();
		if (model.getPluginBase() instanceof BundlePluginBase) {
			return (BundlePluginBase)model.getPluginBase();
		} else {
			return null;
		}
	}
	
	/**
	 * Once the user has selected any import services from the service
	 * selection dialog, call this method to write the Import-Service
	 * header with the new values.
	 */
	private void writeImportServices() 
	{	
		BundlePluginBase base = getPluginBase();
		if (base == null) {
			return;
		}		
		IBundle bundle = base.getBundle();		
		if (bundle != null)
		{
			// Create the import service header values
			StringBuffer buffer = new StringBuffer();
			if (importServices != null) {
				for (int i = 0; i < importServices.size(); i++) {
					buffer.append((String)importServices.get(i));
					if (i < importServices.size() - 1) {
						// Entries are joined with a comma, the platform line separator and one
						// space, so each later name sits on a manifest continuation line. For
						// example, "a" and "b" on Unix give "a,\n b".
						buffer.append(new StringBuffer(",").append(System.getProperty("line.separator")).append(" ").toString());
					}
				}
			}
			// An empty list writes the header with an empty string as its value.
			bundle.setHeader(Constants.IMPORT_SERVICE, buffer.toString());
		}
	}

	/**
	 * Initialize the section with content from model.
	 */
    public void initialize()
    {
    	IPluginModelBase model = (IPluginModelBase)getPage().getModel();
    	importServiceTable.setInput(model.getPluginBase());            	
    	InputContextManager manager = getPage().getPDEEditor()
    		.getContextManager();
    	if (manager != null)
    	{
    		manager.addInputContextListener(this);
    	}            
		// Register model listener
        if (isBundleMode()) 
        {
            // The model listener is registered only in bundle mode. Otherwise the Add button stays
            // disabled.
            getBundleModel().addModelChangedListener(this);
			getTablePart().setButtonEnabled(0, true); 					
        } else 
        {
			getTablePart().setButtonEnabled(0, false);        	
        }
		// Remove starts disabled because nothing is selected yet.
		getTablePart().setButtonEnabled(1, false);                	
    }
    
	private boolean isBundleMode() 
	{
		return getPage().getModel() instanceof IBundlePluginModelBase;
	}
	
    public void modelChanged(IModelChangedEvent e)
    {
    	// A WORLD_CHANGED event only marks the section stale. Other changes refresh it at once.
    	if (e.getChangeType() == IModelChangedEvent.WORLD_CHANGED)
    		markStale();
    	else
    		refresh();    	
    }
    
    public void refresh() 
    {
    	// Clearing the list first makes the content provider rebuild it from the Import-Service
    	// header on the next getElements call, so this must come before the table refresh.
    	importServices = null;
    	importServiceTable.refresh();
        super.refresh();
    }
    
    public void contextAdded(InputContext context) 
    {
        // The same "bundle-context" id is looked up in getBundleModel. Adding or removing that
        // context switches the section in or out of bundle mode.
        if (context.getId().equals("bundle-context")) 
        {
        	bundleModeChanged((IBundleModel)context.getModel(), true);
        }
    }

    public void contextRemoved(InputContext context) 
    {
        if (context.getId().equals("bundle-context")) 
        {
        	bundleModeChanged((IBundleModel)context.getModel(), false);
        }
    }
    
    private void bundleModeChanged(IBundleModel model, boolean added) 
    {
        if (added) 
        {
			// Entering bundle mode enables Add and starts listening to the bundle model. Remove
			// waits for a selection.
			getTablePart().setButtonEnabled(0, true);
			getTablePart().setButtonEnabled(1, false);            
            model.addModelChangedListener(this);
        } else 
        {
            // Leaving bundle mode clears the list and the table in memory only.
            // writeImportServices is not called, so the manifest header is not rewritten here.
            model.removeModelChangedListener(this);
			getTablePart().setButtonEnabled(0, false);
			getTablePart().setButtonEnabled(1, false);            
            if (importServices.size() > 0) 
            {
            	// Delete the services in this section
    			Object[] selections = importServices.toArray();
            	importServiceTable.remove(selections);
            	importServices.removeAllElements();				
            }
        }
    }
    
    public void monitoredFileAdded(IFile file) 
    {
    	// unused
    }
    
    public boolean monitoredFileRemoved(IFile file) 
    {
    	// unused
    	return false;
    }

    protected void fillContextMenu(IMenuManager manager) 
    {
        getPage().getPDEEditor().getContributor().contextMenuAboutToShow(manager);
    }	
	
	public void dispose()
	{
		IBundleModel bundleModel = getBundleModel();
		if (bundleModel != null)
			bundleModel.removeModelChangedListener(this);
		super.dispose();
	}

	IBundleModel getBundleModel() 
	{
		// This returns null when there is no context manager or no bundle context.
		InputContextManager manager = getPage().getPDEEditor().getContextManager();		
		if (manager == null) {
			return null;
		}		
		InputContext context = manager.findContext("bundle-context");
		if (context != null) {
			return (IBundleModel)context.getModel();
		} 
		return null;
	}

	public boolean doGlobalAction(String actionId)
	{
		// The global Delete action is handled here and reported as consumed. Every other action is
		// left to the caller.
		if (actionId.equals(ActionFactory.DELETE.getId())) 
		{
			handleDelete();
			return true;
		}
		return false;
	}	

    /**
     * This class is used to provide table content for the import service table viewer.
     */
    static class ImportServiceContentProvider extends DefaultTableProvider
    {
    	final ImportServiceSection section;
    	
        ImportServiceContentProvider(ImportServiceSection section) 
        {
            this.section = section;
        }
        
        public Object [] getElements(Object parent)
        {
        	// A null list means it is stale. It is rebuilt lazily from the current header.
        	if (section.importServices == null) {
        		createImportObjects();
        	}        		 
        	return section.importServices.toArray();
        }
       
		/**
		 * Creates the list of imported services parsed from the Import-Service header.
		 */
		private void createImportObjects()
		{
			// The empty list is assigned before any early return, so callers always get a non-null
			// list, and an empty table when there is no bundle or header.
			section.importServices = new Vector();
			BundlePluginBase base = section.getPluginBase();
			if (base == null) {
				return;				
			}			
			IBundle bundle = base.getBundle();
			if (bundle == null) {
				return;
			} 
			try {
				String serviceHeader = bundle.getHeader(Constants.IMPORT_SERVICE);				
				if (serviceHeader == null || serviceHeader.trim().equals("")) {
					return;
				}
				// Parse out just the service name from the manifest element				
				ManifestElement[] elements = ManifestElement.parseHeader(Constants.IMPORT_SERVICE, serviceHeader);				
				for (int i = 0; i < elements.length; i++) {
					// getValue keeps only the service name and drops any attributes or directives
					// on the entry. Since writeImportServices writes names only, those parameters
					// are not written back.
					Object service = elements[i].getValue();
					section.importServices.add(service);	
				}							
			} catch (BundleException e) {
				BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1014E"), e);				
			}					
		}
	}
												
    /**
     * This class provides labels for the import service table viewer.
     */
    static class ImportServiceLabelProvider extends LabelProvider implements ITableLabelProvider 
    {
    	final ImportServiceSection section;
    	
    	ImportServiceLabelProvider(ImportServiceSection section) 
    	{
    		this.section = section;
    	}
    	
        public String getColumnText(Object obj, int col)
        {
        	// Elements are plain service-name strings, so the label is the name itself.
        	return obj.toString(); 
        }
        
        public Image getColumnImage(Object obj, int col) 
        {
        	return (JavaUI.getSharedImages()).getImage("org.eclipse.jdt.ui.int_obj.gif");
        }
    }

    /**
     * This class provides labels for the service selection dialog.
     */
    static class ImportServiceDialogLabelProvider extends LabelProvider 
    {
    	final ImportServiceSection section;
    	    	
    	ImportServiceDialogLabelProvider(ImportServiceSection section) 
    	{
    		this.section = section;
    	}
    	
        public Image getImage(Object obj) 
        {
        	return (JavaUI.getSharedImages()).getImage("org.eclipse.jdt.ui.int_obj.gif");
        }
        
        public String getText(Object obj) 
        {
        	return obj.toString(); 
        }        
    }
}
