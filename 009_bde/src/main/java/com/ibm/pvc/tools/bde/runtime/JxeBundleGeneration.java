package com.ibm.pvc.tools.bde.runtime;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.project.CommonProjectModel;
import com.ibm.pvc.tools.bde.project.IBuildPolicy;
import com.ibm.pvc.tools.bde.project.ICommonProject;
import com.ibm.pvc.tools.bde.ui.runtime.UIRuntimeMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * This class will be responsible for the JXE formation from a jar file.
 *
 */
public class JxeBundleGeneration{

	/**
	 * Status code used when the jar2jxe output reports an unrecognized option, or when jar2jxe
	 * ends with a failing exit code.
	 */
	private static final int ERR_JAR2JXE_INTERNAL = 2001;
	// Redirect Stdout to a file
	private OutputStream fStdOutStream;
	private InputStream fStdOutRdrStream;
	// Error Information
	private MultiStatus fProblems;
	// The options passed to jar2jxe on the command line
	private String fOptions;
	// Endian information
	private boolean fLittleEndian;
	// Project
	private IProject fProject;
	// JXE output location
	private IPath fJxeExportLocation;
	// JAR2JXE executable File
	private IPath fJar2JxeLocation = null;
	// Program
	private Process jar2JxeProcess;
	// Build policy
	private IBuildPolicy fBuildPolicy;
	// Group containing runnables when launching
	private ThreadGroup  fThreadGroup;
	private Thread fOutputThread;
	// Jar bundle
	private IFile jarBundle;
	// Export FileName
	private String fExportFileName;
	
	// Start options for launching JXE
	public static final String DEFAULT_JXELINK_ARGS = "-noStartupClass"; //$NON-NLS-1$

	private static final int BUFFER_SIZE = 4096;

	public JxeBundleGeneration(IProject project) {
		this.fProject = project;
	}

	/************************************************************************
	 * <b>Description:</b> Get the build options.
	 */
	public String getOptions() {
		return fOptions;
	}
	
	/************************************************************************
	 * <b>Description:</b> Set the build options.
	 */ 
	public void setOptions(String options) {
		this.fOptions = options;
	}
	
	/************************************************************************
	 * <b>Description:</b> Return true if endianess is set to little.
	 */
	public boolean isLittleEndian() {
		return fLittleEndian;
	}
	
	/**
	 * Get the Jxe export location. 
	 * 
	 * @return - IPath - where the jxe to be generated.
	 */
	public IPath getJxeExportLocation() {
		return fJxeExportLocation;
	}
	
	/**
	 * Set the jxe export location.
	 * 
	 * @param fJxeExportLocation
	 */
	public void setJxeExportLocation(IPath fJxeExportLocation) {
		this.fJxeExportLocation = fJxeExportLocation;
	}
	
	/**
	 * Set the jxe file name.
	 * 
	 * @param fileName
	 */
	public void setExportFileName(String fileName){
		this.fExportFileName = fileName;
	}
	
	/**
	 * Get jxe export file location.
	 * 
	 * @return - String - jxe fileName.
	 */
	public String getExportFileName(){
		if(this.fExportFileName == null
				|| this.fExportFileName.length() == 0){
			// Defaults to the jar name with its extension replaced. For example "bundle.jar" gives
			// "bundle.jxe". Requires jarBundle, which is set in generateJxeBundleData.
			this.fExportFileName = 
							this.getJarLocation()
									.removeFileExtension()
									.addFileExtension("jxe")//$NON-NLS-1$
									.toFile()
									.getName();
		}
		return this.fExportFileName;
	}
	
	/************************************************************************
	 *  Return the location of the generated jar file 
	 *  
	 *  @return IPath
	 */
	private IPath getJarLocation() {
		return jarBundle.getLocation();
	}
	
	/************************************************************************
	 *  <b>Description:</b> Filename to catch the output send to the console.
	 */
	private IPath getJar2JxeOutFilename() {
		 // The console log sits next to the JXE. For example "app.jxe" gives "<export
		 // dir>/app.out".
		 return getJxeExportLocation()
		 					.append(getExportFileName())
		 					.removeFileExtension()
		 					.addFileExtension("out");//$NON-NLS-1$
	}
	
	/************************************************************************
	 * <b>Description:</b> Return the location of the executable jar2jxe.
	 */
	private IPath getJar2JxeLocation()	{
		if (fJar2JxeLocation == null){
			// Turns an install area such as "file:/C:/x/" into "C:/x/" by replacing the prefix
			// with a space and trimming. It then appends jre/bin/jar2jxe. The result is computed
			// once and cached.
			String osInstallArea = System.getProperty(
															"osgi.install.area"//$NON-NLS-1$
															);
			osInstallArea = osInstallArea.replaceFirst(
															"file:/"//$NON-NLS-1$
															," "//$NON-NLS-1$
															).trim();
			fJar2JxeLocation = new Path(osInstallArea).makeAbsolute();
			fJar2JxeLocation = fJar2JxeLocation.append("jre"//$NON-NLS-1$
																)
																.append("bin"//$NON-NLS-1$
																	)
																	.append("jar2jxe"//$NON-NLS-1$
																		);
		}
		return  fJar2JxeLocation;
	}
	
	/************************************************************************
	 * <b>Description:</b>  Return an array containing the command and
	 *                      its parameters.
	 */
	private String[] getCommand()	{
		// Argument order is the executable, the endian flag, the user options, "-o" with the
		// output file, and finally the input jar.
		List cmd = new ArrayList();
		cmd.add(getJar2JxeLocation().toString());
		if(isLittleEndian()){
			cmd.add("-le"); //$NON-NLS-1$
		}
		else{
			cmd.add("-be");//$NON-NLS-1$
		}
		String options = getOptions();
		if(options != null && options.trim().length() > 0)
		{
			// This option is not passed on to jar2jxe
			String nostartupOption = "-nostartupclass";//$NON-NLS-1$
			// The match ignores case, and only the first occurrence is removed. For example
			// "-noStartupClass -x" becomes "-x".
			if((options.toLowerCase()).indexOf(nostartupOption) > -1){
				int optIndex = options.toLowerCase().indexOf(nostartupOption);
				if(optIndex == 0){
					options = options.substring(nostartupOption.length(), options.length()).trim();
				}
				else{
					options = options.substring(0, optIndex) 
							+ options.substring(optIndex + nostartupOption.length(), options.length());
				}
			}
			if(options.trim().length() > 0){
				addUserOptions(options, cmd);
			}
		}
		cmd.add("-o"); //$NON-NLS-1$
		cmd.add(getJxeExportLocation()
						.append(getExportFileName())
						.toOSString()
						);
		cmd.add(getJarLocation().toOSString());
		String[] strCmd = new String[cmd.size()];
		strCmd = (String[])cmd.toArray(strCmd);
		return strCmd;
	}
	/************************************************************************
	 * <b>Description:</b>  Helper method to add the non-standard parameters
	 *                      passed by the user to the jar2jxe parameter list.
	 * 
	 * @param String opts - option string as typed by the user
	 * @param List cmd - the list contain the actual parameters
	 */
	void addUserOptions(String opts, List cmd){
		// Text inside double quotes becomes one argument, and the rest is split on spaces. For
		// example -a "x y" -b gives -a, x y, -b. Text after an unmatched quote is added unsplit.
		boolean findOuterQuotesOpt = false;
		// First tokenize the individual options with the outer double quotes
		StringTokenizer metaCommand = new StringTokenizer(opts, "\"", true);//$NON-NLS-1$
		while (metaCommand.hasMoreTokens()){
			String str = metaCommand.nextToken();
			if(str.equals("\"")){//$NON-NLS-1$
				// The delimiter is the double quote itself.
				findOuterQuotesOpt = findOuterQuotesOpt ? false : true;
			}else if(findOuterQuotesOpt) 
			{
				// Containing space so do not parse it.
				cmd.add(str);
			}else{
				// All else are natural parameters.
				// Tokenize them.
	            StringTokenizer commandWithOptions = 
	            							new StringTokenizer(	str,
								    							" ",//$NON-NLS-1$
								    							false);
		        while (commandWithOptions.hasMoreTokens()){
		        	str = commandWithOptions.nextToken();
		            cmd.add(str);
		        }
			}
		}
	}

	/************************************************************************
	 * <b>Description:</b>  Set the endianess to the parameter passed.
	 * 
	 * @param boolean littleEndian indicate endianess as little or big respectively.  
	 */
	public void setArchitecture(boolean littleEndian)	{
		fLittleEndian = littleEndian;
	}

	/************************************************************************
	 * Set the build policy based upon the policy provided.
	 * 
	 * @param buildPolicy
	 */
	public void setBuildPolicy(IBuildPolicy buildPolicy) {
        fBuildPolicy = buildPolicy;
    }	
	
	/************************************************************************
	 * Generate JXE bundle data based upon the provided jar file.
	 * 
	 * @throws FileNotFoundException 
	 * @throws InterruptedException
	 * @throws InvocationTargetException
	 * @throws IOException
	 */
	public void generateJxeBundleData() 
				throws 	InvocationTargetException, 
						InterruptedException, 
						IOException, 
						FileNotFoundException{
		
		ICommonProject commonProject = CommonProjectModel
															.getCommonProject(fProject);
		if(commonProject == null){
			// If reached this point the project to be packaged is not of 
			// common runtime nature, unretractably no result can be generated 
			// in this case.
			BdePlugin.logError(
							BdeLogMessages.getString("CWPBD0046E"),  //$NON-NLS-1$
							null
							);
			throw new FileNotFoundException();
		}else{
			try {
				jarBundle = commonProject.getBundle(fBuildPolicy, 
															new NullProgressMonitor());
			} catch (CoreException e) {
				throw new FileNotFoundException(
								UIRuntimeMessages
									.getString("CreateJxeBundleOperation.Unable_to_get_Jar_bundle_file")//$NON-NLS-1$
										);
			}
			
		}
	    // The MultiStatus starts OK and only gains an error if errorScan finds one or jar2jxe fails.
	    fProblems = new MultiStatus(BdePlugin.getPluginId(), IStatus.OK, "", null); //$NON-NLS-1$
	    File outFilename = getJar2JxeOutFilename().toFile();
	    int exitValue = 0;
		try	{
			try	{
				fStdOutStream = new FileOutputStream(outFilename);
			}catch (IOException e){
				//Error opening output file
				throw e;
			}
			launch();
			startMonitorThreads();
			try	{
				exitValue = jar2JxeProcess.waitFor();
				// the reader copies the output to the end before the scan reads it
				fOutputThread.join();
			}catch (InterruptedException e)	{
				BdePlugin.logError(
								BdeLogMessages.getString("CWPBD0047E"),  //$NON-NLS-1$
								e);
			}
		}
		finally{
			// shutdown must close the output file before errorScan reads it and before it is
			// deleted. An IOException thrown by errorScan here replaces any exception already
			// propagating.
			shutdown();
			killJar2Jxe();
			errorScan(outFilename);
			// A failing exit code is an error too when the output named none.
			if(exitValue != 0 && fProblems.isOK()){
				fProblems.add(
							new Status(IStatus.ERROR, 
										BdePlugin.getPluginId(), 
										ERR_JAR2JXE_INTERNAL, 
										UIRuntimeMessages.getFormattedString("CreateJxeBundleOperation.jar2jxe_failed", String.valueOf(exitValue)),//$NON-NLS-1$
										null
										)
											);
			}
			outFilename.delete();
			deleteTemporaryJarFile();
		}
	}
	
	/**
	 *  Launch the jar2jxe utility.
	 */
	private void launch() throws IOException		{
		jar2JxeProcess = null;
		
		try {
			String cmdStrings[] = getCommand();
	
			/* Append jar2jxe lib directory to LD_LIBRARY_PATH by prepending it to java.library.path */
			String jar2jxeLibPath = System.getProperty("java.library.path"); //$NON-NLS-1$
			// Cuts the executable path just after "bin". For example ".../jre/bin/jar2jxe" gives
			// ".../jre/bin".
			String jreLibPath = cmdStrings[0].substring(0, cmdStrings[0].lastIndexOf("bin") + 3); //$NON-NLS-1$
			
			String env;
			/* For Linux, pass this environment variable to jar2jxe process */
			if(System.getProperty("os.name").toLowerCase().equals("linux")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				env = "LD_LIBRARY_PATH=" + jreLibPath +  ":" + jar2jxeLibPath; //$NON-NLS-1$ //$NON-NLS-2$
			}else{
				/* For Windows environments set the PATH environment variable */
				env = "PATH=" + jreLibPath + ";" + jar2jxeLibPath;  //$NON-NLS-1$//$NON-NLS-2$
			}
			
			// With the environment cleared, the child process gets only this one variable and
			// inherits nothing else. Its error stream is merged into its output, so the output
			// reader drains both and errorScan reads both.
			ProcessBuilder builder = new ProcessBuilder(cmdStrings).redirectErrorStream(true);
			builder.environment().clear();
			builder.environment().put(env.substring(0, env.indexOf('=')), env.substring(env.indexOf('=') + 1));
			jar2JxeProcess = builder.start();
		} catch (IOException e) {
			BdePlugin.logError(
							BdeLogMessages.getString("CWPBD0048E"),  //$NON-NLS-1$
							e);
			throw e;
		}
	}
	
	/**
	 * Delete the temporary jar file from the project, if present.
	 */
	private void deleteTemporaryJarFile(){
		// Looks for a file with the jar's name at the project root and deletes it if present.
		IFile jarfile = fProject
							.getFile(getJarLocation().toFile().getName());
		try {
			if(jarfile.exists())
				jarfile.delete(true, null);
		} catch (CoreException e) {
			// Swallow the exception;
		}
	}
	
	/************************************************************************
	 * <b>Description:</b>Kill jar2jxe. 
	 * Input File (working or zip file) might be locked.
	 */
	void killJar2Jxe() {
		if(jar2JxeProcess != null){
			jar2JxeProcess.destroy();
		}
	}
	
	/************************************************************************
	 * <b>Description:</b>Start threads to monitor the progress
	 */
	void startMonitorThreads(){
		fThreadGroup = new ThreadGroup("Jar2Jxe"); //$NON-NLS-1$
		Thread outputThread = fOutputThread = new Thread(fThreadGroup,
				"OutputReader"//$NON-NLS-1$
				){
			public void run() {
				// Runs on its own thread so that waitFor is not blocked by a full output pipe.
				readFromOutput();
			}
		};
		outputThread.start();
	}
	
	/************************************************************************
	 * <b>Description:</b>Method that reads from the process output until 
	 * end of the stream. Output is written to the output file.
	 */
	void readFromOutput(){
		try{
			fStdOutRdrStream = jar2JxeProcess.getInputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int bytesRead = 0;
			// Copies until end of stream. Closing the stream in stopThreads ends the loop through
			// the IOException below.
			while ( ( bytesRead = fStdOutRdrStream.read(buffer) ) >= 0 )	{
				fStdOutStream.write(buffer, 0, bytesRead);
			}
		}catch(IOException e){
			// Just return if the InputStream has been closed while reading
		}
	}
	
	/************************************************************************
	 * <b>Description:</b>Clean up any system resources that were used. 
	 * This method is called by the finally clause in generateJxeBundleData.
	 */
	void shutdown()	{
		stopThreads();
		try	{
			if(fStdOutStream != null){
				fStdOutStream.close();
			}
		} catch (IOException e) {
			// Just swallow the exception and continue
		}
	}
	
	/************************************************************************
	 * <b>Description:</b>Close the streams. The threads will stop
	 */
	void stopThreads(){
		// Close the process output stream so the reader thread ends
		if(fThreadGroup != null){
			try {
				if(fStdOutRdrStream != null){
					fStdOutRdrStream.close();
				}
			}catch(IOException e){
				// Just swallow the exception and continue
			}
			fThreadGroup = null;
		}
	}
	
	/**
	 *  Scan the output file looking for recognizable error conditions
	 *  and add them to the status object.
	 */
	void errorScan(File errorFile) throws IOException{	
		BufferedReader stdOutRdr;
		try	{
			FileInputStream fis = new FileInputStream(errorFile);
			// open output file
			stdOutRdr = new BufferedReader(
											new InputStreamReader(fis)
											);
		}catch (IOException e) {
			// Error opening the buffered reader on the output file
			throw e;
		}
		try{
			// Stops at the first "Unrecognized option" line, which is recorded as an error, or at
			// the first "Successfully" line. Otherwise it reads the whole file.
			String line = stdOutRdr.readLine();
			while(line != null)	{
				if ((line.indexOf("Unrecognized option")) > -1){//$NON-NLS-1$
					fProblems.add(
								new Status(IStatus.ERROR, 
											BdePlugin.getPluginId(), 
											ERR_JAR2JXE_INTERNAL, 
											line.trim(),
											null
											)
												);
					break;
				}
				if ((line.indexOf("Successfully")) > -1){//$NON-NLS-1$
					break;
				}
				line = stdOutRdr.readLine();
			}
		}catch (IOException e){
			// Error trying to read the output file
		}finally{
			try {
				stdOutRdr.close();
			} catch (IOException e) {
				// Just swallow the exception and continue
			}
		}	
		return;
	}

	/**
	 *  Return the status object
	 *  @return	the status object
	 */
	public IStatus getStatus(){
		return fProblems;
	}
}
