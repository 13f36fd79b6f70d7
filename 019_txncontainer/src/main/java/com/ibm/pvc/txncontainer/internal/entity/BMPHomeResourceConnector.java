/*
 * Binds an entity bean manager to at most one transaction at a time as a transactional resource,
 * and setCurrentTransaction must come first. Commit and rollback hand the transaction to the
 * manager and then clear it. Sync passes it on but keeps it, and forgetCurrentTransaction clears
 * it without telling the manager. Every method that touches the transaction is synchronized on the
 * connector.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.txn.Resource;
import com.ibm.pvc.txncontainer.internal.txn.Transaction;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import javax.transaction.SystemException;

class BMPHomeResourceConnector implements Resource
{
   protected BMPHomeResourceConnector(EntityBeanManager entityBeanManager)
   {
      _entityBeanManager = entityBeanManager;
   }

   public synchronized void pvcCommit()
      throws SystemException
   {
      if (_myTransaction == null)
      {
         throw new SystemException(message.getString(MID.ERR_RSRC_NOT_IN_TXN));
      }

      _entityBeanManager.txnCommit(_myTransaction);
      // Cleared only after txnCommit returns, so if the commit throws, the transaction stays set.
      _myTransaction = null;
   }

   public synchronized void pvcRollback()
      throws SystemException
   {
      if (_myTransaction == null)
      {
         throw new SystemException(message.getString(MID.ERR_RSRC_NOT_IN_TXN));
      }

      _entityBeanManager.txnRollback(_myTransaction);
      _myTransaction = null;
   }

   public synchronized void pvcSync()
      throws SystemException
   {
      if (_myTransaction == null)
      {
         throw new SystemException(message.getString(MID.ERR_RSRC_NOT_IN_TXN));
      }

      // Sync leaves the transaction in place, so a commit or rollback can still follow.
      _entityBeanManager.txnSync(_myTransaction);
   }

   public synchronized Transaction getCurrentTransaction()
   {
      return _myTransaction;
   }

   public synchronized void setCurrentTransaction(Transaction transaction)
   {
      if (transaction == null)
      {
         throw new IllegalArgumentException(message.getString(MID.ERR_TXN_IS_NULL));
      }

      // Setting a second transaction before the first is committed, rolled back or forgotten is
      // refused.
      if (_myTransaction != null)
      {
         throw new IllegalStateException(message.getString(MID.ERR_TXN_ALREADY_SET, new Object[]{_myTransaction}));
      }

      _myTransaction = transaction;
   }

   public synchronized void forgetCurrentTransaction()
   {
      if (_myTransaction == null)
      {
         throw new IllegalStateException(message.getString(MID.ERR_RSRC_NOT_IN_TXN));
      }

      _myTransaction = null;
   }

   public boolean isConnectionResource()
   {
      return false;
   }

   private Transaction _myTransaction = null;
   private EntityBeanManager _entityBeanManager = null;
   private static Message message = Message.getInstance();
}
