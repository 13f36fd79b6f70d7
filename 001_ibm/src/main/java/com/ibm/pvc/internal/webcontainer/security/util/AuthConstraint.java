package com.ibm.pvc.internal.webcontainer.security.util;

import java.util.ArrayList;
import java.util.List;

/**
 * An auth-constraint: the roles allowed; none means nobody.
 */
public class AuthConstraint {

    private List roleNames = new ArrayList();

    /** List of String. */
    public List getRoleNames() {
        return roleNames;
    }

    public void addRoleName(String roleName) {
        roleNames.add(roleName);
    }
}
