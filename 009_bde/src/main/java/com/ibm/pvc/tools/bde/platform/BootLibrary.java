package com.ibm.pvc.tools.bde.platform;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A reference to a special boot library, specific to a run time. Instances are immutable.
 */
public class BootLibrary extends BaseLibrary {
   
   /**
    * Element name used both to read and to write boot libraries.
    */
   static final String XML_BOOTLIBRARY = "BootLibrary";

   /**
    * Indicates that the boot library must be placed BEFORE the entries listed in the RTE
    * configuration file.
    */
   public static final int POSITION_PREPEND = 1;

   /**
    * Indicates that the boot library must be placed AFTER the entries listed in the RTE
    * configuration file.
    */
   public static final int POSITION_APPEND  = 2;
   
   /**
    * Indicates that the boot library can be placed anywhere
    */
   public static final int POSITION_DEFAULT = 3;
   
   /**
    * Indicates how to treat POSITION_DEFAULT entries
    */
   public final static int TREAT_DEFAULT_AS    = POSITION_APPEND;

   /**
    * Position is optional in XML, and absent means POSITION_DEFAULT.
    */
   private static final String XML_POSITION = "Position";
   private static final String XML_POSITION_VALUES_PREPEND = "PREPEND";
   private static final String XML_POSITION_VALUES_APPEND = "APPEND";


   /**
    * When read from XML, this is always one of the POSITION_ constants.
    */
   protected int position;

   /**
    * Constructs a BootLibrary
    * @param type One of <i>type</i> as defined BaseLibrary referring to the type of representation of this library reference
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
   public BootLibrary(int type, String spec) throws PlatformException
   {
      super(type, spec);
      this.position = POSITION_DEFAULT;
   }


   /**
    * Creates a reference from its xml definition
    */
   public BootLibrary(Element xmlElement) throws PlatformException
   {
      super(xmlElement);

      // process the attribute XML_POSITION
      String xmlPosition = null;
      if (xmlElement.getAttributes().getNamedItem(XML_POSITION) != null)
         xmlPosition = xmlElement.getAttributes().getNamedItem(XML_POSITION).getNodeValue();
      // Only "PREPEND" or "APPEND" are accepted. Any other value throws an unchecked
      // RuntimeException, not PlatformException, so it passes through callers that catch only
      // PlatformException.
      this.position = 0;
      if (xmlPosition == null)
         this.position = POSITION_DEFAULT;
      else if (xmlPosition.equals(XML_POSITION_VALUES_PREPEND))
         this.position = POSITION_PREPEND;
      else if (xmlPosition.equals(XML_POSITION_VALUES_APPEND))
         this.position = POSITION_APPEND;
      else
         throw new RuntimeException("Attribute "
            + XML_POSITION
            + " must be one of: "
            + XML_POSITION_VALUES_APPEND + ", "
            + XML_POSITION_VALUES_PREPEND);
   }



   protected String getRootName()
   {
      return XML_BOOTLIBRARY;
   }


   /**
    * Gets the position
    * @return the position
    */
   public int getPosition() {
      return position;
   }


   protected Element toXMLElement(Document doc)
      throws PlatformException
   {
      Element result = super.toXMLElement(doc);
      String xmlPosition = null;
      switch (getPosition())
      {
         case POSITION_PREPEND :
            xmlPosition = XML_POSITION_VALUES_PREPEND; break;
         case POSITION_APPEND  :
            xmlPosition = XML_POSITION_VALUES_APPEND; break;
         // POSITION_DEFAULT writes no attribute, so reading the element back yields
         // POSITION_DEFAULT again.
         case POSITION_DEFAULT :
            xmlPosition = null; break;
         default: throw new RuntimeException("unrecognized type");
      }
      if (xmlPosition != null)
         result.setAttribute(XML_POSITION, xmlPosition);
      return result;
   }


   /**
    * Equal only when the base comparison holds and the positions also match. The inherited
    * hashCode stays consistent with this.
    */
   public boolean equals(Object o)
   {
      if (!(o instanceof BootLibrary))
         return false;
      BootLibrary b = (BootLibrary)o;
      if (!super.equals(o))
         return false;
      if (getPosition() == b.getPosition())
         return true;
      else
         return false;
   }

}
