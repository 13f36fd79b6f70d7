package com.ibm.pvc.tools.bde.platform;

import org.w3c.dom.Element;

/**
 * A reference to some library. Instances are immutable.
 */
public class ClasspathLibrary extends BaseLibrary {

   /**
    * Element name used to read and write classpath libraries.
    */
   static final String XML_CLASSPATHLIBRARY = "ClasspathLibrary";


   /**
    * Constructs a ClasspathLibrary
    * @param type One of <i>type</i> as defined in BaseLibrary referring to the type of representation of this library reference
    * @param spec the representation of this library reference. How this spec is interpreted depends on the type.<br>
    * Instance:<ul>
    * <li> <i>type</i> <code>PLUGIN_RELATIVE</code> expects a spec in the form &quot;ID/path&quot;. The ID must
    * identify an existing plugin or fragment.</li>
    * <li> <i>type</i> <code>ABSOLUTE</code> expects a spec in the form &quot;/some/absolute/path&quot;</li>
    * <li> <i>type</i> <code>CLASSPATH_VARIABLE</code> expects a spec in the form &quot;classpathVariableName/path&quot;.
    * classpathVariableName must be a valid classpath variable</li>
    * </ul>
    * Some information, such as specified classpath variables or plugin path / file locations are required
    * to evaluate this reference.
    * @throws PlatformException if the type is not a known type
    */
   public ClasspathLibrary(int type, String spec) throws PlatformException
   {
      super(type, spec);
   }


   /**
    * Creates a reference from its xml definition
    */
   public ClasspathLibrary(Element xmlElement) throws PlatformException
   {
      super(xmlElement);
   }



   /**
    * This name is all that distinguishes the class from BaseLibrary. Because equals compares root
    * names, a ClasspathLibrary never equals a BootLibrary with the same type and spec.
    */
   protected String getRootName()
   {
      return XML_CLASSPATHLIBRARY;
   }




}
