/*
 * Groups bean lists by kind plus one CmrType; getEnterpriseBeans is the only member here without a
 * feature ID in EejbPackage.
 */
package com.ibm.pvc.tools.txn.edit.eejb;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface EejbDeploymentType extends EObject {
    public List getEnterpriseBeans();

    EList getBmpEntity();

    EList getEntity();

    EList getSsb();

    CmrType getCmr();

    void setCmr(CmrType value);

}
