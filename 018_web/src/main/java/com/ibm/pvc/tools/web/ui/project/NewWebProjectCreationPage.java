/*
 * Extends the workbench new-project page with a servlet-version drop-down and a context-root
 * field. The context root mirrors the project name read from the provider until a key release
 * leaves it different from that name. From then on, the user's value is kept. validatePage accepts
 * a context root of letters, digits and '-', '_', '.', '/' before deferring to the superclass
 * checks, and names the first rejected character in the error message. Until createControl has
 * built the field, validatePage returns true.
 */
package com.ibm.pvc.tools.web.ui.project;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.pde.internal.ui.wizards.IProjectProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;

public class NewWebProjectCreationPage extends WizardNewProjectCreationPage {

	private Label servletVersionLabel = null;

	private Label contextRootLabel = null;

	private Combo servletVersionCombo = null;

	private String modContextRootVal = null;

	private String projName = null;
	
	private boolean ctxrName=true;
	
	/**
	 * Set when a key release leaves the context root unequal to the project name. Nothing shown
	 * resets it, so from then on validatePage no longer overwrites the field.
	 */
	private boolean modifiedCtxRootName=false;
	
	/**
	 * Last character that isValidCtxRootName found to be neither a letter nor a digit, kept so the
	 * error message can quote it.
	 */
	private Character aChar = null;
	
	private String pName=null;
	

	private Text contextRootText = null;
	
	private IProjectProvider provider;

	/*
	 * Web project settings
	 */
	private static final String SERVLET_VERSION_24 = UIProjectMessages.getString("NewWebProjectCreationPage.servletVersion24"); //$NON-NLS-1$

	private static final String SERVLET_VERSION_23 = UIProjectMessages.getString("NewWebProjectCreationPage.servletVersion23"); //$NON-NLS-1$
	
	/**
	 * Punctuation allowed in a context root in addition to letters and digits, filled in the
	 * constructor.
	 */
	private ArrayList ctxRootValidChars= new ArrayList();
	
	private ArrayList projNameValidChars= new ArrayList();

    public NewWebProjectCreationPage(IProjectProvider provider) {
		super("projectCreate"); //$NON-NLS-1$
		ctxRootValidChars.add(new Character('-'));
		ctxRootValidChars.add(new Character('_'));
		ctxRootValidChars.add(new Character('.'));
		ctxRootValidChars.add(new Character('/'));

		projNameValidChars.add(new Character('-'));
		projNameValidChars.add(new Character('_'));
		projNameValidChars.add(new Character('.'));
		this.provider = provider;
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		Composite container = (Composite) getControl();
		GridLayout containerLayout = new GridLayout();
		container.setLayout(containerLayout);

		// "Project Settings" group
		Group grpServerSettings = new Group(container, SWT.NONE);
		grpServerSettings.setText(UIProjectMessages.getString("NewWebProjectCreationPage.projectSettings")); //$NON-NLS-1$
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		grpServerSettings.setLayout(layout);
		grpServerSettings.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));

		// servlet version
		servletVersionLabel = new Label(grpServerSettings, SWT.LEFT | SWT.HORIZONTAL | SWT.SHADOW_NONE);
		servletVersionLabel.setText(UIProjectMessages.getString("NewWebProjectCreationPage.servletVersion")); //$NON-NLS-1$

		servletVersionCombo = new Combo(grpServerSettings, SWT.DROP_DOWN | SWT.READ_ONLY);
		servletVersionCombo.add(SERVLET_VERSION_23);
		servletVersionCombo.add(SERVLET_VERSION_24);
		// Index 1 is SERVLET_VERSION_24, the second entry added, so it is the default selection.
		servletVersionCombo.select(1);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		servletVersionCombo.setLayoutData(data);

    	// Keeps the tooltip equal to the selected version text, so a truncated entry can still be
    	// read in full.
    	servletVersionCombo.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e){
                String txt = ((Combo) e.getSource()).getText();                       
                servletVersionCombo.setToolTipText(servletVersionCombo.getText());
     
            }
     
        });

		// context root
		contextRootLabel = new Label(grpServerSettings, SWT.NONE);
		contextRootLabel.setText(UIProjectMessages.getString("NewWebProjectCreationPage.contextRoot")); //$NON-NLS-1$

		contextRootText = new Text(grpServerSettings, SWT.SINGLE | SWT.BORDER);
		contextRootText.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));
		// Each key release records the typed text and revalidates the page.
		contextRootText.addKeyListener(ctxRootNameListener);

		// context help
		setControl(container);
		WorkbenchHelp.setHelp(getControl(),
				"com.ibm.pvc.tools.web.doc.New_Web_Project_Wizard_Page_Context" //$NON-NLS-1$
				);
		// The page starts incomplete until validation passes.
		this.setPageCompleted(false);
	}
	
	public void setPageCompleted(boolean flag) {
	    super.setPageComplete(flag);
	}
	 
	
	/**
	 * Refreshes projName from the provider on every call. For example, with project "shop" and an
	 * untouched context root, the field becomes "shop", which passes, and super.validatePage gives
	 * the result.
	 */
	protected boolean validatePage()
	{
		{
		    pName=this.provider.getProjectName();
		    setProjName(pName);
		    if(this.getContextRootText()==null)
			{
		    	return true;
			}
			else
				{
				   // While the user has not diverged from the default, the context root follows
				   // the project name.
				   if(modifiedCtxRootName==false)
					   this.getContextRootText().setText(pName);
				
				   //If user enters a name different from the default context root name,
				   //we shall only validate for that. Else we shall get the project name
				   //and then validate the same.
				   if(isValidCtxRootName(this.getContextRootText().getText()))
				   {
					   return super.validatePage();
				   }
				   else
					   return false;
				
			}
		}
	}

	/*Check for valid Context Root name*/
	public boolean isValidCtxRootName(String ctxRootName)
	{
		boolean flag=true;
	    char charArr[]=ctxRootName.toCharArray();
		// An empty context root sets an error and marks the page incomplete.
		if(charArr.length==0)
		{
			setErrorMessage(UIProjectMessages.getString("NewWebProjectCreationPage.emptyCtxRootName")); //$NON-NLS-1$
			setPageCompleted(false);
		    return false;
		}
	
		else
		{
			// Stops at the first character that is neither a letter or digit nor listed in
			// ctxRootValidChars. For "my app", it stops at the space, flag becomes false, and the
			// message quotes ' '.
			for(int i=0;i<charArr.length;i++)
			{
				// Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII
				// ones.
				if(Character.isLetterOrDigit(charArr[i]))
					continue;
				else
				{
					aChar= new Character(charArr[i]);
					if(ctxRootValidChars.contains(aChar))
					{
						continue;
					}
					else
					{	
					   flag=false;
					   break;
					}
				}
			}
			// Page completion is set from this check alone, before the superclass check runs.
			setPageCompleted(flag);
			if(flag)
			{
				setErrorMessage(null);
			}
			else
			{	
				setErrorMessage(MessageFormat.format(UIProjectMessages.getString("NewWebProjectCreationPage.ctxCharName"), new Object[] { aChar } )); //$NON-NLS-1$
			}
		}
		return flag;
	}

	/*Check whether the name ends with a period*/
	public boolean hasLeadingOrEndingPeriod(String ctxRootName)
	{
		
		// Only the last character is examined. For "web." it returns true and sets the error; for
		// ".web" it returns false. An empty string makes charAt throw
		// StringIndexOutOfBoundsException.
		Character startChar = new Character(ctxRootName.charAt(ctxRootName.length()-1));
	    // This local shadows the aChar field, so the field keeps its value.
	    Character aChar = new Character('.');
		if(startChar.compareTo(aChar)==0)
		{
			setErrorMessage(ctxRootName+" "+UIProjectMessages.getString("NewWebProjectCreationPage.invalidPeriodChar")); //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	

	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

    protected KeyListener ctxRootNameListener= new KeyListener()
	{
		public void keyPressed(KeyEvent evt) 
		{
		}
		    
		public void keyReleased(KeyEvent evt) 
		{
			setModContextRootVal(getContextRootText().getText());

			// projName is whatever validatePage last stored; if it is still null, equals returns
			// false and the root counts as modified.
			if(!getModContextRootVal().equals(getProjName()))
			{
				modifiedCtxRootName=true;
			}
			// The boolean result is ignored; validation acts through the error message and the
			// page completion it sets.
			validatePage();

		}
	};
    
    
	public Text getContextRootText() {
		return contextRootText;
	}

	public void setContextRootText(Text ctxRootText) {
		this.contextRootText = ctxRootText;
	}

	public Combo getServletVersionCombo() {
		return servletVersionCombo;
	}

	public void setServletVersionCombo(Combo servletVersionCombo) {
		this.servletVersionCombo = servletVersionCombo;
	}

	public String getProjName() {
		return projName;
	}

	public void setProjName(String projName) {
		this.projName = projName;
	}

	public String getModContextRootVal() {
		return modContextRootVal;
	}

	public IPath getProjectLocation(){
		return super.getLocationPath();
	}

	public void setModContextRootVal(String modContextRootVal) {
		this.modContextRootVal = modContextRootVal;
	}
}
