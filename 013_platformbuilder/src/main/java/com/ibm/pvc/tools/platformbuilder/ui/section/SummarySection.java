/*
 * Shows a read-only, multi-line text summary of the model's build settings, with a "build
 * platform" check box below it that starts selected. genSummaryText reads the shared
 * PlatformBuilderModel and lays its values out as tab-indented lines under headings, looking up
 * display text through ESWEBuilderMessages. updateControl regenerates the whole text, so the
 * summary follows changes made in other sections. The section saves nothing and registers no
 * listeners; callers read the check box through getBtCheck.
 */
package com.ibm.pvc.tools.platformbuilder.ui.section;

import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;
import com.ibm.pvc.tools.platformbuilder.ui.model.PlatformBuilderModel;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.IWidgetFactory;

import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SummarySection extends Section {
	/**
	 * Both widgets are created in doBuildComposite and stay null until it runs.
	 */
	Text txSum; 
	Button btCheck;
	public SummarySection(IWidgetFactory wFactory, PlatformBuilderModel m) {
		super(wFactory, m);
		setSectionID("Section.Summary");
	}

	public void saveSectionProperties() {

	}

	public boolean isSectionCompleted() {
		return false;
	}

	/**
	 * The container is two columns wide: the text spans both columns with a 300-pixel height hint,
	 * and the check box sits alone on the next row.
	 */
	public void doBuildComposite(Composite rootContainer) {
		GridData gdContainer = new GridData(GridData.FILL_HORIZONTAL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		Composite bottomContainer = widgetFactory.createComposite(rootContainer, layout, gdContainer);
		
		GridData multiGData = new GridData(GridData.FILL_HORIZONTAL);
		multiGData.heightHint = 300;
		multiGData.horizontalSpan = 2;

		txSum = widgetFactory.createMultiText(bottomContainer, genSummaryText(), multiGData);
		// The text is read-only but stays enabled, so the user can still scroll and select it.
		txSum.setEditable(false);
		txSum.setEnabled(true);
		
		btCheck = widgetFactory.createCheck(bottomContainer, ESWEBuilderMessages.getString("Summary.BuildPlatform"), new GridData());
		btCheck.setEnabled(true);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		// Replaces the empty GridData given at creation, so the check box aligns to the end of its
		// cell.
		btCheck.setLayoutData(gd);
		btCheck.setSelection(true);

	}
	
	
	public void setCompositeData() {
		
		
	}
	
	public void updateControl() {
		// Rebuilds the full text from the model; doBuildComposite must have run first, or txSum is
		// null.
		txSum.setText(genSummaryText());
		
	}
	
	public Button getBtCheck(){
	    return btCheck;	
	}

	protected void addCompositeListener() {

	}
	
	/**
	 * Starts a new line and indents it. For example, tabs = 2 appends "\n\t\t", and tabs = 0 gives
	 * a bare newline that starts a top-level heading.
	 */
	protected void printTab(StringBuffer strBuffer, int tabs) {
		strBuffer.append("\n");
		for(int i = 0; i< tabs; i++)
			strBuffer.append("\t");
	}
	
	/**
	 * Each entry starts with printTab, so the first heading has no leading newline and depth is
	 * set by the tab count (0 heading, 1 group, 2 field). Device type, runtime type, JVM type and
	 * output format are stored as message keys and translated. OS, processor, location and startup
	 * values are appended as stored, and a missing one is appended as "null".
	 */
	protected String genSummaryText() 
	{
		StringBuffer strBuffer = new StringBuffer();
		
		strBuffer.append(ESWEBuilderMessages.getString("PlatformOptions.PageTitle"));
		printTab(strBuffer, 1);
		strBuffer.append(ESWEBuilderMessages.getString("PlatformOptions.Device"));
		printTab(strBuffer, 2);
		strBuffer.append(ESWEBuilderMessages.getString("PlatformOptions.Type"));
		strBuffer.append(": ");
		strBuffer.append(ESWEBuilderMessages.getString((String)model.getProperty("device.type")));
		printTab(strBuffer, 2);
		strBuffer.append(ESWEBuilderMessages.getString("PlatformOptions.OperatingSystem"));
		strBuffer.append(": ");
		strBuffer.append( model.getProperty("device.os"));
		printTab(strBuffer, 2);
		strBuffer.append(ESWEBuilderMessages.getString("PlatformOptions.Processor"));
		strBuffer.append(": ");
		strBuffer.append( model.getProperty("device.arch"));
		printTab(strBuffer, 1);
		strBuffer.append(ESWEBuilderMessages.getString("PlatformOptions.PlatformRuntime"));
		printTab(strBuffer, 2);
		strBuffer.append(ESWEBuilderMessages.getString("PlatformOptions.Type"));
		strBuffer.append(": ");
		strBuffer.append(ESWEBuilderMessages.getString( (String)model.getProperty("platform.runtime")));
		printTab(strBuffer, 1);
		strBuffer.append(ESWEBuilderMessages.getString("PlatformOptions.JVM"));
		printTab(strBuffer, 2);
		strBuffer.append(ESWEBuilderMessages.getString("PlatformOptions.Type"));
		strBuffer.append(": ");
		strBuffer.append( ESWEBuilderMessages.getString((String)model.getProperty("jvm.type")));
		printTab(strBuffer, 1);
		strBuffer.append(ESWEBuilderMessages.getString("BuildOutput.SectionName"));
		printTab(strBuffer, 2);
		strBuffer.append(ESWEBuilderMessages.getString("BuildOutput.OutputFormat"));
		strBuffer.append(": ");
		strBuffer.append( ESWEBuilderMessages.getString( (String)model.getProperty("output.format")));
		printTab(strBuffer, 2);
		strBuffer.append(ESWEBuilderMessages.getString("BuildOutput.OutputLocation"));
		strBuffer.append(": ");
		strBuffer.append( model.getProperty("output.location"));
		
		
		printTab(strBuffer, 0);
		strBuffer.append(ESWEBuilderMessages.getString("StartupOptions.PageTitle"));
		printTab(strBuffer, 1);
		strBuffer.append(ESWEBuilderMessages.getString("WorkbenchType.WorkbenchType"));
		strBuffer.append(": ");
		strBuffer.append( model.getProperty("startup.workbench.type"));
		
		printTab(strBuffer, 1);
		strBuffer.append(ESWEBuilderMessages.getString("CommandSetting.JVMArguments"));
		strBuffer.append(": ");
		strBuffer.append( model.getProperty("startup.java.argus"));
		
		printTab(strBuffer, 1);
		strBuffer.append(ESWEBuilderMessages.getString("CommandSetting.ProgramArguments"));
		strBuffer.append(": ");
		strBuffer.append( model.getProperty("startup.program.argus"));
		
		printTab(strBuffer, 1);
		strBuffer.append(ESWEBuilderMessages.getString("CommandSetting.BootEntries"));
		strBuffer.append(": ");
		strBuffer.append( model.getProperty("startup.boot.entries"));
		
		printTab(strBuffer, 0);
		strBuffer.append(ESWEBuilderMessages.getString("PlatformLanguages.PageTitle"));
		// Both language groups are ';'-separated lists, printed one entry per line one tab deep
		// under a single heading.
		printNestedSummary(getNestedSummary("language.group1", ";"), strBuffer);
		printNestedSummary(getNestedSummary("language.group2", ";"), strBuffer);
		
		printTab(strBuffer, 0);
		// The model's mode picks which pair of lists is shown: workspace and system plugins, or
		// workspace and system features. Both kinds of list are ','-separated.
		if(model.isFeatureBased() == false) {
			
			strBuffer.append(ESWEBuilderMessages.getString("CustomSystemPlugins.WorkspacePlugins"));
			printNestedSummary(getNestedSummary("custom.workspace.plugins", ","), strBuffer);
			printTab(strBuffer, 0);
			strBuffer.append(ESWEBuilderMessages.getString("CustomSystemPlugins.SystemPlugins"));
			printNestedSummary(getNestedSummary("runtime.system.plugins", ","), strBuffer);
		}
		else {
			strBuffer.append(ESWEBuilderMessages.getString("CustomSystemPlugins.WorkspaceFeatures"));
			printNestedSummary(getNestedSummary("custom.workspace.features", ","), strBuffer);
			printTab(strBuffer, 0);
			strBuffer.append(ESWEBuilderMessages.getString("CustomSystemPlugins.SystemFeatures"));
			printNestedSummary(getNestedSummary("runtime.system.features", ","), strBuffer);
			
		}
			

		return strBuffer.toString();
	}
	
	
	
	/**
	 * A null vector (property not set) prints nothing; otherwise each entry gets its own line
	 * indented one tab.
	 */
	public void printNestedSummary(Vector v, StringBuffer strBuffer)
	{
		if(v != null)
		{
			for(int i = 0; i < v.size(); i++) 
			{
				printTab(strBuffer, 1);
				strBuffer.append(v.get(i));
			}
		}
	}
	
	/**
	 * Build the summary entries for a delimited model property
	 * @param key
	 * @param delimiter
	 * @return The vector needed to output summary, or null if the property is not set
	 */
	public Vector getNestedSummary(String key, String delimiter)
	{
		Vector v = null;

		if(model.hasProperty(key))
		{
			// The property must hold a String. StringTokenizer skips empty tokens, so "a,,b" with
			// "," yields two entries, and a property set to "" yields an empty vector rather than
			// null.
			StringTokenizer strTok = new StringTokenizer((String)model.getProperty(key), delimiter);
			v = new Vector(strTok.countTokens());
			while(strTok.hasMoreElements()){
			    String nodeName = strTok.nextToken();
				// Each token is treated as a message key, so entries appear in their translated
				// form.
				v.add(ESWEBuilderMessages.getString(nodeName));
			}
		}
		
		return v;
	}

	
	public IStatus isValid() {
		// Always reports OK with an empty message, so the summary never blocks progress.
		return new Status(IStatus.OK, getPluginId(), IStatus.OK, "", null);
	}

}
