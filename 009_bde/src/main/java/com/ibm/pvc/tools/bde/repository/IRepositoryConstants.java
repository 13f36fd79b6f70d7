package com.ibm.pvc.tools.bde.repository;

import com.ibm.pvc.tools.bde.BdePlugin;

import org.eclipse.core.runtime.IPath;

public class IRepositoryConstants
{

	/**
	 * Alias used for custom Http service for accessing resources.
	 */
	public static final String BDK_RESOURCE_ALIAS = "bdkresource";

	/**
	 * URL segment for resources served from the workspace or the state directory.
	 */
	public static final String BDK_RESOURCE_NAME = "bdkresourcename";

	/**
	 * URL segment for resources requested for DMS.
	 */
	public static final String BDK_INTERNAL_RESOURCE_FOR_DMS = "bdkdmsresource";
	
	/**
	 * Protocol used to internally access resources.
	 */
	public static final String BDK_INTERNAL_PROTOCOL = "HTTP";

	/**
	 * Servlet alias to use when deploying the upload servlet.
	 */
	public static final String UPLOAD_SERVLET_NAME = "uploadfileservlet";
	
	/**
	 * Constant used during the upload function.
	 */
	public static final String HTTP_REPLACE_TAG = "Replace";
	
	/**
	 * Constant used during the upload function.
	 */
	public static final String HTTP_UPLOAD_FUNC_TAG = "UploadFile";

	/**
	 * Constant used during the upload function.
	 */
	public static final String HTTP_FILENAME_TAG = "filename";
	
	public static final IPath wspDir = BdePlugin.getDefault().getStateLocation().append("wsp");
	
	public static final IPath targetDir = BdePlugin.getDefault().getStateLocation().append("target");
}
