/*
 * Shared contract of BmpEntityType, EntityType and SsbType: eight string attribute pairs whose
 * feature IDs 0 to 7 in EejbPackage follow this declaration order in all three.
 */
package com.ibm.pvc.tools.txn.edit.eejb;

import org.eclipse.emf.ecore.EObject;

public interface EnterpriseBeanType extends EObject {
    String getEjbName();

    void setEjbName(String en);

    String getJndiName();

    void setJndiName(String jn);

    String getJndiLocalName();

    void setJndiLocalName(String jln);

    String getDeploymentPackage();

    void setDeploymentPackage(String dp);

    String getDeployedBeanName();

    void setDeployedBeanName(String dbn);

    String getDeployedHomeName();

    void setDeployedHomeName(String dhn);

    String getDeployedLocalObjectName();

    void setDeployedLocalObjectName(String dlon);

    String getDeployedLocalHomeName();

    void setDeployedLocalHomeName(String dlhn);

    /**
     * These kind checks and the version ID below have no feature constants in EejbPackage, so
     * reflective access by feature ID does not reach them.
     */
    public boolean isBeanManagedEntity();

    public boolean isContainerManagedEntity();

    public boolean isEntity();

    public boolean isMessageDriven();

    public boolean isSession();

    public void setVersionID(int value);

    public int getVersionID();

    public boolean isVersion1_X();

    public boolean isVersion2_X();

}
