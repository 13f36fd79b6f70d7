/*
 * Factory that maps each eejb classifier ID to a new instance of its concrete implementation
 * class. The generic create method switches on the ID of the given EClass and delegates to the
 * matching typed create method, while callers that know the type can call those methods directly.
 * The package accessors give access to the eejb package metadata that defines these classifiers.
 */
package com.ibm.pvc.tools.txn.edit.eejb.impl;

import com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType;
import com.ibm.pvc.tools.txn.edit.eejb.CmpFieldType;
import com.ibm.pvc.tools.txn.edit.eejb.CmrType;
import com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot;
import com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType;
import com.ibm.pvc.tools.txn.edit.eejb.EejbFactory;
import com.ibm.pvc.tools.txn.edit.eejb.EejbPackage;
import com.ibm.pvc.tools.txn.edit.eejb.EjbivarType;
import com.ibm.pvc.tools.txn.edit.eejb.EntityType;
import com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType;
import com.ibm.pvc.tools.txn.edit.eejb.LinkTableType;
import com.ibm.pvc.tools.txn.edit.eejb.SsbType;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Factory for the eejb model objects.
 */
public class EejbFactoryImpl extends EFactoryImpl implements EejbFactory {
	/**
	 * EMF method
	 */
	public EObject create(EClass eClass) {
		// IDs 0 through 9 are each bound to one create method here; any other ID fails with
		// IllegalArgumentException naming the class, so a classifier added to the package also
		// needs a case here.
		switch (eClass.getClassifierID()) {
			case 0: return createBmpEntityType();
			case 1: return createCmpFieldType();
			case 2: return createCmrType();
			case 3: return createDocumentRoot();
			case 4: return createEejbDeploymentType();
			case 5: return createEjbivarType();
			case 6: return createEntityType();
			case 7: return createJdbcBeanType();
			case 8: return createLinkTableType();
			case 9: return createSsbType();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}
	/**
	 * EMF method
	 */
	public BmpEntityType createBmpEntityType() {
		BmpEntityTypeImpl bmpEntityType = new BmpEntityTypeImpl();
		return bmpEntityType;
	}
	/**
	 * EMF method
	 */
	public CmpFieldType createCmpFieldType() {
		CmpFieldTypeImpl cmpFieldType = new CmpFieldTypeImpl();
		return cmpFieldType;
	}
	/**
	 * EMF method
	 */
	public CmrType createCmrType() {
		CmrTypeImpl cmrType = new CmrTypeImpl();
		return cmrType;
	}
	/**
	 * EMF method
	 */
	public DocumentRoot createDocumentRoot() {
		DocumentRootImpl documentRoot = new DocumentRootImpl();
		return documentRoot;
	}
	/**
	 * EMF method
	 */
	public EejbDeploymentType createEejbDeploymentType() {
		// The implementation constructor is protected, so this same-package factory is where
		// deployment objects are made; its lists start out null until first accessed.
		EejbDeploymentTypeImpl eejbDeploymentType = new EejbDeploymentTypeImpl();
		return eejbDeploymentType;
	}
	/**
	 * EMF method
	 */
	public EjbivarType createEjbivarType() {
		EjbivarTypeImpl ejbivarType = new EjbivarTypeImpl();
		return ejbivarType;
	}
	/**
	 * EMF method
	 */
	public EntityType createEntityType() {
		EntityTypeImpl entityType = new EntityTypeImpl();
		return entityType;
	}
	/**
	 * EMF method
	 */
	public JdbcBeanType createJdbcBeanType() {
		JdbcBeanTypeImpl jdbcBeanType = new JdbcBeanTypeImpl();
		return jdbcBeanType;
	}
	/**
	 * EMF method
	 */
	public LinkTableType createLinkTableType() {
		LinkTableTypeImpl linkTableType = new LinkTableTypeImpl();
		return linkTableType;
	}
	/**
	 * EMF method
	 */
	public SsbType createSsbType() {
		SsbTypeImpl ssbType = new SsbTypeImpl();
		return ssbType;
	}
	/**
	 * EMF method
	 */
	public EejbPackage getEejbPackage() {
		// Casts the package this factory is registered with, so it assumes that package is an
		// EejbPackage.
		return (EejbPackage)getEPackage();
	}
	/**
	 * EMF method
	 */
	public static EejbPackage getPackage() {
		// Static shortcut to the package singleton, available without a factory instance.
		return EejbPackage.eINSTANCE;
	}
}
