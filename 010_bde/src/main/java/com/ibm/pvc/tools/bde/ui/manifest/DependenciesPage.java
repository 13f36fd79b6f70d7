package com.ibm.pvc.tools.bde.ui.manifest;

import org.eclipse.pde.internal.ui.PDEUIMessages;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The Dependencies page of the bundle editor: the PDE page, with its dependency analysis section
 * replaced by this plug-in's DependencyAnalysisSection, whose "unused" link also finds unused
 * Import-Package entries.
 */
public class DependenciesPage extends org.eclipse.pde.internal.ui.editor.plugin.DependenciesPage {

	public DependenciesPage(FormEditor editor) {
		super(editor);
	}

	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		Section pdeSection = findSection(managedForm.getForm().getBody(), PDEUIMessages.DependencyAnalysisSection_title);
		if (pdeSection != null) {
			Composite column = pdeSection.getParent();
			Object layoutData = pdeSection.getLayoutData();
			// The section shares the page's context menu, which a disposed control would take with it.
			forgetMenu(pdeSection);
			pdeSection.dispose();
			DependencyAnalysisSection section = new DependencyAnalysisSection(this, column);
			section.getSection().setLayoutData(layoutData);
			managedForm.addPart(section);
			column.layout(true);
		}
	}

	private static void forgetMenu(Control control) {
		control.setMenu(null);
		if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++)
				forgetMenu(children[i]);
		}
	}

	private static Section findSection(Composite parent, String title) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Section && title.equals(((Section) children[i]).getText()))
				return (Section) children[i];
			if (children[i] instanceof Composite) {
				Section found = findSection((Composite) children[i], title);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
