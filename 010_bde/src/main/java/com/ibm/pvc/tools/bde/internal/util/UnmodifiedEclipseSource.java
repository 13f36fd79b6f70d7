package com.ibm.pvc.tools.bde.internal.util;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.pde.core.build.IBuild;
import org.eclipse.pde.core.build.IBuildModel;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.build.WorkspaceBuildModel;

/**
 * Unmodified methods extracted from Eclipse PDE
 *
 */
public class UnmodifiedEclipseSource {

    /**
     * Returns the build.props model for a plug-in base
     */
    public static IBuild findBuild(IPluginModelBase base) {
        // The plug-in model may carry no build model; in that case build.properties is read from
        // the project directly.
        IBuildModel buildModel = base.getBuildModel();
        if (buildModel == null) {
            IFile iFile = base.getUnderlyingResource().getProject().getFile("build.properties");
            if (iFile.exists()) {
                buildModel = new WorkspaceBuildModel(iFile);
                try {
                    buildModel.load();
                } catch (CoreException e) {                   
                    // A build.properties that cannot be loaded is treated like a missing one.
                    return null;
                }
            }
        }
        // The result is null when neither the model nor the project supplies build.properties.
        return buildModel == null ? null : buildModel.getBuild();
    }
    
    /**
     * Creates a search scope for the given java project
     * 
     * @param javaProject JavaProject on which the search is performed
     * @return an IJavaSearchScope created for a search
     */
    public static IJavaSearchScope createSeachScope(IJavaProject javaProject)
            throws JavaModelException {
        IPackageFragmentRoot[] fragmentRoots = javaProject.getPackageFragmentRoots();
        ArrayList localFragments = new ArrayList();

        /* If package fragment root is valid, add it to the array of validRoots */
        for (int i = 0; i < fragmentRoots.length; i++) {
            // Roots without a workspace resource, such as external jars, are left out of the
            // scope.
            if (fragmentRoots[i].getResource() == null) {
                continue;
            }
            // Roots that belong to other projects on the classpath are excluded, so only this
            // project's own code is searched.
            if (!fragmentRoots[i].getResource().getProject().equals(javaProject.getProject())) {
                continue;
            }
            localFragments.add(fragmentRoots[i]);
        }
        return SearchEngine.createJavaSearchScope((IJavaElement[]) localFragments.toArray(new IJavaElement[localFragments.size()]));
    }

}
