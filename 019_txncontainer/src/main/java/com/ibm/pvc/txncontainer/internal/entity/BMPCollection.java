/*
 * Presents a collection of primary keys as a collection of local EJB objects. The key collection
 * is held by reference, not copied. Each new iterator walks it afresh and turns every key into a
 * local object through the home's primary-key finder as that key is reached.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.util.AbstractIterator;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.util.IDisposable;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

public class BMPCollection extends AbstractCollection
   implements IDisposable
{
   protected BMPCollection(Collection keyCollection, BMPLocalHomeImpl home)
   {
      _keyCollection = keyCollection;
      _home = home;
   }

   /**
    * Size comes from a full walk, so it costs one finder call per key. The iterator is disposed
    * afterward when it implements IDisposable.
    */
   public int size()
   {
      int count = 0;
      Iterator iter = iterator();
      while (iter.hasNext())
      {
         iter.next();
         count++;
      }
      if (iter instanceof IDisposable)
      {
         ((IDisposable)iter).dispose();
      }
      return count;
   }

   public Iterator iterator()
   {
      return new BMPIterator(_keyCollection, _home);
   }

   /**
    * Disposal is passed on to the key collection only when it implements IDisposable; otherwise
    * this does nothing.
    */
   public void dispose()
   {
      if (_keyCollection instanceof IDisposable)
      {
         IDisposable disposableCollection = (IDisposable)_keyCollection;
         disposableCollection.dispose();
      }
   }

   protected static class BMPIterator extends AbstractIterator
      implements Iterator
   {
      protected BMPIterator(Collection keyCollection, BMPLocalHomeImpl home)
      {
         _keyIterator = keyCollection.iterator();
         _home = home;
      }

      protected Object internalNext()
         throws NoSuchElementException
      {
         Object retVal = null;
         // Asking for more than the keys available throws NoSuchElementException from the key
         // iterator.
         Object nextKey = _keyIterator.next();

         try
         {
            retVal = _home.pvcFindByPrimaryKey(nextKey);
         }
         catch (FinderException e)
         {
            // A FinderException is rethrown as an unchecked EJBException because Iterator methods
            // cannot declare checked exceptions.
            throw new EJBException(message.getString(MID.ERR_UNEXPECTED_FINDER_EXCEPTION, new Object[]{e}));
         }

         return retVal;
      }

      private Iterator _keyIterator = null;
      private BMPLocalHomeImpl _home = null;
      private static Message message = Message.getInstance();
   }

   private Collection _keyCollection = null;
   private BMPLocalHomeImpl _home = null;
}
