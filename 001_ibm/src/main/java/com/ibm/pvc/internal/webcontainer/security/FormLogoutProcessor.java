/*
 * Logs a user out in a fixed order. It drops the session's token from SessionUserRegistry,
 * invalidates the session and clears the thread's UserAuthContext. It then either writes a
 * built-in logout page or redirects to the page named by the logoutExitPage parameter.
 * isLocalAddress gates that redirect: only relative paths, or URLs whose host equals the request's
 * server name, are followed, and anything else gets the default page.
 */
package com.ibm.pvc.internal.webcontainer.security;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.webcontainer.security.UserAuthContext;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.wsspi.webcontainer.extension.ExtensionProcessor;

import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class FormLogoutProcessor implements ExtensionProcessor {
    private static TraceComponent tc = Tr.register(FormLogoutProcessor.class, null,
            "com.ibm.pvc.webcontainer.security");
    /**
     * Fixed HTML body written when no exit page is given or when the given one points to another
     * host.
     */
    private static String DEFAULT_LOGOUT_MSG = "<!DOCTYPE HTML PUBLIC \"-//W3C/DTD HTML 4.0 Transitional//EN\">"+
                                               "<HTML><TITLE>Default Logout Page</TITLE><BODY>"+
                                               "<H2>You have successfully logged out!</H2></BODY></HTML>";

    public FormLogoutProcessor(WebApp wa) {
    }

    public List getPatternList() {
        return null;
    }

    public void handleRequest(ServletRequest req, ServletResponse resp) throws Exception {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;

        // Get user's session and invalidate it (log out)
        HttpSession session = request.getSession(false);
        // getSession(false) avoids creating a session just to destroy it. The id is read and its
        // token removed before invalidate, because a session's id cannot be read once it is
        // invalidated.
        if (session != null) {
            // clean up the token registered for this session
            String sessionId = session.getId();
            SessionUserRegistry.instance().removeSessionToken(sessionId);
            session.invalidate();
        }

        // clear user authentication context
        UserAuthContext authContext = UserAuthContext.getCurrentContext();
        // When no context is current, there is nothing to clear.
        if (authContext != null)
            authContext.clear();

        // Retrieve the location specified by the end user to be
        // redirected to after logout has processed.

        String exitPage = request.getParameter("logoutExitPage");
        if (exitPage == null || exitPage.length() == 0) {
            // no argument specified - write the default logout page
            if (tc.isDebugEnabled())
                Tr.debug(tc, "No logout exit page specified, using default logout page");
            PrintWriter pw = response.getWriter();
            pw.println(DEFAULT_LOGOUT_MSG);
        } else {
            // Redirect to logout exit page
            if (exitPage.equals("/"))
                exitPage = "";
            else if (exitPage.startsWith("/"))
                exitPage = exitPage.substring(1);
            // The leading slash has already been stripped ('/home.jsp' becomes 'home.jsp', '/'
            // becomes ''), so a local path is redirected relative to the logout request's URL. A
            // target on another host gets the default page instead, and the method returns.
            if (!isLocalAddress(request, exitPage)) {
                if (tc.isDebugEnabled())
                    Tr.debug(tc, "logoutExitPage not on this server, using default logout page");
                PrintWriter pw = response.getWriter();
                pw.println(DEFAULT_LOGOUT_MSG);
                return;
            }
            if (tc.isDebugEnabled())
                Tr.debug(tc, "logoutExitPage specified, redirecting to:" + exitPage);
            response.sendRedirect(response.encodeURL(exitPage));
        }
    }

    /**
     * Treats a value as local unless it is host-relative ('//host/...') or starts with a URI
     * scheme such as 'http:'. Backslashes are first turned into slashes, so '\\host\x' is checked
     * as '//host/x'.
     */
    private static boolean isLocalAddress(HttpServletRequest request, String page) {
        String p = page.trim().replace('\\', '/');
        boolean hostRelative = p.startsWith("//");
        if (!hostRelative && !p.matches("(?s)[A-Za-z][A-Za-z0-9+.\\-]*:.*"))
            return true;
        try {
            String host = new URL(hostRelative ? request.getScheme() + ":" + p : p).getHost();
            return host != null && host.equalsIgnoreCase(request.getServerName());
        } catch (MalformedURLException e) {
            return false;
        }
    }

}
