/*
 * Holds a deployment package string and a list reference of link tables, at feature IDs 0 and 1.
 */
package com.ibm.pvc.tools.txn.edit.eejb;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface CmrType extends EObject {
    String getDeploymentPackage();

    void setDeploymentPackage(String dp);

    EList getLinkTable();
}
