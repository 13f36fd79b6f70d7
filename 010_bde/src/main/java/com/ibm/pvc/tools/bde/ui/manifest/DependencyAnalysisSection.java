package com.ibm.pvc.tools.bde.ui.manifest;

import com.ibm.pvc.tools.bde.manifest.UnusedImportPackageAction;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.pde.core.IBaseModel;
import org.eclipse.pde.core.plugin.IFragmentModel;
import org.eclipse.pde.core.plugin.IPluginModel;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.ModelEntry;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.plugin.ImportObject;
import org.eclipse.pde.internal.ui.PDELabelProvider;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.ui.PDEPluginImages;
import org.eclipse.pde.internal.ui.editor.PDEFormPage;
import org.eclipse.pde.internal.ui.search.FindDeclarationsAction;
import org.eclipse.pde.internal.ui.search.FindReferencesAction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Replaces the PDE section so that the "unused" link runs UnusedImportPackageAction instead of the
 * stock operation.
 */
public class DependencyAnalysisSection extends org.eclipse.pde.internal.ui.editor.plugin.DependencyAnalysisSection {
	private FormText formText;
	private ImportObject fSelectedDependency;
	
	public DependencyAnalysisSection(PDEFormPage page, Composite parent) {
		super(page, parent);
	}
	
	protected void createClient(Section section, FormToolkit toolkit) {
		section.setText(PDEPlugin.getResourceString("DependencyAnalysisSection.title")); //$NON-NLS-1$
		formText = toolkit.createFormText(section, true);
		// Tags are parsed so that the hrefs in the resource text reach the listener below. Plain
		// URLs are not turned into links.
		formText.setText(getFormText(), true, false);
		PDELabelProvider provider = PDEPlugin.getDefault().getLabelProvider();
		// These keys name images that the form-text markup refers to.
		formText.setImage("loops", provider.get(PDEPluginImages.DESC_LOOP_OBJ)); //$NON-NLS-1$
		formText.setImage("search", provider.get(PDEPluginImages.DESC_PSEARCH_OBJ)); //$NON-NLS-1$
		
		formText.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// Any href not listed here is ignored.
				if (e.getHref().equals("extent")) //$NON-NLS-1$
					doFindPlugins();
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
	protected void doFindUnusedDependencies() {
		IBaseModel model = getPage().getModel();
		// Models that are not IPluginModelBase do nothing when the link is clicked.
		if (model instanceof IPluginModelBase)
			new UnusedImportPackageAction((IPluginModelBase)model, false).run();
	}
	private String getFormText() {
		boolean editable = getPage().getModel().isEditable();
		// Any model that is not an IPluginModel, fragments included, gets the fragment wording.
		if (getPage().getModel() instanceof IPluginModel) {
			if (editable) return PDEPlugin.getResourceString("DependencyAnalysisSection.plugin.editable"); //$NON-NLS-1$
			else return PDEPlugin.getResourceString("DependencyAnalysisSection.plugin.notEditable"); //$NON-NLS-1$
		} else {
			if (editable) return PDEPlugin.getResourceString("DependencyAnalysisSection.fragment.editable"); //$NON-NLS-1$
			else return PDEPlugin.getResourceString("DependencyAnalysisSection.fragment.notEditable"); //$NON-NLS-1$
		}
	}
	final void doFindReferences() {
		IBaseModel model = getPage().getModel();
		if (model instanceof IPluginModel)
			new FindReferencesAction(((IPluginModel)model).getPlugin()).run();
		else if (model instanceof IFragmentModel) {
			// For a fragment, the host plug-in is looked up by id, and declarations are searched
			// from the host's active model.
			String name = ((IFragmentModel)model).getFragment().getPluginId();
			ModelEntry entry = PDECore.getDefault().getModelManager().findEntry(name);
			if (entry != null) {
				IPluginModelBase plugin = entry.getActiveModel();
				new FindDeclarationsAction(plugin.getPluginBase()).run();
			} else {
				// This runs when the host id is not known to the model manager.
				MessageDialog.openInformation(PDEPlugin.getActiveWorkbenchShell(),
					PDEPlugin.getResourceString("DependencyAnalysisSection.references"), //$NON-NLS-1$
					PDEPlugin.getResourceString("DependencyAnalysisSection.noReferencesFound")); //$NON-NLS-1$
			}
		}
	}
}
