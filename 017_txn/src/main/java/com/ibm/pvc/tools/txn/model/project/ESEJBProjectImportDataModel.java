/*
 * Imports an embedded EJB bundle into a staged copy under a temporary folder in the user's home
 * directory. The bundle is given either as a plugin folder's META-INF/MANIFEST.MF or as a bundle
 * .jar. Setting PLUGIN_FILE_NAME runs openPlugin, which reads the bundle manifest and checks that
 * it names a Bundle-SymbolicName. getPluginLocation then copies the bundle into a folder of that
 * name, and openPlugin stores the folder in TMP_PLUGIN_FOLDER. parseBundleJarFile pulls the EJB
 * descriptors out of the bundle or its libraries and, for a .jar, rewrites Bundle-ClassPath. The
 * manifest, isPlugin and currentOpenException fields carry state between these steps, and
 * doValidateProperty reports the last recorded failure.
 */
package com.ibm.pvc.tools.txn.model.project;

import com.ibm.etools.application.operations.J2EEProjectCreationDataModel;
import com.ibm.etools.ejb.operations.EJBJarImportDataModel;
import com.ibm.pvc.tools.bde.internal.util.BundleManifest;
import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.common.IESEJBConstants;
import com.ibm.pvc.tools.txn.util.FileUtil;
import com.ibm.pvc.tools.txn.util.Trace;
import com.ibm.wtp.common.operation.WTPOperationDataModel;
import com.ibm.wtp.common.plugin.WTPCommonPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class ESEJBProjectImportDataModel extends EJBJarImportDataModel implements IESEJBConstants
{
	/**
	 * Manifest of the most recently opened bundle; parseBundleJarFile reads and edits this field
	 * rather than a parameter.
	 */
	private BundleManifest manifest = null;
	/**
	 * True when the input was a MANIFEST.MF in a folder and false for a .jar; parseBundleJarFile
	 * uses it to decide whether to extract libraries and rewrite the manifest.
	 */
	private boolean isPlugin = false;
	public static final String PLUGIN_FILE_NAME = "ESEJBProjectImportDataModel.PLUGIN_FILE_NAME";
	public static final String TMP_PLUGIN_FOLDER = "ESEJBProjectImportDataModel.TMP_PLUGIN_FOLDER";
	
    /**
     * Error statuses are built when the model is constructed. Messages.getString substitutes
     * "!key!" for a missing text, so construction does not fail on an absent key.
     */
    private IStatus bundleFormatError = WTPCommonPlugin.createErrorStatus(Messages.getString("ESEJBProjectImportDataModel.0"));
	private IStatus fileIOExceptionError = WTPCommonPlugin.createErrorStatus(Messages.getString("ESEJBProjectImportDataModel.1"));
	private IStatus fileNotExistError = WTPCommonPlugin.createErrorStatus(Messages.getString("ESEJBProjectImportDataModel.2"));
    private IStatus serverTypeError = WTPCommonPlugin.createErrorStatus(Messages.getString("ESEJBProjectImportDataModel.3"));
	private IStatus manifestLocationError = WTPCommonPlugin.createErrorStatus(Messages.getString("ESEJBProjectImportDataModel.4"));
    private IStatus fileNameEmptyError = WTPCommonPlugin.createErrorStatus(Messages.getString("ESEJBProjectImportDataModel.5"));
    private IStatus serverTargetNotSelectedError = WTPCommonPlugin.createErrorStatus(Messages.getString("ESEJBProjectImportDataModel.6"));
    private IStatus bundleFileNoSourceError = WTPCommonPlugin.createErrorStatus(Messages.getString("ESEJBProjectImportDataModel.7"));

	/**
	 * Outcome of the latest open: null for success, otherwise one of the statuses above. It is
	 * also cleared by doSetProperty before each open and by getPluginLocation.
	 */
	private IStatus currentOpenException = null; //don't initialize this

    /**
     * @see com.ibm.wtp.common.operation.WTPOperationDataModel#initValidBaseProperties()
     */
    protected void initValidBaseProperties() 
    {
        super.initValidBaseProperties();
        addValidBaseProperty(TMP_PLUGIN_FOLDER);
		addValidBaseProperty(PLUGIN_FILE_NAME);
    }
    
    /**
     * @see com.ibm.wtp.common.operation.WTPOperationDataModel#initNestedModels()
     */
    protected void initNestedModels() 
    {   
        // Replaces the inherited nesting without calling super, so only the ES creation model is
        // nested here; this model is registered as its listener.
        j2eeProjectCreationDataModel = createJ2EEProjectCreationDataModel();
        j2eeProjectCreationDataModel.addListener(this);
        addNestedModel("J2EEImportDataModel.NESTED_MODEL_J2EE_PROJECT_CREATION", j2eeProjectCreationDataModel);
    }
	
    protected J2EEProjectCreationDataModel createJ2EEProjectCreationDataModel()
    {
        return new ESEJBProjectCreationDataModel();
    }
    
    public ESEJBProjectCreationDataModel getESCreationModel(){
    	// The cast holds only while the module creation model is the one made by
    	// createJ2EEProjectCreationDataModel.
    	return (ESEJBProjectCreationDataModel)getJ2EEModuleCreationDataModel();
    }

	/**
	 * @see com.ibm.wtp.common.operation.WTPOperationDataModel#doSetProperty(java.lang.String,
	 *      java.lang.Object)
	 */
	protected boolean doSetProperty(String propertyName, Object propertyValue) 
	{
		
		if(PLUGIN_FILE_NAME.equals(propertyName)){
			currentOpenException = null;
			// The earlier error is cleared first so that a previous failure does not stick to the
			// new file; the bundle is opened before super stores the name.
			openPlugin((String)propertyValue);
		}
		
		if (propertyName.equals("J2EEImportDataModel.FILE_SELECTION_HISTORY")) {
			boolean doSet = super.doSetProperty(propertyName, propertyValue);
			if (doSet) {
				// PLUGIN_FILE_NAME takes its valid values from this history, so the change is
				// announced only when the set took effect.
				notifyValidValuesChange(PLUGIN_FILE_NAME);
			}
			return doSet;
		}
		
		return super.doSetProperty(propertyName, propertyValue);
	}

	
	/**
	 * @see com.ibm.wtp.common.operation.WTPOperationDataModel#doGetValidPropertyValues(java.lang.String)
	 */
	protected Object[] doGetValidPropertyValues(String propertyName) {  
		if (PLUGIN_FILE_NAME.equals(propertyName))
			return (String[]) getProperty("J2EEImportDataModel.FILE_SELECTION_HISTORY");	
		else
			return super.doGetValidPropertyValues(propertyName);
	}
	
	/**
	 * @see com.ibm.wtp.common.operation.WTPOperationDataModel#doValidateProperty(java.lang.String)
	 */
	protected IStatus doValidateProperty(String propertyName) 
	{
		// Every property is validated the same way: a blank or unset file name is reported first,
		// then any failure left by openPlugin.
		if(getPluginFileName().trim().length() == 0)
			return fileNameEmptyError;
		
        if(currentOpenException != null){
        	return currentOpenException;
        }
		
        return WTPOperationDataModel.OK_STATUS;
	}

	private String getPluginFileName() {
		String pluginFileName = getStringProperty(ESEJBProjectImportDataModel.PLUGIN_FILE_NAME);
		// An unset property reads as empty, so the blank check in doValidateProperty covers it.
		if (pluginFileName == null) {
			pluginFileName = "";
		}
		return pluginFileName;
	}
	
	protected void openPlugin(String pluginLocation) 
	{
		File initialInput = new File(pluginLocation);
        Trace.trace("initial input filename is:" + pluginLocation);
        
        // A file named MANIFEST.MF, in any case, means a plugin folder. If its parent is not
        // META-INF the error is recorded, the manifest is still parsed, and the check after the
        // branches stops the open.
        if( initialInput.getName().equalsIgnoreCase("MANIFEST.MF")){
            	try {
            		if (!initialInput.getParentFile().getName().equals("META-INF")){
            			
            			currentOpenException = manifestLocationError;
            		}
            		InputStream is = new FileInputStream(initialInput);
					try {
						manifest = new BundleManifest(is);
					} finally {
						is.close();
					}
			
				} catch (FileNotFoundException e) {
                    //leave the manifest as it is; validation below rejects a missing one
				} catch (IOException e) {
					//couldn't read file
					currentOpenException = fileIOExceptionError;
				}
            // Set whether or not reading succeeded; it marks the folder form for getPluginLocation
            // and parseBundleJarFile.
            isPlugin = true;
        }else if (initialInput.getName().toLowerCase().endsWith(".jar")){
            JarFile source = null;
            try {
                source = new JarFile(initialInput);
                // Any exception while opening the jar or building its manifest is recorded as
                // fileIOExceptionError, and closeJar releases the handle either way.
                manifest = new BundleManifest(source.getManifest());
            } catch (IOException e) {
                currentOpenException = fileIOExceptionError;
            } catch (Exception e) {
                //we hit an error creating the manifest
                currentOpenException = fileIOExceptionError;
            } finally {
                closeJar(source);
            }
            isPlugin = false;
         }else{
         	// Any other file name, for example plugin.zip, is rejected as a bad bundle format.
         	currentOpenException = bundleFormatError;
         }
            
        
        // Stops before anything is copied once an error is recorded, so TMP_PLUGIN_FOLDER keeps
        // its previous value.
        if(currentOpenException != null)
        {
        	return;
        }
        
   
        //the manifest must name the bundle
        if(!validateManifest(manifest)){
        	currentOpenException = bundleFormatError;
        	return;       	
        }

        // Returns null when the symbolic name escapes the temp folder. It may record
        // bundleFileNoSourceError yet still return a path; either result is stored below.
        String installLocation = getPluginLocation(initialInput, isPlugin, manifest);

		setProperty(TMP_PLUGIN_FOLDER, installLocation);
		Trace.trace("Data Model's Installation Dir: "+installLocation);
		
	}
    

    private boolean validateManifest(BundleManifest manifest) 
    {
        // A null manifest fails here just as one without Bundle-SymbolicName does.
        if (manifest == null || manifest.getFieldValue("Bundle-SymbolicName") == null) 
           	return false;
        //not committing to osgi version yet, so we cant test for it
        
        //end of tests, validation successful
        return true;
    }

    private String getPluginLocation(File file, boolean isPluginFile, BundleManifest manifest) {
        // Clears any earlier error so only problems found while staging are reported.
        currentOpenException = null;
        
        // Each call deletes and recreates the temporary plugins folder, so only the latest import
        // is staged there.
        File pluginsFolder = getTempPluginsFolder();

        boolean hasESEJB = false;
        String targetName = manifest.getFieldValue("Bundle-SymbolicName");
        File installedPlugin = new File(pluginsFolder, targetName);
        // A symbolic name such as ../x or . resolves outside or onto the plugins folder and is
        // rejected before setupPluginFolder deletes or creates anything.
        if (!isWithin(pluginsFolder, installedPlugin)) {
            currentOpenException = bundleFormatError;
            return null;
        }
        setupPluginFolder(installedPlugin);
    	//if its a folder version, copy the whole plugin folder
        if(isPluginFile){
        	// The manifest sits at root/META-INF/MANIFEST.MF, so two parent steps give the plugin
        	// root, which is copied whole.
        	FileUtil.cp(file.getParentFile().getParentFile(), installedPlugin);
        	neatenPluginFolder(installedPlugin);
        	//parse each Bundle-ClassPath lib in case it has the required ejb-jar files
        	Set libsSet = manifest.getBundleClasspath();
        	String[] libs = new String[libsSet.size()];
        	int index = 0;
        	for(Iterator itr = libsSet.iterator();itr.hasNext();){
        		libs[index++] = (String)itr.next();
        	}
        	JarFile[] jarFiles = new JarFile[libs.length];
        	for(int i =0; i<jarFiles.length; i++){
        		File libFile = new File(installedPlugin,libs[i]);
        		// Library paths that resolve outside the copied plugin are skipped.
        		if(!isWithin(installedPlugin, libFile)){
        			continue;
        		}
				try {
					// When the jar cannot be opened, a warning is logged and the slot stays null,
					// which parseBundleJarFile treats as holding no EJBs.
					jarFiles[i] = new JarFile(libFile);
				} catch (IOException e) {
						TxnPlugin.logWarning(Messages.getString("ESEJBProjectImportDataModel.8"), e);
				}
				try {
					// Stops at the first library holding either descriptor; the finally closes
					// each library jar that was opened, including the one that matched.
					if(hasESEJB = parseBundleJarFile(jarFiles[i], libs[i], installedPlugin)){
						break;
					}
				} finally {
					closeJar(jarFiles[i]);
				}
        	}
        	
        }else{
			try {
				//get file streams
				FileInputStream sourceStream = new FileInputStream(file);
					
				try {
					// The bundle jar is copied under its own name, which is the name
					// parseBundleJarFile later puts on Bundle-ClassPath.
					FileOutputStream destStream = new FileOutputStream(new File(installedPlugin, file.getName()));
					try {
						//dump file contents
						FileUtil.copyStream(sourceStream, destStream);
					} finally {
						destStream.close();
					}
				} finally {
					sourceStream.close();
				}
				JarFile bundleJar = new JarFile(file);
				try {
					hasESEJB = parseBundleJarFile(bundleJar, file.getName(), installedPlugin);
				} finally {
					closeJar(bundleJar);
				}
			} catch (FileNotFoundException e) {
					// Copy or read failures are only printed; hasESEJB then stays false, so the
					// no-source error is recorded below.
					e.printStackTrace();
			} catch (IOException e) {
					e.printStackTrace();
			}			
        }

        // If neither ejb-jar.xml nor eejb_deploy.xml was found in the scanned jars the import is
        // flagged, but the staged path is still returned.
        if (!hasESEJB) { 
            currentOpenException = bundleFileNoSourceError;
        }
        
        return installedPlugin.getAbsolutePath();
    }
    
    private void neatenPluginFolder(File folder)
    {
    	//prune the top-level entries whose names start with "."
    	File[] subFiles = folder.listFiles();
    	for(int i = 0; i < subFiles.length; i++)
    	{
    		File tempFile = subFiles[i];
    		if(tempFile.getName().startsWith("."))
    		{
    			//recursively delete directories and files
    			FileUtil.rm(tempFile);
    		}
    	}
    }
    /**
     * 
     * @return true if file does have ES EJBs
     */
    private boolean parseBundleJarFile(JarFile source, String sourceName, File installedPlugin)
    {
    	// A library that failed to open arrives as null and counts as holding no EJBs.
    	if(source == null){
    		return false;
    	}
        boolean hasESEJB = false;
		
    	int count = 0;
    	//does it have some sort of ESEJB folder
    	Enumeration files = source.entries();
    	while(files.hasMoreElements()){
    		count = 0;
    		JarEntry tempEntry = (JarEntry)files.nextElement();
    		String tempName = tempEntry.getName();
            // Only these two exact entry paths count. Each is written to the same relative path
            // under the staged folder, whose ejbModule/META-INF was created by setupPluginFolder.
            if(tempName.equals("ejbModule/META-INF/ejb-jar.xml")){
                hasESEJB = true;
                //grab the source and dump it in the folder
				try {
					InputStream sourceStream = source.getInputStream(tempEntry);
					FileOutputStream destStream = new FileOutputStream(new File(installedPlugin, "ejbModule/META-INF/ejb-jar.xml"));
					FileUtil.copyStream(sourceStream, destStream);
					sourceStream.close();
					destStream.close();
				} catch (IOException e) {
						e.printStackTrace();
				}
            	count++;
            }
            if(tempName.equals("ejbModule/META-INF/eejb_deploy.xml")){
                hasESEJB = true;
                //grab the source and dump it in the folder
				try {
					InputStream sourceStream = source.getInputStream(tempEntry);
					FileOutputStream destStream = new FileOutputStream(new File(installedPlugin, "ejbModule/META-INF/eejb_deploy.xml"));
					FileUtil.copyStream(sourceStream, destStream);
					sourceStream.close();
					destStream.close();
				} catch (IOException e) {
						e.printStackTrace();
				}
            	count++;
            }
            if(count == 2){
            	break;
            }
    	}
        // Nothing else is extracted from a jar without descriptors.
        if(!hasESEJB){
            return hasESEJB;
        }
        
        //a bundle .jar file: extract its libraries and put the jar itself on the Bundle-ClassPath
        if(!isPlugin){
        	// Only for the .jar form: each Bundle-ClassPath library inside the jar is extracted to
        	// the same relative path in the staged folder.
        	Set bundleClasspathSet = manifest.getBundleClasspath();
        	Iterator iterator = bundleClasspathSet.iterator();
        	while(iterator.hasNext()){
        		String libName = (String)iterator.next();
            	// The dot entry is the jar's own root; it is handled by the rename below rather
            	// than extracted.
            	if(libName.equals(".")){
            		continue;
            	}
            	File libFile = new File(installedPlugin, libName);
            	if(!isWithin(installedPlugin, libFile)){
            		continue;
            	}
            	JarEntry libEntry = source.getJarEntry(libName);
            	if(libEntry == null){
            		// Libraries listed in the manifest but absent from the jar are skipped.
            		continue;
            	}
            	InputStream sourceStream;
	            try {
	            	sourceStream = source.getInputStream(libEntry);
	            
	            	libFile.getParentFile().mkdirs();
	            	FileOutputStream destStream = new FileOutputStream(libFile);
	            	FileUtil.copyStream(sourceStream, destStream);
	            	sourceStream.close();
	            	destStream.close();

	            	} catch (IOException e) {
	            		e.printStackTrace();
	            	}	            
	            }
            // Swaps the root entry for the jar's file name: a classpath of . and lib/a.jar for
            // x.jar becomes lib/a.jar and x.jar, matching the copy made in getPluginLocation.
            manifest.removeListFieldValue("Bundle-ClassPath", ".");
            manifest.addListFieldValue("Bundle-ClassPath", sourceName);
        
            File bundleLoc = new File(installedPlugin, "META-INF/MANIFEST.MF");
            // The edited manifest is written only when the staged folder has no
            // META-INF/MANIFEST.MF yet.
            if(!bundleLoc.exists())
            {
            	try {
    				FileOutputStream fos = new FileOutputStream(bundleLoc);
    				manifest.write(fos);
    				fos.close();

            	} catch (FileNotFoundException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			} catch (CoreException e) {
    				e.printStackTrace();
    			}
            }
        }
        
        return hasESEJB;
        
    }
    
    private static void closeJar(JarFile jar)
    {
        // Accepts null so that finally blocks can call it even when opening failed.
        if (jar == null) {
            return;
        }
        try {
            jar.close();
        } catch (IOException e) {
            //nothing more can be done with the handle
        }
    }

    private static boolean isWithin(File base, File target)
    {
        try {
            String basePath = base.getCanonicalPath();
            // The added separator stops a sibling such as /home/u/.tmp_import_plugins2 from
            // matching the base /home/u/.tmp_import_plugins, and it makes the base itself count as
            // outside.
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            // Canonical paths resolve .. and symbolic links, so lib/../../x is judged by where it
            // really lands.
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    private void setupPluginFolder(File installedPlugin) 
    {
        if (installedPlugin.exists()) {
            // Removes a leftover copy so that files from an earlier import cannot mix with this
            // one.
            FileUtil.rm(installedPlugin);
        }
        
        File bundleFolder = new File(installedPlugin, "META-INF");
        File ejbFolder = new File(installedPlugin, "ejbModule/META-INF");
        // Pre-creates the folders that the descriptor and manifest writes in parseBundleJarFile
        // rely on.
        bundleFolder.mkdirs();
        ejbFolder.mkdirs();
    }

    private File getTempPluginsFolder() 
    {
        File userDir = new File(System.getProperty("user.home") );
        File pluginFolder = new File( userDir, ".tmp_import_plugins" );
        // The location is fixed under the user's home directory; removing it first discards any
        // earlier staged import.
        if (pluginFolder.exists()) {
            FileUtil.rm(pluginFolder);
        }
        pluginFolder.mkdirs();
        return pluginFolder;
    }
}
