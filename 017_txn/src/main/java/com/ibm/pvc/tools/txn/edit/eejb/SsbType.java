/*
 * Marks a bean kind that adds nothing to EnterpriseBeanType; its EejbPackage class ID is 9.
 */
package com.ibm.pvc.tools.txn.edit.eejb;

public interface SsbType extends EnterpriseBeanType {
}
