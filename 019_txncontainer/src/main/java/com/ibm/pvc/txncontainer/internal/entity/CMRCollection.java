package com.ibm.pvc.txncontainer.internal.entity;

import java.util.Iterator;

import javax.ejb.EJBLocalObject;

/**
 * Interface for logical classes implementing <i>Collections</i> or <i>Sets</i>
 * for CMR n-ary accessors, backed by a link table.
 *
 * Defines the methods that must be implemented by the helper classes that
 * support a CMR collection (add, remove, size, iteration, versioning).<p>
 *
 */
public interface CMRCollection
{
    //-------------------------------------------------------------------------------------------
    // Delegation Fields
    //-------------------------------------------------------------------------------------------

    /**
     * Returns the wrapper class instance at the source end of the link table.
     */
    public EJBLocalObject getSourceEJB();

    /**
     * Returns the link table that backs up the collection represented by this
     * <i>CMRCollection</i> implementation helper class.  The link table contains
     * the relationships in which the source EJB participates.
     */
    public LinkTable getLinkTable();

    /**
     * Indicates which role in the link table contains child EJBs.<p>
     *
     * Table (or CMR) links have two columns connecting source and child EJBs.
     * A "Department/Employee" relationship, for example, with the
     * employee_department table being used to store the relationships,
     * has Department as role1 in the link table and Employee as role2.
     * In this case, <i>isTargetRole1</i> would be false, since the
     * target (child) EJBs are employees, appearing as role2 in the
     * link table.
     */
    public boolean isTargetRole1();

    /**
     * Returns the home of the target (child) EJBs.
     */
    public BMPLocalHomeImpl getTargetHome();


    //-------------------------------------------------------------------------------------------
    // API
    //-------------------------------------------------------------------------------------------

    /**
     * Check whether the current Global transaction is the same as that 
     * in which the cached collection was created.
     * @throws IllegalStateException
     */
    public void assertStillInCreatingTransaction() throws IllegalStateException;

    /**
     * Returns whether a link row was inserted. With noDuplicatesAllowed true, an existing link
     * leads to no insert and a false result.
     */
    public boolean add(EJBLocalObject ejbWrapper,boolean noDuplicatesAllowed);

    /**
     * Removes the link between the source and the given child, not the child entity itself.
     */
    public void remove(EJBLocalObject ejbWrapper);

    /**
     * The count can differ between calls, because it reflects the current link rows.
     */
    public int size();

    /**
     * Iterators are expected to record the version number and check it with
     * assertNoConcurrentModification.
     */
    public Iterator iterator();

    /**
     * Get a version number, to allow an iterator timestamped with
     * this number to check whether the version has changed.
     */
    public int getVersionNumber(); 
    
    /**
     * Update version due to an insert or similar change to the underlying list
     */
    public void incrementVersionNumber(); 

    /**
     * Throw exception if the Version number has changed. 
     */
    public void assertNoConcurrentModification(int expectedVersionNumber); 

}
