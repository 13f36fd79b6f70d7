package sample.bank;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Greeter extends EJBObject {
	String greet(String name) throws RemoteException;

	/** A remote method with primitive parameters. */
	long add(int a, long b) throws RemoteException;
}
