/*
 * Marks a bean kind that adds nothing to EnterpriseBeanType; its EejbPackage class ID is 0.
 */
package com.ibm.pvc.tools.txn.edit.eejb;

public interface BmpEntityType extends EnterpriseBeanType {
}
