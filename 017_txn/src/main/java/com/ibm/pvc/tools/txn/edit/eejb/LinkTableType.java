/*
 * Holds string attributes for a link table entry; datasource name, relationship ID and table name
 * carry feature IDs 0 to 2 in EejbPackage.
 */
package com.ibm.pvc.tools.txn.edit.eejb;

import org.eclipse.emf.ecore.EObject;

public interface LinkTableType extends EObject {
    String getRelationName();

    void setRelationName(String rn);

    String getDatasourceName();

    void setDatasourceName(String dn);

    String getRelationshipId();

    void setRelationshipId(String ri);

    String getTableName();

    void setTableName(String tn);
}
