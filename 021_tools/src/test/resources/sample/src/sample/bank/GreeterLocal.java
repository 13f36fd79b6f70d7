/*
 * Local EJB view with one greet call from a name string to a string.
 */
package sample.bank;

import javax.ejb.EJBLocalObject;

public interface GreeterLocal extends EJBLocalObject {
	String greet(String name);
}
