/*
 * Shows every language from the two constant groups in a checkbox table, with Select All and
 * Deselect All buttons. Checked languages are stored as two model properties, language.group1 and
 * language.group2. Each property is a list of message keys, each followed by a semicolon,
 * converted to and from the displayed labels with getKey and getString. setCompositeData restores
 * checks from those properties. When neither property exists, it checks the default locale's
 * language and falls back to English. The section is valid only while at least one language is
 * checked.
 */
package com.ibm.pvc.tools.platformbuilder.ui.section;

import com.ibm.pvc.tools.platformbuilder.ui.listener.SectionCheckStateListener;
import com.ibm.pvc.tools.platformbuilder.ui.listener.SectionSelectionListener;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;
import com.ibm.pvc.tools.platformbuilder.ui.model.IESWEBuilderConstants;
import com.ibm.pvc.tools.platformbuilder.ui.model.PlatformBuilderModel;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.IWidgetFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * The Languages section may be contained by either the wizard or the editor.
 * It presents the list of the languages from which multiple selections may be made.  
 */
public class LanguageSection extends Section {
	/**
	 * Created in doBuildComposite, so every method that reads it assumes the composite has been
	 * built.
	 */
	CheckboxTableViewer ctLang;
	Button btnSelect;
	Button btnDeselect;
	/**
	 * Despite its name, this is a Vector of label strings: group 1 followed by group 2.
	 */
	Vector languageMap;

	/**
	 * Create the languages section.
	 *
	 * @param widgetFactory The widget factory.
	 * @param model The plugin builder model.
	 */
	public LanguageSection(IWidgetFactory widgetFactory, PlatformBuilderModel model) {
		super(widgetFactory, model);
		setSectionID(ISection.LANGUAGES);
	}

	/**
	 * Do the work of building the composite.
	 */
	public void doBuildComposite(Composite parent) {
		// The table goes in the left column and the button column in the right.
		GridLayout twoColumnlayout = new GridLayout();
		twoColumnlayout.numColumns = 2;
		twoColumnlayout.verticalSpacing = 1;

		Composite parentLayout = widgetFactory.createComposite(parent, twoColumnlayout, new GridData(GridData.FILL_BOTH));

		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 1;

		GridLayout Layout = new GridLayout();
		Layout.numColumns = 1;
		Composite filterComposite = widgetFactory.createComposite(parentLayout, Layout, data);

		languageMap = createModel();

		ctLang = widgetFactory.createCheckboxTableViewer(filterComposite);
		ctLang.setContentProvider(new LanguageContentProvider());
		ctLang.setLabelProvider(new LanguageLabelProvider(this));
		ctLang.setInput(languageMap);
		Table table = ctLang.getTable();
		GridData gridData = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(gridData);
		// An anonymous ViewerSorter with default behaviour sorts rows by label text, so the
		// display order is not the group order of languageMap.
		ctLang.setSorter(new ViewerSorter() {
		});
		// create buttons	
		GridData gridData2 = new GridData(GridData.FILL_VERTICAL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		Composite LangComposite = widgetFactory.createComposite(parentLayout, layout, gridData2);

		// add Select all button
		GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		layoutData.horizontalSpan = 1;
		btnSelect = widgetFactory.createButton(LangComposite, ESWEBuilderMessages.getString("Common.SelectAllButton"), layoutData);
		// Deselect all button
		GridData layoutData1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		layoutData1.horizontalSpan = 1;
		btnDeselect = widgetFactory.createButton(LangComposite, ESWEBuilderMessages.getString("Common.DeselectAllButton"), layoutData1);
	}

	public void saveSectionProperties() {
		// Each group is saved separately. If English is the only checked language in group 1, the
		// group1 property holds its key followed by a semicolon.
		model.setProperty("language.group1", setCheckedItems(ESWEBuilderMessages.getString("PlatformLanguages.Group1")));
		model.setProperty("language.group2", setCheckedItems(ESWEBuilderMessages.getString("PlatformLanguages.Group2")));
	}

	public boolean isSectionCompleted() {
		// Only severity is compared. As a side effect, the wizard page's error message is set or
		// cleared to match.
		if (isValid().getSeverity() == IStatus.OK) {
			((WizardPage) wizardPage).setErrorMessage(null);
			return true;
		} else {
			((WizardPage) wizardPage).setErrorMessage(ESWEBuilderMessages.getString("PlatformLanguages.UnselectWarningReason"));
			return false;
		}
	}

	public void setCompositeData() {
		// Saved properties take precedence. If either one exists, no locale default is applied.
		if (model.hasProperty("language.group1") || model.hasProperty("language.group2")) {
			Object[] checked = getCheckedItems();
			for (int i = 0; i < checked.length; i++)
				ctLang.setChecked(checked[i], true);
			return;
		}

		// set default language
		String defaultLang = "";
		Locale defaultLocale = Locale.getDefault();
		// For Chinese the full locale string such as zh_CN is used, because the language code
		// alone cannot tell variants apart. Other locales use only the language code, so de_DE
		// looks up PlatformLanguages.de.
		if (defaultLocale.getLanguage().equals("zh")) {
			defaultLang = ESWEBuilderMessages.getString("PlatformLanguages." + defaultLocale.toString());
		} else {
			defaultLang = ESWEBuilderMessages.getString("PlatformLanguages." + defaultLocale.getLanguage());
		}

		// setChecked returns false when the label is not in the table, and English is checked
		// instead.
		if (!ctLang.setChecked(defaultLang, true)) {
			ctLang.setChecked(ESWEBuilderMessages.getString("PlatformLanguages.en"), true);
		}
	}

	private Object[] getCheckedItems() {
		Vector checked = new Vector();
		if (model.hasProperty("language.group1")) {
			String lan = (String) model.getProperty("language.group1");
			// StringTokenizer skips empty tokens, so the trailing semicolon written by
			// setCheckedItems does no harm. Each token is a message key mapped back to its label.
			StringTokenizer tokenizer = new StringTokenizer(lan, ";");
			while (tokenizer.hasMoreTokens())
				checked.add(ESWEBuilderMessages.getString(tokenizer.nextToken()));
		}
		if (model.hasProperty("language.group2")) {
			String lan = (String) model.getProperty("language.group2");
			StringTokenizer tokenizer = new StringTokenizer(lan, ";");
			while (tokenizer.hasMoreTokens())
				checked.add(ESWEBuilderMessages.getString(tokenizer.nextToken()));
		}
		return checked.toArray();
	}

	private String setCheckedItems(String group) {
		StringBuffer buffer = new StringBuffer();
		String[] langs;
		// The group is chosen by comparing display labels. Any label other than Group1 is treated
		// as group 2.
		if (group.equals(ESWEBuilderMessages.getString("PlatformLanguages.Group1")))
			langs = IESWEBuilderConstants.LANGUAGE_GROUP1;
		else
			langs = IESWEBuilderConstants.LANGUAGE_GROUP2;

		for (int i = 0; i < langs.length; i++)
			if (ctLang.getChecked(langs[i])) {
				// Checked labels are stored as keys, so two checked languages give "keyA;keyB;".
				// An empty group gives an empty string.
				buffer.append(ESWEBuilderMessages.getKey(langs[i]));
				buffer.append(";");
			}

		return buffer.toString();
	}

	/**
	 * Add necessary listeners
	 */
	protected void addCompositeListener() {
		ctLang.addCheckStateListener(new SectionCheckStateListener(this) {
			public void doEvent(CheckStateChangedEvent e) {
				// do nothing
			}
		});
		// Select All and Deselect All act on every row of the table at once.
		btnSelect.addSelectionListener(new SectionSelectionListener(this) {
			public void doEvent(SelectionEvent e) {
				LanguageSection.this.ctLang.setAllChecked(true);
			}
			
		});
		btnDeselect.addSelectionListener(new SectionSelectionListener(this) {
			public void doEvent(SelectionEvent e) {
				LanguageSection.this.ctLang.setAllChecked(false);
				// The message is set only in the editor. In the wizard, isSectionCompleted reports
				// the same message.
				if (LanguageSection.this.editorPage != null)	
					LanguageSection.this.setErrorMessage(ESWEBuilderMessages.getString("PlatformLanguages.UnselectWarningReason"));
			}
		});
	}
	
	/**
	 * Group 1 comes first, then group 2, matching the order of the two constants.
	 */
	private Vector createModel() {
		Vector langs = new Vector();
		for (int i = 0; i < IESWEBuilderConstants.LANGUAGE_GROUP1.length; i ++)
			langs.add(IESWEBuilderConstants.LANGUAGE_GROUP1[i]);
		for (int i = 0; i < IESWEBuilderConstants.LANGUAGE_GROUP2.length; i ++)
			langs.add(IESWEBuilderConstants.LANGUAGE_GROUP2[i]);
		
		return langs;
	}
	
	public IStatus isValid() {
		// Fails with ERROR severity when no language is checked. isSectionCompleted tests only the
		// severity.
		if (ctLang.getCheckedElements() == null || ctLang.getCheckedElements().length == 0)
			return new Status(IStatus.ERROR, getPluginId(), IStatus.OK, ESWEBuilderMessages.getString("PlatformLanguages.UnselectWarningReason"), null);
		return new Status(IStatus.OK, getPluginId(), IStatus.OK, "", null);
	}

	/**
	 * Table elements are the label strings themselves, so the text is the element cast to String.
	 */
	static class LanguageLabelProvider extends LabelProvider {
		final LanguageSection section;

		LanguageLabelProvider(LanguageSection section) {
			this.section = section;
		}
		// The model element is the label text itself
		public String getText(Object modelElement) {
			return (String) modelElement;

		}
	}

	/**
	 * The input is the languageMap Vector, and getElements returns it as an array.
	 */
	class LanguageContentProvider implements IStructuredContentProvider {
		HashMap inputElement;
		//returns the input Vector as array
		public Object[] getElements(Object inputElement) {
			return ((Vector) inputElement).toArray();
		}
		public void dispose() {
				// Nothing to do
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// Nothing to do
		}
	}
}
