package com.ibm.pvc.tools.txn.edit.eejb.impl;

import com.ibm.pvc.tools.txn.edit.eejb.BmpEntityType;
import com.ibm.pvc.tools.txn.edit.eejb.CmpFieldType;
import com.ibm.pvc.tools.txn.edit.eejb.CmrType;
import com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot;
import com.ibm.pvc.tools.txn.edit.eejb.EejbDeploymentType;
import com.ibm.pvc.tools.txn.edit.eejb.EejbPackage;
import com.ibm.pvc.tools.txn.edit.eejb.EjbivarType;
import com.ibm.pvc.tools.txn.edit.eejb.EntityType;
import com.ibm.pvc.tools.txn.edit.eejb.JdbcBeanType;
import com.ibm.pvc.tools.txn.edit.eejb.LinkTableType;
import com.ibm.pvc.tools.txn.edit.eejb.SsbType;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.impl.EStringToStringMapEntryImpl;
import org.eclipse.emf.ecore.util.BasicFeatureMap;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Document Root</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getMixed <em>Mixed</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getXMLNSPrefixMap <em>XMLNS Prefix Map</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getXSISchemaLocation <em>XSI Schema Location</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getBmpEntity <em>Bmp Entity</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getCmpField <em>Cmp Field</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getCmr <em>Cmr</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getDeployedBeanName <em>Deployed Bean Name</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getDeployedClass <em>Deployed Class</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getDeployedHomeName <em>Deployed Home Name</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getDeployedLocalHomeName <em>Deployed Local Home Name</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getDeployedLocalObjectName <em>Deployed Local Object Name</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getDeploymentPackage <em>Deployment Package</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getEejbDeployment <em>Eejb Deployment</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getEjbivar <em>Ejbivar</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getEjbName <em>Ejb Name</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getEntity <em>Entity</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getFieldName <em>Field Name</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getJdbcBean <em>Jdbc Bean</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getJndiLocalName <em>Jndi Local Name</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getJndiName <em>Jndi Name</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getLinkTable <em>Link Table</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getLinkTablesPackage <em>Link Tables Package</em>}</li>
 *   <li>{@link com.ibm.pvc.tools.txn.edit.eejb.impl.DocumentRootImpl#getSsb <em>Ssb</em>}</li>
 * </ul>
 */
public class DocumentRootImpl extends EObjectImpl implements DocumentRoot {
	/**
	 * The cached value of the '{@link #getMixed() <em>Mixed</em>}' attribute list.
	 * @see #getMixed()
	 */
	protected FeatureMap mixed = null;

	/**
	 * The cached value of the '{@link #getXMLNSPrefixMap() <em>XMLNS Prefix Map</em>}' map.
	 * @see #getXMLNSPrefixMap()
	 */
	protected EMap xMLNSPrefixMap = null;

	/**
	 * The cached value of the '{@link #getXSISchemaLocation() <em>XSI Schema Location</em>}' map.
	 * @see #getXSISchemaLocation()
	 */
	protected EMap xSISchemaLocation = null;

	/**
	 * The default value of the '{@link #getDeployedBeanName() <em>Deployed Bean Name</em>}' attribute.
	 * @see #getDeployedBeanName()
	 */
	protected static final String DEPLOYED_BEAN_NAME_EDEFAULT = null;

	/**
	 * The default value of the '{@link #getDeployedClass() <em>Deployed Class</em>}' attribute.
	 * @see #getDeployedClass()
	 */
	protected static final String DEPLOYED_CLASS_EDEFAULT = null;

	/**
	 * The default value of the '{@link #getDeployedHomeName() <em>Deployed Home Name</em>}' attribute.
	 * @see #getDeployedHomeName()
	 */
	protected static final String DEPLOYED_HOME_NAME_EDEFAULT = null;

	/**
	 * The default value of the '{@link #getDeployedLocalHomeName() <em>Deployed Local Home Name</em>}' attribute.
	 * @see #getDeployedLocalHomeName()
	 */
	protected static final String DEPLOYED_LOCAL_HOME_NAME_EDEFAULT = null;

	/**
	 * The default value of the '{@link #getDeployedLocalObjectName() <em>Deployed Local Object Name</em>}' attribute.
	 * @see #getDeployedLocalObjectName()
	 */
	protected static final String DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT = null;

	/**
	 * The default value of the '{@link #getDeploymentPackage() <em>Deployment Package</em>}' attribute.
	 * @see #getDeploymentPackage()
	 */
	protected static final String DEPLOYMENT_PACKAGE_EDEFAULT = null;

	/**
	 * The default value of the '{@link #getEjbName() <em>Ejb Name</em>}' attribute.
	 * @see #getEjbName()
	 */
	protected static final String EJB_NAME_EDEFAULT = null;

	/**
	 * The default value of the '{@link #getFieldName() <em>Field Name</em>}' attribute.
	 * @see #getFieldName()
	 */
	protected static final String FIELD_NAME_EDEFAULT = null;

	/**
	 * The default value of the '{@link #getJndiLocalName() <em>Jndi Local Name</em>}' attribute.
	 * @see #getJndiLocalName()
	 */
	protected static final String JNDI_LOCAL_NAME_EDEFAULT = null;

	/**
	 * The default value of the '{@link #getJndiName() <em>Jndi Name</em>}' attribute.
	 * @see #getJndiName()
	 */
	protected static final String JNDI_NAME_EDEFAULT = null;

	/**
	 * The default value of the '{@link #getLinkTablesPackage() <em>Link Tables Package</em>}' attribute.
	 * @see #getLinkTablesPackage()
	 */
	protected static final String LINK_TABLES_PACKAGE_EDEFAULT = null;

	/**
	 * Protected, so only this package and subclasses can construct instances directly.
	 */
	protected DocumentRootImpl() {
		super();
	}

	protected EClass eStaticClass() {
		// Uses the EClass from the package singleton. The DOCUMENT_ROOT__ feature IDs used in the
		// switches below are numbered within this class.
		return EejbPackage.eINSTANCE.getDocumentRoot();
	}

	/**
	 * Returns the value of the '<em><b>Mixed</b></em>' attribute list.
	 * The list contents are of type {@link org.eclipse.emf.ecore.util.FeatureMap.Entry}.
	 * @return the value of the '<em>Mixed</em>' attribute list.
	 */
	public FeatureMap getMixed() {
		// The feature map is created on first use and reused afterwards. All element features
		// therefore share one instance, owned by this object and tied to DOCUMENT_ROOT__MIXED, so
		// changes made through it are reported against the mixed feature.
		if (mixed == null) {
			mixed = new BasicFeatureMap(this, EejbPackage.DOCUMENT_ROOT__MIXED);
		}
		return mixed;
	}

	/**
	 * Returns the value of the '<em><b>XMLNS Prefix Map</b></em>' map.
	 * The key is of type {@link java.lang.String},
	 * and the value is of type {@link java.lang.String},
	 * @return the value of the '<em>XMLNS Prefix Map</em>' map.
	 */
	public EMap getXMLNSPrefixMap() {
		// Created on first access. Entries are EStringToStringMapEntry instances, so keys and
		// values are strings, and the map is owned by this object under
		// DOCUMENT_ROOT__XMLNS_PREFIX_MAP.
		if (xMLNSPrefixMap == null) {
			xMLNSPrefixMap = new EcoreEMap(EcorePackage.eINSTANCE.getEStringToStringMapEntry(), EStringToStringMapEntryImpl.class, this, EejbPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP);
		}
		return xMLNSPrefixMap;
	}

	/**
	 * Returns the value of the '<em><b>XSI Schema Location</b></em>' map.
	 * The key is of type {@link java.lang.String},
	 * and the value is of type {@link java.lang.String},
	 * @return the value of the '<em>XSI Schema Location</em>' map.
	 */
	public EMap getXSISchemaLocation() {
		// Created on first access with string-to-string entries, owned by this object under
		// DOCUMENT_ROOT__XSI_SCHEMA_LOCATION.
		if (xSISchemaLocation == null) {
			xSISchemaLocation = new EcoreEMap(EcorePackage.eINSTANCE.getEStringToStringMapEntry(), EStringToStringMapEntryImpl.class, this, EejbPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION);
		}
		return xSISchemaLocation;
	}

	/**
	 * Returns the value of the '<em><b>Bmp Entity</b></em>' containment reference.
	 * @return the value of the '<em>Bmp Entity</em>' containment reference.
	 * @see #setBmpEntity(BmpEntityType)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_BmpEntity()
	 */
	public BmpEntityType getBmpEntity() {
		// Element values have no fields of their own. Every element feature, reference or
		// attribute, is stored as an entry in the mixed feature map under its own feature, and
		// this reads that entry with proxy resolution turned on.
		return (BmpEntityType)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_BmpEntity(), true);
	}

	public NotificationChain basicSetBmpEntity(BmpEntityType newBmpEntity, NotificationChain msgs) {
		// Called with null from eInverseRemove while a contained child is being detached. basicAdd
		// skips the inverse containment handling that set performs, because that handling is
		// already under way. The cast holds because getMixed() only ever creates a
		// BasicFeatureMap.
		return ((FeatureMap.Internal)getMixed()).basicAdd(EejbPackage.eINSTANCE.getDocumentRoot_BmpEntity(), newBmpEntity, null);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getBmpEntity <em>Bmp Entity</em>}' containment reference.
	 * @param newBmpEntity the new value of the '<em>Bmp Entity</em>' containment reference.
	 * @see #getBmpEntity()
	 */
	public void setBmpEntity(BmpEntityType newBmpEntity) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_BmpEntity(), newBmpEntity);
	}

	/**
	 * Returns the value of the '<em><b>Cmp Field</b></em>' containment reference.
	 * @return the value of the '<em>Cmp Field</em>' containment reference.
	 * @see #setCmpField(CmpFieldType)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_CmpField()
	 */
	public CmpFieldType getCmpField() {
		// Goes through getMixed(), so reading this reference on a fresh root creates the shared
		// feature map.
		return (CmpFieldType)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_CmpField(), true);
	}

	public NotificationChain basicSetCmpField(CmpFieldType newCmpField, NotificationChain msgs) {
		return ((FeatureMap.Internal)getMixed()).basicAdd(EejbPackage.eINSTANCE.getDocumentRoot_CmpField(), newCmpField, null);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getCmpField <em>Cmp Field</em>}' containment reference.
	 * @param newCmpField the new value of the '<em>Cmp Field</em>' containment reference.
	 * @see #getCmpField()
	 */
	public void setCmpField(CmpFieldType newCmpField) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_CmpField(), newCmpField);
	}

	/**
	 * Returns the value of the '<em><b>Cmr</b></em>' containment reference.
	 * @return the value of the '<em>Cmr</em>' containment reference.
	 * @see #setCmr(CmrType)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_Cmr()
	 */
	public CmrType getCmr() {
		return (CmrType)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_Cmr(), true);
	}

	public NotificationChain basicSetCmr(CmrType newCmr, NotificationChain msgs) {
		return ((FeatureMap.Internal)getMixed()).basicAdd(EejbPackage.eINSTANCE.getDocumentRoot_Cmr(), newCmr, null);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getCmr <em>Cmr</em>}' containment reference.
	 * @param newCmr the new value of the '<em>Cmr</em>' containment reference.
	 * @see #getCmr()
	 */
	public void setCmr(CmrType newCmr) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_Cmr(), newCmr);
	}

	/**
	 * Returns the value of the '<em><b>Deployed Bean Name</b></em>' attribute.
	 * @return the value of the '<em>Deployed Bean Name</em>' attribute.
	 * @see #setDeployedBeanName(String)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_DeployedBeanName()
	 */
	public String getDeployedBeanName() {
		// String attributes use the same storage as the references: the value is an entry in the
		// mixed map. No String field stands behind the EDEFAULT constants.
		return (String)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_DeployedBeanName(), true);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedBeanName <em>Deployed Bean Name</em>}' attribute.
	 * @param newDeployedBeanName the new value of the '<em>Deployed Bean Name</em>' attribute.
	 * @see #getDeployedBeanName()
	 */
	public void setDeployedBeanName(String newDeployedBeanName) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_DeployedBeanName(), newDeployedBeanName);
	}

	/**
	 * Returns the value of the '<em><b>Deployed Class</b></em>' attribute.
	 * @return the value of the '<em>Deployed Class</em>' attribute.
	 * @see #setDeployedClass(String)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_DeployedClass()
	 */
	public String getDeployedClass() {
		return (String)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_DeployedClass(), true);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedClass <em>Deployed Class</em>}' attribute.
	 * @param newDeployedClass the new value of the '<em>Deployed Class</em>' attribute.
	 * @see #getDeployedClass()
	 */
	public void setDeployedClass(String newDeployedClass) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_DeployedClass(), newDeployedClass);
	}

	/**
	 * Returns the value of the '<em><b>Deployed Home Name</b></em>' attribute.
	 * @return the value of the '<em>Deployed Home Name</em>' attribute.
	 * @see #setDeployedHomeName(String)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_DeployedHomeName()
	 */
	public String getDeployedHomeName() {
		return (String)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_DeployedHomeName(), true);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedHomeName <em>Deployed Home Name</em>}' attribute.
	 * @param newDeployedHomeName the new value of the '<em>Deployed Home Name</em>' attribute.
	 * @see #getDeployedHomeName()
	 */
	public void setDeployedHomeName(String newDeployedHomeName) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_DeployedHomeName(), newDeployedHomeName);
	}

	/**
	 * Returns the value of the '<em><b>Deployed Local Home Name</b></em>' attribute.
	 * @return the value of the '<em>Deployed Local Home Name</em>' attribute.
	 * @see #setDeployedLocalHomeName(String)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_DeployedLocalHomeName()
	 */
	public String getDeployedLocalHomeName() {
		return (String)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_DeployedLocalHomeName(), true);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedLocalHomeName <em>Deployed Local Home Name</em>}' attribute.
	 * @param newDeployedLocalHomeName the new value of the '<em>Deployed Local Home Name</em>' attribute.
	 * @see #getDeployedLocalHomeName()
	 */
	public void setDeployedLocalHomeName(String newDeployedLocalHomeName) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_DeployedLocalHomeName(), newDeployedLocalHomeName);
	}

	/**
	 * Returns the value of the '<em><b>Deployed Local Object Name</b></em>' attribute.
	 * @return the value of the '<em>Deployed Local Object Name</em>' attribute.
	 * @see #setDeployedLocalObjectName(String)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_DeployedLocalObjectName()
	 */
	public String getDeployedLocalObjectName() {
		return (String)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_DeployedLocalObjectName(), true);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeployedLocalObjectName <em>Deployed Local Object Name</em>}' attribute.
	 * @param newDeployedLocalObjectName the new value of the '<em>Deployed Local Object Name</em>' attribute.
	 * @see #getDeployedLocalObjectName()
	 */
	public void setDeployedLocalObjectName(String newDeployedLocalObjectName) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_DeployedLocalObjectName(), newDeployedLocalObjectName);
	}

	/**
	 * Returns the value of the '<em><b>Deployment Package</b></em>' attribute.
	 * @return the value of the '<em>Deployment Package</em>' attribute.
	 * @see #setDeploymentPackage(String)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_DeploymentPackage()
	 */
	public String getDeploymentPackage() {
		return (String)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_DeploymentPackage(), true);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getDeploymentPackage <em>Deployment Package</em>}' attribute.
	 * @param newDeploymentPackage the new value of the '<em>Deployment Package</em>' attribute.
	 * @see #getDeploymentPackage()
	 */
	public void setDeploymentPackage(String newDeploymentPackage) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_DeploymentPackage(), newDeploymentPackage);
	}

	/**
	 * Returns the value of the '<em><b>Eejb Deployment</b></em>' containment reference.
	 * @return the value of the '<em>Eejb Deployment</em>' containment reference.
	 * @see #setEejbDeployment(EejbDeploymentType)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_EejbDeployment()
	 */
	public EejbDeploymentType getEejbDeployment() {
		// Reads the entry for this containment reference from the shared mixed map, resolving
		// proxies.
		return (EejbDeploymentType)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_EejbDeployment(), true);
	}

	public NotificationChain basicSetEejbDeployment(EejbDeploymentType newEejbDeployment, NotificationChain msgs) {
		return ((FeatureMap.Internal)getMixed()).basicAdd(EejbPackage.eINSTANCE.getDocumentRoot_EejbDeployment(), newEejbDeployment, null);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getEejbDeployment <em>Eejb Deployment</em>}' containment reference.
	 * @param newEejbDeployment the new value of the '<em>Eejb Deployment</em>' containment reference.
	 * @see #getEejbDeployment()
	 */
	public void setEejbDeployment(EejbDeploymentType newEejbDeployment) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_EejbDeployment(), newEejbDeployment);
	}

	/**
	 * Returns the value of the '<em><b>Ejbivar</b></em>' containment reference.
	 * @return the value of the '<em>Ejbivar</em>' containment reference.
	 * @see #setEjbivar(EjbivarType)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_Ejbivar()
	 */
	public EjbivarType getEjbivar() {
		return (EjbivarType)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_Ejbivar(), true);
	}

	public NotificationChain basicSetEjbivar(EjbivarType newEjbivar, NotificationChain msgs) {
		return ((FeatureMap.Internal)getMixed()).basicAdd(EejbPackage.eINSTANCE.getDocumentRoot_Ejbivar(), newEjbivar, null);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getEjbivar <em>Ejbivar</em>}' containment reference.
	 * @param newEjbivar the new value of the '<em>Ejbivar</em>' containment reference.
	 * @see #getEjbivar()
	 */
	public void setEjbivar(EjbivarType newEjbivar) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_Ejbivar(), newEjbivar);
	}

	/**
	 * Returns the value of the '<em><b>Ejb Name</b></em>' attribute.
	 * @return the value of the '<em>Ejb Name</em>' attribute.
	 * @see #setEjbName(String)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_EjbName()
	 */
	public String getEjbName() {
		return (String)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_EjbName(), true);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getEjbName <em>Ejb Name</em>}' attribute.
	 * @param newEjbName the new value of the '<em>Ejb Name</em>' attribute.
	 * @see #getEjbName()
	 */
	public void setEjbName(String newEjbName) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_EjbName(), newEjbName);
	}

	/**
	 * Returns the value of the '<em><b>Entity</b></em>' containment reference.
	 * @return the value of the '<em>Entity</em>' containment reference.
	 * @see #setEntity(EntityType)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_Entity()
	 */
	public EntityType getEntity() {
		return (EntityType)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_Entity(), true);
	}

	public NotificationChain basicSetEntity(EntityType newEntity, NotificationChain msgs) {
		return ((FeatureMap.Internal)getMixed()).basicAdd(EejbPackage.eINSTANCE.getDocumentRoot_Entity(), newEntity, null);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getEntity <em>Entity</em>}' containment reference.
	 * @param newEntity the new value of the '<em>Entity</em>' containment reference.
	 * @see #getEntity()
	 */
	public void setEntity(EntityType newEntity) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_Entity(), newEntity);
	}

	/**
	 * Returns the value of the '<em><b>Field Name</b></em>' attribute.
	 * @return the value of the '<em>Field Name</em>' attribute.
	 * @see #setFieldName(String)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_FieldName()
	 */
	public String getFieldName() {
		return (String)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_FieldName(), true);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getFieldName <em>Field Name</em>}' attribute.
	 * @param newFieldName the new value of the '<em>Field Name</em>' attribute.
	 * @see #getFieldName()
	 */
	public void setFieldName(String newFieldName) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_FieldName(), newFieldName);
	}

	/**
	 * Returns the value of the '<em><b>Jdbc Bean</b></em>' containment reference.
	 * @return the value of the '<em>Jdbc Bean</em>' containment reference.
	 * @see #setJdbcBean(JdbcBeanType)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_JdbcBean()
	 */
	public JdbcBeanType getJdbcBean() {
		return (JdbcBeanType)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_JdbcBean(), true);
	}

	public NotificationChain basicSetJdbcBean(JdbcBeanType newJdbcBean, NotificationChain msgs) {
		return ((FeatureMap.Internal)getMixed()).basicAdd(EejbPackage.eINSTANCE.getDocumentRoot_JdbcBean(), newJdbcBean, null);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getJdbcBean <em>Jdbc Bean</em>}' containment reference.
	 * @param newJdbcBean the new value of the '<em>Jdbc Bean</em>' containment reference.
	 * @see #getJdbcBean()
	 */
	public void setJdbcBean(JdbcBeanType newJdbcBean) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_JdbcBean(), newJdbcBean);
	}

	/**
	 * Returns the value of the '<em><b>Jndi Local Name</b></em>' attribute.
	 * @return the value of the '<em>Jndi Local Name</em>' attribute.
	 * @see #setJndiLocalName(String)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_JndiLocalName()
	 */
	public String getJndiLocalName() {
		return (String)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_JndiLocalName(), true);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getJndiLocalName <em>Jndi Local Name</em>}' attribute.
	 * @param newJndiLocalName the new value of the '<em>Jndi Local Name</em>' attribute.
	 * @see #getJndiLocalName()
	 */
	public void setJndiLocalName(String newJndiLocalName) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_JndiLocalName(), newJndiLocalName);
	}

	/**
	 * Returns the value of the '<em><b>Jndi Name</b></em>' attribute.
	 * @return the value of the '<em>Jndi Name</em>' attribute.
	 * @see #setJndiName(String)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_JndiName()
	 */
	public String getJndiName() {
		return (String)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_JndiName(), true);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getJndiName <em>Jndi Name</em>}' attribute.
	 * @param newJndiName the new value of the '<em>Jndi Name</em>' attribute.
	 * @see #getJndiName()
	 */
	public void setJndiName(String newJndiName) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_JndiName(), newJndiName);
	}

	/**
	 * Returns the value of the '<em><b>Link Table</b></em>' containment reference.
	 * @return the value of the '<em>Link Table</em>' containment reference.
	 * @see #setLinkTable(LinkTableType)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_LinkTable()
	 */
	public LinkTableType getLinkTable() {
		return (LinkTableType)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_LinkTable(), true);
	}

	public NotificationChain basicSetLinkTable(LinkTableType newLinkTable, NotificationChain msgs) {
		return ((FeatureMap.Internal)getMixed()).basicAdd(EejbPackage.eINSTANCE.getDocumentRoot_LinkTable(), newLinkTable, null);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getLinkTable <em>Link Table</em>}' containment reference.
	 * @param newLinkTable the new value of the '<em>Link Table</em>' containment reference.
	 * @see #getLinkTable()
	 */
	public void setLinkTable(LinkTableType newLinkTable) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_LinkTable(), newLinkTable);
	}

	/**
	 * Returns the value of the '<em><b>Link Tables Package</b></em>' attribute.
	 * @return the value of the '<em>Link Tables Package</em>' attribute.
	 * @see #setLinkTablesPackage(String)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_LinkTablesPackage()
	 */
	public String getLinkTablesPackage() {
		return (String)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_LinkTablesPackage(), true);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getLinkTablesPackage <em>Link Tables Package</em>}' attribute.
	 * @param newLinkTablesPackage the new value of the '<em>Link Tables Package</em>' attribute.
	 * @see #getLinkTablesPackage()
	 */
	public void setLinkTablesPackage(String newLinkTablesPackage) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_LinkTablesPackage(), newLinkTablesPackage);
	}

	/**
	 * Returns the value of the '<em><b>Ssb</b></em>' containment reference.
	 * @return the value of the '<em>Ssb</em>' containment reference.
	 * @see #setSsb(SsbType)
	 * @see com.ibm.pvc.tools.txn.edit.eejb.EejbPackage#getDocumentRoot_Ssb()
	 */
	public SsbType getSsb() {
		return (SsbType)getMixed().get(EejbPackage.eINSTANCE.getDocumentRoot_Ssb(), true);
	}

	public NotificationChain basicSetSsb(SsbType newSsb, NotificationChain msgs) {
		return ((FeatureMap.Internal)getMixed()).basicAdd(EejbPackage.eINSTANCE.getDocumentRoot_Ssb(), newSsb, null);
	}

	/**
	 * Sets the value of the '{@link com.ibm.pvc.tools.txn.edit.eejb.DocumentRoot#getSsb <em>Ssb</em>}' containment reference.
	 * @param newSsb the new value of the '<em>Ssb</em>' containment reference.
	 * @see #getSsb()
	 */
	public void setSsb(SsbType newSsb) {
		((FeatureMap.Internal)getMixed()).set(EejbPackage.eINSTANCE.getDocumentRoot_Ssb(), newSsb);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, Class baseClass, NotificationChain msgs) {
		// Negative IDs denote the link to this object's container rather than one of its own
		// features. They are handled after the switch.
		if (featureID >= 0) {
			// Translates an ID that is relative to baseClass into this class's feature numbering
			// before matching.
			switch (eDerivedStructuralFeatureID(featureID, baseClass)) {
				case EejbPackage.DOCUMENT_ROOT__MIXED:
					// For list-valued features only the given element is removed, and the rest of
					// the list stays in place.
					return ((InternalEList)getMixed()).basicRemove(otherEnd, msgs);
				case EejbPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP:
					return ((InternalEList)getXMLNSPrefixMap()).basicRemove(otherEnd, msgs);
				case EejbPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION:
					return ((InternalEList)getXSISchemaLocation()).basicRemove(otherEnd, msgs);
				case EejbPackage.DOCUMENT_ROOT__BMP_ENTITY:
					// A single containment reference is cleared by storing null under its feature
					// in the mixed map, through the basic path.
					return basicSetBmpEntity(null, msgs);
				case EejbPackage.DOCUMENT_ROOT__CMP_FIELD:
					return basicSetCmpField(null, msgs);
				case EejbPackage.DOCUMENT_ROOT__CMR:
					return basicSetCmr(null, msgs);
				case EejbPackage.DOCUMENT_ROOT__EEJB_DEPLOYMENT:
					return basicSetEejbDeployment(null, msgs);
				case EejbPackage.DOCUMENT_ROOT__EJBIVAR:
					return basicSetEjbivar(null, msgs);
				case EejbPackage.DOCUMENT_ROOT__ENTITY:
					return basicSetEntity(null, msgs);
				case EejbPackage.DOCUMENT_ROOT__JDBC_BEAN:
					return basicSetJdbcBean(null, msgs);
				case EejbPackage.DOCUMENT_ROOT__LINK_TABLE:
					return basicSetLinkTable(null, msgs);
				case EejbPackage.DOCUMENT_ROOT__SSB:
					return basicSetSsb(null, msgs);
				default:
					// IDs this class does not declare are passed to the dynamic-feature handling
					// inherited from EObjectImpl.
					return eDynamicInverseRemove(otherEnd, featureID, baseClass, msgs);
			}
		}
		// Detaches this object from its container for the negative-ID case.
		return eBasicSetContainer(null, featureID, msgs);
	}

	public Object eGet(EStructuralFeature eFeature, boolean resolve) {
		// The resolve flag reaches only the dynamic fallback. The typed getters always pass true,
		// so proxies in the mixed map are resolved even when the caller asks not to resolve.
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case EejbPackage.DOCUMENT_ROOT__MIXED:
				return getMixed();
			case EejbPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP:
				return getXMLNSPrefixMap();
			case EejbPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION:
				return getXSISchemaLocation();
			case EejbPackage.DOCUMENT_ROOT__BMP_ENTITY:
				return getBmpEntity();
			case EejbPackage.DOCUMENT_ROOT__CMP_FIELD:
				return getCmpField();
			case EejbPackage.DOCUMENT_ROOT__CMR:
				return getCmr();
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_BEAN_NAME:
				return getDeployedBeanName();
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_CLASS:
				return getDeployedClass();
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_HOME_NAME:
				return getDeployedHomeName();
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_LOCAL_HOME_NAME:
				return getDeployedLocalHomeName();
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_LOCAL_OBJECT_NAME:
				return getDeployedLocalObjectName();
			case EejbPackage.DOCUMENT_ROOT__DEPLOYMENT_PACKAGE:
				return getDeploymentPackage();
			case EejbPackage.DOCUMENT_ROOT__EEJB_DEPLOYMENT:
				return getEejbDeployment();
			case EejbPackage.DOCUMENT_ROOT__EJBIVAR:
				return getEjbivar();
			case EejbPackage.DOCUMENT_ROOT__EJB_NAME:
				return getEjbName();
			case EejbPackage.DOCUMENT_ROOT__ENTITY:
				return getEntity();
			case EejbPackage.DOCUMENT_ROOT__FIELD_NAME:
				return getFieldName();
			case EejbPackage.DOCUMENT_ROOT__JDBC_BEAN:
				return getJdbcBean();
			case EejbPackage.DOCUMENT_ROOT__JNDI_LOCAL_NAME:
				return getJndiLocalName();
			case EejbPackage.DOCUMENT_ROOT__JNDI_NAME:
				return getJndiName();
			case EejbPackage.DOCUMENT_ROOT__LINK_TABLE:
				return getLinkTable();
			case EejbPackage.DOCUMENT_ROOT__LINK_TABLES_PACKAGE:
				return getLinkTablesPackage();
			case EejbPackage.DOCUMENT_ROOT__SSB:
				return getSsb();
		}
		// Features not listed are served from EObjectImpl's dynamic storage.
		return eDynamicGet(eFeature, resolve);
	}

	public void eSet(EStructuralFeature eFeature, Object newValue) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			// This replaces the contents rather than appending to them. Clearing first means the
			// list ends up holding exactly the entries of newValue, in their order. newValue must
			// be a Collection, or the cast throws ClassCastException.
			case EejbPackage.DOCUMENT_ROOT__MIXED:
				// The clear comes before the add. Reversing the two steps would leave the list
				// empty.
				getMixed().clear();
				getMixed().addAll((Collection)newValue);
				return;
			// Uses the same replace semantics for the prefix map. The collection must hold
			// string-to-string map entries, because the map was built for that entry class.
			case EejbPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP:
				getXMLNSPrefixMap().clear();
				getXMLNSPrefixMap().addAll((Collection)newValue);
				return;
			// Uses the same replace semantics for the schema-location map, with the same entry
			// type.
			case EejbPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION:
				getXSISchemaLocation().clear();
				getXSISchemaLocation().addAll((Collection)newValue);
				return;
			// A value of the wrong type makes the cast throw ClassCastException, while null passes
			// the cast and goes to the setter.
			case EejbPackage.DOCUMENT_ROOT__BMP_ENTITY:
				setBmpEntity((BmpEntityType)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__CMP_FIELD:
				setCmpField((CmpFieldType)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__CMR:
				setCmr((CmrType)newValue);
				return;
			// String attributes are written into the mixed map through their setter, like the
			// references.
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_BEAN_NAME:
				setDeployedBeanName((String)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_CLASS:
				setDeployedClass((String)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_HOME_NAME:
				setDeployedHomeName((String)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_LOCAL_HOME_NAME:
				setDeployedLocalHomeName((String)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_LOCAL_OBJECT_NAME:
				setDeployedLocalObjectName((String)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__DEPLOYMENT_PACKAGE:
				setDeploymentPackage((String)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__EEJB_DEPLOYMENT:
				setEejbDeployment((EejbDeploymentType)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__EJBIVAR:
				setEjbivar((EjbivarType)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__EJB_NAME:
				setEjbName((String)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__ENTITY:
				setEntity((EntityType)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__FIELD_NAME:
				setFieldName((String)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__JDBC_BEAN:
				setJdbcBean((JdbcBeanType)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__JNDI_LOCAL_NAME:
				setJndiLocalName((String)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__JNDI_NAME:
				setJndiName((String)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__LINK_TABLE:
				setLinkTable((LinkTableType)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__LINK_TABLES_PACKAGE:
				setLinkTablesPackage((String)newValue);
				return;
			case EejbPackage.DOCUMENT_ROOT__SSB:
				setSsb((SsbType)newValue);
				return;
		}
		// Features not listed are stored through EObjectImpl's dynamic storage.
		eDynamicSet(eFeature, newValue);
	}

	public void eUnset(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			// Lists are emptied, not set back to null, and an empty list is already enough for
			// eIsSet to report unset.
			case EejbPackage.DOCUMENT_ROOT__MIXED:
				getMixed().clear();
				return;
			case EejbPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP:
				getXMLNSPrefixMap().clear();
				return;
			case EejbPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION:
				getXSISchemaLocation().clear();
				return;
			// Unsetting a reference stores null, which eIsSet then reports as unset.
			case EejbPackage.DOCUMENT_ROOT__BMP_ENTITY:
				setBmpEntity((BmpEntityType)null);
				return;
			case EejbPackage.DOCUMENT_ROOT__CMP_FIELD:
				setCmpField((CmpFieldType)null);
				return;
			case EejbPackage.DOCUMENT_ROOT__CMR:
				setCmr((CmrType)null);
				return;
			// Unset writes the declared default, which is null for every attribute here. Changing
			// a default therefore changes what unset stores, and eIsSet compares against that same
			// constant.
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_BEAN_NAME:
				setDeployedBeanName(DEPLOYED_BEAN_NAME_EDEFAULT);
				return;
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_CLASS:
				setDeployedClass(DEPLOYED_CLASS_EDEFAULT);
				return;
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_HOME_NAME:
				setDeployedHomeName(DEPLOYED_HOME_NAME_EDEFAULT);
				return;
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_LOCAL_HOME_NAME:
				setDeployedLocalHomeName(DEPLOYED_LOCAL_HOME_NAME_EDEFAULT);
				return;
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_LOCAL_OBJECT_NAME:
				setDeployedLocalObjectName(DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT);
				return;
			case EejbPackage.DOCUMENT_ROOT__DEPLOYMENT_PACKAGE:
				setDeploymentPackage(DEPLOYMENT_PACKAGE_EDEFAULT);
				return;
			case EejbPackage.DOCUMENT_ROOT__EEJB_DEPLOYMENT:
				setEejbDeployment((EejbDeploymentType)null);
				return;
			case EejbPackage.DOCUMENT_ROOT__EJBIVAR:
				setEjbivar((EjbivarType)null);
				return;
			case EejbPackage.DOCUMENT_ROOT__EJB_NAME:
				setEjbName(EJB_NAME_EDEFAULT);
				return;
			case EejbPackage.DOCUMENT_ROOT__ENTITY:
				setEntity((EntityType)null);
				return;
			case EejbPackage.DOCUMENT_ROOT__FIELD_NAME:
				setFieldName(FIELD_NAME_EDEFAULT);
				return;
			case EejbPackage.DOCUMENT_ROOT__JDBC_BEAN:
				setJdbcBean((JdbcBeanType)null);
				return;
			case EejbPackage.DOCUMENT_ROOT__JNDI_LOCAL_NAME:
				setJndiLocalName(JNDI_LOCAL_NAME_EDEFAULT);
				return;
			case EejbPackage.DOCUMENT_ROOT__JNDI_NAME:
				setJndiName(JNDI_NAME_EDEFAULT);
				return;
			case EejbPackage.DOCUMENT_ROOT__LINK_TABLE:
				setLinkTable((LinkTableType)null);
				return;
			case EejbPackage.DOCUMENT_ROOT__LINK_TABLES_PACKAGE:
				setLinkTablesPackage(LINK_TABLES_PACKAGE_EDEFAULT);
				return;
			case EejbPackage.DOCUMENT_ROOT__SSB:
				setSsb((SsbType)null);
				return;
		}
		// Features not listed are unset through EObjectImpl's dynamic storage.
		eDynamicUnset(eFeature);
	}

	/**
	 * Reports whether a feature differs from its default. Each case answers from this object's own
	 * storage, and anything not listed falls through to the dynamic check at the end.
	 */
	public boolean eIsSet(EStructuralFeature eFeature) {
		switch (eDerivedStructuralFeatureID(eFeature)) {
			case EejbPackage.DOCUMENT_ROOT__MIXED:
				// Reads the field directly instead of calling getMixed(), so asking whether the
				// list is set never creates an empty feature map as a side effect. A null list and
				// an empty list both count as unset.
				return mixed != null && !mixed.isEmpty();
			case EejbPackage.DOCUMENT_ROOT__XMLNS_PREFIX_MAP:
				// Checks the field, not the getter, for the same reason: the check must not create
				// the prefix map. A missing map and an empty map both read as unset.
				return xMLNSPrefixMap != null && !xMLNSPrefixMap.isEmpty();
			case EejbPackage.DOCUMENT_ROOT__XSI_SCHEMA_LOCATION:
				// Checks the field directly so the schema-location map is not created just to
				// answer this. A missing map and an empty map both read as unset.
				return xSISchemaLocation != null && !xSISchemaLocation.isEmpty();
			case EejbPackage.DOCUMENT_ROOT__BMP_ENTITY:
				// Unlike the three list cases, this goes through the getter and therefore through
				// getMixed(), so it creates the mixed feature map if it did not yet exist.
				return getBmpEntity() != null;
			case EejbPackage.DOCUMENT_ROOT__CMP_FIELD:
				return getCmpField() != null;
			case EejbPackage.DOCUMENT_ROOT__CMR:
				return getCmr() != null;
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_BEAN_NAME:
				// Every attribute default in this class is null, so this reduces to a non-null
				// check. The general form stays correct for a non-null default: equals is then
				// called on the default, and a null value counts as set.
				return DEPLOYED_BEAN_NAME_EDEFAULT == null ? getDeployedBeanName() != null : !DEPLOYED_BEAN_NAME_EDEFAULT.equals(getDeployedBeanName());
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_CLASS:
				return DEPLOYED_CLASS_EDEFAULT == null ? getDeployedClass() != null : !DEPLOYED_CLASS_EDEFAULT.equals(getDeployedClass());
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_HOME_NAME:
				return DEPLOYED_HOME_NAME_EDEFAULT == null ? getDeployedHomeName() != null : !DEPLOYED_HOME_NAME_EDEFAULT.equals(getDeployedHomeName());
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_LOCAL_HOME_NAME:
				return DEPLOYED_LOCAL_HOME_NAME_EDEFAULT == null ? getDeployedLocalHomeName() != null : !DEPLOYED_LOCAL_HOME_NAME_EDEFAULT.equals(getDeployedLocalHomeName());
			case EejbPackage.DOCUMENT_ROOT__DEPLOYED_LOCAL_OBJECT_NAME:
				return DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT == null ? getDeployedLocalObjectName() != null : !DEPLOYED_LOCAL_OBJECT_NAME_EDEFAULT.equals(getDeployedLocalObjectName());
			case EejbPackage.DOCUMENT_ROOT__DEPLOYMENT_PACKAGE:
				return DEPLOYMENT_PACKAGE_EDEFAULT == null ? getDeploymentPackage() != null : !DEPLOYMENT_PACKAGE_EDEFAULT.equals(getDeploymentPackage());
			case EejbPackage.DOCUMENT_ROOT__EEJB_DEPLOYMENT:
				return getEejbDeployment() != null;
			case EejbPackage.DOCUMENT_ROOT__EJBIVAR:
				return getEjbivar() != null;
			case EejbPackage.DOCUMENT_ROOT__EJB_NAME:
				return EJB_NAME_EDEFAULT == null ? getEjbName() != null : !EJB_NAME_EDEFAULT.equals(getEjbName());
			case EejbPackage.DOCUMENT_ROOT__ENTITY:
				return getEntity() != null;
			case EejbPackage.DOCUMENT_ROOT__FIELD_NAME:
				return FIELD_NAME_EDEFAULT == null ? getFieldName() != null : !FIELD_NAME_EDEFAULT.equals(getFieldName());
			case EejbPackage.DOCUMENT_ROOT__JDBC_BEAN:
				return getJdbcBean() != null;
			case EejbPackage.DOCUMENT_ROOT__JNDI_LOCAL_NAME:
				return JNDI_LOCAL_NAME_EDEFAULT == null ? getJndiLocalName() != null : !JNDI_LOCAL_NAME_EDEFAULT.equals(getJndiLocalName());
			case EejbPackage.DOCUMENT_ROOT__JNDI_NAME:
				return JNDI_NAME_EDEFAULT == null ? getJndiName() != null : !JNDI_NAME_EDEFAULT.equals(getJndiName());
			case EejbPackage.DOCUMENT_ROOT__LINK_TABLE:
				return getLinkTable() != null;
			case EejbPackage.DOCUMENT_ROOT__LINK_TABLES_PACKAGE:
				return LINK_TABLES_PACKAGE_EDEFAULT == null ? getLinkTablesPackage() != null : !LINK_TABLES_PACKAGE_EDEFAULT.equals(getLinkTablesPackage());
			case EejbPackage.DOCUMENT_ROOT__SSB:
				return getSsb() != null;
		}
		// Features not listed are checked in EObjectImpl's dynamic storage.
		return eDynamicIsSet(eFeature);
	}

	public String toString() {
		// A proxy prints only the base description, because its content has not been resolved.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (mixed: ");
		// Appends the field itself, so a root whose mixed map was never touched prints "mixed:
		// null" rather than an empty list. Element values appear only as part of this map.
		result.append(mixed);
		result.append(')');
		return result.toString();
	}

} //DocumentRootImpl
