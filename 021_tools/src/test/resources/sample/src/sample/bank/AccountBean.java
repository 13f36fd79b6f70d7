/*
 * Sample CMP 2.0 entity for the deploy tools: abstract accessors for the container-managed fields
 * id and balance, with empty lifecycle callbacks.
 */
package sample.bank;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/** CMP 2.0 entity: an account with a balance (a wrapper type), keyed by its id. */
public abstract class AccountBean implements EntityBean {
	public abstract String getId();
	public abstract void setId(String id);
	public abstract Integer getBalance();
	public abstract void setBalance(Integer balance);

	/**
	 * Sets both fields through the abstract setters; under CMP the container builds the key from
	 * them, so null is returned.
	 */
	public String ejbCreate(String id, Integer balance) throws CreateException {
		setId(id);
		setBalance(balance);
		return null;
	}

	public void ejbPostCreate(String id, Integer balance) {
	}

	public void setEntityContext(EntityContext context) {
	}

	public void unsetEntityContext() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbLoad() {
	}

	public void ejbStore() {
	}

	public void ejbRemove() {
	}
}
