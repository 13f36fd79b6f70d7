// Stand-in for the J2EE tooling's EJB deployment descriptor editor (com.ibm.etools.ejb.ui.presentation.pages.PageBean).
package com.ibm.etools.ejb.ui.presentation.pages;

import com.ibm.etools.emf.workbench.ui.custom.widgets.ExtendedEditorPage;
import com.ibm.etools.emf.workbench.ui.custom.widgets.PageControlInitializer;

import org.eclipse.swt.widgets.Composite;

/** The bean page of the EJB deployment descriptor editor; the editor's bean sections are not rebuilt here. */
public class PageBean extends ExtendedEditorPage {

	public PageBean(Composite parent, int style, PageControlInitializer initializer) {
		super(parent, style, initializer);
	}
}
