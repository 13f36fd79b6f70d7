package org.osgi.service.webapplication;

/**
 * Service of a bundle's web application. The web container looks it up by the "webapp.context" service
 * property (the context root) when it starts the bundle on a first request.
 */
public interface WebApplication {
}
