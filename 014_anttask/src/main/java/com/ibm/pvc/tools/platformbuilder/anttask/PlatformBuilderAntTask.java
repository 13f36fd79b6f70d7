package com.ibm.pvc.tools.platformbuilder.anttask;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base ant task that picks up the eclipse progress monitor from the project
 * references before delegating to doExecute().
 */
public abstract class PlatformBuilderAntTask extends Task {
	
	IProgressMonitor monitor = null;
	
	public PlatformBuilderAntTask() {
	
	}
	
	public abstract void doExecute ();

	 /**
	  * Stores the progress monitor found under "eclipse.progress.monitor" in the project
	  * references, or null if there is none, before calling doExecute().
	  */
	 public void execute() {
		 try {
			 monitor = (IProgressMonitor) getProject().getReferences().get("eclipse.progress.monitor");
			 doExecute(); 
		} catch (BuildException e) {
			throw e;
		} 
	 }
}
