/*
 * Holds the project's former Java output path and persists it in the project-scoped preference
 * node com.ibm.pvc.tools.txn. A value written with save(project) is read back by the IProject
 * constructor, and ejbModule is the fallback.
 */
package com.ibm.pvc.tools.txn.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class ProjectSettings
{    
    public static final String PS_FORMER_DEFAULT_OUTPUT_PATH="FormerDefaultOutputPath";
    
    protected String formerDefaultOutputPath;
    
    public ProjectSettings(IProject project) {
	    IEclipsePreferences node = new ProjectScope(project).getNode("com.ibm.pvc.tools.txn");
	    // The value is stored as bytes in the platform default charset; when no entry exists, the
	    // bytes of the default ejbModule are decoded instead.
	    setFormerDefaultOutputPath(new String(node.getByteArray(PS_FORMER_DEFAULT_OUTPUT_PATH,defaultFormerDefaultOutputPath().getBytes())));
    }

    public ProjectSettings() {
	    setFormerDefaultOutputPath(defaultFormerDefaultOutputPath());
    }
    
    public boolean save(IProject project) {
        IEclipsePreferences node = new ProjectScope(project).getNode("com.ibm.pvc.tools.txn");

        node.putByteArray(PS_FORMER_DEFAULT_OUTPUT_PATH,getFormerDefaultOutputPath().getBytes());

        try {
            // flush writes the node to the project's settings store; save returns false rather
            // than throwing if that write fails.
            node.flush();
            return true;
        } catch (BackingStoreException e) {
            return false;
        }
    }
    
    public void setFormerDefaultOutputPath(String p) {
        formerDefaultOutputPath=p;
    }
    public String getFormerDefaultOutputPath() {
        return formerDefaultOutputPath;
    }
    public static String defaultFormerDefaultOutputPath() {
        return "ejbModule";
    }

}
