/*
 * Adds one JdbcBeanType and an ejbivar list to EnterpriseBeanType, at feature IDs 8 and 9.
 */
package com.ibm.pvc.tools.txn.edit.eejb;

import org.eclipse.emf.common.util.EList;

public interface EntityType extends EnterpriseBeanType {
    JdbcBeanType getJdbcBean();

    void setJdbcBean(JdbcBeanType jbt);

    EList getEjbivar();
}
