/*
 * Declares what a bean-managed entity home offers the container: finder beans, entity beans by
 * primary key, entity context registration, a pool of reusable contexts, and access to the backing
 * entity bean manager.
 */
package com.ibm.pvc.txncontainer.internal.entity;

import com.ibm.pvc.txncontainer.DataSourceHome;

import javax.ejb.EntityBean;
import javax.ejb.NoSuchEntityException;

public interface BMPBaseHome extends DataSourceHome
{
   public abstract EntityBean getFinderBean();
   public abstract EntityBean getFinderBeanNoSync();
   public abstract EntityBean getEntityBean(Object primaryKey, boolean loadIfFromPool)
      throws NoSuchEntityException;
   public abstract void registerNewEntityContext(PVCEntityContext ctx);
   public abstract PVCEntityContext deregisterEntityContext(Object primaryKey);
   public abstract PVCEntityContext pvcGetPooledEntity();
   public abstract void pvcPoolEntity(PVCEntityContext ctx);
   public abstract EntityBeanManager getEntityBeanManager();
   public abstract Class getEntityBeanClass();
}
