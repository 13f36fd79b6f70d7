/*
 * Builds a section with three text fields for JVM arguments, program arguments and boot entries,
 * plus check boxes that mirror single flags in those fields. The checks and texts stay in sync
 * both ways. Editing a text re-parses it and sets the matching checks, and toggling a check adds
 * or removes that flag's token in its text. Parsing splits on spaces into the shared options map,
 * which each caller clears first. saveSectionProperties writes the three texts to the model.
 * setCompositeData reloads them and enables the profiling and verbose checks only for the J2SE JVM
 * type.
 */
package com.ibm.pvc.tools.platformbuilder.ui.section;

import com.ibm.pvc.tools.platformbuilder.ui.listener.SectionSelectionListener;
import com.ibm.pvc.tools.platformbuilder.ui.listener.SectionTextModifyListener;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;
import com.ibm.pvc.tools.platformbuilder.ui.model.PlatformBuilderModel;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.IWidgetFactory;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.LabeledText;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CommandSettingSection extends Section {

	LabeledText ltJVM;
	LabeledText ltPArg;
	LabeledText ltBEntry;
	Button ckProfile;
	Button ckVerbose;
	Button ckConsole;
	/**
	 * Used as a set of tokens (each key maps to itself), rebuilt by parseOptions after a clear
	 * before every lookup.
	 */
	HashMap options = new HashMap();

	public static final String PROFILING = "-prof"; //$NON-NLS-1$
	public static final String DEBUG = "-Xdebug"; //$NON-NLS-1$
	public static final String VERBOSE = "-verbose"; //$NON-NLS-1$
	public static final String CONSOLE = "-console"; //$NON-NLS-1$

	/**
	 * Default JVM arguments, seeded into the model when the section is built and no value is
	 * stored.
	 */
	final String STARTUP_JAVA_ARGUS = "-Dcom.ibm.pvc.webcontainer.port=0 -Dosgi.parentClassloader=ext " //$NON-NLS-1$
			+ "-Dcom.ibm.pvc.webcontainer.http.address=localhost " //$NON-NLS-1$
			+ "-Djava.protocol.handler.pkgs=com.ibm.net.ssl.www.protocol "; //$NON-NLS-1$

	/**
	 * constructor
	 * 
	 * @param widgetFactory
	 * @param pbm
	 */
	public CommandSettingSection(IWidgetFactory widgetFactory, PlatformBuilderModel pbm) {
		super(widgetFactory, pbm);
		setSectionID("Section.CommandSetting"); //$NON-NLS-1$
	}

	public void doBuildComposite(Composite parentComposite) {

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;

		Composite body = widgetFactory.createSectionContainer(parentComposite, ESWEBuilderMessages
				.getString("CommandSetting.SectionName"), //$NON-NLS-1$
				ESWEBuilderMessages.getString("CommandSetting.SectionDescription"), //$NON-NLS-1$
				layout, new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));

		GridData newData = new GridData(GridData.FILL_HORIZONTAL);
		ltJVM = widgetFactory.createLabeledText(body, ESWEBuilderMessages
				.getString("CommandSetting.JVMArguments"), "", newData); //$NON-NLS-1$ //$NON-NLS-2$

		// Seeding here means setCompositeData shows these defaults in the JVM field when nothing
		// was stored before.
		if (!model.hasPropertyValue("startup.java.argus")) { //$NON-NLS-1$
			model.setProperty("startup.java.argus", STARTUP_JAVA_ARGUS); //$NON-NLS-1$
		}

		GridData newData2 = new GridData(GridData.FILL_HORIZONTAL);
		ltPArg = widgetFactory.createLabeledText(body, ESWEBuilderMessages
				.getString("CommandSetting.ProgramArguments"), "", newData2); //$NON-NLS-1$ //$NON-NLS-2$

		GridData newData3 = new GridData(GridData.FILL_HORIZONTAL);
		ltBEntry = widgetFactory.createLabeledText(body, ESWEBuilderMessages
				.getString("CommandSetting.BootEntries"), "", newData3); //$NON-NLS-1$ //$NON-NLS-2$

		GridData newData4 = new GridData(GridData.FILL_HORIZONTAL);
		newData4.horizontalSpan = 2;

		GridData newData5 = new GridData(GridData.FILL_HORIZONTAL);
		newData5.horizontalSpan = 2;

		GridData newData6 = new GridData(GridData.FILL_HORIZONTAL);
		newData6.horizontalSpan = 2;

		GridData newData7 = new GridData(GridData.FILL_HORIZONTAL);
		newData7.horizontalSpan = 2;

		ckProfile = widgetFactory.createCheck(body, ESWEBuilderMessages
				.getString("CommandSetting.Profiling"), newData4); //$NON-NLS-1$

		ckVerbose = widgetFactory.createCheck(body, ESWEBuilderMessages
				.getString("CommandSetting.Verbose"), newData6); //$NON-NLS-1$

		ckConsole = widgetFactory.createCheck(body, ESWEBuilderMessages
				.getString("CommandSetting.Console"), newData7); //$NON-NLS-1$
	}

	public boolean isSectionCompleted() {
		// No input can make this section incomplete, and isValid always reports OK.
		return true;
	}

	public void saveSectionProperties() {
		model.setProperty("startup.java.argus", ltJVM.getTextValue()); //$NON-NLS-1$
		model.setProperty("startup.program.argus", ltPArg.getTextValue()); //$NON-NLS-1$
		model.setProperty("startup.boot.entries", ltBEntry.getTextValue()); //$NON-NLS-1$
	}

	public void setCompositeData() {
		if (model.hasPropertyValue("startup.java.argus")) //$NON-NLS-1$
			ltJVM.getText().setText(
					(String) model.getProperty("startup.java.argus")); //$NON-NLS-1$
		else {
			ltJVM.getText().setText("");
		}
		if (model.hasProperty("startup.program.argus")) { //$NON-NLS-1$
			ltPArg.getText().setText(
					(String) model.getProperty("startup.program.argus")); //$NON-NLS-1$

			// The console check is only selected here, when the token appears in the program
			// arguments.
			options.clear();
			parseOptions(options, ltPArg);
			if (options.containsKey(CONSOLE))
				ckConsole.setSelection(true);
		} else {
			ltPArg.getText().setText("");
		}

		if (model.hasProperty("startup.boot.entries")) //$NON-NLS-1$
			ltBEntry.getText().setText(
					(String) model.getProperty("startup.boot.entries")); //$NON-NLS-1$
		else
			ltBEntry.getText().setText("");

		// Profiling and verbose apply only to the J2SE JVM type; for other types both checks are
		// disabled and cleared.
		if (model
				.getProperty("jvm.type") //$NON-NLS-1$
				.equals("PlatformOptions.J2SE")) { //$NON-NLS-1$
			options.clear();
			parseOptions(options, ltJVM);
			ckProfile.setEnabled(true);
			ckVerbose.setEnabled(true);
			// Tokens must match exactly, so "-verbose:gc" does not select the verbose check.
			if (options.containsKey(PROFILING))
				ckProfile.setSelection(true);
			options.containsKey(DEBUG);
			if (options.containsKey(VERBOSE))
				ckVerbose.setSelection(true);
		} else {
			ckProfile.setEnabled(false);
			ckVerbose.setEnabled(false);
			ckProfile.setSelection(false);
			ckVerbose.setSelection(false);
		}

	}

	protected void addCompositeListener() {
		// Both argument fields share one listener class, which tells them apart by the event
		// source.
		ltJVM.getText().addModifyListener(new ArgumentTextModifyListener(this));
		ltPArg.getText().addModifyListener(new ArgumentTextModifyListener(this));
		ltBEntry.getText().addModifyListener(new SectionTextModifyListener(this));

		ckProfile.addSelectionListener(new CheckboxStateChangeListener(this));
		ckVerbose.addSelectionListener(new CheckboxStateChangeListener(this));
		ckConsole.addSelectionListener(new CheckboxStateChangeListener(this));
	}

	/**
	 * StringTokenizer skips runs of spaces, so "-a  -b -a" gives the vector [-a, -b, -a] and the
	 * map {-a, -b}. The vector keeps order and duplicates; the map does not.
	 */
	private Vector parseOptions(HashMap options, LabeledText textWidget) {
		Vector v = new Vector();
		String cmdLine = textWidget.getTextValue();
		StringTokenizer st = new StringTokenizer(cmdLine, " ");
		while (st.hasMoreTokens()) {
			String str = st.nextToken();
			options.put(str, str);
			v.add(str);
		}
		return v;
	}

	class ArgumentTextModifyListener extends SectionTextModifyListener {
		public ArgumentTextModifyListener(ISection section) {
			super(section);
		}

		public void doEvent(ModifyEvent e) {
			// Any source other than the JVM field is treated as the program-arguments field.
			if (e.getSource().equals(ltJVM.getText())) {
				setCheckboxState(ltJVM, PROFILING, ckProfile);
				setCheckboxState(ltJVM, VERBOSE, ckVerbose);
			} else {
				setCheckboxState(ltPArg, CONSOLE, ckConsole);
			}

		}

		/**
		 * Selects the check exactly when the option appears as a whole token in the field.
		 */
		private void setCheckboxState(LabeledText textWidget, String option, Button ckButton) {
			options.clear();
			parseOptions(options, textWidget);
			if (options.containsKey(option)) {
				ckButton.setSelection(true);
			} else {
				ckButton.setSelection(false);
			}
		}
	}

	class CheckboxStateChangeListener extends SectionSelectionListener {
		public CheckboxStateChangeListener(ISection section) {
			super(section);
		}

		public void doEvent(SelectionEvent e) {
			if (e.getSource().equals(ckProfile)) {
				setTextValue(ckProfile, PROFILING, ltJVM);
			}
			if (e.getSource().equals(ckVerbose)) {
				setTextValue(ckVerbose, VERBOSE, ltJVM);
			}
			if (e.getSource().equals(ckConsole)) {
				setTextValue(ckConsole, CONSOLE, ltPArg);
			}
		}

		private void setTextValue(Button ckButton, String option, LabeledText textWidget) {
			if (ckButton.getSelection()) {
				// In SWT, setText fires a modify event, so ArgumentTextModifyListener re-parses
				// the new text and sets the same check again.
				textWidget.getText().setText(addToJVMOptions(option, textWidget));
			} else {
				textWidget.getText().setText(removeFromJVMOptioins(option, textWidget));
			}

		}

		/**
		 * Drops every copy of the option, because the key leaves the map, and rejoins the
		 * remaining tokens with single spaces. For example, "-verbose  -prof" without "-prof"
		 * becomes "-verbose".
		 */
		private String removeFromJVMOptioins(String option, LabeledText textWidget) {
			textWidget.getTextValue();
			options.clear();
			Vector v = parseOptions(options, textWidget);
			if (options.get(option) == null) {
				return textWidget.getTextValue();
			} else {
				// The option is the only token, so the field becomes empty.
				if (v.size() == 1)
					return "";
				StringBuffer sb = new StringBuffer();
				options.remove(option);
				for (int i = 0; i < v.size(); i++) {
					String aOption = (String) v.get(i);
					if (options.get(aOption) != null) {
						if (sb.length() > 0)
							sb.append(" ");
						sb.append(aOption);
					}
				}
				return sb.toString();
			}
		}

		/**
		 * Appends the option after a space unless the text has no tokens. It leaves the text
		 * unchanged if the option is already present, so "-Xmx64m" plus "-prof" gives "-Xmx64m
		 * -prof".
		 */
		private String addToJVMOptions(String option, LabeledText textWidget) {
			options.clear();
			Vector v = parseOptions(options, textWidget);
			if (options.get(option) == null) {
				if (v.size() > 0) {
					return new StringBuffer(textWidget.getTextValue()).append(" ")
							.append(option).toString();
				} else {
					return option;
				}
			} else {
				return textWidget.getTextValue();
			}
		}
	}

	public void updateControl() {
		// Reloads every field from the model, replacing any text in the widgets that was not
		// saved.
		setCompositeData();
	}

	public IStatus isValid() {
		Status pageStatus = new Status(IStatus.OK, getPluginId(), IStatus.OK, "", null); //$NON-NLS-1$
		return pageStatus;
	}
}
