/*
 * Runs a profile-editor section that shows a checkbox tree with a workspace group and an external
 * group, listing either plugins or features depending on which mode radio is selected.
 * Mode-specific work (group roots, element lists, parsing saved strings, dependency expansion,
 * property keys) is delegated to the IModeSubSection held in subSection, which is swapped when the
 * mode changes. Checked leaves are written to model properties by saveSectionProperties and
 * restored by setCompositeData and loadSavedElements, while the runtime configuration's required
 * and excluded maps limit what the user can check. Two per-group counters drive the checked and
 * grayed state of the group roots. PDE model listeners refresh the tree when workspace or target
 * models change, and are removed when the parent composite is disposed; config is assigned only by
 * preExternalSelection and updateControl, and the handlers that read it depend on one of those
 * having run.
 */
package com.ibm.pvc.tools.platformbuilder.ui.section;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;
import com.ibm.pvc.tools.platformbuilder.editor.PlatformProfileEditor;
import com.ibm.pvc.tools.platformbuilder.feature.ExternalFeatureImpl;
import com.ibm.pvc.tools.platformbuilder.feature.IExternalFeature;
import com.ibm.pvc.tools.platformbuilder.profiles.IRuntimeConfiguration;
import com.ibm.pvc.tools.platformbuilder.profiles.RuntimeConfigurationRepository;
import com.ibm.pvc.tools.platformbuilder.ui.internal.ConfigurationLaunchHelper;
import com.ibm.pvc.tools.platformbuilder.ui.internal.InternalPluginParser;
import com.ibm.pvc.tools.platformbuilder.ui.listener.SectionCheckStateListener;
import com.ibm.pvc.tools.platformbuilder.ui.listener.SectionSelectionListener;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;
import com.ibm.pvc.tools.platformbuilder.ui.model.PlatformBuilderModel;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.IWidgetFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.pde.core.IModelProviderEvent;
import org.eclipse.pde.core.IModelProviderListener;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.TargetPlatform;
import org.eclipse.pde.internal.core.IFeatureModelDelta;
import org.eclipse.pde.internal.core.IFeatureModelListener;
import org.eclipse.pde.internal.core.IPluginModelListener;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.PluginModelDelta;
import org.eclipse.pde.internal.core.ifeature.IFeatureModel;
import org.eclipse.pde.internal.core.plugin.ExternalPluginModel;
import org.eclipse.pde.internal.core.plugin.WorkspacePluginModel;
import org.eclipse.pde.internal.ui.PDELabelProvider;
import org.eclipse.pde.internal.ui.PDEPluginImages;
import org.eclipse.pde.internal.ui.elements.DefaultContentProvider;
import org.eclipse.pde.internal.ui.elements.NamedElement;
import org.eclipse.pde.internal.ui.util.SWTUtil;
import org.eclipse.pde.internal.ui.wizards.ListUtil.PluginComparator;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class PluginsSection extends Section
{
  public final String ESPROJECT_NATURE_ID = ""; //$NON-NLS-1$
  /**
   * The single tree whose input is the two group roots; the check state of its leaf elements is
   * the selection that gets saved.
   */
  private CheckboxTreeViewer fPluginTreeViewer;
  private Composite parent;
  private Button btnSelectAll;
  private Button btnDeselectAll;
  private Button btnAddRequiredPlugins;
  private Button useFeature;
  private Button usePlugins;
  /**
   * Shared by the viewer and both mode subsections, so labels look the same in either mode.
   */
  private PluginLabelProvider labelProvider = new PluginLabelProvider(this);
  /**
   * pluginSection and featureSection are the two mode strategies; subSection always points at
   * whichever one is active.
   */
  private IModeSubSection pluginSection = new PluginModeSubSection(labelProvider); 
  private IModeSubSection featureSection = new FeatureModeSubSection(labelProvider);
  /**
   * Current group roots, reassigned whenever the mode changes; the content provider and the
   * counters compare against these by identity.
   */
  private NamedElement fWorkspaceElements;
  private NamedElement fExternalElements;
//  buttons
  private Button fDefaultsButton;

//  counters
  private int fNumExternalChecked = 0;
  /**
   * Counts of checked children per group, read by adjustGroupState; refreshCheckState recounts
   * them fully and handleCheckStateChanged adjusts them by one per user click.
   */
  private int fNumWorkspaceChecked = 0;
  
 
  /**
   * Active mode strategy; the constructor gives it a separate plugin-mode instance that
   * setCompositeData later replaces with pluginSection or featureSection.
   */
  IModeSubSection subSection;
  private Image fImage;
  /**
   * Set to false by initPluginsState when saved entries could not be matched to elements; validate
   * then reports them.
   */
  boolean loaded = true;
  /**
   * unloadedPlugins collects unmatched saved entries across every initPluginsState call of one
   * load and is cleared only at the start of loadSavedElements; selectedPlugins is cleared on each
   * call.
   */
  Vector unloadedPlugins = new Vector();
  Vector selectedPlugins = new Vector();
  
  IRuntimeConfiguration config;

  String id = PlatformbuilderPlugin.getDefault().getBundle().getSymbolicName();
  /**
   * Keyed by configuration object; once a configuration is present here, preWorkspaceSelection
   * does not compute its workspace exclusions again.
   */
  HashMap configExcludedWorkspaceMap = new HashMap();
  RuntimeConfigurationRepository configInstance = RuntimeConfigurationRepository.getInstance();
  /**
   * Last device OS seen; updateControl compares the model value against it to decide whether
   * dependencies must be recomputed.
   */
  String deviceOS = ""; //$NON-NLS-1$

  public PluginsSection(IWidgetFactory widgetFactory ,PlatformBuilderModel model)
  { 
    super(widgetFactory,model);
    setSectionID("Section.CustomSystemPlugins"); //$NON-NLS-1$
    subSection = new PluginModeSubSection(labelProvider);
    deviceOS = (String)model.getProperty("device.os"); //$NON-NLS-1$
  }

  /**
   * Creates the composite with created controls and widgets
   * 
   * @param parent
   *            the parent composite for this section.
   */
  public void doBuildComposite(Composite parent)
  {
    this.parent = parent;
    
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    layout.verticalSpacing = 1;
    // The two mode radios share one single-column composite above the tree and button area.
    Composite radioFeaturePlugin = widgetFactory.createComposite(parent, layout,new GridData(GridData.FILL_HORIZONTAL));
    useFeature = widgetFactory.createRadio(radioFeaturePlugin,ESWEBuilderMessages.getString("CustomSystemPlugins.FeatureSelectionMode"),new GridData(GridData.FILL_HORIZONTAL)); //$NON-NLS-1$
    usePlugins = widgetFactory.createRadio(radioFeaturePlugin,ESWEBuilderMessages.getString("CustomSystemPlugins.PluginSelectionMode"),new GridData(GridData.FILL_HORIZONTAL)); //$NON-NLS-1$
    GridLayout mainLayout = new GridLayout();
    mainLayout.numColumns = 2;
    mainLayout.verticalSpacing = 1;
    Composite mainComposite = widgetFactory.createComposite(parent, mainLayout,new GridData(GridData.FILL_BOTH));
    GridData gridData = new GridData(GridData.FILL_BOTH);
    gridData.horizontalSpan = 1;
    GridLayout treeViewerLayout = new GridLayout();
    treeViewerLayout.numColumns = 1;

    Composite  treePluginViewer = widgetFactory.createComposite(mainComposite,treeViewerLayout,gridData);
    createPluginViewer(treePluginViewer);
    
    createButtonContainer(mainComposite);
    // Must run after the viewer and buttons exist, because it attaches listeners to each of them.
    hookListeners();
    // Both listeners stay registered with the PDE model managers until the parent composite is
    // disposed, so later model changes refresh this section.
    final WorkspaceChangeListener workspaceListener = new WorkspaceChangeListener();
    final TargetPlatformChangeListener targetListener = new TargetPlatformChangeListener();
    PDECore.getDefault().getModelManager().addPluginModelListener(workspaceListener);
    PDECore.getDefault().getFeatureModelManager().addFeatureModelListener(workspaceListener);
    PDECore.getDefault().getModelManager().getExternalModelManager().addModelProviderListener(targetListener);
    parent.addDisposeListener(new DisposeListener(){
      public void widgetDisposed(DisposeEvent e) {
        PDECore.getDefault().getModelManager().removePluginModelListener(workspaceListener);
        PDECore.getDefault().getFeatureModelManager().removeFeatureModelListener(workspaceListener);
        PDECore.getDefault().getModelManager().getExternalModelManager().removeModelProviderListener(targetListener);
      }
    });
  }
  
  /**
   * Programmatic setChecked calls fire no check-state events, so the counters go stale and are
   * recounted by refreshCheckState afterwards.
   */
  protected void toggleGroups(boolean select)
  {
    handleGroupStateChanged(subSection.getWorkspaceElementRoot(), select);
    handleGroupStateChanged(subSection.getExternalElementRoot(), select);
    refreshCheckState();
  }
  
  /**
   * Clears every deselectable element (required ones stay checked), expands what remains into its
   * dependencies without a dialog, then saves the result to the model.
   */
  public void computeDependencySetNoUI(){
    toggleGroups(false);
    computeDependencySet(false);
    refreshCheckState();
    saveSectionProperties();
  }

  public void computeDependencySet(){
	  computeDependencySet(true);
  }

  /**
   * The subsection expands the checked elements into checkedMap, whose values become the new
   * checked set, and puts unresolved ids as keys in notFoundMap. The final flag is true only when
   * jvm.type equals the J2SE option, so that property must be present.
   */
  public void computeDependencySet(boolean showDialog){
    Object[] checkedElements = fPluginTreeViewer.getCheckedElements();
    TreeMap checkedMap = new TreeMap();
    TreeMap notFoundMap = new TreeMap();
    subSection.computeDependencySet((String)model.getProperty("device.os"),checkedElements,checkedMap,notFoundMap, //$NON-NLS-1$
    		model.getProperty("jvm.type").equals("PlatformOptions.J2SE")); //$NON-NLS-1$ //$NON-NLS-2$
    Object[] elements  =checkedMap.values().toArray();
    // Replaces the whole checked set, so anything missing from checkedMap, including the group
    // roots, becomes unchecked; callers refresh the counters afterwards.
    fPluginTreeViewer.setCheckedElements(elements);
    if (notFoundMap.keySet().size() > 0){
      StringBuffer sb = new StringBuffer();
      // TreeMap keys arrive sorted, so with missing ids b and a the message ends with a newline,
      // a, a newline, b.
      Object[] messageElements = notFoundMap.keySet().toArray();
      for(int i=0;i<messageElements.length;i++){
    	sb.append("\n"); //$NON-NLS-1$
        sb.append(messageElements[i]);
      }
      if (showDialog) {
    	  MessageDialog.openError(null, ESWEBuilderMessages.getString("CustomSystemPlugins.NotFoundTitle"), //$NON-NLS-1$
    			  ESWEBuilderMessages.getString("CustomSystemPlugins.NotFoundSystemPlugins") + sb.toString()); //$NON-NLS-1$
      }
    }
  }
  
  public void hookListeners(){
    // BusyIndicator shows a busy cursor while the dependency computation runs on the UI thread;
    // refreshCheckState then recounts, since setCheckedElements fired no events.
    btnAddRequiredPlugins.addSelectionListener(new  SelectionAdapter(){
      public void widgetSelected(SelectionEvent e) {
        BusyIndicator.showWhile(
          PlatformUI.getWorkbench().getDisplay(),new Runnable(){
            public void run(){
              computeDependencySet();
              refreshCheckState();
            }
          });
      }
    });
	
    btnSelectAll.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent e) {
        toggleGroups(true);
      }
    });
	
    btnDeselectAll.addSelectionListener(new SelectionAdapter(){
      public void widgetSelected(SelectionEvent e) {
        toggleGroups(false);
      }
    });
	
    // Clicking a group root is undone; required leaves are forced back to checked and excluded
    // leaves forced to unchecked, each with a message, and only other leaves update the counters.
    fPluginTreeViewer.addCheckStateListener(new ICheckStateListener(){
      public void checkStateChanged(CheckStateChangedEvent event) {
        Object element = event.getElement();
        if (element instanceof NamedElement) {
		  // Restores the state the root had before the click, because group toggling is done only
		  // through the buttons.
		  fPluginTreeViewer.setChecked(element, !event.getChecked());
        } else {
          String id = InternalPluginParser.getId(element);
          if (config.getRequiredElementMap(subSection.getConfigType()).containsKey(id)){
			fPluginTreeViewer.setChecked(element, true);
            // The message is shown only when the user tried to uncheck; checking a required leaf
            // again is silently accepted.
            if (!event.getChecked()){
	        MessageDialog.openInformation(null,ESWEBuilderMessages.getString("CustomSystemPlugins.ChangeRequiredTitle"), ESWEBuilderMessages.getString("CustomSystemPlugins.ChangeRequired")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		  }
		  else if (config.getExcludeWorkspaceElementMap(subSection.getConfigType()) != null && config.getExcludeWorkspaceElementMap(subSection.getConfigType()).containsKey(id)){
			fPluginTreeViewer.setChecked(element, false);
            MessageDialog.openInformation(null,ESWEBuilderMessages.getString("CustomSystemPlugins.ChangeExcludedTitle"), ESWEBuilderMessages.getString("CustomSystemPlugins.ChangeExcluded")); //$NON-NLS-1$ //$NON-NLS-2$
		  }
		  else {
         	handleCheckStateChanged(element, event.getChecked());
		  }
        }
      }
    });    
	
  }
	
  public CheckboxTreeViewer createPluginViewer(Composite container) {
    fPluginTreeViewer = widgetFactory.createCheckboxTreeViewer(container);
    fPluginTreeViewer.setContentProvider(new PluginContentProvider(this));
    fPluginTreeViewer.setLabelProvider(labelProvider);
    // Level 2 expands the group roots so their leaves are visible without extra clicks.
    fPluginTreeViewer.setAutoExpandLevel(2);
    GridData data = new GridData(GridData.FILL_BOTH);
    fPluginTreeViewer.getTree().setLayoutData(data);
    return fPluginTreeViewer;
  }

  public void createButtonContainer(Composite buttonContainer) {
	  
	GridLayout layout = new GridLayout();
	layout.marginWidth = 0;
	layout.marginHeight = 0;
	// The buttons sit in one column at the right of the tree and take the full height of that
	// column.
	Composite br = widgetFactory.createComposite(buttonContainer, layout, new GridData(GridData.FILL_VERTICAL));
	
	// Created with empty text and then labelled, so the dimension hint is computed from the real
	// label.
	btnSelectAll = widgetFactory.createButton(br,"",new GridData()); //$NON-NLS-1$
	btnSelectAll.setText(ESWEBuilderMessages.getString("Common.SelectAllButton")); //$NON-NLS-1$
	GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
	btnSelectAll.setLayoutData(gd);
	SWTUtil.setButtonDimensionHint(btnSelectAll);	
  
	btnDeselectAll = widgetFactory.createButton(br,"",new GridData()); //$NON-NLS-1$
	btnDeselectAll.setText(ESWEBuilderMessages.getString("Common.DeselectAllButton")); //$NON-NLS-1$
	btnDeselectAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	SWTUtil.setButtonDimensionHint(btnDeselectAll);	
  
    btnAddRequiredPlugins = widgetFactory.createButton(br,"",new GridData()); //$NON-NLS-1$
	btnAddRequiredPlugins.setText(ESWEBuilderMessages.getString("Common.AddRequiredPlugins")); //$NON-NLS-1$
	btnAddRequiredPlugins.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	SWTUtil.setButtonDimensionHint(btnAddRequiredPlugins);	

  }
  
  /**
   * The subsection splits the checked leaves into a workspace string and an external string,
   * stored under mode-specific keys, and the mode itself is recorded as feature or plugin.
   */
  public void saveSectionProperties(){
	Object[] checkedElements = fPluginTreeViewer.getCheckedElements();	
    StringBuffer workspaceElements = new StringBuffer();
    StringBuffer externalElements = new StringBuffer();
    
    subSection.saveProperties(checkedElements, workspaceElements,externalElements);
    model.setProperty(subSection.getWorkspaceKey(),workspaceElements.toString());
    model.setProperty(subSection.getExternalKey(),externalElements.toString());
    if(useFeature.getSelection()) {
    	model.setProperty("selection.mode","feature"); //$NON-NLS-1$ //$NON-NLS-2$
    } else {
    	model.setProperty("selection.mode","plugin"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  public boolean isSectionCompleted() {
    return true;
  }

  /**
   * Allows sections to set there composite data using data from the model.
   */
  public void setCompositeData(){
	// With a stored mode the radio follows isFeatureBased; otherwise plugin mode is the default
	// and the localized plugin-selection text is written as the mode.
	if (model.hasProperty("selection.mode")){ //$NON-NLS-1$
      if (model.isFeatureBased()){
      	useFeature.setSelection(true);
      	btnAddRequiredPlugins.setText(ESWEBuilderMessages.getString("Common.AddRequiredFeatures")); //$NON-NLS-1$
	  }
      else {
      	usePlugins.setSelection(true);
      	btnAddRequiredPlugins.setText(ESWEBuilderMessages.getString("Common.AddRequiredPlugins")); //$NON-NLS-1$
	  }
	}
	else {
       usePlugins.setSelection(true);
       model.setProperty("selection.mode",ESWEBuilderMessages.getString("CustomSystemPlugins.PluginSelection")); //$NON-NLS-1$ //$NON-NLS-2$
	 }
	  
	// The active subsection is picked from the radio here, because the roots, comparator and load
	// below all read subSection.
	if (useFeature.getSelection()){
	  subSection = featureSection;
	}
	else subSection = pluginSection;
	// workspace group sorts before the external group
	fPluginTreeViewer.setComparator(new PluginComparator(){
	  public int category(Object element) {
	    if (element == (subSection).getWorkspaceElementRoot())
		  return -1;
	    return 0;
	  }
	});    
	fWorkspaceElements = subSection.getWorkspaceElementRoot();
	fExternalElements = subSection.getExternalElementRoot();
	fPluginTreeViewer.setInput(new Object[]{fWorkspaceElements,fExternalElements});
	// Loading must precede validate, which reports entries the load could not resolve.
	loadSavedElements(useFeature.getSelection());
	validate();
  }
  
  /**
   * In feature mode, defaults are rebuilt from the configuration when feature.config is missing or
   * differs from runtime.configuration. In plugin mode, defaults are rebuilt only when
   * plugin.config exists and differs; when it is missing, the saved lists are restored. For
   * example, plugin.config A with runtime.configuration B rebuilds defaults, and a missing
   * plugin.config restores the saved lists.
   */
  protected void loadSavedElements(boolean isFeature){  
    unloadedPlugins.clear();
	    if (isFeature){
			  if (!model.hasProperty("feature.config") || !((String)model.getProperty("feature.config")).equals( //$NON-NLS-1$ //$NON-NLS-2$
			  	                                        model.getProperty("runtime.configuration"))){ //$NON-NLS-1$
			  	// preExternalSelection runs first because it assigns config, which
			  	// preWorkspaceSelection reads.
			  	preExternalSelection();
				preWorkspaceSelection();    
			  }
			  else {
				 if (model.hasProperty("custom.workspace.features")) //$NON-NLS-1$
				   initPluginsState(subSection.getWorkspaceElements(),(String)model.getProperty("custom.workspace.features")); //$NON-NLS-1$
				 if (model.hasProperty("runtime.system.features")) //$NON-NLS-1$
				   initPluginsState(subSection.getExternalElements(),(String)model.getProperty("runtime.system.features")); //$NON-NLS-1$
			  }		  	
	    }
	    else {
			  if (model.hasProperty("plugin.config") && !((String)model.getProperty("plugin.config")).equals( //$NON-NLS-1$ //$NON-NLS-2$
			  	                                        model.getProperty("runtime.configuration"))){ //$NON-NLS-1$
				preExternalSelection();
				preWorkspaceSelection();
			  }
			  else {
				 if (model.hasProperty("custom.workspace.plugins")) //$NON-NLS-1$
				   initPluginsState(subSection.getWorkspaceElements(),(String)model.getProperty("custom.workspace.plugins")); //$NON-NLS-1$
				 if (model.hasProperty("runtime.system.plugins")) //$NON-NLS-1$
				   initPluginsState(subSection.getExternalElements(),(String)model.getProperty("runtime.system.plugins")); //$NON-NLS-1$
			  }
	    }
	// The saved checks were applied without events, so the counters and root states are recomputed
	// here.
	refreshCheckState();
  }
  
  /**
   * Adds listeners to the controls within the composite to allow event
   * notification and inform pages if their status is complete.
   */
  protected void addCompositeListener() {

	// Added on top of the listeners from hookListeners, so each button click notifies both.
	fPluginTreeViewer.addCheckStateListener(new SectionCheckStateListener(this));    
    btnSelectAll.addSelectionListener(new SectionSelectionListener(this));
    btnDeselectAll.addSelectionListener(new SectionSelectionListener(this));
    btnAddRequiredPlugins.addSelectionListener(new SectionSelectionListener(this));
    
    // SWT also sends a selection event to the radio being deselected, so clicking the plugin radio
    // reaches this handler with getSelection false and switches to plugin mode.
    useFeature.addSelectionListener(new SectionSelectionListener(this){
      public void doEvent(SelectionEvent e){
        if (useFeature.getSelection()){
          subSection = featureSection;
          btnAddRequiredPlugins.setText(ESWEBuilderMessages.getString("Common.AddRequiredFeatures")); //$NON-NLS-1$
        }
        else {
          subSection = pluginSection;
          btnAddRequiredPlugins.setText(ESWEBuilderMessages.getString("Common.AddRequiredPlugins")); //$NON-NLS-1$
        }
        fExternalElements = subSection.getExternalElementRoot();
        fWorkspaceElements = subSection.getWorkspaceElementRoot();
        fPluginTreeViewer.setAutoExpandLevel(2);
        // New input drops previous checks, so the saved selection for the new mode is loaded right
        // after.
        fPluginTreeViewer.setInput(new Object[]{fWorkspaceElements, fExternalElements});
        loadSavedElements(useFeature.getSelection());
      }
    });     
  }
  
  /**
   * The subsection parses the saved string against the given elements, adding matches to
   * selectedPlugins and unmatched entries to unloadedPlugins, then checks each match. Because
   * unloadedPlugins accumulates, the second call of one load still sees entries added by the
   * first.
   */
  public void initPluginsState(Object[] objects, String readValue){
	  selectedPlugins.clear();
	  subSection.parse(objects,readValue,selectedPlugins,unloadedPlugins);
	  for(int i=0; i<selectedPlugins.size(); i++){
	    Object element = selectedPlugins.get(i);
	    fPluginTreeViewer.setChecked(element,true);
      }
	  // With unresolved entries inside an editor, the editor is marked dirty so the pruned
	  // selection can be saved, and loaded is cleared so validate reports them.
	  if (unloadedPlugins.size() > 0 && editorPage != null) {
		((PlatformProfileEditor)editorPage.getEditor()).setDirty(true);
		loaded=false;
	  }
   }
  
  public void validate(){
      if (!loaded && editorPage != null) {
	    final Shell parentShell = editorPage.getEditor().getSite().getShell();
        // asyncExec defers the dialog until the current UI work finishes, so it opens after the
        // section is built; loaded is not reset here.
        parentShell.getDisplay().asyncExec(new Runnable(){
          public void run(){
    		StringBuffer sb = new StringBuffer();
    		sb.append(ESWEBuilderMessages.getString("CustomSystemPlugins.NotFoundReason")); //$NON-NLS-1$
		    for(int i=0;i<unloadedPlugins.size();i++)
		    	sb.append("\n "+unloadedPlugins.get(i)); //$NON-NLS-1$
			MessageDialog.openError(parentShell,ESWEBuilderMessages.getString("CustomSystemPlugins.NotFoundTitle"),  //$NON-NLS-1$
			ESWEBuilderMessages.getString("CustomSystemPlugins.NotFoundTitle")+sb.toString()); //$NON-NLS-1$
          }
        });
	  }
  	}

  /**
   * A root is checked when any child is checked and grayed when only some are. For example, 3 of 5
   * external children gives checked and grayed, 5 of 5 gives checked only, and 0 gives neither.
   */
  private void adjustGroupState() {
    fPluginTreeViewer.setChecked(fExternalElements, fNumExternalChecked > 0);
    fPluginTreeViewer.setGrayed(
      fExternalElements,
      fNumExternalChecked > 0 && fNumExternalChecked < subSection.getExternalElements().length);

	fPluginTreeViewer.setChecked(fWorkspaceElements, fNumWorkspaceChecked > 0);
    fPluginTreeViewer.setGrayed(
      fWorkspaceElements,
      fNumWorkspaceChecked > 0 && fNumWorkspaceChecked < subSection.getWorkspaceElements().length);
  }

  /**
   * Recounts a group through the content provider and stores the count in that group's counter;
   * any group other than the workspace root is counted as external.
   */
  private int getCheckedElements(Object group) {
    Object[] children =  ((ITreeContentProvider)fPluginTreeViewer.getContentProvider()).getChildren(group);
    if (group == fWorkspaceElements) {
      fNumWorkspaceChecked = 0;
	  for(int i=0;i<children.length;i++){
	    if (fPluginTreeViewer.getChecked(children[i])) fNumWorkspaceChecked++;
	  }
	  return fNumWorkspaceChecked;
    }
    else {
	  fNumExternalChecked = 0;
	  for(int i=0;i<children.length;i++){
	    if (fPluginTreeViewer.getChecked(children[i])) {
			fNumExternalChecked++;
		}
	  }
    }
    return fNumExternalChecked;
  }

  /**
   * A plugin model without an underlying resource counts as external and one with a resource as
   * workspace; external features count as external and feature models as workspace. Any other
   * element type leaves the counters unchanged before the roots are updated.
   */
  public void handleCheckStateChanged(Object element, boolean checked) {
    if (element instanceof IPluginModelBase) {
      if (((IPluginModelBase) element).getUnderlyingResource() == null){
		if (checked) fNumExternalChecked++; else fNumExternalChecked--;
      }
      else {
		if (checked) fNumWorkspaceChecked++; else fNumWorkspaceChecked--;
	  }
     }
     if (element instanceof IExternalFeature){
		if (checked) fNumExternalChecked++; else fNumExternalChecked--;
	 }
     if (element instanceof IFeatureModel){
     	  if (checked) fNumWorkspaceChecked++; else fNumWorkspaceChecked--;
     }
     adjustGroupState();
  }

	/**
	 * Deselecting the workspace group clears its whole subtree, including required elements. Every
	 * other case sets each child only when isSelectable allows it.
	 */
	private void handleGroupStateChanged(Object group, boolean select) {
	  Object[] children = ((PluginContentProvider) fPluginTreeViewer.getContentProvider()).getChildren(group);
	  if (group == fWorkspaceElements && !select){
		fPluginTreeViewer.setSubtreeChecked(group,select);
	  }
	  else {
		  for (int i = 0; i < children.length; i++) {
			String id = InternalPluginParser.getId(children[i]);
			if (isSelectable(id,select)){ 
			  fPluginTreeViewer.setChecked(children[i], select);
			}
         }
	  }
   }
  
	/**
	 * Selecting skips ids in the configuration's exclude map, and deselecting skips ids in its
	 * required map; a null map lets every id through.
	 */
	private boolean isSelectable(String id, boolean select){
	  if (select) {
		   Map map = config.getExcludeWorkspaceElementMap(subSection.getConfigType());
		   if (map != null){
               if (map.containsKey(id)) return false;
		    }
	  }
	  else {
		    Map map = config.getRequiredElementMap(subSection.getConfigType());
			if (map != null){
		      if (map.containsKey(id)) return false;
			}
	  }
      return true;    
	}
	/**
	 * The two groups are counted independently, so their order does not matter; adjustGroupState
	 * must come last.
	 */
	public void refreshCheckState(){
      // initialize the counters
      getCheckedElements(fExternalElements);
      getCheckedElements(fWorkspaceElements);    
      adjustGroupState();
  	}
  
  /**
   * Clears the workspace checks, makes sure the configuration has an exclude map, and fills that
   * map through ConfigurationLaunchHelper only the first time a given configuration object is
   * seen.
   */
  private void preWorkspaceSelection() { 
    fPluginTreeViewer.setSubtreeChecked(subSection.getWorkspaceElementRoot(), false);
    Map excludeWorkspaceMap = config.getExcludeWorkspaceElementMap(subSection.getConfigType());
    if (excludeWorkspaceMap == null){
	  excludeWorkspaceMap =  new HashMap();
	  config.setExcludeWorkspaceElementMap(excludeWorkspaceMap, subSection.getConfigType());
    }
    List excludeElementsList = config.getExcludeElements(subSection.getConfigType());
    if (!configExcludedWorkspaceMap.containsKey(config)){
      ConfigurationLaunchHelper.filterWorkspacePlugins(excludeElementsList,excludeWorkspaceMap,subSection.getConfigType());
      configExcludedWorkspaceMap.put(config, excludeWorkspaceMap);
    }
  }
  
  /**
   * Loads the configuration named by runtime.configuration, clears the external checks, and
   * reloads the models. It then replaces the first viewer filter with one that hides excluded
   * externals and checks every required external element.
   */
  private void preExternalSelection() {
    config = configInstance.getConfigurationByName((String)model.getProperty("runtime.configuration")); //$NON-NLS-1$
    fPluginTreeViewer.setSubtreeChecked(subSection.getExternalElementRoot(), false);
    Map requiredElementMap = config.getRequiredElementMap(subSection.getConfigType());
    subSection.refreshModels();
    if (fPluginTreeViewer.getFilters().length > 0){
      fPluginTreeViewer.removeFilter(fPluginTreeViewer.getFilters()[0]);
    }
    fPluginTreeViewer.addFilter(new PluginsFilter(this, config.getExcludeExternalElementMap(subSection.getConfigType())));
    // The id array and the element array are read index by index, so the subsection must keep them
    // aligned.
    for(int i=0;i<subSection.getExternalElementsID().length;i++){
      String id = subSection.getExternalElementsID()[i];
      Object element = subSection.getExternalElements()[i];
      if (requiredElementMap.containsKey(id)){
		fPluginTreeViewer.setChecked(element, true);
      }
      else if (fPluginTreeViewer.getGrayed(element)){
		fPluginTreeViewer.setGrayChecked(element, false);
		if (editorPage != null) ((PlatformProfileEditor)editorPage.getEditor()).setDirty(true);
      }
	}
	// After saving, the configuration name is recorded under the mode's key so that
	// loadSavedElements later restores this selection instead of rebuilding it.
	saveSectionProperties();
    if (model.isFeatureBased())
    	model.setProperty("feature.config",model.getProperty("runtime.configuration")); //$NON-NLS-1$ //$NON-NLS-2$
    else
      	model.setProperty("plugin.config",model.getProperty("runtime.configuration")); //$NON-NLS-1$ //$NON-NLS-2$
    refreshCheckState();
    fPluginTreeViewer.refresh(); 
  }

  public IStatus isValid(){
	return new Status(IStatus.OK,getPluginId(),0,"",null); //$NON-NLS-1$
  }

  /**
   * When the configuration changed, the section is fully reset and dependencies recomputed.
   * Otherwise only a device OS change triggers recomputation. device.os must be non-null for
   * compareTo.
   */
  public void updateControl(){
    config = configInstance.getConfigurationByName((String)model.getProperty("runtime.configuration")); //$NON-NLS-1$
		    
	if (isConfigChanged()) {
		 preExternalSelection();
		 preWorkspaceSelection();
		 computeDependencySetNoUI();
	} else {
		String newDeviceOS = (String)model.getProperty("device.os"); //$NON-NLS-1$
	    if(newDeviceOS.compareTo(deviceOS)!=0){
	      deviceOS=newDeviceOS;
	      computeDependencySetNoUI();
	    }
	}
    subSection.refreshModels();
  }

  /**
   * Returns true when no configuration has been recorded for the current mode. Otherwise it
   * returns true only while config.sync.bundles is flagged as changed, and it clears that flag, so
   * of two calls in a row after one change, the first returns true and the second false.
   */
  public boolean isConfigChanged(){
    if (model.isFeatureBased()){
	  if (!model.hasProperty("feature.config")) //$NON-NLS-1$
	     return true;
      if (!model.getPropertyStatus("config.sync.bundles")) //$NON-NLS-1$
	    return false;
	  model.setPropertyUnchanged("config.sync.bundles"); //$NON-NLS-1$
      return true;
 	}
	else {		
      if (!model.hasProperty("plugin.config")) //$NON-NLS-1$
	    return true;
		if (!model.getPropertyStatus("config.sync.bundles")) //$NON-NLS-1$
		  return false;
	    model.setPropertyUnchanged("config.sync.bundles"); //$NON-NLS-1$
	    return true;
 	}
 }
  
  // Content provider
  static class PluginContentProvider extends DefaultContentProvider implements ITreeContentProvider {
    final PluginsSection section;
    PluginContentProvider(PluginsSection section){
      this.section = section;
    }
    public boolean hasChildren(Object element) {
      if (element instanceof IPluginModelBase) return false;
      if (element instanceof IExternalFeature) return false;
      if (element instanceof IFeatureModel) return false;
      return true;
    }
    public Object[] getChildren(Object parent) {
      if (parent == section.fExternalElements)
        return section.subSection.getExternalElements();
      if (parent == section.fWorkspaceElements)
        return section.subSection.getWorkspaceElements();
      return new Object[0];
    }
    public Object getParent(Object child) {
      if (child instanceof ExternalPluginModel) {
        return section.fExternalElements;
      }
      if (child instanceof WorkspacePluginModel)
        return section.fWorkspaceElements;
      if (child instanceof ExternalFeatureImpl)
        return section.fExternalElements;
      if (child instanceof IFeatureModel)
        return section.fWorkspaceElements;
      return null;
    }
    public Object[] getElements(Object parent) {
      return new Object[] { section.fWorkspaceElements,
        section.fExternalElements };
    }
  }
  
  // Filter hiding excluded external plugins
  static class PluginsFilter extends ViewerFilter {
    Map map;
    final PluginsSection section;
    public PluginsFilter(PluginsSection section, Map map) {
      this.section = section;
      this.map = map;
    }
    public boolean select(Viewer viewer, Object parentElement, Object element){
      if (element instanceof IPluginModelBase) {
		if (map.containsKey(((IPluginModelBase) element).getPluginBase().getId()))
		 	return false;
      }
      return true;
    }
  }

  // Label provider
  static class PluginLabelProvider extends PDELabelProvider {
    final PluginsSection section;
    PluginLabelProvider(PluginsSection section){
      this.section = section;
    }
    public String getText(Object element) {
      if (element instanceof ExternalFeatureImpl)
        return ((ExternalFeatureImpl) element).getID() + "(" + ((ExternalFeatureImpl) element).getVersion() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
      return super.getText(element);
    }
    public Image getImage(Object element) {
      if (element instanceof ExternalFeatureImpl)
        return get(PDEPluginImages.DESC_FEATURE_OBJ);
      return super.getImage(element);
    }
  }

  /**
   * A feature delta is passed on to the plugin handler as a null plugin delta, since the handler
   * ignores the delta and always refreshes in full.
   */
  class WorkspaceChangeListener implements IPluginModelListener, IFeatureModelListener {
   public void modelsChanged(IFeatureModelDelta delta) {
      modelsChanged((PluginModelDelta) null);
   }
   public void modelsChanged(PluginModelDelta delta) {
        // The plug-in delta also reports target platform changes; they refresh here as well.
        if (parent != null && !parent.isDisposed()) {
          // syncExec runs the refresh on the UI thread and blocks the notifying thread until it
          // completes; the disposed check avoids touching a closed editor.
          parent.getDisplay().syncExec(new Runnable() {
            public void run() {
            	subSection.refreshModels();
            	if (config.getExcludeWorkspaceElementMap(subSection.getConfigType()) == null)
            		config.setExcludeWorkspaceElementMap(new HashMap(), subSection.getConfigType());
		        // Recomputes the workspace exclusions for the current configuration, so newly
		        // added workspace models are filtered as well.
		        ConfigurationLaunchHelper.filterWorkspacePlugins(config.getExcludeElements(subSection.getConfigType()),
			      config.getExcludeWorkspaceElementMap(subSection.getConfigType()),subSection.getConfigType());
				fPluginTreeViewer.refresh();
                // workspace model changed
                if (editorPage != null) ((PlatformProfileEditor)editorPage.getEditor()).setDirty(true);
                refreshCheckState();
            }
          });
        }
    }
  }
  
  /**
   * Reacts only when the target platform location string differs from the last one seen, then
   * reapplies the configuration's external defaults on the UI thread.
   */
  class TargetPlatformChangeListener implements IModelProviderListener {
    String curTarget = ""; //$NON-NLS-1$
    public void modelsChanged(IModelProviderEvent event) {
        String newTarget = TargetPlatform.getLocation();
      if (!curTarget.equals(newTarget)) {
        curTarget = newTarget;
        if (parent != null && !parent.isDisposed()) {
          parent.getDisplay().syncExec(new Runnable(){
              public void run(){
              	preExternalSelection();
              }
          });
        }
      }
   } 
  }
 
}
