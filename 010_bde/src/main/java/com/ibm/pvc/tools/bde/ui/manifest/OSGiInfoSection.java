/*
 * Provides a collapsible section that edits seven OSGi headers of the bundle manifest through
 * labelled text entries. Each entry's listener writes its header through SetHeader, and refresh
 * reads every header back through getHeader. The entries can be edited only while the page model
 * is a bundle plugin model. The section listens to the editor's input contexts, so when the
 * "bundle-context" context is added or removed it enables or disables the fields and attaches or
 * detaches itself as a listener on that bundle model. A WORLD_CHANGED model event marks the
 * section stale so the form framework refreshes it later.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.BdeEclipseLogMessages;
import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.pde.core.IModelChangedEvent;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.bundle.BundlePluginBase;
import org.eclipse.pde.internal.core.ibundle.IBundle;
import org.eclipse.pde.internal.core.ibundle.IBundleModel;
import org.eclipse.pde.internal.core.ibundle.IBundlePluginBase;
import org.eclipse.pde.internal.core.ibundle.IBundlePluginModelBase;
import org.eclipse.pde.internal.ui.editor.FormEntryAdapter;
import org.eclipse.pde.internal.ui.editor.PDEFormPage;
import org.eclipse.pde.internal.ui.editor.PDESection;
import org.eclipse.pde.internal.ui.editor.context.IInputContextListener;
import org.eclipse.pde.internal.ui.editor.context.InputContext;
import org.eclipse.pde.internal.ui.editor.context.InputContextManager;
import org.eclipse.pde.internal.ui.parts.FormEntry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class OSGiInfoSection extends PDESection implements IInputContextListener {

	/**
	 * Each entry is tied to one manifest header in its create method, in refresh and in
	 * bundleModeChanged, so a new header needs changes in all three places and in
	 * setEnableAllFields.
	 */
	private FormEntry fBundleCategory;

	private FormEntry fBundleContactAddress;

	private FormEntry fBundleUpdateLocation;

	private FormEntry fBundleCopyright;

	private FormEntry fBundleDocURL;

	private FormEntry fBundleDescription;

	private FormEntry fBundleLocalization;

	public OSGiInfoSection(PDEFormPage page, Composite parent) {
		// The DESCRIPTION and TWISTIE styles give the section a description line and a collapse
		// toggle; the client is built right away, so the entries exist as soon as the constructor
		// returns.
		super(page, parent, Section.DESCRIPTION | Section.TWISTIE);
		createClient(getSection(), page.getEditor().getToolkit());
	}

	protected void createClient(Section section, FormToolkit toolkit) {
		getSection().setText(BdeEclipsePlugin.getResourceString("OSGiInfoSection.Title")); //$NON-NLS-1$
		getSection().setDescription(BdeEclipsePlugin.getResourceString("OSGiInfoSection.Description")); //$NON-NLS-1$
		Composite container = toolkit.createComposite(section);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		// With no toolkit border style the grid keeps a 2-pixel margin; when the toolkit draws
		// borders the margin is 0.
		layout.marginWidth = layout.marginHeight = toolkit.getBorderStyle() != SWT.NULL ? 0 : 2;
		container.setLayout(layout);
		TableWrapData td = new TableWrapData(TableWrapData.FILL, TableWrapData.TOP);
		td.grabHorizontal = true;
		section.setLayoutData(td);

		IActionBars actionBars = getPage().getPDEEditor().getEditorSite().getActionBars();
		// Entries are laid out in call order, each taking a label cell and a text cell of the
		// two-column grid.
		createBundleContactAddressEntry(container, toolkit, actionBars);
		createBundleCopyrightEntry(container, toolkit, actionBars);
		createBundleCategoryEntry(container, toolkit, actionBars);
		createBundleDocURLEntry(container, toolkit, actionBars);
		createBundleUpdateLocationEntry(container, toolkit, actionBars);
		createBundleDescriptionEntry(container, toolkit, actionBars);
		createBundleLocalizationEntry(container, toolkit, actionBars);
		
		// Dummy Label
		new Label(container,SWT.NONE);

		toolkit.paintBordersFor(container);
		section.setClient(container);

		// Must run after every entry is created, because setEnableAllFields calls each entry and
		// would fail on a missing one.
		initialize();
	}
	

	/**
	 * Registers the section with the input context manager when one exists, but listens to the
	 * page model only in bundle mode; the editable state set here overrides the isEditable() value
	 * each entry got when it was created.
	 */
	public void initialize() {
		IPluginModelBase fModel = (IPluginModelBase) getPage().getModel();

		InputContextManager contextManager = getPage().getPDEEditor().getContextManager();
		if (contextManager != null) {
			contextManager.addInputContextListener(this);
		}

		if (isBundleMode()) {
			fModel.addModelChangedListener(this);
		}


		setEnableAllFields(isBundleMode());
	}

	/**
	 * Bundle mode holds only while the page model is an IBundlePluginModelBase; every other model
	 * type leaves the fields locked.
	 */
	private boolean isBundleMode() {
		return getPage().getModel() instanceof IBundlePluginModelBase;
	}

	/**
	 * Every create method follows the same pattern: build the entry with a resource-string label,
	 * route its changed text to one header through SetHeader, and start from the page's editable
	 * state.
	 */
	private void createBundleContactAddressEntry(Composite container, FormToolkit toolkit, IActionBars actionBars) {
		fBundleContactAddress = new FormEntry(container, toolkit, BdeEclipsePlugin.getResourceString("OSGiInfoSection.ContactAddress"), //$NON-NLS-1$

		null, false);

		fBundleContactAddress.setFormEntryListener(new FormEntryAdapter(this, actionBars) {
			public void textValueChanged(FormEntry entry) {
				SetHeader("Bundle-ContactAddress", entry.getValue()); //$NON-NLS-1$
			}
		});
		fBundleContactAddress.setEditable(isEditable());
	}

	private void createBundleCopyrightEntry(Composite container, FormToolkit toolkit, IActionBars actionBars) {
		fBundleCopyright = new FormEntry(container, toolkit, BdeEclipsePlugin.getResourceString("OSGiInfoSection.Copyright"), //$NON-NLS-1$

		null, false);

		fBundleCopyright.setFormEntryListener(new FormEntryAdapter(this, actionBars) {
			public void textValueChanged(FormEntry entry) {
				SetHeader("Bundle-Copyright", entry.getValue()); //$NON-NLS-1$
			}
		});
		fBundleCopyright.setEditable(isEditable());
	}

	private void createBundleCategoryEntry(Composite container, FormToolkit toolkit, IActionBars actionBars) {
		fBundleCategory = new FormEntry(container, toolkit, BdeEclipsePlugin.getResourceString("OSGiInfoSection.Category"), //$NON-NLS-1$

		null, false);

		fBundleCategory.setFormEntryListener(new FormEntryAdapter(this, actionBars) {
			public void textValueChanged(FormEntry entry) {
				SetHeader("Bundle-Category", entry.getValue()); //$NON-NLS-1$
			}
		});
		fBundleCategory.setEditable(isEditable());
	}
	
	private void createBundleDocURLEntry(Composite container, FormToolkit toolkit, IActionBars actionBars) {
		fBundleDocURL = new FormEntry(container, toolkit, BdeEclipsePlugin.getResourceString("OSGiInfoSection.DocURL"), //$NON-NLS-1$
		
		null, false);

		fBundleDocURL.setFormEntryListener(new FormEntryAdapter(this, actionBars) {
			public void textValueChanged(FormEntry entry) {
				SetHeader("Bundle-DocURL", entry.getValue()); //$NON-NLS-1$
			}
		});
		fBundleDocURL.setEditable(isEditable());
	}
	
	private void createBundleUpdateLocationEntry(Composite container, FormToolkit toolkit, IActionBars actionBars) {
		fBundleUpdateLocation = new FormEntry(container, toolkit, BdeEclipsePlugin.getResourceString("OSGiInfoSection.UpdateLocation"), //$NON-NLS-1$
		
		null, false);

		fBundleUpdateLocation.setFormEntryListener(new FormEntryAdapter(this, actionBars) {
			public void textValueChanged(FormEntry entry) {
				SetHeader("Bundle-UpdateLocation", entry.getValue()); //$NON-NLS-1$
			}
		});
		fBundleUpdateLocation.setEditable(isEditable());

	}
	
	private void createBundleDescriptionEntry(Composite container, FormToolkit toolkit, IActionBars actionBars) {
		fBundleDescription = new FormEntry(container, toolkit, BdeEclipsePlugin.getResourceString("OSGiInfoSection.BundleDescription"), //$NON-NLS-1$
		
		null, false);

		fBundleDescription.setFormEntryListener(new FormEntryAdapter(this, actionBars) {
			public void textValueChanged(FormEntry entry) {
				SetHeader("Bundle-Description", entry.getValue()); //$NON-NLS-1$
			}
		});
		fBundleDescription.setEditable(isEditable());
	}
	
	private void createBundleLocalizationEntry(Composite container, FormToolkit toolkit, IActionBars actionBars) {
		fBundleLocalization = new FormEntry(container, toolkit, BdeEclipsePlugin.getResourceString("OSGiInfoSection.Localization"), //$NON-NLS-1$
		
		null, false);

		fBundleLocalization.setFormEntryListener(new FormEntryAdapter(this, actionBars) {
			public void textValueChanged(FormEntry entry) {
				SetHeader("Bundle-Localization", entry.getValue()); //$NON-NLS-1$
			}
		});
		fBundleLocalization.setEditable(isEditable());
	}
	
	
	/**
	 * Returns null unless the model's plugin base is a BundlePluginBase; getHeader and SetHeader
	 * then skip the bundle entirely.
	 */
	private IBundlePluginBase getPluginBase() {
		IPluginModelBase model = (IPluginModelBase) getPage().getModel();

		if (model.getPluginBase() instanceof BundlePluginBase) {
			return (BundlePluginBase) model.getPluginBase();
		}
		return null;
	}

	/**
	 * Only WORLD_CHANGED is acted on; all other change types are ignored, and markStale defers the
	 * re-read of the headers to refresh.
	 */
	public void modelChanged(IModelChangedEvent event) {
		if (event.getChangeType() == IModelChangedEvent.WORLD_CHANGED) {
			markStale();
			return;
		}
	}

	/**
	 * Yields "" when there is no bundle plugin base or the lookup throws (the error is logged);
	 * otherwise it returns whatever the bundle reports for the key.
	 */
	private String getHeader(String key) {
		String result = ""; //$NON-NLS-1$
		IBundlePluginBase pluginBase = getPluginBase();
		if (pluginBase != null) {
			try {
				result = ((BundlePluginBase) pluginBase).getBundle().getHeader(key);
			} catch (Exception e) {
				BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1019E"), e); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * Returns true when there is no bundle plugin base or nothing changed, and false only after
	 * logging a failure. For example, an absent header (null) and an empty entry write nothing, so
	 * clearing an empty field does not add an empty header; equal old and new values also skip the
	 * write.
	 */
	final boolean SetHeader(String key, String value) {
		// Update the bundle
		IBundlePluginBase pluginBase = getPluginBase();
		if (pluginBase != null) {
			try {
				IBundle bundle = ((BundlePluginBase) pluginBase).getBundle();
				// is there anything to change ??
				String oldValue = bundle.getHeader(key);
				if (oldValue == null && "".equals(value) || value.equals(oldValue))
					return true;

				// Do the change
				bundle.setHeader(key, value);

			} catch (Exception e) {
				BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1019E"), e); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies each header's current value into its entry; the true flag is passed so that this fill
	 * is not reported back through textValueChanged as a user edit.
	 */
	public void refresh() {

		fBundleDocURL.setValue(getHeader("Bundle-DocURL"), true);
		fBundleCategory.setValue(getHeader("Bundle-Category"), true);
		fBundleContactAddress.setValue(getHeader("Bundle-ContactAddress"), true);
		fBundleCopyright.setValue(getHeader("Bundle-Copyright"), true);
		fBundleUpdateLocation.setValue(getHeader("Bundle-UpdateLocation"), true);
		fBundleDescription.setValue(getHeader("Bundle-Description"), true);
		fBundleLocalization.setValue(getHeader("Bundle-Localization"), true);



		// Runs after the entries are filled so the parent can finish the refresh and clear the
		// stale state.
		super.refresh();
	}
	
	// -------------- IInputContextListener ----------------

	/**
	 * @see org.eclipse.pde.internal.ui.editor.context.IInputContextListener#monitoredFileAdded(org.eclipse.core.resources.IFile)
	 */
	public void monitoredFileAdded(IFile monitoredFile) {
	}

	/**
	 * @see org.eclipse.pde.internal.ui.editor.context.IInputContextListener#monitoredFileRemoved(org.eclipse.core.resources.IFile)
	 */
	public boolean monitoredFileRemoved(IFile monitoredFile) {
		// Reports false for every removed file.
		return false;
	}

	/**
	 * @see org.eclipse.pde.internal.ui.editor.context.IInputContextListener#contextAdded(org.eclipse.pde.internal.ui.editor.context.InputContext)
	 */
	public void contextAdded(InputContext context) {
		// Only the context with id "bundle-context" switches bundle mode; the model is cast to
		// IBundleModel on that basis.
		if (context.getId().equals("bundle-context")) {
			bundleModeChanged((IBundleModel) context.getModel(), true);
		}
	}

	/**
	 * @see org.eclipse.pde.internal.ui.editor.context.IInputContextListener#contextRemoved(org.eclipse.pde.internal.ui.editor.context.InputContext)
	 */
	public void contextRemoved(InputContext context) {
		if (context.getId().equals("bundle-context")) {
			bundleModeChanged((IBundleModel) context.getModel(), false);
		}
	}

	/**
	 * Enabling unlocks the fields and starts listening to the bundle model; disabling first stops
	 * listening, then locks the fields and blanks all seven entries so no stale header values stay
	 * visible.
	 */
	private void bundleModeChanged(IBundleModel bundleModel, boolean enable) {
		if (enable) {
			setEnableAllFields(true);
			bundleModel.addModelChangedListener(this);
		} else {
			bundleModel.removeModelChangedListener(this);
			setEnableAllFields(false);
			fBundleCategory.setValue("");
			fBundleContactAddress.setValue("");
			fBundleCopyright.setValue("");
			fBundleDescription.setValue("");
			fBundleDocURL.setValue("");
			fBundleUpdateLocation.setValue("");
			fBundleLocalization.setValue("");
		}
	}

	/**
	 * Covers all seven entries, so one call toggles the whole section.
	 */
	private void setEnableAllFields(boolean enable) {
		fBundleContactAddress.setEditable(enable);
		fBundleCategory.setEditable(enable);
		fBundleCopyright.setEditable(enable);
		fBundleDescription.setEditable(enable);
		fBundleDocURL.setEditable(enable);
		fBundleUpdateLocation.setEditable(enable);
		fBundleLocalization.setEditable(enable);
	}
}
