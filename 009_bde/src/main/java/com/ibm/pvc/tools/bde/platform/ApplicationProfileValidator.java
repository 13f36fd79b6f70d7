package com.ibm.pvc.tools.bde.platform;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Validates an application profile: an in-memory ApplicationProfile, a given
 * profile file, or the ".applicationProfile" file of a project. Problems are
 * returned as a multi-status and, when a profile file is known, reported as
 * markers on that file.
 */
public class ApplicationProfileValidator {
    /**
     * Marker type used both to create and to delete problem markers on the profile file.
     */
    public static final String APPLICATION_PROFILE_PROBLEM_MARKER = "com.ibm.pvc.tools.bde.ApplicationProfileProblemMarker";
	private IProject project;
	private IFile applicationProfileFile;
	private ApplicationProfile applicationProfile;
	/**
	 * Set only when validate resolves the project's own profile file. It stays false for
	 * validators built from a file or an in-memory profile.
	 */
	private boolean profileExists;

    /**
     * Create a validator to operate on the ".applicationProfile" file of the provided project.
     * 
     * @param project - project to perform all operations on
     */
    public ApplicationProfileValidator(IProject project) {
		this.project = project;
	}

    /**
     * Creates a validator to operate on the given profile file.
     * 
     * @param applicationProfileFile - profile file used for all operations
     */
    public ApplicationProfileValidator(IFile applicationProfileFile) {
		this.applicationProfileFile = applicationProfileFile;
	}
    
    /**
     * Creates a validator to operate directly on the provided ApplicationProfile.
     * 
     * @param applicationProfile - profile used for all operations
     */
    public ApplicationProfileValidator(ApplicationProfile applicationProfile) {
        this.applicationProfile = applicationProfile;
    }
    
    /**
     * Validates the provided ApplicationProfile, or the profile loaded from the file or project.
     * If the project has no profile file an OK status is returned and { @link #hasProfile() }
     * returns false.  If the installed platform profile is newer and all used services still
     * exist in it, the profile file is migrated to the installed platform profile.
     *  
     * @return MultiStatus containing problems identified or empty if no problems where identified
     */
    public IStatus validate() {
        MultiStatus status = new MultiStatus("com.ibm.pvc.tools.bde", 0, PlatformMessages.getString("ApplicationProfileValidator.profileProblems"), null);

        // load the application profile.
        if (applicationProfile == null) {
            // The project's file is looked up and checked on every call. A missing file
            // returns the still-OK status and leaves existing markers alone. The
            // loaded profile is kept, so later validate calls reuse it instead of re-reading.
            if (project != null) {
                applicationProfileFile = project.getFile(".applicationProfile"); //$NON-NLS-1$
                profileExists = applicationProfileFile.exists();
                if (profileExists == false)
                    return status;
            }

            // Any load failure becomes a single error with no platform profile attached.
            try {
            	applicationProfile = new ApplicationProfile(applicationProfileFile);
            } catch (Exception e) {
            	deleteMarkers();
            	addError(status, 
            			 null, 
            			 PlatformMessages.getString("ApplicationProfileValidator.ApplicationProfileLoadError"), 
            			 e);
            	return status;
            }
        }

        // validate the loaded profile
        deleteMarkers();
        // Old markers are cleared once a profile is loaded. The load-error path above clears
        // them before adding its marker.
        PlatformProfile usedProfile = applicationProfile.getPlatformProfile();
        PlatformProfile installedProfile = PlatformProfileRegistry.getInstance().getPlatformProfile(usedProfile.getURI());
        if (installedProfile == null) {
        	addError(status, 
        			 usedProfile, 
        			 PlatformMessages.getString("ApplicationProfileValidator.undefinedPlatformProfile"),
        			 null);
        	return status;
        }
        
        
        // An installed profile older than the one in use is an error. An equal one needs nothing
        // further. A newer one triggers migration below.
        int comparison = compareVersions(installedProfile.getVersion(), usedProfile.getVersion());
        if (comparison < 0) {
            addError(status, 
            		 usedProfile, 
            		 PlatformMessages.getString("ApplicationProfileValidator.backlevelPlatformProfile"), 
            		 null);
            return status;
        }
         
        if (comparison > 0) {
            // check to see if all application services still exist, if so update the application profile
            // to the updated profile.
            List installedServices = installedProfile.getApplicationServices();
            // map by service id
            Map registryServiceMap = new HashMap();
            Iterator iter = installedServices.iterator();
            while (iter.hasNext())
            {
                ApplicationService as = (ApplicationService)iter.next();
                registryServiceMap.put(as.getID(), as);
            }
            
            List migratedUsesApplicationServices = new ArrayList();
            
            // iterate through used application services
            iter = applicationProfile.getUsesApplicationServices().iterator();
            while (iter.hasNext() )
            {
                ApplicationService usedApplicationService = (ApplicationService)iter.next();
                ApplicationService match = (ApplicationService)registryServiceMap.get(usedApplicationService.getID());
                if (match != null)
                {
                    migratedUsesApplicationServices.add(match);
                }
                else
                {
                    // A used service absent from the installed profile is an error, and it blocks
                    // the migration.
                    addError(status,
                    	     usedProfile,
                    	     PlatformMessages.getFormattedString("ApplicationProfileValidator.missingService", usedApplicationService.getName()),
                    	     null);
                }
            }

            // The MultiStatus stays OK only while no error was added, so the profile migrates only
            // if every used service was found.
            if (status.isOK())
                migrateProfile(new ApplicationProfile(installedProfile, migratedUsesApplicationServices));
        }


        return status;
    }
    
    /**
     * Return a boolean indicating if a profile was found in the project on the last call to
     * { @link #validate() }.  If <code>false</code> the call to { @link #validate() } will have
     * returned an OK status.
     * 
     * @return true if a profile was found, false otherwise
     */
    public boolean hasProfile() {
    	return profileExists;
    }
    
    /**
     * Delete application profile markers.  Does nothing if no profile file is known.
     */
    public void deleteMarkers() {
        if (applicationProfileFile != null) {
            try {
                applicationProfileFile.deleteMarkers(APPLICATION_PROFILE_PROBLEM_MARKER, false, 0);
            } catch (CoreException e) {
        		BdePlugin.logError(BdeLogMessages.getString("CWPBD0019E") + applicationProfileFile.getName(), e);
            }
        }
    }

	/**
	 * Reports the problem three ways: in the status, as a marker when a file is known, and on the
	 * platform profile when one is given.
	 */
	private void addError(MultiStatus status, PlatformProfile usedProfile, String message, Exception e) {
		status.add(new Status(IStatus.ERROR, "com.ibm.pvc.tools.bde", 0, message, e));
    	addErrorMarker(message);
    	if (usedProfile != null)
    		usedProfile.setProfileInvalidError(message);
	}

    private void addErrorMarker(String message) {
        if (applicationProfileFile != null) {
            try {
                IMarker marker = applicationProfileFile.createMarker(APPLICATION_PROFILE_PROBLEM_MARKER);
                marker.setAttribute(IMarker.MESSAGE, message);
                marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
            } catch (CoreException e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0020E") + applicationProfileFile.getName(), e);
            }
        }
    }
    
    /**
     * Identical strings are equal without parsing. Otherwise Version decides, so "1.0" and "1.0.0"
     * are compared as versions, not as text.
     */
    private int compareVersions(String registryVersion, String usedVersion) {
        // identical strings are equal versions
    	int comparison = registryVersion.compareTo(usedVersion);
    	
    	// otherwise compare them as versions
    	if (comparison != 0)
    		comparison = new Version(registryVersion).compareTo(new Version(usedVersion));
    	
    	return comparison;
	}
    
    /**
     * An in-memory profile with no file is validated but never migrated.
     */
    private void migrateProfile(ApplicationProfile applicationProfile) {
    	if (applicationProfileFile != null) {
    		applicationProfile.write(applicationProfileFile);
    	}
    }
}
