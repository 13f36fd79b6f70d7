package com.ibm.pvc.tools.txn.edit.eejb.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * <!-- begin-user-doc -->
 * The <b>Resource </b> associated with the package.
 * <!-- end-user-doc -->
 * @see com.ibm.pvc.tools.txn.edit.eejb.util.EejbResourceFactoryImpl
 * @see com.ibm.pvc.tools.txn.edit.eejb.util.EejbResourceSetImpl
 * @generated
 */
public class EejbResourceImpl extends XMLResourceImpl {
	/**
	 * Creates an instance of the resource.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param uri the URI of the new resource.
	 * @generated
	 */
	public EejbResourceImpl(URI uri) {
		super(uri);
	}
}
