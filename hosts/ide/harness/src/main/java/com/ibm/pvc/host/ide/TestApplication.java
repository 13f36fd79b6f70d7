package com.ibm.pvc.host.ide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

/**
 * The workbench application of the IDE host that runs one JUnit class of a tool plug-in (started by
 * {@link IdeHostRunner}; arguments -testPlugin ID -testClass NAME -testResult FILE). Once the workbench is up, the
 * class runs on a thread of its own (not the UI thread); its results are written to the result file and the
 * workbench closes.
 */
public class TestApplication extends WorkbenchApplication {

	protected IdeWorkbenchAdvisor createAdvisor(IApplicationContext context) {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		final String plugin = argument(args, "-testPlugin");
		final String testClass = argument(args, "-testClass");
		final File result = new File(argument(args, "-testResult"));
		System.setProperty(IdeHostRunner.INSIDE, "true");
		return new IdeWorkbenchAdvisor() {
			public void postStartup() {
				super.postStartup();
				new Thread("IDE host tests") {
					public void run() {
						runTests(plugin, testClass, result);
						final Display display = PlatformUI.getWorkbench().getDisplay();
						display.asyncExec(new Runnable() {
							public void run() {
								PlatformUI.getWorkbench().close();
							}
						});
					}
				}.start();
			}
		};
	}

	static void runTests(String plugin, String testClass, File result) {
		// test method name -> null (passed), "ignored", or the failure's trace; "" names a class-level failure
		final Map outcomes = new HashMap();
		try {
			Class tests = Platform.getBundle(plugin).loadClass(testClass);
			JUnitCore junit = new JUnitCore();
			junit.addListener(new RunListener() {
				public void testStarted(Description description) {
					outcomes.put(description.getMethodName(), null);
				}

				public void testIgnored(Description description) {
					outcomes.put(description.getMethodName(), "ignored");
				}

				public void testFailure(Failure failure) {
					String name = failure.getDescription().getMethodName();
					outcomes.put(name == null ? "" : name, failure.getTrace());
				}
			});
			junit.run(tests);
		} catch (Throwable e) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			outcomes.put("", trace.toString());
		}
		try {
			File written = new File(result.getPath() + ".part");
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(written));
			out.writeObject(outcomes);
			out.close();
			written.renameTo(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String argument(String[] args, String name) {
		for (int i = 0; args != null && i < args.length - 1; i++)
			if (args[i].equals(name))
				return args[i + 1];
		throw new IllegalArgumentException("missing " + name);
	}
}
