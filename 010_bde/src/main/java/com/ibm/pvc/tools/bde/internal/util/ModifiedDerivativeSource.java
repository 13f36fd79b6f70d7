/*
 * Static helpers for PDE plug-in models. They collect the Java packages a plug-in can reach
 * through its prerequisites, decide whether a model is an OSGi bundle by looking for a
 * Bundle-SymbolicName header, read a manifest's main attributes from a jar or a directory, and
 * build a library's path under a model's install location. isBundle() relies on loadManifest(),
 * which converts the main attributes through manifestToProperties(). The import and manifest
 * helpers absorb failures and answer with an empty array, false or null instead of throwing.
 */
package com.ibm.pvc.tools.bde.internal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginLibrary;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.ClasspathUtilCore;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.ibundle.IBundlePluginModelBase;
import org.eclipse.pde.internal.core.search.PluginJavaSearchUtil;

public class ModifiedDerivativeSource
{
  /**
   *  Retrieves the packages in a given plugin's Imports.
   */
  public static IPackageFragment[] getPackagesFromImports(String id, IProject project)
  {
	  try
	  {
      HashSet set = new HashSet();
      // Prerequisites are gathered into a set, so a model reached twice is held only once.
      PluginJavaSearchUtil.collectAllPrerequisites(PluginRegistry.findModel(id),set);
      IPluginModelBase[] bases = (IPluginModelBase[]) set.toArray(new IPluginModelBase[set.size()]);                
      IPackageFragment[] elements = new IPackageFragment[0];
      // Projects without the Java nature yield no packages, and any exception ends in the empty
      // array below.
      if (project.hasNature(JavaCore.NATURE_ID)) 
      {
        elements = PluginJavaSearchUtil.collectPackageFragments(bases, JavaCore.create(project), true);
      }
      return elements;
	  }
	  catch (Exception e)
	  {
	    return new IPackageFragment[0];
	  }
  }
  
  
  /**
   *  Check if a given Plugin Model Base is a bundle.
   */
  public static boolean isBundle(IPluginModelBase base)
  {
    // Bundle models are accepted at once. Other models that have a workspace resource are refused,
    // and only external ones are checked on disk.
    if (base instanceof IBundlePluginModelBase)
    {
      return true;
    }
    else
    {
      if (base.getUnderlyingResource() == null)
      {
        File lib = new File(base.getInstallLocation());
        // A directory without META-INF/MANIFEST.MF is refused early; a plain file skips this check
        // and is read by loadManifest().
        if (lib.isDirectory())
        {
          //Only check the MANIFEST when dealing with a directory
          File mfile = new File(lib,"META-INF/MANIFEST.MF");
          if (!mfile.exists())
          {
            return false;
          }
        }
        // Check for a Bundle-SymbolicName
        Dictionary dm = loadManifest(lib);
        if (dm == null)
        {
          return false;
        }
        else
        {
          Enumeration keys = dm.keys();
          while (keys.hasMoreElements())
          {
            // Header names are compared exactly as they appear in the manifest, as the plain
            // strings produced by manifestToProperties().
            if (keys.nextElement().toString().equals("Bundle-SymbolicName"))
            {
              return true;
            }
          }
        }
      }
      else
      {
        return false;
      }
    }
    return false;
  }
  
  
  /**
   *  Loads the manifest file from a valid bundle.
   */
  public static Dictionary loadManifest(File bundleLocation)
  {
    ZipFile jarFile = null;
    InputStream inputStream = null;

    try
    {
      Path path = new Path(bundleLocation.getName()); // ie.- test.jar
      // Only a regular file whose name ends in the lowercase extension jar is opened as an
      // archive. For example, test.jar is opened, while TEST.JAR or a folder falls through to the
      // directory branch and yields a manifest only if META-INF/MANIFEST.MF exists beneath it.
      if (path.getFileExtension() != null && path.getFileExtension().equals("jar") && bundleLocation.isFile())
      {
        jarFile = new ZipFile(bundleLocation, ZipFile.OPEN_READ);
        ZipEntry manifestEntry = jarFile.getEntry("META-INF/MANIFEST.MF");
        if (manifestEntry != null)
        {
          inputStream = jarFile.getInputStream(manifestEntry);
        }
      }
      else
      {
        File file = new File(bundleLocation, "META-INF/MANIFEST.MF");
        if (file.exists())
        {
          inputStream = new FileInputStream(file);
        }
      }
    }
    catch (IOException e)
    {
    }

    // Reached when no manifest was found or opening failed. The archive is closed here because the
    // finally block below only covers the reading path.
    if (inputStream == null)
    {
      try
      {
        if (jarFile != null)
        {
          jarFile.close();
        }
      }
      catch (IOException e1)
      {
      }
      return null;
    }

    try
    {
      Manifest manifest = null;
      try
      {
        // A manifest that fails to parse drops to the return null after the finally block, which
        // still closes both the stream and the archive.
        manifest = new Manifest(inputStream);
        
        Properties props = manifestToProperties(manifest.getMainAttributes());
        return props;
      }
      catch (IOException e)
      {
      }
    }
    finally
    {
      try
      {
        inputStream.close();
      }
      catch (IOException e1)
      {
      }
      try
      {
        if (jarFile != null)
        {
          jarFile.close();
        }
      }
      catch (IOException e1)
      {
      }
    }
    return null;
  }
  
  
  private static Properties manifestToProperties(Attributes attributes)
  {
    Iterator iter = attributes.keySet().iterator();
    Properties result = new Properties();
    while(iter.hasNext())
    {
      Attributes.Name name = (Attributes.Name)iter.next();
      // Keys become plain strings and values are the attribute texts, so callers can search the
      // dictionary by header name.
      result.put(name.toString(), attributes.get(name));
    }
    return result;
  }


  /**
   *  Finds the location of the given bundle's library.
   */
  public static IPath getLibraryPath(IPluginBase model, IPluginLibrary library) 
  {
    String libName = ClasspathUtilCore.expandLibraryName(library.getName());
    // Joins the install location to the expanded name with '/'. For example, location /x/plugin
    // and expanded name lib.jar give /x/plugin/lib.jar.
    libName = new StringBuffer(String.valueOf(model.getModel().getInstallLocation())).append('/').append(libName).toString();    
    
    return new Path(libName);
  }
}
