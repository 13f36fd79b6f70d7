package com.ibm.pvc.tools.bde.internal.util;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.pde.core.build.IBuild;
import org.eclipse.pde.core.build.IBuildEntry;
import org.eclipse.pde.core.build.IBuildModel;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginImport;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.PluginModelManager;
import org.eclipse.pde.internal.core.build.WorkspaceBuildModel;
import org.eclipse.pde.internal.core.bundle.WorkspaceBundleModel;
import org.eclipse.pde.internal.core.ibundle.IBundle;
import org.eclipse.pde.internal.core.ibundle.IBundleModel;
import org.eclipse.pde.internal.core.ibundle.IBundlePluginModelBase;
import org.eclipse.pde.internal.core.util.PropertiesUtil;

/**
 * This class is used to find all of the plugins that are needed by a
 * plugin model
 */
public class ReferenceFinder {

    /**
     * Get an array of secondary referenced plugins
     * 
     * @param project the project to get the referenced plugins of.
     * @return An array of plugin IDs (never null).
     */
    public static String[] getSecondaryReferencedPlugins(IProject project) {
        // A missing build.properties, a missing additional.bundles entry or any other exception all
        // produce this empty array.
        String[] result = new String[0];
        try {
            IBuild build = getBuild(project).getBuild();
            IBuildEntry entry = build.getEntry(IBuildEntry.SECONDARY_DEPENDENCIES);
            return entry.getTokens();
        }
        catch (Exception e) {
        }
        return(result);
    }
    
    /**
     * Set the secondary referenced plugins
     * 
     * @param project the project to set the referenced plugins of.
     * @param pluginIds the ids of the referenced plugins; fragments are skipped.
     * @return true if the build.properties file was written, otherwise false.
     */
    public static boolean setSecondaryReferencedPlugins(IProject project, String[] pluginIds) {
        boolean result = true;
        try {
            // Each id must resolve to a model through the manager. Any exception aborts before
            // build.properties is written and returns false.
            PluginModelManager manager = PDECore.getDefault().getModelManager();
            IBuildModel buildModel = getBuild(project);
            IBuild build = buildModel.getBuild();
            
            // Blow out the old one (if any)
            build.remove(build.getEntry(IBuildEntry.SECONDARY_DEPENDENCIES));
    
            // Set the new one
            IBuildEntry entry = buildModel.getFactory().createEntry(IBuildEntry.SECONDARY_DEPENDENCIES);
            for (int i = 0; i < pluginIds.length; i++) {
                String pluginId = pluginIds[i];
                // Don't add fragments.
                if (!manager.findModel(pluginId).isFragmentModel()) {
                    entry.addToken(pluginId);
                }
            }
            // The new entry replaces the one removed above. Everything stays in memory until
            // writeBuild.
            build.add(entry);
            
            IFile buildFile = project.getFile("build.properties");
            // The file is regenerated from the entries alone, so comments and layout in the old
            // build.properties are not preserved.
            result = writeBuild(build, buildFile);
        }
        catch (Exception e) {
            result = false;
        }
        return (result);
    }

    /**
     * Given a project get an IBundle object
     * @param project The project to get the bundle of
     * @return an IBundle object (never null)
     */
    private static IBundle getBundle(IProject project) {
        IFile file = project.getFile("//META-INF//MANIFEST.MF");
        if (!file.exists()) {
            file = project.getFile("plugin.xml");
        }
        WorkspaceBundleModel model = new WorkspaceBundleModel(file);
        return model.getBundle();
    }
    
    /**
     * Get an array of plugin ids for the plugins needed by a project.
     * 
     * @see org.eclipse.pde.internal.core.bundle.WorkspaceBundleModel
     * @param project The project to get the plugins needed by.
     * @return an array of Strings (which are plugin ids of the plugins needed by the given project). 
     */
    public static String[] getManifestPlugins(IProject project) {
        try {
            IFile file = project.getFile("//META-INF//MANIFEST.MF");
            if (file.exists()) {
                // When a manifest exists, only its Require-Bundle header is used. Without one, the
                // plugin.xml imports known to the model manager are used.
                return getPluginsFromManifest(file);
            }
            else {
                return getPluginsFromPlugin(project);
            }
        }
        catch (Exception e) {
            // Any failure, such as a project unknown to the model manager, gives an empty array
            // rather than an exception.
            return(new String[0]);
        }
    }
   
    /**
     * Get an array of plugin ids for the plugins needed by a binary bundle (does not include 
     * secondary/dynamic imports).
     * 
     * @see IBundleModel
     * @param model The bundle model to check
     * @return an array of ids of the plugins needed by a binary bundle (just explicit imports, does not include 
     * secondary/dynamic imports).
     */
    public static String[] getPluginsFromBundle(IBundleModel model) {
        Set ids = new HashSet();
        // This is a worklist: ids collects every id found, and the stack holds ids whose
        // re-exports are still to be scanned.
        Stack stack = new Stack();
        ManifestElement[] plugins = getPluginsFromModel(model);
        for (int i = 0; i < plugins.length; i++) {
            // getValue is the bundle name without its attributes or directives.
            ids.add(plugins[i].getValue());
            stack.push(plugins[i].getValue());
        }
        getReExportedPlugins(ids, stack);
        return((String[]) ids.toArray(new String[ids.size()]));
    }
    
    
    /**
     * Get an array of plugin ids for the plugins needed by a manifest.
     * 
     * @see org.eclipse.pde.internal.core.bundle.WorkspaceBundleModel
     * @param manifest An IFile containing a bundle manifest.
     * @return an array of Strings (which are plugin ids of the plugins needed by the given project). 
     */
    private static String[] getPluginsFromManifest(IFile manifest) {
        return(getPluginsFromBundle(new WorkspaceBundleModel(manifest)));
    }
    
    /**
     * Get an array of plugin elements importedby a bundle.
     * 
     * @see org.eclipse.osgi.util.ManifestElement
     * @param model The model to get the list of constituant plugins of.
     * @return An array of ManifestElements (will not be null).
     */
    private static ManifestElement[] getPluginsFromModel(IBundleModel model) {
        // A missing header and a header that fails to parse both give an empty array. A malformed
        // Require-Bundle therefore looks like having no dependencies.
        String headerString = model.getBundle().getHeader("Require-Bundle");
        if (headerString == null) {
            return(new ManifestElement[0]);
        }
        try {
            return(ManifestElement.parseHeader("Require-Bundle", headerString));
        }
        catch (Exception e) {
            return(new ManifestElement[0]);
        }
    }
    
    /**
     * Get an array of plugin ids for the plugins needed by a plugin.
     * 
     * @see IPluginBase
     * @param base The plugin base to check
     * @return an array of ids of the plugins needed by the plugin.
     */
    public static String[] getPluginsFromPlugin(IPluginBase base) {
        Set ids = new HashSet();
        Stack stack = new Stack();
        IPluginImport[] imports = base.getImports();
        for (int i = 0; i < imports.length; i++) {
            ids.add(imports[i].getId());
            stack.push(imports[i].getId());
        }
        getReExportedPlugins(ids, stack);
        return((String[]) ids.toArray(new String[ids.size()]));
    }
    
    /**
     * Get an array of plugin ids for the plugins needed by a plugin.
     * 
     * @param project An IProject that contains a plugin.xml.
     * @return an array of ids of the plugins needed by the plugin.
     */
    private static String[] getPluginsFromPlugin(IProject project) {
        PluginModelManager manager = PDECore.getDefault().getModelManager();
        IPluginModelBase model = manager.findModel(project);
        return(getPluginsFromPlugin(model.getPluginBase()));
    }
    
    /**
     * Get a list of plugins that are re-exported by the plugins in "ids"
     * @param ids The id's of the plugins to check in addition to accumulating
     * a list of the found plugins.
     * @param stack The set of plugins that are being scanned for reexports
     */
    protected static void getReExportedPlugins(Set ids, Stack stack) {
        while (stack.size() > 0) {
            String id = (String)stack.pop();
            PluginModelManager manager = PDECore.getDefault().getModelManager();
            IPluginModelBase model = manager.findModel(id);
            // An id the model manager does not know stays in the result but is not expanded
            // further.
            if (model == null) {
                continue;
            }
            if (model instanceof IBundlePluginModelBase) {
                IBundlePluginModelBase bundle = (IBundlePluginModelBase)model;
                IBundleModel bundleModel = bundle.getBundleModel();
                ManifestElement[] elements = getPluginsFromModel(bundleModel);
                for (int i = 0; i < elements.length; i++) {
                    // Only entries whose reprovide attribute is "true", ignoring case, are
                    // followed and added.
                    if ("true".equalsIgnoreCase(elements[i].getAttribute("reprovide"))) {
                        if (ids.add(elements[i].getValue())) {
                            stack.push(elements[i].getValue());
                        }
                    }
                }
            }
            else {
                IPluginImport[] imports = model.getPluginBase().getImports();
                for (int i = 0; i < imports.length; i++) {
                    // Models not backed by a bundle manifest report re-exports through
                    // isReexported instead.
                    if (imports[i].isReexported()) {
                        if (ids.add(imports[i].getId())) {
                            stack.push(imports[i].getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Get the build model for a project's build.properties file.
     * 
     * @param project The project to get the build model of.
     * @return the build model of the project's build.properties file.
     */
    private static IBuildModel getBuild(IProject project) {
        IFile file = project.getFile("build.properties");
        return new WorkspaceBuildModel(file);
    }
    /**
     * Write a build.properties from a build object.
     */
    private static boolean writeBuild(IBuild build, IFile file) {
        String text = "";
        try {
            IBuildEntry[] entries = build.getBuildEntries();
            for (int i = 0; i < entries.length; i++) {
                StringWriter writer = new StringWriter();
                PropertiesUtil.writeKeyValuePair("", entries[i].getName(), Collections.enumeration(Arrays.asList(entries[i].getTokens())), new PrintWriter(writer));
                text += writer.toString();
            }
            // getBytes uses the platform default charset.
            ByteArrayInputStream is = new ByteArrayInputStream(text.getBytes());
            if (file.exists()) {
                file.setContents(is, true, true, null);
            }
            else {
                file.create(is, true, null);
            }
            return true;
        }
        catch (CoreException e) {
        }
        return false;
    }
}
