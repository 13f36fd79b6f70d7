package com.ibm.pvc.tools.txn.edit.eejb.impl;

import com.ibm.pvc.tools.txn.edit.eejb.EejbFactory;
import com.ibm.pvc.tools.txn.edit.eejb.EejbPackage;

import java.io.IOException;
import java.net.URL;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.emf.ecore.xml.type.impl.XMLTypePackageImpl;

public class EejbPackageImpl extends EPackageImpl implements EejbPackage {
	protected String packageFilename = "eejb.ecore";

	/**
	 * Creates an instance of the model <b>Package</b>, registered with {@link
	 * org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see #init()
	 */
	private EejbPackageImpl() {
		super("", EejbFactory.eINSTANCE);
	}

	private EClass bmpEntityTypeEClass = null;

	private EClass cmpFieldTypeEClass = null;

	private EClass cmrTypeEClass = null;

	private EClass documentRootEClass = null;

	private EClass eejbDeploymentTypeEClass = null;

	private EClass ejbivarTypeEClass = null;

	private EClass entityTypeEClass = null;

	private EClass jdbcBeanTypeEClass = null;

	private EClass linkTableTypeEClass = null;

	private EClass ssbTypeEClass = null;

	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this
	 * model, and for any others upon which it depends.  Simple
	 * dependencies are satisfied by calling this method on all
	 * dependent packages before doing anything else.
	 * <p>Invocation of this method will not affect any packages that have
	 * already been initialized.
	 */
	public static EejbPackage init() {

		if (isInited)
			return (EejbPackage) EPackage.Registry.INSTANCE.getEPackage("");

		// Obtain or create and register package
		EejbPackageImpl theEejbPackage = (EejbPackageImpl) (EPackage.Registry.INSTANCE
				.getEPackage("") instanceof EejbPackageImpl ? EPackage.Registry.INSTANCE
				.getEPackage("") : new EejbPackageImpl());

		isInited = true;

		// Initialize simple dependencies
		XMLTypePackageImpl.init();

		// Load packages
		theEejbPackage.loadPackage();

		// Fix loaded packages
		theEejbPackage.fixPackageContents();

		// Mark meta-data to indicate it can't be changed
		theEejbPackage.freeze();

		return theEejbPackage;
	}
	/**
	 * Returns the meta object for class '{@link com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType <em>Bmp Entity Type</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType
	 * @generated
	 */
	public EClass getBmpEntityType() {
		if (bmpEntityTypeEClass == null) {
			bmpEntityTypeEClass = (EClass) EPackage.Registry.INSTANCE.getEPackage("").getEClassifiers()
					.get(0);

		}
		return bmpEntityTypeEClass;
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getEjbName <em>Ejb Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getEjbName()
	 * @see #getBmpEntityType()
	 * @generated
	 */
	public EAttribute getBmpEntityType_EjbName() {
		return (EAttribute) getBmpEntityType().getEStructuralFeatures().get(0);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getJndiName <em>Jndi Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getJndiName()
	 * @see #getBmpEntityType()
	 * @generated
	 */
	public EAttribute getBmpEntityType_JndiName() {
		return (EAttribute) getBmpEntityType().getEStructuralFeatures().get(1);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getJndiLocalName <em>Jndi Local Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getJndiLocalName()
	 * @see #getBmpEntityType()
	 * @generated
	 */
	public EAttribute getBmpEntityType_JndiLocalName() {
		return (EAttribute) getBmpEntityType().getEStructuralFeatures().get(2);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getDeploymentPackage <em>Deployment Package</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getDeploymentPackage()
	 * @see #getBmpEntityType()
	 * @generated
	 */
	public EAttribute getBmpEntityType_DeploymentPackage() {
		return (EAttribute) getBmpEntityType().getEStructuralFeatures().get(3);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getDeployedBeanName <em>Deployed Bean Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getDeployedBeanName()
	 * @see #getBmpEntityType()
	 * @generated
	 */
	public EAttribute getBmpEntityType_DeployedBeanName() {
		return (EAttribute) getBmpEntityType().getEStructuralFeatures().get(4);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getDeployedHomeName <em>Deployed Home Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getDeployedHomeName()
	 * @see #getBmpEntityType()
	 * @generated
	 */
	public EAttribute getBmpEntityType_DeployedHomeName() {
		return (EAttribute) getBmpEntityType().getEStructuralFeatures().get(5);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getDeployedLocalObjectName <em>Deployed Local Object Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getDeployedLocalObjectName()
	 * @see #getBmpEntityType()
	 * @generated
	 */
	public EAttribute getBmpEntityType_DeployedLocalObjectName() {
		return (EAttribute) getBmpEntityType().getEStructuralFeatures().get(6);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getDeployedLocalHomeName <em>Deployed Local Home Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType#getDeployedLocalHomeName()
	 * @see #getBmpEntityType()
	 * @generated
	 */
	public EAttribute getBmpEntityType_DeployedLocalHomeName() {
		return (EAttribute) getBmpEntityType().getEStructuralFeatures().get(7);
	}
	/**
	 * Returns the meta object for class '{@link com.ibm.pvc.tools.txn.edit.eejb.CmpFieldType <em>Cmp Field Type</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.CmpFieldType
	 * @generated
	 */
	public EClass getCmpFieldType() {
		if (cmpFieldTypeEClass == null) {
			cmpFieldTypeEClass = (EClass) EPackage.Registry.INSTANCE.getEPackage("").getEClassifiers()
					.get(1);

		}
		return cmpFieldTypeEClass;
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.CmpFieldType#getFieldName <em>Field Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.CmpFieldType#getFieldName()
	 * @see #getCmpFieldType()
	 * @generated
	 */
	public EAttribute getCmpFieldType_FieldName() {
		return (EAttribute) getCmpFieldType().getEStructuralFeatures().get(0);
	}
	/**
	 * Returns the meta object for class '{@link com.ibm.pvc.tools.txn.edit.eejb.CmrType <em>Cmr Type</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.CmrType
	 * @generated
	 */
	public EClass getCmrType() {
		if (cmrTypeEClass == null) {
			cmrTypeEClass = (EClass) EPackage.Registry.INSTANCE.getEPackage("").getEClassifiers()
					.get(2);

		}
		return cmrTypeEClass;
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.CmrType#getDeploymentPackage <em>Deployment Package</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.CmrType#getDeploymentPackage()
	 * @see #getCmrType()
	 * @generated
	 */
	public EAttribute getCmrType_DeploymentPackage() {
		return (EAttribute) getCmrType().getEStructuralFeatures().get(0);
	}
	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.pvc.tools.txn.edit.eejb.CmrType#getLinkTable <em>Link Table</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.CmrType#getLinkTable()
	 * @see #getCmrType()
	 * @generated
	 */
	public EReference getCmrType_LinkTable() {
		return (EReference) getCmrType().getEStructuralFeatures().get(1);
	}
	/**
	 * Returns the meta object for class '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot <em>Document Root</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot
	 * @generated
	 */
	public EClass getDocumentRoot() {
		if (documentRootEClass == null) {
			documentRootEClass = (EClass) EPackage.Registry.INSTANCE.getEPackage("")
					.getEClassifiers().get(3);

		}
		return documentRootEClass;
	}
	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getMixed <em>Mixed</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getMixed()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EAttribute getDocumentRoot_Mixed() {
		return (EAttribute) getDocumentRoot().getEStructuralFeatures().get(0);
	}
	/**
	 * Returns the meta object for the map '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getXMLNSPrefixMap <em>XMLNS Prefix Map</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getXMLNSPrefixMap()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EReference getDocumentRoot_XMLNSPrefixMap() {
		return (EReference) getDocumentRoot().getEStructuralFeatures().get(1);
	}
	/**
	 * Returns the meta object for the map '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getXSISchemaLocation <em>XSI Schema Location</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getXSISchemaLocation()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EReference getDocumentRoot_XSISchemaLocation() {
		return (EReference) getDocumentRoot().getEStructuralFeatures().get(2);
	}
	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getBmpEntity <em>Bmp Entity</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getBmpEntity()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EReference getDocumentRoot_BmpEntity() {
		return (EReference) getDocumentRoot().getEStructuralFeatures().get(3);
	}
	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getCmpField <em>Cmp Field</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getCmpField()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EReference getDocumentRoot_CmpField() {
		return (EReference) getDocumentRoot().getEStructuralFeatures().get(4);
	}
	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getCmr <em>Cmr</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getCmr()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EReference getDocumentRoot_Cmr() {
		return (EReference) getDocumentRoot().getEStructuralFeatures().get(5);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedBeanName <em>Deployed Bean Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedBeanName()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EAttribute getDocumentRoot_DeployedBeanName() {
		return (EAttribute) getDocumentRoot().getEStructuralFeatures().get(6);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedClass <em>Deployed Class</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedClass()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EAttribute getDocumentRoot_DeployedClass() {
		return (EAttribute) getDocumentRoot().getEStructuralFeatures().get(7);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedHomeName <em>Deployed Home Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedHomeName()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EAttribute getDocumentRoot_DeployedHomeName() {
		return (EAttribute) getDocumentRoot().getEStructuralFeatures().get(8);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedLocalHomeName <em>Deployed Local Home Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedLocalHomeName()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EAttribute getDocumentRoot_DeployedLocalHomeName() {
		return (EAttribute) getDocumentRoot().getEStructuralFeatures().get(9);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedLocalObjectName <em>Deployed Local Object Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedLocalObjectName()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EAttribute getDocumentRoot_DeployedLocalObjectName() {
		return (EAttribute) getDocumentRoot().getEStructuralFeatures().get(10);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeploymentPackage <em>Deployment Package</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeploymentPackage()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EAttribute getDocumentRoot_DeploymentPackage() {
		return (EAttribute) getDocumentRoot().getEStructuralFeatures().get(11);
	}
	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getEejbDeployment <em>Eejb Deployment</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getEejbDeployment()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EReference getDocumentRoot_EejbDeployment() {
		return (EReference) getDocumentRoot().getEStructuralFeatures().get(12);
	}
	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getEjbivar <em>Ejbivar</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getEjbivar()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EReference getDocumentRoot_Ejbivar() {
		return (EReference) getDocumentRoot().getEStructuralFeatures().get(13);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getEjbName <em>Ejb Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getEjbName()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EAttribute getDocumentRoot_EjbName() {
		return (EAttribute) getDocumentRoot().getEStructuralFeatures().get(14);
	}
	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getEntity <em>Entity</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getEntity()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EReference getDocumentRoot_Entity() {
		return (EReference) getDocumentRoot().getEStructuralFeatures().get(15);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getFieldName <em>Field Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getFieldName()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EAttribute getDocumentRoot_FieldName() {
		return (EAttribute) getDocumentRoot().getEStructuralFeatures().get(16);
	}
	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getJdbcBean <em>Jdbc Bean</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getJdbcBean()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EReference getDocumentRoot_JdbcBean() {
		return (EReference) getDocumentRoot().getEStructuralFeatures().get(17);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getJndiLocalName <em>Jndi Local Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getJndiLocalName()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EAttribute getDocumentRoot_JndiLocalName() {
		return (EAttribute) getDocumentRoot().getEStructuralFeatures().get(18);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getJndiName <em>Jndi Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getJndiName()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EAttribute getDocumentRoot_JndiName() {
		return (EAttribute) getDocumentRoot().getEStructuralFeatures().get(19);
	}
	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getLinkTable <em>Link Table</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getLinkTable()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EReference getDocumentRoot_LinkTable() {
		return (EReference) getDocumentRoot().getEStructuralFeatures().get(20);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getLinkTablesPackage <em>Link Tables Package</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getLinkTablesPackage()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EAttribute getDocumentRoot_LinkTablesPackage() {
		return (EAttribute) getDocumentRoot().getEStructuralFeatures().get(21);
	}
	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getSsb <em>Ssb</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getSsb()
	 * @see #getDocumentRoot()
	 * @generated
	 */
	public EReference getDocumentRoot_Ssb() {
		return (EReference) getDocumentRoot().getEStructuralFeatures().get(22);
	}
	/**
	 * Returns the meta object for class '{@link com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType <em>Eejb Deployment Type</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType
	 * @generated
	 */
	public EClass getEejbDeploymentType() {
		if (eejbDeploymentTypeEClass == null) {
			eejbDeploymentTypeEClass = (EClass) EPackage.Registry.INSTANCE.getEPackage("")
					.getEClassifiers().get(4);

		}
		return eejbDeploymentTypeEClass;
	}
	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType#getBmpEntity <em>Bmp Entity</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType#getBmpEntity()
	 * @see #getEejbDeploymentType()
	 * @generated
	 */
	public EReference getEejbDeploymentType_BmpEntity() {
		return (EReference) getEejbDeploymentType().getEStructuralFeatures().get(0);
	}
	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType#getEntity <em>Entity</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType#getEntity()
	 * @see #getEejbDeploymentType()
	 * @generated
	 */
	public EReference getEejbDeploymentType_Entity() {
		return (EReference) getEejbDeploymentType().getEStructuralFeatures().get(1);
	}
	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType#getSsb <em>Ssb</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType#getSsb()
	 * @see #getEejbDeploymentType()
	 * @generated
	 */
	public EReference getEejbDeploymentType_Ssb() {
		return (EReference) getEejbDeploymentType().getEStructuralFeatures().get(2);
	}
	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType#getCmr <em>Cmr</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType#getCmr()
	 * @see #getEejbDeploymentType()
	 * @generated
	 */
	public EReference getEejbDeploymentType_Cmr() {
		return (EReference) getEejbDeploymentType().getEStructuralFeatures().get(3);
	}
	/**
	 * Returns the meta object for class '{@link com.ibm.pvc.tools.txn.edit.eejb.EjbivarType <em>Ejbivar Type</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EjbivarType
	 * @generated
	 */
	public EClass getEjbivarType() {
		if (ejbivarTypeEClass == null) {
			ejbivarTypeEClass = (EClass) EPackage.Registry.INSTANCE.getEPackage("").getEClassifiers()
					.get(5);

		}
		return ejbivarTypeEClass;
	}
	/**
	 * Returns the meta object for the containment reference list '{@link com.ibm.pvc.tools.txn.edit.eejb.EjbivarType#getCmpField <em>Cmp Field</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EjbivarType#getCmpField()
	 * @see #getEjbivarType()
	 * @generated
	 */
	public EReference getEjbivarType_CmpField() {
		return (EReference) getEjbivarType().getEStructuralFeatures().get(0);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.EjbivarType#getDbColumnName <em>Db Column Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EjbivarType#getDbColumnName()
	 * @see #getEjbivarType()
	 * @generated
	 */
	public EAttribute getEjbivarType_DbColumnName() {
		return (EAttribute) getEjbivarType().getEStructuralFeatures().get(1);
	}
	/**
	 * Returns the meta object for class '{@link com.ibm.pvc.tools.txn.edit.eejb.EntityType <em>Entity Type</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EntityType
	 * @generated
	 */
	public EClass getEntityType() {
		if (entityTypeEClass == null) {
			entityTypeEClass = (EClass) EPackage.Registry.INSTANCE.getEPackage("").getEClassifiers()
					.get(6);

		}
		return entityTypeEClass;
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.EntityType#getEjbName <em>Ejb Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EntityType#getEjbName()
	 * @see #getEntityType()
	 * @generated
	 */
	public EAttribute getEntityType_EjbName() {
		return (EAttribute) getEntityType().getEStructuralFeatures().get(0);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.EntityType#getJndiName <em>Jndi Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EntityType#getJndiName()
	 * @see #getEntityType()
	 * @generated
	 */
	public EAttribute getEntityType_JndiName() {
		return (EAttribute) getEntityType().getEStructuralFeatures().get(1);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.EntityType#getJndiLocalName <em>Jndi Local Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EntityType#getJndiLocalName()
	 * @see #getEntityType()
	 * @generated
	 */
	public EAttribute getEntityType_JndiLocalName() {
		return (EAttribute) getEntityType().getEStructuralFeatures().get(2);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.EntityType#getDeploymentPackage <em>Deployment Package</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EntityType#getDeploymentPackage()
	 * @see #getEntityType()
	 * @generated
	 */
	public EAttribute getEntityType_DeploymentPackage() {
		return (EAttribute) getEntityType().getEStructuralFeatures().get(3);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.EntityType#getDeployedBeanName <em>Deployed Bean Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EntityType#getDeployedBeanName()
	 * @see #getEntityType()
	 * @generated
	 */
	public EAttribute getEntityType_DeployedBeanName() {
		return (EAttribute) getEntityType().getEStructuralFeatures().get(4);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.EntityType#getDeployedHomeName <em>Deployed Home Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EntityType#getDeployedHomeName()
	 * @see #getEntityType()
	 * @generated
	 */
	public EAttribute getEntityType_DeployedHomeName() {
		return (EAttribute) getEntityType().getEStructuralFeatures().get(5);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.EntityType#getDeployedLocalObjectName <em>Deployed Local Object Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EntityType#getDeployedLocalObjectName()
	 * @see #getEntityType()
	 * @generated
	 */
	public EAttribute getEntityType_DeployedLocalObjectName() {
		return (EAttribute) getEntityType().getEStructuralFeatures().get(6);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.EntityType#getDeployedLocalHomeName <em>Deployed Local Home Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EntityType#getDeployedLocalHomeName()
	 * @see #getEntityType()
	 * @generated
	 */
	public EAttribute getEntityType_DeployedLocalHomeName() {
		return (EAttribute) getEntityType().getEStructuralFeatures().get(7);
	}
	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.pvc.tools.txn.edit.eejb.EntityType#getJdbcBean <em>Jdbc Bean</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EntityType#getJdbcBean()
	 * @see #getEntityType()
	 * @generated
	 */
	public EReference getEntityType_JdbcBean() {
		return (EReference) getEntityType().getEStructuralFeatures().get(8);
	}
	/**
	 * Returns the meta object for the containment reference '{@link com.ibm.pvc.tools.txn.edit.eejb.EntityType#getEjbivar <em>Ejbivar</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EntityType#getEjbivar()
	 * @see #getEntityType()
	 * @generated
	 */
	public EReference getEntityType_Ejbivar() {
		return (EReference) getEntityType().getEStructuralFeatures().get(9);
	}
	/**
	 * Returns the meta object for class '{@link com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType <em>Jdbc Bean Type</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType
	 * @generated
	 */
	public EClass getJdbcBeanType() {
		if (jdbcBeanTypeEClass == null) {
			jdbcBeanTypeEClass = (EClass) EPackage.Registry.INSTANCE.getEPackage("").getEClassifiers()
					.get(7);

		}
		return jdbcBeanTypeEClass;
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType#getDeployedClass <em>Deployed Class</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType#getDeployedClass()
	 * @see #getJdbcBeanType()
	 * @generated
	 */
	public EAttribute getJdbcBeanType_DeployedClass() {
		return (EAttribute) getJdbcBeanType().getEStructuralFeatures().get(0);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType#getAbstractFinderHelper <em>Abstract Finder Helper</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType#getAbstractFinderHelper()
	 * @see #getJdbcBeanType()
	 * @generated
	 */
	public EAttribute getJdbcBeanType_AbstractFinderHelper() {
		return (EAttribute) getJdbcBeanType().getEStructuralFeatures().get(1);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType#getDatasourceName <em>Datasource Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType#getDatasourceName()
	 * @see #getJdbcBeanType()
	 * @generated
	 */
	public EAttribute getJdbcBeanType_DatasourceName() {
		return (EAttribute) getJdbcBeanType().getEStructuralFeatures().get(2);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType#getFinderHelper <em>Finder Helper</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType#getFinderHelper()
	 * @see #getJdbcBeanType()
	 * @generated
	 */
	public EAttribute getJdbcBeanType_FinderHelper() {
		return (EAttribute) getJdbcBeanType().getEStructuralFeatures().get(3);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType#getTableName <em>Table Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType#getTableName()
	 * @see #getJdbcBeanType()
	 * @generated
	 */
	public EAttribute getJdbcBeanType_TableName() {
		return (EAttribute) getJdbcBeanType().getEStructuralFeatures().get(4);
	}
	/**
	 * Returns the meta object for class '{@link com.ibm.pvc.tools.txn.edit.eejb.LinkTableType <em>Link Table Type</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.LinkTableType
	 * @generated
	 */
	public EClass getLinkTableType() {
		if (linkTableTypeEClass == null) {
			linkTableTypeEClass = (EClass) EPackage.Registry.INSTANCE.getEPackage("")
					.getEClassifiers().get(8);

		}
		return linkTableTypeEClass;
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.LinkTableType#getDatasourceName <em>Datasource Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.LinkTableType#getDatasourceName()
	 * @see #getLinkTableType()
	 * @generated
	 */
	public EAttribute getLinkTableType_DatasourceName() {
		return (EAttribute) getLinkTableType().getEStructuralFeatures().get(0);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.LinkTableType#getRelationshipId <em>Relationship Id</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.LinkTableType#getRelationshipId()
	 * @see #getLinkTableType()
	 * @generated
	 */
	public EAttribute getLinkTableType_RelationshipId() {
		return (EAttribute) getLinkTableType().getEStructuralFeatures().get(1);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.LinkTableType#getTableName <em>Table Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.LinkTableType#getTableName()
	 * @see #getLinkTableType()
	 * @generated
	 */
	public EAttribute getLinkTableType_TableName() {
		return (EAttribute) getLinkTableType().getEStructuralFeatures().get(2);
	}
	/**
	 * Returns the meta object for class '{@link com.ibm.pvc.tools.txn.edit.eejb.SsbType <em>Ssb Type</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType
	 * @generated
	 */
	public EClass getSsbType() {
		if (ssbTypeEClass == null) {
			ssbTypeEClass = (EClass) EPackage.Registry.INSTANCE.getEPackage("").getEClassifiers()
					.get(9);

		}
		return ssbTypeEClass;
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.SsbType#getEjbName <em>Ejb Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#getEjbName()
	 * @see #getSsbType()
	 * @generated
	 */
	public EAttribute getSsbType_EjbName() {
		return (EAttribute) getSsbType().getEStructuralFeatures().get(0);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.SsbType#getJndiName <em>Jndi Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#getJndiName()
	 * @see #getSsbType()
	 * @generated
	 */
	public EAttribute getSsbType_JndiName() {
		return (EAttribute) getSsbType().getEStructuralFeatures().get(1);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.SsbType#getJndiLocalName <em>Jndi Local Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#getJndiLocalName()
	 * @see #getSsbType()
	 * @generated
	 */
	public EAttribute getSsbType_JndiLocalName() {
		return (EAttribute) getSsbType().getEStructuralFeatures().get(2);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.SsbType#getDeploymentPackage <em>Deployment Package</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#getDeploymentPackage()
	 * @see #getSsbType()
	 * @generated
	 */
	public EAttribute getSsbType_DeploymentPackage() {
		return (EAttribute) getSsbType().getEStructuralFeatures().get(3);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.SsbType#getDeployedBeanName <em>Deployed Bean Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#getDeployedBeanName()
	 * @see #getSsbType()
	 * @generated
	 */
	public EAttribute getSsbType_DeployedBeanName() {
		return (EAttribute) getSsbType().getEStructuralFeatures().get(4);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.SsbType#getDeployedHomeName <em>Deployed Home Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#getDeployedHomeName()
	 * @see #getSsbType()
	 * @generated
	 */
	public EAttribute getSsbType_DeployedHomeName() {
		return (EAttribute) getSsbType().getEStructuralFeatures().get(5);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.SsbType#getDeployedLocalObjectName <em>Deployed Local Object Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#getDeployedLocalObjectName()
	 * @see #getSsbType()
	 * @generated
	 */
	public EAttribute getSsbType_DeployedLocalObjectName() {
		return (EAttribute) getSsbType().getEStructuralFeatures().get(6);
	}
	/**
	 * Returns the meta object for the attribute '{@link com.ibm.pvc.tools.txn.edit.eejb.SsbType#getDeployedLocalHomeName <em>Deployed Local Home Name</em>}'.
	 * @see com.ibm.pvc.tools.txn.edit.eejb.SsbType#getDeployedLocalHomeName()
	 * @see #getSsbType()
	 * @generated
	 */
	public EAttribute getSsbType_DeployedLocalHomeName() {
		return (EAttribute) getSsbType().getEStructuralFeatures().get(7);
	}
	/**
	 * Returns the factory that creates the instances of the model.
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	public EejbFactory getEejbFactory() {
		return (EejbFactory) getEFactoryInstance();
	}
	private boolean isLoaded = false;
	/**
	 * Loads the package from its serialized form.
	 * <p>This method is used to load the package contents from the Ecore model of the package.
	 * The Ecore model of the package is read from the resource named by
	 * <code>packageFilename</code>, located next to this class.
	 * Subclasses should override this method to provide a custom means of loading.
	 */
	public void loadPackage() {
		if (isLoaded)
			return;
		isLoaded = true;

		URL url = getClass().getResource(packageFilename);
		if (url == null) {
			throw new RuntimeException("Missing serialized package: " + packageFilename);
		}
		URI uri = URI.createURI(url.toString());
		Resource resource = new EcoreResourceFactoryImpl().createResource(uri);
		try {
			resource.load(null);
		} catch (IOException exception) {
			throw new WrappedException(exception);
		}

		initializeFromLoadedEPackage(this, (EPackage) resource.getContents().get(0));
		createResource("");
	}
	private boolean isFixed = false;
	/**
	 * Fixes up the loaded package, to make it appear as if it had been programmatically built.
	 * @generated
	 */
	public void fixPackageContents() {
		if (isFixed)
			return;
		isFixed = true;
		fixEClassifiers();
	}
}
