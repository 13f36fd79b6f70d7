/*
 * Receives a file posted as multipart/form-data and writes it under the Eclipse workspace root.
 * doPost passes to processRequest, which calls handleSubmit; handleSubmit chooses the function and
 * calls receiveBundle. Errors are not sent as HTTP error codes but as a plain-text body with a
 * STATUS line and, on failure, a REASON line.
 */
package com.ibm.pvc.tools.bde.repository;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public class ReceiveBundleServlet extends HttpServlet {

	/**
	 * Service an HTTP Post Request from the client.
	 * 
	 * @param request the HTTP request
	 * @param response the HTTP response
	 * @exception ServletException if servicing encounters an error
	 */
	public void doPost( HttpServletRequest request,
	                      HttpServletResponse response )
	throws ServletException
	{
		processRequest( request, response );
	};
	
	/**
	 * Process the HTTP request part of the client request.
	 * 
	 * @param request the HTTP request
	 * @param response the HTTP response
	 */
	private void processRequest(  HttpServletRequest request,
	                              HttpServletResponse response )
	throws ServletException
	{
		// STATUS values: 0 on success, 1000 when a ServletException is thrown, and 200 for any
		// other exception.
		int status = 0;
		String result = null;
		
		// Do the function specified
		try {
			this.handleSubmit( request, response );
		} catch ( ServletException e ) {
			status = 1000;
			result = e.getMessage();
		} catch ( Exception e ) {
			status = 200;
			result = e.getMessage();
		}
		
		// Send out the response
		try {
			response.setContentType( "text/plain" );
			// The HTTP status is 200 in every case; clients must read the STATUS line to learn the
			// outcome.
			response.setStatus(200);
			ServletOutputStream out = response.getOutputStream();
			out.println("STATUS=" + status);
			if( (status != 0) && (result != null) && (result.length()> 0)) {
				out.println("REASON=" + result);
			}			
		} catch (Throwable t) {
			throw new ServletException("Server Failure: " + t.getMessage());
		}
	}
	
	/**
	 * Process the client request.
	 * 
	 * @param request the HTTP request
	 * @param response the HTTP response
	 */
	private void handleSubmit( HttpServletRequest request,
	                           HttpServletResponse response 
	) throws ServletException
	{
		String function = null;
		
		// Get the function to be performed
		try {
			function = request.getParameter( "FUNCTION" );
			String ct = request.getContentType();
			// A multipart body forces UploadFile whatever the FUNCTION parameter says, so uploads
			// need no FUNCTION field.
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data"))
				function="UploadFile";
			if( function == null ) {
				throw new ServletException( "'Function' argument missing/required" );
			}
		} catch ( ServletException e ) {
			throw e;
		} catch ( Exception e ) {
			throw new ServletException( "Invalid Request" );
		}
		
		// Perform the specified function
		try {

			if (function.equals( "UploadFile" )) {
				this.receiveBundle( request, response);
			}
			else {
				throw new ServletException( "Function Not Supported: ");
			} 
		} catch ( ServletException e ) {
			throw e;
		} catch ( Exception e ) {
			throw new ServletException( e.getMessage() );
		}
		
	}
	/**
	 * Parses the upload, URL-decodes the file name as UTF-8 and turns it into an absolute path. It
	 * rejects any ".." segment, creates a folder for each earlier segment under the workspace
	 * root, and writes the bytes to the last segment. If the file exists and Replace is not "true"
	 * (any case), it returns without writing, and processRequest still reports STATUS=0.
	 */
	public void receiveBundle( HttpServletRequest request,
	                           HttpServletResponse response 
	) throws ServletException
	{
		
		String ct = request.getContentType();
		boolean replace=false;
		String result = request.getParameter("Replace");
		if(result!=null && result.equalsIgnoreCase("TRUE"))
				replace=true;

		try {
			if (ct == null || ct.toLowerCase().startsWith("multipart/form-data") == false)
				throw new ServletException( "Bundle Registration Target" );
			
			MultiPartFileUpload mpfu = new MultiPartFileUpload(request);
				
			byte[] data = mpfu.getData();
			String file = mpfu.getFileName();
			file = URLDecoder.decode(file, "utf-8");
			// The ".." check runs on the decoded text, so encoded forms such as %2E%2E are caught
			// too.
			IPath path = getPathFromText(file);
			for (int i = 0; i < path.segmentCount(); i++) {
				if ("..".equals(path.segment(i)))
					throw new ServletException( "Invalid file name: " + file );
			}
			file = path.segment(path.segmentCount()-1);
									
			IPath dir = createDestinationFolder(path);
			File destFile = dir.append(file).toFile();
			if(destFile.exists() && replace == false)
				return;
			FileOutputStream fos = new FileOutputStream(destFile);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
	
		} catch ( ServletException e ) {
			throw e;
		} catch ( Exception e ) {
			throw new ServletException( e.getMessage() );
		}
	}
	/**
	 * Drops the file-name segment and appends the remaining segments one at a time to the
	 * workspace root location, creating each missing directory level. For example,
	 * "/plugins/x/a.jar" creates <root>/plugins and <root>/plugins/x and returns the latter.
	 */
	private IPath createDestinationFolder(IPath sourceBundleLocation) throws CoreException {
		IWorkspaceRoot workspaceRoot = getWorkspaceRoot();
		IPath destPath = sourceBundleLocation.removeLastSegments(1);
		IPath location = workspaceRoot.getLocation();
		for (int i=0;i<destPath.segmentCount();i++) {
			location = location.append(destPath.segment(i));
			File folder = location.toFile();
			if (!folder.exists()) {
				folder.mkdir();
			}
		}
		return location;
	}
	
	private IWorkspaceRoot getWorkspaceRoot () {
		return IDEWorkbenchPlugin.getPluginWorkspace().getRoot();
	}
	/**
	 * An empty string gives an empty relative path; any other text is made absolute, e.g.
	 * "a/b.jar" becomes "/a/b.jar".
	 */
	protected IPath getPathFromText(String filterText) {
		String newText = filterText;
		if (newText.length() == 0) {
			return new Path(newText);
		}
		return new Path(newText).makeAbsolute();
	}

}
