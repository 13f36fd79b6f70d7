/*
 * Offers one create method for each of the ten class IDs in EejbPackage and links back to that
 * metadata through getEejbPackage. eINSTANCE is a single EejbFactoryImpl, built when this
 * interface is first initialized.
 */
package com.ibm.pvc.tools.txn.edit.eejb;

import com.ibm.pvc.tools.txn.edit.eejb.impl.EejbFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface EejbFactory extends EFactory {
    EejbFactory eINSTANCE = new EejbFactoryImpl();

    BmpEntityType createBmpEntityType();

    CmpFieldType createCmpFieldType();

    CmrType createCmrType();

    DocumentRoot createDocumentRoot();

    EejbDeploymentType createEejbDeploymentType();

    EjbivarType createEjbivarType();

    EntityType createEntityType();

    JdbcBeanType createJdbcBeanType();

    LinkTableType createLinkTableType();

    SsbType createSsbType();

    EejbPackage getEejbPackage();

}
