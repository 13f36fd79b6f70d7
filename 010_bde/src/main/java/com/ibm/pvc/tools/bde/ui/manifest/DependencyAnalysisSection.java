/*
 * Extends PDE's dependency analysis section so that its "unused" link runs this plugin's
 * UnusedImportPackageAction, which covers unused imported packages as well as required bundles.
 * The section shows a FormText whose markup is chosen from the model's type and editability.
 * Clicking a link is dispatched by its href to the dependency hierarchy view, the
 * unused-dependency search, the loop search or the references search.
 */
package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.manifest.UnusedImportPackageAction;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.pde.core.IBaseModel;
import org.eclipse.pde.core.plugin.IFragmentModel;
import org.eclipse.pde.core.plugin.IPluginModel;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.ModelEntry;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.pde.internal.core.plugin.ImportObject;
import org.eclipse.pde.internal.ui.PDELabelProvider;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.PDEUIMessages;
import org.eclipse.pde.internal.ui.PDEPluginImages;
import org.eclipse.pde.internal.ui.editor.PDEFormPage;
import org.eclipse.pde.internal.ui.search.FindDeclarationsAction;
import org.eclipse.pde.internal.ui.search.FindReferencesAction;
import org.eclipse.pde.internal.ui.views.dependencies.OpenPluginDependenciesAction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class DependencyAnalysisSection extends org.eclipse.pde.internal.ui.editor.plugin.DependencyAnalysisSection {
	private FormText formText;
	private ImportObject fSelectedDependency;
	
	public DependencyAnalysisSection(PDEFormPage page, Composite parent) {
		// COMPACT is the section style passed on to the PDE base class.
		super(page, parent, Section.COMPACT);
	}
	
	protected void createClient(Section section, FormToolkit toolkit) {
		section.setText(PDEUIMessages.DependencyAnalysisSection_title); //$NON-NLS-1$
		formText = toolkit.createFormText(section, true);
		// Passing true parses the text as FormText markup, which is where the link hrefs handled
		// below come from. Passing false leaves plain URLs as text.
		formText.setText(getFormText(), true, false);
		PDELabelProvider provider = PDEPlugin.getDefault().getLabelProvider();
		// The image keys "loops" and "search" must match the image references used in the form
		// text markup.
		formText.setImage("loops", provider.get(PDEPluginImages.DESC_LOOP_OBJ)); //$NON-NLS-1$
		formText.setImage("search", provider.get(PDEPluginImages.DESC_PSEARCH_OBJ)); //$NON-NLS-1$
		
		formText.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// An href that matches none of these four values is ignored.
				if (e.getHref().equals("hierarchy")) //$NON-NLS-1$
					new OpenPluginDependenciesAction((IPluginModelBase) getPage().getModel()).run();
				else if (e.getHref().equals("unused")) //$NON-NLS-1$
					doFindUnusedDependencies();
				else if (e.getHref().equals("loops")) //$NON-NLS-1$
					doFindLoops();
				else if (e.getHref().equals("references")) //$NON-NLS-1$
					doFindReferences();
			}
		});
		section.setClient(formText);
	}
	/**
	 * Only plugin and fragment models are analysed. The action is created with readOnly false, so
	 * the results may change the manifest.
	 */
	protected void doFindUnusedDependencies() {
		IBaseModel model = getPage().getModel();
		if (model instanceof IPluginModelBase)
			new UnusedImportPackageAction((IPluginModelBase)model, false).run();
	}
	/**
	 * Anything that is not an IPluginModel is treated as a fragment. For example, a read-only
	 * fragment gets the fragment_notEditable text.
	 */
	private String getFormText() {
		boolean editable = getPage().getModel().isEditable();
		if (getPage().getModel() instanceof IPluginModel) {
			if (editable) return PDEUIMessages.DependencyAnalysisSection_plugin_editable; //$NON-NLS-1$
			else return PDEUIMessages.DependencyAnalysisSection_plugin_notEditable; //$NON-NLS-1$
		} else {
			if (editable) return PDEUIMessages.DependencyAnalysisSection_fragment_editable; //$NON-NLS-1$
			else return PDEUIMessages.DependencyAnalysisSection_fragment_notEditable; //$NON-NLS-1$
		}
	}
	/**
	 * For a plugin, this searches for references to that plugin. For a fragment, it finds
	 * declarations in the host plugin named by the fragment. Other model types do nothing.
	 */
	final void doFindReferences() {
		IBaseModel model = getPage().getModel();
		if (model instanceof IPluginModel)
			new FindReferencesAction(((IPluginModel)model).getPlugin()).run();
		else if (model instanceof IFragmentModel) {
			String name = ((IFragmentModel)model).getFragment().getPluginId();
			// Returns null when no plugin with the host id is known, and in that case an
			// information dialog is shown instead of running a search.
			ModelEntry entry = PluginRegistry.findEntry(name);
			if (entry != null) {
				IPluginModelBase plugin = entry.getModel();
				new FindDeclarationsAction(plugin.getPluginBase()).run();
			} else {
				MessageDialog.openInformation(PDEPlugin.getActiveWorkbenchShell(),
					PDEUIMessages.DependencyAnalysisSection_references, //$NON-NLS-1$
					PDEUIMessages.DependencyAnalysisSection_noReferencesFound); //$NON-NLS-1$
			}
		}
	}
}
