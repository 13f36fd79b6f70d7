/*
 * Serves files through an OSGi HTTP context: getResource maps a request name to a file in a
 * workspace project, to a jar in the plugin state directory's wsp or target folders, or, for DMS
 * requests, to a jar built on demand or a file in the state workingDir folder. Every lookup goes
 * through fileWithin, which rejects a relative part that resolves outside its base folder. The
 * static registering flag is shared state that decides whether the DMS path builds jars before
 * looking them up.
 */
package com.ibm.pvc.tools.bde.repository;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.dms.DMSJarUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IPath;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.osgi.service.http.HttpContext;

public class BDKHttpContext implements HttpContext
{
	/**
	 * When true, DMS jar requests are answered from files already on disk, without calling
	 * DMSJarUtil.createJarFile first.
	 */
	public static boolean registering = false;
	
	public BDKHttpContext()
	{
		super();
	}

	public String getMimeType(String filename) 
	{
		// We dont want to set up special mime selection logic, so always say the contents are data.
		return "application/Data";
	}

	public boolean handleSecurity(HttpServletRequest request, HttpServletResponse response)
		                                                                               throws IOException
	{
		// Accepts every request, so getResource is reached with no checks on the caller.
		return true;
	}

	public URL getResource(String name)
	{
		URL url = null;
		File dataFile = null;
		String projectName = "";
		String stringWithPath = "";
		String resourceId = name;
		// in the resource name, there are two types of url
		// 1. workspace data file URL
		//                           [host:port]/bdkresourcename/project_name/path
		// 2. ODC state directory URL
		//                           [host:port]/bdkresourcename/plugin_name|version.jar
		int wspId = name.indexOf(IRepositoryConstants.BDK_RESOURCE_NAME);
		int dmsId = name.indexOf(IRepositoryConstants.BDK_INTERNAL_RESOURCE_FOR_DMS);
		if (wspId >= 0)
		{		
			// Turns "/bdkresourcename/proj/src/a.txt" into "proj/src/a.txt"; the space left by the
			// replacement is removed by trim.
			resourceId = name.replaceFirst("/bdkresourcename/", " ").trim();
			int plusDivide = resourceId.indexOf('|');
			// A '|' after the first character marks a jar name; no '|', or one at index 0, means a
			// project-relative path.
			if (plusDivide <= 0)
			{
				// this must be a workspace data file url
				projectName = resourceId.substring(0, resourceId.indexOf('/'));
				stringWithPath = resourceId.substring(resourceId.indexOf('/') + 1, resourceId.length());
								
				dataFile = fileWithin(IDEWorkbenchPlugin.getPluginWorkspace().getRoot().getProject(projectName).getLocation(), stringWithPath);
				// Directories and missing files yield null; a null from fileWithin falls through
				// and also ends in a null URL.
				if (dataFile != null && (dataFile.isDirectory() || !dataFile.exists()))
					return null;
			}
			else
			{
				// this must be an ODC temporary jar file 
				plusDivide = resourceId.indexOf('|');
				String builtJarName = resourceId.substring(0, plusDivide);
				String builtJarVer = resourceId.substring(plusDivide+1, resourceId.length()-4);
				
				// For "plugin|1.0.jar" the whole name is looked up under state/wsp first, then
				// under state/target; if neither file exists dataFile stays null.
				dataFile = fileWithin(BdePlugin.getDefault().getStateLocation().append("wsp"), resourceId);
							
				if (dataFile == null || !(dataFile.exists()))
				{
					dataFile = fileWithin(BdePlugin.getDefault().getStateLocation().append("target"), resourceId);
					if (dataFile != null && !(dataFile.exists()))
						dataFile = null;
				}
			}
		}
		
		// mostly for dms
		if (dmsId >= 0)
		{			
			// This branch runs after the workspace branch and overwrites dataFile when the name
			// contains both segments.
			String dmsResFile = resourceId.substring(resourceId.lastIndexOf("/")+1, resourceId.length());
			char firstLetter = dmsResFile.charAt(0);
			if (firstLetter == '|')
			{
				// this is a temporary jar file
				String realJarName = dmsResFile.substring(1);
				if (!registering)
				{
					int plusDivide2 = realJarName.indexOf('+');
					String projName = realJarName.substring(0, plusDivide2);
					// For "|proj+1.0.jar" this gives projName "proj" and projVers "1.0", the last
					// four characters ".jar" being dropped.
					String projVers = realJarName.substring(plusDivide2+1, realJarName.length()-4);
	
					// create jar first
					DMSJarUtil.createJarFile(projName, projVers, PluginRegistry.findModel(projName), false);
				}
				
				File wspFile = fileWithin(IRepositoryConstants.wspDir, realJarName);
				if (wspFile == null || !(wspFile.exists()))
				{
					dataFile = fileWithin(IRepositoryConstants.targetDir, realJarName);
					if (dataFile != null && !(dataFile.exists()))
						dataFile = null;
				}
				else
					dataFile = wspFile;
								
			}
			else
			{
				dataFile = fileWithin(BdePlugin.getDefault().getStateLocation().append("workingDir"), dmsResFile);
			}			
		}
			
		if (dataFile != null)
		{
			try
			{
				// A MalformedURLException is logged and null is returned, the same result as a
				// file that was not found.
				url = dataFile.toURL();
			}
			catch (MalformedURLException e)
			{
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0039E"), e);
			}
		}	
		return url;
	}

	private static File fileWithin(IPath base, String relative)
	{
		// The resolved path must still start with base; if the relative part leads out of it, null
		// is returned and the lookup fails.
		IPath resolved = base.append(relative);
		if (!base.isPrefixOf(resolved))
			return null;
		return resolved.toFile();
	}
	
}
