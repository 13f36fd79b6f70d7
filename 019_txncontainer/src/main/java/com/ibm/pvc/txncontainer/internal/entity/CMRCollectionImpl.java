package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.txn.Transaction;
import com.ibm.pvc.txncontainer.internal.txn.TransactionManager;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.util.IDisposable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Iterator;

import javax.ejb.EJBLocalObject;
import javax.ejb.EntityBean;
import javax.ejb.NoSuchEntityException;
import javax.transaction.SystemException;

/**
 * This implementation class provides the methods of a CMR n-ary collection
 * implemented on top of a link table.<p>
 *
 */
public class CMRCollectionImpl implements CMRCollection
{
    /**
     * Creates a collection for which add() is not supported,
     * since referential integrity is unspecified.
     *
     * @param targetElementClass Child Side class corresponding to target EJB wrapper.
     * @param isTargetRole1 True if target in the link table is role1, else false
     */
    public CMRCollectionImpl(LinkTable linkTable, EJBLocalObject sourceEJB, Class targetElementClass, boolean isTargetRole1,
                             String converseRelationshipFieldName, Class targetElementEntityBeanClass)
    {
        // This constructor leaves _referentialIntegrityFlagSet false, so add() on this collection
        // always throws UnsupportedOperationException.
        init(linkTable, sourceEJB, targetElementClass, isTargetRole1, converseRelationshipFieldName, targetElementEntityBeanClass);
        _referentialIntegrityFlagSet = false;
    }

    /**
     * Creates a collection with the given referential integrity setting.
     *
     * @param targetElementClass Child Side class corresponding to target EJB wrapper.
     * @param isTargetRole1 True if target in the link table is role1, else false
     */
    public CMRCollectionImpl(LinkTable linkTable, EJBLocalObject sourceEJB, Class targetElementClass, boolean isTargetRole1,
                             String converseRelationshipFieldName, boolean referentialIntegrityMustBeMaintained,
                             Class targetElementEntityBeanClass)
    {
        // Setting the flag enables add(). Whether the target's old links are removed first depends
        // on referentialIntegrityMustBeMaintained.
        init(linkTable, sourceEJB, targetElementClass, isTargetRole1, converseRelationshipFieldName, targetElementEntityBeanClass);
        _referentialIntegrityMustBeMaintained = referentialIntegrityMustBeMaintained;
        _referentialIntegrityFlagSet = true;
    }

    /**
     * @param converseRelationshipFieldName If null, there is no converse.
     */
    protected void init(LinkTable linkTable, EJBLocalObject sourceEJB, Class targetElementClass, boolean isTargetRole1,
                        String converseRelationshipFieldName, Class targetElementEntityBeanClass)
    {
        _linkTable = linkTable;
        _sourceEJB = sourceEJB;
        _targetElementClass = targetElementClass;
        _isTargetRole1 = isTargetRole1;
        _versionNumber = 0;


        /* Determine what to do when the converse of this CMR is updated.
         * 1 (this logic). Converse is a CMR n-ary accessor,
         *    so this CMR wrapper should increment the version# in the converse CMR wrapper.
         * 2 Converse is either absent, or is a CMR unary accessor,
         *    so the converse code does nothing to this CMR wrapper.
         */
        boolean noConverseRelationship = (converseRelationshipFieldName == null);
        // Only a non-null converse name can change this flag, so with no converse it stays false
        // and _converseCMRNaryGetter stays null.
        _isConverseRelationshipUnary = false; /* Assume n-ary at first, until proven otherwise. */

        if (noConverseRelationship)
        {
            // --- No converse CMR ---
            _converseCMRNaryGetter = null;
        }
        else
        {
            // --- Converse CMR may be present ---

            /* Using the child EJB class (target of this relationship), introspect
             * to find the converse CMR getter so we can turn around and
             * get the CMR wrapper in the child object that must be caused
             * to update itself when this CMR wrapper changes.
             *    This converse relationship may be either unary or n-ary.
             */
            _converseCMRNaryGetter = Reflector.getAccessorMethod(targetElementEntityBeanClass, converseRelationshipFieldName,
                                                                 true);
            // Distinguish by return type (a Collection means an n-ary converse)
            Class converseCMRGetterReturnType = _converseCMRNaryGetter.getReturnType();

            // Lazily caches the Collection class in a static field. Concurrent first calls all
            // store the same Class object.
            Class c = collectionClass;
            if (c == null)
            {
                try { c = Class.forName("java.util.Collection"); }
                catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
                collectionClass = c;
            }
            // The converse is unary when its getter's return type is not a Collection. For
            // example, a getter returning Set counts as n-ary, while one returning an EJB wrapper
            // counts as unary.
            _isConverseRelationshipUnary = c.isAssignableFrom(converseCMRGetterReturnType) == false;

            // If the converse is also n-ary, keep the cached method for future use.
            if (_isConverseRelationshipUnary)
                _converseCMRNaryGetter = null;  // unary - no maintenance required.
        }

	/* Snapshot the (global) transaction context */
	_transactionManager = TransactionManager.getGlobalTransactionManager();
	// The collection is bound to the global transaction active at construction. With no
	// transaction the constructor throws IllegalStateException.
	try {
	    _myCreatingTxn = _transactionManager.getTransaction();
	    if (_myCreatingTxn == null)
		throw new IllegalStateException(message.getString(MID.ERR_METH_NOT_IN_TXN, new Object[]{"Ctor"})); 

	} catch (SystemException e) { throw new RuntimeException(message.getString(MID.UNABLE_TO_GET_TXN,new Object[]{e})); }
    }

    //=========================================================================
    // Delegate API
    //=========================================================================

    //-------------------------------------------------------------------------------------------
    // Collection interface
    //-------------------------------------------------------------------------------------------

    /**
     * Add a target child EJB wrapper to the collection.
     * @param o The child EJB wrapper that is linked to the source.
     * @param noDuplicatesAllowed True to check for pre-existing duplicate,
     *   or false to insert unconditionally.
     */
    public boolean add(EJBLocalObject o,boolean noDuplicatesAllowed)
    {
        // The transaction check comes first, so a collection used outside its creating transaction
        // fails before any argument is examined.
        assertStillInCreatingTransaction();
        if (o == null)
        {
            // Throw standard Java exception since this is a Collection method
            throw new NullPointerException(message.getString(MID.ERR_EJB_OBJ_IS_NULL));
        }
        if (_referentialIntegrityFlagSet == false)
        {
            // Throw standard Java exception since this is a Collection method
            throw new UnsupportedOperationException("add() not supported for unspecified referential integrity");
        }

        Class oClass = o.getClass();
        // isAssignableFrom accepts subclasses of the target wrapper class.
        if (_targetElementClass.isAssignableFrom(oClass) == false)
        {
            // Throw standard Java exception since this is a Collection method
            throw new IllegalArgumentException("Object must be instanceof "+_targetElementClass.getName()+": "+oClass.getName());
        }

        // With referential integrity on, every existing link of the target in its role is deleted
        // before the new link is inserted. This leaves the target linked to this source only. The
        // deletion is not undone here if the insert fails.
        try
        {
            // Protect target against ref. integrity problem before adding a link.
            if (_referentialIntegrityMustBeMaintained)
                getLinkTable().removeEJB(o, isTargetRole1());
        }
        catch (java.sql.SQLException sqle)
        {
            throw new IllegalArgumentException(message.getString(MID.UNABLE_REMOVE_UNARY_RELATIONSHIP, new Object[] {o, sqle}));
        }

        boolean retVal;
        try
        {
            // Arguments follow the link-table roles: role 1 first, then role 2.
            if (isTargetRole1())
            {
                retVal = getLinkTable().insertRelationship(o, getSourceEJB(), noDuplicatesAllowed);
            }
            else
            {
                retVal = getLinkTable().insertRelationship(getSourceEJB(), o, noDuplicatesAllowed);
            }
        }
        catch (java.sql.SQLException sqle)
        {
            throw new IllegalArgumentException(message.getString(MID.UNABLE_ADD_EJB_TO_RELATIONSHIP, new Object[] {o, sqle}));
        }

        /* If the converse of this relationship is also an n-ary CMR,
         * then its version number must also be updated,
         * so the converse iterator will know that its underlying data has changed.
         */
        if (_converseCMRNaryGetter != null)
            incrementVersionOfConverseCMRCollection(o);

        /* Increment version number of source CMR collection */
        _versionNumber++;

       // The version was incremented even when retVal is false and nothing was inserted.
       return retVal;
    }

    /**
     * Removes an element from the collection by removing
     * the link record between the source and the given object.
     *
     * @param o Wrapper interface of respective object to be removed
     */
    public void remove(EJBLocalObject o)
    {
        assertStillInCreatingTransaction();
        // Disconnect the two objects if a live link record is found.
        LinkTable linkTable = getLinkTable();
        // A missing link comes out of removeRelationship as EJBException. That is not caught here,
        // and neither version number is incremented in that case.
        try
        {
            boolean isTargetRole1 = isTargetRole1();
            if (isTargetRole1)
            {
                linkTable.removeRelationship(o, getSourceEJB());
            }
            else
            {
                linkTable.removeRelationship(getSourceEJB(), o);
            }
        }
        catch (SQLException sqle)
        {
            throw new RuntimeException(message.getString(MID.UNABLE_REMOVE_RELATIONSHIP_FROM_SET, new Object[] {sqle}));
        }

        /* If the converse of this relationship is also n-ary,
         * then converse iterator's version number must also be updated,
         * so the converse iterator knows that its underlying data has changed.
         */
        if (_converseCMRNaryGetter != null)
            incrementVersionOfConverseCMRCollection(o);

        /* Increment version number of source CMR collection */
        _versionNumber++;
    }

    /**
     * Return size of collection.
     * Note that it's possible to get a different size
     * each time it's checked.<p>
     *
     * The size is found by iterating over all the links.
     */
    public int size()
    {
	// Counting runs the link query and walks every row, so the cost grows with the number of
	// links.
	assertStillInCreatingTransaction();

        Iterator iter = iterator();
        int count = 0;
        try
        {
            while (iter.hasNext())
            {
                iter.next();
                count++;
            }
        }
        finally
        {
	    // The iterator is disposed after the walk, even when hasNext() or next() throws.
	    if (iter instanceof IDisposable) ((IDisposable)iter).dispose();
        }

        return count;
    }

    /**
     * Produces an Iterator for the links.
     */
    public Iterator iterator()
    {
        assertStillInCreatingTransaction();

        try
        {
            // The iterator is given this collection so it can compare version numbers while
            // iterating.
            return new NaryIterator( this, 
                                     getLinkTable().getResultSet(getSourceEJB(), isTargetRole1()) );
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Problem creating iterator: " + e);
        }
    }

    //-------------------------------------------------------------------------------------------
    // Instance data accessors
    //-------------------------------------------------------------------------------------------

    /**
     * Returns the link table that backs up these collections.
     * The link table contains the relationships in which the source EJB participates.
     */
    public LinkTable getLinkTable()
    {
        return _linkTable;
    }

    /**
     * Returns the wrapper class instance at the source end of the link table.
     */
    public EJBLocalObject getSourceEJB()
    {
        return _sourceEJB;
    }

    public BMPLocalHomeImpl getTargetHome()
    {
        // The target home is the link table's home for the target's role.
        return getLinkTable().getRoleHome( isTargetRole1() );
    }

    /**
     * Indicates which role in the link table is this child EJB.<p>
     *
     * Table (or CMR) links have two columns connecting parent and child EJBs.
     * A "Department/Employee" relationship, for example, with the
     * employee_department table being used to store the relationships,
     * has Department as role1 in the link table and Employee as role2.
     * In this case, <i>isTargetRole1</i> would be false, since the
     * target (child) EJBs are employees, appearing as role2 in the
     * link table.
     */
    public boolean isTargetRole1()
    {
        return _isTargetRole1;
    }

    /**
     * Check whether the current Global transaction is the same as that 
     * in which the cached collection was created.
     * @throws IllegalStateException
     */
    public void assertStillInCreatingTransaction() throws IllegalStateException
    {
	try {
	    Transaction currentTransaction = _transactionManager.getTransaction();
	    // Transactions are compared with equals. add, remove, size and iterator call this first.
	    if (!_myCreatingTxn.equals(currentTransaction))
		throw new IllegalStateException("Collection may be accessed only in txn that created it: "
						+ _myCreatingTxn+" != "+currentTransaction);

	} catch (SystemException e) { throw new IllegalStateException("Problem accessing current transaction: " + e); }
    }

    public int getVersionNumber()
    {
        return _versionNumber;

    }

    public void incrementVersionNumber()
    {
        _versionNumber++;
    }

    /**
     * Any add or remove on this collection, or on a converse n-ary collection linked to an
     * element, makes an earlier snapshot fail here.
     */
    public void assertNoConcurrentModification(int expectedVersionNumber)
    {

        // The underlying collection should not be modified during the iteration
       if (expectedVersionNumber != _versionNumber) 
           throw new IllegalStateException("Underlying Collection/Set was modified during iteration");

    }

    //-------------------------------------------------------------------------------------------
    // Utility methods
    //-------------------------------------------------------------------------------------------

    /**
     * Increments the version number of the converse CMR collection.
     * This is given to the converse iterator so it can detect any
     * modification to the underlying data from outside the iterator.<p>
     *
     * @param converseEJB The wrapper that is linked to the source (this) wrapper.
     */
    protected void incrementVersionOfConverseCMRCollection(EJBLocalObject converseEJB)
    {
        // Must get a handle on the converse CMR collection
        EntityBean converseEntityBean = null;
        try
        {
            // Passing true may load the converse bean from the database. A removed entity becomes
            // IllegalArgumentException.
            converseEntityBean = ((BMPLocalObject)converseEJB).getEntityBean(true);
        }
        catch (NoSuchEntityException nsee)
        {
            throw new IllegalArgumentException("EJB has been removed: "+nsee);
        }
        try
        {
            // The getter is invoked with no arguments. Its result must be a NaryCommon; otherwise
            // the cast fails and is reported through the generic handler below.
            Object converseRelationship = _converseCMRNaryGetter.invoke(converseEntityBean);

            // The "converseRelationship" is a NaryCommon instance, which
            // gives access to the underlying CMR collection.
            CMRCollection converseCMRCollection = ((NaryCommon)converseRelationship).getCMRCollection();
            converseCMRCollection.incrementVersionNumber();
        }
        catch (InvocationTargetException ite)
        {
            // Reports the exception thrown inside the getter rather than the reflection wrapper.
            Throwable targetException = ite.getTargetException();
            throw new IllegalArgumentException(
                message.getString(MID.UNABLE_UPDATE_CONVERSE_RELATIONSHIP, new Object[] {converseEJB, targetException }));
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(
                message.getString(MID.UNABLE_UPDATE_CONVERSE_RELATIONSHIP, new Object[] {converseEJB, e }));
        }
    }

    //=========================================================================
    // Instance Data
    //=========================================================================

    private Method _converseCMRNaryGetter = null;    /* Cached method needed to propagate an update to the converse CMR collection*/
    private boolean _isConverseRelationshipUnary;
    private boolean _isTargetRole1;
    private LinkTable _linkTable = null;
    private Transaction _myCreatingTxn = null;
    private boolean _referentialIntegrityFlagSet = false;
    private boolean _referentialIntegrityMustBeMaintained;
    private EJBLocalObject _sourceEJB = null;
    private Class _targetElementClass = null;
    /**
     * init assigns this field again from the same source.
     */
    private TransactionManager _transactionManager = TransactionManager.getGlobalTransactionManager();
    private int _versionNumber = 0;
    private static Message message = Message.getInstance();

    /**
     * Shared across instances and filled lazily by init.
     */
    static Class collectionClass;
}
