/*
 * Renders one page of the profile editor as a form. PageManager chooses the page's sections from
 * the page id, and SectionFactory builds them against the shared model. The page is valid only
 * when every section's status is OK. Above the sections it keeps an error row that either shows
 * the first section error message or is hidden. createPartControl also attaches context help
 * derived from the page id.
 */
package com.ibm.pvc.tools.platformbuilder.editor;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;
import com.ibm.pvc.tools.platformbuilder.pages.PageManager;
import com.ibm.pvc.tools.platformbuilder.ui.model.PlatformBuilderModel;
import com.ibm.pvc.tools.platformbuilder.ui.section.ISection;
import com.ibm.pvc.tools.platformbuilder.ui.section.Section;
import com.ibm.pvc.tools.platformbuilder.ui.section.SectionFactory;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.EditorWidgetFactory;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.IWidgetFactory;

import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.PDEPluginImages;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.help.WorkbenchHelp;

public class PlatformProfileEditorPage extends FormPage {
	
	private String id;
	private String title;
	private PlatformBuilderModel model;
	/**
	 * Filled only by createFormContent. Until then it is empty, so isValid returns true and no
	 * error is shown.
	 */
	protected Vector sections = new Vector();
	Label errorImageLabel;
	Label errorMessageLabel;
	/**
	 * The error row and its labels stay null until createFormContent runs; showErrorMessage checks
	 * parentErrorLabel to handle that case.
	 */
	Composite parentErrorLabel; 
	private static String HELP_PREFIX = "Editor_"; //$NON-NLS-1$
	boolean dirty;

	/**
	 * Leaves model null, and that null is what createFormContent passes to SectionFactory.
	 */
	public PlatformProfileEditorPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
		this.id = id;
		this.title = title;
	}

	public PlatformProfileEditorPage(FormEditor editor, String id, String title, PlatformBuilderModel model) {
		super(editor, id, title);
		this.id = id;
		this.title = title;
		this.model = model;
	}
	public void showErrorMessage(String errorMessage){
		if(parentErrorLabel!=null){
			// A non-null message replaces the label text and shows the row, while null hides it.
			if(errorMessage!=null){
				errorMessageLabel.setText(errorMessage);
				parentErrorLabel.setVisible(true);
			}
			else		
				parentErrorLabel.setVisible(false);
		}
	}
	public PlatformProfileEditorPage(String id, String title, PlatformBuilderModel model) {
		super(id, title);
		this.id = id;
		this.title = title;
		this.model = model;
	}

    /**
     * Returns a boolean indicating whether this page is valid.
     * @return True if every section on the page is valid, otherwise false.
     */
    public boolean isValid() {
        for (int i = 0; i < sections.size(); i++) {
            // Any severity other than OK, a warning included, makes the page invalid. Each entry
            // is cast to Section, so sections must hold Section objects and not merely ISection
            // ones.
            if (((Section) sections.get(i)).isValid().getSeverity() != IStatus.OK) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a cached Image object representing an error icon.
     * @return The Image for an error icon.
     */
    protected Image getErrorImage() {
        return PDEPlugin.getDefault().getLabelProvider().get(PDEPluginImages.DESC_ERROR_ST_OBJ);
    }

    /**
     * Constructs the standard form UI containing relevant sections for this page.
     * @param managed The managed form that this page is created in.
     */
	protected void createFormContent(IManagedForm managed) {
		final ScrolledForm form = managed.getForm() ;
		FormToolkit toolkit = managed.getToolkit() ;
		form.setText(title) ;

		GridLayout parentLayoutData = new GridLayout() ;
		parentLayoutData.numColumns = 1 ;
        form.getBody().setLayout( parentLayoutData ) ;

		GridData filler = new GridData(GridData.FILL_BOTH) ;
        Vector sectionIds = PageManager.getInstance().getSectionIDs(id);
        IWidgetFactory factory = new EditorWidgetFactory(toolkit) ;
        
        GridLayout errorLayout = new GridLayout();
        errorLayout.numColumns=2;
        // Built before any section so the row sits at the top of the one-column body. It is a
        // two-column grid, with the icon on the left and the message filling the rest.
        parentErrorLabel = factory.createComposite(form.getBody(),errorLayout,new GridData(GridData.FILL_HORIZONTAL));
		errorImageLabel = factory.createLabel(parentErrorLabel,"",new GridData()); //$NON-NLS-1$
		errorImageLabel.setImage(getErrorImage());
		errorMessageLabel = factory.createLabel(parentErrorLabel,"Test Error",new GridData(GridData.FILL_HORIZONTAL)); //$NON-NLS-1$
		// Placeholder text; the row is hidden at once, and showErrorMessage replaces the text
		// before the row is shown.
		errorMessageLabel.setText("Test Error"); //$NON-NLS-1$
		parentErrorLabel.setVisible(false);
        
        for (int i = 0; i < sectionIds.size(); i++) {
            // Sections are created in the order PageManager lists their ids, and each is given
            // this page before its composite is built.
            ISection s = SectionFactory.createSection((String) sectionIds.get(i),factory ,model );
            s.setEditorPage(this);
            sections.add(s);
            s.buildComposite( form.getBody() );
		}
	}	

   private Composite createSection( final IManagedForm managed, String text, String description, int nColumns){
         final ScrolledForm form = managed.getForm() ;
         FormToolkit toolkit = managed.getToolkit() ;
         org.eclipse.ui.forms.widgets.Section section = toolkit.createSection( form.getBody() , org.eclipse.ui.forms.widgets.Section.TWISTIE | org.eclipse.ui.forms.widgets.Section.EXPANDED | org.eclipse.ui.forms.widgets.Section.TITLE_BAR | org.eclipse.ui.forms.widgets.Section.DESCRIPTION ) ;
         
        section.setText(text);
        section.setDescription(description);
        toolkit.createCompositeSeparator(section);;
        
        Composite container = toolkit.createComposite(section);
        GridLayout layoutData = new GridLayout();
        layoutData.marginHeight = 0;
        layoutData.marginWidth  = 0;
        layoutData.numColumns   = nColumns;
        
        container.setLayout(layoutData);
        section.setClient(container);        

        section.addExpansionListener(new ExpansionAdapter() {
             public void expansionStateChanged(ExpansionEvent e) {
                 form.reflow(false);
             }
         });
        return container;
    }


    /**
     * Returns the visual child control of this page.
     * @return A control object.
     */
    public Control getPartControl() {
		Vector errorMessages = new Vector();

		// Each call refreshes every section's controls and then recomputes the error row, so
		// asking for the control has these side effects.
		for (int i = 0; i < sections.size(); i++) {
			ISection section = (ISection) sections.get(i);
			section.updateControl();
			if(section.getErrorMessage()!=null)
				errorMessages.add(section.getErrorMessage());
		}
		
		if(errorMessages.size()>0){
			// Only the first message is shown. For example, if the second and third sections both
			// report errors, the second section's message is the one displayed.
			showErrorMessage((String)errorMessages.get(0));
		}else{
			showErrorMessage(null);
		}
		return super.getPartControl();
    }
    
	/**
	 * Performs the same error-row update as getPartControl, but without calling updateControl on
	 * the sections.
	 */
	public void showErrorMessages() {
		Vector errorMessages = new Vector();
		for (int i = 0; i < sections.size(); i++) {
			ISection section = (ISection) sections.get(i);
			if(section.getErrorMessage()!=null)
				errorMessages.add(section.getErrorMessage());
		}
		if(errorMessages.size()>0){
			showErrorMessage((String)errorMessages.get(0));
		}else{
			showErrorMessage(null);
		}
	}
 	/*
 	 * Registers the context help for this page, keyed by the last segment of the page id.
 	 */
	public void createPartControl(Composite parent) {
	
		// The page's own controls are created before help is registered on the parent.
		super.createPartControl(parent);
		// For example, with "com.ibm.pvc.tools.builder.editor.StartupPage" the index of the last
		// dot is incremented, giving "StartupPage" and the help id DOC_PREFIX +
		// "Editor_StartupPage". With no dot, lastIndexOf gives -1, which becomes 0, so the whole
		// id is used.
		int splitIndex = id.lastIndexOf('.');
		if(id.length() > splitIndex)
			splitIndex++;
		String editor = id.substring(splitIndex);
		String cntext = HELP_PREFIX + editor ;
	     
		WorkbenchHelp.setHelp(parent, PlatformbuilderPlugin.DOC_PREFIX + cntext );
	}
}
