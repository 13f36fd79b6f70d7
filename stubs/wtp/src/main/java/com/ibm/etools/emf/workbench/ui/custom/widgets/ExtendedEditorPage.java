// Stand-in for the J2EE tooling's editor widgets (com.ibm.etools.emf.workbench.ui.custom.widgets.ExtendedEditorPage).
package com.ibm.etools.emf.workbench.ui.custom.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * A page of a deployment descriptor editor, split into a left and a right side or in one column as its initializer
 * says, with the initializer's help id. Pages put their sections in getLeftColumn and getRightColumn.
 */
public class ExtendedEditorPage extends Composite {

	private final PageControlInitializer initializer;
	private final Composite left;
	private final Composite right;

	public ExtendedEditorPage(Composite parent, int style, PageControlInitializer initializer) {
		super(parent, style);
		this.initializer = initializer;
		setLayout(new FillLayout());
		if (initializer.shouldSplitPage()) {
			SashForm sash = new SashForm(this, SWT.HORIZONTAL);
			left = new Composite(sash, SWT.NONE);
			right = new Composite(sash, SWT.NONE);
		} else {
			left = new Composite(this, SWT.NONE);
			right = left;
		}
		if (initializer.getInfopopID() != null)
			PlatformUI.getWorkbench().getHelpSystem().setHelp(this, initializer.getInfopopID());
	}

	public PageControlInitializer getPageControlInitializer() {
		return initializer;
	}

	public Composite getLeftColumn() {
		return left;
	}

	/** The right side of a split page; the one column otherwise. */
	public Composite getRightColumn() {
		return right;
	}
}
