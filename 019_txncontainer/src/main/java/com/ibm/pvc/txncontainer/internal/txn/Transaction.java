package com.ibm.pvc.txncontainer.internal.txn;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import javax.transaction.Status;
import javax.transaction.SystemException;

/**
 * <p>A global transaction ID and state.
 *
 */
public class Transaction
{
    /**
     * Assigns a unique id to this instance, synchronizing only around
     * the reading and writing of the counter.
     */
    public Transaction()
    {
        // Briefly synch in order to store the unique ID for this Transaction.

        synchronized (getClass())
        {
            // The post-increment means the first Transaction gets id 0, the next 1, and so on.
            _id = _counter++;
        }

        // We may need to do this again and again (at high rates) so just do it
        // once, a priori.

        Long longID = new Long(_id);
        // Long.hashCode is (int)(value ^ (value >>> 32)), so id 5 hashes to 5. Ids that differ
        // only above bit 31 can share a hash, but equals still tells them apart.
        _hash = longID.hashCode();

        // Initial status.
        _status = Status.STATUS_NO_TRANSACTION;
    }


   /**
    * <p>Transactions are equal if and only if they have the same id.
    *
    * @param otherObj to compare with this
    * @return true iff otherObj is a non-null Transaction of the same class with the same id
    */
    public boolean equals(Object otherObj)
    {
    	boolean equal;

        if (this == otherObj)
        {
            equal = true;
        }
        else if (otherObj == null)
        {
            equal = false;
        }
        else if (otherObj.getClass() == getClass())
        {
            // getClass() must match exactly, so an instance of a subclass never equals a plain
            // Transaction, even with the same id.
            Transaction otherTx = (Transaction)otherObj;

            if (_id == otherTx._id)
            {
                equal = true;
            }
            else
            {
                equal = false;
            }
        }
        else
        {
            equal = false;
        }

        return equal;
    }

   /**
    * <p>Return the hash code for this instance.
    *
    * <p>Since each instance has a unique transaction ID wrt other instances
    * in the same JVM we might as well return the hash of that.
    *
    * @return the hash code for this Transaction.
    */
    public int hashCode()
    {
        return _hash;
    }

   /**
    * <p>Access the status of this instance.
    * @return this instance's status.
    */
    public int getStatus()
        throws SystemException
    {
        return _status;
    }

   /**
    * <p>Setter for the status of this instance.
    */
    protected void setStatus(int status)
    {
        // Only the seven values that statusToString names are accepted. Any other value throws and
        // leaves the status unchanged.
        if (Status.STATUS_ACTIVE == status ||
            Status.STATUS_COMMITTED == status ||
            Status.STATUS_COMMITTING == status ||
            Status.STATUS_MARKED_ROLLBACK == status ||
            Status.STATUS_ROLLEDBACK == status ||
            Status.STATUS_UNKNOWN == status ||
            Status.STATUS_NO_TRANSACTION == status)
        {
            _status = status;
        }
        else
        {
            throw new IllegalArgumentException(message.getString(MID.ERR_TXN_STATUS_INVALID, statusToString(status)));
        }
    }

   /**
    * Dump tranaction semantics phrase to a String.
    * @return a String representation of this transaction.
    */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("Transaction: id = ");
        buf.append(_id);
        buf.append(", status = ");
        buf.append(statusToString(_status));

        return buf.toString();
    }

    protected static String statusToString(int status)
    {
        String retVal = null;

        if (status == Status.STATUS_ACTIVE)
        {
            retVal = message.getString(MID.ACTIVE_TXN);
        }
        else if (Status.STATUS_COMMITTED == status)
        {
            retVal = message.getString(MID.COMMITED_TXN);
        }
        else if (Status.STATUS_COMMITTING == status)
        {
            retVal = "committing";
        }
        else if (Status.STATUS_MARKED_ROLLBACK == status)
        {
            retVal = message.getString(MID.MARKED_ROLLBACK_TXN);
        }
        else if (Status.STATUS_ROLLEDBACK == status)
        {
            retVal = message.getString(MID.ROLLBACK_TXN);
        }
        else if (Status.STATUS_UNKNOWN == status)
        {
            retVal = message.getString(MID.UNKNOWN_TXN);
        }
        else if (Status.STATUS_NO_TRANSACTION == status)
        {
            retVal = message.getString(MID.NO_TXN);
        }
        else
        {
            retVal = message.getString(MID.ILLEGAL_TXN_STATUS, new Object[]{Integer.toString(status)});
        }

        return retVal;
    }

    /**
     * The counter is static, so ids are unique only among Transactions created through this loaded
     * class, and they restart at 0 each time it is loaded.
     */
    private static long _counter = 0;
    private long _id = 0;
    private int _hash = 0;
    private int _status;

    private static Message message = Message.getInstance();
}
