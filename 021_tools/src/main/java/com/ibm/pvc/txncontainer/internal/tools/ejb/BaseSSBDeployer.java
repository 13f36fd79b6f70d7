/*
 * Generates Java source text for the deployed classes of a stateless session bean: a home class
 * and a component class. Subclasses supply the interfaces, class names, JNDI name and local/remote
 * choice through the abstract methods. deployHome first collects the home's create methods, then
 * writes a header, one create per method and a getJNDIName. deploySSB writes a header, one
 * delegating method per business method and a getBean helper. Each business method is built from
 * CodeInjector fragments that wrap the call to the bean in pre-invoke, catch, finally and
 * post-invoke code.
 */
package com.ibm.pvc.txncontainer.internal.tools.ejb;

import com.ibm.pvc.txncontainer.internal.tools.Message;
import com.ibm.pvc.txncontainer.internal.tools.dd.SessionDD;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.ejs.DiscoMode;
import com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public abstract class BaseSSBDeployer
{
  abstract boolean isLocalComponentDeployer();
  abstract String getJNDIName();

  abstract void setComponentHomeInterface(Class klass);
  abstract Class getComponentHomeInterface();
  abstract void setComponentInterface(Class klass);
  abstract Class getComponentInterface();

  abstract void setDeployedComponentHomeClassName(String className);
  abstract void setDeployedComponentClassName(String className);

  abstract String getDeployedComponentHomeClassName();
  abstract String getDeployedComponentClassName();

  abstract boolean isNonDelegatedEJBMethod(Method method);


  private static final boolean _isSSB = true;
  private static final String baseSSBHomeImpl="com.ibm.pvc.txncontainer.internal.ssb.PVCSSBHomeImpl";
  private static final String baseSSBHomeInterface="com.ibm.pvc.txncontainer.internal.ssb.PVCSSBHome";
  private static final String baseSSBImpl="com.ibm.pvc.txncontainer.internal.ssb.PVCSSBObjectImpl";
  private static final String baseDiscoSSBImpl="com.ibm.oats.disco.client.DiscoClientSSBObjectImpl";
  private static final String baseSSBLocalHomeImpl="com.ibm.pvc.txncontainer.internal.ssb.SSBLocalHomeImpl";
  private static final String baseSSBLocalImpl="com.ibm.pvc.txncontainer.internal.ssb.SSBLocalObjectImpl";
  private static final String baseDiscoSSBLocalImpl="com.ibm.oats.disco.client.DiscoClientSSBLocalObject";
  private static final String beanManager="com.ibm.pvc.txncontainer.internal.ssb.SSBBeanManager";
  private static final String homeCreateMethodName = "create";

  /**
   * Set once by the constructor from the session descriptor and read by every generator that names
   * the bean class or the deployed package.
   */
  private  String _beanClassName = null;
  private  String _deployedPackageName = null;
  private  DiscoMode _discoMode = null;
  /**
   * Holds the home interface's create methods once loadCreateMethods has run; a set, so repeated
   * loading does not add a method twice.
   */
  private HashSet _homeCreateMethods = new HashSet();
  /**
   * Chooses the local or the remote base classes, constructor casts and invoke prefixes throughout
   * the generated code.
   */
  private boolean _isLocal = true;
  private  String _jndiName = null;
  private  SessionDD _ssbDeploymentDescriptor = null;

  public BaseSSBDeployer(SessionDD sessionDD, DiscoMode discoMode)
    throws DeploymentException
  {
    _discoMode = discoMode;
    _ssbDeploymentDescriptor = sessionDD;

    // Runs inside the base constructor, before the subclass constructor body, so an override must
    // give its answer without state that the subclass constructor sets.
    _isLocal = isLocalComponentDeployer();

    setBeanClassName(sessionDD.getEJBClassName());
    setDeployedPackageName(sessionDD.getPVCDeployedPackage());

  }
  /**
   * The header leaves the class body open with "{", and the final "}" closes it, so the parts must
   * be written in this order.
   */
  public String deploySSB()
  {
    StringBuffer buf = new StringBuffer();
    deploySSBHeader(buf);
    deploySSBBusinessMethods(buf);
    deploySSBUtilities(buf);
    buf.append("}\n");
    return(buf.toString());
  }

  public String deployHome()
  {
    // Must run before deployCreates, which only iterates what this call loaded.
    loadCreateMethods();
    StringBuffer buf = new StringBuffer();
    deployHomeHeader(buf);
    deployCreates(buf);
    deployGetJNDIName(buf);
    buf.append("}\n");
    return(buf.toString());
  }
  /**
   * Writes the home class declaration and a constructor that hands the deployed component's Class
   * object and the bean manager to the base home's constructor.
   */
  protected void deployHomeHeader(StringBuffer buf)
  {
    buf.append("//\n");
    buf.append("// GENERATED FILE [" + new Date() + "]" + '\n');
    buf.append("// Created by " + getClass().getName() + '\n' + '\n');

    buf.append("package ");
    buf.append(getDeployedPackageName());
    buf.append(";\n\n");

    buf.append("public class ");
    buf.append(getDeployedComponentHomeClassName());
    buf.append('\n');

    buf.append("   extends ");
    // A local deployer extends SSBLocalHomeImpl; a remote one extends PVCSSBHomeImpl.
    if (_isLocal){
      buf.append(this.baseSSBLocalHomeImpl);
    }else{
      buf.append(this.baseSSBHomeImpl);
    }
    buf.append('\n');

    buf.append("   implements ");
    buf.append(getComponentHomeInterfaceName());
    buf.append('\n');

    buf.append("{\n");

    //
    // begin constructor
    //
    buf.append("  public ");
    buf.append(getDeployedComponentHomeClassName() + '\n' + "    ");
    buf.append("(com.ibm.pvc.txncontainer.internal.ssb.SSBBeanManager beanManager)\n");
    buf.append("  {\n");
    buf.append("    super(" + getDeployedPackageName() + "." +
              getDeployedComponentClassName() + ".class," + '\n');
    buf.append("          beanManager);\n");
    buf.append("  }\n\n");

  }
  /**
   * Iterates a HashSet, so the create methods come out in the set's order, not in the order the
   * interface declares them.
   */
  protected void deployCreates(StringBuffer buf)
  {
    Iterator iter = getHomeCreateMethodsIterator();
    while(iter.hasNext())
    {
      Method method = (Method) iter.next();
      deployCreatePrefix(buf, method);
      buf.append("\n    ");
      deployCreateBody(buf, method);
    }
  }
  protected void deployCreatePrefix(StringBuffer buf, Method method)
  {
    // Each create gets the same fixed doc comment ahead of its signature.
    buf.append(this._createComment);

    buf.append("  public ");
    buf.append(Reflector.getClassName(method.getReturnType()));
    buf.append(" ");
    buf.append(method.getName());

    appendPList(buf, method, true);
  }
  /**
   * Whatever the arguments are, the generated body returns getSingletonComponentInstance() cast to
   * the deployed component class, so each create hands back the same instance.
   */
  protected void deployCreateBody(StringBuffer buf, Method method)
  {
    CodeInjector.appendExceptionList(buf, method.getExceptionTypes());
    buf.append("\n");
    buf.append("  {\n");
    buf.append("    return ((" +
              getDeployedPackageName() + "." + getDeployedComponentClassName() +
              ")" + '\n');
    buf.append("      getSingletonComponentInstance());\n");
    buf.append("  }\n\n");
  }
  /**
   * The JNDI name is written inside a string literal exactly as getJNDIName returns it.
   */
  private void deployGetJNDIName(StringBuffer buf)
  {
    buf.append("  public String getJNDIName() {\n");
    buf.append("    return(\"" + getJNDIName() + "\");" + '\n');
    buf.append("  };\n\n");
  }
  protected void deploySSBHeader(StringBuffer buf)
  {
    buf.append("//\n");
    buf.append("// GENERATED FILE [" + new Date() + "]" + '\n');
    buf.append("// Created by " + getClass().getName() + '\n' + '\n');

    buf.append("package ");
    buf.append(getDeployedPackageName());
    buf.append(";\n\n");

    buf.append("public class ");
    buf.append(getDeployedComponentClassName());
    buf.append('\n');

    buf.append("  extends ");

    // Two tests pick the base class: client disco mode with local uses DiscoClientSSBLocalObject,
    // client with remote uses DiscoClientSSBObjectImpl, and otherwise local or remote uses
    // SSBLocalObjectImpl or PVCSSBObjectImpl.
    if ( DiscoMode.CLIENT == _discoMode )
    {
      if (_isLocal){
         buf.append(this.baseDiscoSSBLocalImpl);
      }else{
        buf.append(this.baseDiscoSSBImpl);
      }
    }else{
      if (_isLocal){
        buf.append(this.baseSSBLocalImpl);
      }else{
        buf.append(this.baseSSBImpl);
      }
    }

    buf.append('\n');

    buf.append("  implements ");
    buf.append(getComponentInterfaceName());
    buf.append('\n');


    buf.append("{\n");

    //
    // begin constructor
    //
    buf.append("  public ");
    buf.append(getDeployedComponentClassName() + '\n' + "    ");
    buf.append("(final " + getDeployedPackageName() + "." +
              getDeployedComponentHomeClassName() + " home)\n");
    buf.append("  {\n");
    // The generated constructor casts its home argument to the base home type that matches local
    // or remote before passing it to super.
    if (_isLocal) {
      buf.append("    super((com.ibm.pvc.txncontainer.internal.ssb.SSBLocalHomeImpl) home);\n");
    }else{
      buf.append("    super((com.ibm.pvc.txncontainer.internal.ssb.PVCSSBHome) home);\n");
    }
    buf.append("  }\n\n");
  }

  /**
   * Only the methods that isNonDelegatedEJBMethod rejects become delegating methods; the others
   * are left to the base class.
   */
  protected void deploySSBBusinessMethods(StringBuffer buf)
  {
    Method[] methods = getComponentInterface().getMethods();

    for (int i=0; i < methods.length; i++)
    {
      Method method = methods[i];

      if (!isNonDelegatedEJBMethod(method))
      {
        deploySSBBusinessMethod(buf, method);
      }
    }
  }

  /**
   * The generated method takes a preInvoke token, gets a pooled context inside try, calls the same
   * method on the bean, catches exceptions, returns the context in finally, then calls postInvoke
   * and returns the value.
   */
  protected void deploySSBBusinessMethod(StringBuffer buf, Method method)
  {
    SessionDD sessionDD = getSSBDeploymentDescriptor();
    // Looks up the method's transaction attribute in the descriptor as a component-interface
    // method (third argument false), for local or remote as this deployer is.
    TransactionAttribute txAttr = CodeInjector.getTxAttr(method, sessionDD, false, _isLocal);
    Class returnTypeClass = method.getReturnType();
    boolean returnsValue = ! returnTypeClass.equals(Void.TYPE);
    String returnType = Reflector.getClassName(method.getReturnType());

    buf.append("  public ");
    buf.append(returnType);
    buf.append(" ");
    buf.append(method.getName());

    buf.append('\n' + "    ");

    appendPList(buf, method, true);
    buf.append('\n' + "    ");
    CodeInjector.appendExceptionList(buf, method.getExceptionTypes());
    buf.append('\n');

    buf.append("  {\n");

    // context is declared outside try and set to null so that the generated finally block can
    // refer to it even when fetching a pooled context throws.
    buf.append("    com.ibm.pvc.txncontainer.internal.ssb.PVCSSBContext context = null;\n");



    // ======================================================================
    // invocation block
    // ======================================================================
    if (returnsValue) {
      // Passing "retVal" makes the injector declare and initialize a variable of the return type;
      // void methods pass null and get no variable.
      CodeInjector.injectPreInvoke(buf, method, _isLocal, txAttr, _discoMode, "retVal");

      buf.append("    context = getHome().getPooledSessionContext();\n");
      buf.append("    retVal = ");

    }else{
      CodeInjector.injectPreInvoke(buf, method, _isLocal, txAttr, _discoMode, null);

      buf.append("    context = getHome().getPooledSessionContext();\n");
    }


    // Emitted straight after the "retVal = " assignment or after the pre-invoke indentation,
    // forming a call such as getBean(context).foo(p0, p1).
    buf.append("getBean(context).");
    buf.append(method.getName());

    appendPList(buf, method, false);

    buf.append(";\n");

    // Logging is only generated in client disco mode, inside the try and after the bean call.
    if (DiscoMode.CLIENT == _discoMode)
    {
      CodeInjector.injectLogMe(buf, "    ", method, "retVal");
    }

    // Closes the try block that injectPreInvoke opened, so the catch blocks come next.
    buf.append("    }\n");



    // The last argument true adds the finally block that returns the context to the home.
    CodeInjector.injectPostInvokeExceptionHandling(
      buf, method, _isLocal, txAttr.getConstantName(), _discoMode, true);



    // The post-invoke fragment also writes the return statement and the closing brace of the
    // generated method.
    if (returnsValue) {
      CodeInjector.injectPostInvoke(buf, method, _isLocal, txAttr, _discoMode, "retVal");
    }else{
      CodeInjector.injectPostInvoke(buf, method, _isLocal, txAttr, _discoMode, null);
    }
  }

  /**
   * Emits the getBean helper used by every delegating method; it casts the context's session bean
   * to the bean class from the descriptor.
   */
  protected void deploySSBUtilities(StringBuffer buf)
  {
    buf.append(BaseSSBDeployer.SEP);
    buf.append('\n' + "  // utilities\n");
    buf.append(BaseSSBDeployer.SEP);
    buf.append("\n\n");
    buf.append("  protected "+getBeanClassName()+"\n");
    buf.append("     getBean(final com.ibm.pvc.txncontainer.internal.ssb.PVCSSBContext context)\n");
    buf.append("  {\n");
    buf.append("    return ((" + getBeanClassName() + ")" + '\n');
    buf.append("      context.getSessionBean());\n");
    buf.append("  }\n\n");
  }

   // =====================================================================
   // utilities
   // =====================================================================

    protected void appendPList(StringBuffer buf, Method method, boolean includeTypes)
    {
      // Parameters are named by position: with includeTypes a two-argument method gives "(T0 p0,
      // T1 p1)" with type names from Reflector, without it gives "(p0, p1)", and none gives "()".
      Class[] parms = method.getParameterTypes();
      buf.append("(");
      for (int i=0; i < parms.length; i++)
      {
        if (includeTypes)
        {
          buf.append(Reflector.getClassName(parms[i]));
          buf.append(" ");
        }
        buf.append("p");
        buf.append(i);
        // A comma goes after every name except the last.
        boolean lastParm = (i == (parms.length-1));
        if (!lastParm)
        {
          buf.append(", ");
        }
      }
      buf.append(")");
    }

    protected void loadCreateMethods()
    {
       Method[] homeMethods = getComponentHomeInterface().getMethods();
       for (int i = 0; i < homeMethods.length; i++)
       {
         Method method = homeMethods[i];

         // A prefix test, so any home method whose name starts with "create", such as createFor,
         // also counts as a create method.
         if  (method.getName().startsWith(homeCreateMethodName))
         {
           addHomeCreateMethod(method);
         }
       }
    }

     protected void addHomeCreateMethod(Method method)
     {
        _homeCreateMethods.add(method);
     }

    protected Iterator getHomeCreateMethodsIterator()
    {
      return _homeCreateMethods.iterator();
    }



    protected SessionDD getSSBDeploymentDescriptor()
    {
       return _ssbDeploymentDescriptor;
    }

    protected void setDeployedPackageName(String pkg)
    {
      _deployedPackageName = pkg;
    }

    protected String getDeployedPackageName()
    {
      return _deployedPackageName;
    }

    protected void setBeanClassName(String beanClassName)
    {
      _beanClassName = beanClassName;
    }

    protected String getBeanClassName()
    {
      return _beanClassName;
    }

    protected DiscoMode   getDiscoMode()
    {
      return _discoMode;
    }
    /**
     * Uses the fully qualified name of the interface, as needed in the generated implements
     * clause.
     */
    protected String getComponentHomeInterfaceName()
    {
      return getComponentHomeInterface().getName();

    }
    protected String getComponentInterfaceName()
    {
      return getComponentInterface().getName();
    }

    protected static Message message = Message.getInstance();


   // =====================================================================
   // class constants
   // =====================================================================

   private static final String SEP = "  // =====================================================================";

   /**
    * Text written verbatim into the generated source ahead of each create method.
    */
   private static final String _createComment =
    "  /** Returns an instance of the ssb component.  Since they are \n" +
    "   * stateless, we use a single instance of the component interface. \n"+
    "   * This also makes them really easy to test for isIdentical.\n" +
    "  */\n";
}
