/*
 * Builds a read-only wizard section that shows the platform builder model's current settings as
 * one block of indented text, with a checkbox below it that starts selected. doBuildComposite
 * creates both widgets and fills the text from genSummaryText, and updateControl later rebuilds
 * that text from the model. genSummaryText walks a fixed list of model properties, indenting each
 * line with printTab. It expands delimited list properties through the getNestedSummary and
 * printNestedSummary pair. The text field is only created in doBuildComposite, so that method must
 * run before updateControl.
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
	 * Multi-line summary text; assigned only in doBuildComposite, so updateControl called before
	 * it would dereference null.
	 */
	Text txSum;
	/**
	 * Checkbox created and selected in doBuildComposite and handed out through getBtCheck; this
	 * class never reads its state.
	 */
	Button btCheck;
	/**
	 * The constructor
	 * 
	 * @param widgetFactory
	 *            factory used to create the widgets
	 * @param model
	 *            the platform builder model
	 */
	public SummarySection(IWidgetFactory widgetFactory,
			PlatformBuilderModel model) {
		super(widgetFactory, model);
		setSectionID("Section.Summary"); //$NON-NLS-1$
	}

	public void saveSectionProperties() {
		/* not need for this read only page */
	}

	public boolean isSectionCompleted() {
		/* not needed for this page */
		return false;
	}

	/**
	 * Create composite
	 */
	public void doBuildComposite(Composite composite) {
		// Two-column grid: the text spans both columns, so the checkbox lands alone on the row
		// beneath it.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		Composite lcom = widgetFactory.createComposite(composite, layout,
				gridData);

		// multiline; read-only text
		GridData bigText = new GridData(GridData.FILL_HORIZONTAL);
		// Height hint of 300 pixels keeps the summary area tall regardless of how little text it
		// holds.
		bigText.heightHint = 300;
		bigText.horizontalSpan = 2;
		txSum = widgetFactory.createMultiText(lcom, genSummaryText(), bigText);
		// Not editable but still enabled, so the user can scroll and select the text without
		// changing it.
		txSum.setEditable(false);
		txSum.setEnabled(true);

		btCheck = widgetFactory.createCheck(lcom, ESWEBuilderMessages
				.getString("Summary.BuildPlatform"), new GridData()); //$NON-NLS-1$

		btCheck.setEnabled(true);
		// Replaces the plain GridData given at creation, pushing the checkbox to the right end of
		// its row.
		btCheck.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		btCheck.setSelection(true);

	}

	public void setCompositeData() {
	}

	public void updateControl() {
		// Regenerates the whole text from the model, so values changed on other pages show up
		// here.
		txSum.setText(genSummaryText());
	}

	public Button getBtCheck() {
		return btCheck;
	}

	protected void addCompositeListener() {
		// Does nothing. 
	}

	/**
	 * Always emits a line break first, even for indent 0, which is how top-level headings get
	 * their own line; printTab(buf, 2) appends a newline followed by two tabs.
	 */
	protected void printTab(StringBuffer buf, int tabIndent) {
		buf.append("\n"); //$NON-NLS-1$
		for (int i = 0; i < tabIndent; i++) {
			buf.append("\t"); //$NON-NLS-1$
		}
	}

	/**
	 * Values for device.type, platform.runtime, jvm.type and output.format are used as message
	 * keys and translated, while os, arch, output location and startup values are appended as
	 * stored. StringBuffer.append writes an absent raw value as the text null.
	 */
	protected String genSummaryText() {
		StringBuffer buf = new StringBuffer();
		buf.append(ESWEBuilderMessages.getString("PlatformOptions.PageTitle")); //$NON-NLS-1$
		printTab(buf, 1);
		buf.append(ESWEBuilderMessages.getString("PlatformOptions.Device")); //$NON-NLS-1$
		printTab(buf, 2);
		buf.append(ESWEBuilderMessages.getString("PlatformOptions.Type")); //$NON-NLS-1$
		buf.append(": "); //$NON-NLS-1$
		buf.append(ESWEBuilderMessages.getString((String) model
				.getProperty("device.type"))); //$NON-NLS-1$
		printTab(buf, 2);
		buf.append(ESWEBuilderMessages.getString("PlatformOptions.OperatingSystem")); //$NON-NLS-1$
		buf.append(": "); //$NON-NLS-1$
		buf.append(model.getProperty("device.os")); //$NON-NLS-1$
		printTab(buf, 2);
		buf.append(ESWEBuilderMessages.getString("PlatformOptions.Processor")); //$NON-NLS-1$
		buf.append(": "); //$NON-NLS-1$
		buf.append(model.getProperty("device.arch")); //$NON-NLS-1$

		printTab(buf, 1);
		buf.append(ESWEBuilderMessages.getString("PlatformOptions.PlatformRuntime")); //$NON-NLS-1$
		printTab(buf, 2);
		buf.append(ESWEBuilderMessages.getString("PlatformOptions.Type")); //$NON-NLS-1$
		buf.append(": "); //$NON-NLS-1$
		buf.append(ESWEBuilderMessages.getString((String) model
				.getProperty("platform.runtime"))); //$NON-NLS-1$

		printTab(buf, 1);
		buf.append(ESWEBuilderMessages.getString("PlatformOptions.JVM")); //$NON-NLS-1$
		printTab(buf, 2);
		buf.append(ESWEBuilderMessages.getString("PlatformOptions.Type")); //$NON-NLS-1$
		buf.append(": "); //$NON-NLS-1$
		buf.append(ESWEBuilderMessages.getString((String) model.getProperty("jvm.type"))); //$NON-NLS-1$

		printTab(buf, 1);
		buf.append(ESWEBuilderMessages.getString("BuildOutput.SectionName")); //$NON-NLS-1$
		printTab(buf, 2);
		buf.append(ESWEBuilderMessages.getString("BuildOutput.OutputFormat")); //$NON-NLS-1$
		buf.append(": "); //$NON-NLS-1$
		buf.append(ESWEBuilderMessages.getString((String) model
				.getProperty("output.format"))); //$NON-NLS-1$
		printTab(buf, 2);
		buf.append(ESWEBuilderMessages.getString("BuildOutput.OutputLocation")); //$NON-NLS-1$
		buf.append(": "); //$NON-NLS-1$
		buf.append(model
				.getProperty("output.location")); //$NON-NLS-1$

		printTab(buf, 0);
		buf.append(ESWEBuilderMessages.getString("StartupOptions.PageTitle")); //$NON-NLS-1$
		printTab(buf, 1);
		buf.append(ESWEBuilderMessages.getString("WorkbenchType.WorkbenchType")); //$NON-NLS-1$
		buf.append(": "); //$NON-NLS-1$
		buf.append(model
				.getProperty("startup.workbench.type")); //$NON-NLS-1$
		printTab(buf, 1);
		buf.append(ESWEBuilderMessages.getString("CommandSetting.JVMArguments")); //$NON-NLS-1$
		buf.append(": "); //$NON-NLS-1$
		buf.append(model
				.getProperty("startup.java.argus")); //$NON-NLS-1$
		printTab(buf, 1);
		buf.append(ESWEBuilderMessages.getString("CommandSetting.ProgramArguments")); //$NON-NLS-1$
		buf.append(": "); //$NON-NLS-1$
		buf.append(model
				.getProperty("startup.program.argus")); //$NON-NLS-1$
		printTab(buf, 1);
		buf.append(ESWEBuilderMessages.getString("CommandSetting.BootEntries")); //$NON-NLS-1$
		buf.append(": "); //$NON-NLS-1$
		buf.append(model
				.getProperty("startup.boot.entries")); //$NON-NLS-1$

		printTab(buf, 0);
		buf.append(ESWEBuilderMessages.getString("PlatformLanguages.PageTitle")); //$NON-NLS-1$

		// Language groups are split on semicolons, whereas the plugin and feature lists below are
		// split on commas.
		Vector d = getNestedSummary(
				"language.group0", ";"); //$NON-NLS-1$ //$NON-NLS-2$
		printNestedSummary(d, buf);

		d = getNestedSummary(
				"language.group1", ";"); //$NON-NLS-1$ //$NON-NLS-2$
		printNestedSummary(d, buf);

		d = getNestedSummary(
				"language.group2", ";"); //$NON-NLS-1$ //$NON-NLS-2$
		printNestedSummary(d, buf);

		printTab(buf, 0);

		// Only one pair of lists is printed: workspace and system plugins, or workspace and system
		// features when the model is feature based.
		if (!model.isFeatureBased()) {
			buf.append(ESWEBuilderMessages.getString("CustomSystemPlugins.WorkspacePlugins")); //$NON-NLS-1$

			d = getNestedSummary(
					"custom.workspace.plugins", ","); //$NON-NLS-1$ //$NON-NLS-2$
			printNestedSummary(d, buf);

			printTab(buf, 0);
			buf.append(ESWEBuilderMessages.getString("CustomSystemPlugins.SystemPlugins")); //$NON-NLS-1$

			d = getNestedSummary(
					"runtime.system.plugins", ","); //$NON-NLS-1$ //$NON-NLS-2$
			printNestedSummary(d, buf);
		} else {
			buf.append(ESWEBuilderMessages.getString("CustomSystemPlugins.WorkspaceFeatures")); //$NON-NLS-1$

			d = getNestedSummary(
					"custom.workspace.features", //$NON-NLS-1$
					","); //$NON-NLS-1$
			printNestedSummary(d, buf);

			printTab(buf, 0);

			buf.append(ESWEBuilderMessages.getString("CustomSystemPlugins.SystemFeatures")); //$NON-NLS-1$

			d = getNestedSummary(
					"runtime.system.features", ","); //$NON-NLS-1$ //$NON-NLS-2$
			printNestedSummary(d, buf);
		}
		return buf.toString();
	}

	/**
	 * Puts each element on its own line indented one tab; a null vector, which means the property
	 * is absent, adds nothing, so its heading stands alone.
	 */
	public void printNestedSummary(Vector v, StringBuffer buf) {
		if (v != null) {
			for (int i = 0; i < v.size(); i++) {
				printTab(buf, 1);
				buf.append(v.get(i));
			}

		} else {
			return;
		}
	}

	/**
	 * Returns a Vector object containing the tokens in a given property; these
	 * tokens are delimited by the given delimiter
	 * 
	 * @param property
	 *            a non-null String with an associated value (tokens)
	 * @param delim
	 *            a non-null String delimiter
	 * @return a Vector object containing the tokens in the property; these
	 *         tokens will be in Locale.getDefault()
	 */
	public Vector getNestedSummary(String property,
			String delim) {
		// An absent property yields null rather than an empty Vector, which printNestedSummary
		// checks for. StringTokenizer drops empty tokens, so "a;;b" gives two entries, and each
		// token is passed to getString as a message key.
		if (model.hasProperty(property)) {
			StringTokenizer sTokens = new StringTokenizer((String) model.getProperty(property), delim);
			Vector tokenVector = new Vector(sTokens.countTokens());
			while (sTokens.hasMoreElements()) {
				tokenVector.add(ESWEBuilderMessages.getString(sTokens
						.nextToken()));
			}
			return tokenVector;
		} else {
			return null;
		}
	}

	public IStatus isValid() {
		// The page has no input to check, so it reports OK with an empty message.
		return new Status(IStatus.OK, getPluginId(), IStatus.OK, "", null);
	}
}
