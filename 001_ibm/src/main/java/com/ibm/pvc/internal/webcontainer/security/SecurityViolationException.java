package com.ibm.pvc.internal.webcontainer.security;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Outcome of a security check that stops the request: a redirect (to a login or error page, or to HTTPS), or
 * an error status with its message.
 */
public class SecurityViolationException extends Exception {

    private static final long serialVersionUID = 1L;

    private int statusCode;
    private String redirectURL;

    public SecurityViolationException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    /**
     * Answers the request: redirects when a redirect URL is set, otherwise sends the status code as an error.
     */
    public void processException(HttpServletRequest req, HttpServletResponse res) throws IOException {
        if (redirectURL != null) {
            res.sendRedirect(res.encodeRedirectURL(redirectURL));
        } else if (getMessage() == null) {
            res.sendError(statusCode);
        } else {
            res.sendError(statusCode, getMessage());
        }
    }
}
