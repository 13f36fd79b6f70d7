/*
 * Tests what the startup plug-in leaves after its first start in the IDE host: the enabled PDE
 * activity, the added JRE, the runtimes path in PDE's target history, the link files when run as
 * root, and the status after Cancel. It also holds helpers that the OK test uses. answer finds the
 * question's shell on the display thread and presses a button by its label; notifier polls for the
 * registered INotifier; pdePreference and read fetch values to compare. Every wait is a poll every
 * 500 ms with a fixed limit, so a slow start fails an assertion instead of hanging.
 */
package com.ibm.pvc.tools.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.pvc.host.ide.IdeHostRunner;
import com.ibm.pvc.tools.common.INotifier;
import com.ibm.pvc.wct.runtimes.j2se.linux.x86.WCTLinuxRuntimesPlugin;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.help.HelpSystem;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.Preferences;

/**
 * The first start of the startup plug-in in a fresh workspace of the IDE host, and the early-startup
 * question answered with Cancel with the status service that it registers.
 */
@RunWith(IdeHostRunner.class)
public class StartupPluginTest {

	@BeforeClass
	public static void firstStartDone() throws Exception {
		// Waits up to 120 polls of 500 ms, about a minute, for the first-start preference to read
		// true. It does not fail on timeout; the test that asserts the preference reports that.
		for (int i = 0; i < 120 && !"true".equals(StartupPlugin.getDefault().getPluginPreferences()
				.getString(Messages.getString("StartupPlugin.PreferenceName"))); i++)
			Thread.sleep(500);
	}

	@Test
	public void firstStartEnablesThePdeActivity() {
		assertTrue(PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getEnabledActivityIds()
				.contains(Messages.getString("WCTEnablePDEActivity.ActivityID")));
		assertEquals("true", StartupPlugin.getDefault().getPluginPreferences()
				.getString(Messages.getString("StartupPlugin.PreferenceName")));
	}

	@Test
	public void firstStartAddsTheRuntimesJre() throws Exception {
		// The JRE is looked up by the id wcteoJRE under the standard VM type. Its location must be
		// the jre folder of the Linux runtimes bundle, compared as canonical files so that links
		// and relative segments do not matter.
		IVMInstall jre = JavaRuntime.getVMInstallType("org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType")
				.findVMInstall("wcteoJRE");
		assertEquals(Messages.getString("WCTAddVMToInstalledJREs.VMName"), jre.getName());
		File linux = new File(FileLocator.resolve(WCTLinuxRuntimesPlugin.getDefault().getBundle().getEntry("/")).getPath());
		assertEquals(new File(linux, "com.ibm.pvc.wct.runtimes.j2se.linux.x86_1.0.0/jre").getCanonicalFile(),
				jre.getInstallLocation().getCanonicalFile());
	}

	@Test
	public void firstStartAddsTheTargetPlatformAfterTheHistory() throws Exception {
		WCTAddTargetPlatformPath history = new WCTAddTargetPlatformPath();
		Preferences pde = history.getPdePreferences();
		String runtimes = history.getTargetPlatformPath();
		// The target platform path is the runtimes path with eclipse appended directly, with no
		// separator added.
		assertEquals(StartupPlugin.getDefault().getWctRuntimesPath() + "eclipse", runtimes);
		// the first start put the runtimes' path into the history, once
		int at = -1, end = -1;
		// Scans saved_platform0, saved_platform1 and so on until the first missing key. At the
		// end, end is the last index found and at is the index holding the runtimes path, which
		// must occur once. For keys 0 and 1 with the path at 1, at becomes 1 and end becomes 1.
		for (String saved; (saved = pde.get("saved_platform" + (end + 1), null)) != null; end++)
			if (saved.equals(runtimes)) {
				assertEquals(-1, at);
				at = end + 1;
			}
		assertTrue(at >= 0);
		// a history of other targets alone: the runtimes' path goes after it and replaces none
		String platform = pde.get("platform_path", null);
		// Sets up a history with no current platform and another target in the runtimes' slot.
		// setPrefHistory must then append the runtimes path at end + 1 and leave that other entry
		// in place.
		pde.remove("platform_path");
		pde.put("saved_platform" + at, "/other/target");
		try {
			history.setPrefHistory();
			assertEquals("/other/target", pde.get("saved_platform" + at, null));
			assertEquals(runtimes, pde.get("saved_platform" + (end + 1), null));
		} finally {
			// Restores the history and the platform path, which the other tests in this class and
			// the OK test read.
			pde.remove("saved_platform" + (end + 1));
			pde.put("saved_platform" + at, runtimes);
			if (platform != null)
				pde.put("platform_path", platform);
		}
	}

	@Test
	public void firstStartAsRootWritesTheLinkFiles() throws Exception {
		// The test is skipped unless the user is root.
		Assume.assumeTrue("root".equals(System.getProperty("user.name")));
		File links = new File(StartupPlugin.getDefault().getWctRuntimesPath(), "eclipse/links");
		try {
			assertEquals("path=" + StartupPlugin.getDefault().getWctRuntimesPath() + "rcp",
					read(new File(links, Messages.getString("WCTCreateLinkFile.LinkFile1"))));
			assertEquals("path=" + StartupPlugin.getDefault().getWctWin32RuntimesPath() + "rcp",
					read(new File(links, Messages.getString("WCTCreateLinkFile.LinkFile2"))));
			assertEquals("path=" + StartupPlugin.getDefault().getWctLinuxRuntimesPath() + "rcp",
					read(new File(links, Messages.getString("WCTCreateLinkFile.LinkFile3"))));
		} finally {
			// Afterwards every file in the links folder is deleted, including any this test did
			// not check.
			File[] files = links.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
		}
	}

	@Test
	public void cancelLeavesTheTargetPlatformAndHasItsHelp() throws Exception {
		String before = pdePreference("platform_path");
		// The help context for the question's preferences page must resolve in the help system.
		assertNotNull(HelpSystem.getContext(EarlyStartup.DOC_PREFIX + "WED_Preferences"));
		answer("Cancel");
		assertEquals(INotifier.ENVIRONMENT__NOT_UPDATED, notifier().getStatus());
		// Cancel must leave PDE's platform path as it was before.
		assertEquals(before, pdePreference("platform_path"));
	}

	@Test
	public void theStatusIsRegisteredAsINotifier() throws Exception {
		// Whichever test runs first does the answering; later calls to answer return at once
		// because the service is already registered.
		answer("Cancel");
		INotifier service = notifier();
		// as 009's tracker reads it: getStatus and the constants of the first interface, by reflection
		Class type = service.getClass().getInterfaces()[0];
		assertEquals(INotifier.class.getName(), type.getName());
		// Compares the constant read by reflection with getStatus invoked by reflection. The
		// constant must therefore be reachable through the first interface of the implementation
		// class.
		assertEquals(type.getField("ENVIRONMENT__NOT_UPDATED").getInt(service),
				((Integer) service.getClass().getMethod("getStatus").invoke(service)).intValue());
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	static String pdePreference(String name) {
		return org.eclipse.pde.internal.core.PDECore.getDefault().getPluginPreferences().getString(name);
	}

	/** Presses the button of the early-startup question, once it is open; does nothing if it was answered. */
	static void answer(final String button) throws Exception {
		// A registered INotifier means the question was already answered, so there is nothing to
		// press.
		if (StartupPlugin.getDefault().getContext().getServiceReference(INotifier.class.getName()) != null)
			return;
		final Display display = PlatformUI.getWorkbench().getDisplay();
		// A one-element array lets the anonymous Runnable, which can only use final locals, report
		// back whether the button was pressed.
		final boolean[] pressed = new boolean[1];
		for (int i = 0; i < 120 && !pressed[0]; i++) {
			// syncExec runs the search on the UI thread, the only thread allowed to touch shells
			// and widgets, and blocks until it is done.
			display.syncExec(new Runnable() {
				public void run() {
					Shell[] shells = display.getShells();
					for (int i = 0; i < shells.length; i++)
						if (shells[i].isVisible() && Messages.getString("EarlyStartup.DialogTitle").equals(shells[i].getText()))
							pressed[0] = press(shells[i], button);
				}
			});
			// Makes up to 120 tries 500 ms apart; if the shell never shows, the assertion below
			// fails.
			if (!pressed[0])
				Thread.sleep(500);
		}
		assertTrue("the early-startup question did not open", pressed[0]);
	}

	private static boolean press(Composite parent, String label) {
		Control[] children = parent.getChildren();
		// Searches the widget tree depth first. The first button whose text equals the label gets
		// a synthetic Selection event, which runs its listeners as a click would.
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Button && label.equals(((Button) children[i]).getText())) {
				children[i].notifyListeners(SWT.Selection, new Event());
				return true;
			}
			if (children[i] instanceof Composite && press((Composite) children[i], label))
				return true;
		}
		return false;
	}

	/** The INotifier service, once the early-startup job has registered it. */
	static INotifier notifier() throws Exception {
		// Makes up to 240 polls of 500 ms, about two minutes. fail throws, so the return after it
		// is never reached but keeps the compiler satisfied.
		for (int i = 0; i < 240; i++) {
			ServiceReference reference = StartupPlugin.getDefault().getContext().getServiceReference(
					INotifier.class.getName());
			if (reference != null)
				return (INotifier) StartupPlugin.getDefault().getContext().getService(reference);
			Thread.sleep(500);
		}
		fail("no INotifier service");
		return null;
	}
}
