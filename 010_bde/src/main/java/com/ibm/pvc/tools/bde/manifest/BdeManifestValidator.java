/*
 * Checks the headers of one bundle manifest inside an Eclipse project and sends each problem to
 * the reporter given at construction, tagged with the manifest line where that header starts. The
 * constructor loads the manifest into a bundle model. It also decides whether the project is a
 * fragment, based only on whether fragment.xml exists. validateContent then runs one check per
 * header in a fixed order. The Bundle-SymbolicName and Fragment-Host checks run first because they
 * record projectID and hostBundleId, which later checks read. Cached maps of project packages,
 * imported packages and packages from required bundles are built on first use and shared by the
 * checks that follow. Most reports take their severity from PDE compiler flags read from the
 * project.
 */
package com.ibm.pvc.tools.bde.manifest;

import com.ibm.pvc.tools.bde.BdeEclipseLogMessages;
import com.ibm.pvc.tools.bde.BdeEclipsePlugin;
import com.ibm.pvc.tools.bde.internal.util.JavaModelInterface;
import com.ibm.pvc.tools.bde.internal.util.UnmodifiedEclipseSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.BundleSpecification;
import org.eclipse.osgi.service.resolver.ExportPackageDescription;
import org.eclipse.osgi.service.resolver.ImportPackageSpecification;
import org.eclipse.osgi.service.resolver.VersionConstraint;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.pde.core.build.IBuild;
import org.eclipse.pde.core.build.IBuildEntry;
import org.eclipse.pde.core.plugin.IPluginBase;
import org.eclipse.pde.core.plugin.IPluginModel;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.pde.internal.core.builders.CompilerFlags;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.bundle.WorkspaceBundleModel;
import org.eclipse.pde.internal.core.ibundle.IBundle;
import org.eclipse.pde.internal.core.search.PluginJavaSearchUtil;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.Version;

/**
 * Validates the headers of a bundle manifest file and reports problems
 * through a BundleErrorReporter.
 */
public class BdeManifestValidator {
    /**
     * Fully qualified name of the activator interface. It is looked up on the classpath to find
     * implementors, and it is compared against the super interfaces of the declared
     * Bundle-Activator class.
     */
    public static final String ACTIVATOR_INTERFACE = "org.osgi.framework.BundleActivator"; //$NON-NLS-1$
    /**
     * Project nature id; when the project has this nature, Bundle-ClassPath jars are not checked
     * against bin.includes in build.properties.
     */
    public static final String WEB_NATURE = "com.ibm.wtp.web.WebNature"; //$NON-NLS-1$
    
    /**
     * Used in checkDuplicateClass to cut the extension off a compilation unit name at its last
     * dot, so "Foo.java" becomes "Foo".
     */
    public static final String SEPARATOR = "."; //$NON-NLS-1$
    
    /**
     * The manifest being checked; it supplies the project and is re-read from disk by
     * getHeaderLocation for every header that needs a line number.
     */
    private IFile file;
    private BundleErrorReporter reporter;
    /**
     * Stays null when the model yields no bundle, and then validateContent reports nothing at all.
     */
    private IBundle bundle;
    private IProject project;
    /**
     * True only when fragment.xml exists at the project root; the Fragment-Host header itself has
     * no effect on this flag.
     */
    private boolean fragment = false;
    
    /**
     * Set from the single Bundle-SymbolicName value and passed to the registry scans so the
     * project's own bundle is left out of the lists of bundles and exported packages; it stays
     * empty if the header is blank, missing, or parses to more than one element.
     */
    private String projectID = ""; //$NON-NLS-1$
    /**
     * Set only by validateFragmentHost once the named host resolves to a non-fragment model; while
     * it is null, the host-conflict checks for Export-Package, Import-Package and Require-Bundle
     * are skipped.
     */
    private String hostBundleId = null;
    
    /**
     * Lazily built caches, each filled once on first request and reused for the rest of this
     * validator's life, including when building them failed partway.
     */
    private HashMap projectPkgMap = null;
    private Vector provPkgFromRequireBundle = null;
    private Vector importPkgs = null;
    
    /**
     * Each array lists the attribute keys an entry of one header may carry; any other key returned
     * by ManifestElement.getKeys for that header is reported with the unknown-attribute flag.
     */
    private String[] bundleSymbolicNameAttrs = {"singleton"}; //$NON-NLS-1$
    private String[] fragmentHostAttrs =  {"multiple-hosts", "bundle-version"}; //$NON-NLS-1$ //$NON-NLS-2$
    private String[] providePackageAttrs = new String[] {}; 
    private String[] requireBundleAttrs = {"bundle-version", "reprovide", "optional", "require-packages"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    private String[] importPacakgeAttrs = {"specification-version"}; //$NON-NLS-1$
    private String[] exportPackageAttrs = {"specification-version"}; //$NON-NLS-1$
    private String[] bundleVersionAttrs = {}; 
    private String[] bundleClasspathAttrs = {"selection-filter"}; //$NON-NLS-1$
    private String[] importServiceAttrs = {};
    private String[] exportServiceAttrs = {};
    private String[] nativeCodeAttrs = {"processor", //$NON-NLS-1$
    				"osname",  //$NON-NLS-1$
    				"osversion",  //$NON-NLS-1$
    				"selection-filter",  //$NON-NLS-1$
    				"language"}; //$NON-NLS-1$
    
    private String[] bundleActivator = {};
    
    /**
     * Constructor
     * @param file the IFile of MANIFEST.MF
     * @param reporter error reporter
     */
    public BdeManifestValidator(IFile file, BundleErrorReporter reporter) {
        super();
        this.file = file;
        this.reporter = reporter;
        // Must run here, before any validate call, because every check reads bundle, project and
        // fragment.
        initialize();
    }
    
    private void initialize() {
        WorkspaceBundleModel model = new WorkspaceBundleModel(file);
        // The bundle is read once and kept; every later header lookup goes through it rather than
        // through the model, which is disposed right after.
        model.load();
        bundle = model.getBundle();
        model.dispose();
        project = file.getProject();    
        // The only place the fragment flag is decided, so a project without fragment.xml is never
        // treated as a fragment, even when its manifest has a Fragment-Host header.
        fragment = isFileExist("fragment.xml"); //$NON-NLS-1$
    }
    
    /**
     * MF validator main entry
     *
     */
    public void validateContent() {
        if (bundle != null) {
            // validate all headers
            validateBundleSymbolicName(); // sets the projectID used by the later checks
            // Fragment-Host must come before the package and Require-Bundle checks, because it
            // sets hostBundleId, which they use for their host-conflict comparisons.
            validateFragmentHost();
            validateBundleVersion();
            validateBundleActivator();
            validateBundleClasspath();
            validateExportPackage();
            validateImportPackage();
            validateRequireBundle();
            validateProvidePackage();
            validateExportService();
            validateImportService();
            validateNativeCode();
        }
    }

    /**
     * For each Bundle-NativeCode entry, checks the following: every listed library file exists in
     * the project; processor and osname are present and come from the known lists; osversion
     * parses as a range; selection-filter is valid LDAP syntax; language is a known value; and no
     * other attribute keys appear.
     */
    private void validateNativeCode() {
    	String nativeCode = bundle.getHeader("Bundle-NativeCode"); //$NON-NLS-1$
    	if (nativeCode != null) {
    		// The line is found once, so every problem in this header, whatever entry it comes
    		// from, is reported at the same line.
    		int headerPosition = getHeaderLocation(file, "Bundle-NativeCode"); //$NON-NLS-1$
    		ManifestElement[] result = null;
	    	try {
	    		// If the header fails to parse, the BundleException is only logged; nothing goes
	    		// to the reporter, and none of the entries is checked.
	    		result = ManifestElement.parseHeader("Bundle-NativeCode", nativeCode); //$NON-NLS-1$
		    	for (int k = 0; k < result.length; k++) {
		    		// validate all referenced libraries
		    		String filenames = result[k].getValue();
	    	    	// The entry value is split on ';' so that each library path in one entry is
	    	    	// checked separately.
	    	    	StringTokenizer tokenizer = new StringTokenizer(filenames, ";"); //$NON-NLS-1$
		    		// Collects the paths joined by commas, for use in the missing-attribute
		    		// messages; for example, "lib/a.so;lib/b.so" becomes "lib/a.so,lib/b.so".
		    		String libs = ""; //$NON-NLS-1$
	    	    	while(tokenizer.hasMoreTokens()){
	    	    		// This local name hides the file field; the header line was already taken
	    	    		// from the field above, and isFileExist looks in the project, not in this
	    	    		// file.
	    	    		String file = tokenizer.nextToken();
	    	    		if (!libs.equals("")) { //$NON-NLS-1$
	    	    			libs += ","; //$NON-NLS-1$
	    	    		}
	    	    		libs += file;
	    	    		// Paths are resolved relative to the project root and must name an
	    	    		// existing file; a folder of the same name does not count.
	    	    		if (!isFileExist(file)) {
		    				// Invalid value of lib entry {0} in header Bundle-NativeCode entry {1}. Each entry must point to a native lib file in project.  e.g., lib\\abc.dll;lib\\abc.so
		    				String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.FileNotExist", file); //$NON-NLS-1$
		    				reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unknown-resource")); //$NON-NLS-1$
		    			}
		    		}
	    	    	
	    	    	// validate processor entry
	    	    	String[] processValues = result[k].getAttributes("processor"); //$NON-NLS-1$
	    	    	// processor is required; if it is absent or empty, the entry gets one
	    	    	// required-attribute report, and the lookup against the list is skipped.
	    	    	if (processValues == null || processValues.length == 0) {
	    				// Invalid native code header {0}. No processor is specified. 
	    				String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.NativeNoProcessor", libs); //$NON-NLS-1$
	    				reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.required-attribute")); //$NON-NLS-1$
	    	    	} else {
	    	    		// Accepted names are the union of the processor types and their aliases;
	    	    		// the match is exact and case sensitive, because it is a String HashSet
	    	    		// lookup.
	    	    		HashSet set = new HashSet(Arrays.asList(NativeCodeAttributeValues.PROCESSOR_TYPES));
	    	    		set.addAll(Arrays.asList(NativeCodeAttributeValues.ADDITIONAL_PROCESSOR_ALIASES));
	    	    		
	    	    		for (int i = 0; i < processValues.length; i++) {
	    	    			if (!set.contains(processValues[i])) {
	    	    				// Invalid processor name {0} in Bundle-NativeCode header. 
	    	    				String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.NativeInvalidProcessor", processValues[i]);	//$NON-NLS-1$							
	    	    				reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unknown-attribute-value")); //$NON-NLS-1$
	    	    			}	    	    			
	    	    		}
	    	    	}

	    	    	// validate osname entry
	    	    	String[] osNameValues = result[k].getAttributes("osname"); //$NON-NLS-1$
	    	    	// osname follows the same rule as processor: required, and checked against the
	    	    	// union of OS types and aliases.
	    	    	if (osNameValues == null || osNameValues.length == 0) {
		    	    	// Invalid native code header {0}. No osname is specified. 
		    	    	String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.NativeNoOSName", libs); //$NON-NLS-1$
		    	    	reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.required-attribute")); //$NON-NLS-1$
	    	    	} else {
	    	    		HashSet set = new HashSet(Arrays.asList(NativeCodeAttributeValues.OS_TYPES));
	    	    		set.addAll(Arrays.asList(NativeCodeAttributeValues.ADDITIONAL_OS_ALIASES));

	    	    		for (int i = 0; i < osNameValues.length; i++) {
	    	    			if (!set.contains(osNameValues[i])) {
	    	    				// Invalid os name {0} in Bundle-NativeCode header.
	    	    				String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.NativeInvalidOSName", osNameValues[i]);	//$NON-NLS-1$							
	    	    				reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unknown-attribute-value")); //$NON-NLS-1$
	    	    			}	    	    			
	    	    		}
	    	    	}

	    	    	// validate osversion entry 
	    	    	String osVersionValue = result[k].getAttribute("osversion"); //$NON-NLS-1$
	    	    	// osversion is optional; when present, it must pass isValidVersionRange, so a
	    	    	// single version such as "5.1" is accepted as well as a bracketed range.
	    	    	if (osVersionValue != null) {
	    	    		if (!isValidVersionRange(osVersionValue)) {
	    	    			// Invalid os version specification {0} in header Bundle-NativeCode.
	    	    			String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.NativeInvalidOSVersion", osVersionValue); //$NON-NLS-1$
	    	    			reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.manifest-syntax")); //$NON-NLS-1$
	    	    		}
	    	    	}

	    	    	// validate selection-filter: take a value of selection-filter =ldap filter. Assume filter can be empty.
	    	    	String filterValue = result[k].getAttribute("selection-filter"); //$NON-NLS-1$
	    	    	if (filterValue != null) {
	    	    		// The filter object is created only to test the syntax and is then
	    	    		// dropped; the parser's own message becomes the second argument of the
	    	    		// report.
	    	    		BundleContext context = BdeEclipsePlugin.getBundleContext();
	    	    		try {
							context.createFilter(filterValue);
						} catch (InvalidSyntaxException e) {
							// Invalid selection-filter value {0} in Bundle-NativeCode header.  {1}
		    				String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.NativeInvalidFilter", new String[] {filterValue, e.getMessage()}); //$NON-NLS-1$
		    				reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.manifest-syntax")); //$NON-NLS-1$
						}
	    	    	}

	    	    	// validate language 
	    	    	String[] langValues = result[k].getAttributes("language"); //$NON-NLS-1$
	    	    	// language is optional; accepted values are the second element of each row of
	    	    	// the language table, compared exactly.
	    	    	if (langValues != null && langValues.length > 0) {
	    	    		
	    	    		HashSet set = new HashSet();
	    	    		for (int i=0; i<NativeCodeAttributeValues.LANGUAGES.length; i++) {
	    	    			set.add(NativeCodeAttributeValues.LANGUAGES[i][1]);
	    	    		}
	    	    		for (int i = 0; i < langValues.length; i++) {
	    	    			if (!set.contains(langValues[i])) {
	    	    				// Invalid language name {0} in Bundle-NativeCode header.  
	    	    				String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.NativeInvalidLanguage", langValues[i]); //$NON-NLS-1$
	    	    				reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unknown-attribute-value")); //$NON-NLS-1$
	    	    			}
	    	    		}
	    	    	}

	    	    	// validate other attribute keys  
	    	    	Enumeration attrNames = result[k].getKeys(); 
	    	    	// This key check runs for every entry, so one unknown key repeated in three
	    	    	// entries gives three reports.
	    	    	if (attrNames != null) {
	    	    		HashSet valid = new HashSet(Arrays.asList(nativeCodeAttrs));
	    	    		while (attrNames.hasMoreElements()) {
	    	    			String att = (String) attrNames.nextElement();
	    	    			if (!valid.contains(att)) {
	    	    				// Unspecified attribute {0} in header Bundle-NativeCode
	    	    				String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.UnknownAttribute", att); //$NON-NLS-1$
	    	    				reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unknown-attribute")); //$NON-NLS-1$
	    	    			}
	    	    		}
	    	    	}
		    	}
	    	} catch (BundleException e) {
	    		// Logged only; a parse failure here is never shown to the user as a manifest
	    		// problem.
	    		BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
	    	}
    	}
    }
    
    /**
     * Returns true only for an existing IFile found relative to the project root. It is used for
     * native libraries, Bundle-ClassPath entries and the fragment.xml test.
     */
    boolean isFileExist(String filename) {
		IResource resource = project.findMember(filename);
		if (resource != null && resource instanceof IFile && resource.exists()) {
			return true;
		}
		return false;
    }
    
    /**
     * The folder counterpart of isFileExist; Bundle-ClassPath uses it to accept entries that are
     * directories in the project.
     */
    boolean isDirectoryExist(String directory) {
    	IResource resource = project.findMember(directory);
    	if (resource != null && resource instanceof IFolder && resource.exists()) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Each Import-Service name must appear among the Export-Service values of the other active
     * plug-ins; any name that does not is reported as unresolved.
     */
    private void validateImportService() {
    	String imports = bundle.getHeader("Import-Service"); //$NON-NLS-1$
    	if (imports != null) {
    		int position = getHeaderLocation(file, "Import-Service"); //$NON-NLS-1$
    		ManifestElement[] elements = null;
    		// Built before parsing and only once per call, because it reads the manifest of every
    		// other active plug-in from disk.
    		Vector allservices = getAvailableExportedServices();
    		try {
    			elements = ManifestElement.parseHeader("Import-Service", imports); //$NON-NLS-1$
    			for (int i = 0; i < elements.length; i++) {
    				String serviceName = elements[i].getValue();		
    				// The match is an exact string compare against the collected names; no version
    				// or attribute is taken into account.
    				if (!allservices.contains(serviceName)) {
    					// The service name {0} cannot be resolved.  Make sure that it exists in its manifest export-service header.
			            String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.ServiceNotExported", serviceName); //$NON-NLS-1$
			            reporter.report(message, position, CompilerFlags.getFlag(project, "compiler.p.unresolved-reference")); //$NON-NLS-1$
    				}
    			}    			
    		} catch(BundleException e) {
    			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
    		}
    	}
    }
    
    /**
     * Walks the active plug-in models, skips models without an id and the one whose id equals
     * projectID, and reads the Export-Service header of each remaining bundle location.
     */
    private Vector getAvailableExportedServices() {
    	IPluginModelBase[] models = PluginRegistry.getActiveModels();
    	Vector services = new Vector();
    	for (int i=0; i < models.length; i++) {
    		if (models[i].getPluginBase().getId() != null && !models[i].getPluginBase().getId().equals(projectID)) {
                BundleDescription bd = models[i].getBundleDescription();
    			if (bd != null) {	
    				getExportedServicesFromPlugin(bd.getLocation(), services);
    			}	
    		}	
    	} 
    	return services;
    }
    
    /**
     * Reads META-INF/MANIFEST.MF under the given location and appends each Export-Service value to
     * services. The location is treated as a directory, so for a bundle packed as a jar the open
     * fails and that bundle adds nothing.
     */
    private void getExportedServicesFromPlugin(String loc, Vector services) {
        File file = null;
        FileInputStream in = null;
        Manifest manifest = null;
        Object exportedServicesAttr = null;

        try {
        	file = new File(loc, "META-INF/MANIFEST.MF"); //$NON-NLS-1$
			if (file != null) {
	        	in = new FileInputStream(file);
	        	if (in != null) {
	        		manifest = new Manifest(in);
	        		exportedServicesAttr = manifest.getMainAttributes().getValue("Export-Service"); //$NON-NLS-1$
	        	}
			}
			// A blank Export-Service header adds nothing and is not parsed.
			if (exportedServicesAttr != null && !((String)exportedServicesAttr).trim().equals("")) { //$NON-NLS-1$
	    		ManifestElement[] elements = ManifestElement.parseHeader("Export-Service", (String)exportedServicesAttr); //$NON-NLS-1$
	    		for (int i = 0; i < elements.length; i++) {
					services.add(elements[i].getValue());
	    		}
			}		
		} catch (FileNotFoundException e) {
    		// For jared bundles, just ignore.  if jared jar is there, service name cannot be validated
		} catch (IOException e) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
		} catch (BundleException e) {
    		BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
    	} finally {
    		// The stream is closed here whether reading succeeded, failed, or found no header, and
    		// a failure to close is only logged.
    		if (in != null) {
    			try {
    				in.close();
    			} catch (IOException e) {
    				BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
    			}
    		}
    	}
    }

    /**
     * Each Export-Service name must resolve to a type on the project classpath. That type must be
     * an interface outside the default package and must have a concrete implementor visible to
     * this bundle. The checks run in that order, and the first one to fail produces the report for
     * that name.
     */
    private void validateExportService() {
    	String exports = bundle.getHeader("Export-Service"); //$NON-NLS-1$
    	if (exports != null) {
    		int position = getHeaderLocation(file, "Export-Service"); //$NON-NLS-1$
    		ManifestElement[] elements = null;
    		try {
    			elements = ManifestElement.parseHeader("Export-Service", exports); //$NON-NLS-1$
    			for (int i = 0; i < elements.length; i++) {
    				String name = elements[i].getValue();
    				IType type = JavaModelInterface.getJavaModelInterface().findTypeOnClasspath(name, project, 7);
    				if (type == null || !type.exists()) {
    					// Provided interface name {0} does not exist
    		            String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.ServiceNotExist", name); //$NON-NLS-1$
    		            reporter.report(message, position, CompilerFlags.getFlag(project, "compiler.p.unresolved-reference")); //$NON-NLS-1$
    				} else {
    					try {
							if (!type.isInterface()) {
								// Error specified interface name {0} is not an interface.
								String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.ServiceNotInterface", name); //$NON-NLS-1$
								reporter.report(message, position, CompilerFlags.getFlag(project, "compiler.p.invalid-reference")); //$NON-NLS-1$
								// A class named as a service gets only this report; the
								// default-package and implementation checks are skipped for it.
								continue;
							}
						} catch (JavaModelException e) {
						}
    					// If the interface test above threw, execution reaches this point, so the
    					// type is then handled as though it were an interface.
    					if (type.getPackageFragment().isDefaultPackage()) {
    						// Warning, you cannot export interfaces in the default package. 
    						String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.ServiceInDefaultPkg", name); //$NON-NLS-1$
    						reporter.report(message, position, CompilerFlags.getFlag(project, "compiler.p.invalid-reference")); //$NON-NLS-1$
    					} else {
    						// an implementation of the service interface must be visible to this project
    						if (!isValidExporteServiceInterface(type)) {
    							// Error service {0} has no implementation in this project
    							String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.ServiceNoImplementation", name); //$NON-NLS-1$
    							reporter.report(message, position, CompilerFlags.getFlag(project, "compiler.p.invalid-reference")); //$NON-NLS-1$
    						}
    					}
    				}	
    			}    			
    		} catch(BundleException e) {
    			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
    		}
    	}
    }
    
    /**
     * Asks JavaModelInterface for every implementor of the interface, then delegates to isInScope;
     * the result is true when at least one implementor qualifies.
     */
    boolean isValidExporteServiceInterface(IType inter) {
        JavaModelInterface intf = getJavaModelInterface();
        IType[] implementors = intf.getImplementorsOf(inter, project, 7);
        return isInScope(implementors);
    }
    
    /**
     * Returns true for the first type that isValidServiceClass accepts and whose package is a
     * project package, a package listed in Import-Package, or a package exported by a bundle in
     * Require-Bundle. It returns false for an empty array or when no type qualifies.
     */
    boolean isInScope(IType[] types) {
    	HashMap projectPackageMap = getProjectPackages();
    	Vector importPackages = getImportPackages();
    	Vector providePackages = getProvidePackagesFromRequireBundles();
        // the class must be in a project package, an imported package or a package provided by a required bundle
    	for (int i = 0; i < types.length; i++) {
    		IType implClass = types[i];
        	if (isValidServiceClass(implClass)) {
	        	// Only the package name is compared, so a class from a different bundle that
	        	// shares a package name with this project still counts as in scope.
	        	String packageName = implClass.getPackageFragment().getElementName();
	        	if (projectPackageMap.containsKey(packageName)) {
	        		return true;
	        	} else if (importPackages.contains(packageName)) {
	        		return true;
	        	} else if (providePackages.contains(packageName)) {
	        		return true;
	        	}
        	}
    	}
        return false;
    }
    
    /**
     * Gathers the export names of each bundle listed in Require-Bundle, found through the PDE
     * model manager; names with no model or no bundle description add nothing. The Vector is
     * cached, so the first call decides its contents for the rest of the run.
     */
    private Vector getProvidePackagesFromRequireBundles() {
     	if (provPkgFromRequireBundle == null) {
    		provPkgFromRequireBundle = new Vector();
    		if (bundle != null) {
    			String requiredBundles = bundle.getHeader("Require-Bundle"); //$NON-NLS-1$
    			if (requiredBundles != null) {
    				try {
	    				ManifestElement[] result = ManifestElement.parseHeader("Require-Bundle", requiredBundles); //$NON-NLS-1$
	    				for(int i=0; i< result.length; i++) {
	    					String name = result[i].getValue();
	    					IPluginModelBase model = PDECore.getDefault().getModelManager().findModel(name);
	    					if (model != null) {
	    						BundleDescription descrip = model.getBundleDescription();
	    						if (descrip != null) {
			    					ExportPackageDescription[] packages = descrip.getExportPackages();
			    					for (int j = 0; j<packages.length; j++) {
			    						provPkgFromRequireBundle.add(packages[j].getName());
			    					}
	    						}
	    					}
	    				}
    				} catch (BundleException e) {
    					BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
    				}
    			}
    		}
    	}    
     	return provPkgFromRequireBundle;
    }
    
    /**
     * Caches the plain package names from Import-Package; attributes such as specification-version
     * are dropped, and a parse failure leaves the cache empty but still cached.
     */
    private Vector getImportPackages() {
    	if (importPkgs == null) {
    		importPkgs = new Vector();
    		if (bundle != null) {
    			String importPackages = bundle.getHeader("Import-Package"); //$NON-NLS-1$
    			if (importPackages != null) {
    				try {
	    				ManifestElement[] elements = ManifestElement.parseHeader("Import-Package", importPackages); //$NON-NLS-1$
	    				for (int i = 0; i < elements.length; i++) {
	    					importPkgs.add(elements[i].getValue());
	    				}
	    			} catch (BundleException e) {
	    				BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
	    			}	
    			}
    		}
    	}              
        return importPkgs;
    }
    
    /**
     * Accepts a type only when its package is not the default package and its flags do not include
     * abstract; a failure to read the flags rejects it.
     */
    boolean isValidServiceClass(IType implClass) {
    	if ((implClass.getPackageFragment().isDefaultPackage())) {
    		return false;
    	} else {
    		try {
				if (!Flags.isAbstract(implClass.getFlags())) {
					return true;
				}
			} catch (JavaModelException e) {
			}
    	}
    	return false;
    }
    
    /**
     * validate Bundle-SymbolicName header
     *
     */
    private void validateBundleSymbolicName() {
        // Checks that Bundle-SymbolicName is present, records its single value as projectID, and
        // then checks its attribute keys and characters.
        String id = bundle.getHeader("Bundle-SymbolicName"); //$NON-NLS-1$
        // A missing or blank header gets a plain warning rather than a flag-controlled report, and
        // projectID keeps its previous value.
        if (id != null && !id.trim().equals("")) { //$NON-NLS-1$
            try {
                ManifestElement[] result = ManifestElement.parseHeader("Bundle-SymbolicName", id); //$NON-NLS-1$
                // More than one element, for example "a, b", gets no report here and leaves
                // projectID unset.
                if (result.length == 1) {
	                projectID = result[0].getValue();
	                Enumeration e = result[0].getKeys();
	                if (e != null) {
	                	int position = getHeaderLocation(file, "Bundle-SymbolicName"); //$NON-NLS-1$
	                	ManifestElement element = null;
	                	// Only "singleton" is allowed as an attribute key on this header.
	                	HashSet valid = new HashSet(Arrays.asList(bundleSymbolicNameAttrs));
	                	while (e.hasMoreElements()) {
	                		String key  = (String) e.nextElement();
	                		if (!valid.contains(key)) {
	                			// Unspecified attribute {0} in header Bundle-SymbolicName
	        		            String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.UnknownAttribute", key); //$NON-NLS-1$
	        		            reporter.report(message, position, CompilerFlags.getFlag(project, "compiler.p.unknown-attribute")); //$NON-NLS-1$
	                		}
	                	}
	                }
	                // Only letters, digits, '_' and '.' are allowed; for example, "my.bundle-1"
	                // fails at the '-', and the break means the name is reported once however many
	                // bad characters it holds.
	                for (int i = 0; i < projectID.length(); i++) {
	                	char c = projectID.charAt(i);
	                	if (!Character.isLetterOrDigit(c) && (c != '_') && (c != '.')) {
	                    	int headerpostion = getHeaderLocation(file, "Bundle-SymbolicName"); //$NON-NLS-1$
	                		String msg = BdeEclipsePlugin.getResourceString("BdeManifestValidator.InvalidSymbolicName"); //$NON-NLS-1$
	                		reporter.report(msg, headerpostion, CompilerFlags.getFlag(project, "compiler.p.manifest-syntax")); //$NON-NLS-1$
	                		break;
	                	}
	                }
                }
            } catch (BundleException e) {
                // Unlike the other checks, a parse failure here goes to the PDE core log.
                PDECore.logException(e);
            }
        } else {
        	// getHeaderLocation returns 1 when the header is absent, so a missing symbolic name is
        	// reported at the first line.
        	int headerPosition = getHeaderLocation(file, "Bundle-SymbolicName"); //$NON-NLS-1$
            String message = BdeEclipsePlugin.getResourceString("BdeManifestValidator.NoSymbolicName");//$NON-NLS-1$
            // Bundle-SymbolicName header is required for all bundle projects.  The header contains an
            // OSGi Bundle name followed by optional OSGi Directive (name=value) separated by semicolons.
            reporter.reportWarning(message, headerPosition);
        }
    }
    
    /**
     * validate Fragment-Host header
     *
     *
     */
    private void validateFragmentHost() {
    	String hosts = bundle.getHeader("Fragment-Host"); //$NON-NLS-1$
        if (hosts != null) {
            int headerPosition = getHeaderLocation(file, "Fragment-Host"); //$NON-NLS-1$
            ManifestElement[] elements = null;
            if (!fragment) {
                // The Fragment-Host header can only be specified for fragments.
                String msg = BdeEclipsePlugin.getResourceString("BdeManifestValidator.NotFragment"); //$NON-NLS-1$
                reporter.reportWarning(msg, headerPosition);
            } else {
	            try {
	                elements = ManifestElement.parseHeader("Fragment-Host", hosts); //$NON-NLS-1$
		            // Only a single-element header is checked; zero or several elements are passed
		            // over silently.
		            if (elements.length == 1) {
		            	String name = elements[0].getValue();
		            	// The map excludes this project's own id, so a fragment naming itself as
		            	// host is reported as not available.
		            	HashMap bundles = getAvailableBundles(projectID);
		            	if (!bundles.containsKey(name)) {
		            		// Host bundle name {0} not available in PDE bundle list.
		                    String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.HostNotExistPDE", name); //$NON-NLS-1$
		                    reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unresolved-reference")); //$NON-NLS-1$
		            	} else {
		            		IPluginModelBase model = (IPluginModelBase) bundles.get(name);
		            		// Plug-in models implement IPluginModel and fragment models do not,
		            		// which is how a fragment host is told apart.
		            		if (!(model instanceof IPluginModel)) {
		            			// Fragment cannot be the host of another fragment.
			                    String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.HostIsFragment", name); //$NON-NLS-1$
			                    reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.invalid-reference")); //$NON-NLS-1$
		            		} else {
		            			// The host's declared version is checked against the
		            			// bundle-version range; for example, host 1.2.0 with
		            			// "[1.0.0,1.2.0)" is outside the range and reported, while "1.0.0"
		            			// alone means 1.0.0 or higher and is accepted.
		            			String version = model.getPluginBase().getVersion();
			    	            String specified = elements[0].getAttribute("bundle-version"); //$NON-NLS-1$
			    	            if (specified != null) {
		            				if (!isValidVersionRange(specified)) {
		            					// Invalid Version Range {0} in Fragement-Host header
		            					String msg = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.InvalidFormatInBundleVersion", name); //$NON-NLS-1$
			                    		reporter.report(msg, headerPosition, CompilerFlags.getFlag(project, "compiler.p.manifest-syntax")); //$NON-NLS-1$
		            				} else {
		                	            Version v = new Version(version);
		                	            VersionRange range = new VersionRange(specified);
		                	            if (!range.isIncluded(v)) {
		                	            	// Current version {0} is not in specified range {1} for host {2} available in PDE list
		                    		        String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.BundleRangeInvalidInBundleVersion", name); //$NON-NLS-1$
		                    		        reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unresolved-reference")); //$NON-NLS-1$
		                	            }
		            				}
			    	            }
			    	            // Recorded whenever the host is a plug-in, even after a version
			    	            // problem was reported, and before validateFragmentClasses, which
			    	            // reads it.
			    	            hostBundleId = name;		
			    	            validateFragmentClasses(headerPosition, reporter);
		            		}
		            	}
		            	// Attribute keys are checked for the single element whether or not the
		            	// host was found; the allowed keys are multiple-hosts and bundle-version.
		            	Enumeration e = elements[0].getKeys();
		                if (e != null) {
		                	ManifestElement element = null;
		                	HashSet valid = new HashSet(Arrays.asList(fragmentHostAttrs));
		                	while (e.hasMoreElements()) {
		                		String key  = (String) e.nextElement();
		                		if (!valid.contains(key)) {
		                			// Unspecified attribute {0} in header Fragment-Host.
		        		            String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.UnknownAttribute", key); //$NON-NLS-1$
		        		            reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unknown-attribute")); //$NON-NLS-1$
		                		}
		                	}
		                }
		            } 
	            } catch(BundleException e) {
	    			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
	    		}
            }
        } else {
            if (fragment) {
                // Fragment-Host header is required for all fragment bundles.
            	int headerPosition = 1;
                String msg = BdeEclipsePlugin.getResourceString("BdeManifestValidator.HostNeeded"); //$NON-NLS-1$
                reporter.reportWarning(msg, headerPosition);
            }
        }        	
    }
    
    /**
     * Collects the package fragments that the host bundle makes visible to this project and
     * indexes them by name. Each project package with the same name is then handed to
     * checkDuplicateClass, so only packages split between host and fragment are searched.
     */
    private void validateFragmentClasses(int headerLocation, BundleErrorReporter reporter) {
    	
		// Reads hostBundleId, so it may only be called after that field has been set.
		IPluginModelBase model = PDECore.getDefault().getModelManager().findModel(hostBundleId);
		IPluginModelBase base[] = new IPluginModelBase[] {model};
    	HashMap hostPkgMap =  new HashMap();
		try {
			IPackageFragment[] packages = PluginJavaSearchUtil.collectPackageFragments(base, JavaCore.create(project), true);
			for (int i = 0; i < packages.length; i++) {
				hostPkgMap.put(packages[i].getElementName(), packages[i]);	
			}
	    	HashMap fragmentPkgMap = getProjectPackages();
	    	Set pkgs = fragmentPkgMap.keySet();
	    	for(Iterator iter = pkgs.iterator(); iter.hasNext();) {
	    		String name = (String)iter.next();
	    		if (hostPkgMap.containsKey(name)) {
	    			checkDuplicateClass((IPackageFragment)hostPkgMap.get(name), (IPackageFragment)fragmentPkgMap.get(name), headerLocation, reporter);
	    		}   		
	    	}
		} catch (JavaModelException e) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
		}
    }
    
    /**
     * For each compilation unit in the fragment's package, reports a conflict when the host
     * package holds a compilation unit of the same file name or a class file of the same simple
     * name. For example, Foo.java in the fragment matches Foo.java or Foo.class in the host.
     */
    private void checkDuplicateClass(IPackageFragment hostPkg, IPackageFragment frgmtPkg, int headerLocation, BundleErrorReporter reporter) {
		try {
			ICompilationUnit[] units = frgmtPkg.getCompilationUnits();
			for (int j = 0; j < units.length; j++) {
				boolean overlap = false;
				String unit = units[j].getElementName(); // .java
				// Cuts at the last dot, so "Foo.java" gives "Foo"; class files in the fragment
				// package are not looked at.
				String clazz = unit.substring(0, unit.lastIndexOf(SEPARATOR));
				if (hostPkg.getCompilationUnit(unit).exists()) {
					overlap = true;
				} else if (hostPkg.getClassFile(clazz + ".class").exists()){ //$NON-NLS-1$
					overlap = true;
				}
				if (overlap) {
					// Host bundle and fragment both contain class {0}
					String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.HostConflictClass", (hostPkg.getElementName() + "." + clazz)); //$NON-NLS-1$ //$NON-NLS-2$
					reporter.report(message, headerLocation, CompilerFlags.getFlag(project, "compiler.p.invalid-fragment-reference")); //$NON-NLS-1$
				}
			}
		} catch (JavaModelException e) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e);	 //$NON-NLS-1$
		}
    }
    
    /**
     * validate Provide-Package header
     * Packages listed must exist in the project, be imported, or be
     * provided by a required bundle.
     * 
     */
    private void validateProvidePackage() {
        // Each Provide-Package value other than "." must be a project package, an imported
        // package, or a package exported by a required bundle; anything else is reported as
        // unresolved.
        String providedPkgAttr = bundle.getHeader("Provide-Package"); //$NON-NLS-1$
        if (providedPkgAttr != null) {
        	int headerPosition = getHeaderLocation(file, "Provide-Package"); //$NON-NLS-1$
        	HashMap projectPkgMap = getProjectPackages();
        	Vector importPkgs = getImportPackages();
        	Vector providePkgs = getProvidePackagesFromRequireBundles();
        	importPkgs.addAll(providePkgs);
        	ManifestElement[] elements = null;
        	try {
        		elements= ManifestElement.parseHeader("Provide-Package", providedPkgAttr); //$NON-NLS-1$
        		for (int i = 0; i < elements.length; i++) {
	                String providedPkg = elements[i].getValue();
	                // "." entries are skipped without any check.
	                if (providedPkg.equals(".")) { //$NON-NLS-1$
	                	continue;
	                }
	                if (!projectPkgMap.containsKey(providedPkg) && !importPkgs.contains(providedPkg)) {
	                	// Provided package name {0} cannot be resolved. Make sure that it exists in the project or is imported with imports in the manifest file.
			            String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.NotExistInProject", providedPkg); //$NON-NLS-1$
			            reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unresolved-reference")); //$NON-NLS-1$
	                }
	            }
        	} catch (BundleException e) {
        		BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
        	}            
        }    	
    }
    
    /**
     * validate Require-Bundle header
     * Specified bundles must exist and must not be fragments.
     * 
     */
    private void validateRequireBundle() {
	    // Each Require-Bundle entry must name another active bundle that is a plug-in rather than
	    // a fragment. Any bundle-version must be a valid range that includes that bundle's
	    // version, and in a fragment it must equal the host's range for the same bundle. Attribute
	    // keys are limited to requireBundleAttrs.
	    String requiredBundles = bundle.getHeader("Require-Bundle"); //$NON-NLS-1$
        if (requiredBundles != null) {
        	int headerPosition = getHeaderLocation(file, "Require-Bundle"); //$NON-NLS-1$
        	ManifestElement[] elements = null;
        	
        	// Built without this project's id, so a bundle that requires itself is reported as not
        	// available.
        	HashMap bundles = getAvailableBundles(projectID);
        	try {
        		elements = ManifestElement.parseHeader("Require-Bundle", requiredBundles); //$NON-NLS-1$
        		for (int i = 0; i < elements.length; i++) {
        			String id = elements[i].getValue();
        			if (!bundles.containsKey(id)) {
        				// Required bundle name {0} not available in PDE bundle list.
			            String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.NotExistPDE", id); //$NON-NLS-1$
			            reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unresolved-reference")); //$NON-NLS-1$
        			} else {
        				IPluginModelBase model = (IPluginModelBase) bundles.get(id);
        				if (!(model instanceof IPluginModel)) {
        					// Cannot be specified as a required bundle because it is a fragment
			            	String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.IsFragment", id); //$NON-NLS-1$
			            	reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.invalid-reference")); //$NON-NLS-1$
        				} else {
            	            String version = model.getPluginBase().getVersion();
            	            String specified = elements[i].getAttribute("bundle-version"); //$NON-NLS-1$
            	            if (specified != null) {
            					if (!isValidVersionRange(specified)) {
                					// Invalid Version Range {0} in Require-Bundle header
                					String msg = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.InvalidFormatInBundleVersion", id); //$NON-NLS-1$
	                        		reporter.report(msg, headerPosition, CompilerFlags.getFlag(project, "compiler.p.manifest-syntax")); //$NON-NLS-1$
	                        		// continue, here and after the range mismatch below, also
	                        		// skips the fragment conflict check and the attribute key
	                        		// check for this entry.
	                        		continue;
            					} else {
            	                    Version v = new Version(version);
                    	            VersionRange range = new VersionRange(specified);
                    	            if (!range.isIncluded(v)) {
                    	            	// Current version {0} is not in specified range {1} for host {2} available in PDE list.  
                        		        String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.BundleRangeInvalidInBundleVersion", id); //$NON-NLS-1$
                        		        reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unresolved-reference")); //$NON-NLS-1$
                        		        continue;
                    	            }
            	            	} 
            	            } 
            	            
            	            // Only reached for fragments whose host resolved; the host's own
            	            // requirement on the same bundle is looked up by name through find.
            	            if (fragment && hostBundleId != null) {
            	            	BundleDescription hostDescrp = PDECore.getDefault().getModelManager().findModel(hostBundleId).getBundleDescription();
            	            	if (hostDescrp != null) {
            	            		BundleSpecification requireSpec = (BundleSpecification) find(hostDescrp.getRequiredBundles(), id);
            	            		if (requireSpec != null) {
		                	            VersionRange range = new VersionRange(specified);
		                	            VersionRange requireRange = requireSpec.getVersionRange();
		                	            // VersionRange equality is used, so for example
		                	            // "[1.0,2.0)" on the fragment against "1.0" on the host
		                	            // counts as a conflict.
		                	            if (!requireRange.equals(range)) {
		                	            	// Host bundle and fragment specify conflicting required bundle {0}
		                    		        String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.HostConflictRequireBundle", id); //$NON-NLS-1$
		                    		        reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.invalid-fragment-reference")); //$NON-NLS-1$
		                	            }
            	            		}
            	            	}
            	            }
            			}
        			}
	                // Runs even for unresolved or fragment ids, so unknown keys are reported for
	                // every entry that did not hit one of the continue statements above.
	                Enumeration e = elements[i].getKeys();
	                if (e != null) {
	                	ManifestElement element = null;
	                	HashSet valid = new HashSet(Arrays.asList(requireBundleAttrs));
	                	while (e.hasMoreElements()) {
	                		String key  = (String) e.nextElement();
	                		if (!valid.contains(key)) {
	                			// Unspecified attribute {0} for Require-Bundle entry {1}
	        		            String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.UnknownAttributeFor", new String[]{key, id}); //$NON-NLS-1$
	        		            reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unknown-attribute")); //$NON-NLS-1$
	                		}
	                	}
	                }
        		}            			
			} catch (BundleException e) {
				BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
			}
        }   
    }

    
    /**
     * Maps the id of every active plug-in model to its model, skipping models with no id and the
     * given id; if two models share an id, the later one in the registry order replaces the
     * earlier.
     */
    static protected HashMap getAvailableBundles(String selfProjectId) {
    	HashMap bundles = new HashMap();
    	IPluginModelBase[] models = PluginRegistry.getActiveModels();
    	for (int i=0; i < models.length; i++) {
			IPluginBase base = models[i].getPluginBase();
			if (base.getId() != null && !base.getId().equals(selfProjectId)) {
				bundles.put(base.getId(), models[i]);
			}	
    	} 
    	return bundles;
    }
    
    /**
     * Each Import-Package name must be exported by some other active bundle. A
     * specification-version, if given, must be well formed and no higher than the exporter's
     * version, and in a fragment the version range must equal the host's import of the same
     * package.
     */
    private void validateImportPackage() {
        String imports = bundle.getHeader("Import-Package"); //$NON-NLS-1$
        if (imports != null) {
            int position = getHeaderLocation(file, "Import-Package"); //$NON-NLS-1$
            ManifestElement[] elements = null;
            HashMap exportedPackages = getAvailableExportedPackages(projectID);
	        try {
	        	elements= ManifestElement.parseHeader("Import-Package", imports); //$NON-NLS-1$
	        	for (int i = 0; i < elements.length; i++) {
	        		String packageName = elements[i].getValue();
	        		// Lookup is by exact package name in the map of exporters, which holds one
	        		// exporter per name.
	        		if (!exportedPackages.containsKey(packageName)) {
	        			// Imported package name {0} cannot be resolved.  Make sure that it is exported in its manifest export-package header.
			            String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.PackageNotExported", packageName); //$NON-NLS-1$
			            reporter.report(message, position, CompilerFlags.getFlag(project, "compiler.p.unresolved-reference")); //$NON-NLS-1$
	        		} else {
	        			ExportPackageDescription spec = (ExportPackageDescription) exportedPackages.get(packageName);
		                String specAttr = elements[i].getAttribute("specification-version"); //$NON-NLS-1$
		                if (specAttr != null) {
		                	// The attribute is a minimum; for example, an exporter at 1.0.0 with
		                	// "1.2" fails compareTo and is reported, while an exporter without a
		                	// version is not compared.
		                	if (!isValidVersion(specAttr)) {
		                		// Import package version for {0} is in incorrect format.
	                    		String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.SpecificationVersionInvalidFormat", packageName); //$NON-NLS-1$
	                    		reporter.report(message, position, CompilerFlags.getFlag(project, "compiler.p.manifest-syntax")); //$NON-NLS-1$
	                    		// Both continue statements also skip the fragment conflict and
	                    		// attribute key checks for this entry.
	                    		continue;
		                	} else if (spec.getVersion() != null && (spec.getVersion().compareTo(new Version(specAttr)) < 0)) {
		                		// The exporting bundle does not provide the minimum specified package version {0}.
                		        String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.SpecificationVersionNotInRange", packageName); //$NON-NLS-1$
                		        reporter.report(message, position, CompilerFlags.getFlag(project, "compiler.p.unresolved-reference")); //$NON-NLS-1$
                		        continue;
		                	} 
		                }
		                
		                // Compares the fragment's range, built from its specification-version,
		                // with the host's range for the same package; any difference is reported
		                // as a fragment conflict.
		                if (fragment && hostBundleId != null) {
    	            		BundleDescription hostDescrp = PDECore.getDefault().getModelManager().findModel(hostBundleId).getBundleDescription();
		                	if (hostDescrp != null) {
    		                    ImportPackageSpecification pack = (ImportPackageSpecification) find(hostDescrp.getImportPackages(), packageName);
		            	        if (pack != null) {
	                	            VersionRange fragVersion = new VersionRange(specAttr);
	                	            VersionRange hostVersion = pack.getVersionRange();
	                	            if (!hostVersion.equals(fragVersion)) {
	                	            	// Host bundle and fragment both import package {0} ; version range is {1} for host and {2} for fragment
	                    		        String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.HostConflictImport", packageName); //$NON-NLS-1$
	                    		        reporter.report(message, position, CompilerFlags.getFlag(project, "compiler.p.invalid-fragment-reference")); //$NON-NLS-1$
	                	            }		
		                		}
	            	        }
		                }
	        		}
	                // validate other attributes besides version
	                Enumeration e = elements[i].getKeys();
	                if (e != null) {
	                	ManifestElement element = null;
	                	HashSet valid = new HashSet(Arrays.asList(importPacakgeAttrs));
	                	while (e.hasMoreElements()) {
	                		String key  = (String) e.nextElement();
	                		if (!valid.contains(key)) {
	                			// Unspecified attribute {0} for Import-Package entry {1}
	        		            String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.UnknownAttributeFor", new String[]{key, packageName}); //$NON-NLS-1$
	        		            reporter.report(message, position, CompilerFlags.getFlag(project, "compiler.p.unknown-attribute")); //$NON-NLS-1$
	                		}
	                	}
	                }    	
	        	}
	        } catch (BundleException e) {
	        	BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
	        }            
        }
    }
    
    /**
     * Maps each package name exported by any active bundle other than the given id to its export
     * description, skipping models with no id or no bundle description.
     */
    static protected HashMap getAvailableExportedPackages(String projectId) {
    	IPluginModelBase[] models = PluginRegistry.getActiveModels();
    	HashMap exportedPackages = new HashMap();
    	for (int i=0; i < models.length; i++) {
    		if (models[i].getPluginBase().getId() != null && !models[i].getPluginBase().getId().equals(projectId)) {
                BundleDescription bd = models[i].getBundleDescription();
    			if (bd != null) {	
    				ExportPackageDescription[] exports = bd.getExportPackages();
    				if (exports != null) {
    					for (int j = 0; j < exports.length; j++) {
    						// A later exporter of the same name replaces an earlier one.
    						exportedPackages.put(exports[j].getName(), exports[j]);
    					}
    				}
    			}	
    		}	
    	}
    	return exportedPackages;
    }
    
    /**
     * Each Export-Package name must be a package found in the project's own source folders or in
     * jars inside the project; the default package is rejected. specification-version must be well
     * formed, and in a fragment the host must not export the same name.
     */
    private void validateExportPackage() {
        String exports = bundle.getHeader("Export-Package"); //$NON-NLS-1$
        if (exports != null) {
        	int headerPosition = getHeaderLocation(file, "Export-Package"); //$NON-NLS-1$
        	HashMap allPkgs = getProjectPackages();
        	ManifestElement[] elements = null;
        	try {
	        	elements = ManifestElement.parseHeader("Export-Package", exports); //$NON-NLS-1$
	        	for (int i = 0; i < elements.length; i++) {
	                String pkg = elements[i].getValue();
	                // Only project packages are searched here; imported packages and packages from
	                // required bundles do not satisfy this check.
	                if (!allPkgs.containsKey(pkg)) {
			            // Specified exported package name {0} cannot be resolved.  Make sure that it exists in the project or is imported with imports in the manifest file.
	                	String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.NotExistInProject", pkg); //$NON-NLS-1$
			            reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unresolved-reference")); //$NON-NLS-1$
	                } else if (((IPackageFragment)allPkgs.get(pkg)).isDefaultPackage()) {
		                	// Warning, you cannot export the default package.
		                	String msg = BdeEclipsePlugin.getResourceString("BdeManifestValidator.CannotExportDefaultPackage"); //$NON-NLS-1$
		                    reporter.report(msg, headerPosition, CompilerFlags.getFlag(project, "compiler.p.invalid-reference")); //$NON-NLS-1$
	                } else {
		                String specAttr = elements[i].getAttribute("specification-version"); //$NON-NLS-1$
		                if (specAttr != null && !isValidVersion(specAttr)) {
		                	// Export package version {0} is in incorrect format.
       		                String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.SpecificationVersionInvalidFormat", pkg); //$NON-NLS-1$
       		                reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.manifest-syntax")); //$NON-NLS-1$
                            // A malformed version skips the host conflict and attribute key checks
                            // for this entry.
                            continue;
		                }
        	            // Any host export with the same name is a conflict, whatever its version.
        	            if (fragment && hostBundleId != null) {
            	            BundleDescription hostDescrp = PDECore.getDefault().getModelManager().findModel(hostBundleId).getBundleDescription();
	            	        if (hostDescrp != null) {
    		                    ExportPackageDescription pack = (ExportPackageDescription) find(hostDescrp.getExportPackages(), pkg);
		            	        if (pack != null) {
		            	        	// Host bundle and fragment both export package {0}
                    		        String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.HostConflictExport", pkg); //$NON-NLS-1$
                    		        reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.invalid-fragment-reference")); //$NON-NLS-1$
		                		}
	            	        }
        	            }
		                // validate other attributes besides version
		                Enumeration e = elements[i].getKeys();
		                if (e != null) {
		                	ManifestElement element = null;
		                	HashSet valid = new HashSet(Arrays.asList(exportPackageAttrs));
		                	while (e.hasMoreElements()) {
		                		String key  = (String) e.nextElement();
		                		if (!valid.contains(key)) {
		                			// Unspecified attribute {0} for export-package entry {1}
		        		            String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.UnknownAttributeFor", new String[]{key, pkg}); //$NON-NLS-1$
		        		            reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unknown-attribute")); //$NON-NLS-1$
		                		}
		                	}
		                }    	
	                }
	            }	
        	} catch (BundleException e) {
        		BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
        	}            

        }	
    }
     	       
    /**
     * Builds the package cache from source folders and from archives stored inside the project;
     * external jars and binary folders are skipped. If two roots hold the same package name, the
     * later root wins, and a JavaModelException leaves whatever was gathered so far cached.
     */
    private HashMap getProjectPackages() {
    	if (projectPkgMap == null) {
    		projectPkgMap = new HashMap();
	    	IJavaProject javaProject = JavaCore.create(project);
	    	try {
				IPackageFragmentRoot[] allSrcRoots = javaProject.getPackageFragmentRoots();
				for (int i = 0; i < allSrcRoots.length; i++) {
					// source folders and archives inside the project
					if (allSrcRoots[i].getKind() == IPackageFragmentRoot.K_SOURCE || (allSrcRoots[i].isArchive() && !allSrcRoots[i].isExternal())) {
						IJavaElement[] packages = allSrcRoots[i].getChildren();
						for (int j = 0; j < packages.length; j++) {
							IPackageFragment pkg = (IPackageFragment)packages[j];
							projectPkgMap.put(pkg.getElementName(), pkg);
						}	
					}		
				}
			} catch (JavaModelException e) {
			}
    	}
    	return projectPkgMap;
    }
    
    /**
     * Checks each Bundle-ClassPath entry for existence, for presence in bin.includes, and for
     * unknown attribute keys. It then checks the reverse direction: every project-internal root on
     * the Java classpath must appear in the header.
     */
    private void validateBundleClasspath() {
        String value = bundle.getHeader("Bundle-ClassPath"); //$NON-NLS-1$
        if (value != null) {
            // Trimmed first so that a header of only spaces counts as empty; an empty header gets
            // one report and no further checks.
            value = value.trim();
        	int headerPosition = getHeaderLocation(file, "Bundle-ClassPath"); //$NON-NLS-1$
            if (value.length() == 0) {
                // Bundle-ClassPath header must not be empty.
                String msg = BdeEclipsePlugin.getResourceString("BdeManifestValidator.ClasspathNotEmpty"); //$NON-NLS-1$
                reporter.report(msg, headerPosition, CompilerFlags.getFlag(project, "compiler.p.manifest-syntax")); //$NON-NLS-1$
                return;
            }
            try {
            	ManifestElement[] elements = ManifestElement.parseHeader("Bundle-ClassPath", value); //$NON-NLS-1$
            	List bundleClasspaths = new ArrayList();
            	
            	HashSet jarSet = new HashSet();
            	// build.properties is optional; without it, jarSet stays empty, and entries that
            	// are neither files nor folders are not looked up as source.* build entries and
            	// are not reported.
            	IBuild build = UnmodifiedEclipseSource.findBuild(PDECore.getDefault().getModelManager().findModel(project));
            	if (build != null) {
            		IBuildEntry entry = build.getEntry("bin.includes"); //$NON-NLS-1$
            		if (entry != null) {
            			String tokens[] = entry.getTokens();
            			if (tokens != null) {
            				jarSet.addAll(Arrays.asList(tokens));
            			}
            		}
            	}
                
                for (int i = 0; i < elements.length; i++) {
                    String element = elements[i].getValue();
                    bundleClasspaths.add(element);
                    boolean validClass = false;
                    // "." and existing folders are accepted as they stand; for them the
                    // bin.includes and attribute key checks below are skipped.
                    if (!element.equals(".") && !isDirectoryExist(element)) { //$NON-NLS-1$	
                    	if (isFileExist(element)) {
                    		validClass = true;
                    	} else if (build != null) {
                    		// A jar that has not been built yet still counts when build.properties
                    		// has a non-empty source entry for it; for example, "lib/x.jar" is
                    		// accepted when "source.lib/x.jar" lists a folder.
                    		IBuildEntry entryx = build.getEntry("source."+element); //$NON-NLS-1$
                    		if (entryx != null && entryx.getTokens().length > 0) {
                    			validClass = true;
                    		} else {
                    			// Classpath entry {0} does not exist.
                				String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.FileNotExist", element); //$NON-NLS-1$
                                reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unknown-resource")); //$NON-NLS-1$
                    		}
                    	}
                    	
                        // the following validation only applies to jar file(s) in Bundle-ClassPath
                        try {
							// Matching is by the exact entry string; for example, "lib/x.jar" is
							// warned about even when bin.includes lists only "lib/".
							if (validClass && !project.hasNature(WEB_NATURE) && !jarSet.contains(element)) {
								// Jar file {0} may not be added in current bundle because it is not referenced by build.properties with "bin.includes=..."
				                String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.JarNotInBuild", element); //$NON-NLS-1$
				                reporter.reportWarning(message, headerPosition);
							}
						} catch (CoreException e) {
						}
                            
                    	Enumeration e = elements[i].getKeys();
                        if (e != null) {
                        	ManifestElement element1 = null;
                        	HashSet valid = new HashSet(Arrays.asList(bundleClasspathAttrs));
                        	while (e.hasMoreElements()) {
                        		String key  = (String) e.nextElement();
                        		if (!valid.contains(key)) {
                        			// Unspecified attribute {0} for Bundle-ClassPath entry {1}.
        		                    String message = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.UnknownAttributeFor", new String[]{key, elements[i].getValue()}); //$NON-NLS-1$
        		                    reporter.report(message, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unknown-attribute")); //$NON-NLS-1$
                        		}
                        	}
                        }
                    }
                }
                // Second pass: each non-external package fragment root of the classpath entries
                // must match a Bundle-ClassPath value, compared as a path without its leading
                // project segment. For example, /proj/lib/x.jar becomes lib/x.jar.
                IJavaProject javaProject = JavaCore.create(project);
                IClasspathEntry[] classpathEntries = getJavaModelInterface().getClasspathEntries(project, 4);
                for (int i = 0; i < classpathEntries.length; i++) {               
	                IPackageFragmentRoot[] roots = javaProject.findPackageFragmentRoots(classpathEntries[i]);
                	for (int j = 0; j < roots.length; j++) {
	                	if (!roots[j].isExternal()) {
	                	    String sourcePath = roots[j].getPath().removeFirstSegments(1).toString();
	                		// remove takes away one matching value, so two roots with the same
	                		// path need two matching header entries, and the second one otherwise
	                		// gets a warning.
	                		if (!bundleClasspaths.remove(sourcePath)) {
	                        	String msg = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.ClasspathMissing", sourcePath); //$NON-NLS-1$
	                			reporter.reportWarning(msg, headerPosition);
	                		}
	                	}	
                	}
                }
            } catch (BundleException e) {
            	BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * Returns the entry named name among an array of package exports, package imports or
     * required bundles of a bundle description, or null.
     */
    private static Object find(Object[] entries, String name) {
        for (int i = 0; i < entries.length; i++) {
            // Bundle and package requirements are VersionConstraints that carry their own names;
            // every other entry is read as an ExportPackageDescription. The first entry with an
            // equal name is returned.
            String entryName = entries[i] instanceof VersionConstraint ? ((VersionConstraint) entries[i]).getName() : ((ExportPackageDescription) entries[i]).getName();
            if (name.equals(entryName))
                return entries[i];
        }
        return null;
    }

    /**
     * Wraps the shared JavaModelInterface instance so that subclasses can supply a different one.
     */
    protected JavaModelInterface getJavaModelInterface() {
        return JavaModelInterface.getJavaModelInterface();
    }
    
    /**
     * A range must first parse as a VersionRange. Without a comma, the whole string is one minimum
     * version checked by isValidVersion. With a comma, the first and last characters are treated
     * as brackets and stripped, so "[1.0.0,2.0.0)" gives "1.0.0" and "2.0.0", and each end is
     * checked.
     */
    static protected boolean isValidVersionRange(String vrange) {
    	try {
    		VersionRange range = new VersionRange(vrange);
    		int index = vrange.indexOf(',');
			if (index < 0) {
				return isValidVersion(vrange);
			} else {
				String minimum = vrange.substring(1, index);
				String maximum = vrange.substring(index + 1, vrange.length() -1);
				if (!isValidVersion(minimum) || !isValidVersion(maximum)) {
					return false;
				}
			}
    	} catch(IllegalArgumentException e) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * A version must parse as an OSGi Version, and its qualifier may hold only letters, digits,
     * '-' and '_'. Any parse failure returns false instead of throwing.
     */
    static protected boolean isValidVersion(String version) {
    	try {
    		Version v = new Version(version);
    		// The extra character check runs only when the qualifier contains '-'. A qualifier
    		// exists only when all three numeric parts were given, so the four nextToken calls
    		// below always find tokens; for example, "1.0.0.v-1" yields the qualifier "v-1".
    		if (v.getQualifier().indexOf("-") == -1 || v.getQualifier().equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
    			return true;
    		} else {
    			StringTokenizer tokenizer = new StringTokenizer(version, "."); //$NON-NLS-1$
    			tokenizer.nextToken(); // major;
    			tokenizer.nextToken(); // minor
    			tokenizer.nextToken(); // service 
    			String qualifier = tokenizer.nextToken();
    			for (int i = 0; i < qualifier.length(); i++) {
                	char c = qualifier.charAt(i);
                	if (!Character.isLetterOrDigit(c) && (c != '-') && (c != '_')) {
                		String msg = BdeEclipsePlugin.getResourceString("BdeManifestValidator.InvalidVersionCharacters"); //$NON-NLS-1$
                		// The exception is caught a few lines below, so its message is never
                		// shown; it only turns the result into false.
                		throw new IllegalArgumentException(msg);
                	}
    			}	
    		}
    		
		} catch (IllegalArgumentException e) {
			return false;
		}
    	return true;
    }
    
    /**
     * A missing Bundle-Version is not reported; only a value that fails isValidVersion is.
     */
    private void validateBundleVersion() {
        String attr = bundle.getHeader("Bundle-Version"); //$NON-NLS-1$
        if (attr != null && !isValidVersion(attr)) {
            String msg = BdeEclipsePlugin.getResourceString("BdeManifestValidator.VersionIncorrectFormat"); //$NON-NLS-1$
            int headerPosition = getHeaderLocation(file, "Bundle-Version"); //$NON-NLS-1$
            reporter.report(msg, headerPosition, CompilerFlags.getFlag(project, "compiler.p.manifest-syntax")); //$NON-NLS-1$
        }
    }
    
    /**
     * Without an activator header, warns only for non-fragments that have a concrete
     * BundleActivator implementor in scope. Fragments may not declare an activator. Otherwise the
     * named type must exist in the project and be a concrete class that implements the activator
     * interface, and the first failed check is the only one reported.
     */
    private void validateBundleActivator() {
        String value = bundle.getHeader("Bundle-Activator"); //$NON-NLS-1$
        if (value != null) {
            value = value.trim();
        }
        String msg = null;
        // The header's line is looked up even when nothing ends up reported; for a missing header
        // it is 1.
        int headerPosition = getHeaderLocation(file, "Bundle-Activator"); //$NON-NLS-1$
        
        if (value == null || value.length() == 0) {
            // getAllActivators can return types from anywhere on the classpath, and isInScope
            // limits them to packages this bundle can see.
            if (!fragment && isInScope(getAllActivators())) {
                msg = BdeEclipsePlugin.getResourceString("BdeManifestValidator.NoSpecified"); //$NON-NLS-1$
                reporter.reportWarning(msg, headerPosition);
            }
            return;
        }
        if (fragment) {
            msg = BdeEclipsePlugin.getResourceString("BdeManifestValidator.Fragment"); //$NON-NLS-1$
            reporter.report(msg, headerPosition, CompilerFlags.getFlag(project, "compiler.p.manifest-syntax")); //$NON-NLS-1$
            return;
        }
        
        IJavaProject javaProject = JavaCore.create(project);
        IType type;
        try {
            // The name is resolved through the project's Java model, so a class that is only on
            // the classpath still counts as existing.
            type = javaProject.findType(value);
        	if (type != null && type.exists()) {
                if (!type.isClass()) {
                    msg = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.NotAClass", value); //$NON-NLS-1$
                    reporter.report(msg, headerPosition, CompilerFlags.getFlag(project, "compiler.p.invalid-reference")); //$NON-NLS-1$
                    return;
                }
                
                int flags = type.getFlags();
                if ((flags & Flags.AccAbstract) == Flags.AccAbstract) {
                    msg = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.IsAbstract", value); //$NON-NLS-1$
                    reporter.report(msg, headerPosition, CompilerFlags.getFlag(project, "compiler.p.invalid-reference")); //$NON-NLS-1$
                    return;
                } 
                
                boolean bActivator = false;
                // A full hierarchy is built so that interfaces inherited through superclasses and
                // super interfaces are also found, not only those the class declares directly.
                ITypeHierarchy typeHierarchy = type.newTypeHierarchy(javaProject, null);
                IType[] iInterfaces = typeHierarchy.getAllSuperInterfaces(type);
                for (int i = 0; i < iInterfaces.length; i++) {
                    if (ACTIVATOR_INTERFACE.equals(iInterfaces[i].getFullyQualifiedName())) {
                        bActivator = true;
                        break;
                    }
                }
                
                if (!bActivator) {
                    msg = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.NotImplementActivator",value); //$NON-NLS-1$
                    reporter.report(msg, headerPosition, CompilerFlags.getFlag(project, "compiler.p.invalid-reference")); //$NON-NLS-1$
                    return;
                }
            } else {
                msg = BdeEclipsePlugin.getFormattedString("BdeManifestValidator.NoExist",value); //$NON-NLS-1$
                reporter.report(msg, headerPosition, CompilerFlags.getFlag(project, "compiler.p.unresolved-reference")); //$NON-NLS-1$
            }
        } catch (JavaModelException e) {
        	BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
        }
    }
    
    /**
     * Finds the activator interface on the classpath and returns its implementors that are not
     * abstract. A type whose flags can't be read is treated as abstract and left out, and if the
     * interface is missing the result is an empty array.
     */
    IType[] getAllActivators() {
        JavaModelInterface intf= getJavaModelInterface();
    	IType activatorInterface =
            intf.findTypeOnClasspath(ACTIVATOR_INTERFACE, project, 7);
        List list = new ArrayList();
        if (activatorInterface != null) {
            IType[] types =
            intf.getImplementorsOf(activatorInterface, project, 7);
            boolean isAbstract;
            for (int i = 0; i < types.length; i++) {
                try {
                    isAbstract = ((types[i].getFlags() & Flags.AccAbstract) == Flags.AccAbstract);
                } catch (JavaModelException e) {
                    isAbstract = true;
                }
                if (!isAbstract)
                    list.add(types[i]);
            }
        }
        IType[] result = new IType[list.size()];
        list.toArray(result);
        return result;
    }
    
    
    /**
     * Utility for getting the line number where header is defined
     * and return line number is counted from 1 instead of 0
     * @param file
     * @param header
     * @return 1 if errors are encountered or the header is not found.  Otherwise the line number (counted from 1)
     */
    static protected int getHeaderLocation(IFile file, String header) {
    	// The manifest is re-read from disk as UTF-8 every time a header line is needed.
    	String location = file.getLocation().toString();
    	int position = 1;
    	FileInputStream fileInputStream = null;
		LineNumberReader lineNumberReader = null;
		InputStreamReader is = null;
		try {
			fileInputStream = new FileInputStream(new File(location));
			is = new InputStreamReader(fileInputStream, "UTF-8"); //$NON-NLS-1$
			lineNumberReader = new LineNumberReader(is);

			String s = lineNumberReader.readLine();
			while (s != null) {
				// A prefix match; continuation lines start with a space and never match, and the
				// first line whose text begins with the header name wins.
				if (s.startsWith(header)) {
					// After the first readLine the reader's count is 1, so the value is already
					// the 1-based line of the matching line.
					position = lineNumberReader.getLineNumber(); 
					break;
				}
				s = lineNumberReader.readLine();
			}
		} catch (FileNotFoundException e) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e); //$NON-NLS-1$
		} catch (IOException e1) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e1); //$NON-NLS-1$			
		} finally {
			try {
				if (lineNumberReader != null) {
					lineNumberReader.close();
				} 
				if (is != null) {
					is.close();
				}
				if (fileInputStream != null) {
					fileInputStream.close();	
				}
			} catch (IOException e1) {
				BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1005E"), e1); //$NON-NLS-1$
			}
			
		}
    	return position;
    }
    
 
    /**
     * Holds the symbolic name found by the last validateContent run; before that run it is the
     * empty string.
     */
    public String getProjectID() {
    	return projectID;	
    }
}
