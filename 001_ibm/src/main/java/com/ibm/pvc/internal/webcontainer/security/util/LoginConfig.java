/*
 * Holds the login-config read from web.xml; each field changes only when its element appears.
 */
package com.ibm.pvc.internal.webcontainer.security.util;

/**
 * A login-config: the auth method (BASIC, FORM, ...), realm, and the form login and error pages.
 */
public class LoginConfig {

    /**
     * BASIC is kept when the descriptor has no auth-method element; the other fields stay null
     * until they are set.
     */
    private String authMethod = "BASIC";
    private String realmName;
    private String formLoginPage;
    private String formErrorPage;

    public String getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }

    public String getRealmName() {
        return realmName;
    }

    public void setRealmName(String realmName) {
        this.realmName = realmName;
    }

    public String getFormLoginPage() {
        return formLoginPage;
    }

    public void setFormLoginPage(String formLoginPage) {
        this.formLoginPage = formLoginPage;
    }

    public String getFormErrorPage() {
        return formErrorPage;
    }

    public void setFormErrorPage(String formErrorPage) {
        this.formErrorPage = formErrorPage;
    }
}
