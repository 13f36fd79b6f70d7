/*
 * Local view of Account, exposing only its balance accessors.
 */
package sample.bank;

import javax.ejb.EJBLocalObject;

public interface AccountLocal extends EJBLocalObject {
	Integer getBalance();
	void setBalance(Integer balance);
}
