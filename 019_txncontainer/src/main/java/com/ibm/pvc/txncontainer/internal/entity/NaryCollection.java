/*
 * Presents a container-managed relationship as a java.util.Collection by wrapping a
 * CMRCollectionImpl. add, size and iterator call the delegate directly. Every other Collection
 * method first calls assertStillInCreatingTransaction and then falls back to AbstractCollection,
 * whose defaults are built on iterator, size and add. getUnaryRelationship reads the same
 * collection as a single-valued relationship.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.EJBLocalObject;


public class NaryCollection
	extends AbstractCollection
	implements Collection,
	NaryCommon	
{
   	public NaryCollection( LinkTable linkTable, EJBLocalObject sourceEJB,
   				Class targetElementClass, boolean isTargetRole1, String converseRelationshipName,
					Class targetElementEntityBeanClass)
	{
		_cmrCollection = new CMRCollectionImpl( 
			linkTable, 
			sourceEJB, 
			targetElementClass, 
			isTargetRole1, 
			converseRelationshipName, 
			targetElementEntityBeanClass );
	}
    
    
   	public NaryCollection( LinkTable linkTable, EJBLocalObject sourceEJB,
   				Class targetElementClass, boolean isTargetRole1, String converseRelationshipName,
					boolean referentialIntegrityMustBeMaintained,
					Class targetElementEntityBeanClass ){
					
		_cmrCollection = new CMRCollectionImpl( 
			linkTable, 
			sourceEJB, 
			targetElementClass, 
			isTargetRole1, 
			converseRelationshipName, 
			referentialIntegrityMustBeMaintained,
			targetElementEntityBeanClass );
	}
	
    
    
    /**
     * The false flag is passed straight to the delegate. An argument that is not an EJBLocalObject
     * becomes IllegalArgumentException instead of ClassCastException.
     */
    public boolean add(Object obj) {
    	try {
			return _cmrCollection.add((EJBLocalObject)obj, false);
		} catch (ClassCastException e) {
			throw new IllegalArgumentException ( message.getString( MID.ERR_DOES_NOT_IMPL_EJBLOCALOBJ, new Object[]{e} ));	
		}
    } 	
   

	public int size() {
		return _cmrCollection.size();
	}
	
   
	public Iterator iterator() {
		return _cmrCollection.iterator();
	}
	
	
	/**
	 * AbstractCollection.addAll calls add once per element, so each element goes through the cast
	 * in add.
	 */
	public boolean addAll(Collection c) {
		    _cmrCollection.assertStillInCreatingTransaction();
		    return super.addAll(c);
	}
	public void clear() {
		    _cmrCollection.assertStillInCreatingTransaction();
		    super.clear();
	}
	/**
	 * The inherited contains scans the delegate iterator with equals, so each call is linear in
	 * size.
	 */
	public boolean contains(Object element) {
		    _cmrCollection.assertStillInCreatingTransaction();
		    return super.contains(element);
	}
	public boolean containsAll(Collection c) {
		    _cmrCollection.assertStillInCreatingTransaction();
		    return super.containsAll(c);
	}
	/**
	 * AbstractCollection does not override equals or hashCode, so after the assertion these two
	 * fall through to Object identity.
	 */
	public boolean equals(Object obj) {
		    _cmrCollection.assertStillInCreatingTransaction();
		    return super.equals(obj);
	}
	public int hashCode() {
		    _cmrCollection.assertStillInCreatingTransaction();
		    return super.hashCode();
	}
	public boolean isEmpty() {
		    _cmrCollection.assertStillInCreatingTransaction();
		    return super.isEmpty();
	}
	/**
	 * The inherited remove, removeAll, retainAll and clear delete through the remove method of the
	 * delegate's iterator.
	 */
	public boolean remove(Object element) {
		    _cmrCollection.assertStillInCreatingTransaction();
		    return super.remove(element);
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
    
	public CMRCollection getCMRCollection() {
		return _cmrCollection;
	}
	
	/**
	 * Zero elements gives null, one gives that element, and two or more throws
	 * IllegalStateException; for example, a size of 3 fails rather than returning the first
	 * element.
	 */
	public EJBLocalObject getUnaryRelationship() {
		EJBLocalObject unaryRelationship = null;
		int collectionSize = size();
		if (0 == collectionSize)
			unaryRelationship = null;
		else if (1 == collectionSize) {
			Iterator iter = iterator();
			unaryRelationship = (EJBLocalObject) iter.next();
		}
		else
			throw new IllegalStateException(message.getString(MID.MULTIPLE_ELEM_UNARY_RELATIONSHIP));
			
		return unaryRelationship;
	}
	
	/**
	 * Assigned once in either constructor and never reassigned.
	 */
	private CMRCollection _cmrCollection = null;
	
	private static Message message = Message.getInstance( );
}
