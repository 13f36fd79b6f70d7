/*
 * Remote EJB home whose create method returns a Greeter reference.
 */
package sample.bank;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface GreeterHome extends EJBHome {
	Greeter create() throws CreateException, RemoteException;
}
