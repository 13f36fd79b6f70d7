/*
 * Runs a bundle web application's servlet behind its security collaborator. When the dispatch
 * context asks for security, preInvoke checks the request first, and a SecurityViolationException
 * it throws is turned into a redirect or an error response. postInvoke is paired with each
 * preInvoke that returned.
 */
package com.ibm.pvc.internal.webcontainer.servlet;

import com.ibm.pvc.internal.webcontainer.security.SecurityViolationException;
import com.ibm.pvc.internal.webcontainer.webapp.BundleWebApp;
import com.ibm.ws.webcontainer.core.Request;
import com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext;
import com.ibm.wsspi.webcontainer.servlet.IServletContext;
import com.ibm.wsspi.webcontainer.util.ServletUtil;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet wrapper of a bundle's web application: the servlet runs inside the security collaborator's
 * preInvoke and postInvoke, as static files do.
 */
public class ServletWrapper extends com.ibm.ws.webcontainer.servlet.ServletWrapper {

    public ServletWrapper(IServletContext context) {
        super(context);
    }

    public void handleRequest(ServletRequest req, ServletResponse res) throws Exception {
        // The container's own Request is reached by unwrapping any servlet request wrappers, and
        // the dispatcher context is read from it.
        Request wasreq = (Request) ServletUtil.unwrapRequest(req);
        WebAppDispatcherContext dispatchContext = wasreq.getWebAppDispatcherContext();
        BundleWebApp webApp = (BundleWebApp) context;
        HttpServletRequest hreq = (HttpServletRequest) req;
        HttpServletResponse hres = (HttpServletResponse) res;

        // Set only after preInvoke returns, so a check that throws gets no postInvoke.
        boolean invoked = false;
        try {
            if (dispatchContext.isEnforceSecurity()) { webApp.getSecurityCollaborator().preInvoke(hreq, hres); invoked = true; }
            super.handleRequest(req, res);
        } catch (SecurityViolationException ex) {
            ex.processException(hreq, hres);
        } finally {
            if (invoked) webApp.getSecurityCollaborator().postInvoke();
        }
    }
}
