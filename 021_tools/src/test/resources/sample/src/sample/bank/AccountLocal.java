package sample.bank;

import javax.ejb.EJBLocalObject;

public interface AccountLocal extends EJBLocalObject {
	int getBalance();
	void setBalance(int balance);
}
