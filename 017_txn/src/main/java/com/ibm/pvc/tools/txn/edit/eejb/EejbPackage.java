/*
 * Describes the eejb model's metadata. Each of the ten classes gets a class ID from 0 to 9, and
 * each of its features gets an ID counted from 0 inside that class, followed by a FEATURE_COUNT
 * equal to the highest ID plus one. The get methods return the EClass, EAttribute and EReference
 * objects behind those IDs, and getEejbFactory links to the factory that builds instances. The int
 * and String fields are compile-time constants, so using them never runs EejbPackageImpl.init();
 * the first read of eINSTANCE initializes this interface and runs it.
 */
package com.ibm.pvc.tools.txn.edit.eejb;

import com.ibm.pvc.tools.txn.edit.eejb.impl.EejbPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface EejbPackage extends EPackage {
    String eNAME = "eejb";

    String eNS_URI = "";

    String eNS_PREFIX = "";

    EejbPackage eINSTANCE = EejbPackageImpl.init();

    /**
     * Class IDs follow the alphabetical order of the class names, from BMP_ENTITY_TYPE at 0 to
     * SSB_TYPE at 9; EnterpriseBeanType has no class ID of its own.
     */
    int BMP_ENTITY_TYPE = 0;

    /**
     * Feature IDs restart at 0 in every class, so an ID such as 0 means nothing without its class
     * ID. These eight IDs match the first eight of ENTITY_TYPE and all of SSB_TYPE.
     */
    int BMP_ENTITY_TYPE__EJB_NAME = 0;

    int BMP_ENTITY_TYPE__JNDI_NAME = 1;

    int BMP_ENTITY_TYPE__JNDI_LOCAL_NAME = 2;

    int BMP_ENTITY_TYPE__DEPLOYMENT_PACKAGE = 3;

    int BMP_ENTITY_TYPE__DEPLOYED_BEAN_NAME = 4;

    int BMP_ENTITY_TYPE__DEPLOYED_HOME_NAME = 5;

    int BMP_ENTITY_TYPE__DEPLOYED_LOCAL_OBJECT_NAME = 6;

    int BMP_ENTITY_TYPE__DEPLOYED_LOCAL_HOME_NAME = 7;

    /**
     * Eight features use IDs 0 to 7, so the count is 8; a new feature takes the old count as its
     * ID and raises the count by one.
     */
    int BMP_ENTITY_TYPE_FEATURE_COUNT = 8;

    int CMP_FIELD_TYPE = 1;

    int CMP_FIELD_TYPE__FIELD_NAME = 0;

    int CMP_FIELD_TYPE_FEATURE_COUNT = 1;

    int CMR_TYPE = 2;

    int CMR_TYPE__DEPLOYMENT_PACKAGE = 0;

    /**
     * The link table is a reference, which CmrType exposes as a list.
     */
    int CMR_TYPE__LINK_TABLE = 1;

    int CMR_TYPE_FEATURE_COUNT = 2;

    int DOCUMENT_ROOT = 3;

    /**
     * IDs 0 to 2 are the mixed content map and the two XML maps. IDs 3 to 22 follow the order of
     * the accessor pairs in DocumentRoot, giving a count of 23.
     */
    int DOCUMENT_ROOT__MIXED = 0;

    int DOCUMENT_ROOT__XMLNS_PREFIX_MAP = 1;

    int DOCUMENT_ROOT__XSI_SCHEMA_LOCATION = 2;

    int DOCUMENT_ROOT__BMP_ENTITY = 3;

    int DOCUMENT_ROOT__CMP_FIELD = 4;

    int DOCUMENT_ROOT__CMR = 5;

    int DOCUMENT_ROOT__DEPLOYED_BEAN_NAME = 6;

    int DOCUMENT_ROOT__DEPLOYED_CLASS = 7;

    int DOCUMENT_ROOT__DEPLOYED_HOME_NAME = 8;

    int DOCUMENT_ROOT__DEPLOYED_LOCAL_HOME_NAME = 9;

    int DOCUMENT_ROOT__DEPLOYED_LOCAL_OBJECT_NAME = 10;

    int DOCUMENT_ROOT__DEPLOYMENT_PACKAGE = 11;

    int DOCUMENT_ROOT__EEJB_DEPLOYMENT = 12;

    int DOCUMENT_ROOT__EJBIVAR = 13;

    int DOCUMENT_ROOT__EJB_NAME = 14;

    int DOCUMENT_ROOT__ENTITY = 15;

    int DOCUMENT_ROOT__FIELD_NAME = 16;

    int DOCUMENT_ROOT__JDBC_BEAN = 17;

    int DOCUMENT_ROOT__JNDI_LOCAL_NAME = 18;

    int DOCUMENT_ROOT__JNDI_NAME = 19;

    int DOCUMENT_ROOT__LINK_TABLE = 20;

    int DOCUMENT_ROOT__LINK_TABLES_PACKAGE = 21;

    int DOCUMENT_ROOT__SSB = 22;

    int DOCUMENT_ROOT_FEATURE_COUNT = 23;

    int EEJB_DEPLOYMENT_TYPE = 4;

    /**
     * Three bean lists and one CmrType slot; EejbDeploymentType.getEnterpriseBeans has no ID here.
     */
    int EEJB_DEPLOYMENT_TYPE__BMP_ENTITY = 0;

    int EEJB_DEPLOYMENT_TYPE__ENTITY = 1;

    int EEJB_DEPLOYMENT_TYPE__SSB = 2;

    int EEJB_DEPLOYMENT_TYPE__CMR = 3;

    int EEJB_DEPLOYMENT_TYPE_FEATURE_COUNT = 4;

    int EJBIVAR_TYPE = 5;

    int EJBIVAR_TYPE__CMP_FIELD = 0;

    int EJBIVAR_TYPE__DB_COLUMN_NAME = 1;

    int EJBIVAR_TYPE_FEATURE_COUNT = 2;

    int ENTITY_TYPE = 6;

    int ENTITY_TYPE__EJB_NAME = 0;

    int ENTITY_TYPE__JNDI_NAME = 1;

    int ENTITY_TYPE__JNDI_LOCAL_NAME = 2;

    int ENTITY_TYPE__DEPLOYMENT_PACKAGE = 3;

    int ENTITY_TYPE__DEPLOYED_BEAN_NAME = 4;

    int ENTITY_TYPE__DEPLOYED_HOME_NAME = 5;

    int ENTITY_TYPE__DEPLOYED_LOCAL_OBJECT_NAME = 6;

    int ENTITY_TYPE__DEPLOYED_LOCAL_HOME_NAME = 7;

    /**
     * The entity-only features continue after the eight shared ones at 8 and 9, so the count is
     * 10.
     */
    int ENTITY_TYPE__JDBC_BEAN = 8;

    int ENTITY_TYPE__EJBIVAR = 9;

    int ENTITY_TYPE_FEATURE_COUNT = 10;

    int JDBC_BEAN_TYPE = 7;

    /**
     * Same order as the getter and setter pairs in JdbcBeanType: IDs 0 to 4, count 5.
     */
    int JDBC_BEAN_TYPE__DEPLOYED_CLASS = 0;

    int JDBC_BEAN_TYPE__ABSTRACT_FINDER_HELPER = 1;

    int JDBC_BEAN_TYPE__DATASOURCE_NAME = 2;

    int JDBC_BEAN_TYPE__FINDER_HELPER = 3;

    int JDBC_BEAN_TYPE__TABLE_NAME = 4;

    int JDBC_BEAN_TYPE_FEATURE_COUNT = 5;

    int LINK_TABLE_TYPE = 8;

    int LINK_TABLE_TYPE__DATASOURCE_NAME = 0;

    int LINK_TABLE_TYPE__RELATIONSHIP_ID = 1;

    int LINK_TABLE_TYPE__TABLE_NAME = 2;

    int LINK_TABLE_TYPE_FEATURE_COUNT = 3;

    int SSB_TYPE = 9;

    int SSB_TYPE__EJB_NAME = 0;

    int SSB_TYPE__JNDI_NAME = 1;

    int SSB_TYPE__JNDI_LOCAL_NAME = 2;

    int SSB_TYPE__DEPLOYMENT_PACKAGE = 3;

    int SSB_TYPE__DEPLOYED_BEAN_NAME = 4;

    int SSB_TYPE__DEPLOYED_HOME_NAME = 5;

    int SSB_TYPE__DEPLOYED_LOCAL_OBJECT_NAME = 6;

    int SSB_TYPE__DEPLOYED_LOCAL_HOME_NAME = 7;

    int SSB_TYPE_FEATURE_COUNT = 8;

    /**
     * Each get<Class>() returns that class's EClass, and each get<Class>_<Feature>() returns the
     * feature object whose ID is listed above. Features holding model objects or lists of them are
     * EReferences; strings are EAttributes.
     */
    EClass getBmpEntityType();

    EAttribute getBmpEntityType_EjbName();

    EAttribute getBmpEntityType_JndiName();

    EAttribute getBmpEntityType_JndiLocalName();

    EAttribute getBmpEntityType_DeploymentPackage();

    EAttribute getBmpEntityType_DeployedBeanName();

    EAttribute getBmpEntityType_DeployedHomeName();

    EAttribute getBmpEntityType_DeployedLocalObjectName();

    EAttribute getBmpEntityType_DeployedLocalHomeName();

    EClass getCmpFieldType();

    EAttribute getCmpFieldType_FieldName();

    EClass getCmrType();

    EAttribute getCmrType_DeploymentPackage();

    EReference getCmrType_LinkTable();

    EClass getDocumentRoot();

    /**
     * Mixed content is an EAttribute even though its value is a FeatureMap, while the two EMap
     * features below are EReferences.
     */
    EAttribute getDocumentRoot_Mixed();

    EReference getDocumentRoot_XMLNSPrefixMap();

    EReference getDocumentRoot_XSISchemaLocation();

    EReference getDocumentRoot_BmpEntity();

    EReference getDocumentRoot_CmpField();

    EReference getDocumentRoot_Cmr();

    EAttribute getDocumentRoot_DeployedBeanName();

    EAttribute getDocumentRoot_DeployedClass();

    EAttribute getDocumentRoot_DeployedHomeName();

    EAttribute getDocumentRoot_DeployedLocalHomeName();

    EAttribute getDocumentRoot_DeployedLocalObjectName();

    EAttribute getDocumentRoot_DeploymentPackage();

    EReference getDocumentRoot_EejbDeployment();

    EReference getDocumentRoot_Ejbivar();

    EAttribute getDocumentRoot_EjbName();

    EReference getDocumentRoot_Entity();

    EAttribute getDocumentRoot_FieldName();

    EReference getDocumentRoot_JdbcBean();

    EAttribute getDocumentRoot_JndiLocalName();

    EAttribute getDocumentRoot_JndiName();

    EReference getDocumentRoot_LinkTable();

    EAttribute getDocumentRoot_LinkTablesPackage();

    EReference getDocumentRoot_Ssb();

    EClass getEejbDeploymentType();

    /**
     * BmpEntity, Entity and Ssb are list references, matching the EList getters of
     * EejbDeploymentType; Cmr holds a single CmrType.
     */
    EReference getEejbDeploymentType_BmpEntity();

    EReference getEejbDeploymentType_Entity();

    EReference getEejbDeploymentType_Ssb();

    EReference getEejbDeploymentType_Cmr();

    EClass getEjbivarType();

    EReference getEjbivarType_CmpField();

    EAttribute getEjbivarType_DbColumnName();

    EClass getEntityType();

    EAttribute getEntityType_EjbName();

    EAttribute getEntityType_JndiName();

    EAttribute getEntityType_JndiLocalName();

    EAttribute getEntityType_DeploymentPackage();

    EAttribute getEntityType_DeployedBeanName();

    EAttribute getEntityType_DeployedHomeName();

    EAttribute getEntityType_DeployedLocalObjectName();

    EAttribute getEntityType_DeployedLocalHomeName();

    EReference getEntityType_JdbcBean();

    /**
     * JdbcBean is a single reference and Ejbivar is a list, as in EntityType.
     */
    EReference getEntityType_Ejbivar();

    EClass getJdbcBeanType();

    EAttribute getJdbcBeanType_DeployedClass();

    EAttribute getJdbcBeanType_AbstractFinderHelper();

    EAttribute getJdbcBeanType_DatasourceName();

    EAttribute getJdbcBeanType_FinderHelper();

    EAttribute getJdbcBeanType_TableName();

    EClass getLinkTableType();

    EAttribute getLinkTableType_DatasourceName();

    EAttribute getLinkTableType_RelationshipId();

    EAttribute getLinkTableType_TableName();

    EClass getSsbType();

    EAttribute getSsbType_EjbName();

    EAttribute getSsbType_JndiName();

    EAttribute getSsbType_JndiLocalName();

    EAttribute getSsbType_DeploymentPackage();

    EAttribute getSsbType_DeployedBeanName();

    EAttribute getSsbType_DeployedHomeName();

    EAttribute getSsbType_DeployedLocalObjectName();

    EAttribute getSsbType_DeployedLocalHomeName();

    /**
     * Returns the factory that creates instances of the classes described here.
     */
    EejbFactory getEejbFactory();

}
