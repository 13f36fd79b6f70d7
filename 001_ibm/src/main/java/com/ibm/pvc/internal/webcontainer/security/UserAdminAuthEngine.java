/*
 * Answers the AuthEngine questions from whatever UserAdmin service was last set. Each method first
 * resolves the name to a User role through getUser, and returns false or null when there is no
 * service, no name or no such User. The service field is read and written only through
 * synchronized accessors, so a tracker can swap it while requests run.
 */
package com.ibm.pvc.internal.webcontainer.security;

import java.security.Principal;
import java.util.List;

import org.osgi.service.useradmin.Authorization;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;

/**
 * AuthEngine over the OSGi UserAdmin service: a user is a User role named after the user, its password the
 * "password" credential, and its roles those its Authorization has. Without a UserAdmin service nobody passes.
 */
public class UserAdminAuthEngine implements AuthEngine {

    /**
     * Credential key that authenticate checks the password against with hasCredential.
     */
    public static final String PASSWORD_CREDENTIAL = "password";

    private UserAdmin userAdmin;

    public synchronized void setUserAdmin(UserAdmin userAdmin) {
        this.userAdmin = userAdmin;
    }

    public synchronized UserAdmin getUserAdmin() {
        return userAdmin;
    }

    private User getUser(String username) {
        UserAdmin admin = getUserAdmin();
        if (admin == null || username == null) {
            return null;
        }
        Role role = admin.getRole(username);
        // Roles of other types, such as a Group with the same name, do not count as users, so they
        // can never log in.
        return (role != null && role.getType() == Role.USER) ? (User) role : null;
    }

    public boolean authenticate(String username, String password) {
        User user = getUser(username);
        return user != null && password != null && user.hasCredential(PASSWORD_CREDENTIAL, password);
    }

    /**
     * The role "*" stands for any authenticated user.
     */
    public boolean authorize(String username, List roles) {
        User user = getUser(username);
        if (user == null) {
            return false;
        }
        Authorization authorization = getUserAdmin().getAuthorization(user);
        for (int i = 0; i < roles.size(); i++) {
            String role = (String) roles.get(i);
            // With roles ["manager", "*"], any user that was found passes at the second entry; an
            // empty list never passes.
            if ("*".equals(role) || authorization.hasRole(role)) {
                return true;
            }
        }
        return false;
    }

    public Principal getUserPrincipal(String username) {
        final User user = getUser(username);
        if (user == null) {
            return null;
        }
        return new Principal() {
            public String getName() {
                return user.getName();
            }

            public String toString() {
                return user.getName();
            }
        };
    }
}
