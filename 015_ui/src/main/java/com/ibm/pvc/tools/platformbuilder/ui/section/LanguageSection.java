/*
 * Builds and drives the wizard section where the user ticks which languages to include, keeping
 * the choice in the shared PlatformBuilderModel under three group keys. doBuildComposite must run
 * first, since it creates the checkbox table and buttons that the load, save, listener and
 * validation methods use. The table's elements are the translated label strings themselves:
 * loading turns stored message keys back into labels with ESWEBuilderMessages.getString, and
 * saving turns checked labels into keys with getKey, as one semicolon list per group. With no
 * stored groups, the default locale's language is ticked, otherwise English. Validation fails
 * whenever nothing is checked.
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

public class LanguageSection extends Section {
	/**
	 * Its elements are label strings, so checking and lookup go by String equality with the labels
	 * from IESWEBuilderConstants.
	 */
	CheckboxTableViewer ctLang;
	Button btnSelect;
	Button btnDeselect;
	/**
	 * The table input: every label of groups 0, 1 and 2, built once in doBuildComposite.
	 */
	Vector languageMap;
	
	public LanguageSection(IWidgetFactory wf, PlatformBuilderModel model) {
		super(wf, model);
		setSectionID("Section.PlatformLanguages");
	}

	/**
	 * Lays out two columns, with the language table on the left and a narrow column holding the
	 * select and deselect buttons on the right.
	 */
	public void doBuildComposite(Composite parent) {
		GridLayout layout = new GridLayout();
		GridData gridData;
		
		layout.numColumns = 2;
		layout.verticalSpacing = 1;
		gridData = new GridData(GridData.FILL_HORIZONTAL + 
				GridData.FILL_VERTICAL);
		
		// Reassigning parent makes the table column and the button column children of this
		// two-column composite rather than of the caller's composite.
		parent = widgetFactory.createComposite(parent, layout, gridData);
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL +
				 				   GridData.FILL_VERTICAL);
		gd.horizontalSpan = 1;

		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 1;

		Composite mtComp2 = widgetFactory.createComposite(parent, layout2, gd);
		languageMap = createModel();
		ctLang = widgetFactory.createCheckboxTableViewer(mtComp2);
		ctLang.setContentProvider(new LanguageContentProvider());
		ctLang.setLabelProvider(new LanguageLabelProvider(this));		
		ctLang.setInput(languageMap);
		ctLang.getTable().setLayoutData(new GridData(GridData.FILL_HORIZONTAL +
				GridData.FILL_VERTICAL));
		// ViewerSorter orders first by category and then by label, so each label maps to a fixed
		// rank from English (0) to the last group 2 language (23), keeping the table order
		// independent of how the translated labels sort.
		ctLang.setSorter(new ViewerSorter(){
			public int category(Object element){
				if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.en")))
					return 0;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.fr")))
					return 1;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.de")))
					return 2;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.it")))
					return 3;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.ja")))
					return 4;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.ko")))
					return 5;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.pt_BR")))
					return 6;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.es")))
					return 7;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.zh_CN")))
					return 8;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.zh_TW")))
					return 9;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.ar")))
					return 10;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.cz")))
					return 11;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.dn")))
					return 12;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.du")))
					return 13;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.fi")))
					return 14;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.gr")))
					return 15;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.he")))
					return 16;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.hu")))
					return 17;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.no")))
					return 18;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.po")))
					return 19;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.pr")))
					return 20;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.ru")))
					return 21;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.sw")))
					return 22;
				else if(element.equals(ESWEBuilderMessages.getString("PlatformLanguages.tu")))
					return 23;
				
				// Any label without a rank gets -1, so it sorts ahead of all ranked languages.
				return -1;
			}
		});
		
		GridData gd2 = new GridData(GridData.FILL_VERTICAL);
		GridLayout layout3 = new GridLayout();
		layout3.numColumns = 1;

		Composite mtComp = widgetFactory.createComposite(parent, layout3, gd2);
		gd2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL + GridData.VERTICAL_ALIGN_BEGINNING);
		gd2.horizontalSpan = 1;
		btnSelect = widgetFactory.createButton(
				mtComp, 
				ESWEBuilderMessages.getString("Common.SelectAllButton"), //$NON-NLS-1$
				gd2);
		GridData gd4 = new GridData(GridData.HORIZONTAL_ALIGN_FILL + GridData.VERTICAL_ALIGN_BEGINNING);
		gd4.horizontalSpan = 1;
		btnDeselect = widgetFactory.createButton(
				mtComp, 
				ESWEBuilderMessages.getString("Common.DeselectAllButton"), 
				gd4);		
	}

	/**
	 * Writes each group separately; for example, with only French and German checked, group 0 and
	 * group 2 are stored as "" and group 1 as their two keys with a trailing semicolon.
	 */
	public void saveSectionProperties() {
		model.setProperty(IESWEBuilderConstants.LANGUAGE_G0, setCheckedItems(ESWEBuilderMessages.getString("PlatformLanguages.Group0")));
		model.setProperty(IESWEBuilderConstants.LANGUAGE_G1, setCheckedItems(ESWEBuilderMessages.getString("PlatformLanguages.Group1")));
		model.setProperty(IESWEBuilderConstants.LANGUAGE_G2, setCheckedItems(ESWEBuilderMessages.getString("PlatformLanguages.Group2")));
	}
		
	/**
	 * On failure it shows the same message that isValid puts in its status, and it clears the page
	 * error once at least one language is checked.
	 */
	public boolean isSectionCompleted() {
		IStatus status = isValid();
		
		if(status.getSeverity() != IStatus.OK){
			((WizardPage) wizardPage).setErrorMessage(ESWEBuilderMessages.getString("PlatformLanguages.UnselectWarningReason"));
			return false;
		}
		
		((WizardPage) wizardPage).setErrorMessage(null);

		return true;
	}

	/**
	 * Any stored group key, even one whose value is "", counts as saved data; in that case only
	 * stored entries are ticked and no locale default is applied.
	 */
	public void setCompositeData() {
		if(model.hasProperty(IESWEBuilderConstants.LANGUAGE_G0) ||
		   model.hasProperty(IESWEBuilderConstants.LANGUAGE_G1) ||
		   model.hasProperty(IESWEBuilderConstants.LANGUAGE_G2)){
			Object[] checkItems = getCheckedItems();
			
			for(int i = 0; i < checkItems.length; i ++){
				ctLang.setChecked(checkItems[i], true);
			}
		}else{
			//No saved language properties:
			//check the language of the default locale, falling back to English
			Locale locale = Locale.getDefault();
			// For a default locale whose toString is "fr_FR", this first looks up the tag
			// "PlatformLanguages.fr_FR".
			String localeTag = "PlatformLanguages." + locale.toString();

			String selectedLocale = ESWEBuilderMessages.getString(localeTag);

			// A lookup result equal to the tag is treated as no entry, so the code retries with
			// the bare language, for example "PlatformLanguages.fr".
			if(selectedLocale.compareTo(localeTag) == 0)
				selectedLocale = ESWEBuilderMessages.getString("PlatformLanguages." + locale.getLanguage());
				
			// setChecked returns false when the label is not a table element, which covers a
			// locale with no matching entry, and English is ticked instead.
			if(!ctLang.setChecked(selectedLocale, true))
				ctLang.setChecked(ESWEBuilderMessages.getString("PlatformLanguages.en"), true);				
				
		}
	}

	/**
	 * Reads the three group properties in order and maps each stored key back to its label;
	 * StringTokenizer skips the empty token after a trailing semicolon, so "k1;k2;" gives two
	 * labels.
	 */
	private Object[] getCheckedItems(){
		String s;
		Vector result = new Vector(); 
		StringTokenizer tk;

		if(model.hasProperty(IESWEBuilderConstants.LANGUAGE_G0)){
			s = (String)model.getProperty(IESWEBuilderConstants.LANGUAGE_G0);
			tk = new StringTokenizer(s, IESWEBuilderConstants.SEPERATOR_SEMICOLON);
			while(tk.hasMoreTokens())	
				result.add(ESWEBuilderMessages.getString(tk.nextToken()));
		}
		if(model.hasProperty(IESWEBuilderConstants.LANGUAGE_G1)){
			s = (String)model.getProperty(IESWEBuilderConstants.LANGUAGE_G1);
			tk = new StringTokenizer(s, IESWEBuilderConstants.SEPERATOR_SEMICOLON);
			while(tk.hasMoreTokens())	
				result.add(ESWEBuilderMessages.getString(tk.nextToken()));
		}
		if(model.hasProperty(IESWEBuilderConstants.LANGUAGE_G2)){
			s = (String)model.getProperty(IESWEBuilderConstants.LANGUAGE_G2);
			tk = new StringTokenizer(s, IESWEBuilderConstants.SEPERATOR_SEMICOLON);
			while(tk.hasMoreTokens())	
				result.add(ESWEBuilderMessages.getString(tk.nextToken()));
		}

		return result.toArray();
	}
	
	/**
	 * Chooses the label array by comparing the group name with the group labels, then gathers the
	 * message keys of the checked labels in that array, each followed by a semicolon.
	 */
	private String setCheckedItems(String group){
		String[] checkItems;
		StringBuffer sb = new StringBuffer();

		if(group.equals(ESWEBuilderMessages.getString("PlatformLanguages.Group0")))
			checkItems = IESWEBuilderConstants.LANGUAGE_GROUP0;
		else if(group.equals(ESWEBuilderMessages.getString("PlatformLanguages.Group1")))
			checkItems = IESWEBuilderConstants.LANGUAGE_GROUP1;
		else
			checkItems = IESWEBuilderConstants.LANGUAGE_GROUP2;
		
		for(int i = 0; i < checkItems.length; i ++){
			if(ctLang.getChecked(checkItems[i])){
				sb.append(ESWEBuilderMessages.getKey(checkItems[i]));
				sb.append(IESWEBuilderConstants.SEPERATOR_SEMICOLON);
			}
		}

		return sb.toString();
	}
	
	/**
	 * Select All ticks every row; Deselect All clears them and, only when editorPage is set, shows
	 * the no-selection message at once instead of waiting for isSectionCompleted.
	 */
	protected void addCompositeListener() {
		ctLang.addCheckStateListener(new SectionCheckStateListener(this){
			public void doEvent(CheckStateChangedEvent e){
			}
		});

		// Select all languages
		btnSelect.addSelectionListener(new SectionSelectionListener(this){
			public void doEvent(SelectionEvent e){
				ctLang.setAllChecked(true);
			}
		});

		// Deselect all languages
		btnDeselect.addSelectionListener(new SectionSelectionListener(this){
			public void doEvent(SelectionEvent e){
				ctLang.setAllChecked(false);
				if(editorPage != null)
					setErrorMessage(ESWEBuilderMessages.getString("PlatformLanguages.UnselectWarningReason"));
			}
		});
	}

	static class LanguageLabelProvider extends LabelProvider {
		final LanguageSection languageSection;

		LanguageLabelProvider(LanguageSection languageSection) {
			this.languageSection = languageSection;
		}
		/**
		 * Elements are already display strings, so the label is the element itself.
		 */
		public String getText(Object element) {
			return (String) element;
		}
	}

	class LanguageContentProvider implements IStructuredContentProvider {
		HashMap inputElement;
		
		/**
		 * Expects the Vector set as input in doBuildComposite; any other input type fails the
		 * cast.
		 */
		public Object[] getElements(Object inputElement) {
			Vector vec = (Vector)inputElement;
			return vec.toArray();
		}

		public void dispose(){
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Concatenates groups 0, 1 and 2 in order, giving 24 labels with the arrays as shown.
	 */
	private Vector createModel() {
		Vector result = new Vector();

		for(int i = 0; i < IESWEBuilderConstants.LANGUAGE_GROUP0.length; i ++)
			result.add(IESWEBuilderConstants.LANGUAGE_GROUP0[i]);
		
		for(int i = 0; i < IESWEBuilderConstants.LANGUAGE_GROUP1.length; i ++)
			result.add(IESWEBuilderConstants.LANGUAGE_GROUP1[i]);

		for(int i = 0; i < IESWEBuilderConstants.LANGUAGE_GROUP2.length; i ++)
			result.add(IESWEBuilderConstants.LANGUAGE_GROUP2[i]);
				
		return result;
	}

	/**
	 * Returns an ERROR status when no element is checked, and OK otherwise; isSectionCompleted
	 * checks only the severity.
	 */
	public IStatus isValid(){
		if(ctLang.getCheckedElements() == null ||
				ctLang.getCheckedElements().length == 0)
			return new Status(IStatus.ERROR, getPluginId(), 0,
					ESWEBuilderMessages.getString("PlatformLanguages.UnselectWarningReason"), null);

		return new Status(IStatus.OK, getPluginId(), 0, "", null);
	}
}
