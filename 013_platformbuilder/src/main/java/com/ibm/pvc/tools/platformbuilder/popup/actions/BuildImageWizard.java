package com.ibm.pvc.tools.platformbuilder.popup.actions;

import com.ibm.pvc.tools.platformbuilder.buildplatform.BuildPlatformAction;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * This class defines the Wizard for the Build Instances Dialog
 */
public class BuildImageWizard extends Wizard implements IWorkbenchWizard {
  private IWorkbench fWorkbench;

  private IStructuredSelection selected;

  private BuildImageWizardPage fPage = null;

  private static final String INPUT_HANDLER_CLASS =
      "org.eclipse.ui.externaltools.internal.ant.inputhandler.AntInputHandler"; //$NON-NLS-1$
  
  private static final String NULL_LOGGER_CLASS =
  	  "org.eclipse.ui.externaltools.internal.ant.logger.NullBuildLogger"; //$NON-NLS-1$

  /**
   * Constructor of the Build Instances Wizard
   * @param selected the selection from the Current workbench
   */
  public BuildImageWizard(IStructuredSelection selected) {
    super();
    this.selected = selected;

  }
  /**
   * an accessor method to get the Selection 
   * @return IStructredSelection the selection from the Current workbench
   */
  public IStructuredSelection getSelected() {
    return selected;
  }
  /**
   * add the pages to the current wizard
   */
  public void addPages() {
    fPage = new BuildImageWizardPage(ESWEBuilderMessages
        .getString("BuildImageWizard.tilte"),//$NON-NLS-1$
        this);
    addPage(fPage);
  }
/**
 * implementation of the init method of the IWorkbench
 * @param fWorkbench the current workbench
 * @param selection the selected resource in the workbench
 */
  public void init(IWorkbench fWorkbench, IStructuredSelection selection) {
    this.fWorkbench = fWorkbench;
    setWindowTitle(ESWEBuilderMessages
        .getString("BuildPlatform.PageTitle"));
    // The build runs through getContainer().run, which needs the progress area.
    setNeedsProgressMonitor(true);
  }
/**
 * creates the run action and runs the ant task when the finsh button is clicked
 * 
 */
  public boolean performFinish() {

    // Saves any edited output location to platform.properties before checkOverwrite reads that
    // file.
    fPage.processOutputLoc();
    
    // The first selected element is treated as a project. Its root folder holds build.xml and
    // platform.properties.
    Object o = selected.getFirstElement();
    String buildfile =
        ((Project) o).getLocation().append(File.separator).append("build.xml")
            .toOSString();

    //check if image overwrite
    String propFile =
        ((Project) o).getLocation().append(File.separator).append(
            "platform.properties").toOSString();
    // Returning false keeps the wizard open when the user declines the overwrite or the image path
    // can't be formed.
    if (!checkOverwrite(propFile))
      return false;

    BuildPlatformAction bpa = new BuildPlatformAction(buildfile);
    try {
      // The build runs forked and can be cancelled. A failure or interruption is only printed, and
      // the wizard still closes.
      getContainer().run(true, true, bpa);
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * check if the image file that is about to be output already exists
   */
  private boolean checkOverwrite(String propFile) {
    Properties p = new Properties();
    FileInputStream in = null;
    try {
      in = new FileInputStream(propFile);
      p.load(in);
      String sLoc = (String) p.get("output.location");
      String sFormat = (String) p.get("output.format");

      // Without both keys no image path can be formed, so finishing is refused.
      if (sLoc == null || sFormat == null)
        return false;

      // For example, location /out and a format whose message text is "zip" give
      // /out/platform.zip.
      sLoc =
          sLoc + File.separator + "platform."
              + ESWEBuilderMessages.getString(sFormat);
      File f = new File(sLoc);
      if (f.exists()) {
        if (MessageDialog
            .openConfirm(getShell(),
                ESWEBuilderMessages.getString("Common.Warning"), ESWEBuilderMessages.getString("BuildPlatform.OverwriteImage")))
                return true;
        else return false;
      }
      else
        return true;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // Reached when the properties file is missing or unreadable. Finishing is refused as well.
    return false;
  }
  
  public void selectedChanged(IStructuredSelection selected) {

  	this.selected=selected;
  }
}
