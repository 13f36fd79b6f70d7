/*
 * Holds one named, versioned service from a platform profile: its bundle references, three kinds
 * of library references, and lists of imported-service strings and dynamic-import package strings.
 * fromXMLElement builds an instance from an ApplicationService DOM element, finding children by
 * tag name and handing each Bundle, BootLibrary, ClasspathLibrary and NativeLibrary element to
 * that class's own element constructor. toXMLElement walks the same lists back into a new element.
 * Getters return the stored lists themselves, so callers share them with the instance. equals and
 * hashCode use the ID plus the version, while findApplicationService matches on the ID alone and
 * ignores case.
 */
package com.ibm.pvc.tools.bde.platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.PluginModelManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An entry in a platform profile consisting of a set of bundles
 * and library references representing a particular service.
 */
public class ApplicationService {

   protected String ID;
   protected String name;
   protected String version;
   protected String description;
   /**
    * Holds BundleReference objects, as getBundleNames and toXMLElement cast each element to that
    * type.
    */
   protected List bundles;
   /**
    * Holds BootLibrary objects, cast as such in toXMLElement.
    */
   protected List bootLibraries;
   /**
    * Holds ClasspathLibrary objects, cast as such in toXMLElement.
    */
   protected List classpathLibraries;
   /**
    * Holds NativeLibrary objects, cast as such in toXMLElement.
    */
   protected List nativeLibraries;
   /**
    * Holds plain strings, each taken from the text of one ImportService element and cast to String
    * when written back.
    */
   protected List importServices;
   /**
    * Holds plain strings, each taken from the text of one DynamicImport-Package element.
    */
   protected List dynamicImportPackage;
   
   /**
    * Orders services by ID ignoring case, so "abc" and "ABC" compare equal. findApplicationService
    * sorts and searches with this same instance, which binarySearch requires. The ID is never null
    * here because the constructor rejects null.
    */
   private static final Comparator ID_COMPARATOR = new Comparator() {
      public int compare(Object o1, Object o2) {
         return ((ApplicationService)o1).ID.compareToIgnoreCase(((ApplicationService)o2).ID);
      }
   };


   // constants for xml representation
   static final String XML_APPLICATION_SERVICE = "ApplicationService";
   static final String XML_ID = "ID";
   private static final String XML_NAME = "Name";
   static final String XML_VERSION = "Version";
   private static final String XML_DESCRIPTION = "Description";
   private static final String XML_IMPORT_SERVICE = "ImportService";
   private static final String XML_DYNAMICIMPORT_PACKAGE = "DynamicImport-Package";


   public ApplicationService(final String ID, final String name, final String version, final String description, final List bundles, final List bootList, final List classpathList, final List nativeList, final List importServices, final List dynamicImportPackage)
   {
      // ID, name and version are mandatory, and a null raises an unchecked RuntimeException. An
      // empty string passes, which is how fromXMLElement supplies a missing version and
      // findApplicationService fills in name and version.
      if (ID == null) throw new RuntimeException("parameter ID cannot be null");
      this.ID = ID;
      if (name == null) throw new RuntimeException("parameter name cannot be null");
      this.name = name;
      if (version == null) throw new RuntimeException("parameter version cannot be null");
      this.version = version;
      this.description = description == null ? "" : description;
      // A null list becomes Collections.EMPTY_LIST, so every getter returns non-null. That list is
      // immutable, and adding to it throws UnsupportedOperationException. A non-null list is
      // stored as passed, not copied.
      this.bundles = (bundles == null) ?  Collections.EMPTY_LIST : bundles;
      this.bootLibraries = (bootList == null) ?  Collections.EMPTY_LIST : bootList;
      this.classpathLibraries = (classpathList == null) ?  Collections.EMPTY_LIST : classpathList;
      this.nativeLibraries = (nativeList == null) ?  Collections.EMPTY_LIST : nativeList;
      this.importServices = (importServices == null) ?  Collections.EMPTY_LIST : importServices;
      this.dynamicImportPackage = (dynamicImportPackage == null) ?  Collections.EMPTY_LIST : dynamicImportPackage;
   }


   /**
    * Gets the ID.
    * @return the ID
    */
   public String getID() {
      return ID;
   }


   /**
    * Gets the name.
    * @return the name
    */
   public String getName() {
      return name;
   }



   public String getVersion() {
      return version;
   }


   /**
    * Gets the description.
    * @return the description. if no description set, return "".
    */
   public String getDescription() {
      return description;
   }

   public List getImportServices() {
      return importServices;
   }

   public List getDynamicImportPackage() {
      return dynamicImportPackage;
   }

   /**
    * Gets the bundles in the service as a List of <code>BundleReference</code>.
    * @return non-null list of <code>BundleReference</code>
    */
   public List getBundles() {
      return bundles;
   }


   /**
    * Gets the bundle symbolic names in the service
    * @return a non-null List of <code>java.lang.String</code>
    */
   public List getBundleNames() {
      // Builds a new list on each call, in bundle order. It skips any reference whose symbolic
      // name is null and keeps duplicates.
      List result = new ArrayList();
      List bundles = getBundles();
      for (int i= 0; i < bundles.size(); i++)
      {
         BundleReference b = (BundleReference)bundles.get(i);
         String id = b.getSymbolicName();
         if (id != null)
            result.add(id);
      }
      return result;
   }

   /**
    * Gets the symbolic names of the bundles in the service that resolve
    * to a known plugin model and are not fragments
    * @return a non-null List of <code>java.lang.String</code>
    */
   public List getBundleOnlyNames() {
      // Looks each symbolic name up in the PDE model manager. A name with no model known to the
      // manager, or whose model is a fragment, is dropped. The result therefore depends on the
      // manager's current state, not only on this service.
      PluginModelManager manager = PDECore.getDefault().getModelManager();
      List result = new ArrayList();
      List bundles = getBundles();
      for (int i= 0; i < bundles.size(); i++)
      {
         BundleReference b = (BundleReference)bundles.get(i);
         String id = b.getSymbolicName();
         if (id != null){
            IPluginModelBase model = manager.findModel(id);
            if (model != null && !model.isFragmentModel()){
               result.add(id);
            }
         }
      }
      return result;
   }


   /**
    * Gets the bootlibraries in the service as a List of <code>BootLibrary</code>.
    * @return non-null list of <code>BootLibrary</code>
    */
   public List getBootLibraries() {
      return bootLibraries;
   }


   /**
    * Gets the classpathlibraries in the service as a List of <code>ClasspathLibrary</code>.
    * @return non-null list of <code>ClasspathLibrary</code>
    */
   public List getClasspathLibraries() {
      return classpathLibraries;
   }


   /**
    * Gets the native libraries in the service as a List of <code>NativeLibraries</code>.
    * @return non-null list of <code>NativeLibraries</code>
    */
   public List getNativeLibraries() {
      return nativeLibraries;
   }

   /**
    * Finds the application service with the given ID
    * @return the corresponding ApplicationService or null if no such ID is found in the
    * specified list of ApplicationService.
    * @param ID the ID the caller is looking for
    * @param services the list as a List of ApplicationService
    */
    public static ApplicationService findApplicationService(String ID, List services) {
      // A probe instance that carries only the searched ID. Its name and version are empty strings
      // just to pass the constructor's null checks, since the comparator reads only the ID. A null
      // ID makes the constructor throw.
      ApplicationService dummy = new ApplicationService(ID, "", "", null, null, null, null, null, null, null);
      // sort a copy so the caller's list is left untouched
      List sorted = new ArrayList(services);
      // binarySearch needs the list sorted by the same comparator, so the copy is sorted on every
      // call, at O(n log n) cost. Example: services "beta" and "Alpha" sort to "Alpha", "beta",
      // and searching for "ALPHA" returns index 0.
      Collections.sort(sorted, ID_COMPARATOR);
      int index = Collections.binarySearch(sorted, dummy, ID_COMPARATOR);
      // A negative index means there is no match. When several services share an ID up to case,
      // binarySearch may return any one of them.
      return index < 0 ? null : (ApplicationService)sorted.get(index);
    }

   /**
    * Creates a service from its xml definition
    */
   protected static ApplicationService fromXMLElement(Element xmlAppService, ResourceBundle nlBundle)
   throws PlatformException
   {
      // Only this element's own name is checked. Child tags are later found anywhere beneath it.
      if (!xmlAppService.getNodeName().equals(XML_APPLICATION_SERVICE))
         throw new PlatformException(new StringBuffer("xmlElement must be an ")
            .append(XML_APPLICATION_SERVICE).append(" (it was \"")
            .append(xmlAppService.getNodeName()).append("\")").toString());

      // process the attribute ID
      String ID = null;
      // ID and Name must be present as attributes, or a PlatformException stops parsing. Version
      // and Description fall back to empty strings.
      if (xmlAppService.getAttributes().getNamedItem(XML_ID) != null)
         ID = xmlAppService.getAttributes().getNamedItem(XML_ID).getNodeValue();
      else
         throw new PlatformException("ApplicationService Attribute ID must be present");

      // process the attribute Name
      String name = null;
         if (xmlAppService.getAttributes().getNamedItem(XML_NAME) != null)
            name = xmlAppService.getAttributes().getNamedItem(XML_NAME).getNodeValue();
         else
            throw new PlatformException("ApplicationService Attribute Name must be present");

       // process the attribute Version
       String version = "";
       if (xmlAppService.getAttributes().getNamedItem(XML_VERSION) != null)
          version = xmlAppService.getAttributes().getNamedItem(XML_VERSION).getNodeValue();

       // process the attribute Description (optional)
       String description = "";
       if (xmlAppService.getAttributes().getNamedItem(XML_DESCRIPTION) != null)
          description = xmlAppService.getAttributes().getNamedItem(XML_DESCRIPTION).getNodeValue();


      // process the bundles
      List bundles = null;
      // getElementsByTagName returns every descendant with the tag in document order, including
      // nested ones, not only direct children. A service with none gets Collections.EMPTY_LIST.
      NodeList nl = xmlAppService.getElementsByTagName(BundleReference.XML_BUNDLE);
      if (nl.getLength() != 0)
      {
         bundles = new ArrayList();
         for (int i = 0; i < nl.getLength(); i++)
         {
            Element node = (Element)nl.item(i);
            // A malformed child makes its constructor throw PlatformException. The exception
            // propagates and discards the whole service.
            BundleReference bref = new BundleReference(node);
            bundles.add(bref);
         }
      }
      else
         bundles = Collections.EMPTY_LIST;

      // process the bootlibraries
      List bootLibraries = null;
      nl = xmlAppService.getElementsByTagName(BootLibrary.XML_BOOTLIBRARY);
      if (nl.getLength() != 0)
      {
         bootLibraries = new ArrayList();
         for (int i = 0; i < nl.getLength(); i++)
         {
            Element node = (Element)nl.item(i);
            // The BootLibrary element constructor also reads a Position attribute. An unknown
            // value there raises RuntimeException rather than PlatformException.
            BootLibrary bref = new BootLibrary(node);
            bootLibraries.add(bref);
         }
      }
      else
         bootLibraries = Collections.EMPTY_LIST;

      // process the classpathlibraries
      List classpathLibraries = null;
      nl = xmlAppService.getElementsByTagName(ClasspathLibrary.XML_CLASSPATHLIBRARY);
      if (nl.getLength() != 0)
      {
         classpathLibraries = new ArrayList();
         for (int i = 0; i < nl.getLength(); i++)
         {
            Element node = (Element)nl.item(i);
            ClasspathLibrary bref = new ClasspathLibrary(node);
            classpathLibraries.add(bref);
         }
      }
      else
         classpathLibraries = Collections.EMPTY_LIST;

      // process the native libraries
      List nativeLibraries = null;
      nl = xmlAppService.getElementsByTagName(NativeLibrary.XML_NATIVELIBRARY);
      if (nl.getLength() != 0)
      {
         nativeLibraries = new ArrayList();
         for (int i = 0; i < nl.getLength(); i++)
         {
            Element node = (Element)nl.item(i);
            NativeLibrary bref = new NativeLibrary(node);
            nativeLibraries.add(bref);
         }
      }
      else
         nativeLibraries = Collections.EMPTY_LIST;

      // process the importservice
      List importServices = null;
         nl = xmlAppService.getElementsByTagName(XML_IMPORT_SERVICE);
         if (nl.getLength() != 0)
         {
            importServices = new ArrayList();
            for (int i = 0; i < nl.getLength(); i++)
            {
               Element node = (Element)nl.item(i);
               // Each ImportService element must contain a child node. The first child's value is
               // stored as is, without the trimming applied to bundle names.
               importServices.add(node.getFirstChild().getNodeValue());
            }
         }
         else
            importServices = Collections.EMPTY_LIST;

      // process the dynamic import packages
      List dynamicImportPackage = null;
      nl = xmlAppService.getElementsByTagName(XML_DYNAMICIMPORT_PACKAGE);
      if (nl.getLength() != 0)
      {
         dynamicImportPackage = new ArrayList();
         for (int i = 0; i < nl.getLength(); i++)
         {
            Element node = (Element)nl.item(i);
            // Works as for ImportService: the first child's text becomes one entry, so a value
            // like "a.b,c.d" stays a single string.
            dynamicImportPackage.add(node.getFirstChild().getNodeValue());
         }
      }
      else
         dynamicImportPackage = Collections.EMPTY_LIST;

      // Resolve any NL strings.
      name        = PlatformProfileReader.resolveNLString(name,        nlBundle);
      description = PlatformProfileReader.resolveNLString(description, nlBundle);

      // name and description hold the values returned by resolveNLString, not the raw attribute
      // text. version is "" when the attribute was absent.
      return new ApplicationService(ID, name, version, description, bundles, bootLibraries, classpathLibraries, nativeLibraries, importServices, dynamicImportPackage);
   }

   /**
    * Creates the xml definition of a service
    */
   protected static Element toXMLElement(ApplicationService service, Document doc)
      throws PlatformException
   {
      // Children are appended grouped by kind: bundles, then boot, classpath and native libraries,
      // then import services and dynamic imports. fromXMLElement reads by tag name, so this
      // grouping does not matter when reading back.
      Element result = doc.createElement(XML_APPLICATION_SERVICE);
      result.setAttribute(XML_ID, service.getID());
      // Name is always written because fromXMLElement requires it. The value written is the name
      // as stored, that is, after resolveNLString.
      result.setAttribute(XML_NAME, service.getName());
      // An empty version or description is left out. fromXMLElement turns a missing attribute back
      // into "", so both survive a write and read.
      if (!service.getVersion().equals(""))
         result.setAttribute(XML_VERSION, service.getVersion());
      if (!service.getDescription().equals(""))
         result.setAttribute(XML_DESCRIPTION, service.getDescription());

      List bundles = service.getBundles();
      for (Iterator i = bundles.iterator(); i.hasNext() ;)
      {
         BundleReference bref = (BundleReference)i.next();
         // Each bundle and library writes its own element. BundleReference writes only its
         // symbolic name.
         Element bundle = bref.toXMLElement(doc);
         result.appendChild(bundle);
      }
      List bootLibraries = service.getBootLibraries();
      for (Iterator i = bootLibraries.iterator(); i.hasNext() ;)
      {
         BootLibrary bref = (BootLibrary)i.next();
         Element bootlib = bref.toXMLElement(doc);
         result.appendChild(bootlib);
      }
      List classpathLibraries = service.getClasspathLibraries();
      for (Iterator i = classpathLibraries.iterator(); i.hasNext() ;)
      {
         ClasspathLibrary cref = (ClasspathLibrary)i.next();
         Element boolib = cref.toXMLElement(doc);
         result.appendChild(boolib);
      }
      List nativeLibraries = service.getNativeLibraries();
      for (Iterator i = nativeLibraries.iterator(); i.hasNext() ;)
      {
         NativeLibrary cref = (NativeLibrary)i.next();
         Element boolib = cref.toXMLElement(doc);
         result.appendChild(boolib);
      }

      List importServices = service.getImportServices();
      for (int i=0; i<importServices.size(); i++){
         Element isNode = doc.createElement(XML_IMPORT_SERVICE);
         // Each string becomes its own element holding one text node, the shape fromXMLElement
         // reads back through getFirstChild.
         isNode.appendChild(doc.createTextNode((String)importServices.get(i)));
         result.appendChild(isNode);
      }

      List dynamicImportPackage = service.getDynamicImportPackage();
      for (int i=0; i<dynamicImportPackage.size(); i++){
         Element dynamicImportNode = doc.createElement(XML_DYNAMICIMPORT_PACKAGE);
         dynamicImportNode.appendChild(doc.createTextNode((String)dynamicImportPackage.get(i)));
         result.appendChild(dynamicImportNode);
      }

      return result;
   }


   /**
    * Two services are equal when ID and version match exactly, case included. Name, description
    * and all lists are ignored. ID_COMPARATOR, by contrast, ignores case and version.
    */
   public boolean equals(Object o)
   {
      if (!(o instanceof ApplicationService))
         return false;
      ApplicationService s2 = (ApplicationService)o;
      // ID must match
      if (!ID.equals(s2.ID))
         return false;
      // version must match
      if (!version.equals(s2.version))
         return false;
      return true;
   }

   public int hashCode()
   {
      // Adds the ID and version hashes, so services equal under equals always hash alike. Integer
      // overflow just wraps, which still gives a valid hash.
      int result = 0;
      result += ID.hashCode();
      result += version.hashCode();
      return result;
   }


   /**
    * @see java.lang.Object#toString()
    */
   public String toString() {
      // Produces one line such as "ID=svc Name=Service Version = 1.0 Description =  ImportServices
      // = [] DynamicImport-Package = [] Bundles = [...]". The library lists are not included.
      StringBuffer buffer = new StringBuffer()
       .append(XML_ID).append("=").append(ID).append(" ")
       .append(XML_NAME).append("=").append(name).append(" ")
       .append(XML_VERSION).append(" = ").append(version).append(" ")
       .append(XML_DESCRIPTION).append(" = ").append(description).append(" ")
       .append(XML_IMPORT_SERVICE).append("s = ").append(importServices).append(" ")
       .append(XML_DYNAMICIMPORT_PACKAGE).append(" = ").append(dynamicImportPackage).append(" ")
       .append(BundleReference.XML_BUNDLE).append("s = ").append(bundles);
      return buffer.toString();
   }

}
