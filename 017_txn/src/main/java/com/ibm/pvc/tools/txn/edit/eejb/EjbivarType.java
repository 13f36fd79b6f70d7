/*
 * Pairs a list of cmp field references with one DbColumnName string, at feature IDs 0 and 1.
 */
package com.ibm.pvc.tools.txn.edit.eejb;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface EjbivarType extends EObject {
    EList getCmpField();

    String getDbColumnName();

    void setDbColumnName(String dcn);
}
