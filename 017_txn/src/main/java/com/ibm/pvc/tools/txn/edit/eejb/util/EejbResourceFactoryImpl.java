package com.ibm.pvc.tools.txn.edit.eejb.util;

import com.ibm.pvc.tools.txn.edit.eejb.EejbPackage;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.BasicExtendedMetaData;
import org.eclipse.emf.ecore.util.ExtendedMetaData;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceFactoryImpl;

/**
 * <!-- begin-user-doc -->
 * The <b>Resource Factory</b> associated with the package.
 * <!-- end-user-doc -->
 * @see com.ibm.pvc.tools.txn.edit.eejb.util.EejbResourceImpl
 * @generated
 */
public class EejbResourceFactoryImpl extends XMLResourceFactoryImpl {
	/**
	 * The package's extended metadata.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ExtendedMetaData extendedMetaData;
	
	/**
	 * Creates an instance of the resource factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public EejbResourceFactoryImpl() {
		super();
		extendedMetaData = new BasicExtendedMetaData(new EPackageRegistryImpl(EPackage.Registry.INSTANCE));
		extendedMetaData.putPackage(null, EejbPackage.eINSTANCE);
	}

	/**
	 * Creates an instance of the resource.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Resource createResource(URI uri) {
		Resource result = new EejbResourceImpl(uri);
		((XMLResource)result).getDefaultSaveOptions().put("EXTENDED_META_DATA", extendedMetaData);
		((XMLResource)result).getDefaultLoadOptions().put("EXTENDED_META_DATA", extendedMetaData);
		((XMLResource)result).getDefaultSaveOptions().put("SCHEMA_LOCATION", Boolean.TRUE);
		((XMLResource)result).getDefaultSaveOptions().put("USE_ENCODED_ATTRIBUTE_STYLE", Boolean.TRUE);
		((XMLResource)result).getDefaultLoadOptions().put("USE_LEXICAL_HANDLER", Boolean.TRUE);
		return result;
	}

}
