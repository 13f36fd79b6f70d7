package com.ibm.pvc.tools.txn.deploy.action;

import com.ibm.pvc.tools.bde.project.ProjectUtility;
import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.common.IESEJBConstants;
import com.ibm.pvc.tools.txn.deploy.IESDeployActionConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Wrapper class to encapsulate arguments as required by ES deploy tool.
 */
public class ESEJBArgsBean implements IESDeployActionConstant, IESEJBConstants {

	private char equalChar = '=';
	private String pathSeperator = System.getProperty("path.separator"); //$NON-NLS-1$
	private IProject project = null;
	private IPath tempPath = new Path("temp"); //$NON-NLS-1$
	private IPath ejbJarPath = tempPath.append("ejb-jar.jar"); //$NON-NLS-1$
	private IPath ejbBmpJarPath = tempPath.append("ejb-jar-bmp.jar"); //$NON-NLS-1$
	private IPath ejbDeployXMLFilePath =
		new Path("ejbModule").append("META-INF").append("eejb_deploy.xml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/** java class path */
	public String classpath = ""; //$NON-NLS-1$
	/** cmp jar file */
	public String cmpJar = ""; //$NON-NLS-1$
	/** database type */
	public String dbType = "DB2e"; //$NON-NLS-1$
	/** disco mode */
	public String discoMode = "none"; //$NON-NLS-1$
	/** find operation source folder */
	public String findersRootDir = ""; //$NON-NLS-1$
	/** deployment XML configuration file */
	public String deploymentXMLFile = ""; //$NON-NLS-1$
	/** bmp jar file */
	public String bmpJar = null;
	/** java plug in compiler path */
	public String compilerPath = "use-jdt-compiler"; //$NON-NLS-1$
	/** deployed jar output path */
	public String deployedJar = ""; //$NON-NLS-1$
	/** remote ejb jar */
	public String deployedRemoteJar = null;
	/** deployment XML schema file */
	public String deploymentXMLSchemaFile = ""; //$NON-NLS-1$
	/** dtd directory */
	public String dtdDir = null;
	/** smfMode */
	public String smfMode = Boolean.FALSE.toString();
	/** temp operation directory */
	public String tmpDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$

	/** a list of arguments */
	public List resultList;

	/**
	 * Constructor
	 * @param project
	 * @param jarOutputPath
	 */
	public ESEJBArgsBean(IProject project, IPath jarOutputPath) {
		// Builds every path argument for the deploy tool. Each value is wrapped in double quotes,
		// so a path with spaces stays one value. Fields set here can still be overwritten through
		// the setters before getResult is called.
		this.project = project;
		resultList = new ArrayList();
		// following are option arguments
		// '-classpath' option argument
		StringBuffer cpBuf = new StringBuffer();
		// The generated ejb-jar.jar under "temp" goes first on the classpath, ahead of the
		// project's own entries. The same path is then reused as the -cmpJar value.
		String jarFilePath = project.getFile(ejbJarPath).getLocation().toString();
		cpBuf.append(jarFilePath).append(pathSeperator);
		// add ejb class path
		cpBuf.append(getEJBClasspathString(project));
		// The whole classpath is quoted once, not per entry. An example is
		// "/ws/P/temp/ejb-jar.jar;/ws/P/lib/a.jar" on a platform whose separator is ';'.
		classpath = new StringBuffer(Character.toString('"'))
				.append(cpBuf.toString()).append('"').toString();
		// '-cmpjar' option argument
		setCmpJar(new StringBuffer(Character.toString('"')).append(jarFilePath).append('"').toString());

		// Because bmpJar is always set here, -bmpJar is emitted unless setBmpJar(null) is called
		// later.
		jarFilePath = project.getFile(ejbBmpJarPath).getLocation().toString();
		setBmpJar(new StringBuffer(Character.toString('"')).append(jarFilePath).append('"').toString());

		// If no source folder is found, this yields an empty quoted value ("").
		setFindersRootDir(new StringBuffer(Character.toString('"')).append(getFinderSourceFolder(project)).append('"').toString());
		// get deployment.xml file
		String xmlFilePath = project.getFile(ejbDeployXMLFilePath).getLocation().toString();
		setDeploymentXMLFile(new StringBuffer(Character.toString('"'))
				.append(xmlFilePath).append('"').toString());

		// Deployed JAR Name
		String deployedJarPath = project.getFile(jarOutputPath).getLocation().toString();
		setDeployedJar(new StringBuffer(Character.toString('"'))
				.append(deployedJarPath).append('"').toString());
		// Get Deployment XML Schema File
		String schemaFilePath = String.valueOf(
				TxnPlugin.getPluginFilePath("com.ibm.pvc.tools.txncontainer", "eejb_deployment.xsd")); //$NON-NLS-1$ //$NON-NLS-2$
		setDeploymentXMLSchemaFile(new StringBuffer(Character.toString('"'))
		.append(schemaFilePath).append('"').toString());

		// Get DTD Directory
		String dtdPath = String.valueOf(TxnPlugin.getPluginFilePath("com.ibm.wtp.j2ee", "dtds")); //$NON-NLS-1$ //$NON-NLS-2$
		setDtdDir(new StringBuffer(Character.toString('"'))
		.append(dtdPath).append('"').toString());
	}

	/**
	 * Builds the argument list for the deploy tool.
	 * @return the arguments in "-option=value" form
	 */
	public String[] getResult() {
		// Cleared first so that repeated calls do not pile up arguments from earlier calls.
		resultList.clear();

		// add argument -classpath
		resultList.add(new StringBuffer("-classpath").append(equalChar) //$NON-NLS-1$
				.append(classpath).toString());
		// add argument -cmpJar
		resultList.add(new StringBuffer("-cmpJar").append(equalChar) //$NON-NLS-1$
				.append(cmpJar).toString());
		// add argument -dbType
		resultList.add(new StringBuffer("-dbType").append(equalChar) //$NON-NLS-1$
				.append(dbType).toString());
		// add argument -discoMode
		resultList.add(new StringBuffer("-discoMode").append(equalChar) //$NON-NLS-1$
				.append(discoMode).toString());
		// add argument -findersRootDir
		resultList.add(new StringBuffer("-findersRootDir").append(equalChar) //$NON-NLS-1$
				.append(findersRootDir).toString());
		// add argument -deploymentXMLFile
		resultList.add(new StringBuffer("-deploymentXMLFile").append(equalChar) //$NON-NLS-1$
				.append(deploymentXMLFile).toString());
		// add argument -deploymentXMLSchemaFile
		resultList.add(new StringBuffer("-deploymentXMLSchemaFile").append(equalChar) //$NON-NLS-1$
				.append(deploymentXMLSchemaFile).toString());
		
		// add optional argument
		// add argument -bmpJar
		if (bmpJar != null) {
			// Optional arguments are left out only when the field is null. An empty string still
			// produces "-option=".
			resultList.add(new StringBuffer("-bmpJar").append(equalChar) //$NON-NLS-1$
					.append(bmpJar).toString());
		}
		
		// add argument -compiler
		if (compilerPath != null) {
			resultList.add(new StringBuffer("-compiler").append( //$NON-NLS-1$
					equalChar).append(compilerPath).toString());
		}
		
		// add argument -deployedJar
		resultList.add(new StringBuffer("-deployedJar").append(equalChar) //$NON-NLS-1$
				.append(deployedJar).toString());
		
		// add argument -deployedRemoteJar
		if (deployedRemoteJar != null) {
			resultList.add(new StringBuffer("-deployedRemoteJar").append(equalChar) //$NON-NLS-1$
					.append(deployedRemoteJar).toString());
		}
		
		// add argument -dtdDir
		if (dtdDir != null) {
			resultList.add(new StringBuffer("-dtdDir").append(equalChar) //$NON-NLS-1$
					.append(dtdDir).toString());
		}
		
		// add argument -smfMode
		resultList.add(new StringBuffer("-smfMode").append(equalChar) //$NON-NLS-1$
				.append(smfMode).toString());
		
		// add argument -tmpDir
		resultList.add(new StringBuffer("-tmpDir").append(equalChar) //$NON-NLS-1$
				.append(tmpDir).toString());
		
		// The option order above is fixed. Each element has the form -option=value, with no space
		// around '='.
		String[] resultStrings = new String[resultList.size()];
		for (int i = 0; i < resultList.size(); i++) {
			resultStrings[i] = (String) resultList.get(i);
		}

		return resultStrings;
	}

	private String[] getCompilerClasspath(IProject project) {
		String[] jarFiles;
		try {
			IJavaProject javaProject = JavaCore.create(project);
			IClasspathEntry[] classpathEntrys = javaProject
					.getResolvedClasspath(false);
			jarFiles = new String[classpathEntrys.length];
			for (int i = 0; i < classpathEntrys.length; i++) {
				if (classpathEntrys[i].getPath().toString().indexOf(".jar") != -1) { //$NON-NLS-1$
					jarFiles[i] = classpathEntrys[i].getPath().toString();
				}
			}
			return jarFiles;
		} catch (Throwable e) {
			TxnPlugin.logError(Messages.getFormattedString(
					"ESEJBArgsBean.1", project.getName()), e); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * The project is read from the field, so the argument has no effect on the result. With no
	 * source folders, this returns an empty string.
	 */
	private String getFinderSourceFolder(IProject project) {
		List sourceFolders = getSourceFolders(this.project);
		if (sourceFolders.isEmpty()) {
			return ""; //$NON-NLS-1$
		}

		// prefer the first source folder that contains a finder source file
		for (Iterator iter = sourceFolders.iterator(); iter.hasNext();) {
			// The first folder in classpath order with a matching file wins. If none matches, the
			// first source folder is returned instead.
			final String folder = (String) iter.next();
			final File folderDir = new File(folder);
			Set files = new HashSet();
			addFiles(folderDir, files);
			for (Iterator iterator = files.iterator(); iterator.hasNext();) {
				String fileName = (String) iterator.next();
				// A match requires "Finder" after at least one character and a name ending in
				// "java". For example, "AccountFinder.java" matches, but "Finder.java" does not.
				if (fileName.indexOf("Finder") > 0 //$NON-NLS-1$
						&& fileName.endsWith("java")) { //$NON-NLS-1$
					return folder;
				}
			}
		}
		return (String) sourceFolders.get(0);
	}

	/**
	 * Collects bare names only, walking every subdirectory. Directory names are added too, and
	 * equal names from different folders collapse into one entry.
	 */
	private void addFiles(File folder, Set files) {
		final File[] filesArray = folder.listFiles();
		// listFiles returns null for a non-directory or an unreadable folder. That case adds
		// nothing.
		if (filesArray == null) {
			return;
		}
		for (int i = 0; i < filesArray.length; i++) {
			if (filesArray[i].isDirectory())
				addFiles(filesArray[i], files);
			files.add(filesArray[i].getName());
		}
	}

	private List getSourceFolders(IProject p) {
		List folders = new ArrayList();
		try {
			IJavaProject jp = JavaCore.create(p);
			for (Iterator itr = Arrays.asList(jp.getRawClasspath()).iterator(); itr
					.hasNext();) {
				IClasspathEntry entry = (IClasspathEntry) itr.next();
				if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
					// Only source entries count. Libraries, containers and project references are
					// ignored.
					String projectLoc = p.getLocation().toString();
					IPath path = entry.getPath();
					// A source entry equal to the project path means the project root itself is
					// the source folder.
					if (path.equals(jp.getPath())) {
						folders.add(projectLoc);
					} else {
						// The path below the project is appended to the project location. For
						// example, /P/src/main becomes <location>/src/main.
						folders
								.add(new StringBuffer(projectLoc).append('/')
										.append(path.removeFirstSegments(1).toString())
										.toString());
					}
				}
			}
		} catch (JavaModelException e) {
		}
		return folders;
	}

	/**
	 * Returns the bmpJar.
	 * @return String
	 */
	public String getBmpJar() {
		return bmpJar;
	}

	/**
	 * Sets the bmpJar.
	 * @param bmpJar The bmpJar to set
	 */
	public void setBmpJar(String bmpJar) {
		this.bmpJar = bmpJar;
	}

	/**
	 * Returns the classpath.
	 * @return String
	 */
	public String getClasspath() {
		return classpath;
	}

	/**
	 * Returns the cmpJar.
	 * @return String
	 */
	public String getCmpJar() {
		return cmpJar;
	}

	/**
	 * Sets the cmpJar.
	 * @param cmpJar The cmpJar to set
	 */
	public void setCmpJar(String cmpJar) {
		this.cmpJar = cmpJar;
	}

	/**
	 * Returns the compilerPath.
	 * @return String
	 */
	public String getCompilerPath() {
		return compilerPath;
	}

	/**
	 * Sets the compilerPath.
	 * @param compilerPath The compilerPath to set
	 */
	public void setCompilerPath(String compilerPath) {
		this.compilerPath = compilerPath;
	}

	/**
	 * Returns the dbType.
	 * @return String
	 */
	public String getDbType() {
		return dbType;
	}

	/**
	 * Sets the dbType.
	 * @param dbType The dbType to set
	 */
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	/**
	 * Returns the deployedJar.
	 * @return String
	 */
	public String getDeployedJar() {
		return deployedJar;
	}

	/**
	 * Sets the deployedJar.
	 * @param deployedJar The deployedJar to set
	 */
	public void setDeployedJar(String deployedJar) {
		this.deployedJar = deployedJar;
	}

	public String getDeployedRemoteJar() {
		return deployedRemoteJar;
	}

	public void setDeployedRemoteJar(String deployedRemoteJar) {
		this.deployedRemoteJar = deployedRemoteJar;
	}



	/**
	 * Returns the deploymentXMLFile.
	 * @return String
	 */
	public String getDeploymentXMLFile() {
		return deploymentXMLFile;
	}

	/**
	 * Sets the deploymentXMLFile.
	 * @param deploymentXMLFile The deploymentXMLFile to set
	 */
	public void setDeploymentXMLFile(String deploymentXMLFile) {
		this.deploymentXMLFile = deploymentXMLFile;
	}

	/**
	 * Returns the deploymentXMLSchemaFile.
	 * @return String
	 */
	public String getDeploymentXMLSchemaFile() {
		return deploymentXMLSchemaFile;
	}

	/**
	 * Sets the deploymentXMLSchemaFile.
	 * @param deploymentXMLSchemaFile The deploymentXMLSchemaFile to set
	 */
	public void setDeploymentXMLSchemaFile(String deploymentXMLSchemaFile) {
		this.deploymentXMLSchemaFile = deploymentXMLSchemaFile;
	}

	/**
	 * Returns the discoMode.
	 * @return String
	 */
	public String getDiscoMode() {
		return discoMode;
	}

	/**
	 * Sets the discoMode.
	 * @param discoMode The discoMode to set
	 */
	public void setDiscoMode(String discoMode) {
		this.discoMode = discoMode;
	}

	/**
	 * Returns the dtdDir.
	 * @return String
	 */
	public String getDtdDir() {
		return dtdDir;
	}

	/**
	 * Sets the dtdDir.
	 * @param dtdDir The dtdDir to set
	 */
	public void setDtdDir(String dtdDir) {
		this.dtdDir = dtdDir;
	}

	/**
	 * Returns the findersRootDir.
	 * @return String
	 */
	public String getFindersRootDir() {
		return findersRootDir;
	}

	/**
	 * Sets the findersRootDir.
	 * @param findersRootDir The findersRootDir to set
	 */
	public void setFindersRootDir(String findersRootDir) {
		this.findersRootDir = findersRootDir;
	}

	/**
	 * Returns the smfMode.
	 * @return String
	 */
	public String getSmfMode() {
		return smfMode;
	}

	/**
	 * Sets the smfMode.
	 * @param smfMode The smfMode to set
	 */
	public void setSmfMode(String smfMode) {
		this.smfMode = smfMode;
	}

	/**
	 * Returns the tmpDir.
	 * @return String
	 */
	public String getTmpDir() {
		return tmpDir;
	}

	/**
	 * Sets the tmpDir.
	 * @param tmpDir The tmpDir to set
	 */
	public void setTmpDir(String tmpDir) {
		this.tmpDir = tmpDir;
	}

	/**
	 * Get EJB class path string, resolve all plugin path
	 * @param project
	 * @return
	 */
	public static String getEJBClasspathString(IProject project) {
		// resolve ejb Java Path jars
		IJavaProject javaProject = JavaCore.create(project);

		// get the java class path
		IPath[] classpath = ProjectUtility.getJavaClasspath(javaProject);
		// Uses the platform separator, ';' on Windows and ':' elsewhere.
		String seperator = System.getProperty("path.separator"); //$NON-NLS-1$
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < classpath.length; i++) {
			// Entries ending in deployed-ejb.jar are dropped from the classpath.
			if (!classpath[i].toString().endsWith("deployed-ejb.jar")) { //$NON-NLS-1$
				// The separator goes only between kept entries, so the result never starts or ends
				// with one. An empty classpath gives an empty string.
				if (sb.length() > 0) {
					sb.append(seperator);
				}
				sb.append(classpath[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Get Integrated Deploy Tool Class Path String
	 * @return
	 */
	public static String getIntegratedDriverClasspathString() {
		String[] classpath = getIntegratedDriverClasspath();
		String seperator = System.getProperty("path.separator"); //$NON-NLS-1$
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < classpath.length; i++) {
			// Joins the three tool jars in list order, with the platform separator between them.
			if (i > 0) sb.append(seperator);
			sb.append(classpath[i]);
		}
		return sb.toString();
	}

	/**
	 * Get Integrated Deploy Tool Class Path
	 * @return
	 */
	public static String[] getIntegratedDriverClasspath() {
		List sb = new ArrayList();
		// add jdt core jar
		sb.add(String.valueOf(TxnPlugin.getPluginFilePath("org.eclipse.jdt.core", "jdtcore.jar")));		 //$NON-NLS-1$ //$NON-NLS-2$
		// add beandeployment driver jar
		sb.add(String.valueOf(TxnPlugin.getPluginFilePath("com.ibm.pvc.tools.txncontainer", "txncontainer_tools.jar"))); //$NON-NLS-1$ //$NON-NLS-2$
		// add beandeployment common jar
		sb.add(String.valueOf(TxnPlugin.getPluginFilePath("com.ibm.pvc.txncontainer.common", "txncontainer_common.jar"))); //$NON-NLS-1$ //$NON-NLS-2$
		// The order of the jars is jdt core, then the driver jar, then the common jar.
		return (String[])sb.toArray(new String[sb.size()]);
	}

}
