package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.EJBLocalObject;

/**
 * Represents a classical N:ary many-to-many relationship between two EJBs,
 * handled using a LINK table, rather than by a straight reference.
 *
 */
public class NarySet extends AbstractSet implements Set, NaryCommon
		{
		/**
		 * Construct the set, delegating all storage and relationship
		 * handling to a CMRCollection.
		 */
	public NarySet(
		LinkTable linkTable, // Used for locating, querying and modifying
		EJBLocalObject sourceEJB, // The client EJB (e.g. Customer)
		Class targetElementClass, // The target EJB's Local class (e.g. Order)
		boolean isTargetRole1, // Is the target row of the roletype1 = true
		String converseRelationshipName, // name of the converse relationship
		boolean referentialIntegrityMustBeMaintained, // rules on modification
		Class targetElementEntityBeanClass // The target EJB impl class
		)
		{
		// All storage and link table work lives in the collection; this set only forwards to it
		// and checks the transaction.
		_cmrCollection =
			new CMRCollectionImpl(
				linkTable,
				sourceEJB,
				targetElementClass,
				isTargetRole1,
				converseRelationshipName,
				referentialIntegrityMustBeMaintained,
				targetElementEntityBeanClass
				);
		}
		
		
	public boolean add(Object o) // Object cast to Local
		{
		try 
			{
			// A non-local argument fails the cast and is reported as IllegalArgumentException,
			// which Collection.add allows.
			return _cmrCollection.add((EJBLocalObject)o, true);
			}
		catch (ClassCastException e)
			{
			throw new IllegalArgumentException(message.getString(MID.ERR_DOES_NOT_IMPL_EJBLOCALOBJ, new Object[] {e}));
			}
		}
		
	/**
	 * size() and iterator() are what AbstractSet builds the other operations on, so the element
	 * reads in the overrides below go through the collection.
	 */
	public int size()
		{ return _cmrCollection.size(); }
		
	public Iterator iterator()
		{ return _cmrCollection.iterator(); }
	
	
		/**
		 * The following methods check that the set is still used within
		 * its creating transaction before delegating to AbstractSet.
		 */
	public boolean addAll(Collection c) { 
		// AbstractSet.addAll calls add() for each element, so every element goes through the cast
		// check above.
		_cmrCollection.assertStillInCreatingTransaction();
		return super.addAll(c);
		}
		
	public void clear() {
		_cmrCollection.assertStillInCreatingTransaction();
		// AbstractCollection.clear removes each element through iterator().remove(), so every
		// removal reaches the collection one by one.
		super.clear();
		}
		
	public boolean contains(Object o) {
		_cmrCollection.assertStillInCreatingTransaction();
		return super.contains(o);
		}
		
	public boolean containsAll(Collection c) {
		_cmrCollection.assertStillInCreatingTransaction();
		return super.containsAll(c);
		}
		
	public boolean equals(Object o) {
		_cmrCollection.assertStillInCreatingTransaction();
		// AbstractSet.equals compares size and then containsAll, so every equality test walks the
		// collection's elements.
		return super.equals(o);
		}
		
	public int hashCode() {
		_cmrCollection.assertStillInCreatingTransaction();
		// The hash is the sum of the element hashes and is recomputed by iterating on each call.
		return super.hashCode();
		}
		
	public boolean isEmpty() {
		_cmrCollection.assertStillInCreatingTransaction();
		return super.isEmpty();
		}
	
	public boolean remove(Object o) {
		_cmrCollection.assertStillInCreatingTransaction();
		// AbstractCollection.remove finds the element by iterating and then removes it through the
		// iterator.
		return super.remove(o);
		}
		
	public boolean removeAll(Collection c) {
		_cmrCollection.assertStillInCreatingTransaction();
		return super.removeAll(c);
		}
		
	public boolean retainAll(Collection c) {
		_cmrCollection.assertStillInCreatingTransaction();
		return super.retainAll(c);
		}
		
	public Object[] toArray() {
		_cmrCollection.assertStillInCreatingTransaction();
		return super.toArray();
		}
	
	public Object[] toArray(Object[] a) {
		_cmrCollection.assertStillInCreatingTransaction();
		return super.toArray(a);
		}
	
	public CMRCollection getCMRCollection()
		{ return _cmrCollection; }
		
	private CMRCollection _cmrCollection = null;
	
	private static Message message = Message.getInstance();
	}
