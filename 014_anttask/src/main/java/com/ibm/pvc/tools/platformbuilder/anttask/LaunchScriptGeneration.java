/*
 * Writes a platform startup script into desDir, and on the regular path also a platform.props
 * file, then packages a small launcher class into a jar. doExecute copies the Ant project
 * properties into fields, builds a BuildUtils for the target OS, and picks the headless or the
 * regular path by the runtime configuration. Both paths write the script with OS-specific line
 * endings through writeLineSeperator, copy a launcher class from this task's own class resources
 * into a temporary folder, jar that folder, and then delete it. Files other than the script are
 * placed relative to the workspace project's location, which getProjectLoc resolves from
 * projectName.
 */
package com.ibm.pvc.tools.platformbuilder.anttask;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;
import com.ibm.pvc.tools.platformbuilder.ui.internal.PluginLauncherHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Jar;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.pde.core.plugin.IPluginModelBase;

/**
 * Generate the platform launcher script file.
 * 
 */
public class LaunchScriptGeneration extends PlatformBuilderAntTask {
	public final boolean debug = false;

	public final String launch_emcmd_win = "";
	public final String launch_emcmd_linux = "";

	/**
	 * The workbench and vmargs specs start with a space so they can be appended directly after
	 * earlier text; boot_spec has no leading space, so callers put a space in front of it
	 * themselves.
	 */
	public final String workbench_spec = " -application";
	public final String vmargs_spec = " -vmargs";
	public final String boot_spec = "-Xbootclasspath/a:";
	public final String property_file = "vm.property";
    public final String script_name = "run.property";
    public final String rcp_install_file = "rcp_unique_id.property";

	// internal spec
	public final String db2eLib_win32 = "com.ibm.db2e.win32.x86";
	/**
	 * Plugin ids looked up through PluginLauncherHelper; when a plugin is found, the last segment
	 * of its install location becomes the folder name used in the script and library paths.
	 */
	public final String mobilLib_win32 = "com.ibm.mobileservices.isync.win32.x86";
	public final String agentLib_win32 = "com.ibm.tivoli.agentext.win32.x86";

	public final String db2eLib_linux = "com.ibm.db2e.linux.x86";
	public final String mobilLib_linux = "com.ibm.mobileservices.isync.linux.x86";
	public final String agentLib_linux = "com.ibm.tivoli.agentext.linux.x86";

	public final String connectLib="com.ibm.rcp.core.connect";
	public final String launcherLib="com.ibm.rcp.core.launcher";
	/**
	 * Looked up only on the headless path to name the framework folder in -Dosgi.framework.
	 */
	public final String osgi = "org.eclipse.osgi";


	/**
	 * Set from the Ant attribute; scripts are written under this directory as given, not relative
	 * to the project location.
	 */
	public String desDir = "";
	String projectName = "";
	Properties projectProps = new Properties();
	BuildUtils utils;
	/**
	 * These settings stay empty until doExecute fills them from project properties, so the script
	 * methods must run after that step.
	 */
	String jvmType = "";
	String jvmArguments = "";
	String programArguments = "";
	String bootEntries = "";
	String configuration = "";
	String jvmLocation = "";
	String workbenchType = "";
	String osType = "";	
	String eoHome = "";
	/**
	 * Cache for getProjectLoc; null means the workspace has not been queried yet.
	 */
	String projectLoc = null;

	public void setDesDir(String desDir) {
		this.desDir = desDir;
	}
	
	/**
	 * Writes the shebang and comment header, then one shell variable assignment per native plugin
	 * found, each on its own LF-terminated line; a plugin that is not found gets no variable,
	 * although the later LD_LIBRARY_PATH line still refers to it.
	 */
	private void writeLinuxHead(BufferedWriter w) throws IOException {
		w.write("#!/bin/bash");
		writeLineSeperator(w, true);
		w.write("# Licensed Materials - Property of IBM");
		writeLineSeperator(w, true);
		w.write("# 5724-M20");
		writeLineSeperator(w, true);
		w.write("# (C) Copyright IBM Corp. 2005.  All Rights Reserved.");

		IPluginModelBase db2eModel = PluginLauncherHelper
				.findPlugin(db2eLib_linux);
		if(db2eModel!=null) {
			String db2eUrl = db2eModel.getPluginBase().getPluginModel()
					.getInstallLocation();
			// The folder is everything after the last separator, e.g. install location
			// "/t/plugins/abc" gives "abc"; with no separator, lastIndexOf returns -1 and the
			// whole string is kept.
			String db2eFolder = db2eUrl.substring(db2eUrl
					.lastIndexOf(File.separator) + 1);
			writeLineSeperator(w, true);
			w.write("db2eLib=rcp/eclipse/plugins/" + db2eFolder + "/os/linux/x86");
		} 

		IPluginModelBase mobilModel = PluginLauncherHelper
				.findPlugin(mobilLib_linux);
		if (mobilModel!=null) {
			String mobilUrl = mobilModel.getPluginBase().getPluginModel()
					.getInstallLocation();
			String mobilFolder = mobilUrl.substring(mobilUrl
					.lastIndexOf(File.separator) + 1);
			writeLineSeperator(w, true);
			w.write("mobilLib=rcp/eclipse/plugins/" + mobilFolder + "/os/linux/x86");
		} 

		IPluginModelBase agentModel = PluginLauncherHelper
				.findPlugin(agentLib_linux);
		
		if (agentModel!=null) {
			String agentUrl = agentModel.getPluginBase().getPluginModel()
					.getInstallLocation();
			String agentFolder = agentUrl.substring(agentUrl
					.lastIndexOf(File.separator) + 1);
			writeLineSeperator(w, true);
			w.write("agentLib=rcp/eclipse/plugins/" + agentFolder + "/InventoryScanner");
		}

	}
	
	private void writeWindowsHead(BufferedWriter w) throws IOException {
		writeLineSeperator(w, false);
		w.write("@setlocal");
		writeLineSeperator(w, false);
		w.write("@REM Licensed Materials - Property of IBM");
		writeLineSeperator(w, false);
		w.write("@REM 5724-M20");
		writeLineSeperator(w, false);
		w.write("@REM (C) Copyright IBM Corp. 2005.  All Rights Reserved.");
		writeLineSeperator(w, false);
		w.write("@set TITLE=WCTME Enterprise Offering");

		// write the local variable
		IPluginModelBase db2eModel = PluginLauncherHelper
				.findPlugin(db2eLib_win32);
		if(db2eModel!=null) {
			String db2eUrl = db2eModel.getPluginBase().getPluginModel()
					.getInstallLocation();
			String db2eFolder = db2eUrl.substring(db2eUrl
					.lastIndexOf(File.separator) + 1);
			writeLineSeperator(w, false);
			w.write("@set db2eLib=rcp/eclipse/plugins/" + db2eFolder + "/os/win32/x86");
		}

		IPluginModelBase mobilModel = PluginLauncherHelper.findPlugin(mobilLib_win32);
		if (mobilModel!=null) {
			String mobilUrl = mobilModel.getPluginBase().getPluginModel()
					.getInstallLocation();
			String mobilFolder = mobilUrl.substring(mobilUrl
					.lastIndexOf(File.separator) + 1);
			writeLineSeperator(w, false);
			w.write("@set mobilLib=rcp/eclipse/plugins/" + mobilFolder + "/os/win32/x86");
		}

		IPluginModelBase agentModel = PluginLauncherHelper.findPlugin(agentLib_win32);
		
		if (agentModel!=null) {
			String agentUrl = agentModel.getPluginBase().getPluginModel()
					.getInstallLocation();
			String agentFolder = agentUrl.substring(agentUrl
					.lastIndexOf(File.separator) + 1);
			writeLineSeperator(w, false);
			w.write("@set agentLib=rcp/eclipse/plugins/" + agentFolder+"/InventoryScanner");
		}

	}
	
	
	/**
	 * Trims the bundle location string to a file path: on Windows it drops everything up to and
	 * including the first '/', on Linux it keeps the text from the first '/', and in both cases it
	 * drops the final character, so "x/C:/d/" becomes "C:/d" on Windows. On any other OS the
	 * string is returned unchanged.
	 */
	private String getPluginLocation() {
		PlatformbuilderPlugin plugin = PlatformbuilderPlugin.getDefault();

		String pluginLoc = plugin.getBundle().getLocation();
		if (System.getProperty("os.name").indexOf("Windows") != -1) {
			pluginLoc = pluginLoc.substring(pluginLoc.indexOf('/') + 1,
					pluginLoc.length() - 1);
		} else if (System.getProperty("os.name").equals("Linux")) {
			pluginLoc = pluginLoc.substring(pluginLoc.indexOf('/'),
					pluginLoc.length() - 1);
		}
		return pluginLoc;
	}

	/**
	 * For a build that uses the Custom System plugins option the startup
	 * script uses java to launch our own utility for headless startup.
	 */
	private void createHeadlessScript() {
		// command holds the launcher-utility invocation and args holds the full Java launch line;
		// they are written as two separate lines at the end of the script.
		StringBuffer command = new StringBuffer();
		StringBuffer args = new StringBuffer();
		
		String headlessScriptName = "";
		// Format is: java -cp launcherUtilityForHeadless.jar
		// com.ibm.pvc.tools.platformbuilder.anttask.LaunchUtilForHeadless
		try {

			// The JVM choice is made by jvmType first, and by target OS only when a bundled JVM is
			// used.
			if (utils.useNoneJVM(jvmType)) {
				// use system's java
				command.append("java ");
			} else if (utils.isLinuxTarget(osType)) {
				command.append("rcp/eclipse/plugins/com.ibm.rcp.j2se.linux.x86/jre/bin/java ");
			} else {
				command.append("rcp\\eclipse\\plugins\\com.ibm.rcp.j2se.win32.x86\\jre\\bin\\java.exe ");
			}			
			command
					.append("-cp launcherUtilityForHeadless.jar com.ibm.pvc.tools.platformbuilder.anttask.LaunchUtilForHeadless");
			
			// Picks the same JVM as command, but without a trailing space so jvmArguments can
			// follow, and also picks the script file name by target OS.
			if (utils.isLinuxTarget(osType)) {
				if (!utils.useNoneJVM(jvmType)) {
					args.append("rcp/eclipse/plugins/com.ibm.rcp.j2se.linux.x86/jre/bin/");
				}
				args.append("java");
				headlessScriptName = "startup.sh";
			} else {
				if (!utils.useNoneJVM(jvmType)) {
					args.append("rcp\\eclipse\\plugins\\com.ibm.rcp.j2se.win32.x86\\jre\\bin\\");
				}
				args.append("java.exe");
				headlessScriptName = "startup.bat";
			}

			// FileWriter overwrites any existing script of the same name.
			BufferedWriter writer = new BufferedWriter(new FileWriter(
					new File(desDir + '/' +headlessScriptName)));

			if (utils.isLinuxTarget(osType)) {
				writeLinuxHead(writer);
			} else {
				writeWindowsHead(writer);
			}
			if (utils.isLinuxTarget(osType)) {
				writeLineSeperator(writer, true);
				// Moves into the script's own directory so that the relative rcp/... paths
				// resolve, then captures it as an absolute PWD.
				writer.write("cd \"`dirname \\\"$0\\\"`\"");
				writeLineSeperator(writer, true);
				writer.write("PWD=`pwd`");
				writeLineSeperator(writer, true);

				// Prepends the native library folders named by the header variables to any
				// existing LD_LIBRARY_PATH.
				writer
						.write("LD_LIBRARY_PATH=$PWD/$db2eLib:$PWD/$mobilLib:$PWD/$agentLib:$LD_LIBRARY_PATH");
				writeLineSeperator(writer, true);
				writer.write("export LD_LIBRARY_PATH");
				writeLineSeperator(writer, true);

			} else {
				writeLineSeperator(writer, false);
				// %%~pI takes the path part of the script's own name (%0), and the script changes
				// into that directory; %% is the form a batch file needs for a for-loop variable.
				writer.write("@for /F \"delims=\" %%I in (\"%0\") do @set PWD=%%~pI ");
				writeLineSeperator(writer, false);
				writer.write("@cd %PWD%");
				writeLineSeperator(writer, false);

				// The path part has no drive, so the current directory is written to pwd.txt by cd
				// and read back to give PWD the full path with its drive, and then the temporary
				// file is removed.
				writer.write("@if exist pwd.txt del pwd.txt");
				writeLineSeperator(writer, false);
				writer.write("@cd>pwd.txt");
				writeLineSeperator(writer, false);
				writer.write("@for /F \"delims=\" %%i in (pwd.txt) do @set PWD=%%i");
				writeLineSeperator(writer, false);
				writer.write("@del pwd.txt");
				writeLineSeperator(writer, false);

				// set the lib to system path
				writer
						.write("@set path=%PWD%\\%db2eLib%;%PWD%\\%mobilLib%;%PWD%\\%agentLib%;%path%");
				writeLineSeperator(writer, false);
			}

			// The argument order matters: JVM options and system properties, then the classpath
			// and main class, then -application and its id, with program arguments last.
			args.append(" " + jvmArguments);

			// write out the -Dosgi.framework.
			IPluginModelBase osgiModel = PluginLauncherHelper
					.findPlugin(osgi);

			// The framework and configuration locations are given as file: URLs relative to the
			// working directory, with the framework pointing at the folder found for the osgi
			// plugin.
			String osgiUrl = osgiModel.getPluginBase().getPluginModel()
					.getInstallLocation();
			String osgiFolder = osgiUrl
					.substring(osgiUrl.lastIndexOf(File.separator) + 1);

			args.append(" -Dosgi.framework=file:eclipse/plugins/" + osgiFolder);
			// write out the -Dosgi.configuration.area.
			args.append(" -Dosgi.configuration.area=file:eclipse/configuration");

			args.append(" -cp eclipse/startup.jar");
			args.append(" org.eclipse.core.launcher.Main");
			args.append(" -application");
			
			// The headless config will launch our own application.
			args.append(" com.ibm.pvc.wct.application.simple.SimpleApplication");

			args.append(" " + programArguments);

			// Each of the two final lines is preceded by a separator, so the script ends without a
			// trailing newline.
			if (utils.isLinuxTarget(osType)) {
				writeLineSeperator(writer, true);
			} else {
				writeLineSeperator(writer, false);
			}
			writer.write(command.toString());
			if (utils.isLinuxTarget(osType)) {
				writeLineSeperator(writer, true);
			} else {
				writeLineSeperator(writer, false);
			}
			writer.write(args.toString());
			writer.flush();
			writer.close();

			// copy the launcher class file to output/temp/launcher
			copyPropertyFile(
					"/com/ibm/pvc/tools/platformbuilder/anttask/LaunchUtilForHeadless.class",
					"output/temp/launcher/com/ibm/pvc/tools/platformbuilder/anttask/LaunchUtilForHeadless.class");

			// jar the .class file.
			File temp_launcherLoc = null;
			try {
				// The class copy just above creates this folder, so createDesFile finds it already
				// there and does not create a file in its place; the copy must come first.
				temp_launcherLoc = createDesFile("output/temp/launcher/");
				jarLaunchClass(temp_launcherLoc,
						createDesFile(eoHome + "/launcherUtilityForHeadless.jar"));
			} catch (IOException e) {
				throw new BuildException(e);
			} finally {
				// delete the temp launcher util class file
				if (temp_launcherLoc != null && temp_launcherLoc.exists()) {
					// The temporary folder is removed even when jarring fails, so the next build
					// starts without it.
					deleteTree(temp_launcherLoc);
				}
			}

		} catch (IOException e) {
			throw new BuildException(e);
		}

	}

	public void doExecute() throws BuildException {
		// Copies every Ant property so that all later lookups read one snapshot.
		projectProps.putAll(this.getProject().getProperties());

		// get the specific target os name
		osType = projectProps.getProperty("device.os");
		// it is user jvm or platform appended jvm
		jvmType = projectProps.getProperty("jvm.type");

		configuration = projectProps.getProperty("runtime.configuration");
		jvmArguments = projectProps.getProperty("startup.java.argus");
		programArguments = projectProps.getProperty("startup.program.argus");
		bootEntries = projectProps.getProperty("startup.boot.entries");
		jvmLocation = projectProps.getProperty("jvm.custom.location");

		workbenchType = projectProps
				.getProperty("startup.workbench.type");

		projectProps.getProperty("eo.rcp");
		
		projectName = projectProps.getProperty("project.name");
		eoHome = projectProps.getProperty("eo.home");

		utils = new BuildUtils(osType);
		// For the default JVM, -Xj9 is appended after any user JVM arguments.
		if (utils.useDefaultJVM(jvmType)) {
			// add -Xj9 for default jvm
			jvmArguments = jvmArguments + " -Xj9";
		}
		
		// Custom System Plugins builds use the headless configuration
		if(configuration.equals("CustomSystemPlugins.HeadlessConfiguration"))
		{
			// Only the exact configuration id selects the headless script; any other value builds
			// the regular script and platform.props.
			createHeadlessScript();
		} else {
			createNoneHeadlessScript();
		}
	}

	private void createNoneHeadlessScript() {
		// Builds the arguments for the native launcher, e.g. workbenchType "w", programArguments
		// "p", jvmArguments "-Xj9" and bootEntries "b.jar" give " -application w p -vmargs -Xj9
		// -Xbootclasspath/a:b.jar".
		StringBuffer buf = new StringBuffer();
		buf.append(workbench_spec);
		buf.append(" ");
		buf.append(workbenchType);
		buf.append(" " + programArguments);

		// -vmargs and the boot class path are appended last because the Eclipse launcher passes
		// everything after -vmargs to the JVM.
		if (jvmArguments != null && !jvmArguments.equals("")) {
			// append the spec launching the platform
			buf.append(vmargs_spec);
			// jvm arguments to launch the platform
			buf.append(" " + jvmArguments);
		}

		// Boot entries still need -vmargs ahead of them, so the spec is added here when no JVM
		// arguments added it already.
		if (bootEntries != null && !bootEntries.trim().equals("")) {
			if (jvmArguments == null || jvmArguments.equals("")) {
				buf.append(vmargs_spec);
			}
			// append the spec launching the platform
			buf.append(" " + boot_spec);
			buf.append(bootEntries);
		}
		// Writes the script file in desDir; its extension comes from BuildUtils for the target OS.
		createLaunchFile(desDir + '/' + "startup" + utils.getExt(), buf
				.toString());

		String osStr;
		if (utils.isLinuxTarget(osType)) {
			osStr = "linux";
		} else {
			osStr = "win32";
		}

		// location of the custom jvm
		String customJvmLocation = utils.getCustomJVMLocation();
		// generate the native library path
		String libPath = generateLibValues(osType);

		// The library path holds only the native folders that were actually copied into the
		// output.
		String bootclasspath = "rcp/loggerboot.jar;rcp/properties";
		
		// Properties keeps its keys in a hash table, so store writes them in no fixed order, and a
		// second put with the same key replaces the first value.
		Properties p = new Properties();

		p.put("install.configuration", "user");
		p.put("target.os", osStr); 
		p.put("@vm", customJvmLocation); 
		p.put("@library.path.append", libPath);
		p.put("@Xbootclasspath.append", bootclasspath);
		p.put("@cp", "eclipse/startup.jar");
		p.put("-Dprovisioning.doRestart", "false");
		p.put("@cp", "eclipse/startup.jar");
		p.put("-Djava.util.logging.config.class", "com.ibm.rcp.core.logger.boot.LoggerConfig");
		// change the log location to rcp folder
        p.put("@-Dcom.ibm.osg.service.osgiagent.logfileloc", "rcp");
		
		p.put("@-Dcom.ibm.osg.service.deviceagent.nativeinstall.default", "shared/eclipse");

		new File(eoHome + "/platform.props");
		FileOutputStream  fos = null;
		try{
			// createDesFile makes any missing parent folders before the stream opens, and store
			// writes an empty comment line followed by a timestamp comment.
			fos = new FileOutputStream(createDesFile(eoHome + "/platform.props"));
			p.store(fos,"");
		}
		catch(FileNotFoundException fe){
			throw new BuildException(fe);
		}
		catch(IOException ie){
			throw new BuildException(ie);
		}
		finally{
			// Close errors are also turned into BuildException so that the Ant build fails rather
			// than going on.
			if(fos != null){
				try {
					fos.close();}
				catch (IOException e) {
					throw new BuildException(e);
				}
			}
		}

		// copy the launcher class file to output/temp/launcher
		copyPropertyFile(
			"/com/ibm/pvc/tools/platformbuilder/anttask/LaunchUtil.class",
			"output/temp/launcher/com/ibm/pvc/tools/platformbuilder/anttask/LaunchUtil.class");

		// jar the .class file.
		File temp_launcherLoc = null;
		try {
			// Same copy, jar and delete sequence as the headless path, but producing
			// launcherUtility.jar.
			temp_launcherLoc = createDesFile("output/temp/launcher/");
			jarLaunchClass(temp_launcherLoc,createDesFile(eoHome
						+ "/launcherUtility.jar"));
		}
		catch (IOException e) {
			throw new BuildException(e);
		}
		finally {
			// delete the temp launcher util class file
			if (temp_launcherLoc != null && temp_launcherLoc.exists()) {
				deleteTree(temp_launcherLoc);
			}
		}
	}

	/**
	 * Writes a script that changes into its own directory, runs the launcher utility class with
	 * the chosen JVM on one line, and runs rcplauncher with args on the next; args begins with a
	 * space, so nothing goes between the executable and the arguments.
	 */
	private void createLaunchFile(String filePath, String args) {
		File launchFile = new File(filePath);
		BufferedWriter writer;
		
		try {
			writer = new BufferedWriter(new FileWriter(launchFile));

			if (utils.isLinuxTarget(osType)) {
				writer.write("#!/bin/sh");
				writeLineSeperator(writer, true);
				writer.write("cd \"`dirname \\\"$0\\\"`\"");
				writeLineSeperator(writer, true);

			} else {
				writer.write("@for /F \"delims=\" %%I in (\"%0\") do @set PWD=%%~pI ");
				writeLineSeperator(writer, false);
				writer.write("@cd %PWD%");
				writeLineSeperator(writer, false);
			}

			// JVM selection matches createHeadlessScript: system java for the none type, otherwise
			// the bundled JRE for the target OS.
			if (utils.useNoneJVM(jvmType)) {
				// use system's java
				writer.write("java ");
			} else if (utils.isLinuxTarget(osType)) {
				writer
						.write("rcp/eclipse/plugins/com.ibm.rcp.j2se.linux.x86/jre/bin/java ");
			} else {
				writer
						.write("rcp\\eclipse\\plugins\\com.ibm.rcp.j2se.win32.x86\\jre\\bin\\java.exe ");
			}			
			writer
					.write("-cp launcherUtility.jar com.ibm.pvc.tools.platformbuilder.anttask.LaunchUtil");
			if (utils.isLinuxTarget(osType)) {
				writeLineSeperator(writer, true);
				writer.write("rcp/rcplauncher");
				writer.write(args);
				writeLineSeperator(writer, true);

			} else {
				writeLineSeperator(writer, false);
				writer.write("rcp\\rcplauncher.exe");
				writer.write(args);
				writeLineSeperator(writer, false);
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			throw new BuildException(e);
		}

	}

	/**
	 * Runs Ant's Jar task directly; entries are stored relative to basedir, so the class lands at
	 * its package path, and setProject attaches this build's project, which the task needs when it
	 * runs.
	 */
	private void jarLaunchClass(File inputFileOrDir, File desJar) {
		Jar jar = new Jar();
		jar.setBasedir(inputFileOrDir);
		jar.setDestFile(desJar);
		jar.setProject(getProject());

		// actually do the jar
		jar.execute();
	}

	/**
	 * Deletes depth-first because File.delete fails on a non-empty directory; a plain file has no
	 * children and is deleted directly.
	 */
	private void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				deleteTree(children[i]);
			}
		}
		f.delete();
	}

	/**
	 * Copies a resource found on this class's classpath to a project-relative file and returns
	 * that file.
	 */
	private File copyPropertyFile(String srcPropertyFileName,
			String desPropertyFileName) {
		File propertyFile = null;
		try {
			InputStream is = this.getClass().getResourceAsStream(
					srcPropertyFileName);
			propertyFile = createDesFile(desPropertyFileName);
			FileOutputStream fos = new FileOutputStream(propertyFile);

			// copy the launcher files
			byte buffer[] = new byte[1024];
			int buffer_len;
			// Copies in 1024-byte chunks until read reports end of stream with -1.
			while (-1 != (buffer_len = is.read(buffer))) {
				fos.write(buffer, 0, buffer_len);
			}
			fos.flush();
			fos.close();
			is.close();
			return propertyFile;
		} catch (IOException e) {

			// On failure the partly written file is deleted before the error is rethrown as
			// BuildException.
			if (propertyFile != null && propertyFile.exists()) {
				propertyFile.delete();
			}
			throw new BuildException(e);
		}
	}

	/**
	 * Shell scripts get LF and batch files get CRLF, chosen by the caller's flag rather than by
	 * the build host's OS.
	 */
	private void writeLineSeperator(BufferedWriter writer, boolean isLinux)
			throws IOException {
		// Linux use "\n"
		if (isLinux) {
			writer.write('\n');
			// windows use "\r\n"
		} else {
			writer.write('\r');
			writer.write('\n');
		}

	}
	
	/**
	 * Resolves the named workspace project's file-system location once and caches it; projectName
	 * must be set first, which doExecute does.
	 */
	private String getProjectLoc() {
		if(projectLoc == null)
			projectLoc = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getLocation().toOSString();
		
		return projectLoc;
	}
	
	/**
	 * The path is project location, then eoHome, then the given relative folder; it returns true
	 * for an existing file as well as an existing folder.
	 */
	private boolean isFolderCopied(String folderProjRelativeLoc) {

		String folderLoc = getProjectLoc()+"/"+eoHome+"/"+folderProjRelativeLoc;
		File F = new File(folderLoc);
		
		if(F.exists())
			return true;
		
		return false;
	}

	/**
	 * Builds the list of native library folders for the target OS, each followed by ';', e.g.
	 * "rcp/eclipse/plugins/abc/os/win32/x86;"; it returns an empty string when none of the plugins
	 * is found or copied.
	 */
	private String generateLibValues(String osType) {
		StringBuffer returnLibValue = new StringBuffer();

		IPluginModelBase db2eModel;
		IPluginModelBase mobilModel;
		IPluginModelBase agentModel;
		
		// set the library path for db2e, isync and scanner
		if (utils.isLinuxTarget(osType)) {
			
			db2eModel = PluginLauncherHelper
					.findPlugin(db2eLib_linux);
	
			if (db2eModel!=null) {
				String db2eUrl = db2eModel.getPluginBase().getPluginModel()
						.getInstallLocation();
				String db2eFolder = db2eUrl.substring(db2eUrl
						.lastIndexOf(File.separator) + 1);
				String folderFullPath = "rcp/eclipse/plugins/" + db2eFolder+ "/os/linux/x86";
				// A folder is listed only when it exists in the output under eoHome, so plugins
				// that were not exported add no entry.
				if (isFolderCopied(folderFullPath) ) {
					returnLibValue.append(folderFullPath);
					returnLibValue.append(";");
				}
			}

			mobilModel = PluginLauncherHelper
			.findPlugin(mobilLib_linux);
			
			if (mobilModel!=null) {
				String mobilUrl = mobilModel.getPluginBase().getPluginModel()
						.getInstallLocation();
				String mobilFolder = mobilUrl.substring(mobilUrl
						.lastIndexOf(File.separator) + 1);
				String mobilFullUrl="rcp/eclipse/plugins/" + mobilFolder+ "/os/linux/x86";
				 if (isFolderCopied(mobilFullUrl)) {
					returnLibValue.append(mobilFullUrl);
					returnLibValue.append(";");
				}
			}
			
			agentModel = PluginLauncherHelper
			.findPlugin(agentLib_linux);
	
			if (agentModel!=null) {
				String agentUrl = agentModel.getPluginBase().getPluginModel()
						.getInstallLocation();
				String agentFolder = agentUrl.substring(agentUrl
						.lastIndexOf(File.separator) + 1);
				String agentFullUrl="rcp/eclipse/plugins/" + agentFolder+ "/InventoryScanner";
				if (isFolderCopied(agentFullUrl)) {
					returnLibValue.append(agentFullUrl);
					returnLibValue.append(";");
				}
			}			
			
		} else {
			db2eModel = PluginLauncherHelper
					.findPlugin(db2eLib_win32);
			if (db2eModel!=null) {
				String db2eUrl = db2eModel.getPluginBase().getPluginModel()
						.getInstallLocation();
				String db2eFolder = db2eUrl.substring(db2eUrl
						.lastIndexOf(File.separator) + 1);
				String folderFullUrl="rcp/eclipse/plugins/" + db2eFolder+ "/os/win32/x86";
				if (isFolderCopied(folderFullUrl)) {
					returnLibValue.append(folderFullUrl);
					returnLibValue.append(";");
				}
			}
			
			mobilModel = PluginLauncherHelper
			.findPlugin(mobilLib_win32);
			
			if (mobilModel!=null) {
				String mobilUrl = mobilModel.getPluginBase().getPluginModel()
						.getInstallLocation();
				String mobilFolder = mobilUrl.substring(mobilUrl
						.lastIndexOf(File.separator) + 1);
				String fullMobilUrl = "rcp/eclipse/plugins/" + mobilFolder+ "/os/win32/x86";
				if (isFolderCopied(fullMobilUrl) ) {
					returnLibValue.append(fullMobilUrl);
					returnLibValue.append(";");
				}
			}

			agentModel =  PluginLauncherHelper
			.findPlugin(agentLib_win32);
			
			if (agentModel!=null) {
				String agentUrl = agentModel.getPluginBase().getPluginModel()
						.getInstallLocation();
				String agentFolder = agentUrl.substring(agentUrl
						.lastIndexOf(File.separator) + 1);
				String fullagentUrl = "rcp/eclipse/plugins/" + agentFolder+ "/InventoryScanner";
				if (isFolderCopied(fullagentUrl) ) {
					returnLibValue.append(fullagentUrl);
					returnLibValue.append(";");

				}				
			}	
			
		}

		return returnLibValue.toString();
	}

	/**
	 * Resolves desFile against the project location; if it is missing, this creates the parent
	 * folders and an empty file, and an existing file or folder is returned unchanged.
	 */
	private File createDesFile(String desFile) throws IOException {
		File des = new File(getProjectLoc()+"/"+desFile);
		if (!des.exists()) {
			File parent = des.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			des.createNewFile();
		}
		return des;
	}
}
