/*
 * Shows and stores the output folder for a platform image build. createControl reads
 * platform.properties from the root of the project selected in the owning BuildImageWizard. It
 * fills a labeled location field with the stored output.location, falling back to the project
 * folder. processOutputLoc, called by the wizard when finishing, writes the field's text back into
 * the same file. The Properties object, the file handle and the stored location are shared between
 * the two methods, so createControl must run first.
 */
package com.ibm.pvc.tools.platformbuilder.popup.actions;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.LabeledLocation;
import com.ibm.pvc.tools.platformbuilder.ui.widgetfactory.WizardWidgetFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Class that provides the WizardPage to get the user defined output location
 *  
 */
public class BuildImageWizardPage extends WizardPage {
  /**
   * This is the key written back by processOutputLoc; createControl reads the same key by its
   * literal name.
   */
  private final String OUTPUT_LOCATION = "output.location";
  private BuildImageWizard buildImageWizard = null;
  private String sOutputLoc = "";
  LabeledLocation llLocation;
  private Properties p = null;
  private File fEswePropertiesFile = null;
  /**
   * Stays empty when the key is absent or the file could not be read.
   */
  String originalLocation = "";

  /**
   * Constructor for BuildImageWizardPage.
   */
  public BuildImageWizardPage(String pageName, BuildImageWizard buildImageWizard) {
    super(pageName);
    this.buildImageWizard = buildImageWizard;
    setTitle(ESWEBuilderMessages
        .getString("BuildPlatform.PageTitle"));
    setDescription(ESWEBuilderMessages
        .getString("BuildPlatform.PageDescription"));
  }

  /**
   * Constructor for BuildImageWizardPage.
   * @param pageName
   * @param title
   * @param titleImage
   */
  public BuildImageWizardPage(String pageName, String title,
      ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
  }

  /**
   * Adds a Label and a Location to the page for the user to enter the output
   * directory for the output image
   */
  public void createControl(Composite parent) {
    Composite container = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    layout.numColumns = 3;

    container.setLayout(layout);
    
	container.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL
				| GridData.GRAB_VERTICAL));

    // The first selected element is treated as a project. Its folder is both the default output
    // location and the folder holding platform.properties.
    IPath loc =
        ((Project) buildImageWizard.getSelected().getFirstElement()).getLocation();
    p = new Properties();
    FileInputStream fis;
    String sOutputLoc_Properties = null;
    String sDefaultLoc_Properties = loc.toOSString();

    IPath path2properties = loc.append(File.separator)
        .append("platform.properties");

    if (path2properties.toFile() != null) {
      try {
        fEswePropertiesFile = path2properties.toFile();

        fis = new FileInputStream(fEswePropertiesFile);
        try {
          p.load(fis);
        } finally {
          fis.close();
        }
        // A missing key, an empty value or a single space all show the project folder.
        sOutputLoc_Properties =
            p.getProperty("output.location", sDefaultLoc_Properties);
        if (sOutputLoc_Properties.equals(" ")
            || sOutputLoc_Properties.equals(""))
          sOutputLoc_Properties = sDefaultLoc_Properties;

        // Remembered so that processOutputLoc writes the file only when the shown location differs
        // from the stored one.
        originalLocation = p.getProperty("output.location", "");

      } catch (IOException ex) {
        // After a read failure the project folder is shown and the file is not written back.
        PlatformbuilderPlugin.getDefault().logError(
            BuildImageWizardPage.this.getClass().getName(), ex);
        fEswePropertiesFile = null;
        sOutputLoc_Properties = sDefaultLoc_Properties;
      }
    }

    llLocation = WizardWidgetFactory.getInstance().createLabeledLocation(
        container, ESWEBuilderMessages.getString("BuildOutput.OutputLocation"), sOutputLoc_Properties,
        new GridData(GridData.FILL_HORIZONTAL));

    setControl(container);

    WorkbenchHelp.setHelp(container, PlatformbuilderPlugin.DOC_PREFIX
        + "BuildPlatform");
  }

  /**
   * processes the output folder and saves it 
   *
   */
  public void processOutputLoc() {

    String sFolderSelected = llLocation.getTextValue();
    
    // A null text counts as empty for the comparison below.
    if(sFolderSelected == null)
      sFolderSelected = "";

    // Only a changed value is written. For example, with no stored key, originalLocation is empty
    // while the field shows the project folder, so finishing without edits still writes that
    // folder into the file. A stored single space also shows the project folder and is then
    // replaced by it.
    if (!originalLocation.equals(sFolderSelected)) {
      // The property is updated in memory even when no file is held, so after a failed read
      // nothing reaches disk.
      p.setProperty(OUTPUT_LOCATION, sFolderSelected);
      if (fEswePropertiesFile != null) {
        FileOutputStream fos;
        try {
          fos = new FileOutputStream(fEswePropertiesFile);
          try {
            // Every loaded key is written back along with the new location, with the string
            // platform.properties as the header comment.
            p.store(fos, "platform.properties");
            fos.close();
          } catch (IOException ex) {
            PlatformbuilderPlugin.getDefault().logError(
                BuildImageWizardPage.this.getClass().getName(), ex);
          }
        } catch (FileNotFoundException ex) {
          PlatformbuilderPlugin.getDefault().logError(
              BuildImageWizardPage.this.getClass().getName(), ex);
        }
      }
    }
  }
}
