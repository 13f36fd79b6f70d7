package com.ibm.pvc.tools.web.jsp;

import com.ibm.pvc.tools.bde.project.ESModel;
import com.ibm.pvc.tools.web.WebProjectUpdate;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;

public class JspBuilder extends IncrementalProjectBuilder {
	public static final String BUILDER_ID = "com.ibm.pvc.tools.web.JspBuilder";
	public static final String DEBUG_BUILD_KEY = "Debug";
	public static final String CLIENT_SERVICES_BUILD_KEY = "ClientServicesBuild";
	public static final QualifiedName INITIAL_BUILD = new QualifiedName("com.ibm.pvc.tools.web", "JSPBuilder_InitialBuild");;
	
		
	/**
	 * Creates the translation library only when the args carry ClientServicesBuild or the session
	 * flag is set. It returns null, so no other project's changes are requested for the next
	 * build.
	 */
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
			throws CoreException {
		IProject project = getProject();
		boolean doCreateLib = (args != null && args.containsKey(CLIENT_SERVICES_BUILD_KEY));
		
		/*
		 * The first time this is run on a Client Services project, we need to force
		 * the translation library generation to create it.
		 */
		if (project.getSessionProperty(INITIAL_BUILD) != null){
			// First build since client services conversion within this session, always create the library
			doCreateLib = true;
			// Clearing the flag makes a forced creation happen once for each time the flag is set.
			project.setSessionProperty(INITIAL_BUILD, null);			
		}
		

		/*
		 * Every time this is run on a Client Services project, if the translation
		 * library is missing from a Client Services project, we need
		 * to create it.
		 */
		IFile transLib = project.getFile(JspTranslate.TRANSLATION_LIB_NAME);
		if (!transLib.exists() && ESModel.isESProject(project)){
			WebProjectUpdate webUpdate = new WebProjectUpdate(project);
			webUpdate.updateJavaBuildPath();
			
			// doCreateLib has already been decided, so this flag forces creation on the next
			// build, not this one.
			project.setSessionProperty(INITIAL_BUILD, "true");
		}

		
		
		if (doCreateLib){
			JspTranslate translator = new JspTranslate(project); 
			
			// When java code is generated, is it compiled with debug info
			Boolean debugSetting = args != null ? (Boolean) args.get(DEBUG_BUILD_KEY) : null; 
			// Debug stays on unless the Debug arg is an explicit false; a missing arg or no args
			// leaves it on.
			if (debugSetting != null && debugSetting == false){
				translator.setDebug(false);
			} else {
				translator.setDebug(true);
			}
			
			// Generate the library from JSPs
			translator.createTranslationLib();	
		} 
		return null;
	}
}
