package com.ibm.pvc.internal.webcontainer.security.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A web-resource-collection: the URL patterns a security constraint covers.
 */
public class WebResourceCollection {

    private String id;
    private List urlPatterns = new ArrayList();

    public WebResourceCollection(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** List of String. */
    public List getUrlPatterns() {
        return urlPatterns;
    }

    public void setUrlPatterns(List urlPatterns) {
        this.urlPatterns = urlPatterns;
    }
}
