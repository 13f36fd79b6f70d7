/*
 * Models an application's profile: one platform profile plus the list of that platform's
 * application services the application uses. It is built directly from a platform profile and
 * service list, or by parsing an ApplicationProfile XML element read from a file or stream. Each
 * constructor ends by computing which services the platform requires but the application does not
 * use, and getErrorStatus reports that as a warning. The getters merge bundles, libraries and
 * imports across the used services, and write saves the profile as XML and then runs
 * ApplicationProfileValidator on the saved file to refresh its problem markers.
 */
package com.ibm.pvc.tools.bde.platform;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.XMLUtility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ApplicationProfile
{
    /**
     * Message of the warning status that getErrorStatus returns when required services are
     * missing.
     */
    public static final String MISSING_REQUIRED_SERVICES_WARNING =
        PlatformMessages.getString("ApplicationProfile.missingRequiredServicesWarning");

    protected PlatformProfile platformProfile;
    /**
     * Holds ApplicationService objects and is never null after construction, because both
     * construction paths fall back to the empty list.
     */
    protected List usesApplicationServices;
    /**
     * Derived by verifyUsedServices; it starts as an empty array so that getErrorStatus always
     * finds an array.
     */
    protected ApplicationService[] requiredButNotUsedServices;
    
    public ApplicationProfile(
        PlatformProfile platformProfile,
        List usesApplicationServices)
    {
        requiredButNotUsedServices = new ApplicationService[0];
        
        if (platformProfile == null) 
            throw new RuntimeException("parameter platformProfile cannot be null");
        
        this.platformProfile = platformProfile;
        // The caller's list is stored as given, so later changes to it show through this profile.
        this.usesApplicationServices = usesApplicationServices == null ? Collections.EMPTY_LIST : usesApplicationServices;

        // Must run after both fields are set, since it reads the platform's required services and
        // the used list.
        verifyUsedServices();
    }

    public ApplicationProfile(IFile file) throws CoreException, PlatformException
    {
        // Hands the file's content stream to the stream constructor.
        this(file.getContents());
    }
    
    public ApplicationProfile(InputStream in) throws CoreException, PlatformException
    {
        // Parses the stream with ApplicationProfile as the expected top-level element name, then
        // defers to the Element constructor.
        this(XMLUtility.loadXMLElement(in, XML_APPLICATION_PROFILE));
    }
    
    /**
     * Computes the platform's required services minus the used ones, using the services' equals.
     * For example, if A, B and C are required and only B is used, the result is [A, C], in the
     * order of the required list. When every required service is used, the shortcut gives an empty
     * array.
     */
    protected void verifyUsedServices()
    {
        if (usesApplicationServices.containsAll(platformProfile.getRequiredApplicationServices()))
        {
            requiredButNotUsedServices = new ApplicationService[0];
        }
        else
        {
            List tmp = new ArrayList();
            tmp.addAll(platformProfile.getRequiredApplicationServices());
            tmp.removeAll(usesApplicationServices);
            
            requiredButNotUsedServices = (ApplicationService[])tmp.toArray(new ApplicationService[0]);
        }
    }

    public PlatformProfile getPlatformProfile()
    {
        return platformProfile;
    }
    
    public List getUsesApplicationServices()
    {
        return usesApplicationServices;
    }
    
    /**
     * Each of these aggregate getters unions one property over all used services, so duplicates
     * shared by several services appear once. An empty result is the shared immutable
     * Collections.EMPTY_SET, so callers must not add to it.
     */
    public Set getBundles()
    {
        Set bundles = new HashSet();
        for (int i = 0; i < usesApplicationServices.size(); i++)
        {
            ApplicationService service = (ApplicationService)usesApplicationServices.get(i);
            bundles.addAll(service.getBundles());
        }
        
        return bundles.isEmpty() ? Collections.EMPTY_SET : bundles;
    }
    
    public Set getBundleSymbolicNames()
    {
        Set bundleNames = new HashSet();
        for (int i = 0; i < usesApplicationServices.size(); i++)
        {
            ApplicationService service = (ApplicationService)usesApplicationServices.get(i);
            bundleNames.addAll(service.getBundleNames());
        }
        
        return bundleNames.isEmpty() ? Collections.EMPTY_SET : bundleNames;
    }

    public Set getImportServiceNames() {
        Set importServices = new HashSet();
        for (int i = 0; i < usesApplicationServices.size(); i++) {
            ApplicationService service = (ApplicationService)usesApplicationServices.get(i);
            importServices.addAll(service.getImportServices());
        }
        
        return importServices.isEmpty() ? Collections.EMPTY_SET : importServices;
    }

    public Set getClasspathLibraries()
    {
        Set libraries = new HashSet();
        for (int i = 0; i < usesApplicationServices.size(); i++)
        {
            ApplicationService service = (ApplicationService)usesApplicationServices.get(i);
            libraries.addAll(service.getClasspathLibraries());
        }
        
        return libraries.isEmpty() ? Collections.EMPTY_SET : libraries;
    }
    
    public Set getBootpathLibraries()
    {
        Set libraries = new HashSet();
        for (int i = 0; i < usesApplicationServices.size(); i++)
        {
            ApplicationService service = (ApplicationService)usesApplicationServices.get(i);
            libraries.addAll(service.getBootLibraries());
        }
        
        return libraries.isEmpty() ? Collections.EMPTY_SET : libraries;
    }
    
    public Set getNativeLibraries()
    {
        Set libraries = new HashSet();
        for (int i = 0; i < usesApplicationServices.size(); i++)
        {
            ApplicationService service = (ApplicationService)usesApplicationServices.get(i);
            libraries.addAll(service.getNativeLibraries());
        }
        
        return libraries.isEmpty() ? Collections.EMPTY_SET : libraries;
    }
    
    /**
     * Narrows getNativeLibraries to entries whose OS and processor match the running system's
     * constants. Unlike the other getters, it returns a new mutable set even when nothing matches.
     */
    public Set getCurrentSystemNativeLibraries() {
        Iterator i = getNativeLibraries().iterator();
        Set matchingLibraries = new HashSet();
        while (i.hasNext()) {
            NativeLibrary library = (NativeLibrary) i.next();
            if ((library.getOS() == NativeLibrary.SYSTEM_OS)
            && (library.getProcessor() == NativeLibrary.SYSTEM_PROCESSOR)) 
            {
                matchingLibraries.add(library);
            }
        }
        return matchingLibraries;
    }
    
    public Set getDynamicImportPackage()
    {
        Set imports = new HashSet();
        for (int i = 0; i < usesApplicationServices.size(); i++)
        {
            ApplicationService service = (ApplicationService)usesApplicationServices.get(i);
            imports.addAll(service.getDynamicImportPackage());
        }
        
        return imports.isEmpty() ? Collections.EMPTY_SET : imports;
    }

    /**
     * Element names used both when parsing in init and when writing in toXMLElement.
     */
    public static final String XML_APPLICATION_PROFILE = "ApplicationProfile";
    public static final String XML_PLATFORM_PROFILE_REFERENCE = "PlatformProfileReference";
    private static final String XML_USES_APPLICATION_SERVICE = "UsesApplicationService";
    
    public ApplicationProfile(Element applicationProfile)
        throws PlatformException
    {
        requiredButNotUsedServices = new ApplicationService[0];

        // init sets both platformProfile and usesApplicationServices, or throws.
        init(applicationProfile);
    }
    
    /**
     * Checks the top-level name and then resolves the platform profile. It first looks for a
     * reference URI, which it resolves through the registry, and otherwise parses an inline
     * PlatformProfile element. getElementsByTagName searches all descendants, and only the first
     * match is used.
     */
    private void init(Element applicationProfile) throws PlatformException {
        if (!applicationProfile.getNodeName().equals(XML_APPLICATION_PROFILE)) {
            throw new PlatformException(PlatformMessages.getString("ApplicationProfile.badTopLevelElement"));
        }
        
        if (applicationProfile.getElementsByTagName(XML_PLATFORM_PROFILE_REFERENCE).getLength() > 0) {
            Element platformProfileReference = (Element) applicationProfile.getElementsByTagName(XML_PLATFORM_PROFILE_REFERENCE).item(0);
            // An empty reference element has no text child, so there is no URI to read.
            if (platformProfileReference.getFirstChild() == null) {
                throw new PlatformException(PlatformMessages.getString("ApplicationProfile.emptyPlatformProfileReference"));
            }
            
            // Uses the first child's text untrimmed as the registry key.
            String uriString = platformProfileReference.getFirstChild().getNodeValue();
            this.platformProfile = PlatformProfileRegistry.getInstance().getPlatformProfile(uriString);
            if (this.platformProfile == null) {
                throw new PlatformException(PlatformMessages.getFormattedString("ApplicationProfile.unknownPlatformProfile", uriString));
            }
        }
        else if (applicationProfile.getElementsByTagName("PlatformProfile").getLength() > 0) {
            this.platformProfile = this.platformProfile = PlatformProfile.fromXMLElement((Element) applicationProfile.getElementsByTagName("PlatformProfile").item(0), null);
        }
        else {
            throw new PlatformException(PlatformMessages.getString("ApplicationProfile.missingPlatformProfileReference"));
        }
        
        // Each UsesApplicationService must match one of the platform's services on both ID and
        // Version.
        NodeList list = applicationProfile.getElementsByTagName(XML_USES_APPLICATION_SERVICE);
        if (list.getLength() != 0)
        {
            this.usesApplicationServices = new ArrayList();
            String id = null;
            String version = null;
            for (int i = 0; i < list.getLength(); i++)
            {

                // A DOM getAttribute returns an empty string for an absent attribute, so
                // hasAttribute is what tells whether ID is missing.
                id = ((Element)list.item(i)).getAttribute("ID");
                if (!((Element)list.item(i)).hasAttribute("ID"))
                {
                    throw new PlatformException(PlatformMessages.getString("ApplicationProfile.missingIdAttribute"));
                }
                else
                {
                    // An absent Version reads as "", so <UsesApplicationService ID="x"/> matches
                    // only a service with ID x and version "".
                    version = ((Element)list.item(i)).getAttribute("Version");
                    if (version == null)
                    {
                        version = "";
                    }
                }

                ApplicationService as = null;
                Iterator iter = platformProfile.getApplicationServices().iterator();
                // Linear search that stops at the first service matching both ID and version.
                while (iter.hasNext() && as == null)
                {
                    ApplicationService candidate = ((ApplicationService)iter.next());
                    if (candidate.getID().equals(id))
                    {
                        if (candidate.getVersion().equals(version))
                        {
                            as = candidate;
                            break;
                        }
                    }

                }
                
                if (as == null)
                {
                    // One unmatched entry aborts the whole construction.
                    throw new PlatformException(PlatformMessages.getFormattedString("ApplicationProfile.noMatchForAppService", id));
                }
                else
                {
                    usesApplicationServices.add(as);
                }

            }
        }
        else
        {
            this.usesApplicationServices = Collections.EMPTY_LIST;
        }
        
        // Runs only after the platform profile and the used services are both resolved.
        verifyUsedServices();
    }
    
    /**
     * Builds a fresh DOM document, fills it from toXMLElement, saves it to the file, and then
     * validates the saved file.
     */
    public void write(IFile file)
    {
        DocumentBuilder di = null;
        Document document = null;
        try
        {
            di = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            document = di.newDocument();
        }
        catch (ParserConfigurationException e)
        {
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0033E"), e);
        }
        catch (FactoryConfigurationError e)
        {
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0033E"), e);
        }
        
        try {
            document.appendChild(toXMLElement(document));
        } catch (PlatformException e) {
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0033E"), e);
        }
        // The file must be saved before validation, because the validator reloads the profile from
        // this file rather than using this object.
        XMLUtility.saveXMLDocument(file, document);
        
        // Validate the content and apply markers.
       ApplicationProfileValidator validator = new ApplicationProfileValidator(file);
       validator.deleteMarkers();
       // The reloaded profile's platform version is compared with the installed one. If the
       // installed version is newer and every used service still exists, the validator writes a
       // migrated profile back to the file.
       validator.validate();
    }
    
    /**
     * Always writes a PlatformProfileReference holding the URI, even for a profile parsed from an
     * inline PlatformProfile element.
     */
    private Element toXMLElement(Document d) throws PlatformException
    {
        Element ap = d.createElement(XML_APPLICATION_PROFILE);
        
        Element platformProfileReference = d.createElement(ApplicationProfile.XML_PLATFORM_PROFILE_REFERENCE);
        platformProfileReference.appendChild(d.createTextNode(getPlatformProfile().getURI().toString()));
        ap.appendChild(platformProfileReference);
        
        List os = getUsesApplicationServices();
        
        for (int i = 0; i < os.size(); i++)
        {
            Element uas = d.createElement(XML_USES_APPLICATION_SERVICE);
            uas.setAttribute("ID", ((ApplicationService)os.get(i)).getID());
            // Omits the Version attribute when it is empty, which matches init's default of "", so
            // a service with version "" round-trips unchanged.
            if (((ApplicationService)os.get(i)).getVersion().length() != 0)
            {
                uas.setAttribute("Version", ((ApplicationService)os.get(i)).getVersion());
            }
            ap.appendChild(uas);
        }
        return ap;
    }

    /**
     * Two profiles are equal when their platform profiles are equal and their used-service lists
     * are equal. List equality depends on order. requiredButNotUsedServices is left out because it
     * is derived from these two fields.
     */
    public boolean equals(Object object)
    {
        if (!(object instanceof ApplicationProfile))
        {
            return false;
        }
        
        ApplicationProfile other = (ApplicationProfile)object;
        
        if (platformProfile.equals(other.platformProfile) && usesApplicationServices.equals(other.usesApplicationServices))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Sums the same two fields that equals compares, so equal profiles get equal hashes.
     */
    public int hashCode()
    {
        int hash = 0;
        
        hash += platformProfile.hashCode();
        hash += usesApplicationServices.hashCode();

        return hash;
    }
    
    public String toString()
    {
        // The output reads "PlatformProfile = <profile> UsesApplicationServices = <list>".
        StringBuffer sb = new StringBuffer();
        
        sb.append("PlatformProfile");
        sb.append(" = ");
        sb.append(this.getPlatformProfile());
        sb.append(" ");
        sb.append(ApplicationProfile.XML_USES_APPLICATION_SERVICE);
        sb.append("s = ");
        sb.append(this.getUsesApplicationServices());
        
        return sb.toString();
    }
    
    
    /**
     * Returns the platform profile's error status if it is not OK; otherwise a
     * warning if required application services are not used, or an OK status.
     */
    public IStatus getErrorStatus()
    {
        // A non-OK status from the platform profile takes precedence over the missing-services
        // check.
        IStatus status = platformProfile.getErrorStatus(); 
        if (!status.isOK())
        {
            return status;
        }
        else
        {
            // This relies on the array computed at construction, so edits to the used list after
            // construction do not change the result.
            if (requiredButNotUsedServices.length > 0)
                return new Status(IStatus.WARNING,
                                  BdePlugin.getPluginId(),
                                  0,
                                  MISSING_REQUIRED_SERVICES_WARNING,
                                  null);
            else
                return new Status(IStatus.OK,
                                  BdePlugin.getPluginId(),
                                  0,
                                  "", 
                                  null);
        }
    }
}
