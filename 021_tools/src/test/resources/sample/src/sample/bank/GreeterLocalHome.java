/*
 * Local EJB home whose create method returns a GreeterLocal without remote exceptions.
 */
package sample.bank;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface GreeterLocalHome extends EJBLocalHome {
	GreeterLocal create() throws CreateException;
}
