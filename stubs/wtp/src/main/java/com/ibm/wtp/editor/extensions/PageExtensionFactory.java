// Stand-in for the J2EE tooling's editor extensions (com.ibm.wtp.editor.extensions.PageExtensionFactory).
package com.ibm.wtp.editor.extensions;

import com.ibm.etools.emf.workbench.ui.custom.widgets.ExtendedEditorPage;
import com.ibm.etools.emf.workbench.ui.custom.widgets.PageControlInitializer;

import org.eclipse.swt.widgets.Composite;

/** Adds a page to a deployment descriptor editor (extension point com.ibm.wtp.j2ee.editorPageExtensions). */
public abstract class PageExtensionFactory {
	public abstract ExtendedEditorPage createPage(Composite parent, PageControlInitializer pageInitializer, String pageName);
}
