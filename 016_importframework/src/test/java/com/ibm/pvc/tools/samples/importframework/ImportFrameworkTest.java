/*
 * Runs the import-framework plug-in inside a running IDE host and checks what it does. Two tests
 * launch gallery import actions and inspect the wizard dialog that opens. One checks how the
 * action delegates handle initialization strings, one finishes the sample project wizard and looks
 * for the project on disk, and one resolves image descriptors. UI work goes to the display thread
 * through syncExec or asyncExec while the test thread waits and asserts; runGalleryImport, wizard
 * and close are the helpers that cross between the two threads.
 */
package com.ibm.pvc.tools.samples.importframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.ibm.etools.project.interchange.generic.CustomProjectInterchangeImportWizard;
import com.ibm.pvc.host.ide.IdeHostRunner;
import com.ibm.samplegallery.GalleryWizardAction;
import com.ibm.samplegallery.SampleGallery;

/**
 * The plug-in's gallery samples, import actions and sample project wizard, run in the IDE host as the sample gallery
 * (Help > Sample Gallery...) and File > New run them.
 */
@RunWith(IdeHostRunner.class)
public class ImportFrameworkTest {

	/**
	 * Prefix of every sample, extension and bundle id looked up below; each test appends a suffix
	 * such as .existingProjects.
	 */
	private static final String PLUGIN = "com.ibm.pvc.tools.samples.importframework";

	@Test
	public void importActionOpensTheImportWizard() throws Exception {
		// The dialog is closed in the finally block, so its shell does not stay open when an
		// assertion fails.
		WizardDialog dialog = runGalleryImport(PLUGIN + ".existingProjects");
		try {
			// the workbench's existing projects import wizard: org.eclipse.ui.wizards.import.ExternalProject
			assertEquals("org.eclipse.ui.wizards.datatransfer.ExternalProjectImportWizard", wizard(dialog).getClass().getName());
		} finally {
			close(dialog);
		}
	}

	@Test
	public void interchangeActionOpensTheInterchangeWizard() throws Exception {
		WizardDialog dialog = runGalleryImport(PLUGIN + ".interchangeProjects");
		try {
			// wizard(dialog) reads the current page's wizard on the display thread, because SWT
			// widgets may only be touched there.
			assertTrue(wizard(dialog) instanceof CustomProjectInterchangeImportWizard);
			assertEquals("Import Sample Projects", wizard(dialog).getWindowTitle());
		} finally {
			close(dialog);
		}
	}

	@Test
	public void initializationStrings() {
		// Before any initialization string is set, both delegates report no wizard.
		assertNull(new ImportActionDelegate().getWizard());
		assertNull(new ImportInterchangeActionDelegate().getWizard());

		ImportInterchangeActionDelegate interchange = new ImportInterchangeActionDelegate();
		try {
			// The test expects the string to be split at a comma; with no comma the delegate must
			// throw StringIndexOutOfBoundsException, and reaching fail means it accepted the
			// string.
			interchange.setInitializationString(PLUGIN + ".interchange");
			fail("an initialization string without a comma was taken");
		} catch (StringIndexOutOfBoundsException expected) {
		}
		// the creation fails (no such wizard in the extension): no wizard
		interchange.setInitializationString(PLUGIN + ".interchange,no.such.wizard");
		assertNull(interchange.getWizard());
	}

	@Test
	public void sampleWizardCreatesTheProject() throws Exception {
		// The wizard is looked up by id in the workbench's new-wizard registry, as File > New
		// does, so its extension declaration is exercised too.
		final IWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(PLUGIN + ".sampleProjectWizard")
				.createWizard();
		assertTrue(wizard instanceof SampleProjectCreationWizard);
		// assertSame rather than assertEquals: the wizard must hold the plug-in's own dialog
		// settings object.
		assertSame(ImportFrameworkPlugin.getPlugin().getDialogSettings(), wizard.getDialogSettings());
		assertTrue(wizard.needsProgressMonitor());
		// A one-element array lets the anonymous Runnable hand the dialog back out, because locals
		// it captures must be final.
		final FinishingDialog[] dialog = new FinishingDialog[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// the banner, named "bundleId/path", is the plug-in's 75x66 placeholder
				assertEquals(75, wizard.getDefaultPageImage().getBounds().width);
				// A null parent shell makes the dialog top-level; see the FinishingDialog
				// constructor.
				dialog[0] = new FinishingDialog(wizard);
				// A non-blocking open returns at once, so finish() can run in the same
				// display-thread step.
				dialog[0].setBlockOnOpen(false);
				dialog[0].open();
				dialog[0].finish();
			}
		});
		// Platform.getLocation() is the workspace root on disk; pressing Finish must have written
		// SampleProject/.project there by the time syncExec returns.
		assertTrue(new File(Platform.getLocation().toFile(), "SampleProject/.project").isFile());
	}

	@Test
	public void imageDescriptors() {
		ImportFrameworkPlugin plugin = ImportFrameworkPlugin.getPlugin();
		ImageDescriptor icon = plugin.getImageDescriptor(PLUGIN + "/icons/sample.gif");
		// A resolvable "bundleId/path" gives a real descriptor, not the shared missing-image one.
		assertNotSame(ImageDescriptor.getMissingImageDescriptor(), icon);
		// createImage(false) yields null instead of the missing-image placeholder when loading
		// fails, so a broken icon fails the test rather than passing as a default image.
		Image image = icon.createImage(false);
		try {
			assertEquals(16, image.getBounds().width);
		} finally {
			// An SWT Image holds operating-system resources, and the code that creates it must
			// dispose of it.
			image.dispose();
		}
		// A path with no bundle segment and a bundle that does not exist both fall back to the
		// missing-image descriptor, not to null.
		assertSame(ImageDescriptor.getMissingImageDescriptor(), plugin.getImageDescriptor("sample.gif"));
		assertSame(ImageDescriptor.getMissingImageDescriptor(), plugin.getImageDescriptor("no.such.bundle/icons/sample.gif"));
	}

	/** Runs the sample's gallery import action as the gallery does; returns the wizard dialog it opened. */
	private static WizardDialog runGalleryImport(String sample) throws InterruptedException {
		final GalleryWizardAction action = SampleGallery.createImportAction(sample);
		// asyncExec, not syncExec: the action opens a modal dialog, and its event loop would block
		// a synchronous call until the dialog closed.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				action.run();
			}
		});
		final WizardDialog[] found = new WizardDialog[1];
		// Polls up to 600 times at 100 ms, about 60 seconds, scanning the display's shells for a
		// visible one whose data is a WizardDialog; the loop ends after the first poll that finds
		// one.
		for (int wait = 0; wait < 600 && found[0] == null; wait++) {
			Thread.sleep(100);
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					Shell[] shells = Display.getDefault().getShells();
					for (int i = 0; i < shells.length; i++)
						if (shells[i].getData() instanceof WizardDialog && shells[i].isVisible())
							found[0] = (WizardDialog) shells[i].getData();
				}
			});
		}
		// Fails after the whole wait rather than returning null, so callers never get a null
		// dialog.
		if (found[0] == null)
			fail("no wizard dialog opened");
		return found[0];
	}

	private static IWizard wizard(final WizardDialog dialog) {
		final IWizard[] wizard = new IWizard[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// Read on the display thread; the result crosses back through the one-element
				// array.
				wizard[0] = dialog.getCurrentPage().getWizard();
			}
		});
		return wizard[0];
	}

	private static void close(final WizardDialog dialog) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// Closing also runs on the display thread, and syncExec waits until the dialog has
				// closed.
				dialog.close();
			}
		});
	}

	/** A wizard dialog whose Finish can be pressed from the test. */
	private static class FinishingDialog extends WizardDialog {
		FinishingDialog(IWizard wizard) {
			super(null, wizard);
		}

		void finish() {
			// finishPressed is protected in WizardDialog; this method exposes it so the test can
			// press Finish without a button event.
			finishPressed();
		}
	}
}
