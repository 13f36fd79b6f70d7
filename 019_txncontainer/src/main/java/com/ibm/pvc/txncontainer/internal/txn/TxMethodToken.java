/*
 * Value holder whose two fields are set only by the constructor, recording whether the container
 * began a transaction for a method call and which transaction it suspended, if any.
 */
package com.ibm.pvc.txncontainer.internal.txn;

/**
 * Records whether the container started a transaction for a method
 * and which transaction, if any, was suspended for it.
 */
public class TxMethodToken
{
    public TxMethodToken(boolean containerStartedTxn, Transaction suspendedTxn)
    {
        _containerStartedTxn = containerStartedTxn;
        _suspendedTxn = suspendedTxn;
    }

    public boolean containerStartedTxn()
    {
        return _containerStartedTxn;
    }

    public Transaction getSuspendedTxn()
    {
        return _suspendedTxn;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("containerStartedTxn=");
        buf.append(_containerStartedTxn);
        buf.append(", suspendedTxn=");
        buf.append(_suspendedTxn);
        return buf.toString();
    }

    /**
     * A null token counts as the container not having started a transaction, so callers need no
     * separate null check.
     */
    static public boolean didContainerStartTxn(TxMethodToken token)
    {
        if (token == null || token._containerStartedTxn == false)
            return false;
        return true;
    }

    private boolean _containerStartedTxn = false;
    private Transaction _suspendedTxn = null;
}
