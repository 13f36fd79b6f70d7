/*
 * Sets the Ant property named by the property attribute to the parent directory of the Eclipse
 * target platform location. This happens only when the target attribute equals "$target_dir",
 * ignoring case. An empty property or target returns without effect, and any other target value
 * leaves the property unset. For example, a target platform at /opt/eclipse gives /opt.
 */
package com.ibm.pvc.tools.platformbuilder.anttask;

import com.ibm.pvc.tools.platformbuilder.buildplatform.PlatformCustomizer;
import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.pde.core.plugin.TargetPlatform;

/**
 * Get the location of the target and set it to a project property. 
 */

public class GetTargetLocation  extends PlatformBuilderAntTask 
{
	private static final String TARGET_LOC = "$target_dir";
	
	private String property = "";
	private String target = "";
	
	public void doExecute() throws BuildException {
		if (monitor != null) {
			monitor.subTask(ESWEBuilderMessages.getString("BuildPlatform.SubTaskGetTargetLocation"));
			monitor.worked(1000);
			// Create artificial pause so the progress bar will update.
			PlatformCustomizer.pause(1000);
		}
		else
		{
			BuildUtils.printToConsole(ESWEBuilderMessages.getString("ConsoleMsg.MonitorIsNull.MessageCode"),ESWEBuilderMessages.getString("ConsoleMsg.MonitorIsNull"));			
		}
		
		String property = getProperty();
		// Progress is still reported before these early returns.
		if ( property == null || property.length() == 0) return;
		
		String target = getTarget();
		if ( target == null || target.length() == 0) return;

		String targetLoc = null;
		if (TARGET_LOC.equalsIgnoreCase(target)) {
			IPath pathEclipseHome = new Path(TargetPlatform.getLocation());
			String strEclipseHome = pathEclipseHome.toOSString();
			// Drops the last segment, e.g. C:\rcp\eclipse becomes C:/rcp; toString uses forward
			// slashes even on Windows.
			IPath pathTargetLoc = (new Path(strEclipseHome)).removeLastSegments(1);
			targetLoc = pathTargetLoc.toString();
		}
		
		if (targetLoc != null) {
			getProject().setProperty(property, targetLoc);
		}
	}


	public String getProperty() {
		return property;
	}

	public String getTarget() {
		return target;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
