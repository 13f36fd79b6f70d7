package com.ibm.pvc.tools.txn.edit.eejb.util;

import java.io.IOException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * <!-- begin-user-doc -->
 * The <b>ResourceSet </b> associated with the package.
 * <!-- end-user-doc -->
 * @see com.ibm.pvc.tools.txn.edit.eejb.util.EejbResourceImpl
 * @generated
 */
public class EejbResourceSetImpl extends ResourceSetImpl {
	/**
	 * Creates an instance of the resource set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EejbResourceSetImpl() {
		super();
	}

	/**
	 * @see org.eclipse.emf.ecore.resource.impl.ResourceSetImpl#createResource(URI)
	 * @generated NOT
	 */
	public Resource createResource(URI uri) {
		return super.createResource(uri);
	}

	protected Resource delegatedGetResource(URI uri, boolean loadOnDemand) {
		return super.delegatedGetResource(uri, loadOnDemand);
	}

	protected Resource demandCreateResource(URI uri) {
		return super.demandCreateResource(uri);
	}

	protected void demandLoad(Resource resource) throws IOException {
		super.demandLoad(resource);
	}

	public Resource getResource(URI uri, boolean loadOnDemand) {
		return super.getResource(uri, loadOnDemand);
	}

	
}
