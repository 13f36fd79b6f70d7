/*
 * Checks that the host's Java runtime works end to end under JDT. The default VM install must
 * carry the host's id. A workspace project "hello" then gets the Java nature, a source folder and
 * one class, is fully built against the default JRE container, and is launched as a Java
 * application whose output file is read back. Each step needs the one before it: the build needs
 * the classpath, and the launch needs the compiled class in bin.
 */
package com.ibm.pvc.host.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The IDE host's Java runtime: JDT takes it as the default, a Java project compiles against it, and a launch runs. */
@RunWith(IdeHostRunner.class)
public class JavaRuntimeTest {

	@Test
	public void javaProjectCompilesAndRuns() throws Exception {
		IVMInstall vm = JavaRuntime.getDefaultVMInstall();
		assertNotNull("no default Java runtime", vm);
		// Only the host's own runtime carries this id, so the project below compiles and runs
		// against it.
		assertEquals("com.ibm.pvc.host.ide.jre", vm.getId());

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("hello");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// The Java nature is set before the classpath so that the project is a Java project and
		// its build runs the Java builder.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		project.getFolder("src").create(true, true, null);
		project.getFolder("src/hello").create(true, true, null);
		// The program writes words.toString() into the file named by its first argument, so a good
		// run leaves exactly "[hello, world]" in that file.
		String source = "package hello;\nimport java.io.FileWriter;\nimport java.util.ArrayList;\nimport java.util.List;\n"
				+ "public class Hello {\n\tpublic static void main(String[] args) throws Exception {\n"
				+ "\t\tList words = new ArrayList();\n\t\twords.add(\"hello\");\n\t\twords.add(\"world\");\n"
				+ "\t\tFileWriter out = new FileWriter(args[0]);\n\t\tout.write(words.toString());\n\t\tout.close();\n\t}\n}\n";
		project.getFile("src/hello/Hello.java").create(new ByteArrayInputStream(source.getBytes("UTF-8")), true, null);
		// The classpath holds only the src folder and the default JRE container, and output goes
		// to bin, so java.io and java.util resolve only through the default runtime.
		JavaCore.create(project).setRawClasspath(new IClasspathEntry[] {
				JavaCore.newSourceEntry(project.getFullPath().append("src")), JavaRuntime.getDefaultJREContainerEntry() },
				project.getFullPath().append("bin"), null);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		// Warnings such as the raw List types are allowed. Only error-severity markers fail, with
		// their message as the assertion text, and a marker without a severity counts as 0.
		IMarker[] problems = project.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
		for (int i = 0; i < problems.length; i++)
			assertTrue(problems[i].getAttribute(IMarker.MESSAGE, ""),
					problems[i].getAttribute(IMarker.SEVERITY, 0) != IMarker.SEVERITY_ERROR);
		assertTrue(project.getFile("bin/hello/Hello.class").exists());

		File result = new File(project.getLocation().toFile(), "result.txt");
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION).newInstance(null, "hello");
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, "hello");
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, "hello.Hello");
		// The path is quoted so that a workspace location with spaces stays a single program
		// argument.
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, "\"" + result + "\"");
		IProcess process = config.launch(ILaunchManager.RUN_MODE, null).getProcesses()[0];
		// This waits at most 600 polls of 100 ms, about 60 seconds. If the process is still
		// running after that, getExitValue fails instead of answering.
		for (int i = 0; i < 600 && !process.isTerminated(); i++)
			Thread.sleep(100);
		// The process's standard error is the assertion message, so a failed run shows what the
		// program printed.
		assertEquals(process.getStreamsProxy().getErrorStreamMonitor().getContents(), 0, process.getExitValue());
		assertEquals("[hello, world]", new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8));
	}
}
