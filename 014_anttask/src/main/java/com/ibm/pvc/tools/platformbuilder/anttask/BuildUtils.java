package com.ibm.pvc.tools.platformbuilder.anttask;

import com.ibm.pvc.tools.platformbuilder.PlatformbuilderPlugin;
import com.ibm.pvc.tools.platformbuilder.ui.internal.InternalPluginParser;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

import java.io.File;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FileSet;

/**
 * Operating system dependent helpers for the platform build tasks.
 */
public class BuildUtils {

	/**
	 * The command line to launch the application for windows.
	 */
	public final String launch_cmd_win = "richclient.exe";

	/**
	 * The command line to launch the application for linux.
	 */
	public final String launch_cmd_linux = "richclient";

	/**
	 * The property key to specify JVM location for windows. This is used in the
	 * setenv.bat: [eo.default.jre]=[java.home]\bin\javaw.exe #JRE location
	 */
	public final String jvm_win = "eo.default.jre";

	/**
	 * The property key to specify JVM location for linux. This is used in the
	 * setenv.sh: [eo.default.jre]=[java.home]/bin/java #JRE location
	 */
	public final String jvm_linux = "eo.default.jre";

	String osType;

	char originalSeparator;

	char repalaceSeparator;

	/**
	 * This specifies the extension for the launch script.
	 */
	String ext;

	/**
	 * The separator between the directory and the sub-directories.
	 */
	String separator;

	/**
	 * The command line to launch the application.
	 */
	String launchCmd;

	/**
	 * The system plug-in location.
	 */
	String jvmLocation;

	/**
	 * The script file name to start this application.
	 */
	String startupFile;

	/**
	 * The script file name to set the required properties for this operating
	 * system.
	 */
	String setenvFile;

	/**
	 * The JVM location of the host system.
	 */
	String customJVMLocation;

	/**
	 * The JVM key to set the property to specify JVM location for the host system.
	 */
	String jvmKey;

	/**
	 * Picks separators and script names from the OS name. A name starting with the localized Linux
	 * option text gets the Linux values, and every other name gets the Windows values. A null
	 * osType throws NullPointerException.
	 */
	public BuildUtils(String osType) {
		this.osType=osType;
		if (osType.startsWith(ESWEBuilderMessages
				.getString("PlatformOptions.Linux"))) {
			// Here getOSString turns backslashes into forward slashes; the Windows branch below
			// does the reverse.
			this.originalSeparator = '\\';
			this.repalaceSeparator = '/';
			this.ext = ".sh";
			this.separator = "/";
			this.launchCmd = "";
			this.jvmLocation="rcp/eclipse/plugins/com.ibm.rcp.j2se.linux.x86";
			this.customJVMLocation = "rcp/eclipse/plugins/com.ibm.rcp.j2se.linux.x86/jre/bin/javaw";
			this.startupFile = "/com/ibm/pvc/tools/platformbuilder/anttask/startup_linux";
			this.setenvFile = "/com/ibm/pvc/tools/platformbuilder/anttask/setenv_linux";
			this.jvmKey = jvm_linux;
		}
		else {
			this.originalSeparator = '/';
			this.repalaceSeparator = '\\';
			this.ext = ".bat";
			this.separator = "\\";
			this.launchCmd = ".exe";
			this.jvmLocation="rcp\\eclipse\\plugins\\com.ibm.rcp.j2se.win32.x86\\jre\\bin";
			
			this.customJVMLocation="rcp/eclipse/plugins/com.ibm.rcp.j2se.win32.x86/jre/bin/javaw.exe";
			this.startupFile = "/com/ibm/pvc/tools/platformbuilder/anttask/startup_win32";
			this.setenvFile = "/com/ibm/pvc/tools/platformbuilder/anttask/setenv_win32";
			this.jvmKey = jvm_win;
		}
	}

	/**
	 * Call this with care, for some methods, the value is not initialized yet.
	 */
	public BuildUtils() {

	}

	/**
	 * Rewrites every originalSeparator to repalaceSeparator. For example, on Windows
	 * "out/rcp/eclipse" becomes "out\rcp\eclipse".
	 */
	public String getOSString(String ptr) {

		StringBuffer sb = new StringBuffer(ptr);
		return sb.toString().replace(originalSeparator, repalaceSeparator);
	}

	public String getExt() {
		return ext;
	}

	public String getSeparator() {
		return separator;
	}

	public String getLaunchCmd() {
		return launchCmd;
	}
	
	public String getSetenvFile() {
		return this.setenvFile;
	}
	
	public String getStartupFile() {
		return this.startupFile;
	}

	/**
	 * Returns the location of the jre in the host system.
	 * 
	 * @return the location of the jre in the host system.
	 */
	public String getCustomJVMLocation() {
		return this.customJVMLocation;
	}

	/**
	 * Returns the key of the property that specifies JVM location in the host system.
	 * 
	 * @return the key of the property.
	 */
	public String getJvmKey() {
		return this.jvmKey;
	}

	/**
	 * Copies the contents of fromDir into toDir + root + separator + target. toDir and root are
	 * joined directly, so one of them must supply the separator between them. Copy needs a Project
	 * set before execute, so a fresh one is given here.
	 */
	public void executeCopyTask(String fromDir, String root, String target,
			String toDir) {
		Copy cp = new Copy();
		FileSet fs = new FileSet();
		String toDirString = getOSString(toDir + root);

		fs.setDir(new File(fromDir));
		cp.addFileset(fs);
		cp.setProject(new Project());
		cp.setTodir(new File(toDirString + getSeparator() + target));
		cp.execute();
	}

	/**
	 * check if the plug-in exists in that location
	 */
	public boolean checkExist(String baseDir, String directory,
			String targetDir1, String targetDir2) {

		String directoryString = getOSString(baseDir + directory);

		// first try to find out the sub-directory
		File target = new File(directoryString + getSeparator() + targetDir1);
		// The plain id directory is tried first. After that comes id + VERSION_SEPARATOR +
		// version, e.g. "a.b" and then "a.b" + separator + "1.0".
		if (target.exists()) {
			return true;
		}
		// if plug-in has the version
		File targetVer = new File(directoryString + getSeparator() + targetDir1
				+ InternalPluginParser.VERSION_SEPARATOR + targetDir2);
		if (targetVer.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the notation of the jvm system plug-in location.
	 * 
	 * @return the notation of the jvm system plug-in location.
	 */
	public String getJvmLocation() {
		return this.jvmLocation;
	}

	/**
	 * Returns if the default jvm is used for launching the application.
	 * 
	 * @return if the default jvm is used for launching the application.
	 */
	public boolean useDefaultJVM(String value) {
		return value.equals("PlatformOptions.J2SE");
	}

	/**
	 * Returns if the custom jvm is used for launching the application.
	 * 
	 * @return if the custom jvm is used for launching the application.
	 */
	public boolean useCustomJVM(String value) {
		return value.equals("PlatformOptions.Custom");
	}
	
	public boolean useNoneJVM(String value) {
		return value.equals("PlatformOptions.NoJVM");
	}

	/**
	 * Case-sensitive prefix match on the target name.
	 */
	public boolean isLinuxTarget(String target) {
		return target.startsWith("Linux");
	}	

	
	public boolean isWindowsTarget(String target) {
		return target.startsWith("Windows");
	}
	
	/**
	 * Prints log code, message code, ":" and message with no space between the two codes.
	 */
	public static void printToConsole(String messageCode, String message){
		StringBuffer sb = new StringBuffer();
		sb.append(PlatformbuilderPlugin.getLogCode());
		sb.append(messageCode);
		sb.append(":");
		sb.append(message);
		System.out.println(sb.toString());
	}
}
