/*
 * Incremental builder that keeps the project's EJB edit model in step with its descriptor files
 * and keeps build.properties in step with deployed-ejb.jar. A full build, or an incremental one
 * with no delta, reparses and saves the model; otherwise a delta visitor dispatches on the changed
 * file's name. After either path the project is refreshed, the EJB extension validator is disabled
 * once per session for Extension Services projects, and deployed-ejb.jar is added to the Java
 * build path when that jar is missing. The edit model is fetched lazily and cached in the builder.
 */
package com.ibm.pvc.tools.txn.resources;

import com.ibm.pvc.tools.bde.project.ESModel;
import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.edit.EejbEditModel;
import com.ibm.pvc.tools.txn.util.Trace;
import com.ibm.pvc.tools.web.WebProjectUtility;
import com.ibm.pvc.tools.web.project.ProjectUpdate;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.pde.core.build.IBuild;
import org.eclipse.pde.core.build.IBuildEntry;
import org.eclipse.pde.core.build.IBuildModelFactory;
import org.eclipse.pde.internal.core.build.WorkspaceBuildModel;

public class WCTEJBProjectBuilder extends IncrementalProjectBuilder
{
    /**
     * Session properties are not persisted, so the validator is disabled again after a workbench
     * restart.
     */
    public static final QualifiedName SET_VALIDATORS = new QualifiedName("com.ibm.pvc.tools.txn", "TxnBuilder_SetValidators"); //$NON-NLS-1$ //$NON-NLS-2$
   
        private IResourceDeltaVisitor visitor = new IResourceDeltaVisitor(){
            public boolean visit(IResourceDelta delta) throws CoreException
            {
                IResource resource = delta.getResource();
                int kind = delta.getKind();
                // Only deltas whose kind bits all lie within this mask are handled.
                int handledKinds = 266527;
                // (kind | mask) == mask holds exactly when kind sets no bit outside the mask; the
                // visitor returns true so every child delta is visited as well.
                if (resource instanceof IFile && (kind | handledKinds) == handledKinds)
                {
                    IFile file = (IFile) resource;
                    if (file.getName().endsWith("ejb-jar.xml")) { //$NON-NLS-1$
                        doParseSaveResource();
                    } else if (file.getName().endsWith("eejb_deploy.xml")) { //$NON-NLS-1$
                        // Reload is skipped while the project's persistent editor flag reads TRUE.
                        if (needReload()) {
                            getEejbEditModel().reload();
                        }
                    } else if (file.getName().endsWith("deployed-ejb.jar")) { //$NON-NLS-1$
                        int jarKinds = IResourceDelta.ADDED | IResourceDelta.REMOVED;
                        // Same bit test: only an add or remove of the jar rewrites
                        // build.properties, while a content change with the CHANGED bit is
                        // ignored.
                        if ((kind | jarKinds) == jarKinds) {
                            modifyBuildPropertiesFile();
                        }
                    }
                }
                //return true to continue visiting children.
                return true;
			}
		};
    
	public WCTEJBProjectBuilder()
	{
		super();
	}

	protected IProject[] build(int kind,Map args,IProgressMonitor monitor) throws CoreException
	{
	    IProject project = getProject();
		switch (kind)
        {
		    case FULL_BUILD :
                doParseSaveResource();
                break;
		default :
		    IResourceDelta delta = getDelta(project);
		    // Ensure that ejb-jar.xml contents are in the model.
		    if (delta == null)
		        doParseSaveResource();
		    else
		        delta.accept(visitor);
		  
		    break;
        }
		
		refreshProject();
  
		// The session property is checked first, so the validator call and the property write
		// happen at most once per project per session.
		if (project.getSessionProperty(SET_VALIDATORS) == null && ESModel.isESProject(project)) {
            WebProjectUtility.disableValidator(project,"com.ibm.etools.validation.ejb.ext.EJBValidatorExt",monitor); //$NON-NLS-1$
            project.setSessionProperty(SET_VALIDATORS,"true"); //$NON-NLS-1$
        }
        
		if (!project.getFile("deployed-ejb.jar").exists() && ESModel.isESProject(project)) //$NON-NLS-1$
		{    
		    ProjectUpdate.addJavaBuildPathLib(project, "deployed-ejb.jar"); //$NON-NLS-1$
		}
		// Returning null asks Eclipse to record deltas for no other projects before the next
		// build.
		return null;
	}
	
	private void refreshProject()
	{
		try
		{
			// Syncs the whole project tree with the file system so the existence checks that
			// follow see files written outside the workspace API; failures are printed and
			// ignored.
			getProject().refreshLocal(IResource.DEPTH_INFINITE,null);
		}
		catch(CoreException e)
		{
			e.printStackTrace();
		}                 
	}
	
	private void modifyBuildPropertiesFile()
	{
		Trace.trace("chageBuildPropertiesFile"); //$NON-NLS-1$
		refreshProject();
		IFile deployedJarFile = getProject().getFile("deployed-ejb.jar"); //$NON-NLS-1$
		IFile buildPropertiesFile = getProject().getFile("build.properties"); //$NON-NLS-1$
		WorkspaceBuildModel buildModel = new WorkspaceBuildModel(buildPropertiesFile);
		IBuildModelFactory factory = buildModel.getFactory();
		IBuild build = buildModel.getBuild();

		String sourceEntryName = "source.deployed-ejb.jar"; //$NON-NLS-1$
		IBuildEntry sourceEntry = factory.createEntry(sourceEntryName);
		
		String outputEntryName = "output.deployed-ejb.jar"; //$NON-NLS-1$
		IBuildEntry outputEntry = factory.createEntry(outputEntryName);

		// Any existing source.deployed-ejb.jar or output.deployed-ejb.jar entries are removed
		// first, so the file never ends up holding them twice.
		IBuildEntry entries[] = build.getBuildEntries();
		for (int i = 0; i < entries.length; i++) {
		    String oldEntryName = entries[i].getName();
		    if ((oldEntryName.equals(sourceEntryName)) || (oldEntryName.equals(outputEntryName))) {
		        //Remove the old "source.deployed-ejb.jar" or "output.deployed-ejb.jar" before add them back.
    			try {
                    build.remove(entries[i]);
                } catch (CoreException e) {
                    e.printStackTrace();
                }			    
		    }
		}
		
		try
		{
			sourceEntry.addToken(new Path("ejbModule").addTrailingSeparator().toString()); //$NON-NLS-1$
			outputEntry.addToken(new Path("bin").addTrailingSeparator().toString()); //$NON-NLS-1$
			// Entries pointing to ejbModule/ and bin/ are added back only when the jar does not
			// exist, e.g. after it was removed; when it exists they stay removed, and the model is
			// saved in both cases.
			if (!deployedJarFile.exists())
			{
				build.add(sourceEntry);
				build.add(outputEntry);
			}
			buildModel.save();
		}
		catch(CoreException e)
		{
			e.printStackTrace();
    	}   
	}                     

	private void doParseSaveResource()
    {
        EejbEditModel model = getEejbEditModel();
        model.parseResource();
        model.save();
    }
	
	private EejbEditModel model = null;
    
    /**
     * Fetched from the plug-in on first use and reused for later builds by this builder instance.
     */
    private EejbEditModel getEejbEditModel()
    {
        if (model == null)
            model = TxnPlugin.getProjectEejbEditModel(getProject());
        
        return model;
    }
    
    private boolean needReload()
    {
        // Starts as true, so a missing flag, any other value, or a failed property read all lead
        // to a reload.
        boolean needReload = true;
        IProject project = getProject();
        QualifiedName qualifiedName = new QualifiedName("com.ibm.pvc.tools.txn", "EDITOR_OPENED_FLAG"); //$NON-NLS-1$ //$NON-NLS-2$
        
        try
        {
            String flag = project.getPersistentProperty(qualifiedName);
            if (flag != null && flag.equals("TRUE")) //$NON-NLS-1$
                needReload = false;
        }
        catch(CoreException e)
        {
            e.printStackTrace();
        }
        
        return needReload;
    }  
}
