package com.ibm.pvc.txncontainer;

import com.ibm.pvc.jndi.internal.genericobject.factory.GenericObjectRegistry;

import java.io.InvalidObjectException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;
import javax.sql.DataSource;

/**
 * Factory for DataSource objects that adds support for global transactions.
 * 
 */
public class TxnDataSourceObjectFactory implements ObjectFactory {
	
//  creates the object registry for the data source
	private GenericObjectRegistry _genericObjectRegistry  = new GenericObjectRegistry();

	/**
	 * Returns an object that has been declared by its name.
	 * <br><br>If the object retrieved from the registry is a datasource, 
	 *  is wrapped with the DataSource factory and then the wrapped datasource is returned.  
	 * If the declared object is not a datasource, then an exception is thrown.
	 * 
	 * @param obj The ignored object.
     * @throws Exception 
	 *
	 * @return The object that was declared.
	 */
public Object getObjectInstance(Object obj, 
                                  Name name, 
                                  Context nameCtx, 
                                  Hashtable environment
                                  ) throws Exception {

              Object object = null;
              // The registry key comes from the environment's "Name" entry; the name parameter is
              // not used.
              String lookupname = (String)environment.get("Name");
              object = _genericObjectRegistry.getObject(lookupname);
              // A name that is not registered yields null, which fails instanceof and also ends in
              // InvalidObjectException. Each lookup wraps the DataSource in a new transactional
              // DataSource.
              if (object instanceof DataSource)              
                  return TxnDataSourceFactory.create((DataSource)object);
              else 
                  throw new InvalidObjectException("Transaction DataSource cannot be created. Object declared is not a DataSource.");
}    
}
