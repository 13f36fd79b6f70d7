/*
 * Static helpers for container-managed relationships. Two methods fetch a home or a link table
 * from the shared JNDI context, and cascadeDelete clears a source bean's links and then removes
 * each related bean. Any lookup failure becomes an IllegalArgumentException that carries the JNDI
 * name.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton;

import java.sql.SQLException;
import java.util.Collection;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.naming.Context;

public class CMRUtilities {
	/**
	 * The bound object must be a BMPLocalHomeImpl, and a ClassCastException is caught like a
	 * failed lookup.
	 */
	public static BMPLocalHomeImpl getEJBLocalHome(String homeJndiName){
		try {
			Context context = JNDISingleton.getSingleton().getContext();
			BMPLocalHomeImpl localHome = (BMPLocalHomeImpl)context.lookup( homeJndiName );			
			return localHome;
		} catch (Exception e) {
			throw new  IllegalArgumentException( message.getString(MID.UNABLE_GET_EJBHOME_JNDI, new Object[] {homeJndiName,e}) );
		}	
	}
	
	public static LinkTable getLinkTable(String linkTableJndiName){
		try {
			Context context = JNDISingleton.getSingleton().getContext();
			LinkTable linkTable = (LinkTable)context.lookup(linkTableJndiName );
			return linkTable;
		} catch (Exception e) {
			throw new  IllegalArgumentException( message.getString(MID.UNABLE_GET_LINKTABLE_JNDI, new Object[] {linkTableJndiName,e}) );
		}	
	}
	
	public static void cascadeDelete( LinkTable linkTable, Collection targetCollection, EJBLocalObject cascadeDeleteSourceEJB, boolean isRole1 )
		throws EJBException ,SQLException{
	    
	    // The targets are copied first, so the loop works on a fixed array even if the collection
	    // reflects the links removed next.
	    EJBLocalObject[] targetArray = (EJBLocalObject[])targetCollection.toArray(new EJBLocalObject[0]);
		
		// A SQLException here propagates unwrapped and no target is removed; failures inside the
		// remove loop become EJBException instead.
		linkTable.removeEJB(cascadeDeleteSourceEJB, isRole1);
		
		try{
		    for (int i=0; i<targetArray.length; i++)
		        targetArray[i].remove();
		} catch (Exception e) {
			throw new EJBException(message.getString(MID.UNABLE_CASCADE_DELETE_LINKTABLE, new Object[] {e}));
		}
	}
	
	private static Message message = Message.getInstance();
}
