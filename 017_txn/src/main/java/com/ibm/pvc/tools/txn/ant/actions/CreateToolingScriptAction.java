/*
 * Generates one of two files for the selected EJB project: an Ant build script, ejb-build.xml, or
 * a skeleton deployment file, ejbModule/META-INF/eejb_deploy.xml, chosen by the type string a
 * subclass passes to the constructor. selectionChanged collects the selected resources, adapting
 * items where needed, and run casts the first one to an IProject and dispatches on type. Each
 * generator opens the shared output writer and then calls a chain of print helpers that write XML
 * text straight to it, so those helpers may only run while a generator has output open. Whether a
 * manifest exists at the project root decides where the manifest and ejb-jar.xml are looked up.
 * Most failures are logged to the plug-in's log rather than thrown to the caller.
 */
package com.ibm.pvc.tools.txn.ant.actions;

import com.ibm.pvc.tools.txn.TxnPlugin;
import com.ibm.pvc.tools.txn.common.TxnContainerConstants;
import com.ibm.pvc.tools.txn.deploy.action.ESDeployAction;
import com.ibm.pvc.tools.txn.deploy.action.ESEJBArgsBean;
import com.ibm.pvc.tools.txn.edit.EejbEditModel;
import com.ibm.pvc.tools.txn.edit.eejb.EnterpriseBeanType;
import com.ibm.pvc.tools.txn.edit.eejb.EntityType;
import com.ibm.pvc.txncontainer.internal.tools.codegen.ManifestManager;
import com.ibm.pvc.txncontainer.internal.tools.dd.BeanDD;
import com.ibm.pvc.txncontainer.internal.tools.dd.ComponentBeanDD;
import com.ibm.pvc.txncontainer.internal.tools.dd.DeploymentDescriptor;
import com.ibm.pvc.txncontainer.internal.tools.dd.EntityDD;
import com.ibm.pvc.txncontainer.internal.tools.dd.Relationship;
import com.ibm.pvc.txncontainer.internal.tools.dd.Relationships;
import com.ibm.pvc.txncontainer.internal.tools.dd.SessionDD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.osgi.framework.BundleContext;

/**
 * Subclasses pick the output by passing TxnContainerConstants.BUILD_SCRIPT or DEPLOYMENT_FILE to
 * the constructor. With any other value, run generates nothing and only refreshes the project.
 */
public abstract class CreateToolingScriptAction implements IObjectActionDelegate, IViewActionDelegate {

    /**
     * Path relative to the Ant basedir. The make-ejb-jar target copies the project manifest here,
     * and both jar targets read it back as the jar's manifest.
     */
    private static final String TEMP_MANIFEST_FILE = "temp/MANIFEST.MF";
    /**
     * Compared with equals in run, so it must be non-null before the action runs.
     */
    private String type = null;
    /**
     * Filled by selectionChanged with IResource objects only. run casts element 0 to IProject, so
     * an empty selection or a non-project resource throws, and run's catch logs it.
     */
    private List selectedItems = new ArrayList();
    /**
     * Shared by every print helper. generateBuildScript or generateDeploymentFile assigns it
     * before writing, and a helper called before that assignment throws NullPointerException.
     */
    private PrintWriter output = null;
    /**
     * Collects every JDT search match into a list, so searchForSrcFolder can walk them after
     * SearchEngine.search returns.
     */
    private static class SearchRequestAndSaver extends SearchRequestor {
        ArrayList matches;
        final CreateToolingScriptAction owner;
        SearchRequestAndSaver(CreateToolingScriptAction theOwner){
        	this.owner = theOwner;
        	matches = new ArrayList();
        }
        /*
         * (non-Javadoc)
         * @see org.eclipse.jdt.core.search.SearchRequestor#acceptSearchMatch(org.eclipse.jdt.core.search.SearchMatch)
         */
        public void acceptSearchMatch(SearchMatch match) throws CoreException {
            // Matches are kept in the order the engine reports them, with no filtering.
            matches.add(match);
        }
        public SearchMatch[] getMatches() {
        	// Copies into a typed array sized to the current count. A search with no hits gives an
        	// empty array, not null.
        	return (SearchMatch[])matches.toArray(new SearchMatch[matches.size()]);
        }
    }

    /**
     * Constructor.
     */
    protected CreateToolingScriptAction(String type) {
        this.type = type;
    }
    /*
     * @see IViewActionDelegate#init(IViewPart)
     */
    public void init(IViewPart view) {	
    }

    /*
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        try {
            // Only the first selected item is used. An empty selection or a non-project resource
            // raises an exception here, which the catch below logs.
            IProject project = (IProject) selectedItems.get(0);
            if (type.equals(TxnContainerConstants.BUILD_SCRIPT)) {
                IFile file = project.getFile("ejb-build.xml");
                generateBuildScript(project, file);
            }
            else if (type.equals(TxnContainerConstants.DEPLOYMENT_FILE)) {
                // An existing deployment file is never overwritten. The action returns before the
                // refresh, so user edits to that file survive.
                IFile file = project.getFile("ejbModule/META-INF/eejb_deploy.xml");
                if (file.exists())
                	return;
                generateDeploymentFile(project, file);
            }
            
            // Both generators write through java.io rather than the IFile API, so this refresh is
            // what makes the new or changed files visible in the workspace.
            project.refreshLocal(IProject.DEPTH_INFINITE, null);
        }
        catch (Throwable e) {
            BundleContext context = TxnPlugin.getBundleContext();
            String message = MessageFormat.format(Messages.getString("Error.scriptgeneration"), null);
            // The status carries the caught throwable, so the stack trace reaches the log along
            // with the message.
            IStatus status = new Status(IStatus.ERROR, context.getBundle().getSymbolicName(), 0, message, e);
            Platform.getLog(context.getBundle()).log(status);          	
        }
    }

    /*
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    static Class resourceClass;
    public void selectionChanged(IAction action, ISelection sel) {
        // The list is rebuilt on every selection change. Items that are neither resources nor
        // adaptable to IResource are dropped.
        selectedItems.clear();
        if (sel instanceof IStructuredSelection) {
            for (Iterator i = ((IStructuredSelection) sel).iterator(); i.hasNext();) {
                Object item = i.next();
                if (item instanceof IResource) {
                    selectedItems.add(item);
                }
                else if (item instanceof IAdaptable) {
                	IAdaptable adaptor = (IAdaptable)item;
                	// The IResource Class object is looked up once and kept in the static field
                	// for later adapter calls. A failed lookup is rethrown as
                	// NoClassDefFoundError.
                	Class c=resourceClass;
                	if (c==null)
                	{
                		try {
							c=resourceClass=Class.forName("org.eclipse.core.resources.IResource");
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
                	}
                	// getAdapter may return null or some other type. The instanceof check keeps
                	// only real resources.
                	Object res=adaptor.getAdapter(c);
                	if (res instanceof IResource)
                		selectedItems.add(res);
                }
            }
        }
    }

    /**
     * Writes ejb-build.xml only when the project manifest can be read; otherwise it shows an error
     * dialog. Ant runs targets by their depends attributes, not by the order they are written.
     * "all" needs update-manifest, which needs make-deploy-jar, which needs init and make-ejb-jar,
     * which needs make-temp; clean runs last through an antcall.
     */
    private void generateBuildScript(IProject project, IFile file) {
        try{
            if(hasManifest(project)) {
                // The path is built from the project location and the file name, so any existing
                // ejb-build.xml is replaced without a check.
                OutputStream os = new FileOutputStream(new File(project.getLocation().toString() + "/" + file.getName()));
                try {
                // UTF8 matches the encoding declared in the XML header written on the next line.
                output = new PrintWriter(new OutputStreamWriter(os, "UTF8"));
                output.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                output.println("<project name=\"ejb-build\" default=\"all\" basedir=\".\">");
                // Each generator writes one complete target and leaves the writer at the start of
                // a new line. Any order works for Ant, but this order keeps the file readable.
                generateInitTarget(project);
                generateMakeTempTarget();
                generateCleanTarget();
                generateMakeEjbJarTarget(project);
                generatePreUpdateManifestTarget();
                generateUpdateManifestTarget();
                generateMakeDeployJarTarget(project);
                generateDefaultTarget();
                output.println("</project>");
                // Closing the writer flushes its buffer. The finally block still closes the
                // underlying stream when a helper throws.
                output.close();
                }
                finally {
                    os.close();
                }
            }
            else {
                // A new top-level Shell is created for the dialog, so no workbench window is
                // needed to show the error.
                MessageBox dialog = new MessageBox(new Shell(), SWT.ICON_ERROR);
                dialog.setText(Messages.getString("Error.dialogTitle"));
                dialog.setMessage(Messages.getString("Error.nomanifestfile"));
                dialog.open();
            }
        }
        catch (Throwable e) {
            BundleContext context = TxnPlugin.getBundleContext();
            String message = MessageFormat.format(Messages.getString("Error.buildscriptgeneration"), null);
            IStatus status = new Status(IStatus.ERROR, context.getBundle().getSymbolicName(), 0, message, e);
            Platform.getLog(context.getBundle()).log(status);          	
        }
    }

    /**
     * Writes the deployment file at the IFile's filesystem location once ejb-jar.xml can be read.
     * The file holds the root element, a help comment explaining the placeholder values, one tag
     * per bean, and an optional cmr block.
     */
    public void generateDeploymentFile(IProject project, IFile file) {       
        try {
            if(hasEJBDeploymentDescriptor(project)) {
                // getLocation gives a filesystem path, so the file is created outside the
                // workspace API, and run's refreshLocal is what brings it into the workspace.
                OutputStream os = new FileOutputStream(new File(file.getLocation().toString()));
                output = new PrintWriter(new OutputStreamWriter(os, "UTF8"));

                output.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                output.println("<eejb-deployment xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
                printHelp();
                // parseEJBDeploymentDescriptor logs its own failures. A descriptor that cannot be
                // parsed still leaves a file holding only the header, the help comment and the
                // closing tag.
                parseEJBDeploymentDescriptor(project);
                output.println("</eejb-deployment>");

                output.close();
                os.close();
            }
            else {
                MessageBox dialog = new MessageBox(new Shell(), SWT.ICON_ERROR);
                dialog.setText(Messages.getString("Error.dialogTitle"));
                dialog.setMessage(Messages.getString("Error.nodeploymentdescriptor"));
                dialog.open();
            }
        }
        catch (Throwable e) {
            BundleContext context = TxnPlugin.getBundleContext();
            String message = MessageFormat.format(Messages.getString("Error.deploymentfilegeneration"), null);
            IStatus status = new Status(IStatus.ERROR, context.getBundle().getSymbolicName(), 0, message, e);
            Platform.getLog(context.getBundle()).log(status);     		
        }
    }

    /**
     * Callers pass only beans that sortEJBs classed as "cmp". A bean from another descriptor class
     * would fail this cast.
     */
    private void generateCMPEntityDeploymentTag(ComponentBeanDD beanDD) {
        printCMPEntityTag((EntityDD) beanDD);
    }

    private void generateBMPEntityDeploymentTag(ComponentBeanDD beanDD) {
        printBMPEntityTag((EntityDD) beanDD);
    }

    /**
     * Fed only from the "ssb" list built by sortEJBs, which this cast depends on.
     */
    private void generateSessionDeploymentTag(ComponentBeanDD beanDD) {
        printSessionTag((SessionDD) beanDD);
    }

    private void generateLinkTableTags(Relationships relationships) {
        printLinkTableTags(relationships);
    }

    /**
     * "all" depends on update-manifest, which pulls in the whole build chain. The nested antcall
     * to clean then removes the temp and tempfiles folders once the deployed jar and manifest are
     * in place.
     */
    private void generateDefaultTarget() {
        //  print the default target
        printNewLine();
        printTab(1);
        output.print("<target ");
        printAttribute("name", "all");
        printSpace();
        printAttribute("depends", "update-manifest");
        output.print(">");
        printNewLine();
        printTab(2);
        output.print("<antcall ");
        printAttribute("target", "clean");
        output.print("/>");
        printNewLine();
        printTab(1);
        output.print("</target>");
        printNewLine();
    }

    /**
     * This target has no depends and is reached only through the antcall in make-ejb-jar. That
     * call supplies pre.manifest.mf as the absolute path of temp/MANIFEST.MF, which UpdateManifest
     * edits in -preDeploy mode before the jar targets pack it.
     */
    private void generatePreUpdateManifestTarget() {
        //  get the pre-update manifest task
        JavaTask task = new JavaTask();
        task.setClassName("com.ibm.pvc.tools.txn.ant.actions.UpdateManifest");
        task.setArguments("-manifest ${pre.manifest.mf} -preDeploy");

        printNewLine();
        printTab(1);
        output.print("<target ");
        printAttribute("name", "pre-update-manifest");
        output.print(">");
               
		String[] classpathElements = new String[1];
		// When selfHosting is true, the classpath points at the plug-in's bin2 folder; otherwise
		// it points at txn-ejb.jar inside com.ibm.pvc.tools.txn.
		classpathElements[0] = TxnPlugin.getPluginFilePath("com.ibm.pvc.tools.txn", TxnPlugin.selfHosting() ? "bin2" : "txn-ejb.jar");
        printUpdateManifestTask(task, classpathElements);

        printTab(1);
        output.print("</target>");
        printNewLine();
    }

    /**
     * Runs after make-deploy-jar and rewrites the manifest named by the manifest.mf property from
     * init, passing the deployed.jar path to UpdateManifest.
     */
    private void generateUpdateManifestTarget() {
        //  get the update manifest task
        JavaTask task = new JavaTask();
        task.setClassName("com.ibm.pvc.tools.txn.ant.actions.UpdateManifest");
        task.setArguments("-manifest ${manifest.mf} -deployedJar ${deployed.jar}");

        printNewLine();
        printTab(1);
        output.print("<target ");
        printAttribute("name", "update-manifest");
        printSpace();
        printAttribute("depends", "make-deploy-jar");
        output.print(">");
        
		String[] classpathElements = new String[1];
		classpathElements[0] = TxnPlugin.getPluginFilePath("com.ibm.pvc.tools.txn", TxnPlugin.selfHosting() ? "bin2" : "txn-ejb.jar");

        printUpdateManifestTask(task, classpathElements);

        printTab(1);
        output.print("</target>");
        printNewLine();
    }

    private void generateMakeDeployJarTarget(IProject project) {
        JavaTask task = new JavaTask();
        // The driver runs forked with failonerror, keeps emitted files, uses tempfiles as its temp
        // directory, and takes its whole command line from the end-to-end.args property built in
        // init.
        task.setClassName("com.ibm.pvc.txncontainer.internal.tools.ejb.IntegratedDriver");
        task.setFailOnError(true);
        task.setToFork("yes");
        String[] cpath = getCompilerClasspath(project);
        task.setClassPath(convertToString(cpath));
        task.setDeleteEmittedFiles("false");
        task.setTempDirectory("tempfiles");
        task.setArguments("${end-to-end.args}");

        printNewLine();
        printTab(1);
        output.print("<target ");
        printAttribute("name", "make-deploy-jar");
        printSpace();
        printAttribute("depends", "init,make-ejb-jar");
        output.print(">");
        
		// The three-argument overload writes its classpath from
		// ESEJBArgsBean.getIntegratedDriverClasspath and adds the jvm attribute. The classpath
		// string set on the task is not written by this overload.
		printJavaTask(task, ESEJBArgsBean.getIntegratedDriverClasspath(), project);
        printNewLine();
        
        printTab(2);
        // The two waitfor tasks poll for temp/temp1.jar for up to 10 seconds, then for
        // deployed-ejb.jar for up to 5 seconds. Neither sets a timeoutproperty, so in Ant the
        // target carries on once a wait expires.
        output.print("<waitfor ");
        printAttribute("maxwait", "10");
        printSpace();
        printAttribute("maxwaitunit", "second");
        output.print(">");
        
        printNewLine();
        printTab(3);
        output.print("<available ");
        printAttribute("file", "temp/temp1.jar");
        output.print("/>");
        
        printNewLine();
        printTab(2);
        output.print("</waitfor>");

        printNewLine();
        printTab(2);
        output.print("<waitfor ");
        printAttribute("maxwait", "5");
        printSpace();
        printAttribute("maxwaitunit", "second");
        output.print(">");
        
        printNewLine();
        printTab(3);
        output.print("<available ");
        printAttribute("file", "deployed-ejb.jar");
        output.print("/>");
        
        printNewLine();
        printTab(2);
        output.print("</waitfor>");

        printNewLine();
        printTab(1);
        output.print("</target>");
        printNewLine();
    }

    /**
     * make-ejb-jar depends on make-temp, copies the manifest into temp, runs pre-update-manifest,
     * then antcalls both jar targets. One of those targets has "unless" and the other "if" on
     * includeSource, so exactly one of them runs, and both write temp/ejb-jar.jar.
     */
    private void generateMakeEjbJarTarget(IProject project) {
        printNewLine();
        printTab(1);
        output.print("<target ");
        printAttribute("name", "make-ejb-jar");
        printSpace();
        printAttribute("depends", "make-temp");
        output.print(">");
        
        generatePreUpdateManifestCall(project);
        generateEjbJarAntCallTask();

        printTab(1);
        output.print("</target>");
        printNewLine();

        printNewLine();
        printTab(1);
        output.print("<target ");
        printAttribute("name", "make-bin-ejb-jar");
        printSpace();
        // Runs only when the includeSource property is not set, which is the default when Ant is
        // invoked without it.
        printAttribute("unless", "includeSource");
        output.print(">");
        
        JarTask jarTask = generateJarTask(project, false);
        printJarTask(jarTask);

        printTab(1);
        output.print("</target>");
        printNewLine();

        printNewLine();
        printTab(1);
        output.print("<target ");
        printAttribute("name", "make-src-ejb-jar");
        printSpace();
        // Runs only when includeSource is set, for example through ant -DincludeSource=true.
        printAttribute("if", "includeSource");
        output.print(">");
        
        jarTask = generateJarTask(project, true);
        printJarTask(jarTask);

        printTab(1);
        output.print("</target>");
        printNewLine();
    }

    /**
     * Both antcalls run every time. The if and unless conditions on the called targets decide
     * which one does any work.
     */
    private void generateEjbJarAntCallTask() {
        printNewLine();
        printTab(2);
        output.print("<antcall ");
        printAttribute("target", "make-bin-ejb-jar");
        output.print(">");
        printNewLine();
        printTab(2);
        output.print("</antcall>");
        printNewLine();
        
        printTab(2);
        output.print("<antcall ");
        printAttribute("target", "make-src-ejb-jar");
        output.print(">");
        printNewLine();
        printTab(2);
        output.print("</antcall>");
        printNewLine();
    }

    /**
     * Builds an in-memory model of the jar task. It holds META-INF from the project root for a
     * root-manifest project, the compiled classes, either the descriptor files or the project
     * files, and, with source, every source folder. Filesets are written in the order they are
     * added here.
     */
    private JarTask generateJarTask(IProject project, boolean includeSource){
        JarTask jarTask = new JarTask();
        jarTask.setJarFile("temp/ejb-jar.jar");
        
        String manifest = TEMP_MANIFEST_FILE;
        jarTask.setManifest(manifest);

        // A project with a root META-INF keeps its manifest and descriptors there, so that folder
        // is packed as well.
        if (isWSDDProject(project)) {
            FileSetTask fileSetTask = new FileSetTask();
            fileSetTask.setBaseDir("${basedir}");
            fileSetTask.setExcludes(null);
            fileSetTask.setIncludes("META-INF/**");
            jarTask.addFileSet(fileSetTask);
        }

        //  add the class files
        FileSetTask fileSetTask = new FileSetTask();
        // getOutputFolder returns only the last segment of the output location. For example,
        // "/Proj/bin" gives "./bin", and "/Proj/build/classes" gives "./classes".
        fileSetTask.setBaseDir("./" + getOutputFolder(project));
        // Finder classes and any .java files copied into the output folder are kept out of the
        // jar.
        fileSetTask.setExcludes("**/*Finder.class,**/*.java");
        fileSetTask.setIncludes(null);
        jarTask.addFileSet(fileSetTask);

        //  add the plugin.xml
        fileSetTask = new FileSetTask();
        fileSetTask.setBaseDir(".");
        String includes = "ejbModule/META-INF/eejb_deploy.xml,ejbModule/META-INF/ejb-jar.xml,plugin.xml";
        // With source, this list replaces the descriptor list rather than adding to it.
        if(includeSource) {
            //  if exporting with source, add the project files as well
            includes = "plugin.xml,.project,.classpath,build.properties,.applicationProfile,.j2ee,.runtime";
        }
        fileSetTask.setIncludes(includes);
        fileSetTask.setExcludes(null);
        jarTask.addFileSet(fileSetTask);

        //  add the source files
        if(includeSource) {
            List sourceFolders = getSourceFolders(project);
            for(Iterator iterator = sourceFolders.iterator(); iterator.hasNext(); ) {
                // A fresh FileSetTask is needed for each folder because the jar task keeps a
                // reference to every fileset it is given.
                fileSetTask = new FileSetTask();
                String sourceFolder = (String)iterator.next();

                fileSetTask.setBaseDir(".");
                fileSetTask.setIncludes(sourceFolder + "/**/*");
                fileSetTask.setExcludes(null);
                jarTask.addFileSet(fileSetTask);
            }
        }

        return jarTask;
    }

    private List getSourceFolders(IProject project) {
        List sourceFolders = new ArrayList();
        IJavaProject javaProject = JavaCore.create(project);
        try {
            // The raw classpath is read, so variable and container entries stay unresolved. Only
            // the source entries matter here.
            List entries = Arrays.asList(javaProject.getRawClasspath());
            for(Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
                IClasspathEntry entry = (IClasspathEntry)iterator.next();
                // A source entry equal to the project path is skipped. The project segment is
                // dropped, for example "/Proj/src/main" gives "src/main". A JavaModelException
                // yields an empty list, so no source filesets are added.
                if(entry.getEntryKind() == IClasspathEntry.CPE_SOURCE && !entry.getPath().equals(javaProject.getPath())) {
                    sourceFolders.add(entry.getPath().removeFirstSegments(1).toString());
                }
            }
        }
        catch (JavaModelException exception) {
        }
        return sourceFolders;
    }

    /**
     * Copies the current manifest into temp/MANIFEST.MF, then calls pre-update-manifest with the
     * absolute filesystem path of that copy. printAttributeQ wraps the path in quote entities, so
     * a path with spaces stays one token when it is expanded into the called target's arg line.
     */
    private void generatePreUpdateManifestCall(IProject project) {
        printNewLine();
        printTab(2);
        output.print("<copy ");
        // The manifest comes from the root META-INF when one exists, otherwise from the output
        // folder, for example "./bin/META-INF/MANIFEST.MF".
        printAttribute("file", isWSDDProject(project) ? "./" + "META-INF/MANIFEST.MF" : "./" + getOutputFolder(project) + "/META-INF/MANIFEST.MF");
        printSpace();
        printAttribute("tofile", TEMP_MANIFEST_FILE);
        output.print("/>");
        
        printNewLine();
        printTab(2);
        output.print("<antcall ");
        printAttribute("target", "pre-update-manifest");
        output.print(">");
        
        printNewLine();
        printTab(3);
        output.print("<param ");
        printAttribute("name", "pre.manifest.mf");
        printSpace();
        printAttributeQ("value", project.getFile("temp/MANIFEST.MF").getLocation().toString());
        output.print("/>");
        
        printNewLine();
        printTab(2);
        output.print("</antcall>");
        printNewLine();
    }

    private void generateCleanTarget() {
        // One DeleteTask is reused by changing its directory name between prints. This works
        // because each print reads the name straight away.
        DeleteTask deleteTask = new DeleteTask();

        printNewLine();
        printTab(1);
        output.print("<target ");
        printAttribute("name", "clean");
        output.print(">");
        printNewLine();

        deleteTask.setDirectoryName("temp");
        printDeleteTask(deleteTask);
        deleteTask.setDirectoryName("tempfiles");
        printDeleteTask(deleteTask);

        printTab(1);
        output.print("</target>");
        printNewLine();
    }

    /**
     * make-temp deletes and then recreates temp and tempfiles, so each build starts with empty
     * working folders.
     */
    private void generateMakeTempTarget() {
        DeleteTask deleteTask = new DeleteTask();
        MkdirTask mkdirTask = new MkdirTask();

        printNewLine();
        printTab(1);
        output.print("<target ");
        printAttribute("name", "make-temp");
        output.print(">");
        printNewLine();

        deleteTask.setDirectoryName("temp");
        printDeleteTask(deleteTask);
        deleteTask.setDirectoryName("tempfiles");
        printDeleteTask(deleteTask);

        mkdirTask.setDirectoryName("temp");
        printMkdirTask(mkdirTask);
        mkdirTask.setDirectoryName("tempfiles");
        printMkdirTask(mkdirTask);

        printTab(1);
        output.print("</target>");
        printNewLine();
    }

    /**
     * The init target holds only property definitions. Every later target reads them through
     * depends or through antcall, which inherits properties.
     */
    private void generateInitTarget(IProject project) {
        // Print the init target for the ant build for eclipse.
        printNewLine();
        printTab(1);
        output.print("<target ");
        printAttribute("name", "init");
        output.print(">");
        printNewLine();

        printProperty("environment", "env");
        printPropertyQ("dtd.dir", TxnPlugin.getPluginFilePath("com.ibm.wtp.j2ee", "dtds"));
        // Generating the build script rewrites the project's manifest right now, not
        // when Ant runs, because updateManifest merges deployed-ejb.jar into Bundle-ClassPath
        // before the path is printed. For a project whose manifest lives only under the output
        // folder, that copy is the one rewritten.
        printPropertyQ("deployed.jar", updateManifest(project));
        // manifest.mf always names META-INF/MANIFEST.MF at the project root, whichever copy
        // updateManifest rewrote.
        printPropertyQ("manifest.mf", project.getFile("META-INF/MANIFEST.MF").getLocation().toString());
        printPropertyQ("plugin.xml", project.getFile("plugin.xml").getLocation().toString());
        // The finder source folder is project-relative; getFinderSourceFolder explains how it is
        // found.
        printPropertyQ("finders.dir", getFinderSourceFolder(project));
        printProperty("deployment.xml.file", "ejbModule/META-INF/eejb_deploy.xml");
        printPropertyQ("deployment.xml.schema", TxnPlugin.getPluginFilePath("com.ibm.pvc.tools.txncontainer", "eejb_deployment.xsd"));
        // The jar built by make-ejb-jar comes first, joined to the project's EJB classpath by the
        // platform path separator, ":" on Unix or ";" on Windows.
        printPropertyQ("tool.classpath", "temp/ejb-jar.jar" + System.getProperty("path.separator") + ESEJBArgsBean.getEJBClasspathString(project));
        printPropertyQ("compiler", "use-jdt-compiler");
        printProperty("database.mode", "DB2e");
        // Ant expands ${...} when a property is set, so every property referenced here must be
        // defined earlier in this target, as it is.
        printProperty("end-to-end.args", "-cmpJar=temp/ejb-jar.jar -bmpJar=temp/temp1.jar -dtdDir=${dtd.dir} -deployedJar=${deployed.jar} " +
            "-findersRootDir=${finders.dir} -deploymentXMLFile=${deployment.xml.file} -deploymentXMLSchemaFile=${deployment.xml.schema} -classpath=${tool.classpath}  " +
            "-dbType=${database.mode} -compiler=${compiler}");

        printTab(1);
        output.print("</target>");
        printNewLine();
    }

    /**
     * Name and value are written verbatim with no XML escaping. Callers must pass text that is
     * already valid inside a double-quoted attribute, as printPropertyQ does with its entities.
     */
    private void printProperty(String name, String value){
        printTab(2);
        output.print("<property ");

        output.print("name=\"");
        output.print(name);
        output.print("\"");

        printSpace();
        output.print("value=\"");
        output.print(value);
        output.print("\"/>");
        printNewLine();
    }

    private void printPropertyQ(String name, String value){
        // Wraps the value in &#x22; entities, which the XML parser turns back into double quotes.
        // A path with spaces then stays one token when ${...} is expanded into an <arg line>, as
        // in end-to-end.args. For example, C:/My Work/x.jar becomes "C:/My Work/x.jar".
        StringBuffer sb=new StringBuffer("&#x22;");
        sb.append(value);
        sb.append("&#x22;");
        printProperty(name, sb.toString());
    }
    /**
     * Same quoting as printPropertyQ, but for a task attribute. It is used for the pre.manifest.mf
     * param so a path with spaces survives the arg line.
     */
    private void printAttributeQ(String name, String value){
        StringBuffer sb=new StringBuffer("&#x22;");
        sb.append(value);
        sb.append("&#x22;");
        printAttribute(name, sb.toString());
    }

    /**
     * Writes name="value" with no leading or trailing space. Callers insert printSpace between
     * attributes.
     */
    private void printAttribute(String name, String value){
        output.print(name);
        output.print("=\"");
        output.print(value);
        output.print("\"");
    }

    private void printJavaTask(JavaTask javaTask, IProject project){
        printNewLine();
        printTab(2);
        output.print("<java ");
        printAttribute("classname", javaTask.getClassName());
        printSpace();
        printAttribute("failonerror", javaTask.getFailOnError());
        printSpace();
        printAttribute("fork", javaTask.getToFork());
        output.print(">");
        printNewLine();

        printTab(2);
        output.print("<classpath>");

        String[] classpathElements = new String[3];
        classpathElements[0] = TxnPlugin.getPluginFilePath("com.ibm.pvc.txncontainer.common", "txncontainer_common.jar");
        classpathElements[1] = TxnPlugin.getPluginFilePath("com.ibm.pvc.tools.txncontainer", "txncontainer_tools.jar");

        printPathElement(classpathElements[0]);
        printPathElement(classpathElements[1]);

        String[] cpath = getCompilerClasspath(project);
        printPathElement(cpath);

        printNewLine();
        printTab(2);
        output.print("</classpath>");
        printNewLine();

        if (System.getProperty("os.name").indexOf("Windows") != -1) {
            printEnvironmentVariable("JAVA_HOME", "");
        }
        else if (System.getProperty("os.name").equals("Linux")) {
            printEnvironmentVariable("java.home", "");
        }

        printJvmArg("delete.emitted.files", javaTask.getDeleteEmittedFiles());
        printJvmArg("java.io.tmpdir", javaTask.getTempDirectory());

        printJavaArg("line", javaTask.getArguments());

        printTab(2);
        output.print("</java>");
        printNewLine();
    }

    /**
     * No failonerror or fork attribute is written, so Ant's defaults apply: UpdateManifest runs
     * inside Ant's own JVM, and a failure there does not stop the build.
     */
    private void printUpdateManifestTask(JavaTask javaTask, String[] classpathElements){
        printNewLine();
        printTab(2);
        output.print("<java ");
        printAttribute("classname", javaTask.getClassName());
        printSpace();
        output.print(">");
        printNewLine();

        printTab(2);
        output.print("<classpath>");

        printPathElement(classpathElements);

        printNewLine();
        printTab(2);
        output.print("</classpath>");
        printNewLine();

        printJavaArg("line", javaTask.getArguments());

        printTab(2);
        output.print("</java>");
        printNewLine();
    }

    /**
     * Writes a java task that has a classpath, per-OS env entries, system properties and one arg
     * line. The jvm attribute is honoured by Ant only when fork is enabled, and
     * generateMakeDeployJarTarget sets fork to yes.
     */
    private void printJavaTask(JavaTask javaTask, String[] classpathElements, IProject project){
        printNewLine();
        printTab(2);
        output.print("<java ");
        printAttribute("classname", javaTask.getClassName());
        printSpace();
        printAttribute("failonerror", javaTask.getFailOnError());
        printSpace();
        printAttribute("fork", javaTask.getToFork());
        // The deploy runs on the same JRE as the direct deploy (ESDeployAction), not on the IDE's own
        printSpace();
        printAttribute("jvm", ESDeployAction.getJavaExeFile());
        output.print(">");
        printNewLine();

        printTab(2);
        output.print("<classpath>");

        printPathElement(classpathElements);

        printNewLine();
        printTab(2);
        output.print("</classpath>");
        printNewLine();

        // The os.name test is a substring match for Windows but an exact match for Linux. Any
        // other system gets no env element.
        if (System.getProperty("os.name").indexOf("Windows") != -1) {
            printEnvironmentVariable("JAVA_HOME", "");
        }
        else if (System.getProperty("os.name").equals("Linux")) {
            printEnvironmentVariable("java.home", "");
        }

        printJvmArg("delete.emitted.files", javaTask.getDeleteEmittedFiles());
        printJvmArg("java.io.tmpdir", javaTask.getTempDirectory());
        // Sets the container's console log writer to report errors only during the deploy run.
        printJvmArg("eejb.logging.logwriters","com.ibm.pvc.txncontainer.internal.util.logger.ConsoleLogWriter=error");
        // As for the direct deploy: the in-process compiler reads these folders, which a JRE from Java 9 on lacks
        printJvmArg("java.ext.dirs", "");
        printJvmArg("java.endorsed.dirs", "");

        printJavaArg("line", javaTask.getArguments());

        printTab(2);
        output.print("</java>");
        printNewLine();
    }

    /**
     * Writes a self-closing mkdir element; the directory name is written verbatim.
     */
    private void printMkdirTask(MkdirTask mkdirTask){
        printTab(2);
        output.print("<mkdir ");
        printAttribute("dir", mkdirTask.getDirectoryName());
        output.print("/>");
        printNewLine();
    }

    /**
     * Each fileset writes only its non-null attributes, each followed by a space. For example,
     * base "." with includes "plugin.xml" gives dir="." includes="plugin.xml" />.
     */
    private void printJarTask(JarTask jarTask){
        printNewLine();
        printTab(2);
        output.print("<jar ");
        printAttribute("jarFile", jarTask.getJarFile());
        printSpace();
        printAttribute("manifest", jarTask.getManifest());
        output.print(">");

        Object[] fileSets = jarTask.getFileSets().toArray();
        for (int i = 0; i < fileSets.length; i++){
            printNewLine();
            printTab(3);
            output.print("<fileset ");

            FileSetTask fileSetTask = (FileSetTask) fileSets[i];

            if(fileSetTask.getBaseDir() != null) {
                printAttribute("dir", fileSetTask.getBaseDir());
                printSpace();
            }
            if(fileSetTask.getIncludes() != null) {
                printAttribute("includes", fileSetTask.getIncludes());
                printSpace();
            }
            if(fileSetTask.getExcludes() != null) {
                printAttribute("excludes", fileSetTask.getExcludes());
                printSpace();
            }

            output.print("/>");
        }

        printNewLine();
        printTab(2);
        // println ends this line with the platform line separator, while the other helpers write
        // "\n".
        output.println("</jar>");
    }

    /**
     * Deletes a whole directory tree by its dir attribute; the name is written verbatim.
     */
    private void printDeleteTask(DeleteTask deleteTask){
        printTab(2);
        output.print("<delete ");
        printAttribute("dir", deleteTask.getDirectoryName());
        output.print("/>");
        printNewLine();
    }

    private void printJavaArg(String name, String value){
        printTab(2);
        output.print("<arg ");
        printAttribute(name, value);
        output.print("/>");
        printNewLine();
    }

    /**
     * Writes an env element with key and value written verbatim. An empty value is emitted as
     * value="".
     */
    private void printEnvironmentVariable(String key, String value) {
        printTab(2);
        output.print("<env ");

        output.print("key=\"");
        output.print(key);
        output.print("\"");

        printSpace();
        output.print("value=\"");
        output.print(value);
        output.print("\"/>");
        printNewLine();
    }

    /**
     * For example, ("java.io.tmpdir", "tempfiles") gives <jvmarg
     * value="-Djava.io.tmpdir=tempfiles"/>, and an empty value gives "-Djava.ext.dirs=".
     */
    private void printJvmArg(String name, String value){
        printTab(2);
        output.print("<jvmarg ");
        printAttribute("value", "-D" + name + "=" + value);
        output.print("/>");
        printNewLine();
    }

    private void printPathElement(String location){
        printNewLine();
        printTab(3);
        output.print("<pathelement ");
        printAttribute("location", location);
        output.print("/>");
    }

    /**
     * Null slots are skipped. getCompilerClasspath leaves a null slot for every classpath entry
     * that is not a jar.
     */
    private void printPathElement(String[] locations){
        for (int i = 0; i < locations.length; i++) {
            if (locations[i] != null) {
                printNewLine();
                printTab(3);
                output.print("<pathelement ");
                printAttribute("location", locations[i]);
                output.print("/>");
            }
        }
    }

    /**
     * The ejb-name is always written. jndi-name and the remote deployed names appear only when a
     * remote home exists, and jndi-local-name and the local names only when a local home exists.
     * Deployed names are "IBM" plus the simple class name, so a home example.AccountHome gives
     * IBMAccountHome. The package comes from the bean class, followed by a placeholder jdbc-bean
     * and one ejbivar per CMP field.
     */
    private void printCMPEntityTag(EntityDD entity){
        printTab(1);
        output.print("<entity>");
        printNewLine();
        printEjbName(entity.getEJBName());
        if (entity.getHome() != null) {
            printJndiName(entity.getEJBName());
        }
        if (entity.getLocalHome() != null) {
            // The local JNDI name is the EJB name with a LOCAL_ prefix, so Account gives
            // LOCAL_Account.
            printLocalJndiName("LOCAL_" + entity.getEJBName());
        }
        printDeploymentPkg(getDeploymentPkg(entity.getEJBClassName()));
        if (entity.getHome() != null) {
            printDeploymentBean("IBM" + getDeploymentClass(entity.getRemote()));
            printDeploymentHome("IBM" + getDeploymentClass(entity.getHome()));
        }
        if (entity.getLocalHome() != null) {
            printLocalDeploymentBean("IBM" + getDeploymentClass(entity.getLocal()));
            printLocalDeploymentHome("IBM" + getDeploymentClass(entity.getLocalHome()));
        }
        printJDBCBeanInfo();
        printCMPFields(entity.getCMPFieldNames());
        printTab(1);
        output.print("</entity>");
        printNewLine();
    }

    /**
     * Same naming rules as the CMP tag, but inside bmp-entity and without the jdbc-bean or CMP
     * field entries.
     */
    private void printBMPEntityTag(EntityDD entity){
        printTab(1);
        output.print("<bmp-entity>");
        printNewLine();
        printEjbName(entity.getEJBName());
        if (entity.getHome() != null) {
            printJndiName(entity.getEJBName());
        }
        if (entity.getLocalHome() != null) {
            printLocalJndiName("LOCAL_" + entity.getEJBName());
        }
        printDeploymentPkg(getDeploymentPkg(entity.getEJBClassName()));
        if (entity.getHome() != null) {
            printDeploymentBean("IBM" + getDeploymentClass(entity.getRemote()));
            printDeploymentHome("IBM" + getDeploymentClass(entity.getHome()));
        }
        if (entity.getLocalHome() != null) {
            printLocalDeploymentBean("IBM" + getDeploymentClass(entity.getLocal()));
            printLocalDeploymentHome("IBM" + getDeploymentClass(entity.getLocalHome()));
        }

        printTab(1);
        output.print("</bmp-entity>");
        printNewLine();
    }

    /**
     * Same naming rules as the entity tags, written inside an ssb element.
     */
    private void printSessionTag(SessionDD session){
        printTab(1);
        output.print("<ssb>");
        printNewLine();
        printEjbName(session.getEJBName());
        if (session.getHome() != null) {
            printJndiName(session.getEJBName());
        }
        if (session.getLocalHome() != null) {
            printLocalJndiName("LOCAL_" + session.getEJBName());
        }
        printDeploymentPkg(getDeploymentPkg(session.getEJBClassName()));
        if (session.getHome() != null) {
            printDeploymentBean("IBM" + getDeploymentClass(session.getRemote()));
            printDeploymentHome("IBM" + getDeploymentClass(session.getHome()));
        }
        if (session.getLocalHome() != null) {
            printLocalDeploymentBean("IBM" + getDeploymentClass(session.getLocal()));
            printLocalDeploymentHome("IBM" + getDeploymentClass(session.getLocalHome()));
        }

        printTab(1);
        output.print("</ssb>");
        printNewLine();
    }

    /**
     * Writes a cmr block with placeholder package, data source and table names. Relationships are
     * de-duplicated by external id, keeping the first one seen, so ids R1, R2, R1 give two
     * link-table tags. HashMap iteration order is unspecified, so the tags may not follow the
     * descriptor's order.
     */
    private void printLinkTableTags(Relationships relationships){
        printTab(1);
        output.print("<cmr>");
        printNewLine();

        printTab(2);
        output.print("<deployment-package>");
        output.print("DEPLOYED-PACKAGE-NAME");
        output.print("</deployment-package>");
        printNewLine();

        //  remove duplicates
        HashMap map = new HashMap();
        for(Iterator iterator = relationships.getRelationshipIterator(); iterator.hasNext(); ) {
            Relationship next = (Relationship)iterator.next();
            String key = next.getExternalId();
            if(!map.containsKey(key))
                map.put(key, next);
        }

        for(Iterator iterator = map.values().iterator(); iterator.hasNext(); ) {
            Relationship next = (Relationship)iterator.next();
            printTab(2);
            output.print("<link-table ");
            printAttribute("relationship-id", next.getExternalId());
            printSpace();
            printAttribute("datasource-name", "DATASOURCE_NAME");
            printSpace();
            printAttribute("table-name", "TABLE_NAME");
            output.print("/>");
            printNewLine();
        }

        printTab(1);
        output.print("</cmr>");
        printNewLine();
    }

    private void printDeploymentHome(String deploymentHome){
        printTab(2);
        output.print("<deployed-home-name>");
        output.print(deploymentHome);
        output.print("</deployed-home-name>");
        printNewLine();
    }

    private void printLocalDeploymentHome(String deploymentHome){
        printTab(2);
        output.print("<deployed-local-home-name>");
        output.print(deploymentHome);
        output.print("</deployed-local-home-name>");
        printNewLine();
    }

    private void printDeploymentBean(String deploymentBean){
        printTab(2);
        output.print("<deployed-bean-name>");
        output.print(deploymentBean);
        output.print("</deployed-bean-name>");
        printNewLine();
    }

    private void printLocalDeploymentBean(String deploymentBean){
        printTab(2);
        output.print("<deployed-local-object-name>");
        output.print(deploymentBean);
        output.print("</deployed-local-object-name>");
        printNewLine();
    }

    private void printDeploymentPkg(String deploymentPkg){
        printTab(2);
        output.print("<deployment-package>");
        output.print(deploymentPkg);
        output.print("</deployment-package>");
        printNewLine();
    }

    private void printJndiName(String jndiName){
        printTab(2);
        output.print("<jndi-name>");
        output.print(jndiName);
        output.print("</jndi-name>");
        printNewLine();
    }

    private void printLocalJndiName(String jndiName){
        printTab(2);
        output.print("<jndi-local-name>");
        output.print(jndiName);
        output.print("</jndi-local-name>");
        printNewLine();
    }

    /**
     * Each of these element printers writes its text content verbatim, indented two tabs, and ends
     * with a newline.
     */
    private void printEjbName(String ejbName){
        printTab(2);
        output.print("<ejb-name>");
        output.print(ejbName);
        output.print("</ejb-name>");
        printNewLine();
    }

    /**
     * The loop counts up to the set's size and calls next once per pass, so each field is printed
     * once in the set's iteration order. Every field gets the COLUMN_NAME placeholder.
     */
    private void printCMPFields(Set CMPFiles){
        Iterator iterator = CMPFiles.iterator();
        for(int count = 0; count < CMPFiles.size(); count++) {
            printTab(2);
            output.print("<ejbivar ");
            printAttribute("dbColumnName", "COLUMN_NAME");
            output.print(">");
            printNewLine();

            printTab(3);
            output.print("<cmp-field>");
            output.print("<field-name>");
            output.print(iterator.next());
            output.print("</field-name>");
            output.print("</cmp-field>");
            printNewLine();

            printTab(2);
            output.print("</ejbivar>");
            printNewLine();
        }
    }

    /**
     * Writes fixed placeholder values that the user replaces by hand. printHelp's comment block
     * has one message line for each of these placeholders.
     */
    private void printJDBCBeanInfo(){
        printTab(2);
        output.print("<jdbc-bean ");
        printAttribute("abstract-finder-helper","FINDER_CLASS");
        printSpace();
        printAttribute("finder-helper", "FINDER_IMPL");
        printSpace();
        printAttribute("datasource-name", "DATASOURCE_NAME");
        printSpace();
        printAttribute("table-name", "TABLE_NAME");
        output.print(">");
        printNewLine();

        printTab(3);
        output.print("<deployed-class>");
        output.print("DEPLOYED_CLASS");
        output.print("</deployed-class>");
        printNewLine();

        printTab(2);
        output.print("</jdbc-bean>");
        printNewLine();
    }

    /**
     * The help text is written inside an XML comment, so the message strings must not contain
     * "--".
     */
    private void printHelp(){
        printNewLine();
        printTab(2);
        output.println("<!-- " + Messages.getString("Help.header"));
        printTab(3);
        output.println(Messages.getString("Help.finderclass"));
        printTab(3);
        output.println(Messages.getString("Help.finderimpl"));
        printTab(3);
        output.println(Messages.getString("Help.datasourcename"));
        printTab(3);
        output.println(Messages.getString("Help.tablename"));
        printTab(3);
        output.println(Messages.getString("Help.deployedclass"));
        printTab(3);
        output.println(Messages.getString("Help.columnname"));
        printTab(2);
        output.println("-->");
        printNewLine();
    }

    private void printSpace(){
        output.print(" ");
    }

    private void printTab(int count){
        for(int i = 0; i < count; i++){
            output.print("\t");
        }
    }

    /**
     * Always writes "\n", whatever the platform's line separator.
     */
    private void printNewLine(){
        output.print("\n");
    }

    /**
     * Returns an array one slot longer than the resolved classpath. A slot holds the entry's path
     * only if that path contains ".jar" anywhere, otherwise it stays null, and the last slot holds
     * jdtcore.jar from the org.eclipse.jdt.core plug-in. For example, entries /Proj/src and
     * /lib/a.jar give [null, "/lib/a.jar", <jdtcore path>]. Any failure is logged and null is
     * returned.
     */
    private String[] getCompilerClasspath(IProject project){
        try {
            //  get entries
            IJavaProject javaProject = JavaCore.create(project);
            // false asks JDT to throw on an unresolvable entry rather than skip it, and that
            // exception is caught below.
            IClasspathEntry[] entries = javaProject.getResolvedClasspath(false);
            String[] locations = new String[entries.length + 1];

            //  get all jars on classpath
            for(int i = 0; i < entries.length; i++) {
                if(entries[i].getPath().toString().indexOf(".jar") != -1) {
                    locations[i] = entries[i].getPath().toString();
                }
            }

            //  add compiler jar
            locations[entries.length] = TxnPlugin.getPluginFilePath("org.eclipse.jdt.core", "jdtcore.jar");

            return locations;
        }
        catch (Throwable e) {
        	BundleContext context = TxnPlugin.getBundleContext();
			String message = MessageFormat.format(Messages.getString("Error.dependencyJars"), null);
			IStatus status = new Status(IStatus.ERROR, context.getBundle().getSymbolicName(), 0, message, e);
			Platform.getLog(context.getBundle()).log(status);	
			return null;
        }
    }

    private String getFinderSourceFolder(IProject project){
        String folder = null;
        boolean gotFolder = false;

        try {
            // The helper's class name is searched for as a declaration first, because that folder
            // is where the generated finder sources belong.
            String abstractFinderHelper = getAnyAbstractFinderHelper(project);
    		if (abstractFinderHelper!=null)
    			folder = searchForSrcFolder(project,abstractFinderHelper,IJavaSearchConstants.DECLARATIONS);
            if ( folder == null )
            	folder = searchForSrcFolder(project, "com.ibm.pvc.txncontainer.BaseJDBCFinder", IJavaSearchConstants.REFERENCES);
            // Fallback order is: the source folder that declares a CMP bean's abstract finder
            // helper, then one that references BaseJDBCFinder, then the project-relative path of
            // the first resolved source entry, and finally "". For example, "/Proj/src/main" gives
            // "src/main".
            if ( folder == null ) { //We have exhausted two ways to find code.  Default to the first source directory
                //  get the project
                IJavaProject javaProject = JavaCore.create(project);

                //  get entries
                IClasspathEntry[] entries = javaProject.getResolvedClasspath(false);
                // The loop stops at the first source entry, so later source folders are never
                // considered.
                for(int i = 0; i < entries.length && !gotFolder; i++) {
                    if(entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
                        if (!gotFolder) {
                            gotFolder = true;
                            //  strip out the beginning path
                            folder = entries[i].getPath().removeFirstSegments(1).toString();
                        }
                    }
                }
                if (!gotFolder)
                    folder = "";
            }
        }
        catch (Throwable e) {
        	BundleContext context = TxnPlugin.getBundleContext();
			String message = MessageFormat.format(Messages.getString("Error.projectsourcefolder"), null);
			IStatus status = new Status(IStatus.ERROR, context.getBundle().getSymbolicName(), 0, message, e);
			Platform.getLog(context.getBundle()).log(status);	
        	// Any failure, including a failed search, yields "" so the finders.dir property is
        	// still written.
        	folder = "";
        }

        return folder;
    }

	/**
	 * @param project
	 * @return An abstract finder helper defined in the EJB in the given project or null if none is found.
	 */
	private String getAnyAbstractFinderHelper(IProject project) {
		// Returns the first non-blank abstract finder helper among the CMP entity beans, in the
		// order the edit model lists them. A blank value is treated as none, and the search moves
		// on to the next bean.
		String finderHelper = null;
		EejbEditModel model = new EejbEditModel(project);
		for (Iterator it=model.getAllBeans().iterator();it.hasNext() && finderHelper==null;){
			Object o = it.next();
			EnterpriseBeanType bt = (o instanceof EnterpriseBeanType) ? (EnterpriseBeanType) o : null;
			if (bt!=null && bt.isContainerManagedEntity()){
				// The cast to EntityType depends on isContainerManagedEntity having returned true.
				// The untrimmed value is returned when it is not blank.
				finderHelper = ((EntityType)bt).getJdbcBean().getAbstractFinderHelper();
				if(finderHelper.trim().equals(""))
					finderHelper = null;
			}
		}
		return finderHelper;
	}

	/**
	 * Attempt to find the java source folder which has a match for the
	 * given type pattern.
	 * @param project Project to search.
	 * @param pattern Type name pattern to search for.
	 * @param limitTo Kind of matches to search for (declarations or references).
	 * @return The project relative folder of the first non-archive package fragment root with a match, or null if not found.
	 * @throws CoreException When search fails.
	 */
	private String searchForSrcFolder(IProject project, String pattern, int limitTo) throws CoreException {
		String folder = null;
		// R_PATTERN_MATCH lets the pattern use * and ? wildcards, and the match is case-sensitive.
		// The search runs synchronously with no progress monitor.
		SearchPattern baseFinderPattern = SearchPattern.createPattern(pattern, 0, limitTo, SearchPattern.R_PATTERN_MATCH|SearchPattern.R_CASE_SENSITIVE);
		IJavaProject javaProject = JavaCore.create(project);
		IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] { javaProject });
		SearchRequestAndSaver saver = new SearchRequestAndSaver(this);
		SearchEngine engine = new SearchEngine();
		engine.search(
			    baseFinderPattern,
			    new SearchParticipant[] {SearchEngine.getDefaultSearchParticipant()},
			    scope,
			    saver,
			    null);
		SearchMatch[] matches = saver.getMatches();
		// Each match is walked up its parents to its package fragment root, and archive roots are
		// skipped. The first source root found wins, for example a root at /Proj/ejbModule gives
		// "ejbModule".
		for (int i=0; i<matches.length && folder == null; i++){
			Object o = matches[i].getElement();
			IJavaElement element = null;
			if (o instanceof IJavaElement) {
				element = (IJavaElement)o;
			}
			while (element!=null && !(element instanceof IPackageFragmentRoot)){
				element = element.getParent();
			}
			if (element!=null){
				IPackageFragmentRoot root = (IPackageFragmentRoot)element;
				if (!root.isArchive()) {
					IResource res = root.getUnderlyingResource();
					folder = res.getProjectRelativePath().toString();
				}
			}
		}
		return folder;
	}

    /**
     * Keeps only the text after the last '/' of the output location, so "/Proj/bin" gives "bin".
     * Failures are logged and null is returned.
     */
    private String getOutputFolder(IProject project){
        String folder = null;

        try {
            //  get the project
            IJavaProject javaProject = JavaCore.create(project);

            //  get entries
            IPath path = javaProject.getOutputLocation();

            //  strip out the beginning path
            int index = path.toString().lastIndexOf('/');
            folder = path.toString().substring(index + 1);
        }
        catch (Throwable e) {
        	BundleContext context = TxnPlugin.getBundleContext();
			String message = MessageFormat.format(Messages.getString("Error.projectoutputfolder"), null);
			IStatus status = new Status(IStatus.ERROR, context.getBundle().getSymbolicName(), 0, message, e);
			Platform.getLog(context.getBundle()).log(status);
			return null;
        }

        return folder;
    }

    /**
     * The manifest is read through the workspace, deployed-ejb.jar is merged into its
     * Bundle-ClassPath, and the result is written back through java.io to the same relative path.
     * The method returns the absolute path of deployed-ejb.jar at the project root, or null after
     * logging a failure.
     */
    private String updateManifest(IProject project){
        IFile deployedEJB;
        String location = null;

        try {
            //  get the manifest file
            IFile manifest;
            if(isWSDDProject(project)) {
                manifest = project.getFile("META-INF/MANIFEST.MF");
            }
            else {
                manifest = project.getFile(getOutputFolder(project) + "/" + "META-INF/MANIFEST.MF");
            }
            InputStream manifestInputStream = manifest.getContents();

            //  modify the manifest file
            Vector names = new Vector();
            names.add("deployed-ejb.jar");

            ManifestManager manager;
            try {
                manager = new ManifestManager(manifestInputStream, true);
                manager.mergeAttributeValues("Bundle-ClassPath", names);
            }
            finally {
                // The input stream is closed before the same file is reopened for writing.
                manifestInputStream.close();
            }

            //  write out the new manifest
            OutputStream stream = null;
            if(isWSDDProject(project)) {
            	stream = new FileOutputStream(new File(project.getLocation().toString() + "/" + "META-INF/MANIFEST.MF"));
            }
            else {
            	stream = new FileOutputStream(new File(project.getLocation().toString() + "/" + getOutputFolder(project) + "/" + "META-INF/MANIFEST.MF"));
            }
            try {
                manager.save(stream);
            }
            finally {
                stream.close();
            }

            // deployed-ejb.jar does not have to exist yet. getLocation computes its path from the
            // project location either way.
            deployedEJB = project.getFile("deployed-ejb.jar");

            //  get the location
            location = deployedEJB.getLocation().toString();
        }
        catch (Throwable e) {
        	BundleContext context = TxnPlugin.getBundleContext();
			String message = MessageFormat.format(Messages.getString("Error.projectmanifest"), null);
			IStatus status = new Status(IStatus.ERROR, context.getBundle().getSymbolicName(), 0, message, e);
			Platform.getLog(context.getBundle()).log(status);
			return null;
        }

        return location;
    }

    /**
     * Opening and closing the contents is the existence test. A missing file, an out-of-sync
     * resource or any other failure gives false.
     */
    private boolean hasManifest(IProject project) {
        boolean hasManifest;

        try {
            IFile manifest = null;
            if(isWSDDProject(project)) {
                manifest = project.getFile("META-INF/MANIFEST.MF");
            }
            else {
                manifest = project.getFile(getOutputFolder(project) + "/" + "META-INF/MANIFEST.MF");
            }
            InputStream stream = manifest.getContents();
            stream.close();
            hasManifest = true;
        }
        catch (Throwable e) {
            hasManifest = false;
        }

        return hasManifest;
    }

    private String getWSDDLocation() {
    	StringBuffer propertiesPath=new StringBuffer(200).
    		append(TxnPlugin.getPluginPath("com.ibm.pvc.tools.txncontainer")).
    		append(File.separatorChar).
    		append("..").
    		append(File.separatorChar).
    		append("..").
    		append(File.separatorChar).
    		append("..").
    		append(File.separatorChar);
    	IPath wsddPath = new Path (propertiesPath.toString());
    	if (wsddPath!=null){
    		IPath copy = wsddPath.append(new StringBuffer("..").append(File.separatorChar).append("wsdd5.0").toString());
    		File target = copy.toFile();
    		if (target.exists() && target.isDirectory()){
    			return copy.append("..").toOSString();
    		}else{
    			copy = wsddPath.append("wsdd5.0");
    			target = copy.toFile();
    			if (target.exists() && target.isDirectory()){
    				return copy.append("..").toOSString();
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * For example, "example.ejb.AccountBean" gives "example.ejb". A name with no dot makes
     * substring throw, and parseEJBDeploymentDescriptor's catch logs that.
     */
    private String getDeploymentPkg(String EJBClassName) {
        int lastIndex = EJBClassName.lastIndexOf('.');
        return EJBClassName.substring(0, lastIndex);
    }

    /**
     * For example, "example.ejb.AccountHome" gives "AccountHome". A name with no dot is returned
     * whole.
     */
    private String getDeploymentClass(String EJBClassName) {
        int lastIndex = EJBClassName.lastIndexOf('.');
        return EJBClassName.substring(lastIndex + 1);
    }

    /**
     * Reads ejb-jar.xml from the same place hasEJBDeploymentDescriptor probes and parses it
     * against the J2EE DTDs. Beans are written grouped as all CMP, then all BMP, then all session
     * beans, followed by the cmr block when the descriptor has relationships.
     */
    private void parseEJBDeploymentDescriptor(IProject project) {
        try {
            IFile ejbValue;
            if(isWSDDProject(project)) {
            	ejbValue = project.getFile("ejbModule/META-INF/ejb-jar.xml");
            }
            else {
                ejbValue = project.getFile(getOutputFolder(project) + "/" + "ejbModule/META-INF/ejb-jar.xml");
            }
            InputStream stream = ejbValue.getContents();
            try {

            DeploymentDescriptor descriptor = new DeploymentDescriptor(stream, true, TxnPlugin.getPluginFilePath("com.ibm.wtp.j2ee", "dtds"));
            Vector vectors = sortEJBs(descriptor.getBeanDDMap().values().iterator());

            //  print CMP
            Vector CMPBeans = (Vector) vectors.get(0);
            for(int count = 0; count < CMPBeans.size(); count++) {
                generateCMPEntityDeploymentTag((ComponentBeanDD) CMPBeans.get(count));
            }

            //  print BMP
            Vector BMPBeans = (Vector) vectors.get(1);
            for(int count = 0; count < BMPBeans.size(); count++) {
                generateBMPEntityDeploymentTag((ComponentBeanDD) BMPBeans.get(count));
            }

            //  print SSB
            Vector sessionBeans = (Vector) vectors.get(2);
            for(int count = 0; count < sessionBeans.size(); count++) {
                generateSessionDeploymentTag((ComponentBeanDD) sessionBeans.get(count));
            }

            //  print link tables
            Relationships r = descriptor.getRelationships();
            if (r != null) {
                generateLinkTableTags(r);
            }

            }
            finally {
                // The descriptor stream is closed even when printing a bean throws. The outer
                // catch then logs the failure.
                stream.close();
            }
        }
        catch (Throwable e) {
        	BundleContext context = TxnPlugin.getBundleContext();
			String message = MessageFormat.format(Messages.getString("Error.parsedeploymentdescriptor"), null);
			IStatus status = new Status(IStatus.ERROR, context.getBundle().getSymbolicName(), 0, message, e);
			Platform.getLog(context.getBundle()).log(status);			
        }
    }
    
    /**
     * Uses the same path choice as parseEJBDeploymentDescriptor, so a true result means the parser
     * will find the same file.
     */
    private boolean hasEJBDeploymentDescriptor(IProject project) {
        boolean hasManifest;

        try {
            IFile ejbValue = null;
            if(isWSDDProject(project)) {
                ejbValue = project.getFile("ejbModule/META-INF/ejb-jar.xml");
            }
            else {
                ejbValue = project.getFile(getOutputFolder(project) + "/" + "ejbModule/META-INF/ejb-jar.xml");
            }
            InputStream stream = ejbValue.getContents();
            stream.close();
            hasManifest = true;
        }
        catch (Throwable e) {
            hasManifest = false;
        }

        return hasManifest;
    }

    /**
     * Returns a Vector of exactly three Vectors, in the order CMP, BMP, session, which the caller
     * reads by index 0, 1 and 2. Beans whose type string is anything other than "cmp", "bmp" or
     * "ssb" are dropped.
     */
    private Vector sortEJBs(Iterator EJBs){
        Vector CMPBeans = new Vector();
        Vector BMPBeans = new Vector();
        Vector sessionBeans = new Vector();
        Vector vectors = new Vector();

        while(EJBs.hasNext()) {
            BeanDD bean = (BeanDD) EJBs.next();
            String beanType = bean.getBeanType().toString();

            if(beanType.equals("cmp")) {
                CMPBeans.add(bean);
            }
            else if(beanType.equals("bmp")) {
                BMPBeans.add(bean);
            }
            else if(beanType.equals("ssb")) {
                sessionBeans.add(bean);
            }
        }

        vectors.add(CMPBeans);
        vectors.add(BMPBeans);
        vectors.add(sessionBeans);

        return vectors;
    }

    /**
     * True when META-INF/MANIFEST.MF exists at the project root. This decides where the manifest
     * and ejb-jar.xml are read, and whether the root META-INF folder is packed into the jar.
     */
    private boolean isWSDDProject(IProject project) {
        if(project.getFile("META-INF/MANIFEST.MF").exists()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Joins the non-null entries with the platform path separator. On Unix, ["a.jar", null,
     * "jdt.jar"] gives "a.jar:jdt.jar". A separator is added after every non-null entry except the
     * last slot, so ["a.jar", null] gives "a.jar:".
     */
    private String convertToString(String[] paths){
        StringBuffer sb = new StringBuffer(500);
        for(int i = 0; i < paths.length; i++) {
            if(paths[i] != null && i != paths.length - 1){
                sb.append(paths[i]);
                sb.append(System.getProperty("path.separator"));
            }
            else if(paths[i] != null && i == paths.length - 1){
                sb.append(paths[i]);
            }
        }
        return sb.toString();
    }
    
}
