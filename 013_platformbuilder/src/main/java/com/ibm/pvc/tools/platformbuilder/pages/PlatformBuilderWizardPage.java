/*
 * Builds one page of the platform builder wizard out of sections. The section IDs registered for
 * this page's ID in PageManager are turned into section objects by SectionFactory, and each is
 * laid out in one shared composite and linked back to this page. Sections then report whether they
 * are complete through setPageStatus. Each request for the page control first asks every section
 * to refresh.
 */
package com.ibm.pvc.tools.platformbuilder.pages;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;
import com.ibm.pvc.tools.platformbuilder.ui.model.PlatformBuilderModel;
import com.ibm.pvc.tools.platformbuilder.ui.section.ISection;
import com.ibm.pvc.tools.platformbuilder.ui.section.SectionFactory;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.IWidgetFactory;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.WizardWidgetFactory;

import java.util.Vector;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * 
 * Class for all pages in the platform builder tool.
 * 
 */
public class PlatformBuilderWizardPage extends WizardPage {

  private String pageID;

  private PlatformBuilderModel model;

  private GridLayout layout;

  private Vector vecSection = new Vector();

  private Vector sectionIDs;

  private IWidgetFactory widgetFactory;

  PageManager manager;

  /**
   * Creates an instance of the wizard page.
   * 
   * @param pageID
   *          Identity of the wizard page.
   * @param model
   *          Model containing business logic.
   * @param layout
   *          Layout that needs to be set on this page.
   */

  public PlatformBuilderWizardPage(String pageID, PlatformBuilderModel model,
      GridLayout layout) {
    // The page ID is also the message key prefix, so the title and description come from the
    // PageTitle and PageDescription entries for that ID.
    super(pageID, ESWEBuilderMessages.getString(pageID,
        "PageTitle"), null);
    setDescription(ESWEBuilderMessages.getString(pageID,
        "PageDescription"));

    this.pageID = pageID;
    this.model = model;
    this.layout = layout;
    manager = PageManager.getInstance();
    // This is read only once. If sections were already registered for this ID, the manager's own
    // Vector is held and later registrations still show up. If none were, a fresh empty Vector
    // comes back and later registrations are never seen.
    sectionIDs = manager.getSectionIDs(pageID);
    widgetFactory = WizardWidgetFactory.getInstance();
  }

  /**
   * Updates every section before returning the page's control.
   * 
   * @return Currently visible Control in the Page.
   */
  public Control getControl() {
    // Before createControl runs the list is empty, so this only returns the superclass control.
    for (int i = 0; i < vecSection.size(); i++) {
      ISection sp = (ISection) vecSection.get(i);
      sp.updateControl();
    }
    return super.getControl();
  }

  /**
   * Method to create controls.
   */
  public void createControl(Composite parent) {
    Composite parentTop = widgetFactory.createComposite(parent, layout,
        new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL
            | GridData.FILL_VERTICAL | GridData.GRAB_VERTICAL));

    for (int i = 0; i < sectionIDs.size(); i++) {
      String sectionID = (String) sectionIDs.get(i);
      ISection sp = SectionFactory.createSection(sectionID, widgetFactory,
          model);
      vecSection.add(sp);
      sp.setWizardPage(this);
      sp.buildComposite(parentTop);

    }
    // Dots become underscores for the help context ID; for example Page.Summary gives Page_Summary
    // after DOC_PREFIX.
    String helpStr = pageID.replace('.', '_');
    WorkbenchHelp.setHelp(parentTop, PlatformbuilderPlugin.DOC_PREFIX
        + helpStr);
    setControl(parentTop);
  }

  public void setPageStatus() 
  {
	boolean pageComplete = true;
	// The page is complete only if every section says so, which means a page with no sections
	// counts as complete.
	for (int i = 0; i < vecSection.size(); i++)
	{
		if (((ISection) vecSection.get(i)).isSectionCompleted())
			continue;
		else{
			pageComplete = false;
			break;
		}
	}
	setPageComplete(pageComplete);
  }
  
  public Vector getVecSection() {
    return vecSection;
  }
}
