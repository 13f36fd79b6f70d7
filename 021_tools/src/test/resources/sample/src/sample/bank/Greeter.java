package sample.bank;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Greeter extends EJBObject {
	String greet(String name) throws RemoteException;
}
