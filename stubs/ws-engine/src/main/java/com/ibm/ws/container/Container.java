// Stand-in for the engine's container type (com.ibm.ws.container.Container).
package com.ibm.ws.container;

/**
 * A node of the container tree: the web container, its virtual hosts and their web applications.
 */
public interface Container {

	String getName();
}
