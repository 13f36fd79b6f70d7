/*
 * Finds packages that the project's class files reference but get only through the secondary
 * bundles listed in build.properties, and reports which given packages or required bundles the
 * class files never use. getSecondaryReferencedPackages checks every referenced package against
 * the manifest imports, the secondary providers and the Dynamic-Import entries, then caches the
 * result. It also fills the package set that the two unused-checks read; if they run first,
 * findProjectPackages builds that set instead.
 */
package com.ibm.pvc.tools.bde.internal.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IPackageFragment;

/**
 * Finds and stores secondary References
 *
 */
public class SecondaryReferenceFinder {

    private IProject    project;
    /**
     * Package names the manifest already imports, either through Require-Bundle plug-ins or
     * Import-Package; packages in here never count as conflicting.
     */
    private HashSet     man          = null;
    private HashSet     projectPackages;
    /**
     * Maps each package exported by an additional.bundles plug-in to the symbolic names of the
     * plug-ins that provide it.
     */
    private SecondaryReferences    weak         = null;
    /**
     * Result cache; null until the first call to getSecondaryReferencedPackages.
     */
    private SecondaryReferences    conflicting  = null;

    /**
     * Constructor for SecondaryReferenceFinder.
     */
    public SecondaryReferenceFinder(IProject project) {
        super();
        this.project = project;          
    }

    

    public SecondaryReferences getSecondaryReferencedPackages() {
        // The work is done once per instance, so project changes made after the first call are not
        // reflected.
        if (this.conflicting != null) {
            return this.conflicting;
        }
        
        this.conflicting = new SecondaryReferences();
  
        // Rebuilt here so the scan below also refreshes the package set read by getUnusedPackages
        // and getUnusedRequireBundles.
        this.projectPackages = new HashSet();
        HashSet projectPackageList = new HashSet();
         
        this.weak = PackageFinder.findWeakReferencePackages(project);
        this.man  = PackageFinder.findManifestPackages(project);
        
        if (this.projectPackages.size() == 0) {
            IClassFile[] classFiles = PackageFinder.getClassFiles(project);       
            for (int i = 0; i < classFiles.length; i++) {
                HashSet temp = PackageFinder.findPackagesInClassFile(classFiles[i]);
                // The outer set holds one package set per class file; equal sets collapse, which
                // loses nothing because all of them are merged below.
                projectPackageList.add(temp);
            }
            Iterator i = projectPackageList.iterator();
            while (i.hasNext()) {
                HashSet h = (HashSet) i.next();
                for (Object o : h) {
                    String p = o.toString();
                    // For example, if a class references org.foo, the manifest does not import it
                    // and secondary plug-in a.b exports it, conflicting gains org.foo -> {a.b}; a
                    // Dynamic-Import entry org.* would match and skip it.
                    if (!man.contains(p)) {
                        if (this.weak.containsPackage(p)) {
                            if (!PackageFinder.isPackageCoveredByDynamicImport(project, p)) {
                                this.weak.copyPackageInto(conflicting, p);
                            }
                        }
                    }
                    // Every referenced package is recorded, conflicting or not, so the
                    // unused-checks can reuse this set without rescanning.
                    this.projectPackages.add(p);
                }
            }
            
        } else {
            Iterator i = this.projectPackages.iterator();
            while (i.hasNext()) {
                String p = (String) i.next();
                if (!man.contains(p)) {
                    if (this.weak.containsPackage(p)) {
                        if (!PackageFinder.isPackageCoveredByDynamicImport(project, p)) {
                            this.weak.copyPackageInto(conflicting, p);
                        }
                    }
                }
                
            }
        }  
        return this.conflicting;
    }

    /**
     * @param toBeChecked
     * @return the elements within <code>toBeChecked</code> that are not referenced by any packages contained
     *         within the bundle's class files
     */
    public String[] getUnusedPackages(String[] toBeChecked) {
        // The class files are scanned only if no earlier call has built the package set.
        if (this.projectPackages == null) {
            this.findProjectPackages();
        }
        HashSet unresolved = new HashSet();
        for (int i = 0; i < toBeChecked.length; i++) {
            if (!this.projectPackages.contains(toBeChecked[i])) {
                unresolved.add(toBeChecked[i]);
            }
        }
        // Duplicates in toBeChecked collapse, and the input order is not kept.
        return (String[]) unresolved.toArray(new String[unresolved.size()]);
    }

    /**
     * Takes the given <code>required</code> bundles one by one and checks if any package from
     * this bundle is used in the project
     * 
     * @param required
     * @return the elements within <code>required</code> that are not referenced by any packages contained
     *         within the bundle's class files
     */
    public String[] getUnusedRequireBundles(String[] required) {
        if (this.projectPackages == null) {
            this.findProjectPackages();
        }

        Set unusedBundles = new HashSet();
        for (int bndlIdx = 0; bndlIdx < required.length; bndlIdx++) {
            boolean imported = false;
            // A bundle counts as used as soon as any one of its packages appears among the
            // referenced packages.
            IPackageFragment[] packages = ModifiedDerivativeSource.getPackagesFromImports(required[bndlIdx], project);
            for (int pckIdx = 0; pckIdx < packages.length; pckIdx++) {
                if (this.projectPackages.contains(packages[pckIdx].getElementName())) {
                    imported = true;
                    break;
                }
            }
            if (!imported) {
                unusedBundles.add(required[bndlIdx]);
            }
        }
        return (String[]) unusedBundles.toArray(new String[unusedBundles.size()]);
    }
    
    /**
     * Performs the same class-file scan as getSecondaryReferencedPackages, without the conflict
     * checks, and replaces any existing package set.
     */
    private void findProjectPackages(){
        this.projectPackages = new HashSet();
        HashSet projectPackageList = new HashSet();
        IClassFile[] classFiles = PackageFinder.getClassFiles(project);
        for (int i = 0; i < classFiles.length; i++) {
            HashSet temp = PackageFinder.findPackagesInClassFile(classFiles[i]);
            projectPackageList.add(temp);
        }
        Iterator i = projectPackageList.iterator();
        while (i.hasNext()) {
            HashSet h = (HashSet) i.next();
            for (Object o : h) {
                String p = o.toString();
                this.projectPackages.add(p);
            }
        }
    }
}
