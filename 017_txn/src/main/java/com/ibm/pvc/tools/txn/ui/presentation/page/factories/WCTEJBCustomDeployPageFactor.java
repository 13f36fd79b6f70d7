/*
 * Builds a PageBean editor page for an extension point after configuring the page initializer: no
 * scrolling, a split page, no inner sections, and a fixed help context ID.
 */
package com.ibm.pvc.tools.txn.ui.presentation.page.factories;

import com.ibm.etools.ejb.ui.presentation.pages.PageBean;
import com.ibm.etools.emf.workbench.ui.custom.widgets.ExtendedEditorPage;
import com.ibm.etools.emf.workbench.ui.custom.widgets.PageControlInitializer;
import com.ibm.wtp.editor.extensions.PageExtensionFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class WCTEJBCustomDeployPageFactor extends PageExtensionFactory {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.wtp.editor.extensions.PageExtensionFactory#createPage(org.eclipse.swt.widgets.Composite,
	 *      com.ibm.etools.emf.workbench.ui.custom.widgets.PageControlInitializer,
	 *      java.lang.String)
	 */
	public ExtendedEditorPage createPage(Composite parent,
		PageControlInitializer pageInitializer, String pageName) {

		// All initializer settings are made before the PageBean is constructed from that
		// initializer.
		pageInitializer.setIsScrollRight(false);
		pageInitializer.setIsScrollPage(false);
		pageInitializer.setShouldSplitPage(true);
		pageInitializer.setShouldCreateInnerSections(false);
		pageInitializer.setInfopopID("com.ibm.wtp.j2ee.ui.EJB_EDITOR_BEAN");

		return new PageBean(parent, SWT.NONE, pageInitializer);
	}

}
