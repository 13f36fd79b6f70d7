/*
 * Holds one field name, which is feature ID 0 of CMP_FIELD_TYPE in EejbPackage.
 */
package com.ibm.pvc.tools.txn.edit.eejb;

import org.eclipse.emf.ecore.EObject;

public interface CmpFieldType extends EObject {
    String getFieldName();

    void setFieldName(String fn);
}
