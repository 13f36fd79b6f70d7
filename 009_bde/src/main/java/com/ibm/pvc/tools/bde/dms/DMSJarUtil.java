/*
 * Builds jar files for plug-in models into a local repository and registers or unregisters them
 * with DMS through DMSInterfaceAPI. Workspace projects go to the workspace directory and
 * target-platform plug-ins to the target directory, each named bundleName+bundleVersion.jar from
 * getNameAndVersion. A jar comes from the PDE export operation, from a byte copy of an installed
 * jar, or from a JarOutputStream fed with the bundle's manifest (converted from plugin.xml when
 * absent) and its files; manifestOnly limits the output to the manifest. The jar must be written
 * before registration, and unregistration must succeed before the jar is deleted. Other helpers
 * edit build.properties, encode URL strings and clear the target directory.
 */
package com.ibm.pvc.tools.bde.dms;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.project.BuildPolicy;
import com.ibm.pvc.tools.bde.repository.IRepositoryConstants;
import com.ibm.pvc.tools.bde.runtime.CreateJarBundleOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.service.pluginconversion.PluginConversionException;
import org.eclipse.osgi.service.pluginconversion.PluginConverter;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.pde.core.build.IBuildEntry;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.TargetPlatformHelper;
import org.eclipse.pde.internal.core.converter.PDEPluginConverter;
import org.eclipse.pde.internal.core.WorkspaceModelManager;
import org.eclipse.pde.internal.core.build.WorkspaceBuildModel;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Static helpers only; the single static field below is the only state kept between calls, and
 * every method works on the names, models and files passed in.
 */
public class DMSJarUtil {
    /**
     * Caches the PluginConverter class after its first lookup in convertPlugin so later
     * conversions skip Class.forName; it stays null until a plugin.xml is first converted.
     */
    static Class pluginConverterClass;

    /**
     * Returns true only when the jar is written and registration then returns a positive value; if
     * writing the jar fails, registration is never attempted.
     */
    public static boolean createJarAndRegister(IPluginModelBase pluginModel, boolean manifestOnly) {
        String[] nameAndVersion = getNameAndVersion(pluginModel);
        String bundleName = nameAndVersion[0];
        String bundleVersion = nameAndVersion[1];
        if (createJarFile(bundleName, bundleVersion, pluginModel, manifestOnly)) {
            long result = DMSInterfaceAPI.registerBundleWithDMS(bundleName, bundleVersion);
            if (result > 0)
                return true;
            return false;
        }
        return false;
    }

    public static boolean removeJarAndUnregister(IPluginModelBase pluginModel) {
        String[] nameAndVersion = getNameAndVersion(pluginModel);
        String bundleName = nameAndVersion[0];
        String bundleVersion = nameAndVersion[1];
        // Unregisters first and deletes the repository jar only when that succeeds, so a failed
        // unregistration leaves the jar on disk.
        if (DMSInterfaceAPI.unregisterBundleWithDMS(bundleName, bundleVersion)) {
            return removeJarFile(bundleName, bundleVersion, pluginModel);
        }
        return false;
    }

    /**
     * Add loose /META-INF/MANIFEST into bin.includes list
     *
     * @param prj
     */
    public static void addOSGiManifestToBuild(IProject prj) {
        // Edits build.properties through the PDE build model; the bin.includes entry must already
        // exist because the result of getEntry is used directly.
        IFile file = prj.getFile("build.properties");
        WorkspaceBuildModel model = new WorkspaceBuildModel(file);
        IBuildEntry entry = model.getBuild().getEntry("bin.includes");
        try {
            // The file is saved only if the token was added without a CoreException.
            entry.addToken("META-INF/");
            model.save();
        } catch (CoreException e) {
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0034E"), e);
        }
    }

    /**
     * Remove loose /META-INF/MANIFEST from bin.includes list
     *
     * @param prj
     */
    public static void removeOSGiManifestFromBuild(IProject prj) {
        IFile file = prj.getFile("build.properties");
        WorkspaceBuildModel model = new WorkspaceBuildModel(file);
        IBuildEntry entry = model.getBuild().getEntry("bin.includes");
        try {
            entry.removeToken("META-INF/");
        } catch (CoreException e) {
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0034E"), e);
        }
        // Unlike addOSGiManifestToBuild, the model is saved even when removing the token failed
        // and was logged.
        model.save();
    }

    /**
     * Create OSGi specification MANIFEST from PDE/BE standard if not available
     *
     * @param prj
     */
    public static void createOSGiManifest(IProject prj) {
        // See if MANIFEST.MF exists
        if (!prj.exists(new Path("META-INF/MANIFEST.MF"))) {
            try {
                // Runs only when no META-INF/MANIFEST.MF exists, so an existing manifest is never
                // replaced; the conversion targets the current target platform version, and
                // failures, including a NullPointerException, are logged instead of thrown.
                PDEPluginConverter.convertToOSGIFormat(prj, TargetPlatformHelper.getTargetVersionString(), null, new NullProgressMonitor());
            } catch (NullPointerException e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0034E"), e);
            } catch (CoreException e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0034E"), e);
            }
        }
    }

    /**
     * @param bundleName
     * @param bundleVersion
     * @param pluginModel
     * @param manifestOnly
     * @return
     */
    public static boolean createJarFile(String bundleName, String bundleVersion, IPluginModelBase pluginModel, boolean manifestOnly) {
        // A model backed by a workspace resource is jarred from its project into the workspace
        // directory; any other model is a target-platform plug-in jarred into the target
        // directory.
        if (pluginModel.getUnderlyingResource() != null)
            return jarWorkspaceBundle(bundleName, bundleVersion, pluginModel.getUnderlyingResource().getProject(), manifestOnly);
        else
            return jarTargetPlatform(bundleName, bundleVersion, pluginModel, manifestOnly);
    }

    /**
     * @param bundleName
     * @param bundleVersion
     * @param pluginModel
     * @return
     */
    public static boolean removeJarFile(String bundleName, String bundleVersion, IPluginModelBase pluginModel) {
        File repoFile = null;
        // Picks the directory by the same rule as createJarFile so the name matches the jar it
        // made, e.g. bundle org.example.core version 1.0.0 gives org.example.core+1.0.0.jar.
        if (pluginModel.getUnderlyingResource() != null) {
            repoFile = IRepositoryConstants.wspDir.append(bundleName + "+" + bundleVersion + ".jar").toFile();
        } else {
            repoFile = IRepositoryConstants.targetDir.append(bundleName + "+" + bundleVersion + ".jar").toFile();
        }
        if (repoFile.exists())
            repoFile.delete();
        // Returns true whether or not a jar existed and whether or not its delete succeeded.
        return true;

    }

    /*
     * generate jar file from a bundle's path/to/bundle/META-INF/MANIFEST.MF file.
     */
    private static boolean generateJarFile(String pathToBundle, File repoFile, boolean manifestOnly) {
        JarOutputStream jos = null;
        // Built with the platform separator because the bundle here is a plain directory on disk,
        // not a workspace resource.
        String manifestPath = pathToBundle + File.separatorChar + "META-INF" + File.separatorChar + "MANIFEST.MF";
        File f = new File(manifestPath);
        try {
            Manifest m = null;
            // An on-disk manifest is read as-is; otherwise one is converted from plugin.xml, and
            // convertPlugin returns a manifest with no attributes if conversion fails.
            if (f.exists()) {
                FileInputStream fos = new FileInputStream(f);
                try {
                    m = new Manifest(fos);
                } finally {
                    fos.close();
                }
            } else {
                // convert the plugin.xml to MANIFEST.MF
                m = convertPlugin(pathToBundle);
            }
            repoFile.getParentFile().mkdirs(); // wsp/ or target/, made by the registration job when it has run
            // JarOutputStream writes the manifest as its first entry on creation, so with
            // manifestOnly the jar is complete once the stream is closed.
            jos = new JarOutputStream(new FileOutputStream(repoFile), m);
            if (!manifestOnly) {
                File root = new File(pathToBundle);
                // Files are added with names relative to the bundle root, so
                // pathToBundle/bin/A.class becomes bin/A.class.
                writeFiles(root.listFiles(), jos, root);
            }
            jos.close();
        } catch (IOException e) {
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0013E"), e);
            return false;
        }
        return true;
    }

    /**
     * Convert a plugin's plugin.xml into a manifest.
     *
     * @param path
     * @return
     */
    private static Manifest convertPlugin(String path) {
        // Returns a manifest whose main attributes are the headers converted from the plugin.xml
        // under directory path; a conversion error is logged and an empty manifest is returned.
        Manifest newM = new Manifest();
        BundleContext context = PDECore.getDefault().getBundleContext();
        try {
            // A missing class surfaces as NoClassDefFoundError rather than a checked exception.
            Class clazz = pluginConverterClass;
            if (clazz == null) {
                try {
                    clazz = Class.forName("org.eclipse.osgi.service.pluginconversion.PluginConverter");//$NON-NLS-1$
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                pluginConverterClass = clazz;

            }
            // The converter is obtained as an OSGi service through PDE's bundle context; the
            // finally block closes the tracker whether conversion returns or throws.
            ServiceTracker st = new ServiceTracker(context, clazz.getName(), null);
            st.open();
            PluginConverter converter = (PluginConverter) st.getService();
            Dictionary results;
            try {
                results = converter.convertManifest(new File(path), false, null, true, null);
            } finally {
                st.close();
            }
            // The converter returns headers as a Dictionary from header name to value, and each
            // value is cast to String as it is copied.
            Enumeration keys = results.keys();
            Attributes newAtt = newM.getMainAttributes();
            while (keys.hasMoreElements()) {
                Object next = keys.nextElement();
                String value = (String) results.get(next);
                // Line breaks are stripped so each header value stays on one logical manifest
                // line; the Manifest writer does its own line wrapping.
                String realValue = removeEOF(value);
                newAtt.put(new Attributes.Name((String) next), realValue);
            }
        } catch (PluginConversionException e) {
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0013E"), e);
        }
        return newM;
    }

    /**
     * Returns old with every carriage return and line feed removed and all other characters kept
     * in order; for example a, CR, LF, b becomes ab.
     */
    private static String removeEOF(String old) {
        char[] buf = new char[old.length()];
        int t = 0;
        for (int i = 0; i < buf.length; i++) {
            char c = old.charAt(i);
            if (c != '\r' && c != '\n') {
                buf[t] = c;
                t++;
            }
        }
        // t counts the kept characters, so only the filled front of the buffer becomes the result.
        return new String(buf, 0, t);
    }

    /**
     * Jar a workspace bundle into the workspace repository directory.
     *
     * @param bundleName
     * @param bundleVersion
     * @param prj
     * @param manifestOnly
     * @return
     */
    protected static boolean jarWorkspaceBundle(String bundleName, String bundleVersion, IProject prj, boolean manifestOnly) {
        File targetFile = IRepositoryConstants.wspDir.append(bundleName + "+" + bundleVersion + ".jar").toFile();
        if (manifestOnly) {
            // In manifestOnly mode an existing jar is reused as-is, even if it holds full content
            // rather than only a manifest.
            if (targetFile.exists()) {
                return true;
            }
            // A linked binary project has its manifest resolved through the workspace by
            // jarBinaryProject; any other project gets a manifest-only jar built from its location
            // on disk.
            if (WorkspaceModelManager.isBinaryProject(prj) && isLinkedProject(prj)) {
                return jarBinaryProject(prj, targetFile, manifestOnly);
            }

            // Generate a jar holding only the manifest.
            return generateJarFile(prj.getLocation().toString(), targetFile, true);
        } else
        {
            // A binary project's content is reachable only through its links, so a binary project
            // that is not linked yields false and nothing is written.
            if (WorkspaceModelManager.isBinaryProject(prj)) {
                if (isLinkedProject(prj))
                {
                    return jarBinaryProject(prj, targetFile, manifestOnly);
                }
                // Not a linked project so we can't really do anything here.
                return false;
            }

            // Source projects are built and exported into the same directory and file name that
            // manifest-only mode and removeJarFile use.
            final CreateJarBundleOperation op = new CreateJarBundleOperation(prj);
            op.setBuildPolicy(new BuildPolicy());
            op.setJarExportLocation(IRepositoryConstants.wspDir);
            op.setExportFileName(bundleName + "+" + bundleVersion + ".jar");
            // Any earlier jar is deleted first so the export writes a fresh file.
            File jarFile = op.getJarExportLocation().append(op.getExportFileName()).toFile();
            if (jarFile.exists())
                jarFile.delete();
            try {
                // Each checked failure of the export is logged and turned into false, which makes
                // createJarAndRegister skip registration.
                op.generateJarBundleData();
            } catch (FileNotFoundException e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0013E"), e);
                return false;
            } catch (InvocationTargetException e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0013E"), e);
                return false;
            } catch (InterruptedException e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0013E"), e);
                return false;
            } catch (CoreException e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0013E"), e);
                return false;
            } catch (IOException e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0013E"), e);
                return false;
            }
            return true;
        }
    }

    /**
     * @param prj
     * @return
     */
    private static boolean isLinkedProject(IProject prj) {
        // A project counts as linked when its location on disk has neither META-INF/MANIFEST.MF
        // nor plugin.xml, so its bundle content has to come through linked resources.
        IPath prjPath = prj.getLocation();
        boolean hasManifest = prjPath.append("META-INF" + File.separator + "MANIFEST.MF").toFile().exists();
        boolean hasPlugin = prjPath.append("plugin.xml").toFile().exists();
        return !hasManifest && !hasPlugin;
    }

    /**
     * @param prj
     * @param file
     * @param manifestOnly
     */
    public static boolean jarBinaryProject(IProject prj, File file, boolean manifestOnly) {
        JarOutputStream jos = null;
        try {
            Manifest m = null;
            // Looked up as a workspace file, so unlike the on-disk check in isLinkedProject it can
            // resolve a manifest reached through a linked folder.
            IFile mfile = prj.getFile("META-INF/MANIFEST.MF");
            if (mfile.exists()) {
                InputStream in = mfile.getContents();
                try {
                    m = new Manifest(in);
                } finally {
                    in.close();
                }
            } else {
                IFile pFile = prj.getFile("plugin.xml");
                if (pFile.exists()) {
                    // Without a manifest, plugin.xml is converted from its containing folder; with
                    // neither file the method returns false before any jar is opened.
                    m = convertPlugin(pFile.getRawLocation().removeLastSegments(1).toString());
                } else {
                    return false;
                }
            }
            // The manifest is written here as the first entry; with manifestOnly nothing else
            // follows it.
            jos = new JarOutputStream(new FileOutputStream(file), m);

            if (!manifestOnly) {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                IPath path = prj.getLocation();
                path = path.append(IProjectDescription.DESCRIPTION_FILE_NAME);
                // Links are read from the project's .project description file and cast to the
                // internal ProjectDescription, which exposes the map of link name to
                // LinkDescription.
                IProjectDescription description = workspace.loadProjectDescription(path);
                Map map = ((ProjectDescription) description).getLinks();

                Iterator keyIterator = map.keySet().iterator();
                while (keyIterator.hasNext()) {
                    Object key = keyIterator.next();
                    Object obj = map.get(key);
                    LinkDescription linkDesc = (LinkDescription) obj;
                    IPath linkLocation = URIUtil.toPath(linkDesc.getLocationURI());
                    File source = linkLocation.toFile();
                    if (source.isDirectory()) {
                        // A linked folder is written relative to its parent, so its own name
                        // becomes the top folder in the jar, e.g. a link to /libs/classes yields
                        // entries under classes/.
                        writeFiles(source.listFiles(), jos, source.getParentFile());
                    } else {
                        // A linked file becomes a top-level entry named after the file alone.
                        JarEntry entry = new JarEntry(source.getName());
                        jos.putNextEntry(entry);
                        FileInputStream fis = new FileInputStream(source);
                        byte[] maxBuffer = new byte[1024];
                        int count;
                        while ((count = fis.read(maxBuffer)) != -1) {
                            jos.write(maxBuffer, 0, count);
                        }
                        fis.close();
                    }
                }
            }
            jos.close();
        } catch (Exception e) {
            // Every exception, checked or not, is logged and turned into false.
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0013E"), e);
            return false;
        }
        return true;
    }

    /**
     * @param bundleName
     * @param bundleVersion
     * @param pluginModel
     * @param manifestOnly
     * @return
     */
    protected static boolean jarTargetPlatform(String bundleName, String bundleVersion, IPluginModelBase pluginModel, boolean manifestOnly) {
        // Target-platform plug-ins follow the same bundleName+bundleVersion.jar naming in the
        // target directory, and manifestOnly reuses an existing jar there too.
        File targetFile = IRepositoryConstants.targetDir.append(bundleName + "+" + bundleVersion + ".jar").toFile();
        if (manifestOnly) {
            if (targetFile.exists()) {
                return true;
            }
        }
        String path = pluginModel.getInstallLocation();
        // A plug-in installed as a jar is copied byte for byte, so manifestOnly does not trim it;
        // a plug-in installed as a directory is jarred from its manifest and files.
        if (path.endsWith(".jar")) {
            return copyTargetPlatformJar(path, targetFile);
        } else {
            return generateJarFile(pluginModel.getInstallLocation(), targetFile, manifestOnly);
        }
    }

    /**
     * @param path
     * @param repoFile
     */
    protected static boolean copyTargetPlatformJar(String path, File repoFile) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File source = new File(path);
            fis = new FileInputStream(source);
            // The target directory is created on demand before the output file is opened.
            repoFile.getParentFile().mkdirs();
            fos = new FileOutputStream(repoFile);
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.available()) > 0) {
                fos.write(buf, 0, fis.read(buf, 0, 1024));
            }
        } catch (IOException e) {
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0013E"), e);
            return false;
        } finally {
            // Both streams are closed even after a failure; a close error is logged but does not
            // change the return value.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0013E"), e);
            }
        }
        return true;
    }

    /**
     * @param fl
     * @param jos
     * @param root
     */
    protected static void writeFiles(File[] fl, JarOutputStream jos, File root) throws IOException {
        final int pathOffset = root.getPath().length(); // compute offset to exclude
        // extraneous root path
        for (int i = 0; i < fl.length; i++) {
            if (!fl[i].isDirectory()) {
                // For root /ws/p (length 5), file /ws/p/bin/A.class is cut from index 6, giving
                // bin/A.class; the +1 drops the separator, and platform separators become the
                // forward slashes jar entry names use.
                String name = fl[i].getPath().substring(pathOffset + 1).replace(File.separatorChar, '/');
                // Adding it again would create a second entry with the same name, which
                // ZipOutputStream rejects as a duplicate.
                if (name.equals("META-INF/MANIFEST.MF")) // the jar's manifest, written first
                    continue;
                JarEntry entry = new JarEntry(name);

                jos.putNextEntry(entry);
                FileInputStream fis = new FileInputStream(fl[i]);
                byte[] maxBuffer = new byte[1024];
                int count;
                while ((count = fis.read(maxBuffer)) != -1) {
                    jos.write(maxBuffer, 0, count);
                }
                fis.close();
            } else {
                // Subdirectories recurse with the same root so names stay relative to the top;
                // directories get no entries of their own.
                writeFiles(fl[i].listFiles(), jos, root);
            }
        }
    }

    /**
     * @param pluginModel
     * @return
     */
    public static String[] getNameAndVersion(IPluginModelBase pluginModel) {
        BundleDescription bundleDescription = pluginModel.getBundleDescription();
        String bundleName;
        String bundleVersion;
        // Prefers the OSGi symbolic name and version; a model without a bundle description falls
        // back to the id and version of its plug-in base. Index 0 of the result is the name and
        // index 1 the version.
        if (bundleDescription != null) {
            bundleName = bundleDescription.getSymbolicName();
            bundleVersion = bundleDescription.getVersion().toString();
        } else {
            bundleName = pluginModel.getPluginBase().getId();
            bundleVersion = pluginModel.getPluginBase().getVersion();
        }
        return new String[] { bundleName, bundleVersion };
    }

    /**
     * Return a URL string using utf-8 encoding
     *
     * @param urlString the URL string to encode
     * @return Encoded URL string
     */
    public static String encodeURLStringWithUTF8(String urlString) {
        String result = null;
        try {
            URL url = new URL(urlString);
            String protocol = url.getProtocol();
            String host = url.getHost();
            int port = url.getPort();
            String path = url.getPath();

            String encodedPath = "";
            String encodedHost = URLEncoder.encode(host, "utf-8");
            // StringTokenizer skips empty segments, so a//b collapses to a/b and a trailing slash
            // is dropped; each segment is also trimmed before encoding.
            StringTokenizer st = new StringTokenizer(path, "/");
            String token[] = new String[st.countTokens()];
            for (int i = 0; i < token.length; i++) {
                token[i] = URLEncoder.encode(st.nextToken().trim(), "utf-8");
                if (i != (token.length - 1))
                    encodedPath += token[i] + "/";
                else {
                    encodedPath += token[i];
                    break;
                }
            }
            // A port of -1 means none was given, so the colon is left out; an empty path still
            // yields a trailing slash after the host.
            result = protocol + "://" + encodedHost + (port != -1 ? ":" + port : "") + "/" + encodedPath;
        } catch (MalformedURLException e) {
            // Parse or encoding failures print a message and leave the result null.
            System.out.println("*** SHOULD NOT HAPPEN *** MalformedURLException=" + e);
        } catch (UnsupportedEncodingException e) {
            System.out.println("*** SHOULD NOT HAPPEN *** UnsupportedEncodingException=" + e);
        }
        return result;
    }

    /**
     * Delete all files under the target directory.
     */
    @SuppressWarnings("unchecked")
    protected static void deleteTargetPlatformJars() {

        // Walks the tree with an explicit stack instead of recursion and deletes each file it
        // reaches; directories are left in place, so targetDir/sub/b.jar is removed but
        // targetDir/sub remains.
        Stack jars = new Stack();
        jars.push(IRepositoryConstants.targetDir.toFile());
        while (jars.size() > 0) {
            File file = (File) jars.pop();
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // push all child files to stack
                File[] children = file.listFiles();
                for (int i = 0; i < children.length; ++i) {
                    jars.push(children[i]);
                }
            }
        }
    }

}
