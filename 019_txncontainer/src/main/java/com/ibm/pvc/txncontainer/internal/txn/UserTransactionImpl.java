/*
 * Exposes the standard UserTransaction interface over one TxManager. Begin, commit, rollback,
 * setRollbackOnly and getStatus are forwarded unchanged, so all transaction state lives in the
 * manager. setTransactionTimeout is not supported and always throws SystemException.
 */
package com.ibm.pvc.txncontainer.internal.txn;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

public
class UserTransactionImpl implements UserTransaction
{
    public UserTransactionImpl(TxManager txm)
    {
        // The manager is fixed at construction; instances built on the same manager see the same
        // transaction state.
        this.txm = txm;
    }
    
    public void begin()
    throws NotSupportedException, SystemException
    {
        txm.begin();
    }
    
    public void commit()
    throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
    SecurityException, IllegalStateException, SystemException
    {
        txm.commit();
    }
    
    public void rollback()
    throws IllegalStateException, SecurityException, SystemException
    {
        txm.rollback();
    }
    
    public void setRollbackOnly()
    throws IllegalStateException, SystemException
    {
        txm.setRollbackOnly();
    }
    
    public int getStatus()
    throws SystemException
    {
        return txm.getStatus();
    }
    
    public void setTransactionTimeout(int seconds)
    throws SystemException
    {
        // Timeouts are rejected instead of silently ignored, so a caller learns its setting had no
        // effect.
        throw new SystemException(message.getString(MID.ERR_SETTXNTIMEOUT_NOT_IMPL));
    }


    public
    String
    toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(getClass().getName());
        buf.append("[");
        // Embeds the manager's own description so logs show which manager this instance drives.
        buf.append(txm.toString());
        buf.append("]");

        return buf.toString();
    }



    private final TxManager txm;

    private static Message message=Message.getInstance();
}
