/*
 * Local home of Account: creates one from an id and balance, and finds one by its id.
 */
package sample.bank;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface AccountLocalHome extends EJBLocalHome {
	AccountLocal create(String id, Integer balance) throws CreateException;
	AccountLocal findByPrimaryKey(String id) throws FinderException;
}
