/*
 * Holds five string attributes whose feature IDs 0 to 4 in EejbPackage follow the order of these
 * getter and setter pairs.
 */
package com.ibm.pvc.tools.txn.edit.eejb;

import org.eclipse.emf.ecore.EObject;

public interface JdbcBeanType extends EObject {
    String getDeployedClass();

    void setDeployedClass(String dc);

    String getAbstractFinderHelper();

    void setAbstractFinderHelper(String afh);

    String getDatasourceName();

    void setDatasourceName(String dn);

    String getFinderHelper();

    void setFinderHelper(String fh);

    String getTableName();

    void setTableName(String tn);
}
