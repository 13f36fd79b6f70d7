package com.ibm.pvc.tools.bde.internal.util;

import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.util.IClassFileReader;
import org.eclipse.jdt.core.util.IConstantPool;
import org.eclipse.jdt.core.util.IConstantPoolConstant;
import org.eclipse.jdt.core.util.IConstantPoolEntry;
import org.eclipse.jdt.core.util.IExceptionAttribute;
import org.eclipse.jdt.core.util.IFieldInfo;
import org.eclipse.jdt.core.util.IMethodInfo;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.pde.core.build.IBuild;
import org.eclipse.pde.core.build.IBuildEntry;
import org.eclipse.pde.core.plugin.IPlugin;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.bundle.WorkspaceBundleModel;
import org.eclipse.pde.internal.core.search.PluginJavaSearchUtil;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * Scans workspace resources for package references.
 */
public class PackageFinder {

    /**
     * Finds all packages which are provided by secondary-libs of a bundle, each keyed as the package
     * name and returns a List of the symbolic names of the secondary-lib plug-ins that provide the
     * key package.
     * 
     * @param project the project for which secondary references are to be found
     * @return the packages found
     */
    public static SecondaryReferences findWeakReferencePackages(IProject project) {
        // Any JavaModelException raised while collecting fragments ends up in the catch below, so
        // callers get an empty result instead of an error.
        try {
            IPluginModelBase model = PDECore.getDefault().getModelManager().findModel(project);
            IBuild build = findBuild(model);
            if (build == null) {
                return new SecondaryReferences();
            }

            // This is null when build.properties has no "additional.bundles" entry, which is treated
            // the same as having no secondary libraries.
            IPluginBase[] secondaries = PackageFinder.getPluginsFromBuild(build);
            if (secondaries == null) {
                return new SecondaryReferences();
            }

            /* Compile packages exported by secondaryBundles */
            IPackageFragment[] sec_packages = null;
            SecondaryReferences refs = new SecondaryReferences();
            for (int i = 0; i < secondaries.length; i++) {
                // A slot is null when its symbolic name did not resolve to a known plug-in, so
                // names that cannot be resolved are skipped without failing.
                if (secondaries[i] == null) {
                    continue;
                }
                // Fragments are collected for one plug-in at a time so that each package can be
                // attributed to the id of the plug-in that supplies it.
                sec_packages = PluginJavaSearchUtil.collectPackageFragments(
                        new IPluginModelBase[] {secondaries[i].getPluginModel()}, JavaCore.create(project), true);
                for (int j = 0; j < sec_packages.length; j++) {
                    // A package supplied by several secondary libraries ends up with all of their
                    // ids, because put adds to the existing set.
                    refs.put(sec_packages[j].getElementName(), secondaries[i].getId());
                }
            }
            return refs;
        } catch (JavaModelException e) {
            BdeEclipsePlugin.logError("", e);
            return new SecondaryReferences();
        }
    }

    /**
     * Finds all fully qualified package names referenced anywhere in the delivered
     * classfile. No duplicates are returned. Names are period delimited
     * and in the form of "java.util".
     * 
     * @param iFile classfile to scan
     * @return set of packages identified in the classfile
     */
    public static HashSet findPackagesInClassFile(IFile iFile) {
        return computeReferencedTypes(ToolFactory.createDefaultClassFileReader(
                JavaCore.createClassFileFrom(iFile), IClassFileReader.ALL));
    }

    /**
     * Finds all package names referenced anywhere in the delivered classfile. No
     * duplicates are returned. Names are period delimited and in the form of
     * "java.util".
     * 
     * @param iFile classfile to scan
     * @return set of packages identified in the classfile
     */
    public static HashSet findPackagesInClassFile(IClassFile iFile) {
        return computeReferencedTypes(ToolFactory.createDefaultClassFileReader(iFile,
                IClassFileReader.ALL));
    }

    /**
     * Finds all packages referenced in the Import-Package clause of the MANIFEST.MF.
     * 
     * @param project the project to search
     * @return the packages imported by the MANIFEST.MF
     */
    public static HashSet findManifestPackages(IProject project) {
        /* Add all packages imported from required plugins */
        HashSet packages = new HashSet();
        // First pass: packages exported by plug-ins listed as required in the manifest.
        String[] imports = ReferenceFinder.getManifestPlugins(project);

        for (int i = 0; i < imports.length; i++) {
            IPackageFragment[] import_packages = getPackagesFromImports(imports[i], project);
            for (IPackageFragment type : import_packages) {
                packages.add(type.getElementName());
            }
        }
        /* Add all packages imported from "Import-Packages */
        IFile manifest = project.getFile("//META-INF//MANIFEST.MF");
        if (manifest.exists()) {
            String[] imported_packages = findImportPackages(manifest);
            for (int i = 0; i < imported_packages.length; i++) {
                // Each value is trimmed before it is stored so that it matches package names taken
                // from class files.
                imported_packages[i] = imported_packages[i].trim();
                packages.add(imported_packages[i]);
            }
        }
        return packages;
    }

    /**
     * Gets the Import-Package header of the *dev* MANIFEST.MF. If there is an error in parsing the
     * header, an empty array will be returned.
     * 
     * @param manifest the MANIFEST.MF to read the header from
     * @return an array of String, representing the packages imported in the manifest
     */
    private static String[] findImportPackages(IFile manifest) {
        WorkspaceBundleModel model = new WorkspaceBundleModel(manifest);
        // A manifest with no Import-Package header yields an empty array rather than null, so
        // callers can loop over the result without checking.
        String header = model.getBundle().getHeader(Constants.IMPORT_PACKAGE);
        if (header == null) {
            return new String[0];
        }
        try {
            ManifestElement[] elements = ManifestElement.parseHeader(Constants.IMPORT_PACKAGE,
                    header);
            String[] values = new String[elements.length];
            for (int i = 0; i < elements.length; i++) {
                // getValue keeps only the package name and drops attributes, e.g.
                // 'org.osgi.framework;version="1.3"' becomes "org.osgi.framework".
                values[i] = elements[i].getValue();
            }
            return values;
        } catch (BundleException e) {
            return new String[0];
        }
    }

    /**
     * Returns a list of needed library objects within the MANIFEST.MF Bundle-Classpath that must be
     * appended to a domain's classpath. Any path entry within the Bundle-Classpath that matches a
     * jar file in the project is returned.
     */
    private static String[] findClasspathLibraries(IProject project, WorkspaceBundleModel model) {
        String header = model.getBundle().getHeader(Constants.BUNDLE_CLASSPATH);
        if (header != null) {
            try {
                ManifestElement[] elements = ManifestElement.parseHeader(Constants.BUNDLE_CLASSPATH,
                        header);
                HashSet valid = new HashSet();
                for (int i = 0; i < elements.length; i++) {
                    String value = elements[i].getValue();
                    // Only .jar entries that exist in the project are kept, so "." and folder
                    // entries are never returned.
                    if (value.trim().endsWith(".jar") && project.getFile(value).exists()) {
                        valid.add(value);
                    }
                }
                if (valid.size() > 0) {
                    // The set removes duplicate entries; the order of the returned array is not
                    // defined.
                    return (String[]) valid.toArray(new String[valid.size()]);
                }
            } catch (BundleException e) {
                return new String[0];
            }
        }
        return new String[0];
    }

    /**
     * Returns the classfile of the Bundle-Activator, or null if it cannot be found.
     */
    private static IClassFile findBundleActivator(WorkspaceBundleModel model, IProject project) {
        String activatorClass = "";
        String header = model.getBundle().getHeader(Constants.BUNDLE_ACTIVATOR);
        if (header != null) {
            try {
                ManifestElement[] elements = ManifestElement.parseHeader(Constants.BUNDLE_ACTIVATOR,
                        header);
                if (elements.length > 0) {
                    // Only the first element of the header is used as the activator class name.
                    activatorClass = elements[0].getValue();
                }
            } catch (BundleException e) {
                return null;
            }

            try {
                IJavaProject p = JavaCore.create(project);
                IType type = p.findType(activatorClass);
                if (type == null) {
                    return null;
                }

                IJavaElement parent = type.getParent();
                // The parent is an IClassFile only when the activator type is binary; a type found
                // in source has a different parent, and null is returned.
                if (parent instanceof IClassFile) {
                    return (IClassFile) parent;
                }
            } catch (JavaModelException e) {

            }
        }
        return null;
    }

    /**
     * Returns the build.props model for a plug-in base
     */
    private static IBuild findBuild(IPluginModelBase base) {
        return UnmodifiedEclipseSource.findBuild(base);
    }

    /**
     * Returns the IPluginBase interfaces for the `additional.bundles' as defined in the
     * build.properties
     */
    private static IPluginBase[] getPluginsFromBuild(IBuild build) {
        /* Retrieve info from `additional.bundles' in build.properties */
        IBuildEntry entry = build.getEntry(IBuildEntry.SECONDARY_DEPENDENCIES);
        if (entry == null) {
            return null;
        }
        String symbolicNames[] = entry.getTokens();

        /* See if these plug-ins exist */
        IPluginBase[] secondaryBundles = new IPluginBase[symbolicNames.length];
        for (int i = 0; i < symbolicNames.length; i++) {
            IPluginModelBase iPlugin = PluginRegistry.findModel(symbolicNames[i]);
            // The array has one slot per token, in token order; unknown ids leave a null slot that
            // the caller has to skip.
            secondaryBundles[i] = (iPlugin != null ? iPlugin.getPluginBase() : null);
        }
        return secondaryBundles;
    }

    /**
     * Returns all packages that this resources imports
     */
    private static IPackageFragment[] getPackagesFromImports(String pluginId, IProject project) {
        return ModifiedDerivativeSource.getPackagesFromImports(pluginId, project);
    }

    /**
     * Reads the classfile looking for references to types in the constant pool, and collects the
     * package names. Does not return any duplicates.
     */
    static HashSet computeReferencedTypes(IClassFileReader classFileReader) {

        HashSet packagesSet = new HashSet();

        /* Collect interfaces */
        char[][] interfaceNames = classFileReader.getInterfaceNames();
        String interf;
        if (interfaceNames != null) {
            for (int i1 = 0; i1 < interfaceNames.length; i1++) {
                // Class files store internal names with '/', so they are converted to the dotted
                // form that getPackage expects.
                interf = new String(interfaceNames[i1]).replace('/', '.');
                packagesSet.add(getPackage(interf));
            }
        }

        /* Collect the superclass */
        char[] superclassName = classFileReader.getSuperclassName();
        // The superclass name is null only for a class without a superclass, such as
        // java.lang.Object.
        if (superclassName != null) {
            packagesSet.add(getPackage((new String(superclassName)).replace('/', '.')));
        }

        /* Collect fields, absorbing their signature packages */
        IFieldInfo[] fieldInfos = classFileReader.getFieldInfos();
        for (int i1 = 0; i1 < fieldInfos.length; i1++) {
            String fieldType = new String(fieldInfos[i1].getDescriptor());
            // Primitive and primitive-array descriptors such as "I" or "[J" carry no package and
            // are skipped.
            if (!isPrimitiveTypeSignature(fieldType)) {
                String qualifiedFieldName = extractFullyQualifiedType(fieldType);
                packagesSet.add(getPackage(new String(qualifiedFieldName)));
            }
        }

        /*
         * Collect method exceptions and absorb packages in the method signature
         */
        IMethodInfo[] methodInfos = classFileReader.getMethodInfos();
        for (int i1 = 0; i1 < methodInfos.length; i1++) {
            IExceptionAttribute attr = methodInfos[i1].getExceptionAttribute();
            if (attr != null) {
                char[][] exceptionNames = attr.getExceptionNames();
                for (int i2 = 0; i2 < exceptionNames.length; i2++) {
                    packagesSet.add(getPackage(new String(exceptionNames[i2]).replace('/', '.')));
                }
            }
            String methodSignature = new String(methodInfos[i1].getDescriptor());
            // The parameter types are still in '/'-separated descriptor form here;
            // extractFullyQualifiedType converts them.
            String[] typesInMethodSignature = Signature.getParameterTypes(methodSignature);
            for (int i2 = 0; i2 < typesInMethodSignature.length; i2++) {
                String typeInMethodSignature = typesInMethodSignature[i2];
                if (!isPrimitiveTypeSignature(typeInMethodSignature)) {
                    packagesSet.add(getPackage(new String(extractFullyQualifiedType(typeInMethodSignature))));
                }
            }
            String typeInMethodSignature = Signature.getReturnType(methodSignature);
            if (!isPrimitiveTypeSignature(typeInMethodSignature)) {
                packagesSet.add(getPackage(extractFullyQualifiedType(typeInMethodSignature)));
            }
        }

        /* Absorb constant pool package names */
        IConstantPool pool = classFileReader.getConstantPool();
        int count = pool.getConstantPoolCount();
        // Constant pool indices start at 1; index 0 is not a valid entry in the class file format.
        for (int i1 = 1; i1 < count; i1++) {
            switch (pool.getEntryKind(i1)) {
                // lookup class name
                case IConstantPoolConstant.CONSTANT_Class:
                    IConstantPoolEntry entry = pool.decodeEntry(i1);
                    String className = new String(entry.getClassInfoName()).replace('/', '.');

                    // Array classes appear in the pool as descriptors, e.g. "[Ljava.lang.String;"
                    // becomes "java.lang.String", package "java.lang". A primitive array such as
                    // "[I" has no ';' and no '.', so it yields "" and is dropped at the end.
                    if (className.indexOf(';') >= 0) {
                        className = extractFullyQualifiedType(className);
                    }
                    packagesSet.add(getPackage(className));
                    break;
                // lookup method bindings that take as arguments, classes that are from other
                // packages
                case IConstantPoolConstant.CONSTANT_NameAndType:
                    IConstantPoolEntry nameEntry = pool.decodeEntry(i1);
                    int descriptorIndex = nameEntry.getNameAndTypeInfoDescriptorIndex();
                    if (pool.getEntryKind(descriptorIndex) == IConstantPoolConstant.CONSTANT_Utf8) {
                        IConstantPoolEntry typeEntry = pool.decodeEntry(descriptorIndex);
                        char[] utf8Value = typeEntry.getUtf8Value();
                        // A descriptor that starts with '(' belongs to a method and has parameter
                        // and return types; otherwise it is a single field type.
                        if (utf8Value[0] == '(') {
                            String methodSig = new String(utf8Value);
                            String[] typesInSig = Signature.getParameterTypes(methodSig);
                            for (int i2 = 0; i2 < typesInSig.length; i2++) {
                                String typeInSig = typesInSig[i2];
                                if (!isPrimitiveTypeSignature(typeInSig)) {
                                    packagesSet.add(getPackage(extractFullyQualifiedType(typeInSig)));
                                }
                            }
                            String typeInMethodSignature = Signature.getReturnType(methodSig);
                            if (!isPrimitiveTypeSignature(typeInMethodSignature)) {
                                packagesSet.add(getPackage(extractFullyQualifiedType(typeInMethodSignature)));
                            }
                        } else {
                            String typeSig = new String(utf8Value);
                            if (!isPrimitiveTypeSignature(typeSig)) {
                                packagesSet.add(getPackage(extractFullyQualifiedType(typeSig)));
                            }
                        }
                    }
                // The NameAndType case falls through to here; default only breaks.
                default:
                    break;
            }
        }
        // Types in the default package and primitive arrays produce "" from getPackage, and that
        // value is removed here so it is never reported as a package.
        packagesSet.remove("");
        return packagesSet;
    }

    /**
     * Verifies if the given type signature represents a primitive type.
     */
    static boolean isPrimitiveTypeSignature(String typeSignature) {
        // The check recurses through array brackets, so "[[I" counts as primitive and
        // "[Ljava/lang/String;" does not.
        if (typeSignature.length() >= 2 && typeSignature.startsWith("[")
                && isPrimitiveTypeSignature(typeSignature.substring(1, typeSignature.length()))) return true;
        if (typeSignature.length() != 1) return false;
        // "V" is included so that void return types are skipped as well.
        if (typeSignature.equals("V") || typeSignature.equals("Z") || typeSignature.equals("B")
                || typeSignature.equals("C") || typeSignature.equals("D")
                || typeSignature.equals("F") || typeSignature.equals("I")
                || typeSignature.equals("J") || typeSignature.equals("S")) return true;
        return false;
    }

    /**
     * Converts a type signature to a fully qualified type name.
     */
    static String extractFullyQualifiedType(String typeSignature) {
        // The '/' to '.' step must come first because Signature.toString expects dotted names.
        String tmpSig = typeSignature.replace('/', '.');
        // Signature.toString renders the '$' of a nested type as '.', so each such '.' is turned
        // back into '$'. For example, "Ljava/util/Map$Entry;" gives "java.util.Map$Entry", and
        // getPackage then gives "java.util" rather than "java.util.Map".
        tmpSig = tmpSig.indexOf('$') >= 0 ? restoreNestedSeparators(tmpSig,
                        Signature.toString(tmpSig)) : Signature.toString(tmpSig);
        if (tmpSig.endsWith("[]")) {
            // Only one "[]" is removed. "java.lang.String[][]" still gives package "java.lang"
            // because the brackets that remain contain no '.'.
            tmpSig = tmpSig.substring(0, tmpSig.length() - "[]".length());
        }
        return tmpSig;
    }

    /**
     * Puts back every '$' of the signature at the matching position of the rendered type name.
     */
    private static String restoreNestedSeparators(String signature, String name) {
        StringBuffer buffer = new StringBuffer(name);
        int offset = signature.lastIndexOf('[') + 2;
        for (int i = signature.indexOf('$'); i >= 0; i = signature.indexOf('$', i + 1)) {
            buffer.setCharAt(i - offset, '$');
        }
        return buffer.toString();
    }

    /**
     * @param name
     * @return the package name for the given fully qualified inner class name. eg
     *         getPackage("java.util.Map.Entry") returns "java.util.Map"
     */
    static String getPackage(String name) {
        int i1 = name.lastIndexOf('.');
        // A name without '.' (default package) gives "", which computeReferencedTypes later
        // removes.
        return i1 == -1 ? "" : name.substring(0, i1);
    }

    /**
     * Returns all classfiles in a project
     * 
     * @return classfiles in the project's folder<br>
     *            classfiles in the <code>Bundle-ClassPath</code><br>
     *            <code>Bundle-Activator</code> classfile. If an error occurs, an empty array is
     *            returned.
     */
    public static IClassFile[] getClassFiles(IProject project) {

        try {
            IJavaProject javaProject = JavaCore.create(project);

            File baseFile = project.getLocation().toFile();
            String base = baseFile.getAbsolutePath();
            int base_length = base.length();
            // Using a set collapses class files that are found both on disk and through a library
            // or the activator.
            HashSet classFiles = new HashSet();
            // An explicit stack walks the project directory tree without recursion.
            Stack stack = new Stack();
            if (baseFile.isDirectory()) {
                stack.push(baseFile);
            }
            while (stack.size() > 0) {
                File file = (File) stack.pop();
                if (file.isFile()) {
                    String file_name = file.getName();
                    // The name must be longer than ".class" itself, so a file named exactly
                    // ".class" is ignored.
                    if (file_name.length() > 6
                            && file_name.substring(file_name.length() - 6).equals(".class")) {
                        // The absolute project location is stripped to get a path relative to the
                        // project, which is what project.getFile expects.
                        IFile iFile = project.getFile(file.getAbsolutePath().substring(base_length));
                        IClassFile classFile = JavaCore.createClassFileFrom(iFile);
                        classFiles.add(classFile);
                    }
                } else {
                    File[] listFiles = file.listFiles();
                    for (int i = 0; i < listFiles.length; i++) {
                        stack.push(listFiles[i]);
                    }
                }
            }
            /*
             * Adds libraries that are specified in the Bundle-Classpath
             */
            IFile iMFFile = project.getFile("//META-INF//MANIFEST.MF");
            if (iMFFile.exists()) {
                WorkspaceBundleModel model = new WorkspaceBundleModel(iMFFile);
                String classpathEntries[] = findClasspathLibraries(project, model);
                if (classpathEntries.length > 0) {
                }
                List jarElements = getClassFiles(project, classpathEntries);
                if (jarElements.size() > 0) {
                    classFiles.addAll(jarElements);
                }
                IClassFile classFile = findBundleActivator(model, project);
                if (classFile != null) {
                    classFiles.add(classFile);
                }
            }
            return (IClassFile[]) classFiles.toArray(new IClassFile[classFiles.size()]);
        }
        /*
         * if there is some error such as Java Model Exception or the like you return an empty array
         */
        catch (Exception e) {
            // Any failure during the scan, not only JavaModelException, produces an empty array.
            return new IClassFile[0];
        }
    }

    /**
     * Returns the classfiles from the specified libraries. It finds the corresponding library in the
     * given project for each library specified as a path.
     */
    public static List getClassFiles(IProject project, String[] libraryNames) {
        // The library names are kept in a set for exact lookups; they must be project-relative
        // paths as written in Bundle-ClassPath.
        HashSet libraryPaths = new HashSet(Arrays.asList(libraryNames));
        ArrayList classFiles = new ArrayList();
        IClasspathEntry[] entries = getJavaModelInterface().getClasspathEntries(project, 4);
        IJavaProject javaProject = JavaCore.create(project);
        for (int i = 0; i < entries.length; i++) {
            IPackageFragmentRoot[] libraryPackage = javaProject.findPackageFragmentRoots(entries[i]);

            /* Get Java elements from library */
            for (int j = 0; j < libraryPackage.length; j++) {
                // Roots outside the workspace cannot match a project-relative Bundle-ClassPath
                // entry.
                if (libraryPackage[j].isExternal()) {
                    continue;
                }
                // Dropping the first segment (the project name) gives a path such as "lib/x.jar",
                // which is comparable to the entries in libraryPaths.
                String filePath = libraryPackage[j].getPath().removeFirstSegments(1).toString();
                if (libraryPaths.contains(filePath)) {
                    getAllChildren(libraryPackage[j], classFiles);
                }
            }
        }
        return classFiles;
    }

    /**
     * Gets all of an IParent's children recursively, terminating when it reaches a ClassFiles.
     */
    public static void getAllChildren(IParent parent, List children) {
        try {
            if (!parent.hasChildren()) {
                return;
            }

            // Descent stops at class files: their children are types, not further class files.
            // Every other child is assumed to be an IParent.
            if (!(parent instanceof IClassFile)) {
                IJavaElement[] javaElements = parent.getChildren();
                for (int i = 0; i < javaElements.length; i++) {
                    getAllChildren((IParent) javaElements[i], children);
                }
                return;
            }

            children.add(parent);
        } catch (JavaModelException e) {
            return;
        }
    }

    /**
     * @return a shareable JavaModelInterface, extracted for testing purposes
     */
    protected static JavaModelInterface getJavaModelInterface() {
        return JavaModelInterface.getJavaModelInterface();
    }

    /**
     * @param packageName the package name to be checked
     * @return true is the given package name is covered by one of the Dynamic-Import entries in the
     *         MANIFEST.MF. An entry ending in * matches every package name starting with the
     *         part before the *.
     */
    public static boolean isPackageCoveredByDynamicImport(IProject project, String packageName) {
        BundleManifest manifest = new BundleManifest(project);
        for (Object o : manifest.getDynamicImportPackages()) {
            String dynPackage = o.toString();
            // A trailing "*" makes a prefix match. "com.foo.*" matches "com.foo.bar" but not
            // "com.foo", because the prefix keeps the dot, while "*" alone matches every package.
            if (dynPackage.endsWith("*")) {
                if (packageName.startsWith(dynPackage.substring(0, dynPackage.length() - 1))) {
                    return true;
                }
            } else if (packageName.equals(dynPackage)) {
                return true;
            }
        }
        return false;
    }

}
