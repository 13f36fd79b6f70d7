/*
 * Implements the entity home operations by forwarding each one to the single EntityBeanManager
 * given at construction, and adds a lazily looked-up DataSource. The manager is required and never
 * replaced, so every delegating method can rely on it being non-null.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.JNDISingleton;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.NoSuchEntityException;
import javax.naming.Context;
import javax.sql.DataSource;

public class BMPBaseHomeImpl implements BMPBaseHome
{
   protected BMPBaseHomeImpl(EntityBeanManager entityBeanManager)
   {
      if (entityBeanManager == null)
      {
         throw new IllegalArgumentException(message.getString(MID.ERR_ENTITYBEANMGR_ARG_NULL));
      }

      _entityBeanManager = entityBeanManager;
   }

   public EntityBean getFinderBean()
   {
      return _entityBeanManager.getFinderBean();
   }

   public EntityBean getFinderBeanNoSync()
   {
      return _entityBeanManager.getFinderBeanNoSync();
   }

   public EntityBean getEntityBean(Object primaryKey, boolean loadIfFromPool)
      throws NoSuchEntityException
   {
      return _entityBeanManager.getEntityBean(primaryKey, loadIfFromPool);
   }

   public void registerNewEntityContext(PVCEntityContext ctx)
   {
      _entityBeanManager.registerNewEntityContext(ctx);
   }

   public PVCEntityContext deregisterEntityContext(Object primaryKey)
   {
      return _entityBeanManager.deregisterEntityContext(primaryKey);
   }

   public PVCEntityContext pvcGetPooledEntity()
   {
      return _entityBeanManager.getPooledEntity();
   }

   public void pvcPoolEntity(PVCEntityContext ctx)
   {
      _entityBeanManager.poolEntity(ctx);
   }

   public Class getEntityBeanClass()
   {
      return _entityBeanManager.getEntityBeanClass();
   }

   public EntityBeanManager getEntityBeanManager()
   {
      return _entityBeanManager;
   }

   public String getDataSourceName()
   {
      // Subclasses must override this for getDataSource to work. With this version, getDataSource
      // fails with UnsupportedOperationException before any JNDI lookup, and that exception is not
      // wrapped.
      throw new UnsupportedOperationException(message.getString(MID.ERR_GETDATASOURCE_NOT_IMPL));
   }

   /**
    * Synchronized so that concurrent first calls make a single JNDI lookup. The result is then
    * cached for the life of the home.
    */
   public synchronized DataSource getDataSource()
   {
      if (_dataSource == null)
      {
         String dataSourceName = getDataSourceName();
         try
         {
            Context context = JNDISingleton.getSingleton().getContext();
            _dataSource = (DataSource) context.lookup(dataSourceName);
         }
         catch (Exception e)
         {
            // Any lookup or cast failure becomes an EJBException naming the data source. The field
            // stays null, so the next call tries again.
            throw new EJBException(message.getString(MID.ERR_UNABLE_LOAD_DATASOURCE, new Object[]{dataSourceName, e}));
         }
      }

      return _dataSource;
   }

   private EntityBeanManager _entityBeanManager = null;
   private DataSource _dataSource = null;
   private static Message message = Message.getInstance();
}
