package com.ibm.pvc.txncontainer;

import com.ibm.pvc.txncontainer.internal.entity.BaseJDBCIterator;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.util.IDisposable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.sql.DataSource;

/**
 * Base class for JDBC finders. Subclasses turn one row into a primary key through pkFromResultSet;
 * this class runs the queries through the home's DataSource.
 */
public abstract class BaseJDBCFinder {

    /**
     * This class is used by derived classes to maintain a reference
     * to the Home and the table name.
     */
    public BaseJDBCFinder(DataSourceHome home, String tableName) {
        _home = home;
        _tableName = tableName;
    }
    
    /**
     * Derived classes must implement a method that will create a PK
     * object from the passed in ResultSet.
     */
    public abstract Object pkFromResultSet(ResultSet rs) throws SQLException;
    
   /**
    * Creates a PreparedStatement for the given sql on a connection
    * obtained from the home's DataSource.
    */
    
   public PreparedStatement getPreparedStatement(String sql) throws SQLException {

      // Get the Datasource
      DataSource dataSource = _home.getDataSource();

      // Get the connection
      Connection connection = dataSource.getConnection();

      // Create the return val
      return connection.prepareStatement(sql);
   }

    /**
     * Returns the name of the table used by the EJB.
     */
    protected String getTableName() {
        return _tableName;
    }

   /**
   *  Collection wrapped around a ResultSet. Constructing this collection does not obtain
   * all the objects that are in it, only calling iterator() and using the returned
   * Iterator gets data, one-by-one, from the PreparedStatement.
   */
   public static class BaseJDBCCollection extends AbstractCollection implements IDisposable {

      private BaseJDBCCollection() {}

      /**
       * The iterator class is resolved by name only once and kept in the static cachedClass. If it
       * cannot be found, a NoClassDefFoundError is thrown.
       */
      public BaseJDBCCollection(PreparedStatement pstmt, BaseJDBCFinder finder) {
         _pstmt = pstmt;
         // Cache the Class of the iterator used.
         Class c = cachedClass;
         if (c == null) {
            try {
               c = Class.forName("com.ibm.pvc.txncontainer.internal.entity.BaseJDBCIterator"); 
            } catch (ClassNotFoundException e) {
               throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = c;
         }
         _iteratorClass = c;
         _finder = finder;
      }

      /**
       * Every call returns a new iterator bound to the same PreparedStatement. The statement's
       * connection must still be open, so the collection can only be used while that connection is
       * alive.
       */
      public Iterator iterator() {
        // Check if the connection is closed
        try {
           Connection underlyingConnection = _pstmt.getConnection();
           if (underlyingConnection.isClosed())
              throw new IllegalStateException("Connection on which Collection was based is closed (possibly the Transaction has been committed/rolled-back)");
        } catch (SQLException e) {
           throw new IllegalStateException("SQLException while validating underlying Connection: "+e);
        }
        // Create a new iterator and bind it to the PreparedStatement.
        BaseJDBCIterator iter = null;
        try {
           // Any failure while creating the iterator, including an Error, is reported as
           // IllegalArgumentException.
           iter = (BaseJDBCIterator)(_iteratorClass.newInstance());
        } catch (Throwable t) {
           throw new IllegalArgumentException(message.getString(MID.ERR_UNABLE_CRE_ITERATOR, 
              new Object[] {_iteratorClass.getName(), t.getMessage()}));
        }
        try {
           iter.initIterator(_pstmt, _finder);
        } catch (SQLException e) {
           throw new IllegalStateException(message.getString(MID.ERR_UNABLE_CRE_ITERATOR_FOR_PSTMT, 
              new Object[] {_pstmt, e}));
        }
        return iter;
      }

      /**
       * Counting reads every row through a fresh iterator and stops at NoSuchElementException. An
       * empty result gives 0.
       */
      public int size() {
        // Loop to count all the elements in the iterator.
        Iterator iter = iterator();
        int count=0;
        try {
           for (;; count++) iter.next();
        } catch (NoSuchElementException e) {
           ;
        }
        return count;
      }

      // Close the PreparedStatement since each Iterator has a pointer to the ResultSet of the PreparedStatement
      public void dispose() {
         // SQLException from close is ignored, so dispose never throws. Once the statement is
         // closed, iterators made from it can no longer be used.
         try {
            _pstmt.close();
         } catch (SQLException e) {
            ; // ignore
         }
      }

      private PreparedStatement _pstmt = null;
      private Class             _iteratorClass = null;
      private BaseJDBCFinder    _finder = null;
      static Class              cachedClass;
   }

   /**
    * Returns the key of the first row. No row throws ObjectNotFoundException. A second row throws
    * FinderException only when isSingleResult is set; otherwise extra rows are ignored.
    * SQLException is wrapped in EJBException.
    */
   public Object singleResultFinder(PreparedStatement pstmt, boolean isSingleResult) throws FinderException {

      Object retVal = null;

      try {
         // execute the query, which should return the result
         ResultSet result = pstmt.executeQuery();

         // step to the first result
         boolean found = result.next();

         if (found == false) {
            throw new ObjectNotFoundException(message.getString(MID.ERR_NO_OBJ_MATCHES_QUERY, 
               new Object[] {pstmt}));
         }

         // Get the PK from the current row of the result set.
         retVal = pkFromResultSet(result);

         // For single result finders, check that there are no more results.
         if (isSingleResult) {
            // check for 2nd result
            boolean hasSecondResult = result.next();

            if (hasSecondResult) {
               // More than one result is not allowed here.
               throw new FinderException(message.getString(MID.ERR_MULT_OBJS_MATCH_QUERY, 
                  new Object[] {pstmt}));
            }
         }
      } catch (SQLException e) {
         throw new EJBException(message.getString(MID.ERR_SINGLE_RESULT_FINDER_FAILED, 
            new Object[] {e}));
      } finally {
         // The statement is closed on every path, including not-found and duplicate. A close
         // failure is ignored so it cannot hide the exception already being thrown.
         try {
            pstmt.close();
         } catch (SQLException e) {
            ; // ignore
         }
      }
      return retVal;
   }

   // instance variables to track the DS and the table name
   private DataSourceHome _home = null;
   private String      _tableName = null;
   private static Message      message = Message.getInstance();
}
