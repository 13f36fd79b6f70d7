/*
 * Holds the deployment names for one bean: its descriptor, the target package, and the remote and
 * local object, home and home JNDI names. The constructor hands every argument to init. init
 * rejects a null descriptor and checks the package before storing anything. After that the getters
 * return the stored values as they are, and toString joins them into one comma-separated line.
 */
package com.ibm.pvc.txncontainer.internal.tools.bmptocmp;

import com.ibm.pvc.txncontainer.internal.tools.dd.BeanDD;
import com.ibm.pvc.txncontainer.internal.util.PVCUtils;

public class DeploymentInfo {

  /**
   * The descriptor must be non-null and the package goes through the non-empty check in init. The
   * six name arguments are stored as given, so any of them may be null and later come back null
   * from its getter.
   */
  public DeploymentInfo(BeanDD        beanDD,
                        String        deploymentPackage,
                        String        deployedObjectName,
                        String        deployedHomeName,
                        String        deployedHomeJNDIName,
                        String        deployedLocalObjectName,
                        String        deployedLocalHomeName,
                        String        deployedLocalHomeJNDIName)
  {
    init(beanDD,
         deploymentPackage,
         deployedObjectName,
         deployedHomeName,
         deployedHomeJNDIName,
         deployedLocalObjectName,
         deployedLocalHomeName,
         deployedLocalHomeJNDIName);
    
  }
  
  public BeanDD getBeanDD () {
    return(_beanDD);
  }

  public String getDeploymentPackage() {
    return(_deploymentPackage);
  }

  public String getDeployedObjectName() {
    return(_deployedObjectName);
  }

  public String getDeployedHomeName() {
    return(_deployedHomeName);
  }

  public String getDeployedHomeJNDIName () {
    return(_deployedHomeJNDIName);
  }

  public String getDeployedLocalObjectName() {
    return(_deployedLocalObjectName);
  }

  public String getDeployedLocalHomeName() {
    return(_deployedLocalHomeName);
  }

  public String getDeployedLocalHomeJNDIName () {
    return(_deployedLocalHomeJNDIName);
  }

  /**
   * The package is printed last, after the six names, although it is the second constructor
   * argument. A null field prints as the text null, because StringBuffer.append of a null
   * reference writes that.
   */
  public String toString () {
    StringBuffer buf = new StringBuffer();
    buf.append("beanDD=");
    buf.append(_beanDD);
    buf.append(", deployedObjectName=");
    buf.append(_deployedObjectName);
    buf.append(", deployedHomeName=");
    buf.append(_deployedHomeName);
    buf.append(", deployedHomeJNDIName=");
    buf.append(_deployedHomeJNDIName);
    buf.append(", deployedLocalObjectName=");
    buf.append(_deployedLocalObjectName);
    buf.append(", deployedLocalHomeName=");
    buf.append(_deployedLocalHomeName);
    buf.append(", deployedLocalHomeJNDIName=");
    buf.append(_deployedLocalHomeJNDIName);
    buf.append(", deploymentPackage=");
    buf.append(_deploymentPackage);
    return(buf.toString());    
  }

  /**
   * Both checks run before any assignment, so a rejected call leaves every field at its null
   * default. On success the eight arguments are stored with no trimming or other change.
   */
  protected void init (BeanDD        beanDD,
                       String        deploymentPackage,
                       String        deployedObjectName,
                       String        deployedHomeName,
                       String        deployedHomeJNDIName,
                       String        deployedLocalObjectName,
                       String        deployedLocalHomeName,
                       String        deployedLocalHomeJNDIName)
  {
    if (beanDD == null)
      throw new IllegalArgumentException("null BeanDD");
    // Only the package is checked this way; the six name arguments reach the fields unchecked.
    PVCUtils.assertNonEmpty("deploymentPackage", deploymentPackage);

    _beanDD = beanDD;
    _deploymentPackage = deploymentPackage;
    _deployedObjectName = deployedObjectName;
    _deployedHomeName = deployedHomeName;
    _deployedHomeJNDIName = deployedHomeJNDIName;
    _deployedLocalObjectName = deployedLocalObjectName;
    _deployedLocalHomeName = deployedLocalHomeName;
    _deployedLocalHomeJNDIName = deployedLocalHomeJNDIName;
  }
  
  // ivars
  private BeanDD _beanDD = null;
  /**
   * Every field starts null and is set only by init, which the constructor calls once.
   */
  private String _deployedObjectName = null;
  private String _deployedHomeName = null;
  private String _deployedHomeJNDIName = null;
  private String _deployedLocalHomeName = null;
  private String _deployedLocalObjectName = null;
  private String _deployedLocalHomeJNDIName = null;
  private String _deploymentPackage = null;
}
