/*
 * Adapts an Eclipse project holding EJBs to the common project interface. It runs the
 * embedded-transaction deployer to produce deployed-ejb.jar, supplies the library classpath
 * entries, and switches the project's output folder, manifest and builder when a runtime target is
 * set or unset. The project field must be set through setProject first, since every other method
 * but getClasspathEntry reads it. doSetRuntimeTarget stores the previous output location in
 * ProjectSettings, and doUnSetRuntimeTarget reads it back to restore it, so the two are meant to
 * be paired. Projects that already carry the Extension Services nature get no classpath entries
 * and skip most of the target switching.
 */
package com.ibm.pvc.tools.txn.project;

import com.ibm.pvc.tools.bde.project.ExtensionServicesNature;
import com.ibm.pvc.tools.bde.project.IBuildPolicy;
import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.deploy.action.ESDeployAction;
import com.ibm.pvc.tools.bde.project.ProjectUtility;
import com.ibm.pvc.tools.web.project.IJ2EECommonProject;
import com.ibm.pvc.tools.web.server.core.ExtensionServicesRuntime;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class EJBCommonProject implements IJ2EECommonProject
{
    private IProject project;
    
    public void setProject(IProject project) {this.project=project;}
    public IProject getProject() {return this.project;}
    
    /**
     * Runs the deployer on the project and reports the outcome as a MultiStatus instead of
     * throwing. On success the status has no children; a deployer CoreException becomes a single
     * ERROR child whose message ends with the project name.
     */
    public IStatus doRunPreprocessing(IProgressMonitor anIProgressMonitor)
    {
        MultiStatus status = new MultiStatus("com.ibm.pvc.tools.web",0,"",null); //$NON-NLS-1$
        
        ESDeployAction deploy = new ESDeployAction();
        IFile bundle = project.getFile("deployed-ejb.jar");
        
        try
            {
                deploy.execute(getProject(),null,null);
            }
        catch(CoreException ce)
            {
                status.add(new Status(IStatus.ERROR,"com.ibm.pvc.tools.txn",Status.OK,Messages.getString("EJBCommonProject.0")+project.getName(),ce)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        return status;
    }
    
    public IClasspathEntry getClasspathEntry(String pluginName, String jarName) {
   	
   	    // The jar is resolved inside the target platform's copy of the named plug-in, e.g. plug-in
   	    // com.ibm.pvc.ejb with ejb.jar gives <plug-in path>/ejb.jar; the entry has no source
   	    // attachment.
   	    String jarPath = TxnPlugin.getTargetPlatformPluginFullPath(pluginName) + '/' + jarName;
   	    return JavaCore.newLibraryEntry(new Path(jarPath), null, null);
    }
    
    public IClasspathEntry[] getBaseProjectClasspathEntries(ExtensionServicesRuntime runtime) throws CoreException
    {
        IClasspathEntry []entries = null;
        // Only projects without the Extension Services nature get these four library entries; the
        // others get an empty array, never null.
        if (!project.getProject().hasNature(ExtensionServicesNature.ES_NATURE_ID))
            {
            	entries = new IClasspathEntry[]{
                    getClasspathEntry("com.ibm.pvc.jta","jta.jar"), //$NON-NLS-1$ //$NON-NLS-2$
                    getClasspathEntry("com.ibm.pvc.ejb","ejb.jar"), //$NON-NLS-1$ //$NON-NLS-2$
                    getClasspathEntry("com.ibm.pvc.txncontainer","txncontainer.jar"), //$NON-NLS-1$ //$NON-NLS-2$
                    getClasspathEntry("org.eclipse.core.runtime","runtime.jar")}; //$NON-NLS-1$ //$NON-NLS-2$
            }
        else
            entries = new IClasspathEntry[0];
 
        return entries;
    }
    
    public void doSetRuntimeTarget(ExtensionServicesRuntime runtime) {
        try
            {
                if (!project.getProject().hasNature(ExtensionServicesNature.ES_NATURE_ID))
                    {
                        IJavaProject javaProject = JavaCore.create(project);
                        // The no-argument ProjectSettings starts from the default, is overwritten
                        // with the current output location and saved, so doUnSetRuntimeTarget can
                        // restore it; this has to happen before the output location is switched to
                        // bin.
                        ProjectSettings ps = new ProjectSettings();
                        ps.setFormerDefaultOutputPath(javaProject.getOutputLocation().toOSString());
                        ps.save(project);
                        javaProject.setOutputLocation(project.getFullPath().append("bin"),null); //$NON-NLS-1$
                
                        IFile f = project.getFile("META-INF/MANIFEST.MF"); //$NON-NLS-1$
                        // An existing manifest is left untouched; only a missing one is generated,
                        // and META-INF is created first when it does not exist.
                        if (!f.exists())
                            {
                                if (!f.getParent().exists())
                                    {
                                        IFolder mf = project.getFolder("META-INF"); //$NON-NLS-1$
                                        mf.create(true,true,null);
                                    }
                                byte[] bytes;
                                StringWriter sw = new StringWriter();
                                sw.write("MANIFEST-VERSION: 1.0"); //$NON-NLS-1$
                                sw.write('\n');
                                sw.write("Bundle-Name: " + project.getName()); //$NON-NLS-1$
                                sw.write('\n');
                                sw.write("Bundle-SymbolicName: " + project.getName()); //$NON-NLS-1$
                                sw.write('\n');
                                sw.write("Bundle-Version: 1.0.0"); //$NON-NLS-1$
                                sw.write('\n');
                                sw.write("Bundle-Activator: com.ibm.pvc.txncontainer.GenericActivator"); //$NON-NLS-1$
                                sw.write('\n');
                                sw.write("Bundle-Classpath: deployed-ejb.jar"); //$NON-NLS-1$
                                sw.write('\n');
                                sw.write("Require-Bundle: com.ibm.pvc.jta, com.ibm.pvc.ejb, com.ibm.pvc.txncontainer, org.eclipse.core.runtime"); //$NON-NLS-1$
                                sw.write('\n');
                                // Each manifest line ends with a bare newline, and the text is
                                // encoded with the platform default charset.
                                bytes = sw.toString().getBytes();
                                f.create(new ByteArrayInputStream(bytes),true,null);
                            }
                    }
                // The builder is added whatever the nature, unlike the output-location and
                // manifest steps above.
                ProjectUtility.addBuilderToProject(project, "com.ibm.pvc.tools.txn.WCTEJBProjectBuilder"); //$NON-NLS-1$
            }
        catch(CoreException ce)
            {
                // Any CoreException ends the remaining steps and is only printed; nothing reaches
                // the caller.
                ce.printStackTrace();
            }
    }
    
    public void doUnSetRuntimeTarget(ExtensionServicesRuntime runtime) {
        try
            {
                if (!project.getProject().hasNature(ExtensionServicesNature.ES_NATURE_ID))
                    {
                        IJavaProject javaProject = JavaCore.create(project);
                        // Reads the path saved by doSetRuntimeTarget, or ejbModule when none was
                        // saved; a relative value is taken as inside the project, e.g. ejbModule
                        // becomes /<project>/ejbModule.
                        ProjectSettings ps = new ProjectSettings(project);
                        IPath output = new Path(ps.getFormerDefaultOutputPath());
                        if (!output.isAbsolute())
                            output = project.getFullPath().append(output);
                        javaProject.setOutputLocation(output,null);

                        // The delete is forced even if the file is out of sync with the file
                        // system, and no local history is kept.
                        IFile edeploy = project.getFile("ejbModule/META-INF/eejb_deploy.xml"); //$NON-NLS-1$
                        if (edeploy.exists())
                            edeploy.delete(true,false,null);
                
                        // Unlike doSetRuntimeTarget, the builder is removed only from projects
                        // without the Extension Services nature.
                        ProjectUtility.removeBuilderFromProject(project, "com.ibm.pvc.tools.txn.WCTEJBProjectBuilder"); //$NON-NLS-1$
                    }
            }
        catch(CoreException ce)
            {
                ce.printStackTrace();
            }
    }
    
    public IFile getBundle(IBuildPolicy policy,IProgressMonitor monitor) throws CoreException
    {
    	// Run the deployer, then copy deployed-ejb.jar into a temp-named file in the project.
        ESDeployAction deploy = new ESDeployAction();
        // Unlike doRunPreprocessing, this applies the caller's build policy and lets a deployer
        // CoreException propagate.
        deploy.setBuildPolicy(policy);
        deploy.execute(getProject(),null,null);
    	
        File tmp;
    	try
    	{
    		// createTempFile makes an empty file with a unique name (prefix ejbdeploy, suffix
    		// getbundle) in the project's directory on disk; only that name is reused for the
    		// workspace file below.
    		tmp = File.createTempFile("ejbdeploy","getbundle", project.getLocation().toFile()); //$NON-NLS-1$ //$NON-NLS-2$
    	}
    	catch(IOException ioe)
    	{
    		throw new CoreException(new Status(IStatus.ERROR,"com.ibm.pvc.tools.txn", //$NON-NLS-1$
    				IStatus.OK,"Error generating temp name for Embedded Transaction getBundle",ioe)); //$NON-NLS-1$
    	}
    	IFile updated = project.getFile("deployed-ejb.jar"); //$NON-NLS-1$
    	IFile bundle = project.getFile(tmp.getName());
    	// The workspace file is overwritten if the workspace already knows it and created
    	// otherwise, so either way the returned file holds the current deployed-ejb.jar contents.
    	if (bundle.exists())
    		bundle.setContents(updated.getContents(),true,false,monitor);
    	else
    		bundle.create(updated.getContents(),true,monitor);

    	return bundle;
    }
}
