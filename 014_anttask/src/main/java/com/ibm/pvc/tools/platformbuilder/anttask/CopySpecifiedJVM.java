/*
 * Copies the J2SE plugin for the target OS into the platform's plugins folder, along with a
 * runtime chosen by the jvm.type property. doExecute reads device.os, jvm.type and
 * eo.rcp.eclipse.plugins from the Ant project and finds the Linux or Windows plugin. It then runs
 * Ant Copy tasks that send plugin.xml and META-INF, and then either the plugin's own jre folder or
 * a custom runtime home, under desDir + oemConfig + "/" + plugin id. desDir must be set before
 * execution.
 */
package com.ibm.pvc.tools.platformbuilder.anttask;

import com.ibm.pvc.tools.platformbuilder.buildplatform.PlatformCustomizer;
import com.ibm.pvc.tools.platformbuilder.ui.internal.PluginLauncherHelper;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

import java.io.File;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.pde.core.plugin.IPluginModelBase;

/**
 * Copy the J2SE plugin of the target OS and the selected JVM into the platform plugins folder.
 */
public class CopySpecifiedJVM extends PlatformBuilderAntTask {

	/**
	 * Built from the host's os.name, then used to classify the target OS and the JVM type.
	 */
	BuildUtils util;
	Properties projectProps;
	String jvmType;
	String targetOSType;
	String desDir;

	String linuxJ2SEPlugin = "com.ibm.rcp.j2se.linux.x86";
	String windowsJ2SEPlugin = "com.ibm.rcp.j2se.win32.x86";

	/**
	 * The value is concatenated directly with eo.rcp.eclipse.plugins, with no separator inserted,
	 * so one of the two must supply the slash.
	 */
	public void setDesDir(String desDir) {
		this.desDir = desDir;
	}

	public CopySpecifiedJVM() {
		String osName = (String) (System.getProperties().get("os.name"));
		util = new BuildUtils(osName);
	}

	public void doExecute() {
		// Set up the properties for use.
		projectProps = new Properties();
		// Copies the project properties into a local set that the rest of the method reads.
		projectProps.putAll(getProject().getProperties());
		this.targetOSType = projectProps.getProperty("device.os");
		this.jvmType = projectProps.getProperty("jvm.type");
		String oemConfig = projectProps.getProperty("eo.rcp.eclipse.plugins");

		if (monitor != null) {
			monitor.subTask(ESWEBuilderMessages
					.getString("BuildPlatform.SubTaskCopyJVM"));
			monitor.worked(4000);
			// Create artificial pause so the progress bar will update.
			PlatformCustomizer.pause(1000);
		} else
			BuildUtils.printToConsole(ESWEBuilderMessages
					.getString("ConsoleMsg.MonitorIsNull.MessageCode"),
					ESWEBuilderMessages
							.getString("ConsoleMsg.MonitorIsNull"));

		// Find the plugin.
		IPluginModelBase pmbJVM = null;
		String  jvmPluginId = "";
		// If both checks pass, the Windows block runs second and wins. If neither passes, pmbJVM
		// stays null and the build fails at the next check.
		if (this.util.isLinuxTarget(this.targetOSType)) {
			pmbJVM = PluginLauncherHelper.findPlugin(this.linuxJ2SEPlugin);
			jvmPluginId = this.linuxJ2SEPlugin;
		} 
		if (this.util.isWindowsTarget(this.targetOSType)) {
			pmbJVM = PluginLauncherHelper.findPlugin(this.windowsJ2SEPlugin);
			jvmPluginId = this.windowsJ2SEPlugin;
		}
		if (pmbJVM == null)
			throw new BuildException( ESWEBuilderMessages.getString("DefaultJVM.NotFound.MessageCode") + ESWEBuilderMessages.getString("DefaultJVM.NotFound"));

		IPath fragmentRoot = new Path(pmbJVM.getInstallLocation());
		File jvmDir = new File(fragmentRoot.toOSString());

		Copy copy0 = new Copy();
		copy0.setProject(getProject());
		FileSet fileSet0 = new FileSet();
		// A file-only fileset, so just plugin.xml is copied into the plugin-id folder.
		fileSet0.setFile(fragmentRoot.append("plugin.xml").toFile());
		copy0.addFileset(fileSet0);
		copy0.setTodir(new File(desDir + oemConfig
				+"/" + jvmPluginId));
		copy0.execute();

		Copy copy1 = new Copy();
		copy1.setProject(getProject());
		FileSet fileSet = new FileSet();
		// A directory fileset, so the whole META-INF tree is copied, keeping its relative layout
		// under the destination META-INF.
		fileSet.setDir(fragmentRoot.append("META-INF").toFile());
		copy1.addFileset(fileSet);
		copy1.setTodir(new File(desDir + oemConfig
				+"/" + jvmPluginId + "/META-INF"));
		copy1.execute();

		// Copy the default JVM jre to the platform plugins folder.
		if (this.util.useDefaultJVM(this.jvmType) && pmbJVM != null) {
			Path jrePath = new Path("jre");
			IPath jrePluginPath = new Path(pmbJVM.getInstallLocation());
			// The bundled runtime sits in a jre folder directly under the plugin's install
			// location.
			File jreFile = new File (jrePluginPath.append(jrePath).toOSString());
			if (jreFile != null) {
				Copy copyCmd = new Copy();
				copyCmd
						.setTodir(new File(desDir + oemConfig
								+ "/" + jvmPluginId + "/jre"));
				FileSet fileSetDir = new FileSet();
				fileSetDir.setDir(jreFile);
				copyCmd.addFileset(fileSetDir);
				copyCmd.setProject(getProject());
				copyCmd.execute();
			}
		}

		// Copy the custom JVM jre to the platform plugins folder.
		if (this.util.useCustomJVM(this.jvmType)) {
			// This property holds the path of the java executable. The runtime's home, two segments
			// up, is copied, e.g. "/opt/jre/bin/java" gives "/opt/jre".
			String javaExeLoc = projectProps.getProperty("jvm.custom.location");
			IPath javaExePath = new Path(javaExeLoc);
			IPath jrePluginPath = javaExePath.removeLastSegments(2);
			File jreDir = jrePluginPath.toFile();
			if (jreDir != null) {
				// The custom runtime goes to the same jre destination the bundled one would use,
				// so the plugin id chosen above still sets its folder.
				Copy copyCmd = new Copy();
				copyCmd
						.setTodir(new File(desDir + oemConfig
								+ "/" + jvmPluginId + "/jre"));
				FileSet fileSet2 = new FileSet();
				fileSet2.setDir(jreDir);
				copyCmd.addFileset(fileSet2);
				copyCmd.setProject(getProject());
				copyCmd.execute();
			}
		}

	}

}
