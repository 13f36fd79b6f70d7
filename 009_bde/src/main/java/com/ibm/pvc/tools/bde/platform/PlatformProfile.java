package com.ibm.pvc.tools.bde.platform;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.dms.BundleObject;
import com.ibm.pvc.tools.bde.launch.ProfileLaunchInformation;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.LibraryLocation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A Platform Profile represents a single profile that the Bundle Development
 * Environement uses to resolve project & build dependencies. All the data
 * contained in the attributes and elements of a Platform Profile are encapuslated
 * in this class.
 */
public class PlatformProfile {
	
	/**
	 * Prefix of the ids of VM installs that createVMifNeeded generates.
	 */
	private static final String PSP_GENERATED_JCL_ID = "PSP_GENERATED_JCL_ID"; //$NON-NLS-1$
	private static final String PSP_GENERATED_JCL_NAME = PlatformMessages.getString("PlatformProfile.Extension_Services_Generated_JRE_1"); //$NON-NLS-1$

	protected URL  uri;
	protected String version;
	protected String provider;
	protected String name;
	protected String defaultApp;
	protected String defaultProd;
	protected String description;
	protected JCL jcl;
	protected List applicationServices;
	protected List requiredApplicationServices;
	protected List requiredRuntimeServices;
	
	protected boolean jclExists = true;	// true if jcl is installed, false otherwise
	
	/**
	 * null means the profile is valid. Any non-null value is reported as the error status message.
	 */
	protected String invalidError = null; //normally null.	
	
	// XML parsing constatnt
	protected static final String XML_PLATFORM_PROFILE = "PlatformProfile";				//$NON-NLS-1$
	private static final String XML_ID                 = "ID";						    //$NON-NLS-1$
	private static final String XML_PROVIDER           = "Provider";					//$NON-NLS-1$
	private static final String XML_NAME               = "Name";						//$NON-NLS-1$
	private static final String XML_DEFAULTAPP         = "DefaultApplication";			//$NON-NLS-1$
	private static final String XML_DEFAULTPROD        = "DefaultProduct";				//$NON-NLS-1$
	private static final String XML_DESCRIPTION        = "Description";				//$NON-NLS-1$
	private static final String XML_VERSION            = "Version";					//$NON-NLS-1$
	private static final String XML_REQUIRED_APPLICATION_SERVICE    = "RequiredApplicationService";	//$NON-NLS-1$
	private static final String XML_REQUIRED_RUNTIME_SERVICE    = "RequiredRuntimeService";	//$NON-NLS-1$
	
	/**
	 * Creates a new PlatformProfile instances based on the data specified by the
	 * given parameters. See the description of created attribtes and associations
	 * for more details about PlatformProfile attributes.
	 * 
	 * If at any time during the construction of this instance, an internal state
	 * is reached in which this protocol can not be met an exception is thrown.
	 *  
	 * @param uri
	 * @param version
	 * @param provider
	 * @param name
	 * @param defaultApp
	 * @param defaultProd
	 * @param description
	 * @param jcl
	 * @param applicationServices
	 * @param requiredApplicationServices
	 * 
	 * @throws RuntimeException should there be any invalid parameters
	 */
	public PlatformProfile(URL uri,
	                       String version,
	                       String provider,
	                       String name,
	                       String defaultApp,
	                       String defaultProd,
	                       String description,
	                       JCL jcl,
	                       List applicationServices,
	                       List requiredApplicationServices,
	                       List requiredRuntimeServices) {	                       	
		if (uri == null)
			throw new RuntimeException("parameter uri cannot be null");
		else this.uri = uri;		
		
		// Optional strings are normalised to "", so their getters never return null and
		// toXMLElement can call length() on them directly.
		this.version = (version == null ? "" : version);                    //$NON-NLS-1$
		this.provider = (provider == null ? "" : provider);                 //$NON-NLS-1$

		if (name == null)
			throw new RuntimeException("parameter name cannot be null");
		else this.name = name;
		
		this.defaultApp = (defaultApp == null ? "" : defaultApp);           //$NON-NLS-1$
		this.defaultProd = (defaultProd == null ? "" : defaultProd);        //$NON-NLS-1$
		this.description = (description == null ? "" : description);        //$NON-NLS-1$
		
		// jcl must be assigned before createVMifNeeded(this) runs, because that method reads it
		// back through getJCL(). That call also sets jclExists, overriding the field's default.
		if (jcl == null)
			throw new RuntimeException("parameter jcl can not be null");
		else this.jcl = jcl;
		
		// Need to create a VM for the JCL 
		createVMifNeeded(this);
							
		// The given list is stored by reference and not copied, so a caller that later changes it
		// also changes this profile. A null list becomes the shared immutable empty list.
		this.applicationServices = (applicationServices == null ?
			Collections.EMPTY_LIST :
			applicationServices);

		this.requiredApplicationServices = (requiredApplicationServices == null ?
			Collections.EMPTY_LIST :
			requiredApplicationServices); 
			
		// Required application services must be a subset of applicationServices, checked with the
		// elements' equals(). An empty required list always passes.
		if (!(this.applicationServices.containsAll(this.requiredApplicationServices)))
			throw new RuntimeException("requiredApplicationServices must all be contained in applicationServices");
			
		this.requiredRuntimeServices = (requiredRuntimeServices == null ?
			Collections.EMPTY_LIST :
			requiredRuntimeServices); 
			
		// Runtime services are checked against all application services, not against the required
		// application services.
		if (!(this.applicationServices.containsAll(this.requiredRuntimeServices)))
			throw new RuntimeException("requiredRuntimeServices must all be contained in applicationServices");
	}
	
	/**
	 * @return the display name for the Platform Profile, which is the same as {@link #getName()}
	 */
	public String getDisplayNameAndVersion() {
		return getName();
	}
	
	/**
	 * @return the URI of the profile.
	 */
	public URL getURI() {
		return this.uri;
	}
	
	/**
	 * @return the version of the profile.
	 */
	public String getVersion() {
		return this.version;
	}
	
	/**
	 * @return the indetifier of the creator of the profile
	 */
	public String getProvider() {
		return this.provider;
	}
	
	/**
	 * @return the human-readable name of the profile.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * @return the human-readable name of the default application for this profile
	 */
	public String getDefaultApp() {
		return this.defaultApp;
	}
	
	/**
	 * @return the default product for this profile
	 */
	public String getDefaultProd() {
		return this.defaultProd;
	}
	
	/**
	 * @return a longer description of this profile than the name, and optionally any assumptions
	 */
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Returns the JCL instance related to this PlatformProfile.
	 * 
	 * @return the JCL instance related to this profile
	 */
	public JCL getJCL() {
		return this.jcl;
	}	
	
	/**
	 * Returns a list of all the ApplicationServices related to this profile
	 * @return a list of ApplicationServices
	 */
	public List getApplicationServices() {
		return this.applicationServices;
	}

	/** 
	 * Creates a list of application services that match given ids, one entry per id.
	 * 
	 * @param ids 
	 * @return a list of ApplicationServices
	 */
	public List getApplicationServices( List ids ) {
		List result = new ArrayList();
		List srv = getApplicationServices();
		
		// The result has one entry per id, in the order of ids. Each id is matched by its
		// toString() value.
		for( Iterator it = ids.iterator(); it.hasNext(); ) {
			result.add( ApplicationService.findApplicationService( it.next().toString(), srv ) );
		}
		return result;
	}
	
	public List getApplicationServicesFromPluginIds( List pluginIds ) {
		List result = new ArrayList();
		
		List services = getApplicationServices();
		int len = services.size();
		
		for( int i = 0; i < len; i++ ) {
			ApplicationService srv = (ApplicationService) services.get( i );
			List srvPluginIds = getBundleAndPrereqNames( srv );
			// A service is returned only when every one of its bundle names is in pluginIds. A
			// service with no named bundles always matches, while one whose prerequisite list is
			// null is skipped.
			if( srvPluginIds != null && pluginIds.containsAll( srvPluginIds ) ) {
				result.add( srv );
			}
		}		
		return result;
	}
	
	private List getBundleAndPrereqNames( ApplicationService srv ) {
		List result = new ArrayList();
		
		List members = ProfileLaunchInformation.getPrereqBundleList( srv );
		// null means the prerequisite list could not be obtained and is kept distinct from an
		// empty list. Bundles without a name are dropped from the result.
		if( members == null ) return null;		
		
		for( int i = 0; i < members.size(); i++ ) {
			BundleObject bundleObject = (BundleObject) members.get( i );
			String bundleName = bundleObject.getBundleName();		
			if( bundleName != null ) {
				result.add( bundleName );				
			}
		}
		return result;
	}
	
	/**
	 * Returns a list of all ApplicationServices that this PlatformProfile requires.
	 * 
	 * @return a List of ApplicationServices
	 */
	public List getRequiredApplicationServices() {
		return this.requiredApplicationServices;
	}

	/**
	 * Returns a list of all runtime ApplicationServices that this PlatformProfile requires.
	 */
	public List getRequiredRuntimeServices() {
		return this.requiredRuntimeServices;
	}
	
	/**
	 * Returns a list of all bundle objects that the applicaion services reference.
	 * @return Set
	 */
	public Set getAllBundles() {
		Set set = new HashSet();
		for (int i = 0; i < applicationServices.size(); ++i) {
			ApplicationService aserv = (ApplicationService) applicationServices.get(i);
			set.addAll(aserv.getBundles());
		}
		// The empty case returns the shared immutable empty set, so callers must not add to the
		// result.
		if (set.isEmpty())
			return Collections.EMPTY_SET;
		else
			return set;
	}	
	
	/**
	 * Returns all the bundle names for this platform profile.
	 * 
	 * @return Set
	 */
	public Set getBundleNames() {
		// Unlike getAllBundles, this always returns a new mutable set, even when empty.
		Set set = new HashSet();
		for (int i = 0; i < applicationServices.size(); ++i) {
			ApplicationService aserv = (ApplicationService) applicationServices.get(i);
			set.addAll(aserv.getBundleNames());
		}
		return set;
	}	
	
	/**
	 * Returns all the import service names for this platform profile.
	 */
	public Set getImportServiceNames() {
		Set set = new HashSet();
		List services = getApplicationServices();
		for (int i = 0; i < services.size(); ++i) {
			ApplicationService aserv = (ApplicationService) services.get(i);
			set.addAll(aserv.getImportServices());
		}
		if (set.isEmpty())
			return Collections.EMPTY_SET;
		else
			return set;
	}	
	
	/**
	 * Returns all the dymamic import packages for this platform profile.
	 * @return Set
	 */
	public Set getDynamicImportPackage() {
		Set set = new HashSet();
		for (int i = 0; i < applicationServices.size(); ++i) {
			ApplicationService aserv = (ApplicationService) applicationServices.get(i);
			set.addAll(aserv.getDynamicImportPackage());
		}
		if (set.isEmpty())
			return Collections.EMPTY_SET;
		else
			return set;
	}	
	
	/**
	 * Constructs a PlatformProfile instance form the information in the given element.
	 * 
	 * @param xmlElement the Element <code>PlatformProfile</code> containing 
	 * info about the specific platform profile to create.
	 * 
	 * @throws PlatformException if there are any errors parsing the document
	 */
	protected static PlatformProfile fromXMLElement(Element xmlElement, ResourceBundle messageProperties) 
		throws PlatformException {
		
		URL uri = null;
		if (!xmlElement.getNodeName().equals(XML_PLATFORM_PROFILE))
			throw new PlatformException("xmlElement must be " + XML_PLATFORM_PROFILE + " (it was \"" + xmlElement.getNodeName() + "\")");	//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
		else if(xmlElement.getAttributes().getNamedItem(XML_ID) == null)
			throw new PlatformException("PlatformProfile must have attribute " + XML_ID);	//$NON-NLS-1$
		else {
			// must match the schema, so should be a valid URI
			try {uri = new URL(xmlElement.getAttributes().getNamedItem(XML_ID).getNodeValue());}
			catch (MalformedURLException e) {
				throw new PlatformException("PlatformProfile attribute " + XML_ID + " could not be parsed as a URI");	//$NON-NLS-1$//$NON-NLS-2$
			}
		}
		
		String version = "";	//$NON-NLS-1$
		if(xmlElement.getAttributes().getNamedItem(XML_VERSION) != null) {
			version = xmlElement.getAttributes().getNamedItem(XML_VERSION).getNodeValue();
		}
		
		String provider = "";	//$NON-NLS-1$
		if(xmlElement.getAttributes().getNamedItem(XML_PROVIDER) != null) {
			provider = xmlElement.getAttributes().getNamedItem(XML_PROVIDER).getNodeValue();
		}
		
		String name = null;
		if(xmlElement.getAttributes().getNamedItem(XML_NAME) == null)
			throw new PlatformException("PlatformProfile must have attribute " + XML_NAME);	//$NON-NLS-1$
		else {
			name = xmlElement.getAttributes().getNamedItem(XML_NAME).getNodeValue();
		}
		
		String defaultApp = "";	//$NON-NLS-1$
		if(xmlElement.getAttributes().getNamedItem(XML_DEFAULTAPP) != null) {
			defaultApp = xmlElement.getAttributes().getNamedItem(XML_DEFAULTAPP).getNodeValue();
		}
		
		String defaultProd = "";	//$NON-NLS-1$
		if(xmlElement.getAttributes().getNamedItem(XML_DEFAULTPROD) != null) {
			defaultProd = xmlElement.getAttributes().getNamedItem(XML_DEFAULTPROD).getNodeValue();
		}

		String description = "";	//$NON-NLS-1$
		if(xmlElement.getAttributes().getNamedItem(XML_DESCRIPTION) != null) {
			description = xmlElement.getAttributes().getNamedItem(XML_DESCRIPTION).getNodeValue();
		}
		
		JCL jcl = null;
		// getElementsByTagName searches all descendants, not only direct children. Only the first
		// JCL found is used, and any others are ignored.
		NodeList jclElems = xmlElement.getElementsByTagName("JCL"); //$NON-NLS-1$
		if (jclElems == null || jclElems.getLength() == 0)
			throw new PlatformException("PlatformProfile must have element JCL");	//$NON-NLS-1$
		else {
			jcl = JCL.fromXMLElement((Element) jclElems.item(0), messageProperties);
		}
		
		// Now the complex elements related to ApplicationServices
		List applicationServices = null;
		List requiredApplicationServices = null;
		List requiredRuntimeServices = null; 

		// This also collects ApplicationService elements nested at any depth, in document order.
		NodeList appServicesElements = xmlElement.getElementsByTagName(
			"ApplicationService"); //$NON-NLS-1$
		if (appServicesElements.getLength() != 0) {
			applicationServices = new ArrayList();
			for(int i = 0; i < appServicesElements.getLength(); i++) {
				applicationServices.add(
					ApplicationService.fromXMLElement((Element) appServicesElements.item(i),
					    messageProperties));
			}
		}
		else applicationServices = Collections.EMPTY_LIST;
		
		// now match the requiredApplicationServices 
		NodeList requiredAppServicesElems = xmlElement.getElementsByTagName(
			XML_REQUIRED_APPLICATION_SERVICE);
		// Required references can only be resolved against services declared in the same profile,
		// so any reference with no ApplicationService present is rejected here.
		if (requiredAppServicesElems.getLength() != 0 &&
		    (applicationServices == null || applicationServices.size() == 0))
			throw new PlatformException("Could not match RequriedApplicationServices with ApplicationServices");
		else if (requiredAppServicesElems.getLength() != 0) {
			
			requiredApplicationServices = new ArrayList();
			for (int i = 0; i < requiredAppServicesElems.getLength(); i++) {
				requiredApplicationServices.add(resolveApplicationServiceReference(
					applicationServices,
					(Element) requiredAppServicesElems.item(i),
					messageProperties));
			}
		}
		else requiredApplicationServices = Collections.EMPTY_LIST;

		// now match the requiredRuntimeServices
		NodeList requiredRuntimeServicesElems = xmlElement.getElementsByTagName(
			XML_REQUIRED_RUNTIME_SERVICE);
		if (requiredRuntimeServicesElems.getLength() != 0 &&
		    (applicationServices == null || applicationServices.size() == 0))
			throw new PlatformException("Could not match RequriedRuntimeServices with ApplicationServices");
		else if (requiredRuntimeServicesElems.getLength() != 0) {
			requiredRuntimeServices = new ArrayList();
			for (int i = 0; i < requiredRuntimeServicesElems.getLength(); i++) {
				requiredRuntimeServices.add(resolveApplicationServiceReference(
					applicationServices,
					(Element) requiredRuntimeServicesElems.item(i),
					messageProperties));
			}
		} 
		else requiredRuntimeServices = Collections.EMPTY_LIST;

		//localize the above Strings (name, provider, descritpion) if necessary.
		name = PlatformProfileReader.resolveNLString(name, messageProperties);
		provider = PlatformProfileReader.resolveNLString(provider, messageProperties);
		description = PlatformProfileReader.resolveNLString(description, messageProperties);
		return new PlatformProfile(uri, version, provider, name, defaultApp,
		                           defaultProd, description, jcl, applicationServices,
		                           requiredApplicationServices, requiredRuntimeServices);
	}
	
	/** 
	 * Resolves an XML element describing a reference to an ApplicationService element (i.e.
	 * an element containing and ID attribute) into an ApplicationService object. If a match
	 * is not found an exception is thrown.
	 * 
	 * @param applicationServices a list of ApplicationService instances gathered from elements
	 * related to the current PlatformProfile.
	 * 
	 * @param reference an Element with required attributes ID and Version that matched a real
	 * ApplicationService in the given list.
	 * 
	 * @return the ApplicationService instance that matches the info in the reference parameter
	 * 
	 * @throws PlatformException if a match is not found
	 */
	 protected static ApplicationService resolveApplicationServiceReference(List applicationServices,
	                                                                        Element reference, ResourceBundle messageProperties)
	 	throws PlatformException {
	 	
		// DOM getAttribute returns "" for an absent attribute, so a reference without a Version
		// attribute matches only a service whose version equals "".
		String serviceID = reference.getAttribute(XML_ID);
		String version   = reference.getAttribute(XML_VERSION);
	 
	 	ApplicationService refService = null;
	 	Iterator it = applicationServices.iterator();
	 	// The first service in list order with equal ID and version wins, and any later duplicates
	 	// are never returned.
	 	while (it.hasNext() && refService == null) {
	 		ApplicationService current = (ApplicationService) it.next();
	 		if (current.getID().equals(serviceID) &&
	 		    (current.getVersion() == null && version == null ||
	 		     current.getVersion().equals(version)))
	 			refService = current;
	 	}
	 	
	 	if (refService == null)
	 		throw new PlatformException("Could not match "              +	//$NON-NLS-1$
	 			"ApplicationService"                                      +	//$NON-NLS-1$
	 			" reference (" + XML_ID + "="                            +	//$NON-NLS-1$//$NON-NLS-2$
	 			serviceID + " " + XML_VERSION + "="                       +	//$NON-NLS-1$//$NON-NLS-2$
	 			version + ") with an " +	//$NON-NLS-1$
	 			"ApplicationService");                                    	//$NON-NLS-1$
	 	else return refService;
	 }
	
	 /**
	  * Creates an XML Element containing all the info 
	  * 
	  * @param profile the PlatformProfile to describe 
	  * 
	  * @return the newly created Element
	  * 
	  * @throws PlatformException should an unknown XML DOM problem occur
	  */
	 protected static Element toXMLElement(PlatformProfile profile, Document doc)
	 	throws PlatformException {
	 		
		Element result = null;
		
		result = doc.createElement(XML_PLATFORM_PROFILE);
		result.setAttribute(XML_ID, profile.getURI().toString());
		// Optional attributes are written only when non-empty. On reading, an absent attribute
		// becomes "" again, so such values survive a write and read.
		if (profile.getVersion().length() != 0)
			result.setAttribute(XML_VERSION, profile.getVersion());
		if (profile.getProvider().length() != 0)
			result.setAttribute(XML_PROVIDER, profile.getProvider());
		result.setAttribute(XML_NAME, profile.getName());
		if (profile.getDefaultApp().length() != 0)
			result.setAttribute(XML_DEFAULTAPP, profile.getDefaultApp());
		if (profile.getDefaultProd().length() != 0)
			result.setAttribute(XML_DEFAULTPROD, profile.getDefaultProd());
		if (profile.getDescription().length() != 0)
			result.setAttribute(XML_DESCRIPTION, profile.getDescription());
	 		
		// update the children of this element
		result.appendChild(JCL.toXMLElement(profile.jcl, doc));
		Iterator it = profile.getApplicationServices().iterator();
		while (it.hasNext())
			result.appendChild(ApplicationService.toXMLElement((ApplicationService) it.next(), doc));
		List requiredList = profile.getRequiredApplicationServices();
		for (int i = 0; i < requiredList.size(); i++) {
			Element requiredAppService = doc.createElement(XML_REQUIRED_APPLICATION_SERVICE);
			// Each reference is written as an ID and Version pair, which is the form
			// resolveApplicationServiceReference matches when the document is read back.
			requiredAppService.setAttribute(XML_ID, 
			    ((ApplicationService) requiredList.get(i)).getID());
			requiredAppService.setAttribute(XML_VERSION,
			    ((ApplicationService) requiredList.get(i)).getVersion());
			result.appendChild(requiredAppService);
		}
		List requiredRuntimeList = profile.getRequiredRuntimeServices();
		for (int i = 0; i < requiredRuntimeList.size(); i++) {
			Element requiredRuntimeService = doc.createElement(XML_REQUIRED_RUNTIME_SERVICE);
			requiredRuntimeService.setAttribute(XML_ID,
			    ((ApplicationService) requiredRuntimeList.get(i)).getID());
			requiredRuntimeService.setAttribute(XML_VERSION,
			    ((ApplicationService) requiredRuntimeList.get(i)).getVersion());
			result.appendChild(requiredRuntimeService);
		}
		
		return result;
	 }
	
	public static IVMInstall createVMifNeeded(PlatformProfile p) {
		// find a VM for this JCL, creating one when none exists
		JCL jcl = p.getJCL();
		IVMInstall vm = null;
		IVMInstallType vmType = null;
		switch (jcl.getType()) {
			// JCL types 1 to 4 are the only accepted values. Type 1 always uses the workbench
			// default VM and never creates one.
			case JCL.TYPE_ECLIPSE_JRE : // workbench default JRE
				vm = JavaRuntime.getDefaultVMInstall();
				vmType = vm.getVMInstallType();
				break;
			case JCL.TYPE_J9_WME : // J9
			case JCL.TYPE_J9_WCE : // J9 extension
				vmType = JavaRuntime.getVMInstallType("com.ibm.ive.internal.j9.launcher.J9VMType"); //$NON-NLS-1$
				// vm stays null after this block even when a placeholder install is created here,
				// because that install is not assigned to vm. So the generic creation further down
				// still runs for this JCL. Any Throwable in the lookup, including a missing J9
				// install type, marks the JCL as not installed and yields null.
				try {
					// try to find an existing JCL
					vm = vmType.findVMInstall(PSP_GENERATED_JCL_ID + jcl.getSpec());
					// if no JCL exists and none was found, create one
					if (vm == null && vmType.getVMInstalls().length == 0) {
						IVMInstall generatedVm = vmType.createVMInstall(PSP_GENERATED_JCL_ID);
						generatedVm.setName(PSP_GENERATED_JCL_NAME);
						generatedVm.setInstallLocation(vmType.detectInstallLocation());
					}
				} catch (Throwable t) {
					BdePlugin.logError(BdeLogMessages.getString("CWPBD0021E"), t); //$NON-NLS-1$
					p.jclExists = false;
					return null;
				}
				break;
			// For a standard VM, nothing is created. If no installed VM matches the spec's
			// version, the JCL is marked not installed.
			case JCL.TYPE_STANDARD_JRE : // standard VM
				vmType = JavaRuntime.getVMInstallType("org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType"); //$NON-NLS-1$
				vm = StandardVMTypeUtils.findMatchingVersionVMInstall(jcl.getSpec());
				if (vm == null) {
					p.jclExists = false;
					return null;
				}
				break;
			// An unknown type marks the JCL missing before throwing, so the constructor fails with
			// a RuntimeException.
			default :
				p.jclExists = false;
				throw new RuntimeException("Unrecognized JCL_TYPE value");
		}

		if (vmType == null) { // install type was not found
			BdePlugin.logWarning(BdeLogMessages.getString("CWPBD2505W") + jcl, null); //$NON-NLS-1$
			p.jclExists = false;
			return null;
		} else if (vm == null) { // vm was not found, so create a new one
			// A VM can only be generated when the install type can locate an install directory.
			File f = vmType.detectInstallLocation();
			if (f == null) {
				BdePlugin.logWarning(BdeLogMessages.getString("CWPBD2506W") + jcl, null); //$NON-NLS-1$
				p.jclExists = false;
				return null;
			}
			IClasspathContainer container = null;
			// The container for the JCL path is resolved against a project handle named "dummy".
			// JavaCore.create needs only a handle, not an existing project.
			try {
				// the path to the JCL library, resolved against a dummy project
				container = JavaCore.getClasspathContainer(jcl.getJCLAsPath(null),
					JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject("dummy"))); //$NON-NLS-1$
			} catch (JavaModelException e) {
				BdePlugin.logWarning(BdeLogMessages.getString("CWPBD2507W") + jcl, e); //$NON-NLS-1$
			}
			if (container == null) {
				BdePlugin.logWarning(BdeLogMessages.getString("CWPBD2507W") + jcl, null); //$NON-NLS-1$
				p.jclExists = false;
				return null;
			}
			IClasspathEntry[] entries = container.getClasspathEntries();
			LibraryLocation[] locations = new LibraryLocation[entries.length];
			for (int i = 0; i < entries.length; i++){
				// Null source paths become Path.EMPTY, so every LibraryLocation gets non-null
				// paths.
				locations[i] = new LibraryLocation(entries[i].getPath(), 
					  (entries[i].getSourceAttachmentPath() == null ? Path.EMPTY : entries[i].getSourceAttachmentPath()), 
					  (entries[i].getSourceAttachmentRootPath() == null ? Path.EMPTY : entries[i].getSourceAttachmentRootPath()) );
			}
								
			// A container with no entries would give a VM with no libraries, so it is treated as
			// not installed.
			if (locations.length == 0){
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0022E") + jcl, null); //$NON-NLS-1$
				p.jclExists = false;
				return null;
			} else {
				// The id is PSP_GENERATED_JCL_ID with the spec appended directly and no separator,
				// the same key the J9 lookup above searches for. A later call for the same spec
				// therefore finds this install rather than creating a second one.
				vm = vmType.createVMInstall(PSP_GENERATED_JCL_ID + jcl.getSpec());
				vm.setName(PSP_GENERATED_JCL_NAME + " (" + jcl.getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				vm.setInstallLocation(f);
				vm.setLibraryLocations(locations);
			}
		}
		// Every early exit above sets jclExists to false. Reaching here means a VM was found or
		// built, so getErrorStatus reports no JCL error.
		p.jclExists = true;
		return vm;
	}
	
	// Two platform profiles are equal when both their URI and their version match.
	public boolean equals(Object o) {
		if (! (o instanceof PlatformProfile))
			return false;
		else {
			PlatformProfile profile = (PlatformProfile) o;
			// Both fields are non-null by construction, the URI checked and the version defaulted
			// to "".
			if (uri.equals(profile.uri)&&version.equals(profile.version))  // Use URI and version.
				return true;
			else
				return false;
		}
	}
	
	// Uses only the URI, which is consistent with equals().
	public int hashCode() {
		// Equal profiles always share a URI, so hashing only the URI is consistent with equals.
		// Profiles differing only in version land in the same bucket but stay distinct.
		return uri.hashCode();
	}
	
	public String toString() {
		return "ID (uri) = " + uri     + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
		       XML_PROVIDER + " = " + provider + "\n" +  //$NON-NLS-1$//$NON-NLS-2$
		       XML_NAME + " = " + name + "\n" +  //$NON-NLS-1$//$NON-NLS-2$
		       XML_DEFAULTAPP + " = " + defaultApp + "\n" + //$NON-NLS-1$//$NON-NLS-2$
		       XML_DEFAULTPROD + " = " + defaultProd + "\n" + //$NON-NLS-1$//$NON-NLS-2$
		       XML_DESCRIPTION + " = " + description + "\n" + //$NON-NLS-1$//$NON-NLS-2$
		       "JCL" + " = " + jcl + "\n" + //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		       "ApplicationService" + "s = " +  //$NON-NLS-1$//$NON-NLS-2$
		       applicationServices + "\n" + //$NON-NLS-1$
		       XML_REQUIRED_APPLICATION_SERVICE + "s = " + requiredApplicationServices + //$NON-NLS-1$
		       "\n" + //$NON-NLS-1$
		       XML_REQUIRED_RUNTIME_SERVICE + "s = " + requiredRuntimeServices; //$NON-NLS-1$
	}
	
	/**
	 * Set profile invalid message. This message will be non null if profile is invalid for some reason
	 * @param invalidError the reason the profile is invalid
	 */
	public void setProfileInvalidError( String invalidError ) {
		this.invalidError = invalidError;
	}
	
	public IStatus getErrorStatus() {		
		// If the profile is invalid for some reason, return that error. 
		// Otherwise if the jcl is not installed return a "jcl not found" error. 
		// Otherwise the profile is ok and return an ok status.		
		
		if( invalidError != null ) {
			return new Status( IStatus.ERROR, BdePlugin.getPluginId(), 0, invalidError, null);
		} else if( !jclExists ) {
			return new Status( IStatus.ERROR, BdePlugin.getPluginId(), 0, PlatformMessages.getFormattedString( "PlatformProfile.JCLNotInstalled", jcl.getName() ), null );			 //$NON-NLS-1$
			
		} else {
			return new Status(IStatus.OK, BdePlugin.getPluginId(), 0, "", null); //$NON-NLS-1$
		}
	}
}
