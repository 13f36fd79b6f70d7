/*
 * Immutable event describing one change to the enterprise-bean edit model, handed to
 * EejbEditModelListener.modelChanged. It always carries an event type code. Depending on the
 * constructor, it also carries a bean, a bean plus attribute name, or a link table ID. Any field
 * the chosen constructor does not take stays null, so readers should check getEventType before
 * using the getters.
 */
package com.ibm.pvc.tools.txn.edit;

import com.ibm.pvc.tools.txn.edit.eejb.EnterpriseBeanType;

public class EejbEditModelEvent {
	private int eventType;
	private EnterpriseBeanType bean;
	private String beanAttrName;
	private String linkTableID;
	
	public static final int BEAN_ADD = 0;
	public static final int BEAN_REMOVE = 1;
	public static final int BEAN_ATTR_ADD = 3;
	public static final int BEAN_ATTR_REMOVE = 4;
	public static final int LINK_TABLE_ADD = 5;
	public static final int LINK_TABLE_REMOVE = 6;
	public static final int RELOAD = 7;
	public static final int SAVE = 8;
	public static final int TABLE_NAME_UPDATE = 9;
	public static final int CMR_DELETE = 10;
	
	public EejbEditModelEvent(int eType){
		eventType = -1;
		bean = null;
		beanAttrName = null;
		linkTableID = null;
		
		eventType = eType;
	}

	public EejbEditModelEvent(int eType, EnterpriseBeanType b){
		eventType = -1;
		bean = null;
		beanAttrName = null;
		linkTableID = null;
		
		eventType = eType;
		bean = b;
	}

	public EejbEditModelEvent(int eType, EnterpriseBeanType b, String attrN){
		eventType = -1;
		bean = null;
		beanAttrName = null;
		linkTableID = null;
		
		eventType = eType;
		bean = b;
		beanAttrName = attrN;
	}

	/**
	 * The link-table form leaves bean and beanAttrName null, and sets only the type and the table
	 * ID.
	 */
	public EejbEditModelEvent(int eventType, String linkTableID) {
		this.eventType = -1;
		this.bean = null;
		this.beanAttrName = null;
		this.linkTableID = null;
		
		this.eventType = eventType;
		this.linkTableID = linkTableID;
	}

	public EnterpriseBeanType getEnterpriseBean(){
		return bean;
	}
	
	public String getBeanAttrName(){
		return beanAttrName;
	}
	
	public int getEventType(){
		return eventType;
	}

	/**
	 * Returns the ID given to the (int, String) constructor, and null for events built any other
	 * way.
	 */
	public String getLinkTableName() {
		return this.linkTableID;
	}
}
