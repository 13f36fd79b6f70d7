/*
 * Stateless session bean implementing the sample's Greeter methods; its lifecycle callbacks do
 * nothing.
 */
package sample.bank;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/** Stateless session bean. */
public class GreeterBean implements SessionBean {
	public String greet(String name) {
		return "Hello, " + name;
	}

	/**
	 * a widens to long before adding, so add(2, 3000000000L) gives 3000000002.
	 */
	public long add(int a, long b) {
		return a + b;
	}

	public void ejbCreate() {
	}

	public void setSessionContext(SessionContext context) {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}
}
