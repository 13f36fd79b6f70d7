/*
 * Sets up a `BaseSSBDeployer` for a bean's remote home and remote interface, using the remote
 * deployment values of a `SessionDD`. The constructor stores the two interfaces, copies the
 * deployed home class name, object class name and home JNDI name from the descriptor, and throws a
 * `DeploymentException` naming the EJB if any is null. It then fixes the set of non-delegated
 * method names, with `getEJBHome` in place of the local home accessor, and calls the inherited
 * `loadCreateMethods` last. Accessors map the generic component names used by the base class onto
 * the remote fields. `isLocalComponentDeployer` returns false, which distinguishes this deployer
 * from the local variant.
 */
package com.ibm.pvc.txncontainer.internal.tools.ejb;

import com.ibm.pvc.txncontainer.internal.tools.MID;
import com.ibm.pvc.txncontainer.internal.tools.dd.SessionDD;
import com.ibm.pvc.txncontainer.internal.util.ejs.DiscoMode;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class RemoteSSBDeployer extends BaseSSBDeployer {

  /**
   * Constructor
   *
   * @param sessionDD a <code>SessionDD</code> value
   * @param discoMode the <code>DiscoMode</code> value
   */
  public RemoteSSBDeployer(Class remoteHomeInterface, Class remoteInterface, SessionDD sessionDD, DiscoMode discoMode) throws DeploymentException {
    // The base constructor runs before any remote field is set. The interface setters then assign
    // the remote fields, which start as null.
    super(sessionDD, discoMode);
    setComponentHomeInterface(remoteHomeInterface);
    setComponentInterface(remoteInterface);

    // Required descriptor values are validated one by one. The first null aborts construction with
    // the EJB name and a message saying which part is missing.
    String deployedRemoteHomeClassName = sessionDD.getPVCDeployedHome();
    if (deployedRemoteHomeClassName == null) {
      throw new DeploymentException(message.getString(MID.ERR_MISSING_DEPLOY), 
				    sessionDD.getEJBName(), message.getString(MID.MISSING_HOME), null);
    }
    setDeployedComponentHomeClassName(deployedRemoteHomeClassName);

    String deployedRemoteObjectClassName = sessionDD.getPVCDeployedObjectClassName();
    if (deployedRemoteObjectClassName == null) {
      throw new DeploymentException(message.getString(MID.ERR_MISSING_DEPLOY), 
				    sessionDD.getEJBName(), message.getString(MID.MISSING_BEAN), null);
    }
    setDeployedComponentClassName(deployedRemoteObjectClassName);

    // The EJBHome accessor plus the EJBObject methods. These names are compared against
    // `Method.getName()` only, so parameter types are ignored.
    _nonDelegatedEJBMethods = new HashSet();
    // EJBHome methods:
    _nonDelegatedEJBMethods.add("getEJBHome");
    // EJBObject methods
    _nonDelegatedEJBMethods.add("getHandle");
    _nonDelegatedEJBMethods.add("getPrimaryKey");
    _nonDelegatedEJBMethods.add("isIdentical");
    _nonDelegatedEJBMethods.add("remove");

    _jndiRemoteName = sessionDD.getPVCDeployedHomeJNDIName();
    if (_jndiRemoteName == null) {
      throw new DeploymentException(message.getString(MID.ERR_MISSING_DEPLOY), 
				    sessionDD.getEJBName(), "Missing JNDI name of Remote Home", null);
    }
    
    // Runs only once the interfaces, deployed class names and JNDI name are all stored and
    // checked.
    loadCreateMethods();
  }
  
    /**
     * Adds nothing to the inherited utility generation; it only calls the base implementation with
     * the same buffer.
     */
    protected void deploySSBUtilities(StringBuffer buf) {
	super.deploySSBUtilities(buf);
    }
  
  public boolean isLocalComponentDeployer() {
    return false;
  }

  public String getJNDIName() { 
    return _jndiRemoteName;
  }
  
  public void setComponentHomeInterface(Class componentHomeInterface) { 
    _remoteHomeInterface = componentHomeInterface;
  }
  
  public Class getComponentHomeInterface() { 
    return _remoteHomeInterface;
  }
  
  public void setComponentInterface(Class componentInterface) { 
    _remoteInterface = componentInterface;
  }
  
  public Class getComponentInterface() { 
    return _remoteInterface;
  }
  
  public void setDeployedComponentHomeClassName(String deployedComponentHomeClassName) { 
    _deployedRemoteHomeClassName = deployedComponentHomeClassName;
  }
  
  public void setDeployedComponentClassName(String deployedComponentClassName) { 
    _deployedRemoteClassName = deployedComponentClassName;
  }
  
  public String getDeployedComponentHomeClassName() { 
    return _deployedRemoteHomeClassName;
  }
  
  public String getDeployedComponentClassName() { 
    return _deployedRemoteClassName;
  }

  /**
   * Every method whose name is in the set matches, whatever its parameters. For instance, any
   * overload named `remove` counts as non-delegated.
   */
  public boolean isNonDelegatedEJBMethod(Method method) {
    return _nonDelegatedEJBMethods.contains(method.getName());
  }

  private Set _nonDelegatedEJBMethods = null;
  
  private String _deployedRemoteHomeClassName = null;
  private String _deployedRemoteClassName = null;
  private Class _remoteHomeInterface = null;
  private Class _remoteInterface = null;
  
  private String _jndiRemoteName = null;
}
