package com.ibm.pvc.internal.webcontainer.security.util;

/**
 * A security-role-ref of a servlet (or portlet): the role name its code uses and the security role it links to.
 */
public class SecurityRoleRef {

    private String id;
    private String roleName;
    private String roleLink;
    private String servletName;

    public SecurityRoleRef(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLink() {
        return roleLink;
    }

    public void setRoleLink(String roleLink) {
        this.roleLink = roleLink;
    }

    public String getServletName() {
        return servletName;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }
}
