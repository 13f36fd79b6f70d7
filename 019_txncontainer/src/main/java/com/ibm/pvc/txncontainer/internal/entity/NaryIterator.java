package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.util.AbstractIterator;
import com.ibm.pvc.txncontainer.internal.util.JDBCUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/**
 * @see Iterator
 * @see CMRCollection
 * @see AbstractIterator
 *
 */
public class NaryIterator extends AbstractIterator implements Iterator
		{
		/**
		 * Create a NaryIterator for a given many-to-many CMR collection and
		 * result set.
		 * 
		 * @param myCollection The collection this iterator is associated with.
		 * @param resultSet A ResultSet to fetch results from. 
		 */
		public NaryIterator(CMRCollection myCollection, ResultSet resultSet)
			{
			// The collection is assumed non-null here; its version is read right after this line,
			// so a null collection fails at construction.
			_myCollection = myCollection;
			_resultSet = resultSet;
			
			/*
			 * Remember the 'creating' version. Assert against this version
			 * in all future access, so that we'll get an exception if the
			 * collection is modified.
			 */
 			_versionNumber = _myCollection.getVersionNumber();
			}
			
			
			/**
			 * Fetch the next row from the underlying resultSet and construct
			 * a primary key for it.
			 * Attempt to findByPrimaryKey in the target home.
			 * If found, return the real bean. Otherwise throw an exception.
			 */
	protected Object internalNext() throws NoSuchElementException	{
		// Fetch the next row from the underlying resultSet
		try {
			// Each call consumes exactly one row. An exhausted result set ends the iteration with
			// NoSuchElementException rather than a null element.
			boolean nextRowIsValid = _resultSet.next();
			if (! nextRowIsValid) throw new NoSuchElementException();
		} catch (SQLException e) {
			// Iterator methods cannot declare SQLException, so JDBC failures are rethrown
			// unchecked.
			throw new RuntimeException(
				"Problem accessing row contents from ResultSet: "
				+ JDBCUtils.convertToString(e));
		}
		
		Object retVal = null;
		
		/*
		 * Construct a primary key for the EJB from the row in the ResultSet.
		 * Use the isTargetRole1 flag to determine which set of columns in the
		 * ResultSet are relevant for the key construction.
		 */
		Object primaryKey = null;
		LinkTable myLinkTable = _myCollection.getLinkTable();
		try {
			// isTargetRole1 picks which of the link table's two column sets forms the target's
			// key.
			primaryKey = myLinkTable.getPrimaryKeyFromResultSet(
				_resultSet,
				_myCollection.isTargetRole1()
				);
		} catch (SQLException e) {
			throw new RuntimeException(
				"Problem constructing primary key from from ResultSet: "
				+ JDBCUtils.convertToString(e));
		}
		
		try {
			// A link row whose key no longer resolves in the target home is a hard error, not a
			// skipped row.
			retVal = _myCollection.getTargetHome().
				pvcFindByPrimaryKey(primaryKey);
			} catch (FinderException e) {
			throw new RuntimeException(
				"Referential integrity error: could not find target EJB in " +
				_myCollection.getTargetHome() + " home with key "
				+ primaryKey + ": " + e);
		}
		
		return retVal;
		}
		
	public Object next()
		{
		// Both checks run before super.next(), so a stale or out-of-transaction iterator fails
		// without advancing the result set.
		_myCollection.assertStillInCreatingTransaction();
		_myCollection.assertNoConcurrentModification(_versionNumber);
		// The last returned element is kept so that remove() knows what to delete.
		_nextInstance = (EJBLocalObject)super.next();
		return _nextInstance;
		}
		
	public boolean hasNext() {
		_myCollection.assertStillInCreatingTransaction();
		_myCollection.assertNoConcurrentModification(_versionNumber);
		return super.hasNext();
		}
	
	public void remove()
		{
		_myCollection.assertStillInCreatingTransaction();
		_myCollection.assertNoConcurrentModification(_versionNumber);
		_myCollection.remove(_nextInstance);
		// Re-read the version after our own removal so that the next call does not report it as a
		// concurrent modification.
		_versionNumber = _myCollection.getVersionNumber();
		}
		
		
	private CMRCollection _myCollection = null;
	private EJBLocalObject _nextInstance = null;
	private ResultSet _resultSet = null;
	private int _versionNumber = 0;
	}
