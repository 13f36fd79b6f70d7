/*
 * Handles a web app's form-login submission. When the request carries both j_username and
 * j_password, the credentials are stored in the session's security info as a FormLoginInfo and the
 * browser is redirected to the referer URL saved there. Otherwise the response gets a 401 and, if
 * the app configures a relogin page, a redirect to it. The constructor reads that relogin page
 * once from the app's WebAppConfiguration and forces a leading slash. handleRequest then rebuilds
 * it on each request into an absolute URL on the requesting host and context.
 */
package com.ibm.pvc.internal.webcontainer.security;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.internal.webcontainer.webapp.WebAppConfiguration;
import com.ibm.ws.webcontainer.session.IHttpSession;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.ibm.wsspi.webcontainer.extension.ExtensionProcessor;

import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

public class FormLoginProcessor implements ExtensionProcessor {
    private static TraceComponent tc = Tr.register(FormLoginProcessor.class, null,
            "com.ibm.pvc.webcontainer.security");
    /**
     * Relogin path from configuration, or null when none is set; once set it begins with '/', so
     * 'error.jsp' becomes '/error.jsp'.
     */
    private String loginErrorPage;
    private WebAppConfiguration wac;

    public FormLoginProcessor(WebApp wa) {
        wac = (WebAppConfiguration) wa.getConfiguration();
        loginErrorPage = wac.getReloginURL();
        if (loginErrorPage != null) {
            if (!loginErrorPage.startsWith("/")) {
                loginErrorPage = "/" + loginErrorPage;
            }
        }
    }

    /**
     * Returns null rather than a list of URL patterns.
     */
    public List getPatternList() {
        return null;
    }

    public void handleRequest(ServletRequest req, ServletResponse resp) throws Exception {

        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;

        String loginErrorPage2 = null;

        if (loginErrorPage != null) {
            StringBuffer URL = HttpUtils.getRequestURL(request);
            String URLString = URL.toString();
            String ctx = request.getContextPath();
            // if the application's context is '/', then just replace
            // "http://www.host.example/file1"
            // with "http://www.host.example/file2"
            if (ctx.equals("/")) {
                // Blanking a '/' context keeps the joined path from starting with '//'.
                ctx = "";
            }
            // else, replace "http://www.host.example/app/file1"
            // with "http://www.host.example/app/file2"
            int index = URLString.indexOf("//");
            index = URLString.indexOf("/", index + 2);
            int endindex = URLString.length();
            loginErrorPage2 = ctx + loginErrorPage;
            URL.replace(index, endindex, loginErrorPage2);
            loginErrorPage2 = URL.toString();
        }

        String username = request.getParameter("j_username");
        String password = request.getParameter("j_password");

        if (username != null && password != null) {
            if (tc.isDebugEnabled())
                Tr.debug(tc, "Form based login: userid/password present in the form. User is: " + username);

            // associate session with security info here
            HttpSession session = request.getSession(true);
            String storedReq = null;
            if (session != null) {
                if (tc.isDebugEnabled())
                    Tr.debug(tc, "Form based login: Store auth data in the HTTP Session");
                // Reuses any FormLoginInfo already in the session, keeping its saved referer URL
                // and overwriting only the credentials; the cast expects the container's session
                // to implement IHttpSession.
                FormLoginInfo sinfo = (FormLoginInfo) ((IHttpSession) session).getSecurityInfo();
                if (sinfo == null) {
                    sinfo = new FormLoginInfo(username, password);
                } else {
                    sinfo.setUsername(username);
                    sinfo.setPassword(password);
                }
                ((IHttpSession) session).putSecurityInfo(sinfo);

                // redirect to original requested resource
                storedReq = sinfo.getRefererURL();
                // Strips one leading slash so the redirect target is relative: '/' becomes '' and
                // '/app/page.jsp' becomes 'app/page.jsp'.
                if (storedReq != null) {
                    if (storedReq.equals("/"))
                        storedReq = "";
                    else if (storedReq.startsWith("/"))
                        storedReq = storedReq.substring(1);
                }
            }

            // With no session or no saved referer, the redirect target is the empty string.
            if (storedReq == null) {
                storedReq = "";
            }

            response.sendRedirect(response.encodeURL(storedReq));
            return;
        } else {
            // Reached when either parameter is missing; without a relogin page the response
            // carries only the 401 status.
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            if (loginErrorPage2 != null)
                response.sendRedirect(response.encodeURL(loginErrorPage2));
        }
    }
}
