/*
 * Sets up a `BaseSSBDeployer` for a bean's local home and local interface, using the local
 * deployment values of a `SessionDD`. The constructor stores the two interfaces, copies the
 * deployed local home class name, local object class name and local home JNDI name from the
 * descriptor, and stops with a `DeploymentException` if any is null. It then fixes a set of method
 * names that are not delegated and calls the inherited `loadCreateMethods` once all values are
 * stored. The getters and setters expose these values to the base class under the generic
 * component names. `isNonDelegatedEJBMethod` filters methods by name against the fixed set.
 */
package com.ibm.pvc.txncontainer.internal.tools.ejb;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.dd.SessionDD;
import com.ibm.pvc.txncontainer.internal.util.ejs.DiscoMode;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class LocalSSBDeployer extends BaseSSBDeployer {

  /**
   * Constructor
   *
   * @param sessionDD a <code>SessionDD</code> value
   * @param discoMode the <code>DiscoMode</code> value
   */
  public LocalSSBDeployer(Class localHomeInterface, Class localInterface, SessionDD sessionDD, DiscoMode discoMode) throws DeploymentException {
    // The base constructor runs first. The setters below then fill this class's fields, which
    // start out null.
    super(sessionDD, discoMode);
    setComponentHomeInterface(localHomeInterface);
    setComponentInterface(localInterface);

    // Each required descriptor value is checked before it is stored. A null stops construction
    // with a `DeploymentException` naming the EJB, so a built instance never holds a null home
    // class, object class or JNDI name.
    String deployedLocalHomeClassName = sessionDD.getPVCDeployedLocalHome();
    if (deployedLocalHomeClassName == null) {
      throw new DeploymentException(message.getString(MID.ERR_MISSING_DEPLOY), 
				    sessionDD.getEJBName(), message.getString(MID.MISSING_HOME), null);
    }
    setDeployedComponentHomeClassName(deployedLocalHomeClassName);

    String deployedLocalObjectClassName = sessionDD.getPVCDeployedLocalObjectClassName();
    if (deployedLocalObjectClassName == null) {
      throw new DeploymentException(message.getString(MID.ERR_MISSING_DEPLOY), 
				    sessionDD.getEJBName(), message.getString(MID.MISSING_BEAN), null);
    }
    setDeployedComponentClassName(deployedLocalObjectClassName);
    
    // Names of methods that are not delegated: the local home accessor plus the local object
    // methods. Lookups match by name only.
    _nonDelegatedEJBMethods = new HashSet();
    // local home methods:
    _nonDelegatedEJBMethods.add("getEJBLocalHome");
    // Local Object methods
    _nonDelegatedEJBMethods.add("getHandle");
    _nonDelegatedEJBMethods.add("getPrimaryKey"); 
    _nonDelegatedEJBMethods.add("isIdentical"); 
    _nonDelegatedEJBMethods.add("remove");
    
    _jndiLocalName = sessionDD.getPVCDeployedLocalHomeJNDIName();
    if (_jndiLocalName == null) {
      throw new DeploymentException(message.getString(MID.ERR_MISSING_DEPLOY), 
				    sessionDD.getEJBName(), "Missing JNDI name of Local Home", null);
    }
    
    // Called last, after both interfaces, both deployed class names and the JNDI name have been
    // stored.
    loadCreateMethods();
  }
  
  public boolean isLocalComponentDeployer() {
    return true;
  }
  
  public String getJNDIName() { 
    return _jndiLocalName;
  }
  
  public void setComponentHomeInterface(Class componentHomeInterface) { 
    _localHomeInterface = componentHomeInterface;
  }
  
  public Class getComponentHomeInterface() { 
    return _localHomeInterface;
  }
  
  public void setComponentInterface(Class componentInterface) { 
    _localInterface = componentInterface;
  }
  
  public Class getComponentInterface() { 
    return _localInterface;
  }
  
  public void setDeployedComponentHomeClassName(String deployedComponentHomeClassName) { 
    _deployedLocalHomeClassName = deployedComponentHomeClassName;
  }
  
  public void setDeployedComponentClassName(String deployedComponentClassName) { 
    _deployedLocalClassName = deployedComponentClassName;
  }
  
  public String getDeployedComponentHomeClassName() { 
    return _deployedLocalHomeClassName;
  }
  
  public String getDeployedComponentClassName() { 
    return _deployedLocalClassName;
  }
  
  /**
   * Matches on the method name alone, so every overload shares the answer. For example, both
   * `remove()` and `remove(Object)` count as non-delegated.
   */
  public boolean isNonDelegatedEJBMethod(Method method) {
    return _nonDelegatedEJBMethods.contains(method.getName());
  }
  
  private Set _nonDelegatedEJBMethods = null;
  
  private String _deployedLocalHomeClassName = null;
  private String _deployedLocalClassName = null;
  private Class _localHomeInterface = null;
  private Class _localInterface = null;
  private String _jndiLocalName = null;
}
