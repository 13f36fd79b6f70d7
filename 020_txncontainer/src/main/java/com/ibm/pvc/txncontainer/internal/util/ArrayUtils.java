/*
 * Static helpers that validate and reshape object arrays. They drain a StringTokenizer into a
 * String array with a minimum count, check that two arrays are non-null and equally long, join
 * elements with a separator, iterate an array without copying it, and concatenate two arrays into
 * an array of a caller-chosen type. Each validating helper reports bad input as
 * IllegalArgumentException whose text embeds the caller-supplied names or counts, and the length
 * checks return the length so callers can loop on it directly. The methods keep no state between
 * calls.
 */
package com.ibm.pvc.txncontainer.internal.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

//
// Some common array observer/manipulator methods
//
public class ArrayUtils {

   /**
    * Reads every remaining token, so the caller's tokenizer is exhausted afterwards even when the
    * call throws. A minimum of 0 accepts empty input and returns a zero-length array.
    */
   public static String[] tokenizerToArray(
                                             StringTokenizer tokenizer,
                                             int minimumNumberOfTokens ) {
      if ( tokenizer == null ) {
         throw new IllegalArgumentException( "null tokenizer" );
      }
      PVCUtils.assertNonNegativeValue( "minimumNumberOfTokens", minimumNumberOfTokens );
      int numberOfTokens = 0;
      ArrayList list = new ArrayList();
      while ( tokenizer.hasMoreTokens() ) {
         list.add( tokenizer.nextToken() );
         ++numberOfTokens;
      }
      // Example: tokenizing "a,b" on "," with a minimum of 3 counts 2 tokens and throws "Parsed
      // only 2 tokens [client required at least 3 tokens]".
      if ( numberOfTokens < minimumNumberOfTokens ) {
         throw new IllegalArgumentException(
                                             new StringBuffer().append( "Parsed only " ).append( numberOfTokens ).append(
                                                                                                                          " tokens [client required at least " ).append(
                                                                                                                                                                        minimumNumberOfTokens ).append(
                                                                                                                                                                                                        " tokens]" ).toString() );
      }
      // Passing a String[0] makes toArray allocate a String[] of the right size, which is what
      // lets the cast succeed; a plain toArray() would return Object[] and the cast would throw
      // ClassCastException.
      return (String[]) list.toArray( new String[0] );
   }

   /**
    * Checks single before plural, so when both are null the message names single. Example: lengths
    * 2 and 3 with names "key" and "value" throw "key array length [2] must match value array
    * length [3]"; equal lengths return that shared length.
    */
   public static int verifySameLength(
                                       Object[] single,
                                       String singleName,
                                       Object[] plural,
                                       String pluralName ) throws IllegalArgumentException {
      if ( single == null ) {
         throw new IllegalArgumentException(
                                             new StringBuffer().append( "null " ).append( singleName ).append(
                                                                                                                " array" ).toString() );
      }
      else if ( plural == null ) {
         throw new IllegalArgumentException(
                                             new StringBuffer().append( "null " ).append( pluralName ).append(
                                                                                                                " array" ).toString() );
      }
      int singleLength = single.length;
      int pluralLength = plural.length;
      if ( singleLength != pluralLength ) {
         throw new IllegalArgumentException(
                                             new StringBuffer().append( singleName ).append( " array length [" ).append(
                                                                                                                       singleLength ).append(
                                                                                                                                              "] must match " ).append(
                                                                                                                                                                        pluralName ).append(
                                                                                                                                                                                                 " array length [" ).append(
                                                                                                                                                                                                                                 pluralLength ).append(
                                                                                                                                                                                                                                                        "]" ).toString() );
      }
      return singleLength;
   }

   /**
    * Only null is rejected; a zero-length array passes and returns 0.
    */
   public static int verifyValidLength(
                                        Object[] array,
                                        String name ) {
      if ( array == null ) {
         throw new IllegalArgumentException(
                                             new StringBuffer().append( "null " ).append( name ).append( " array" ).toString() );
      }
      return array.length;
   }

   /**
    * The separator goes between elements only, never after the last: {"a","b","c"} with ", " gives
    * "a, b, c", a one-element array gives that element alone, and an empty array gives "". Every
    * element must be non-null because toString() is called on each.
    */
   public static String flatten(
                                 Object[] array,
                                 String separator ) {
      if ( array == null ) {
         throw new IllegalArgumentException( "null array" );
      }
      StringBuffer buf = new StringBuffer();
      int numberOfElements = array.length;
      for ( int i = 0; i < numberOfElements; ++i ) {
         buf.append( array[i].toString() );
         if ( i != ( numberOfElements - 1 ) ) {
            buf.append( separator );
         }
      }
      return buf.toString();
   }

   public static Iterator getIterator( Object[] array ) {
      if ( array == null ) {
         throw new IllegalArgumentException( "null array" );
      }
      return new arrayIterator( array );
   }

   /**
    * Holds the caller's array reference rather than a copy, so writes to the array after
    * getIterator show up in later next() calls; the length is captured once at construction.
    */
   static class arrayIterator implements Iterator {

      arrayIterator( Object[] array ) {
         _array = array;
         _length = array.length;
         _cursor = 0;
      }

      /**
       * The cursor moves past each returned element; once it equals the captured length, further
       * calls throw NoSuchElementException instead of reading past the end.
       */
      public Object next() {
         if ( _cursor == _length ) {
            throw new NoSuchElementException(
                                              new StringBuffer().append( "already iterated over " ).append( _length ).append(
                                                                                                                              " elements" ).toString() );
         }
         return _array[_cursor++];
      }

      public boolean hasNext() {
         if ( _cursor < _length ) {
            return true;
         }
         return false;
      }

      public void remove() {
         throw new UnsupportedOperationException( "not supported!" );
      }

      private Object[] _array = null;
      private int      _cursor;
      private int      _length;
   }

   //
   // This method makes it easy to combine arrays in order w/o having to deal with
   // allocating temporary arrays of the 'requested' type and array copying logic
   //
   public static Object[] appendArrays(
                                        Object[] array1,
                                        Object[] array2,
                                        Object[] typedArray ) {
      // Both input arrays must be non-null, since their lengths are read without a check.
      ArrayList list = new ArrayList();
      int length1 = array1.length;
      int length2 = array2.length;
      for ( int i = 0; i < length1; ++i ) {
         // Each insertion index equals the current list size, so these adds append in order: every
         // element of array1 first, then every element of array2.
         list.add( i,
                   array1[i] );
      }
      for ( int j = 0; j < length2; ++j ) {
         list.add( length1 + j,
                   array2[j] );
      }
      // typedArray fixes the runtime type of the result: appending {"a"} and {"b","c"} with new
      // String[0] yields the String[] {"a","b","c"}; a typedArray with room for all elements is
      // filled and returned itself.
      return list.toArray( typedArray );
   }
}
