package com.ibm.pvc.tools.bde.runtime;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.jarpackager.JarPackageData;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * This class can be used for generating the required jar bundle using the
 * plugin project's build.properties logic. 
 *
 */

public class JarBundleGeneration{

	private IProject fProject;
	
	private boolean isSourceIncluded = false;
	
	private IPath fJarExportLocation;
	
	private Hashtable fBuildModel;
	
	private String fExportFileName;
	
	private Map fSourceJarInfo;
	
	/**
	 * Prefix of the build.properties key that lists the source folders for a nested jar, as in
	 * "source.lib/a.jar = src/".
	 */
	private static final String RUNTIMELIBRARY_INPUT_PREFIX = "source.";//$NON-NLS-1$
	
	private static final String BIN_INCLUDES = "bin.includes";//$NON-NLS-1$
	
	private static final String BIN_EXCLUDES = "bin.excludes";//$NON-NLS-1$
	
	/**
	 * Constructor with IProject reference.
	 * 
	 * @param project
	 */
	public JarBundleGeneration(IProject project) {
		this.fProject = project;
	}
	
	/**
	 * Initializes the source jar build data.
	 * 
	 * @param data
	 */
	private void initSourceJarData(JarPackageData data){
		/* Default values can be set here*/
		data.setBuildIfNeeded(true);
		data.setUseSourceFolderHierarchy(false);
		data.setExportClassFiles(true);
		data.setExportErrors(true);
		data.setExportJavaFiles(false);
		data.setExportWarnings(true);
		data.setCompress(false);
		data.setOverwrite(true);
		data.setManifestMainClass(null);
		data.setGenerateManifest(true);
		data.setReuseManifest(false);
		data.setSaveManifest(false);
		data.setSaveDescription(false);
		data.setPackagesToSeal(null);
		data.setPackagesToUnseal(null);
		data.setSealJar(false);
		data.setManifestLocation(fProject
								.getFullPath()
								.append("META-INF/" + //$NON-NLS-1$
										"MANIFEST.MF")//$NON-NLS-1$
										);
		try {
			if(!ResourcesPlugin.getWorkspace()
								.getDescription()
								.isAutoBuilding()){
				// A failed build is only logged, and the export then goes ahead with whatever
				// class files exist.
				fProject.build(IncrementalProjectBuilder.FULL_BUILD, 
													null);
			}
		} catch (CoreException e) {
			BdePlugin.logError(
							BdeLogMessages.getString("CWPBD0041E"),  //$NON-NLS-1$
							e);
		}
	}
	
	/**
	 * Returns the location of the given file within the project.
	 * 
	 * @param jarName
	 * @return
	 */
	private IPath getSourceJarLocation(String jarName){
		// Returns the jar name resolved against the project's file-system directory, or null for a
		// null name.
		IPath path = fProject.getProject().getLocation();
		if(jarName != null)
			return path.append(jarName);
		return null;
	}
	
	
	/**
	 * This will generate the required jar files based
	 * on the entries to the build.properties file.
	 * 
	 * @throws InterruptedException
	 * @throws InvocationTargetException
	 */
	private void generateJarSourceData() 
				throws InvocationTargetException, InterruptedException  {
		// One JarPackageData is reused for every jar. Elements and location are reset on each
		// pass, so no setting carries over from the previous jar.
		JarPackageData data = new JarPackageData();
		/* Initialize the jar data to build the jar file. */
		initSourceJarData(data);
		Map sourceMap = findJarSourceData();
		Set bindIncludes = sourceMap.keySet();
		/* Packages a jar file for each entry. */
		Iterator iter = bindIncludes.iterator();
		while(iter.hasNext()){
			String name = (String)iter.next();
			data.setElements((IPackageFragmentRoot[])sourceMap.get(name));
			// The jar is written into the project directory under the name used in bin.includes.
			// The bundle export can then pick it up, and deleteTempFile removes it afterwards.
			data.setJarLocation(getSourceJarLocation(name));
			IRunnableWithProgress run = 
						data.createJarExportRunnable(null);
			run.run(null);
		}
	}
	/**
	 * This will return a Map with required jar file name
	 * as key and the corresponding source to be packaged
	 * as value.
	 * 
	 * Return - Map
	 */
	private Map findJarSourceData(){
		// The map is built once per instance. Reloading build.properties later does not change it,
		// and a first call made before loading caches an empty map.
		if(fSourceJarInfo != null)
			return fSourceJarInfo;
		fSourceJarInfo = new HashMap();
		if(fBuildModel != null){
			List jarIncludes = getIncludedJars();
			for(int i=0; i < jarIncludes.size(); i++){
				String jarName = (String)jarIncludes.get(i);
				String sourceName = new StringBuffer()
								.append(RUNTIMELIBRARY_INPUT_PREFIX)
								.append(jarName)
								.toString();
				String srcFolders = (String)fBuildModel.get(sourceName);
				/* If source to be packaged is specified. */
				if(srcFolders != null && srcFolders.length() > 0){
					IPackageFragmentRoot[] packageROOTs = 
										findSourceFolders(srcFolders);
					fSourceJarInfo.put(jarName, packageROOTs);
				}
			}
		}
		return fSourceJarInfo;
	}
	/**
	 * This method will return all PackageFRagmentRoots 
	 * represented by a comma separated source folder path. 
	 *
	 * 
	 * @param srcFolders
	 * @return - IPackageFragmentRoot[]
	 */
	private IPackageFragmentRoot[] findSourceFolders(String srcFolders){
		IPackageFragmentRoot cpRoot;
		IJavaProject javaProject = JavaCore.create(fProject);
		// Folder names are trimmed here, as in getFilters.
		StringTokenizer tokenizer = new StringTokenizer(srcFolders, ",");
		List cpRootList = new LinkedList(); 
		while(tokenizer.hasMoreTokens()){
			String path = tokenizer.nextToken().trim();
			IPath relativePath = fProject.getFullPath().append(path);
			try {
				// A folder that is not a package fragment root of the project, or whose lookup
				// throws, is skipped. The result may be an empty array.
				cpRoot = javaProject.findPackageFragmentRoot(relativePath);
			} catch (JavaModelException e) {
				cpRoot = null;
			}
			if(cpRoot != null){
				cpRootList.add(cpRoot);
			}
		}
		return (IPackageFragmentRoot[])cpRootList.toArray(new IPackageFragmentRoot[cpRootList.size()]);
	}
	/**
	 * Set source included flag
	 * 
	 * @param sourceIncluded
	 */
	public void setSourceIncluded(boolean sourceIncluded) {
		this.isSourceIncluded = sourceIncluded;
	}
	
	/**
	 * Packages the java files associated with jar bundle.
	 * 
	 * @throws InterruptedException
	 * @throws InvocationTargetException
	 */
	private void packageProjectSourceData() 
			 throws InvocationTargetException, InterruptedException  {
		JarPackageData data = new JarPackageData();
		data.setUseSourceFolderHierarchy(false);
		data.setExportClassFiles(false);
		data.setExportErrors(true);
		data.setExportJavaFiles(true);
		data.setExportWarnings(true);
		data.setCompress(false);
		data.setOverwrite(true);
		data.setManifestMainClass(null);
		data.setManifestLocation(fProject
									.getFullPath()
									.append("META-INF/MANIFEST.MF"));//$NON-NLS-1$
		Map jarSrcInfoMap = findJarSourceData();
		Set keySet = jarSrcInfoMap.keySet();
		Iterator iter = keySet.iterator();
		while(iter.hasNext()){
			String jarFileName = (String)iter.next();
			IPackageFragmentRoot[] packageRoots = 
							(IPackageFragmentRoot[]) jarSrcInfoMap.get(jarFileName);
			// Jar names come from getIncludedJars and end in ".jar", so a '.' is always found. For
			// example "lib/a.jar" gives the zip "lib/asrc.zip".
			String jarFile = jarFileName.substring(0, jarFileName.lastIndexOf('.'));
			data.setJarLocation(getSourceJarLocation(new StringBuffer()
																.append(jarFile)
																.append("src.zip") //$NON-NLS-1$
																.toString()));
			data.setElements(packageRoots);
			IRunnableWithProgress run = data.createJarExportRunnable(null);
			run.run(null);
		}
	}
	
	/**
	 * This will initialize the bundle jar data to be used for packaging.
	 * 
	 * @param data
	 */
	private void initBundleJarData(JarPackageData data){
		// The bundle manifest is the project's own META-INF/MANIFEST.MF and is not generated.
		// Requires the export location and file name to have been set.
		data.setUseSourceFolderHierarchy(true);
		data.setExportJavaFiles(true);
		data.setExportClassFiles(false);
		data.setOverwrite(true);
		data.setGenerateManifest(false);
		data.setManifestLocation(fProject
				.getFullPath()
				.append("META-INF/MANIFEST.MF"));//$NON-NLS-1$
		data.setJarLocation(getJarExportLocation().append(getExportFileName()));
		ArrayList includeFiles = getSelectedEntries();
		// Source zips are added only when the source flag is on and packageProjectSourceData has
		// already created them in the project.
		if(isSourceIncluded && includeFiles != null){
			Map jarSrcInfoMap = findJarSourceData();
			Set keySet = jarSrcInfoMap.keySet();
			Iterator iter = keySet.iterator();
			while(iter.hasNext()){
				String jarFileName = (String)iter.next();
				String jarFile = jarFileName.substring(0, jarFileName.lastIndexOf('.'));
				String zipName = new StringBuffer()
									.append(jarFile)
									.append("src.zip") //$NON-NLS-1$
									.toString();
				IResource resource = fProject.findMember(zipName);
				if(resource != null && resource.exists())
					includeFiles.add(resource);
			}
		}
		// The root library "." (PDE's default): the classes of its source folders go into the bundle
		// jar itself, their sources only when these are included
		String rootSource = (String) fBuildModel.get(RUNTIMELIBRARY_INPUT_PREFIX + "."); //$NON-NLS-1$
		if (includeFiles != null && rootSource != null && Arrays.asList(getFilters((String) fBuildModel.get(BIN_INCLUDES))).contains(".")) { //$NON-NLS-1$
			includeFiles.addAll(Arrays.asList(findSourceFolders(rootSource)));
			data.setExportClassFiles(true);
			data.setExportJavaFiles(isSourceIncluded);
		}
		data.setElements(includeFiles != null 
								? (Object[]) includeFiles.toArray() : null);
	}
	
	/**
	 * Set export jar location.
	 * 
	 * @param fJarExportLocation
	 */
	public void setJarExportLocation(IPath fJarExportLocation) {
		this.fJarExportLocation = fJarExportLocation;
	}
	
	public void setExportFileName(String fileName){
		this.fExportFileName = fileName;
	}
	
	public String getExportFileName(){
		return this.fExportFileName;
	}
	
	/**
	 * get the jar export location.
	 * 
	 * @return IPath - location of the exported jar.
	 */
	public IPath getJarExportLocation() {
		return fJarExportLocation;
	}
	
	/**
	 * This will generate required jar bundle.
	 * 
	 * @throws InterruptedException
	 * @throws InvocationTargetException
	 * @throws Exception 
	 * @throws FileNotFoundException 
	 */
	public void generateJarBundleData() 
				throws InvocationTargetException, 
					InterruptedException, 
									FileNotFoundException, Exception {
		// Order matters. Properties must be loaded before the nested jars are built, and the
		// nested jars must exist before the bundle export that includes them. They are deleted
		// only after that export.
		loadBuildProperties();
		// If no exception is thrown, loadBuildProperties has left fBuildModel non-null.
		String check = (String)fBuildModel.get(BIN_INCLUDES);
		if(check == null || check.trim().equals(""))//$NON-NLS-1$
			throw new Exception(BdeLogMessages.getString("CWPBD0077E"));//$NON-NLS-1$
		boolean isSourcePresent = projectHasSourceCode();
		if(isSourcePresent){
			/* Generate the jar source data */
			generateJarSourceData();
			/* package source data */
			if(isSourceIncluded)
				packageProjectSourceData();
		}
		/* Initialize the Jar bundle data */
		JarPackageData data = new JarPackageData();
		initBundleJarData(data);
		IRunnableWithProgress run  = data.createJarExportRunnable(null);
		run.run(null);
		// Cleanup is tied to the same check that created the temporary jars.
		if(isSourcePresent)
			deleteTempFile();
		return;
	}
	
	boolean projectHasSourceCode(){
		try{
			if(fSourceJarInfo == null)
				findJarSourceData();
			// Returns false when no included jar has a source entry or the project lacks the Java
			// nature. A CoreException also gives false.
			if(fSourceJarInfo.isEmpty() || !fProject.hasNature(JavaCore.NATURE_ID))
				return false;
			else
				return true;
		}catch(CoreException e){
			// Do Nothing
		}
		return false;
	}
	
	/**
	 * Read build.properties file.
	 */
	private void loadBuildProperties() throws FileNotFoundException{
		// Reads <project>/build.properties. A missing file raises FileNotFoundException, while a
		// read error is only logged. Each call replaces fBuildModel.
		IPath propLoc = fProject.getFullPath().addTrailingSeparator().append("build.properties");//$NON-NLS-1$
		IResource propFile = fProject.getWorkspace().getRoot().findMember(propLoc);
		if(propFile != null)
		{
			fBuildModel = new Hashtable();
			try{
				File propFileLoc = new File(propFile.getLocation().toOSString());
				FileInputStream is = new FileInputStream(propFileLoc);
				Properties props = new Properties();
				props.load(is);
				is.close();
				Enumeration enumeration = props.keys();
				while(enumeration.hasMoreElements()){
					Object name = enumeration.nextElement();
					fBuildModel.put(name, props.getProperty(name.toString()));
				}
			}
			catch(FileNotFoundException e)
			{
				throw e;
			}catch(IOException e1){
				BdePlugin.logError(
								BdeLogMessages.getString("CWPBD0043E"),  //$NON-NLS-1$
								e1);
			}
		}else{
			throw new FileNotFoundException();
		}
	}
	/*
	 * Gets the list of JAR's included in the binary build.
	 * For this the bin.includes property is checked.
	 */
	private List getIncludedJars()
	{
		List jarList = new LinkedList();
		// Lets parse the filter for JAR files and extract them from the list
		if(fBuildModel != null){
			Object value;
			String[] filters;
			value = fBuildModel.get(BIN_INCLUDES);

			if(value != null)
			{
				filters = getFilters(value.toString());
				for(int i=0; i<filters.length; i++)
				{
					// Only entries ending in ".jar" are kept. Excludes match by exact string, and
					// remove drops just the first matching occurrence.
					if(filters[i].endsWith(".jar"))//$NON-NLS-1$
					{
						jarList.add(filters[i]);
					}
				}
			}
			value = fBuildModel.get(BIN_EXCLUDES);
			if(value != null)
			{
				// Lets exclude the excluded one from the list
				filters = getFilters(value.toString());
				for(int i=0; i<filters.length; i++)
				{
					if(filters[i].endsWith(".jar"))//$NON-NLS-1$
					{
						jarList.remove(filters[i]);
					}
				}
			}
		}
		return jarList;
	}
	
	/**
	 * Get required resources ArrayList from build.properties.
	 * 
	 * @return - ArrayList of Included resources
	 */
	private ArrayList getSelectedEntries(){
		// Returns null only when no properties are loaded. Folders are expanded to their files,
		// duplicates are skipped, and excludes are applied by resource equality.
		if(fBuildModel == null)
			return null;
		ArrayList retList = new ArrayList();
		// Included resources
		if(fBuildModel.get(BIN_INCLUDES) != null){
			IResource member;
			String resource = fBuildModel.get(BIN_INCLUDES).toString();
			String[] rtMember = getFilters(resource);
			for(int i=0; i<rtMember.length; i++)
			{
				IPath memberPath = fProject.getFullPath().append(rtMember[i]);
				if(memberPath != null){
					member = fProject.getWorkspace().getRoot().findMember(memberPath);
					if(member != null && member instanceof IFile){
						if(!retList.contains(member)){
							retList.add(member);
						}
					}
					else if(member != null && member instanceof IFolder)
					{
						getAllFileListFromFolder((IFolder)member, retList);
					}
				}
			}
		}// Excluded resources
		ArrayList excludeElements = getBinExcludesEntries();
		if(excludeElements != null) {
			for(int i=0; i<excludeElements.size(); i++)
			{
				IResource res = (IResource)excludeElements.get(i);
				if(retList.contains(res))
					retList.remove(res);
			}
			return retList;
		}
		return retList;
	}
	
	/**
	 * Get ArrayList of excluded entries from build.properties.
	 * 
	 * @return - ArrayList of excluded resources
	 */
	private ArrayList getBinExcludesEntries()
	{
		if(fBuildModel == null)
			return null;
		if(fBuildModel.get(BIN_EXCLUDES) == null)
			return null;
		IResource member;
		ArrayList rtList_exclude = new ArrayList();
		String res_exclude = fBuildModel.get(BIN_EXCLUDES).toString();
		String[] rtMember_exclude = getFilters(res_exclude);
		for(int i=0; i<rtMember_exclude.length; i++)
		{
			IPath path_exclude = fProject.getFullPath().append(rtMember_exclude[i]);
			if(path_exclude != null){
				member = fProject.getWorkspace().getRoot().findMember(path_exclude);
				if(member != null && member instanceof IFile){
					if(!rtList_exclude.contains(member)){
						rtList_exclude.add(member);
					}
				}
				else if(member != null && member instanceof IFolder)
				{
					getAllFileListFromFolder((IFolder)member, rtList_exclude);
				}
			}
		}
		return rtList_exclude;
	}
	
	/**
	 * Populate the ArrayList with files from the given folder.
	 * 
	 * @param folder
	 * @param appendList
	 */
	private void getAllFileListFromFolder(IFolder folder, ArrayList appendList)
	{
		IResource[] members;
		try {
			// A CoreException is logged and stops the scan of the rest of this folder.
			members = folder.members();
			for(int i=0; i<members.length; i++)
			{
				if(members[i] instanceof IFile){
					if(!appendList.contains(members[i]))
						appendList.add(members[i]);
				}
				else if(members[i] instanceof IFolder)
				{
					// Empty folders are added themselves, others are descended into
					IFolder sourceFolder = ((IFolder)members[i]);
					if(sourceFolder.members().length == 0)
						appendList.add(members[i]);
					else
						getAllFileListFromFolder(((IFolder)members[i]), appendList);
					}
			}
		} catch (CoreException e) {
			BdePlugin.logError(
							BdeLogMessages.getString("CWPBD0044E"),  //$NON-NLS-1$
							e);
		}
	}
	/**
	 * Delete generated jar files, if any.
	 *
	 */
	private void deleteTempFile(){
		try {
			// Uses the same source map that named the generated jars. The zips are only
			// deleted when the source flag is on, because only then were they created.
			List jarList = new ArrayList(findJarSourceData().keySet());
			Iterator iter = jarList.iterator();
			while(iter.hasNext()){
				String jarName = (String)iter.next();
				IResource resource = fProject.findMember(jarName);
				if(resource != null)
					resource.delete(true, null);
				if(isSourceIncluded){
					String jarFile = jarName.substring(0, jarName.lastIndexOf('.'));
					String zipName = new StringBuffer()
									.append(jarFile)
									.append("src.zip") //$NON-NLS-1$
									.toString();
					IResource res = fProject.findMember(zipName);
					if(res != null)
						res.delete(true, null);
				}
			}
		} catch (CoreException e) {
			//Swallow this exception
		}
		return;
	}
	/**
	 * Gets a list of file filters which are comma seperated, 
	 * if the only one file is specified, only one entry will be added to the list.  
	 * @param filterString
	 * @return
	 */
	String[] getFilters(String filterString){
	     // Empty tokens are dropped and each entry is trimmed. For example "META-INF/, lib/a.jar
	     // ,,plugin.xml" gives three entries.
	     StringTokenizer tokenizer = new StringTokenizer(filterString,","); //$NON-NLS-1$
	     String[] filters = new String [tokenizer.countTokens()];
	     for (int i=0;i<filters.length;i++)
	         filters[i] = tokenizer.nextToken().trim();
	    return filters;
	 }
}
