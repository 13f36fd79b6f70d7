package com.ibm.pvc.tools.bde.launch;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.dms.BundleObject;
import com.ibm.pvc.tools.bde.dms.DMSClientManager;
import com.ibm.pvc.tools.bde.dms.DMSInterfaceAPI;
import com.ibm.pvc.tools.bde.platform.ApplicationProfile;
import com.ibm.pvc.tools.bde.platform.ApplicationService;
import com.ibm.pvc.tools.bde.platform.BaseLibrary;
import com.ibm.pvc.tools.bde.platform.BootLibrary;
import com.ibm.pvc.tools.bde.platform.BundleReference;
import com.ibm.pvc.tools.bde.platform.NativeLibrary;
import com.ibm.pvc.tools.bde.platform.PlatformException;
import com.ibm.pvc.tools.bde.platform.PlatformProfile;
import com.ibm.pvc.tools.bde.platform.PlatformProfileRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.pde.core.plugin.TargetPlatform;
import org.eclipse.pde.internal.core.PDECore;

/**
 *  Calculates and provides the entries for a launch configuration.
 */
public class ProfileLaunchInformation {
    public static final String             DEFAULT_PROFILE_ID               = "http://www.ibm.com/pvc/eswe/WCTEO/base"; //$NON-NLS-1$

    public static final String             PATH_SEPARATOR                   = System.getProperty("path.separator");    //$NON-NLS-1$

    /**
     * The profile of the plugins.
     */
    public static final String             ATTR_PROFILE                     = "profile";                              //$NON-NLS-1$

    /**
     * The list of ids of the plugins that should not be part of the workspace.
     */
    public static final String             ATTR_NOT_WANTED_WORKSPACE_PLUGINS = "wsproject";                           //$NON-NLS-1$

    /**
     * The comma separated list of ids of the external plugins that should be included, the attribute that the
     * launcher reads. The NL1 and NL2 plugins are part of it when ATTR_NL1 and ATTR_NL2 are true.
     */
    public static final String             ATTR_WANTED_EXTERNAL_PLUGINS     = "selected_target_plugins";              //$NON-NLS-1$

    /** The separator of the lists of plugin ids, as the launcher writes and reads them */
    public static final String             ID_SEPARATOR                     = ",";                                    //$NON-NLS-1$

    /** Program args for the -Xbootclasspath argument */
    public static final String             BOOT_PATH_ARG                    = "-Xbootclasspath";                      //$NON-NLS-1$

    public static final String             PROGRAM_ARG                      = "-console";                             //$NON-NLS-1$

    public static final String             VM_ARG                           = "-Drcp.home";                           //$NON-NLS-1$

    public static final String             VM_ARG_logger                    = "-Djava.util.logging.config.class=com.ibm.rcp.core.logger.boot.LoggerConfig"; //$NON-NLS-1$
    
    
    public static final String             VM_ARG_webcontainerport_key            = "-Dcom.ibm.pvc.webcontainer.port"; //$NON-NLS-1$
    /**
     * The *_key constants are used for presence checks, and the full constants are what gets
     * appended.
     */
    public static final String             VM_ARG_webcontainerport            = "-Dcom.ibm.pvc.webcontainer.port=0"; //$NON-NLS-1$

    public static final String             VM_ARG_parentclassloader_key           = "-Dosgi.parentClassloader";             //$NON-NLS-1$
    public static final String             VM_ARG_parentclassloader           = "-Dosgi.parentClassloader=ext";         //$NON-NLS-1$

    public static final String             VM_ARG_webcontaineraddress_key         = "-Dcom.ibm.pvc.webcontainer.http.address";             //$NON-NLS-1$
    public static final String             VM_ARG_webcontaineraddress         = "-Dcom.ibm.pvc.webcontainer.http.address=localhost";            //$NON-NLS-1$

    public static final String             VM_ARG_protocal_key                = "-Djava.protocol.handler.pkgs";    //$NON-NLS-1$
    public static final String             VM_ARG_protocal                    = "-Djava.protocol.handler.pkgs=com.ibm.net.ssl.www.protocol";  //$NON-NLS-1$
    
    public static final String             VM_ARG_j9                          = "-Xj9";  //$NON-NLS-1$

    public static final String             ATTR_NL1                         = "NL1";                                  //$NON-NLS-1$

    public static final String             ATTR_NL2                         = "NL2";                                  //$NON-NLS-1$

    /**
     * Set the defaults in the workingCopy for the given application profile.
     * @param appProf
     * @param workingCopy
     */

    public static void setDefaults(ApplicationProfile appProf, ILaunchConfigurationWorkingCopy workingCopy) {
        //if a different profile selected, choose the correct VM for launch
        performApply(appProf, workingCopy);
        workingCopy.setAttribute(ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES, true);
        // Marks the configuration as no longer using the launcher's defaults.
        workingCopy.setAttribute("default", false); //$NON-NLS-1$
        //add "-console" if not already there.
        String progargs;
        try {
            progargs = workingCopy.getAttribute("progargs", ""); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (CoreException e) {
            progargs = ""; //$NON-NLS-1$
        }

        //add "-Drcp.home" if not already there.
        String vmargs;
        try {
            vmargs = workingCopy.getAttribute("vmargs", ""); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (CoreException e) {
            vmargs = ""; //$NON-NLS-1$
        }

        workingCopy.setAttribute("progargs", getProgramArguments(appProf, progargs)); //$NON-NLS-1$
        workingCopy.setAttribute("vmargs", getVMArguments(appProf, vmargs)); //$NON-NLS-1$
    }

    /**
     * modifies the given workingCopy to use the jars & libraries from the
     * given application profile.
     * 
     * @param appPlatform
     * @param workingCopy
     */
    public static void performApply(ApplicationProfile appPlatform, ILaunchConfigurationWorkingCopy workingCopy) {
        String oldProfileID;
        List oldAppServices;
        //get what is now the old profile and appServices
        try {
            // If the profile cannot be read it is treated as none, so the new profile is always
            // applied.
            oldProfileID = workingCopy.getAttribute(ATTR_PROFILE, ""); //$NON-NLS-1$
            if (!oldProfileID.equals("")) { //$NON-NLS-1$
                oldAppServices = calculateApplicationServices(workingCopy);
            } else {
                oldAppServices = new ArrayList();
            }
        } catch (CoreException e) {
            oldProfileID = ""; //$NON-NLS-1$
            oldAppServices = new ArrayList();
        }
        //get new profile and appServices from the application profile
        String newProfileID = appPlatform.getPlatformProfile().getURI().toString();
        List newAppServices = getApplicationServicesList(appPlatform);

        //if different profile selected, choose the correct VM for launch
        if (!oldProfileID.equals(newProfileID)) {
            workingCopy.setAttribute(ATTR_PROFILE, newProfileID);
            performApply_ProfileHasChanged(appPlatform, workingCopy);
        }
        //if different Application Services selected, indicate this to the working copy
        else if (!oldAppServices.equals(newAppServices)) {
            performApply_AppServiceSelectionsChanged(appPlatform, workingCopy);
        }

    }

    /*
     * appPlatform has a new profile 
     */
    public static void performApply_ProfileHasChanged(ApplicationProfile appPlatform, ILaunchConfigurationWorkingCopy workingCopy) {
        IVMInstall vm = PlatformProfile.createVMifNeeded(appPlatform.getPlatformProfile());
        // With no VM, the stored vminstall is left as it was and only a warning is logged.
        if (vm != null)
            workingCopy.setAttribute("vminstall", vm.getName()); //$NON-NLS-1$
        else
            BdePlugin.logWarning(BdeLogMessages.getString("CWPBD2501W"), null); //$NON-NLS-1$

        // A default product wins over a default application; if the profile has neither, the PDE
        // default application is used.
        if (appPlatform.getPlatformProfile().getDefaultProd().length() != 0) {
            //Choose the default product as specified by the profile
            workingCopy.setAttribute("useProduct", true); //$NON-NLS-1$
            workingCopy.setAttribute("product", appPlatform.getPlatformProfile().getDefaultProd()); //$NON-NLS-1$
        }
        else if (appPlatform.getPlatformProfile().getDefaultApp().length() != 0) {
            //Choose the default application as specified by the profile
            workingCopy.setAttribute("useProduct", false); //$NON-NLS-1$
            workingCopy.setAttribute("application", appPlatform.getPlatformProfile().getDefaultApp()); //$NON-NLS-1$
        }
        else {
            //Choose the default application as specified in the PDE LauncherUtils
            workingCopy.setAttribute("useProduct", false); //$NON-NLS-1$
            workingCopy.setAttribute("application", TargetPlatform.getDefaultApplication()); //$NON-NLS-1$
        }
        
        // A new profile can bring different libraries and plugins, so all service-dependent
        // attributes are recomputed.
        performApply_AppServiceSelectionsChanged(appPlatform, workingCopy);
    }

    /*
     * appPlatform has a different list of application services 
     */
    public static void performApply_AppServiceSelectionsChanged(ApplicationProfile appPlatform, ILaunchConfigurationWorkingCopy workingCopy) {
        //Virtual Machine Arguments
        ArgumentList vmArgList;
        try {
            vmArgList = new ArgumentList(workingCopy.getAttribute("vmargs", "")); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (CoreException e) {
            vmArgList = new ArgumentList(""); //$NON-NLS-1$
        }

        applyBootpathArgs(appPlatform, vmArgList);

        // Written before the bootstrap and environment attributes; each attribute is set
        // independently.
        workingCopy.setAttribute("vmargs", vmArgList.getArguments()); //$NON-NLS-1$

        //Bootstrap entries
        String bootpath = getClasspathEntries(appPlatform);
        workingCopy.setAttribute("bootstrap", bootpath); //$NON-NLS-1$

        //Native Library path variable
        Map envVars;
        try {
            envVars = workingCopy.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, new HashMap());
        } catch (CoreException e1) {
            envVars = new HashMap();
            
        }
        envVars = getEnvironmentVariables(appPlatform, envVars);
        // An empty map removes the stored attribute.
        if (!envVars.isEmpty())
            workingCopy.setAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, envVars);
        else
            workingCopy.setAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map) null);

        //SELECTED PLUGINS
        String currentIds;
        try {
            currentIds = workingCopy.getAttribute(ATTR_WANTED_EXTERNAL_PLUGINS, ""); //$NON-NLS-1$
        } catch (CoreException e) {
            currentIds = ""; //$NON-NLS-1$
        }

        boolean nl1;
        boolean nl2;

        try {
            // NL1 and NL2 plugins are included unless the configuration says otherwise.
            nl1 = workingCopy.getAttribute(ATTR_NL1, true);
            nl2 = workingCopy.getAttribute(ATTR_NL2, true);
        } catch (CoreException ce) {
            nl1 = true;
            nl2 = true;
        }

        workingCopy.setAttribute(ATTR_WANTED_EXTERNAL_PLUGINS, 
                                 getSelectedPluginIds(appPlatform, currentIds, nl1, nl2));
    }

    /**
     * Defines the bootpath in the given vmArgList
     * 
     * @param appPlatform the source of the information
     * @param vmArgList the VM Arguments argument list to set the Bootpath in.
     * @throws RuntimeException if a boot library has an invalid position
     */
    private static void applyBootpathArgs(ApplicationProfile appPlatform, ArgumentList vmArgList) throws RuntimeException {
        Set bootpathInformation = appPlatform.getBootpathLibraries();

        // Compared by identity, so only the shared empty set is swapped for a new HashSet.
        if (bootpathInformation == Collections.EMPTY_SET) {
            bootpathInformation = new HashSet();
        }

        Vector newAppend = new Vector();
        Vector newPrepend = new Vector();

        Iterator bootItr = bootpathInformation.iterator();
        //place libraries into the right lists to be placed in the bootpath arguments.
        while (bootItr.hasNext()) {
            BootLibrary bl = (BootLibrary) bootItr.next();
            // Position 1 prepends, 2 appends, and 3 (the default) is treated as append. Any other
            // value throws.
            switch (bl.getPosition()) {
            case BootLibrary.POSITION_APPEND: // append
            case BootLibrary.POSITION_DEFAULT: // default
                newAppend.add(bl);
                break;
            case BootLibrary.POSITION_PREPEND: // prepend
                newPrepend.add(bl);
                break;
            default:
                throw new RuntimeException("BootLibrary position invalid: " + bl.getPosition()); //$NON-NLS-1$
            }
        }

        //add default libraries to append list.
        try {
            // The logger boot jar and the properties folder under <rcp home>/rcp are always
            // appended after the profile's own boot libraries.
            IPath rcpPath = new Path(getRCPHomePath());
            IPath bootJarPath = rcpPath.append("rcp").append("loggerboot.jar"); //$NON-NLS-1$ //$NON-NLS-2$
            newAppend.add(new BootLibrary(BaseLibrary.TYPE_ABSOLUTE, bootJarPath.toOSString()));
            
            IPath propertiesJarPath = rcpPath.append("rcp").append("properties"); //$NON-NLS-1$ //$NON-NLS-2$
            newAppend.add(new BootLibrary(BaseLibrary.TYPE_ABSOLUTE, propertiesJarPath.toOSString()));
        } catch (PlatformException e) {
            //should not occur. 
        }
        
        //neither new list is in execution order so shouldn't use bootpathInformation directly.
        vmArgList.removeArgumentStartsWith(BOOT_PATH_ARG);

        // Produces, for example, "-Xbootclasspath/a:<lib1><sep><lib2>"; nothing is added when the
        // list is empty.
        String appendPath = getBootpathString(BootLibrary.POSITION_APPEND, newAppend);
        if (!(appendPath.equals(""))) //$NON-NLS-1$
            vmArgList.addArgument(appendPath);

        appendPath = getBootpathString(BootLibrary.POSITION_PREPEND, newPrepend);
        if (!(appendPath.equals(""))) //$NON-NLS-1$
            vmArgList.addArgument(appendPath);
    }

    private static String getBootpathString(int arg, Vector libraries) {
        if (libraries.size() < 1)
            return ""; //$NON-NLS-1$
        StringBuffer sb = new StringBuffer(BOOT_PATH_ARG);
        // Only 2 and 1 add a suffix; any other value leaves the bare -Xbootclasspath prefix.
        if (arg == BootLibrary.POSITION_APPEND) {
            sb.append("/a:"); //$NON-NLS-1$
        } else if (arg == BootLibrary.POSITION_PREPEND) {
            sb.append("/p:"); //$NON-NLS-1$
        }
        sb.append(getLibraryString(libraries.iterator()));
        return sb.toString();
    }

    private static String getProgramArguments(ApplicationProfile appPlatform, String current) {
        // An existing argument equal to "-console" counts as present. On an empty string the
        // result starts with a space.
        if (!new ArgumentList(current).containsArgument(PROGRAM_ARG)) {
            current += " " + PROGRAM_ARG; //$NON-NLS-1$
        }
        return current;
    }

    private static String getVMArguments(ApplicationProfile appPlatform, String current) {
        String rcpHome;
        String vmArgText = current;
        
        // set -Drcp.home argument
        if (current.indexOf(VM_ARG) == -1) {
            vmArgText += vmArgText.length() > 0 ? " " : ""; //$NON-NLS-1$ //$NON-NLS-2$           
            rcpHome = getRCPHomePath();            
            // Quoted so a home path with spaces stays one argument. An empty home adds nothing.
            vmArgText += rcpHome.length() > 0 ? "-Drcp.home=" + "\"" +  rcpHome + "\"" : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        } 
        
        // set -Djava.util.logging.config.class=com.ibm.rcp.core.logger.boot.LoggerConfig 
        if (current.indexOf(VM_ARG_logger) == -1) {
            vmArgText += vmArgText.length() > 0 ? " " : ""; //$NON-NLS-1$ //$NON-NLS-2$           
            vmArgText += VM_ARG_logger;
        }
        
        // set -Dcom.ibm.pvc.webcontainer.port=0
        if (current.indexOf(VM_ARG_webcontainerport_key) == -1) {
            vmArgText += vmArgText.length() > 0 ? " " : ""; //$NON-NLS-1$ //$NON-NLS-2$           
            vmArgText += VM_ARG_webcontainerport;
        }
        
        // set -Dosgi.parentClassloader=ext
        if (current.indexOf(VM_ARG_parentclassloader_key) == -1) {
            vmArgText += vmArgText.length() > 0 ? " " : ""; //$NON-NLS-1$ //$NON-NLS-2$           
            vmArgText += VM_ARG_parentclassloader;
        }
        
        // set -Dcom.ibm.pvc.webcontainer.http.address=localhost
        if (current.indexOf(VM_ARG_webcontaineraddress_key) == -1) {
            vmArgText += vmArgText.length() > 0 ? " " : ""; //$NON-NLS-1$ //$NON-NLS-2$           
            vmArgText += VM_ARG_webcontaineraddress;
        }
        
        // set -Djava.protocol.handler.pkgs=com.ibm.net.ssl.www.protocol
        if (current.indexOf(VM_ARG_protocal_key) == -1) {
            vmArgText += vmArgText.length() > 0 ? " " : ""; //$NON-NLS-1$ //$NON-NLS-2$           
            vmArgText += VM_ARG_protocal;
        }
        
        // set -Xj9
        if (current.indexOf(VM_ARG_j9) == -1) {
            vmArgText += vmArgText.length() > 0 ? " " : ""; //$NON-NLS-1$ //$NON-NLS-2$           
            vmArgText += VM_ARG_j9;
        }
       
        return vmArgText;

    }

    /**
     * The "platform_path" preference with its last segment removed. For example, with "\" as
     * separator, "C:\rt\eclipse" gives "C:\rt". A non-empty value with no separator makes
     * substring(0, -1) throw.
     */
    private static  String getRCPHomePath() {
        String rcpHome;
        
        rcpHome = PDECore.getDefault().getPluginPreferences().getString("platform_path"); //$NON-NLS-1$
        if(rcpHome.length() > 0)
        	rcpHome = rcpHome.substring(0, rcpHome.lastIndexOf(File.separator));
        return rcpHome;
    }
    private static String getClasspathEntries(ApplicationProfile appPlatform) {
        Set entries = appPlatform.getClasspathLibraries();
        if (entries == Collections.EMPTY_SET) {
            entries = new HashSet();
        }
        return getLibraryString(entries.iterator());
    }

    /**
     * Updates the envVars [of the current ILaunchConfigurationWorkingCopy] with the environment variable
     * relating to native code, based on the information in the systemNativeLibraries.
     * @param appPlatform
     * @param envVars
     * @return the modified environment variables. 
     */
    private static Map getEnvironmentVariables(ApplicationProfile appPlatform, Map envVars) {
        // Removed first so a stale value does not survive when the profile has no native
        // libraries.
        envVars.remove(NativeLibrary.getEnvironmentVariable());

        Set libs = appPlatform.getCurrentSystemNativeLibraries();
        String pathString = getLibraryString(libs.iterator());
        if (!pathString.equals("")) //$NON-NLS-1$
            envVars.put(NativeLibrary.getEnvironmentVariable(), pathString);

        return envVars;
    }

    /**
     * Returns the list of plugins from the given application profile to be used in the launcher.<br>
     * It also checks to make sure the list of selectedPluginIds only has the plugins necessary for
     * the selected application services, and if not is adjusted to do so.
     * @param appPlatform
     * @param selectedPluginIds
     * @param nl1 whether the NL1 plugins are included
     * @param nl2 whether the NL2 plugins are included
     * @return the new selectedPluginIds string.
     */
    public static String getSelectedPluginIds(ApplicationProfile appPlatform, String selectedPluginIds, boolean nl1, boolean nl2) {
        // Current IDs keep their order. IDs the services no longer need are dropped, and needed
        // IDs not yet present are added at the end. Example: current "a,b" and required [b, c]
        // give "b,c,".
        List currentIds = getListFromIds(selectedPluginIds);
        StringBuffer builder = new StringBuffer();
        //check to see if currently selected plugins list is ok.
        List list = getSelectedPluginList(appPlatform, nl1, nl2);
        if (!list.containsAll(currentIds)) {
            //find the list of currentIds that are ok, and keep them in builder
            Iterator cIter = currentIds.iterator();
            while (cIter.hasNext()) {
                Object id = cIter.next();
                if (list.contains(id)) {
                    builder.append(id);
                    builder.append(ID_SEPARATOR);
                }
            }
        } else {
            //keep current IDs
            builder.append(selectedPluginIds);
            builder.append(ID_SEPARATOR);
        }
        Iterator listIter = list.iterator();
        while (listIter.hasNext()) {
            Object id = listIter.next();
            if (!currentIds.contains(id)) {
                builder.append(id);
                builder.append(ID_SEPARATOR);
            }
        }

        // The launcher skips empty entries, so the trailing separator does no harm.
        return builder.toString();
    }

    /**
     * @param selectedPluginIds
     * @return the List format of the string [comma delimited]
     */
    public static List getListFromIds(String selectedPluginIds) {
        // Empty tokens are discarded, so an empty string yields an empty list and repeated
        // separators add nothing.
        StringTokenizer st = new StringTokenizer(selectedPluginIds, ID_SEPARATOR);
        List ids = new ArrayList();
        while (st.hasMoreElements()) {
            String temp = (String) st.nextElement();
            ids.add(temp);
        }
        return ids;
    }

    /**
     * @param selectedPluginIds
     * @return the String format of the list [comma delimited]
     */
    public static String getStringFromList(List selectedPluginIds) {
        try {
            StringBuffer idBuffer = new StringBuffer(""); //$NON-NLS-1$
            Iterator iter = selectedPluginIds.iterator();
            while (iter.hasNext()) {
                Object o = iter.next();
                // Elements are written with their toString form; this is the inverse of
                // getListFromIds.
                idBuffer.append(o);
                idBuffer.append(ID_SEPARATOR);
            }

            if (idBuffer.length() > 0) {
                return idBuffer.toString().substring(0, idBuffer.length() - 1);
            } else {
                return ""; //$NON-NLS-1$
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ""; //$NON-NLS-1$
    }

    
    public static List getSelectedPluginList(ApplicationProfile appPlatform, boolean nl1, boolean nl2) {
        List plugins = new ArrayList();
        Iterator appServiceIter = appPlatform.getUsesApplicationServices().iterator();
        while (appServiceIter.hasNext()) {
            // NL1 and NL2 bundles are added only when their flag is set. A name required by
            // several services appears once, at its first position.
            Iterator bundleItr = getPrereqBundleList((ApplicationService) appServiceIter.next(), nl1, nl2).iterator();
            while (bundleItr.hasNext()) {
                BundleObject bref = (BundleObject) bundleItr.next();
                String symbolicName = bref.getBundleName();
                if (!plugins.contains(symbolicName))
                    plugins.add(symbolicName);
            }
        }
        return plugins;
    }

    public static List getPrereqBundleList(ApplicationService service, boolean nl1, boolean nl2) {
        List[] depLists = getBundlePrereqEntryFromMap(service);
        // Copied so that adding the NL lists never grows the cached dependency list.
        List retList = new ArrayList(depLists[0]);
        if (nl1) {
            retList.addAll(depLists[1]);
        }
        if (nl2) {
            retList.addAll(depLists[2]);
        }
        return retList;
    }
    
    /**
     * This function is for doing "find missing plugin for the application service"
     * @param service
     * @return a copy of the dependency list; null if any plugin dependency is missing
     */
    public static List getPrereqBundleList(ApplicationService service) {
        List[] depLists = getBundlePrereqEntryFromMap(service);
        // A non-empty missing list means null is returned, even when some dependencies did
        // resolve.
        List retList = depLists[3];
        if (!retList.isEmpty()) {
            return null;
        }
        // Returned as a copy so callers can change it without touching the cached entry.
        return new ArrayList(depLists[0]);
    }
    
    /**
     * Results are cached per service ID in BdePlugin.appServiceBundleMap; the array order
     * {depends, prereqs, fragments, missing} is what callers index as 0 to 3, so it must not
     * change.
     */
    private static List[] getBundlePrereqEntryFromMap(ApplicationService service) {
        String key = service.getID();
        if (BdePlugin.appServiceBundleMap.containsKey(key)) {
            return (List[])BdePlugin.appServiceBundleMap.get(key);
        }

        List appSvcBundList = service.getBundles();
        
        List orig = new ArrayList();
        List depends = new ArrayList();
        List prereqs = new ArrayList();
        List fragments = new ArrayList();
        List missing = new ArrayList();

        boolean putInMap = true;
        // A service with no bundles gets four empty lists, and that result is cached.
        if (!appSvcBundList.isEmpty()) {
            for (int i = 0, n = appSvcBundList.size();
            		i < n; i++) {
                BundleReference bref = (BundleReference) appSvcBundList.get(i);
                orig.add(new BundleObject(bref.getSymbolicName(), null));
            }
            // Dependencies are resolved only when the software service exists and no registration
            // job is running or scheduled.
            if (DMSClientManager.getSoftwareService() != null && !DMSClientManager.regJobRunningOrSched()) {
                DMSInterfaceAPI.getPluginFragmentsDependencies(
                		orig, convertDeviceClass(), 
                		depends, prereqs, fragments, missing);
            } else {
            	// dependencies can't be resolved now, so don't cache the result
            	putInMap = false;
            	// The whole original list goes in as one element, so index 3 is non-empty and the
            	// no-argument getPrereqBundleList returns null. Because it is not cached, the next
            	// call tries to resolve again.
            	missing.add(orig);
            }
        }
        // Initialize array of list
        List[] retLists = {depends, prereqs, fragments, missing};
        if (putInMap) {
        	BdePlugin.appServiceBundleMap.put(key, retLists);
        }
        return retLists;
    }
    // Maps the OS name to the device class passed to the dependency lookup
    public static String convertDeviceClass() {
        // os.name must match a listed spelling exactly. The first entry of the matching array is
        // the canonical value, and null is returned for any other system.
        String os = System.getProperty("os.name"); //$NON-NLS-1$

        String[] winArr = {"Win32", //$NON-NLS-1$
                "Windows2000", //$NON-NLS-1$
                "Windows 2000", //$NON-NLS-1$
                "Win2000", //$NON-NLS-1$
                "WindowsXP", //$NON-NLS-1$
                "Windows XP", //$NON-NLS-1$
                "WinXP"}; //$NON-NLS-1$
        String[] linuxArr = {"Linux", //$NON-NLS-1$
                "gtk"}; //$NON-NLS-1$
        Set winSet = new HashSet(Arrays.asList(winArr));
        Set linuxSet = new HashSet(Arrays.asList(linuxArr));

        if (winSet.contains(os)) {
            return winArr[0];
        }
        if (linuxSet.contains(os)) {
            return linuxArr[0];
        }
        return null;
    }
    

    /**
     * @param appPlatform
     * @return the application services used by the given application profile
     */
    public static List getApplicationServicesList(ApplicationProfile appPlatform) {
        return appPlatform.getUsesApplicationServices();
    }

    private static String getLibraryString(Iterator libs) {
        StringBuffer buffer = new StringBuffer(""); //$NON-NLS-1$
        Set added = new HashSet();
        while (libs.hasNext()) {
            BaseLibrary lib = (BaseLibrary) libs.next();
            IPath ipath = lib.getLocation();
            if (ipath != null) {
                String loc = ipath.toOSString();
                // Duplicates are found by exact location, so each distinct location is added
                // once.
                if (added.add(loc)){
                    buffer.append(loc);
                    buffer.append(PATH_SEPARATOR);
                }
            } else {
                // Libraries with no location are logged and left out of the path.
                BdePlugin.logWarning(BdeLogMessages.getString("CWPBD2502W") + lib, null); //$NON-NLS-1$
            }
        }        
        
        if (buffer.length() > 0)
            return buffer.toString().substring(0, buffer.length() - 1);
        else
            return ""; //$NON-NLS-1$
    }

    /**
     * Services are not stored; they are derived from the profile's mapping of the stored external
     * plugin IDs.
     */
    public static List calculateApplicationServices(ILaunchConfiguration config) throws CoreException {
        String profileID = config.getAttribute(ATTR_PROFILE, ""); //$NON-NLS-1$

        PlatformProfile platformProfile = PlatformProfileRegistry.getInstance().getPlatformProfile(profileID);
        List appServices = platformProfile.getApplicationServicesFromPluginIds(getListFromIds(config.getAttribute(
                                                                                                                  ATTR_WANTED_EXTERNAL_PLUGINS,
                                                                                                                  ""))); //$NON-NLS-1$
        return appServices;
    }

    public static ApplicationProfile getApplicationProfile(ILaunchConfiguration config) throws CoreException {
        PlatformProfile platformProfile = PlatformProfileRegistry.getInstance().getPlatformProfile(config.getAttribute(ATTR_PROFILE,
                                                                                                                       "")); //$NON-NLS-1$
        List appServices = calculateApplicationServices(config);

        return new ApplicationProfile(platformProfile, appServices);
    }

}
