// Stand-in for the J2EE tooling's EJB deployment descriptor editor (com.ibm.etools.ejb.ui.presentation.EJBEditor).
package com.ibm.etools.ejb.ui.presentation;

import com.ibm.etools.ejb.ejbproject.EJBEditModel;
import com.ibm.etools.ejb.ejbproject.EJBNatureRuntime;
import com.ibm.etools.emf.workbench.ui.custom.widgets.PageControlInitializer;
import com.ibm.etools.j2ee.plugin.J2EEPlugin;
import com.ibm.wtp.common.group.IGroupInitializer;
import com.ibm.wtp.editor.extensions.PageExtensionFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * The editor of an EJB project's ejb-jar.xml. Its pages: those that the editorPageExtensions extensions name for
 * this editor (attributes editorID, pageName, class: a PageExtensionFactory, and groupID), each made by its factory
 * with the descriptor's model on the page initializer, then the descriptor's Source. A page of a group is added only
 * when the groupInitializers of that group (attribute groupID) all say the group is enabled for the project.
 */
public class EJBEditor extends MultiPageEditorPart {

	public static final String ID = "com.ibm.etools.ejb.ui.presentation.EJBEditor"; //$NON-NLS-1$
	private static final String POINT = "com.ibm.wtp.j2ee."; //$NON-NLS-1$

	private EJBEditModel editModel;
	private TextEditor source;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IFileEditorInput))
			throw new PartInitException(input.getName() + " is not a file of the workspace"); //$NON-NLS-1$
		EJBNatureRuntime runtime = EJBNatureRuntime.getRegisteredRuntime(getProject(input));
		if (runtime != null)
			editModel = runtime.getEJBEditModelForRead(this);
		super.init(site, input);
		setPartName(input.getName());
	}

	private static IProject getProject(IEditorInput input) {
		return ((IFileEditorInput) input).getFile().getProject();
	}

	/** The pages of the extensions, for an EJB project, then the Source page. */
	protected void createPages() {
		IConfigurationElement[] pages = Platform.getExtensionRegistry().getConfigurationElementsFor(POINT + "editorPageExtensions"); //$NON-NLS-1$
		for (int i = 0; editModel != null && i < pages.length; i++) {
			if (!ID.equals(pages[i].getAttribute("editorID")) || !isGroupEnabled(pages[i].getAttribute("groupID"))) //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			String name = pages[i].getAttribute("pageName"); //$NON-NLS-1$
			PageControlInitializer initializer = new PageControlInitializer();
			initializer.setEditModel(editModel);
			try {
				PageExtensionFactory factory = (PageExtensionFactory) pages[i].createExecutableExtension("class"); //$NON-NLS-1$
				setPageText(addPage(factory.createPage(getContainer(), initializer, name)), name);
			} catch (CoreException e) {
				log(e);
			}
		}
		source = new TextEditor();
		try {
			setPageText(addPage(source, getEditorInput()), "Source"); //$NON-NLS-1$
		} catch (PartInitException e) {
			log(e);
		}
	}

	private static void log(CoreException e) {
		Platform.getLog(Platform.getBundle(J2EEPlugin.PLUGIN_ID)).log(e.getStatus());
	}

	/** A page of no group is always added; one of a group only when none of the group's initializers says no. */
	private boolean isGroupEnabled(String group) {
		if (group == null)
			return true;
		IProject project = getProject(getEditorInput());
		IConfigurationElement[] initializers = Platform.getExtensionRegistry().getConfigurationElementsFor(POINT + "groupInitializers"); //$NON-NLS-1$
		for (int i = 0; i < initializers.length; i++) {
			if (!group.equals(initializers[i].getAttribute("groupID"))) //$NON-NLS-1$
				continue;
			try {
				if (!((IGroupInitializer) initializers[i].createExecutableExtension("class")).isGroupEnabled(project)) //$NON-NLS-1$
					return false;
			} catch (CoreException e) {
				log(e);
				return false;
			}
		}
		return true;
	}

	public void doSave(IProgressMonitor monitor) {
		source.doSave(monitor);
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void dispose() {
		if (editModel != null)
			editModel.releaseAccess(this);
		super.dispose();
	}
}
