package com.ibm.pvc.tools.bde.platform;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A reference to some library. Instances are immutable.
 */
public abstract class BaseLibrary {

   /**
    * Indicates that the library is given by a path relative to some plugin location.
    */
   public static final int TYPE_PLUGIN_RELATIVE          = 1;

   /**
    * Indicates that the library is given by a classpath variable
    */
   public static final int TYPE_CLASSPATH_VARIABLE       = 2;

   /**
    * Indicates that the library is given by an absolute path
    */
   public static final int TYPE_ABSOLUTE                 = 3;

   /**
    * Indicates that the library is given by a path relative to the install location
    * of a plugin known to the PDE model manager.
    */
   public static final int TYPE_PLATFORM_PLUGIN_RELATIVE = 4;


   // constants for xml representation
   private static final String XML_NAME = "Name";
   /**
    * These attribute values map one-to-one to the TYPE_ constants, both when reading XML and in
    * toXMLElement.
    */
   private static final String XML_TYPE = "ReferenceType";
   private static final String XML_TYPE_VALUES_PLUGIN_RELATIVE = "PLUGIN_RELATIVE";
   private static final String XML_TYPE_VALUES_PLATFORM_PLUGIN_RELATIVE = "PLATFORM_PLUGIN_RELATIVE";
   private static final String XML_TYPE_VALUES_ABSOLUTE = "ABSOLUTE";
   private static final String XML_TYPE_VALUES_CLASSPATH_VARIABLE = "CLASSPATH_VARIABLE";



   /**
    * One of <i>type</i> as defined above referring to the type of representation of this library reference
    */
   protected int type;
   protected String spec;


   /**
    * Subclasses return their XML element name. It is checked on reading and used on writing.
    * equals also compares it, so libraries of different subclasses are never equal.
    */
   protected abstract String getRootName();

   /**
    * Constructs a library reference
    * @param type One of <i>type</i> as defined above referring to the type of representation of this library reference
    * @param spec the representation of this library reference. How this spec is interpreted depends on the type.<br>
    * For instance:<ul>
    * <li> <i>type</i> <code>PLUGIN_RELATIVE</code> expects a spec in the form &quot;ID/path&quot;. The ID must
    * identify an existing plugin or fragment.</li>
    * <li> <i>type</i> <code>ABSOLUTE</code> expects a spec in the form &quot;/some/absolute/path&quot;</li>
    * <li> <i>type</i> <code>CLASSPATH_VARIABLE</code> expects a spec in the form &quot;classpathVariableName/path&quot;.
    *  classpathVariableName must be a valid classpath variable</li>
    * <li> <i>type</i> <code>PLATFORM_PLUGIN_RELATIVE</code> expects a spec in the form &quot;bundlename/path&quot;. Bundlename must
    * identify an existing plugin or fragment.</li>
    * </ul>
    * Some information, such as specified classpath variables or plugin path / file locations are required
    * to evaluate this reference.
    * @throws PlatformException if the type is not a known type
    */
   public BaseLibrary(int type, String spec) throws PlatformException
   {
     // Only the four TYPE_ constants, 1 to 4, are accepted, and a null spec becomes "".
     if (!(type == TYPE_PLUGIN_RELATIVE 
         || type == TYPE_PLATFORM_PLUGIN_RELATIVE 
         || type == TYPE_ABSOLUTE 
         || type == TYPE_CLASSPATH_VARIABLE))
       throw new PlatformException("param type must be one of TYPE_PLUGIN_RELATIVE, TYPE_ABSOLUTE, or TYPE_CLASSPATH_VARIABLE");
     this.type = type;
     this.spec = spec == null ? "" : spec;
   }


   /**
    * Creates a reference from its xml definition
    */
   public BaseLibrary(Element xmlElement) throws PlatformException
   {
      if (!xmlElement.getNodeName().equals(getRootName()))
         throw new PlatformException(new StringBuffer("xmlElement must be a Bundle (it was \"")
            .append(xmlElement.getNodeName()).append("\")").toString());
      // process the attribute XML_TYPE
      String xmlType = null;
      // A missing ReferenceType attribute throws, and so does an unknown value, so type is never
      // left at 0 once construction succeeds.
      if (xmlElement.getAttributes().getNamedItem(XML_TYPE) != null)
         xmlType = xmlElement.getAttributes().getNamedItem(XML_TYPE).getNodeValue();
      if (xmlType == null)
         throw new PlatformException("Attribute "
            + XML_TYPE + " cannot be empty");
      this.type = 0;
      if (xmlType.equals(XML_TYPE_VALUES_PLUGIN_RELATIVE))
         this.type = TYPE_PLUGIN_RELATIVE;
      else if (xmlType.equals(XML_TYPE_VALUES_PLATFORM_PLUGIN_RELATIVE))
         this.type = TYPE_PLATFORM_PLUGIN_RELATIVE;
      else if (xmlType.equals(XML_TYPE_VALUES_ABSOLUTE))
         this.type = TYPE_ABSOLUTE;
      else if (xmlType.equals(XML_TYPE_VALUES_CLASSPATH_VARIABLE))
         this.type = TYPE_CLASSPATH_VARIABLE;
      else
         throw new PlatformException("Attribute "
            + XML_TYPE
            + " must be one of: "
            + XML_TYPE_VALUES_PLUGIN_RELATIVE + ", "
            + XML_TYPE_VALUES_PLATFORM_PLUGIN_RELATIVE + ", "
            + XML_TYPE_VALUES_ABSOLUTE + ", "
            + XML_TYPE_VALUES_CLASSPATH_VARIABLE);

      this.spec = "";
      // The spec is the value of the first child node, normally the element's text.
      if (xmlElement.getFirstChild() != null)
         this.spec = xmlElement.getFirstChild().getNodeValue();
   }


   /**
    * Gets the type
    * @return the type
    */
   public int getType() {
      return type;
   }

   /**
    * Gets the spec
    * @return the spec
    */
   public String getSpec() {
      return spec;
   }


   /**
    * Resolves this library to a path identifying its actual location
    * @return the path, or null if the reference cannot be resolved
    */
   public IPath getLocation()
   {
      IPath result = null;
      // When a reference cannot be resolved, each branch logs and leaves result null, so callers
      // get null rather than an exception.
      switch (type)
      {
         // spec is in the form pluginID/relative_path
         case TYPE_PLUGIN_RELATIVE:
         {
            // get the plugin portion of the reference
            int pluginEndIndex = indexOfFirstSeparator(spec);
            // pluginEndIndex is the smaller of the first '/' index and the first '\\' index found. For
            // "org.x/lib/a.jar" it is 5, giving plugin "org.x" and remainder "/lib/a.jar". With no
            // separator it is -1, and substring throws, which the catch below logs.
            Bundle plugin = null;
            try {
               plugin = Platform.getBundle(spec.substring(0, pluginEndIndex));
            }
            catch (Exception e){
               BdePlugin.logError(BdeLogMessages.getString("CWPBD0023E"), e);
            }
            URL url = null;
            if (plugin != null)
            {
               try
               {
                  // Platform.resolve turns the bundle's root entry URL into a local URL. The
                  // remainder, which keeps its leading separator, is appended to it.
                  URL location = Platform.resolve(plugin.getEntry("/"));
                  url = new URL(location.toString() + spec.substring(pluginEndIndex));
               }
               catch (MalformedURLException e1)
               {
                  BdePlugin.logError(BdeLogMessages.getString("CWPBD0024E") + spec, e1);
                  url = null;
               }
               catch (IOException e2)
               {
                  BdePlugin.logError(BdeLogMessages.getString("CWPBD0025E") + spec, e2);
                  url = null;
               }
            }
            else
               BdePlugin.logError(BdeLogMessages.getString("CWPBD0026E") + spec, null);
            if (url != null )
            {
               // Only the path part of the URL is kept, so the result is a file system path.
               result = new Path(url.getPath());
            } else {
               BdePlugin.logError(BdeLogMessages.getString("CWPBD0025E") + spec, null);
            }
         }
         break;
         case TYPE_PLATFORM_PLUGIN_RELATIVE:
         {
            // get the plugin portion of the reference
            int pluginEndIndex = indexOfFirstSeparator(spec);
            // Looks the plugin up in the PDE model manager rather than among the bundles of the
            // running platform.
            IPluginModelBase plugin = pluginEndIndex < 0 ? null :
            PDECore.getDefault().getModelManager().findModel(spec.substring(0, pluginEndIndex));
            if (plugin == null)
               BdePlugin.logError(BdeLogMessages.getString("CWPBD0028E") + spec, null);
            else
            {
               String loc = plugin.getInstallLocation();
               if (loc == null)
                  BdePlugin.logError(BdeLogMessages.getString("CWPBD0029E") + spec, null);
               else {
                  result = new Path(loc, spec.substring(pluginEndIndex));
               }
            }
         }
         break;
         // spec is in the form xx_FULL_PATH_TO_LIBRARY
         case TYPE_ABSOLUTE:
            result = new Path(spec);
            break;
         // spec is in the form USER_LIB/xx
         case TYPE_CLASSPATH_VARIABLE:
            // The first segment names a classpath variable, and JavaCore returns null if that
            // variable is not defined.
            result = JavaCore.getResolvedVariablePath(new Path(spec));
            break;
         default :
            BdePlugin.logError(BdeLogMessages.getFormattedString("CWPBD0030E",
               new String[]{Integer.toString(type), spec}), null);
         break;
      }

      return result;
   }

   /** The index of the first '/' or '\\' in spec, or -1 when it has neither. */
   private static int indexOfFirstSeparator(String spec)
   {
      int slash = spec.indexOf("/");
      int backslash = spec.indexOf("\\");
      return (slash < 0 || (backslash >= 0 && backslash < slash)) ? backslash : slash;
   }


   protected Element toXMLElement(Document doc)
      throws PlatformException
   {
      Element result = doc.createElement(getRootName());
      String xmlType = null;
      switch (getType())
      {
         case TYPE_PLUGIN_RELATIVE : xmlType = XML_TYPE_VALUES_PLUGIN_RELATIVE; break;
         case TYPE_PLATFORM_PLUGIN_RELATIVE : xmlType = XML_TYPE_VALUES_PLATFORM_PLUGIN_RELATIVE; break;
         case TYPE_ABSOLUTE        : xmlType = XML_TYPE_VALUES_ABSOLUTE; break;
         case TYPE_CLASSPATH_VARIABLE: xmlType = XML_TYPE_VALUES_CLASSPATH_VARIABLE; break;
         default: throw new PlatformException("unrecognized type");
      }
      result.setAttribute(XML_TYPE, xmlType);
      // An empty spec is written as an element with no text.
      if (getSpec().length() != 0)
         result.appendChild(doc.createTextNode(getSpec()));
      return result;
   }

   /**
    * Two references of the same kind are equal when both resolve to the same location, or when
    * neither resolves and their type and spec match. Resolving here goes through the platform and
    * may log errors.
    */
   public boolean equals(Object o)
   {
      if (!(o instanceof BaseLibrary))
         return false;
      BaseLibrary b = (BaseLibrary)o;

      if (getRootName() != b.getRootName())
         return false;

      IPath fileThis = null;
      IPath fileOther = null;
      // Exceptions while resolving are ignored, so such a reference is compared by type and spec.
      try {
         fileThis = getLocation();
         fileOther = b.getLocation();
      }
      catch (Exception e) {

      }
      // both path are null
      if (fileThis == null)
      {
         if (fileOther == null)
            if (type == b.type && spec.equals(b.spec))
               return true;
            else
               return false;
         else
            return false;
      }
      else
      {
         if (fileOther == null)
            return false;
         else
            return fileThis.equals(fileOther);
      }
   }

   /**
    * Follows the same rule as equals: the location's hash when the reference resolves, otherwise
    * the type plus the spec's hash.
    */
   public int hashCode()
   {
      IPath fileThis = null;
      try {
         fileThis = getLocation();
      }
      catch (Exception e) {}
      if (fileThis != null)
         return fileThis.hashCode();
      else
         return type + spec.hashCode();
   }


   /**
    * @see java.lang.Object#toString()
    */
   public String toString() {
      return XML_TYPE + "= "
      + (type == TYPE_PLUGIN_RELATIVE ? XML_TYPE_VALUES_PLUGIN_RELATIVE
         : (type == TYPE_ABSOLUTE ? XML_TYPE_VALUES_ABSOLUTE
          : (type == TYPE_CLASSPATH_VARIABLE ? XML_TYPE_VALUES_CLASSPATH_VARIABLE
           : (type == TYPE_PLATFORM_PLUGIN_RELATIVE ? XML_TYPE_VALUES_PLATFORM_PLUGIN_RELATIVE : "unrecognized: " + type))))
      + " spec = " + spec;
   }

}
