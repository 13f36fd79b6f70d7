/*
 * Gives a bundle web application's dispatch context its user identity. Both the principal lookup
 * and the role check start from the request's remote user and, when there is one, ask the security
 * collaborator of the BundleWebApp given at construction.
 */
package com.ibm.pvc.internal.webcontainer.webapp;

import com.ibm.pvc.internal.webcontainer.WebContainerActivator;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

/**
 * Dispatch context of a bundle's web application: the user's principal and roles come from its security
 * collaborator.
 */
public class WebAppDispatcherContext extends com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext {

    /**
     * The same object passed to super, held here as a BundleWebApp so that getSecurityCollaborator
     * can be called on it.
     */
    private BundleWebApp webApp;

    public WebAppDispatcherContext(WebContainerActivator activator, BundleWebApp webApp,
            com.ibm.ws.webcontainer.webapp.WebAppDispatcherContext parent) {
        super(webApp, parent);
        this.webApp = webApp;
    }

    /**
     * An unauthenticated request yields null instead of asking the collaborator about a null user.
     */
    public Principal getUserPrincipal() {
        String user = getRemoteUser();
        return user == null ? null : webApp.getSecurityCollaborator().getUserPrincipal(user);
    }

    /**
     * Gives false when no user is logged in; otherwise the request goes on to the collaborator,
     * which resolves role refs declared for the servlet the request maps to.
     */
    public boolean isUserInRole(String role, HttpServletRequest request) {
        String user = getRemoteUser();
        return user != null && webApp.getSecurityCollaborator().isUserInRole(request, role, user);
    }
}
