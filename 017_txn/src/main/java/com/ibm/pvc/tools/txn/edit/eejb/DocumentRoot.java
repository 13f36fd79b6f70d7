/*
 * Models the root object of an eejb XML document. It holds a mixed-content map, a namespace prefix
 * map, a schema location map, and one single-valued slot for each other named item, from bean
 * sections such as EejbDeploymentType down to plain strings. Each get returns a slot's current
 * value and the matching set replaces it.
 */
package com.ibm.pvc.tools.txn.edit.eejb;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;

public interface DocumentRoot extends EObject {
    /**
     * Content map at feature ID 0; EejbPackage describes it as an EAttribute, not a reference.
     */
    FeatureMap getMixed();

    /**
     * These maps are feature IDs 1 and 2 and have no setters here, so they are edited through the
     * returned EMap.
     */
    EMap getXMLNSPrefixMap();

    EMap getXSISchemaLocation();

    BmpEntityType getBmpEntity();

    void setBmpEntity(BmpEntityType bt);

    CmpFieldType getCmpField();

    void setCmpField(CmpFieldType ct);

    CmrType getCmr();

    void setCmr(CmrType ct);

    String getDeployedBeanName();

    void setDeployedBeanName(String dbn);

    String getDeployedClass();

    void setDeployedClass(String dc);

    String getDeployedHomeName();

    void setDeployedHomeName(String dhn);

    String getDeployedLocalHomeName();

    void setDeployedLocalHomeName(String dlhn);

    String getDeployedLocalObjectName();

    void setDeployedLocalObjectName(String dlon);

    String getDeploymentPackage();

    void setDeploymentPackage(String dp);

    EejbDeploymentType getEejbDeployment();

    void setEejbDeployment(EejbDeploymentType edt);

    EjbivarType getEjbivar();

    void setEjbivar(EjbivarType eit);

    String getEjbName();

    void setEjbName(String en);

    EntityType getEntity();

    void setEntity(EntityType et);

    String getFieldName();

    void setFieldName(String fn);

    JdbcBeanType getJdbcBean();

    void setJdbcBean(JdbcBeanType jbt);

    String getJndiLocalName();

    void setJndiLocalName(String jln);

    String getJndiName();

    void setJndiName(String jn);

    LinkTableType getLinkTable();

    void setLinkTable(LinkTableType ltt);

    String getLinkTablesPackage();

    void setLinkTablesPackage(String ltp);

    SsbType getSsb();

    void setSsb(SsbType st);
}
