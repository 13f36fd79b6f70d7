/*
 * Holds one security-constraint as DescriptorHandler builds it: it is created when the element
 * opens, then given its collection list, auth constraint and data constraint as their elements
 * close.
 */
package com.ibm.pvc.internal.webcontainer.security.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A security-constraint: the web resource collections it covers, and its auth and user data constraints.
 */
public class SecurityConstraints {

    private String id;
    /**
     * The setter stores the given list itself rather than adding to this one.
     */
    private List resourceCollection = new ArrayList();
    /**
     * Both stay null when the constraint has no auth-constraint or user-data-constraint element.
     */
    private AuthConstraint authConstraint;
    private DataConstraint dataConstraint;

    public SecurityConstraints(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** List of WebResourceCollection. */
    public List getResourceCollection() {
        return resourceCollection;
    }

    public void setResourceCollection(List resourceCollection) {
        this.resourceCollection = resourceCollection;
    }

    public AuthConstraint getAuthConstraint() {
        return authConstraint;
    }

    public void setAuthConstraint(AuthConstraint authConstraint) {
        this.authConstraint = authConstraint;
    }

    public DataConstraint getDataConstraint() {
        return dataConstraint;
    }

    public void setDataConstraint(DataConstraint dataConstraint) {
        this.dataConstraint = dataConstraint;
    }
}
