/*
 * Collects the parts of a native code clause in a dialog: processor, OS name, OS version,
 * selection filter, language and a list of project files. createDialogArea lays these out in a
 * three-column grid and then fills them from the NativeCodeObject given to the constructor. Each
 * Prompt button opens a selection dialog that lists only values not yet in its field, and the
 * chosen values are added to the field as comma-separated text. On OK, verifyObject requires a
 * processor, an OS name and at least one file, then stores a new NativeCodeObject built from the
 * fields. If that check fails, a message is shown and the dialog stays open. Callers read the
 * result through getNativeCodeObject.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipsePlugin;
import com.ibm.pvc.tools.bde.internal.util.JavaModelInterface;
import com.ibm.pvc.tools.bde.manifest.NativeCodeAttributeValues;

import java.util.Arrays;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.elements.DefaultTableProvider;
import org.eclipse.pde.internal.ui.util.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog that prompts for the info necessary to make a native code clause.
 */
public class NativeCodeClauseDialog extends Dialog {

	/**
	 * Holds the object used to prefill the form. After a successful OK it is replaced by the
	 * object built from the form. FilePathsContentProvider also reads it.
	 */
	private NativeCodeObject nativeCodeObject;

	private Text processorText;

	private Button processorPrompt;

	private Text osNameText;

	private Button osNamePrompt;

	private Text osVersionText;

	private Button osVersionPrompt;

	private Text filterText;

	private Button filterPrompt;

	private Text languageText;

	private Button languagePrompt;

	private Button addButton;

	private Button removeButton;

	private Table fileTable;

	/**
	 * Its elements are file path strings, so verifyObject and getAvailableFilePaths can cast
	 * TableItem.getData() back to String.
	 */
	private TableViewer fileTableViewer;
	
	/**
	 * Source of the candidate files offered by the Add button.
	 */
	private IProject project;

	/**
	 * Listener for buttons
	 */
	private final Listener fButtonListener = new ButtonListener();

	/**
	 * Construct a new NativeCodeClauseDialog
	 *
	 * @param parentShell the parent shell 
	 * @param object the native code object containing the info to be displayed
	 */
	public NativeCodeClauseDialog(Shell parentShell, NativeCodeObject object, IProject project) {
		super(parentShell);
		nativeCodeObject = object;
		this.project = project;
	}

	/**
	 * Every createEntry call fills exactly three grid cells, so each field gets its own row in the
	 * three-column layout. initDialogValues must run after createFileTable, because it adds file
	 * names to fileTableViewer, which only exists from that point on.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		layout.numColumns = 3;

		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH
				| GridData.GRAB_VERTICAL));

		createLabel(container,
				BdeEclipsePlugin
						.getResourceString("NativeCodeClauseDialog.ClauseDescription"), 3);
		// An empty label spanning all three columns acts as a blank spacer row.
		createLabel(container, "", 3); //$NON-NLS-1$
		createLabel(container,
				BdeEclipsePlugin.getResourceString("NativeCodeClauseDialog.Environment"), 3); //$NON-NLS-1$

		Control[] entry = createEntry(
				container,
				BdeEclipsePlugin
						.getResourceString("NativeCodeClauseDialog.ProcessorLabel") + " *", //$NON-NLS-1$ //$NON-NLS-2$
				true);
		processorText = (Text) entry[0];
		processorPrompt = (Button) entry[1];
		processorPrompt.addListener(SWT.Selection, fButtonListener);

		entry = createEntry(
				container,
				BdeEclipsePlugin
						.getResourceString("NativeCodeClauseDialog.OSNameLabel") + " *", //$NON-NLS-1$ //$NON-NLS-2$
				true);
		osNameText = (Text) entry[0];
		osNamePrompt = (Button) entry[1];
		osNamePrompt.addListener(SWT.Selection, fButtonListener);

		entry = createEntry(
				container,
				BdeEclipsePlugin
						.getResourceString("NativeCodeClauseDialog.OSVersionLabel"), true); //$NON-NLS-1$
		osVersionText = (Text) entry[0];
		osVersionPrompt = (Button) entry[1];
		osVersionPrompt.addListener(SWT.Selection, fButtonListener);

		// The filter entry has no prompt button, so entry[1] is null here and is not kept.
		entry = createEntry(container,
				BdeEclipsePlugin
						.getResourceString("NativeCodeClauseDialog.FilterLabel"), false); //$NON-NLS-1$
		filterText = (Text) entry[0];
		
		entry = createEntry(container,
				BdeEclipsePlugin
						.getResourceString("NativeCodeClauseDialog.LanguageLabel"), true); //$NON-NLS-1$
		languageText = (Text) entry[0];
		languagePrompt = (Button) entry[1];
		languagePrompt.addListener(SWT.Selection, fButtonListener);

		createFileTable(container);
		
		initDialogValues();

		Dialog.applyDialogFont(container);
		return container;
	}
	
	/**
	 * If no object was supplied, every field stays blank. Array values are shown joined with ", "
	 * through the show*String methods, while OS version and filter are copied as they are. Values
	 * that are null are skipped, so their fields stay empty.
	 */
	private void initDialogValues() {
		if (nativeCodeObject != null) {
			if (nativeCodeObject.getProcessor() != null)
				processorText.setText(nativeCodeObject.showProcessorString());
			if (nativeCodeObject.getOsName() != null)
				osNameText.setText(nativeCodeObject.showOsNameString());
			if (nativeCodeObject.getOsVersion() != null)
				osVersionText.setText(nativeCodeObject.getOsVersion());
			if (nativeCodeObject.getSelectionFilter() != null)
				filterText.setText(nativeCodeObject.getSelectionFilter());
			if (nativeCodeObject.getLanguage() != null)
				languageText.setText(nativeCodeObject.showLanguageString());
			
			String[] files = nativeCodeObject.getFileNames();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					fileTableViewer.add(files[i]);
				}
			}
		}
	}

	/**
	 * Cells are filled left to right, so a span of 3 puts the label on a row of its own, and a
	 * span of 1 takes one column of an entry row.
	 */
	private void createLabel(Composite container, String description, int span) {
		Label label = new Label(container, SWT.NULL);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = span;
		data.grabExcessHorizontalSpace = false;
		label.setLayoutData(data);
		label.setText(description);
	}

	/**
	 * Create the files table control.
	 */
	private void createFileTable(Composite container) {
		createLabel(container, "", 3); //$NON-NLS-1$ 

		createLabel(container,
				BdeEclipsePlugin
						.getResourceString("NativeCodeClauseDialog.Files") + " *", 3); //$NON-NLS-1$ //$NON-NLS-2$

		// SWT.MULTI lets several files be selected and then removed in one action.
		fileTable = new Table(container, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		fileTable.setLinesVisible(false);
		TableLayout layout = new TableLayout();
		fileTable.setLayout(layout);

		fileTableViewer = new TableViewer(fileTable);
		fileTableViewer.setContentProvider(new FilePathsContentProvider(this));
		fileTableViewer
				.setLabelProvider(PDEPlugin.getDefault().getLabelProvider());
		// Keeps Remove enabled only while some rows are selected. Remove starts out disabled
		// further down, because the table has no selection at first.
		fileTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				removeButton.setEnabled(!event.getSelection().isEmpty());
			}
		});

		// The table takes two columns and four rows, which leaves the third column free for Add
		// and Remove to stack beside it. The height hint makes room for about five items.
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		data.verticalSpan = 4;
		data.heightHint = fileTable.getItemHeight() * 5;
		fileTable.setLayoutData(data);

		addButton = new Button(container, SWT.PUSH);
		GridData button = new GridData();
		button.horizontalAlignment = GridData.FILL;
		button.grabExcessHorizontalSpace = false;
		addButton.setLayoutData(button);
		addButton.addListener(SWT.Selection, fButtonListener);
		addButton.setText(BdeEclipsePlugin
				.getResourceString("NativeCodeClauseDialog.Add")); //$NON-NLS-1$

		removeButton = new Button(container, SWT.PUSH);
		GridData removeButtonData = new GridData();
		removeButtonData.horizontalAlignment = GridData.FILL;
		removeButtonData.grabExcessHorizontalSpace = false;
		removeButton.setLayoutData(removeButtonData);
		removeButton.addListener(SWT.Selection, fButtonListener);
		removeButton.setText(BdeEclipsePlugin
				.getResourceString("NativeCodeClauseDialog.Remove")); //$NON-NLS-1$
		removeButton.setEnabled(false);
	}

	/**
	 * Helper method to create entries, setup layout data, and return the text
	 * field and the optional prompt button.
	 */
	private Control[] createEntry(Composite container, String label,
			boolean addPrompt) {
		// Always fills three cells, a label, a text field and then either a Prompt button or a
		// blank label, so the rows stay aligned.
		createLabel(container, label, 1);

		Text text = new Text(container, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		text.setLayoutData(data);

		Button prompt = null;
		if (addPrompt) {
			prompt = new Button(container, SWT.PUSH);
			GridData promptData = new GridData();
			promptData.horizontalAlignment = GridData.FILL;
			promptData.grabExcessHorizontalSpace = false;
			prompt.setLayoutData(promptData);
			prompt
					.setText(BdeEclipsePlugin
							.getResourceString("NativeCodeClauseDialog.Prompt")); //$NON-NLS-1$
		} else {
			createLabel(container, "", 1); //$NON-NLS-1$ 
		}
		// The array always has two elements, and the second is null when addPrompt is false.
		return new Control[] { text, prompt };
	}
	
	/**
	 * Check the object for consistency
	 */
	protected void okPressed() {
		// super.okPressed() is skipped on failure, so the dialog stays open with the user's input
		// as it was and the information message explains what is missing.
		if (verifyObject())
			super.okPressed();
		else {
			String[] dialogButtonLabels = { IDialogConstants.OK_LABEL };
			MessageDialog dialog = new MessageDialog(
					this
							.getShell(),
					BdeEclipsePlugin
							.getResourceString("NativeCodeClauseDialog.MessageTitle"), null, //$NON-NLS-1$
					BdeEclipsePlugin
							.getResourceString("NativeCodeClauseDialog.MessageDescription"), //$NON-NLS-1$
					MessageDialog.INFORMATION, dialogButtonLabels, 0);
			dialog.open();
		}
	}
	
	/**
	 * Verify that the object has been filled in correctly
	 * 
	 * @return boolean Whether the data is consistent
	 */
	private boolean verifyObject() {
		// isValid ends up true only when the input is complete and an object
		// was built. The method returns true only in that case.
		boolean isValid = true;
		String processor = processorText.getText();
		String osName = osNameText.getText();
		TableItem[] files = fileTable.getItems();
		
		// A whitespace-only processor or OS name counts as missing. An empty file table also makes
		// the input invalid.
		if (((processor == null) || (processor.trim().equals(""))) || ((osName == null) || (osName.trim().equals(""))) || files.length <= 0)
			isValid = false;
		else {
			// A fresh object is built, so the earlier nativeCodeObject is only replaced when every
			// required value is present.
			nativeCodeObject = new NativeCodeObject();
			nativeCodeObject.setProcessor(parseValue(processor));
			nativeCodeObject.setOsName(parseValue(osName));
			
			String osVersion = osVersionText.getText();
			// Blank optional values stay null, so when the object is shown again initDialogValues
			// leaves those fields empty.
			if ((osVersion != null) && (!osVersion.trim().equals("")))
				nativeCodeObject.setOsVersion(osVersion);
			String filter = filterText.getText();
			if ((filter != null) && (!filter.trim().equals("")))
				nativeCodeObject.setSelectionFilter(filter);
			String language = languageText.getText();
			if ((language != null) && (!language.trim().equals("")))
				nativeCodeObject.setLanguage(parseValue(language));
			
			// Files are read from the table items in their display order. Each item's data is the
			// path string that was added through the viewer.
			String[] filePaths = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				filePaths[i] = (String) files[i].getData();
			}
			nativeCodeObject.setFileNames(filePaths);
			return isValid;
		}
		
		return isValid;
	}
	
	/**
	 * Parse a comma separated string into a string array of the tokens.
	 */
	private String[] parseValue(String value) {
		// Splits on commas only, and tokens are not trimmed. For example, "x86, arm" yields "x86"
		// and " arm", with a leading space. When there are no tokens at all, as for "," or "", the
		// result is null rather than an empty array.
		StringTokenizer tokenizer = new StringTokenizer(value,",");
		
		String[] values = null;
		if (tokenizer.countTokens() != 0) {
			values = new String[tokenizer.countTokens()];
			for (int i = 0; tokenizer.hasMoreTokens(); i++) {
				String val = tokenizer.nextToken();
				values[i] = val;
			}
			return values;
		}
		
		return values;
	}

	/**
	 * Gets the nativeCodeObject
	 * 
	 * @return Returns a NativeCodeObject
	 */
	public NativeCodeObject getNativeCodeObject() {
		return nativeCodeObject;
	}

	/**
	 * Sets the nativeCodeObject
	 * 
	 * @param nativeCodeObject
	 *            The nativeCodeObject to set
	 */
	public void setNativeCodeObject(NativeCodeObject nativeCodeObject) {
		this.nativeCodeObject = nativeCodeObject;
	}

	/**
	 * Listener that handles button events in the dialog.
	 */
	class ButtonListener implements Listener {
		public void handleEvent(Event e) {
			// One listener instance serves every button, and the widget that fired the event picks
			// the action. A widget that matches none of the checks is ignored.
			if (addButton == e.widget)
				handleFileAddAction();
			else if (removeButton == e.widget)
				handleFileRemoveAction();
			else if (processorPrompt == e.widget)
				handleProcessorPromptAction();
			else if (osNamePrompt == e.widget)
				handleOsNamePromptAction();
			else if (languagePrompt == e.widget)
				handleLanguageAction();
			else if (osVersionPrompt == e.widget)
				handleOsVersionAction();
		}

		/**
		 * Unlike the other prompts, this one replaces the field with the version returned by
		 * NativeOsVersionDialog instead of appending to it. The current text is passed in as the
		 * starting value, and a cancelled dialog leaves the field unchanged.
		 */
		private void handleOsVersionAction() {
			NativeOsVersionDialog dialog = new NativeOsVersionDialog(
					getShell(), osVersionText.getText());
			dialog.create();
			dialog.getShell().setText(
					BdeEclipsePlugin
							.getResourceString("NativeCodeClauseDialog.OSVersionTitle")); //$NON-NLS-1$
			SWTUtil.setDialogSize(dialog, 300, 200);
			int result = dialog.open();
			if (result == Window.OK) {
				String version = dialog.getNativeOsVersion();
				osVersionText.setText(version);
			}
		}

		/**
		 * Chosen languages are appended after the existing text. For example, a field of "en" with
		 * two picked entries whose codes are "de" and "fr" becomes "en,de,fr". The results can be
		 * cast to NativeCodeLanguageObject because getAvailableLanguages is what fills the list.
		 */
		private void handleLanguageAction() {
			PromptSelectionDialog dialog = new PromptSelectionDialog(
					getShell(), new PromptSelectionLabelProvider(
							NativeCodeClauseDialog.this),
					getAvailableLanguages(), BdeEclipsePlugin
							.getResourceString("NativeCodeClauseDialog.LanguageTitle"), //$NON-NLS-1$
					BdeEclipsePlugin
							.getResourceString("NativeCodeClauseDialog.LanugageDescription")); //$NON-NLS-1$
			dialog.create();
			int val = dialog.open();
			if (val == Window.OK) {
				String language = languageText.getText();
				Object[] results = dialog.getResult();
				// If the dialog is cancelled or nothing is picked, the field is left untouched.
				if (results.length > 0) {
					String newlanguage = ""; //$NON-NLS-1$
					if ((language != null) && (!language.trim().equals(""))) //$NON-NLS-1$
						newlanguage = language + ","; //$NON-NLS-1$
					for (int i = 0; i < results.length; i++) {
						NativeCodeLanguageObject object = (NativeCodeLanguageObject) results[i];
						newlanguage += object.getLanguageCode();
						if (i != results.length - 1)
							newlanguage += ","; //$NON-NLS-1$
					}
					languageText.setText(newlanguage);
				}
			}
		}

		/**
		 * Each LANGUAGES row gives the two constructor values of a NativeCodeLanguageObject. A row
		 * is offered only if its second value is not already one of the comma-separated tokens in
		 * the field. Matching is exact, so " de" with a leading space does not hide "de".
		 */
		private Vector getAvailableLanguages() {
			Vector available = new Vector();
			String language = languageText.getText();
			HashSet set = null;
			if ((language != null) && (!language.trim().equals(""))) { //$NON-NLS-1$
				String[] languages = parseValue(language);
				set = new HashSet(Arrays.asList(languages));
			}
			String[][] languages = NativeCodeAttributeValues.LANGUAGES;
			for (int i = 0; i < languages.length; i++) {
				// When the field is blank the set stays null, so every entry is offered.
				if (!(set != null && set.contains(languages[i][1]))) {
					NativeCodeLanguageObject languageObject = new NativeCodeLanguageObject(
							languages[i][0], languages[i][1]);
					available.add(languageObject);
				}
			}
			return available;
		}

		/**
		 * Works the same way as the language prompt, but the results are plain strings. A field of
		 * "x86" with "arm" picked becomes "x86,arm".
		 */
		private void handleProcessorPromptAction() {
			PromptSelectionDialog dialog = new PromptSelectionDialog(
					getShell(), new PromptSelectionLabelProvider(
							NativeCodeClauseDialog.this),
					getAvailableProcessors(), BdeEclipsePlugin
							.getResourceString("NativeCodeClauseDialog.ProcessorTitle"), //$NON-NLS-1$
					BdeEclipsePlugin
							.getResourceString("NativeCodeClauseDialog.ProcessorDescription")); //$NON-NLS-1$
			dialog.create();
			int ret = dialog.open();
			if (ret == Window.OK) {
				String processors = processorText.getText();
				Object[] results = dialog.getResult();
				if (results.length > 0) {
					String newProcessors = ""; //$NON-NLS-1$
					if (processors != null && (!processors.trim().equals(""))) { //$NON-NLS-1$
						newProcessors = processors + ","; //$NON-NLS-1$
					}
					for (int i = 0; i < results.length; i++) {
						String processor = (String) results[i];
						newProcessors += processor;
						if (i != results.length - 1) {
							newProcessors += ","; //$NON-NLS-1$
						}
					}
					processorText.setText(newProcessors);
				}
			}
		}

		/**
		 * Appends the chosen OS names to the field as comma-separated text, following the same
		 * rules as the processor prompt.
		 */
		private void handleOsNamePromptAction() {
			PromptSelectionDialog dialog = new PromptSelectionDialog(
					getShell(), new PromptSelectionLabelProvider(
							NativeCodeClauseDialog.this),
					getAvailableOsNames(), BdeEclipsePlugin
							.getResourceString("NativeCodeClauseDialog.OSNameTitle"), //$NON-NLS-1$
					BdeEclipsePlugin
							.getResourceString("NativeCodeClauseDialog.OSNameDescription")); //$NON-NLS-1$
			dialog.create();
			int ret = dialog.open();
			if (ret == Window.OK) {
				String osNames = osNameText.getText();
				Object[] results = dialog.getResult();
				if (results.length > 0) {
					String newOsNames = ""; //$NON-NLS-1$
					if (osNames != null && (!osNames.trim().equals(""))) { //$NON-NLS-1$
						newOsNames = osNames + ","; //$NON-NLS-1$
					}
					for (int i = 0; i < results.length; i++) {
						String osName = (String) results[i];
						newOsNames += osName;
						if (i != results.length - 1) {
							newOsNames += ","; //$NON-NLS-1$
						}
					}
					osNameText.setText(newOsNames);
				}
			}
		}

		/**
		 * Offers each OS_TYPES entry that is not already an exact token in the field. A blank
		 * field offers them all.
		 */
		private Vector getAvailableOsNames() {
			Vector available = new Vector();
			String osNames = osNameText.getText();
			HashSet set = null;
			if ((osNames != null) && (!osNames.trim().equals(""))) { //$NON-NLS-1$
				String[] names = parseValue(osNames);
				set = new HashSet(Arrays.asList(names));
			}
			String[] osTypes = NativeCodeAttributeValues.OS_TYPES;
			for (int i = 0; i < osTypes.length; i++) {
				if (!(set != null && set.contains(osTypes[i]))) {
					available.add(osTypes[i]);
				}
			}
			return available;
		}

		/**
		 * Offers each PROCESSOR_TYPES entry that is not already an exact token in the field. A
		 * blank field offers them all.
		 */
		private Vector getAvailableProcessors() {
			Vector available = new Vector();
			String processors = processorText.getText();
			HashSet set = null;
			if ((processors != null) && (!processors.trim().equals(""))) { //$NON-NLS-1$
				String[] procs = parseValue(processors);
				set = new HashSet(Arrays.asList(procs));
			}
			String[] processorTypes = NativeCodeAttributeValues.PROCESSOR_TYPES;
			for (int i = 0; i < processorTypes.length; i++) {
				if (!(set != null && set.contains(processorTypes[i]))) {
					available.add(processorTypes[i]);
				}
			}
			return available;
		}

		/**
		 * Removes the selected paths from the viewer only. nativeCodeObject keeps its file list
		 * until OK rebuilds it.
		 */
		private void handleFileRemoveAction() {
			IStructuredSelection selection = (IStructuredSelection) fileTableViewer
					.getSelection();
			Object[] objects = selection.toArray();
			fileTableViewer.remove(objects);
		}

		/**
		 * Each chosen path is added to the viewer as a string. Because getAvailableFilePaths
		 * leaves out paths that are already listed, one pass of the dialog does not add
		 * duplicates.
		 */
		private void handleFileAddAction() {
			PromptSelectionDialog dialog = new PromptSelectionDialog(
					fileTable.getShell(), new PromptSelectionLabelProvider(
							NativeCodeClauseDialog.this),
					getAvailableFilePaths(), BdeEclipsePlugin
							.getResourceString("NativeCodeClauseDialog.FilePathTitle"), //$NON-NLS-1$
					BdeEclipsePlugin
							.getResourceString("NativeCodeClauseDialog.FilePathDescription")); //$NON-NLS-1$
			dialog.create();
			int val = dialog.open();
			if (val == Window.OK) {
				Object[] files = dialog.getResult();
				for (int i = 0; i < files.length; i++) {
					String file = (String) files[i];
					fileTableViewer.add(file);
				}
			}
		}

		/**
		 * The candidates are the project's files found by JavaModelInterface with EXCLUDE_FILES
		 * passed as the exclusions. Each path already in the table is then taken out of that list,
		 * so it is not offered again.
		 */
		private Vector getAvailableFilePaths() {
			Vector fileNames = JavaModelInterface.getJavaModelInterface()
					.findFilesForProject(
							project,
							NativeCodeAttributeValues.EXCLUDE_FILES);
			TableItem[] items = fileTable.getItems();
			for (int i = 0; i < items.length; i++) {
				String filePath = (String) items[i].getData();
				if (fileNames.contains(filePath)) {
					fileNames.remove(filePath);
				}
			}
			return fileNames;
		}
	}

	/**
	 * Label provider for table of strings
	 */
	static class PromptSelectionLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		final NativeCodeClauseDialog dialog;

		PromptSelectionLabelProvider(NativeCodeClauseDialog dialog) {
			this.dialog = dialog;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
		 *      int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			// Each row shows the element's toString(), and no column index is used.
			return element.toString();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
		 *      int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	/**
	 * Content provider for the file path table.
	 */
	static class FilePathsContentProvider extends DefaultTableProvider {

		final NativeCodeClauseDialog dialog;

		FilePathsContentProvider(NativeCodeClauseDialog dialog) {
			this.dialog = dialog;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.pde.internal.ui.elements.IContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object object) {
			// Supplies the file names of the dialog's current nativeCodeObject, or an empty array
			// when there is no object or it has no file names.
			if (dialog.nativeCodeObject != null) {
				String[] filePaths = dialog.nativeCodeObject.getFileNames();
				if (filePaths != null)
					return filePaths;
			}
			return new Object[0];
		}
	}
}
