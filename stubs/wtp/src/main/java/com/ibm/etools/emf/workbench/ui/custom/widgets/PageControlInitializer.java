// Stand-in for the J2EE tooling's editor widgets (com.ibm.etools.emf.workbench.ui.custom.widgets.PageControlInitializer).
package com.ibm.etools.emf.workbench.ui.custom.widgets;

/**
 * How an editor page lays itself out: scrolling of the page and of its right side, one or two columns, inner
 * sections, its help id, and the model of the editor's input. The pages here read the split, the help id and the
 * model.
 */
public class PageControlInitializer {

	private boolean scrollRight = true;
	private boolean scrollPage = true;
	private boolean splitPage;
	private boolean createInnerSections = true;
	private String infopopID;
	private Object editModel;

	public void setIsScrollRight(boolean scrollRight) {
		this.scrollRight = scrollRight;
	}

	public boolean isScrollRight() {
		return scrollRight;
	}

	public void setIsScrollPage(boolean scrollPage) {
		this.scrollPage = scrollPage;
	}

	public boolean isScrollPage() {
		return scrollPage;
	}

	public void setShouldSplitPage(boolean splitPage) {
		this.splitPage = splitPage;
	}

	public boolean shouldSplitPage() {
		return splitPage;
	}

	public void setShouldCreateInnerSections(boolean createInnerSections) {
		this.createInnerSections = createInnerSections;
	}

	public boolean shouldCreateInnerSections() {
		return createInnerSections;
	}

	public void setInfopopID(String infopopID) {
		this.infopopID = infopopID;
	}

	public String getInfopopID() {
		return infopopID;
	}

	public void setEditModel(Object editModel) {
		this.editModel = editModel;
	}

	/** The model the editor edits (the EJB editor's: an EJBEditModel), or null. */
	public Object getEditModel() {
		return editModel;
	}
}
