package com.ibm.pvc.internal.webcontainer.webapp;

import com.ibm.pvc.internal.webcontainer.security.util.LoginConfig;
import com.ibm.pvc.internal.webcontainer.security.util.SecurityConstraints;
import com.ibm.pvc.internal.webcontainer.security.util.WebResourceCollection;
import com.ibm.ws.webcontainer.util.URIMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration of a bundle's web application, with its security: constraints by URL pattern, login config
 * (BASIC unless the descriptor names one), roles, role refs and error pages by status code.
 */
public class WebAppConfiguration extends com.ibm.ws.webcontainer.webapp.WebAppConfiguration {

    private List securityConstraints = new ArrayList();
    private URIMatcher constraintsByPattern;
    private LoginConfig loginConfig = new LoginConfig();
    private List securityRoles = new ArrayList();
    private List securityRoleRefList = new ArrayList();
    private Map codeErrorPages = new HashMap();

    public WebAppConfiguration(String id) {
        super(id);
    }

    /**
     * The page to log in again from: the form login page, or null.
     */
    public String getReloginURL() {
        return loginConfig.getFormLoginPage();
    }

    /**
     * The constraint whose URL pattern best matches the path (servlet mapping rules), or null if none covers it.
     */
    public synchronized SecurityConstraints getSecurityConstraints(String path) {
        if (constraintsByPattern == null) {
            constraintsByPattern = new URIMatcher();
            for (int i = 0; i < securityConstraints.size(); i++) {
                SecurityConstraints constraint = (SecurityConstraints) securityConstraints.get(i);
                List collections = constraint.getResourceCollection();
                for (int j = 0; collections != null && j < collections.size(); j++) {
                    List patterns = ((WebResourceCollection) collections.get(j)).getUrlPatterns();
                    for (int k = 0; patterns != null && k < patterns.size(); k++) {
                        constraintsByPattern.put((String) patterns.get(k), constraint);
                    }
                }
            }
        }
        return (SecurityConstraints) constraintsByPattern.match(path);
    }

    /**
     * Sets the security constraints; with add, they join those already set.
     */
    public synchronized void setSecurityConstraint(List constraints, boolean add) {
        if (!add) {
            securityConstraints.clear();
        }
        securityConstraints.addAll(constraints);
        constraintsByPattern = null;
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public void setLoginConfig(LoginConfig loginConfig) {
        this.loginConfig = loginConfig;
    }

    /**
     * Servlet name to its ArrayList of ServletMapping.
     */
    public Map getServletMappings() {
        return servletMappings;
    }

    public List getSecurityRoleRefList() {
        return securityRoleRefList;
    }

    public void setSecurityRoleRefList(List securityRoleRefList) {
        this.securityRoleRefList = securityRoleRefList;
    }

    public List getSecurityRoles() {
        return securityRoles;
    }

    public void setSecurityRoles(List securityRoles) {
        this.securityRoles = securityRoles;
    }

    /**
     * Integer status code to its ErrorPage.
     */
    public Map getCodeErrorPages() {
        return codeErrorPages;
    }
}
