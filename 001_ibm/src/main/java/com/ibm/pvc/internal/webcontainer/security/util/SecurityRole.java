package com.ibm.pvc.internal.webcontainer.security.util;

/**
 * A security-role declared by the application.
 */
public class SecurityRole {

    private String roleName;

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
