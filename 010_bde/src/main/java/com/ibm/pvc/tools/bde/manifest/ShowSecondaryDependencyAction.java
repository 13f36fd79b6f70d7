/*
 * Presents the package-to-plugin map found by SecondaryDependenciesJob. It chooses among a
 * not-found notice, a read-only text list, an editing dialog when the project has
 * META-INF/MANIFEST.MF, or an offer to add the supplying plugins as plugin imports to the model.
 */
package com.ibm.pvc.tools.bde.manifest;

import com.ibm.pvc.tools.bde.BdeEclipsePlugin;
import com.ibm.pvc.tools.bde.ui.manifest.SecondaryDependenciesDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.ui.PDEPlugin;
import org.eclipse.pde.internal.core.text.plugin.PluginImportNode;

/**
 * Builds a dialogue containing the list of results of the search for secondary
 * dependencies and presents it in the UI.
 *
 */
public class ShowSecondaryDependencyAction extends Action {

	private HashMap results;
	private boolean readOnly;
	private IPluginModelBase model;

	/**
	 * results maps package name to supplying plugin id. readOnly selects the text-only listing.
	 */
	public ShowSecondaryDependencyAction(IPluginModelBase model, HashMap results, boolean readOnly) {
		this.results = results;
		this.readOnly = readOnly;
		this.model = model;
	}

	public void run() {
		// An empty map takes precedence over readOnly, so the user sees only the not-found
		// message.
		if (results.size() == 0) {
			MessageDialog.openInformation(
				PDEPlugin.getActiveWorkbenchShell(),
				BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.title"), //$NON-NLS-1$
				BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.notfound")); //$NON-NLS-1$
		} else if (readOnly) {
			displayReadOnly();
		} else {
			if (hasManifest()) {
				// The dialog receives the whole map and the model. create must precede getShell,
				// because the shell does not exist before it.
				SecondaryDependenciesDialog dialog = new SecondaryDependenciesDialog(PDEPlugin.getActiveWorkbenchShell(), results, model);
				dialog.create();
				dialog.getShell().setText(BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.title")); //$NON-NLS-1$
				dialog.open();
			} else {
				// Without a manifest file, the supplying plugins are offered as plugin imports
				// instead.
				displayAddRequireBundle();
			}
		}
	}

	protected void displayReadOnly() {
		String seperator = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer(BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.found")); //$NON-NLS-1$
		Iterator iterator = results.entrySet().iterator();

		try {	
            while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();  
				String value = (String) entry.getValue();  
				// Each entry becomes its own line: package com.a from plugin X appends "com.a
				// (X)". Line order follows HashMap iteration, which is unspecified.
				sb.append(seperator + key + " (" + value + ")");
			}
			
			MessageDialog.openInformation(
				PDEPlugin.getActiveWorkbenchShell(),
				BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.title"), //$NON-NLS-1$
				sb.toString());

		} catch (Exception e) {
			// A failure while building or showing the text, such as a non-String key or value, is
			// reported with the generic error message.
			displayError();
		}
	}

	private boolean hasManifest() {
		IProject project = model.getUnderlyingResource().getProject();
		IFile file = project.getFile("META-INF/MANIFEST.MF");
		return file.exists();
	}

	protected void displayAddRequireBundle() {
		
		// Collects distinct plugin ids. If com.a and com.b both come from X, X is listed and added
		// once.
		Set pluginIds = new HashSet();
		
		String seperator = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer(BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.autoAdd")); //$NON-NLS-1$
		Iterator iterator = results.entrySet().iterator();

		try {
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String value = (String) entry.getValue();
				
				if (!pluginIds.contains(value)) {
					pluginIds.add(value);
					sb.append(seperator + value);
				}  
			}
			
			// Imports are added only when the user answers yes.
			if (MessageDialog.openQuestion(PDEPlugin.getActiveWorkbenchShell(), 
					BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.title"), //$NON-NLS-1$
					sb.toString())) {
				addRequireBundles(pluginIds);
			}
		} catch (Exception e) {
			displayError();
		}
	}

	private void addRequireBundles(Set results) {
		
		Iterator iterator = results.iterator();

		while (iterator.hasNext()) {
			
			String id = (String) iterator.next(); 
			
			// Each id gets its own import node, bound to the model before it is added to the
			// plugin base. A CoreException for one id leaves that id out and the loop continues
			// with the rest.
			PluginImportNode importNode = new PluginImportNode();	
            try {
				importNode.setModel(model);
				importNode.setId(id);
				model.getPluginBase().add(importNode);
            } catch (CoreException e1) {
            }
			
		}

	}

	protected void displayError() {
		MessageDialog.openInformation(
			PDEPlugin.getActiveWorkbenchShell(),
			BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.title"), //$NON-NLS-1$
			BdeEclipsePlugin.getResourceString("SecondaryDependenciesDialog.error")); //$NON-NLS-1$
	}
}
