package com.ibm.pvc.txncontainer.internal.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <code>AbstractIterator</code> serves as an abstract base implementation
 * of the <code>Iterator</code> interface.<br />
 *
 * Objects of type <code>Iterator</code> exist only to be used (iterated).
 * You cannot `reset` an iterator or ask how big it is (use a <code>Collection</code>
 * type for that).
 */
public abstract class AbstractIterator implements Iterator {

   /**
    * <code>protected AbstractIterator()</code><br />
    *
    * It is the responsibility of subclasses of <code>AbstractIterator</code>
    * to cause their <code>internalNext()</code> method to throw
    * <code>NoSuchElementException</code> if and when the last
    * element has already been iterated over.
    */

   protected AbstractIterator() {
      _lookaheadNextItem = null;
   }

   /**
    * if the AbstractIterator cursor position is before the last element
    * in the object over which it is iterating.
    */
   public boolean hasNext() {
      // hasNext may pull one element ahead by calling internalNext and caching it. Repeated calls
      // reuse the cached element instead of advancing again.
      boolean haveNext = false;
      if ( _haveLookahead ) {
         haveNext = true;
      }
      else {
         try {
            // The NoSuchElementException from internalNext is the only end signal, so subclasses
            // must throw it rather than return a marker value.
            _lookaheadNextItem = internalNext();
            _haveLookahead = true;
            haveNext=true;
         }
         catch ( NoSuchElementException ex ) {
            haveNext = false;
         }
      }
      return haveNext;
   }

   /**
    * the next object in the object over which the AbstractIterator is iterating
    * @throws NoSuchElementException if no more elements exist
    */
   public Object next() throws NoSuchElementException {
      Object nextItem = null;
      // A cached look-ahead element is handed out and cleared first, so next after hasNext returns
      // the element hasNext saw.
      if ( _haveLookahead ) {
         nextItem = _lookaheadNextItem;
         _lookaheadNextItem = null;
         _haveLookahead = false;
      }
      else {
         nextItem = internalNext();
      }
      return nextItem;
   }

   /**
    * Produces the next element; used by both <code>hasNext()</code> (look-ahead)
    * and <code>next()</code>.
    */
   protected abstract Object internalNext() throws NoSuchElementException;

   public void remove() {
      throw new UnsupportedOperationException( "remove() not implemented" );
   }

   /**
    * The cached element; only meaningful while _haveLookahead is true.
    */
   private Object             _lookaheadNextItem = null;

   /**
    * true means an element (possibly null) is cached.
    */
   private boolean            _haveLookahead = false;

}
