package com.ibm.pvc.internal.webcontainer.security;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.internal.webcontainer.WebContainer;
import com.ibm.pvc.internal.webcontainer.WebContainerActivator;
import com.ibm.pvc.internal.webcontainer.WebContainerUtil;
import com.ibm.pvc.internal.webcontainer.security.util.AuthConstraint;
import com.ibm.pvc.internal.webcontainer.security.util.DataConstraint;
import com.ibm.pvc.internal.webcontainer.security.util.LoginConfig;
import com.ibm.pvc.internal.webcontainer.security.util.SecurityConstraints;
import com.ibm.pvc.internal.webcontainer.security.util.SecurityRole;
import com.ibm.pvc.internal.webcontainer.security.util.SecurityRoleRef;
import com.ibm.pvc.internal.webcontainer.trackers.WebApplicationServiceTracker;
import com.ibm.pvc.internal.webcontainer.webapp.WebAppConfiguration;
import com.ibm.ws.container.ErrorPage;
import com.ibm.ws.security.core.SecurityContext;
import com.ibm.ws.security.util.Base64Coder;
import com.ibm.ws.webcontainer.servlet.ServletMapping;
import com.ibm.ws.webcontainer.session.IHttpSession;
import com.ibm.ws.webcontainer.srt.IPrivateRequestAttributes;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.wsspi.webcontainer.extension.ExtensionProcessor;
import com.ibm.wsspi.webcontainer.util.ServletUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 * Helper class to handle web container security.
 * 
 */
public class WebAppSecurityCollaborator {

    protected static TraceComponent tc;
    private WebAppConfiguration appConfig;
    private WebContainerActivator activator;
    private AuthEngine authEngine;

    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String AUTHENTICATION_HEADER = "WWW-Authenticate";

    static {
        tc = Tr.register(
                WebApplicationServiceTracker.class,
                "Web Container",
                "com.ibm.pvc.webcontainer.resources.messages");
    }

    public WebAppSecurityCollaborator(WebAppConfiguration config, WebContainerActivator activator) {
        super();
        this.appConfig = config;
        this.activator = activator;
        authEngine = WebContainer.getAuthEngine();
    }

    /**
     * Start security processing for this request.
     *  
     *  - reject the request if the server name does not match the configured bind address
     *  - redirect to https if the data constraint requires a secure transport
     *  - authenticate the user and check the roles of the auth constraint
     *  
     *  Redirects and failures are reported through a SecurityViolationException.
     *  
     * @param req The servlet request we are processing
     * @param res The servlet response we are creating
     *  
     * @exception IOException if an input/output error occurs 
     *  
     */
    public void preInvoke(HttpServletRequest req, HttpServletResponse res) throws IOException, SecurityViolationException {

        String method = req.getMethod();

        if (tc.isEntryEnabled())
            Tr.entry(tc, "preInvoke");

        if (tc.isDebugEnabled()) {
            try {
                Tr.debug(tc, "preInvoke:  contextRoot= " + req.getContextPath());
                if (req != null) {
                    Tr.debug(tc, "Http Header names and values:\n" + WebContainerUtil.debugGetAllHttpHdrs(req));
                }
            } catch (IllegalArgumentException e) {
            }
        }

        if (req == null)
            return;

        // Perform the check to see if we should allow the client request based on the bind address.
        {
            String httpAddress = (String) activator.config.get("http.address");
            String host = req.getServerName();

            if (!httpAddress.equalsIgnoreCase("ALL")) {
                if (httpAddress.equalsIgnoreCase("localhost")) {
                    // Allow only clients connecting over the loopback interface
                    if (!isLoopbackClient(req)) {
                        throw new SecurityViolationException("Access to this resource is denied.", HttpServletResponse.SC_FORBIDDEN);
                    }
                } else {
                    // Allow only the httpAddress
                    if (!httpAddress.equals(host)) {
                        throw new SecurityViolationException("Access to this resource is denied.", HttpServletResponse.SC_FORBIDDEN);
                    }
                }
            }
        }

        /*
         * Combine servlet path and path info
         */
        StringBuffer path = new StringBuffer(req.getServletPath());
        String pathInfo = req.getPathInfo();
        path.append((pathInfo == null) ? "" : pathInfo);

        /*
         * Grab SecurityConstraints for this path.  This may be null for resources not protected.
         */
        SecurityConstraints sec = appConfig.getSecurityConstraints(path.toString());

        if (sec == null) {
            // no SecurityConstraints are given for this path
            return;
        }

        /* 
         * Check for secure transport option 
         */
        DataConstraint dc = sec.getDataConstraint();
        if ((dc != null) &&
                ((dc.getTransportGuarantee().equalsIgnoreCase("confidential")) || (dc.getTransportGuarantee().equalsIgnoreCase("integral")))) {

            if (!req.isSecure()) {
                Object httpsPort = activator.config.get("https.port");
                Integer sslPort = (httpsPort instanceof Integer[]) ? ((Integer[]) httpsPort)[0] : (Integer) httpsPort;
                if (sslPort == null) {
                    SecurityViolationException ex = new SecurityViolationException("SSL port is not configured, request cannot be secured", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    throw ex;
                }
                String host = req.getServerName();
                StringBuffer redirectURL = new StringBuffer("https://");
                redirectURL.append(host);
                redirectURL.append(":");
                redirectURL.append(sslPort.toString());
                redirectURL.append(req.getRequestURI());
                if (req.getQueryString() != null) redirectURL.append("?").append(req.getQueryString());
                SecurityViolationException ex = new SecurityViolationException("redirect", HttpServletResponse.SC_OK);
                ex.setRedirectURL(redirectURL.toString());
                throw ex;
            }
        }

        /* 
         * Grab AuthConstraint for this path.
         */

        AuthConstraint auth = sec.getAuthConstraint();
        if (auth == null) {
            return;
        }

        /* 
         * If we have an auth constraint, make sure roles have been configured.
         */

        List secRoles = auth.getRoleNames();
        if (secRoles == null || secRoles.size() == 0) {
            throw new SecurityViolationException("Access to this resource is denied.", HttpServletResponse.SC_FORBIDDEN);
        }

        /*
         * If the path is a login resource, simply allow access 
         */
        LoginConfig loginConfig = appConfig.getLoginConfig();
        if (loginConfig != null) {
            if (path.toString().equals(loginConfig.getFormLoginPage())) {
                return;
            } else if (path.toString().equals(loginConfig.getFormErrorPage())) {
                return;
            } else if (path.toString().equals("/j_security_check") && (method != null) && (method.equals("POST"))) {
                return;
            }
        }

        /* 
         * If there is an auth constraint and we haven't authenticated yet, we need to handle login.
         */
        String userName = handleLogin(req, res);

        /* 
         * Check if the subject has authorization to access resources
         */
        List roles = sec.getAuthConstraint().getRoleNames();
        if (roles.size() > 0) {
            authorizeLogin(req, userName, loginConfig, roles);
        }
    }

    public void postInvoke() {
        // clean up for next user
        SecurityContext.setUser(null);
    }

    private static boolean isLoopbackClient(HttpServletRequest req) {
        String remoteAddr = req.getRemoteAddr();
        if (remoteAddr == null || remoteAddr.length() == 0) {
            return false;
        }
        try {
            return InetAddress.getByName(remoteAddr).isLoopbackAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }

    public Principal getUserPrincipal(String username) {
        return authEngine.getUserPrincipal(username);
    }

    /**
     * Authorize that a user has a certain role using the app specific role.
     * 
     * @param request the request to process
     * @param roleRef the app specific security role to check against
     * @param username the user name to authorize
     * 
     * @return boolean the result of user authorization for the role
     */
    public boolean isUserInRole(HttpServletRequest request, String roleRef, String username) {

        String servletName = null;
        Map servletMap = appConfig.getServletMappings();
        Iterator servletMappings = servletMap.entrySet().iterator();

        while (servletMappings.hasNext()) {
            Map.Entry entry = (Map.Entry) servletMappings.next();
            ArrayList urlPatternList = (ArrayList) entry.getValue();
            Iterator urlPatterns = urlPatternList.iterator();

            while (urlPatterns.hasNext()) {
                ServletMapping servletMapping = (ServletMapping) urlPatterns.next();
                String urlPattern = servletMapping.getUrlPattern();

                if (urlPattern.equalsIgnoreCase(request.getServletPath())) {
                    servletName = servletMapping.getServletConfig().getServletName();
                    break;
                }
            }
        }

        // Check security role refs
        List securityRoleRefs = appConfig.getSecurityRoleRefList();
        if (securityRoleRefs != null) {
            for (int i = 0; i < securityRoleRefs.size(); i++) {
                SecurityRoleRef secRoleRef = (SecurityRoleRef) securityRoleRefs.get(i);
                if (secRoleRef.getServletName() != null) {
                    if ((secRoleRef.getRoleName().equals(roleRef)) && (secRoleRef.getServletName().equals(servletName))) {

                        ArrayList roles = new ArrayList(1);
                        String secRoleRefLink = secRoleRef.getRoleLink();
                        roles.add(secRoleRefLink);

                        return authEngine.authorize(username, roles);
                    }
                    // Also accept a role ref whose servlet name matches the servlet path without the leading slash
                    else if ((secRoleRef.getRoleName().equals(roleRef)) && (request.getServletPath().length() > 0) && (secRoleRef.getServletName().equals(request.getServletPath().substring(1)))) {
                        ArrayList roles = new ArrayList(1);
                        String secRoleRefLink = secRoleRef.getRoleLink();
                        roles.add(secRoleRefLink);
                        return authEngine.authorize(username, roles);
                    }
                }
            }
        }

        // Check securities roles
        List securityRoles = appConfig.getSecurityRoles();
        if (securityRoles != null) {
            for (int i = 0; i < securityRoles.size(); i++) {
                SecurityRole secRole = (SecurityRole) securityRoles.get(i);
                if (secRole.getRoleName().equals(roleRef)) {
                    ArrayList roles = new ArrayList(1);
                    roles.add(roleRef);
                    return authEngine.authorize(username, roles);
                }
            }
        } else
            return false;
        // no matching role found
        return false;

    }

    public ExtensionProcessor getFormLoginProcessor(WebApp app) {
        return new FormLoginProcessor(app);
    }

    public ExtensionProcessor getFormLogoutProcessor(WebApp app) {
        return new FormLogoutProcessor(app);
    }

    /**
     * Authenticate the supplied user info using the configure authentication method.
     * 
     * @param req  the request message to process
     * @param res the response to check against
     * 
     * @throws SecurityViolationException if login fails
     *
     * @return The username that was logged in
     */
    private String handleLogin(HttpServletRequest req, HttpServletResponse res) throws IOException, SecurityViolationException {

        HttpSession session = req.getSession(true);
        FormLoginInfo info = (FormLoginInfo) ((IHttpSession) session).getSecurityInfo();
        LoginConfig loginConfig = appConfig.getLoginConfig();

        if (info != null) {
            String username = info.getUsername();
            String password = info.getPassword();

            if (username != null && password != null) {

                boolean passed = authEngine.authenticate(username, password);

                if (passed) {
                    SecurityContext.setUser(username);
                    return username;
                } else {
                    // Login failed, redirect to the error page.
                    String errorPage = loginConfig.getFormErrorPage();

                    if (errorPage == null) {
                        SecurityViolationException ex = new SecurityViolationException("Login Failed.", HttpServletResponse.SC_UNAUTHORIZED);
                        throw ex;
                    }
                    processRedirect(errorPage, req.getContextPath(), "redirect", HttpServletResponse.SC_OK);
                }
            }
        }

        ServletRequest unwrapped = ServletUtil.unwrapRequest(req);
        if (loginConfig != null)
            ((IPrivateRequestAttributes) unwrapped).setPrivateAttribute("AUTH_TYPE", loginConfig.getAuthMethod());

        String loginPage = (loginConfig != null) ? loginConfig.getFormLoginPage() : null;
        if (loginPage != null) {
            StringBuffer reqURL = HttpUtils.getRequestURL(req);
            if (req.getQueryString() != null) {
                reqURL.append("?");
                reqURL.append(req.getQueryString());
            }

            String storedReq = reqURL.toString();

            // Save the requested resource (referer url) here
            if (info == null)
                info = new FormLoginInfo();

            info.setRefererURL(storedReq);
            ((IHttpSession) session).putSecurityInfo(info);
            processRedirect(loginPage, req.getContextPath(), "redirect", HttpServletResponse.SC_OK);
            return null;
        } else {
            // Authorization Header based authentication

            String hdrValue = req.getHeader(AUTHORIZATION_HEADER);
            if (hdrValue != null && hdrValue.startsWith("Basic ")) {
                hdrValue = hdrValue.substring(6);
                hdrValue = Base64Coder.base64DecodeNew(hdrValue);
                int idx = hdrValue.indexOf(':');
                if (idx < 0) {
                    if (tc.isDebugEnabled()) {
                        Tr.debug(tc, "Failed to find username/password info -- Sending 401.");
                    }
                    throw new SecurityViolationException("Login Failed.", HttpServletResponse.SC_UNAUTHORIZED);
                } else {

                    String username = hdrValue.substring(0, idx);
                    String password = hdrValue.substring(idx + 1);

                    // Check with the security server about user authentication with the
                    // current username and password
                    boolean passed = authEngine.authenticate(username, password);

                    if (!passed) {
                        if (tc.isDebugEnabled()) {
                            Tr.debug(tc, "Failed to authenticate username/password info -- Sending 401.");
                        }
                        // Login failed, throw an exception. 
                        SecurityViolationException ex = new SecurityViolationException("Login Failed.", HttpServletResponse.SC_UNAUTHORIZED);
                        throw ex;
                    } else {
                        SecurityContext.setUser(username);
                        return username;
                    }
                }
            }

            // all non-form auth methods get the same Basic challenge, with the realm name if one is configured
            if (tc.isDebugEnabled()) {
                Tr.debug(tc, "basic 401");
            }
            String authenticateHdr = null;
            String realm = (loginConfig != null) ? loginConfig.getRealmName() : null;
            if (realm != null) {
                authenticateHdr = new StringBuffer("Basic realm=\"").append(realm).append("\"").toString();
            } else {
                authenticateHdr = "Basic";
            }
            res.setHeader(AUTHENTICATION_HEADER, authenticateHdr);
            SecurityViolationException ex2 = new SecurityViolationException(null, HttpServletResponse.SC_UNAUTHORIZED);
            throw ex2;
        }
    }

    /**
     * Authorize that a user has a certain role using the config role name.
     * 
     * @param request the request to process
     * @param userName the user name to authorize
     * @param loginConfig the desired authentication method
     * @param roles the roles to check against
     * 
     * @throws SecurityViolationException
     */
    private void authorizeLogin(HttpServletRequest request, String userName, LoginConfig loginConfig,
            List roles) throws SecurityViolationException {

        // Check with the security server about authorization of this username for this role
        boolean passed = authEngine.authorize(userName, roles);

        if (passed == false) {
            // Authorization failed, redirect to the error page.
            if (loginConfig != null && loginConfig.getAuthMethod().equalsIgnoreCase("FORM")) {
                String errorPage = loginConfig.getFormErrorPage();

                if (errorPage == null) {
                    SecurityViolationException ex = new SecurityViolationException("Login Failed.", HttpServletResponse.SC_UNAUTHORIZED);
                    throw ex;
                }

                processRedirect(errorPage, request.getContextPath(), "Access to this resource is denied.", HttpServletResponse.SC_FORBIDDEN);
            } else {

                ErrorPage errorPage = (ErrorPage) appConfig.getCodeErrorPages().get(new Integer("403"));

                if (errorPage == null) { // throw exception and send 403
                    throw new SecurityViolationException("Access to this resource is denied.", HttpServletResponse.SC_FORBIDDEN);
                } else {
                    // get the location to redirect to
                    String location = errorPage.getLocation();
                    processRedirect(location, request.getContextPath(), "Access to this resource is denied.", HttpServletResponse.SC_FORBIDDEN);
                }

            }
        }
    }

    /**
     * Setup a redirect exception for an error page
     * @param errorPage The error page location
     * @param contextPath The current context path
     * @param errorMessage The current message
     * @param errorCode the error code
     * @throws SecurityViolationException
     */
    private void processRedirect(String errorPage, String contextPath, String errorMessage, int errorCode) throws SecurityViolationException {
        // take the context root, and the error jsp page, and redirect to it
        StringBuffer path = new StringBuffer(contextPath);
        path.append((contextPath.equals("/")) ? (errorPage.startsWith("/") ? errorPage.substring(1) : errorPage) : errorPage);

        SecurityViolationException ex = new SecurityViolationException(errorMessage, errorCode);
        ex.setRedirectURL(path.toString()); // we will redirect to this URL
        throw ex;
    }

}
