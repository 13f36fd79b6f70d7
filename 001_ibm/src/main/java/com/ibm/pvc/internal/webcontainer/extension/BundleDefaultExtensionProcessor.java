/*
 * Serves static content for a bundle-based web application by looking up each request path as a
 * servlet context resource instead of a file. handleRequest builds the path and refuses protected,
 * denied or traversal-looking paths with 403. For the context root it redirects to a trailing
 * slash and then to the first usable welcome file. Any other path is wrapped in a
 * FileServletWrapper that reads length, body and last-modified time from the resource URL, and the
 * wrapper is then registered as the mapping target for that path. The parent's file and zip
 * wrapper factories are turned off.
 */
package com.ibm.pvc.internal.webcontainer.extension;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.internal.webcontainer.WebContainerConstants;
import com.ibm.pvc.internal.webcontainer.security.SecurityViolationException;
import com.ibm.pvc.internal.webcontainer.webapp.BundleWebApp;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.webcontainer.core.Request;
import com.ibm.ws.webcontainer.extension.DefaultExtensionProcessor;
import com.ibm.ws.webcontainer.servlet.FileServletWrapper;
import com.ibm.ws.webcontainer.servlet.ZipFileServletWrapper;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext;
import com.ibm.wsspi.webcontainer.RequestProcessor;
import com.ibm.wsspi.webcontainer.servlet.IServletContext;
import com.ibm.wsspi.webcontainer.util.ServletUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BundleDefaultExtensionProcessor extends DefaultExtensionProcessor {


	private static final String WEB_INF_DIR = "WEB-INF";
	private static final String META_INF_DIR = "META-INF";

	static TraceComponent tc = Tr.register(
			BundleDefaultExtensionProcessor.class.getName(),
			WebContainerConstants.TRACE_GROUP,
			WebContainerConstants.MSG_FILE);
	
	/**
	 * Constructor
	 * @param webApp webApp-context for this extension processor
	 */
	public BundleDefaultExtensionProcessor(WebApp webApp) {
		// The parent gets an empty extension map. The application is also kept in this class's own
		// webApp field, which the root check and the BundleWebApp cast below rely on.
		super(webApp, new HashMap());
		this.webApp = webApp;
		// With this set, a found welcome file is answered with a redirect rather than a forward.
		super.redirectToWelcomeFile = true;
	}

	private WebApp webApp;

	/**
	 * Handle the request.
	 * @param request the request to be handled
	 * @param response the response to the request
	 */
	public void handleRequest(ServletRequest request, ServletResponse response)
		throws Exception {

		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;

		String contextPath = _webapp.getContextPath();
		
		Request wasreq = (Request) ServletUtil.unwrapRequest(request);
		WebAppDispatcherContext dispatchContext = wasreq.getWebAppDispatcherContext();
	
		try {
			boolean isInclude = false;
			ServletContext context = _webapp;
			StringBuffer path = new StringBuffer();
			String servletPath = null;
			String pathInfo = null;
			// During an include, the request's own servlet path belongs to the outer request, so
			// the included target's path is taken from the include attributes.
			if (req.getAttribute("javax.servlet.include.request_uri") != null) {
				isInclude = true;
				servletPath = (String) req.getAttribute("javax.servlet.include.servlet_path");
				pathInfo = (String) req.getAttribute("javax.servlet.include.path_info");
			} else {
				servletPath = req.getServletPath();
				pathInfo = req.getPathInfo();
			}
			path.append(servletPath);
			// Only the path info is checked for WEB-INF and META-INF, and as a plain substring, so
			// /files/META-INF.txt is refused as well.
			if (pathInfo != null) {
				path.append(pathInfo);
				// deny access to WEB-INF and META-INF content
				if (pathInfo.indexOf(WEB_INF_DIR) != -1 || pathInfo.indexOf(META_INF_DIR) != -1) {
					resp.sendError(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
			}
			
			// denyPatterns is inherited and matched against the full path; any match is refused
			// before any resource lookup.
			Object matchedURI = denyPatterns.match(path.toString());
			if (matchedURI != null) {
				if (tc.isDebugEnabled()) {
					Tr.debug(tc, "Attempted to serve URI that matches denied URL pattern " + "URI =[" + path.toString() + "]" + " matched [" + matchedURI + "]");
				}
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
	
			URL file = null;
			// The bare root is never resolved as a resource, so file stays null for it and the
			// welcome-file branch handles it.
			if (!path.toString().equals("/")){
				file = context.getResource(path.toString());
			}
	
			if ((file == null) && (!path.toString().equals("/"))) {
				// Caught at the end of this method, where filters run and a 404 is sent; the
				// message only marks whether this was a directory-browsing request.
				throw new FileNotFoundException(path.toString().indexOf(WebApp.DIR_BROWSING_MAPPING) != -1 ? "Directory browsing not enabled" : path.toString());
			} else {
				if (path.toString().equals("/")) {
					// If the two context paths differ, this branch is skipped and the root request
					// ends in a 404.
					if (contextPath.toString().equals(webApp.getContextPath())) {
						String requestString = getURLWithRequestURIEncoded(req).toString();
		
						if (!requestString.endsWith("/") && !isInclude) {
							String tmpURL = requestString + "/";
							String qString;
							if ((qString = req.getQueryString()) != null) {
								tmpURL += ("?" + qString);
							}
							resp.sendRedirect(resp.encodeRedirectURL(tmpURL));
		
							return;
						} else {
							if (welcomeFileList != null && welcomeFileList.size() != 0) {
								Iterator e = welcomeFileList.iterator();
								String page = null;
								URL pageFile = null;
								while (e.hasNext()) {
									page = (String) e.next();
									// The leading slash is dropped so that joining with the root
									// gives /index.html rather than //index.html.
									if (page.charAt(0) == '/')
										page = page.substring(1);
									pageFile = context.getResource(path.toString() + page);
									if (pageFile != null) {
										if (redirectToWelcomeFile) {
											String qString = "";
											if (req.getQueryString() != null)
												qString = "?" + req.getQueryString();
											// The redirect target is relative, for example
											// index.html?x=1, which resolves correctly because the
											// browser URL now ends with a slash.
											String rPath = removeLeadingSlashes(path.toString());
											if (rPath == null)
												rPath = "";
											resp.sendRedirect(resp.encodeRedirectURL(rPath + page + qString));
										} else {
											String uri = path.toString() + page;
											RequestDispatcher rd = context.getRequestDispatcher(uri);
											rd.forward(req, resp);
										}
										return;
									} else {
										// A welcome file that is not a resource may still be
										// served dynamically, so the request mapper is asked which
										// processor would take it.
										RequestProcessor rp = _webapp.getRequestMapper().map(path.toString() + page);
										// Mapping back to a static processor would fail again,
										// because the resource lookup has just returned null.
										if (rp instanceof DefaultExtensionProcessor) {
											// don't serve default extension processor contents
											continue;
										}
										// A JSP counts only if its compiled class can be loaded;
										// otherwise the next welcome file is tried.
										if (rp instanceof JSPLiteExtensionProcessor) {
											boolean available = ((JSPLiteExtensionProcessor) rp).isAvailable(path.toString() + page);
											if (!available){
												continue;
											}
										}
										if (redirectToWelcomeFile) {
											String qString = "";
											if (req.getQueryString() != null)
												qString = "?" + req.getQueryString();
											String rPath = removeLeadingSlashes(path.toString());
											if (rPath == null)
												rPath = "";
											resp.sendRedirect(resp.encodeRedirectURL(rPath + page + qString));
										} else {
											String uri = path.toString() + page;
											RequestDispatcher rd = context.getRequestDispatcher(uri);
											rd.forward(req, resp);
										}
										return;
									}
								}
							}
						}
					}
					// Reached when no welcome file matched, the list is empty, or the context
					// paths differ.
					resp.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
				String matchString = path.toString();
				// Refuses any .. except within a leading /..., a trailing backslash, or a request
				// URI ending in a dot. So /a/../b gets a 403, while /.../b passes this check.
				if (((matchString.lastIndexOf("..") != -1) && !matchString.startsWith("/...")) || matchString.endsWith("\\") || req.getRequestURI().endsWith(".")) {
					resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				}else if (file != null) {
						// Our wrapper -- note we also cache it
					final BundleWebApp finalWebApp = (BundleWebApp)webApp;
				    final String finalPath = path.toString();	
					FileServletWrapper fwrapper = new FileServletWrapper(webApp, this) {
						// fetch the content length from the bundle resource
						protected int getContentLength() {
							// If no URL is found or opening the connection fails, the length stays
							// 0; a URLConnection that does not know the length reports -1.
							int contentLength = 0;
							try {
								URL resource = finalWebApp.getResource(finalPath.toString());
								if (resource != null) {
									contentLength = resource.openConnection().getContentLength();
								}
							} catch (Exception ignored) {}
							return contentLength;
						}

						// Unwraps to the container request to reach its dispatcher context, then
						// delegates to the three-argument form.
						public void handleRequest(ServletRequest req, ServletResponse res) throws Exception{
							Request wasreq = (Request) ServletUtil.unwrapRequest(req);
							WebAppDispatcherContext dispatchContext = wasreq.getWebAppDispatcherContext();
							handleRequest(req, res, dispatchContext);
						}

						public void handleRequest(ServletRequest req, ServletResponse res, WebAppDispatcherContext dispatchContext) throws Exception {
							// Pre and Post security processing for static resource request
							HttpServletRequest hreq = (HttpServletRequest)req;
							HttpServletResponse hres = (HttpServletResponse)res;

							// invoked becomes true only after preInvoke returns, so postInvoke
							// runs only for a preInvoke that succeeded. A
							// SecurityViolationException writes its own response instead of
							// propagating.
							boolean invoked = false;
							try {
							    if(dispatchContext.isEnforceSecurity()) { finalWebApp.getSecurityCollaborator().preInvoke(hreq, hres); invoked = true; }
							    super.handleRequest(req, res, dispatchContext);
							} catch (SecurityViolationException ex) {
								ex.processException(hreq,hres);
							} finally {
								if(invoked) finalWebApp.getSecurityCollaborator().postInvoke();
							}									    					
						}
														
						// read the content from the bundle resource
						protected InputStream getInputStream() throws IOException {
							return finalWebApp.getResourceAsStream(finalPath.toString());
						}
						
						// override the superclass method to fetch the last
						// modfied from the bundle entry
						protected long getLastModified() {
							try {
								URL url = finalWebApp.getResource(finalPath);
								if (url != null) {
									URLConnection conn = url.openConnection();
									return conn.getLastModified();
								}
							} catch (Throwable t) {
								Tr.error(tc, "ERROR_CANNOT_PERFORM_OPERATION", t);
							}
							// When the URL is missing or reading fails, the current time is
							// reported, so the resource always looks newly modified.
							return System.currentTimeMillis();
						}
						
						// Left empty, so any parent context passed in is not recorded.
						public void setParent(IServletContext parent) {
							// nothing to do
						}
					};
					
					// The whole path becomes the servlet path, with no path info, before the
					// wrapper runs.
					dispatchContext.setPathElements(path.toString(), null);
					
					fwrapper.handleRequest(req,resp);
										
					try {
						// Registering lets later requests for the same path be mapped straight to
						// this wrapper. A failure to register is ignored, because this request has
						// already been served.
						_webapp.addMappingTarget(path.toString(), fwrapper);
					} catch (Exception e) {}
				}
			}
		} catch (FileNotFoundException e) {
			// Filters still run, with no target, before the 404. Any exception from sendError,
			// such as the IllegalStateException it throws once a response is committed, is
			// swallowed.
			invokeFilters(req, resp, null);
			FFDCFilter.processException( e, "com.ibm.ws.webcontainer.servlet.SimpleFileServlet.doGet", "312", this);
			try {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			} catch (Exception ee) {
				//do nothing
			}
		}
	}


	/**
	 * Not used; files are served through the bundle resources.
	 */
	protected FileServletWrapper getStaticFileWrapper(
		IServletContext _webapp,
		DefaultExtensionProcessor processor,
		File file) {
		// Any call throws RuntimeException; handleRequest above builds its own wrapper and never
		// calls this.
		throw new RuntimeException("Should never get called");
	}

	/**
	 * Not used; files are served through the bundle resources.
	 */
	protected ZipFileServletWrapper getZipFileWrapper(
		IServletContext _webapp,
		DefaultExtensionProcessor processor,
		ZipFile file,
		ZipEntry entry) {
		// Throws in the same way as getStaticFileWrapper, so zip-backed serving from the parent is
		// also unavailable.
		throw new RuntimeException("Should never get called");
	}

}
