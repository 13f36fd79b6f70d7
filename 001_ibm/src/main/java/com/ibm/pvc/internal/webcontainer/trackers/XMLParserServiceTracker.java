/*
 * Starts and stops an embedded web container in step with an OSGi SAXParserFactory service. The
 * first parser factory tracked starts it, and removing the factory in use stops it and restarts it
 * on another tracked factory if one remains. Startup builds the HTTP server, opens HTTP and HTTPS
 * transports, initializes the container and session manager, installs the JSP processor and locale
 * settings, opens service trackers, and registers the configuration and socket services. HTTPS
 * setup reads per-port SSL properties, proves them by opening the key and trust stores, and writes
 * them back with encrypted passwords to webcontainer.properties in the OSGi configuration area.
 * All start and stop work runs under one lock, and a non-null sessionManager marks a running
 * container.
 */
package com.ibm.pvc.internal.webcontainer.trackers;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.internal.webcontainer.WebContainer;
import com.ibm.pvc.internal.webcontainer.WebContainerActivator;
import com.ibm.pvc.internal.webcontainer.WebContainerConfiguration;
import com.ibm.pvc.internal.webcontainer.WebContainerUtil;
import com.ibm.pvc.internal.webcontainer.extension.JSPLiteExtensionFactory;
import com.ibm.pvc.internal.webcontainer.service.SocketConfigServiceImpl;
import com.ibm.rcp.internal.util.BundleManager;
import com.ibm.ws.http.HttpTransport;
import com.ibm.ws.jsp.JSPStrBufferFactory;
import com.ibm.ws.security.core.SecurityContext;
import com.ibm.ws.util.ThreadPool;
import com.ibm.ws.webcontainer.http.HttpServer;
import com.ibm.ws.webcontainer.httpsession.SessionContext;
import com.ibm.ws.webcontainer.httpsession.SessionMgrComponentImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Customizer for the XML parser tracker: the tracked object it returns is the parser factory
 * itself, and returning null after a failed start tells the tracker not to track that reference.
 */
public class XMLParserServiceTracker implements ServiceTrackerCustomizer {

    /**
     * Supplies the bundle context, the config dictionary read through get(key), and the parser
     * tracker consulted when the current parser goes away.
     */
    private WebContainerActivator activator;

    /**
     * Guards every start and stop so tracker callbacks arriving on different threads cannot run a
     * start and a stop at the same time.
     */
    private Object lock = new Object();

    /**
     * Parser factory the running container was started with; it is handed to the web application
     * tracker and compared by identity in removedService.
     */
    private SAXParserFactory currentParserFactory = null;

    /**
     * Set only after the container itself is initialized and cleared by stopWebcontainer, so its
     * nullness is the running flag both tracker callbacks test.
     */
    private SessionMgrComponentImpl sessionManager;

    private HttpServer httpServer;

    /**
     * Keep-alive and timeout settings built by loadTransportConfiguration and passed to every
     * transport and to the socket config service.
     */
    private Properties httpProperties;

    /**
     * Port-suffixed SSL keys accepted by the latest checkSSLConfiguration call; this is the set
     * that gets persisted, with its passwords swapped for encrypted values.
     */
    private Properties httpsProperties;

    /**
     * Port-free SSL keys for the most recently checked port, with store paths resolved to absolute
     * paths; this is the SSL config handed to the HTTPS transport.
     */
    private Properties sslConfig;

    /**
     * Every property read from the SSL config file; per-port keys are found by appending the port,
     * e.g. com.ibm.ssl.keyStore.8443 for port 8443.
     */
    private Properties sslConfigAll;

    /**
     * Transports opened by the current start; stopWebcontainer shuts them down and empties the
     * set.
     */
    private HashSet transports = new HashSet();

    /**
     * SSL config file last chosen by loadSSLConfiguration: webcontainer.properties in the
     * configuration area, or the file named by the system property.
     */
    private File configFile;

    /**
     * Trackers and registrations below are opened by a start; stopWebcontainer closes or
     * unregisters each one and sets it to null.
     */
    private ServiceTracker webAppServiceTracker;

    private ServiceTracker userAdminTracker;

    private ServiceTracker legacyWebAppServiceTracker;

    private ServiceTracker settingListenerTracker;

    private ServiceTracker extensionFactoryTracker;

    private ServiceRegistration managedServiceReg;

    private ServiceRegistration socketConfigServiceReg;

    /**
     * Class objects resolved by name on first use and cached across starts; each use site loads
     * the class with Class.forName when the cache is empty and turns ClassNotFoundException into
     * NoClassDefFoundError.
     */
    static Class ownClass;

    static Class jspStrBufferImplClass;

    static Class extensionFactoryClass;

    static Class httpSettingListenerClass;

    static Class userAdminClass;

    static Class managedServiceClass;

    static Class socketConfigServiceClass;

    /**
     * Registered in the static block and used for every error logged in this class.
     */
    protected static TraceComponent tc;

    static {
        // ownClass is still null during static initialization, so the class is loaded by name here
        // before the trace component is registered with its group name and message bundle.
        Class ownClazz = ownClass;
        if (ownClazz == null) {
            try {
                ownClazz = Class.forName("com.ibm.pvc.internal.webcontainer.trackers.XMLParserServiceTracker"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            ownClass = ownClazz;
        }
        tc = Tr.register(ownClazz, "Web Container", "com.ibm.pvc.webcontainer.resources.messages"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public XMLParserServiceTracker(WebContainerActivator activator) {
        this.activator = activator;
    }

    /**
     * Called by the tracker for each parser factory service. Only a factory seen while no
     * container runs starts it; later factories are simply tracked and held in reserve for
     * removedService. If the start throws, the service is released and null is returned so the
     * tracker drops that reference.
     */
    public Object addingService(ServiceReference reference) {
        SAXParserFactory parserFactory = (SAXParserFactory) activator.context.getService(reference);
        synchronized (lock) {
            if (sessionManager == null) {
                try {
                    currentParserFactory = parserFactory;
                    startWebcontainer();
                } catch (Throwable t) {
                    Tr.error(tc, "ERROR_STARTING_WEBCONTAINER", t); //$NON-NLS-1$
                    // Releases the service fetched above, since a reference for which null was
                    // returned is not tracked and will never reach removedService.
                    activator.context.ungetService(reference);
                    return null;
                }
            }
            return parserFactory;
        }
    }

    /**
     * Property changes on a parser service leave the running container as it is.
     */
    public void modifiedService(ServiceReference reference, Object service) {
    }

    /**
     * Acts only when the removed factory is the one in use: it stops the container, then restarts
     * it on the first remaining tracked factory if there is one. A failed restart is logged and
     * leaves the container stopped; removing a reserve factory only releases it.
     */
    public void removedService(ServiceReference reference, Object service) {
        SAXParserFactory parserFactory = (SAXParserFactory) service;
        synchronized (lock) {
            if (parserFactory == currentParserFactory) {
                currentParserFactory = null;
                if (sessionManager != null) {
                    stopWebcontainer();
                }

                // With a null or empty result the container stays down with no current factory,
                // and the next addingService call starts it again because sessionManager is null.
                Object[] parsers = activator.getXmlParserTracker().getServices();
                if (parsers != null && parsers.length > 0) {
                    try {
                        currentParserFactory = (SAXParserFactory) parsers[0];
                        startWebcontainer();
                    } catch (Throwable t) {
                        Tr.error(tc, "ERROR_STARTING_WEBCONTAINER", t); //$NON-NLS-1$
                    }
                }
            }
        }
        // Balances the getService call made in addingService for this reference, whether or not
        // the container was restarted.
        activator.context.ungetService(reference);
    }

    /**
     * Builds the container in a fixed order: the thread pool and HTTP server first, because the
     * transports and the socket config service attach to httpServer; container initialization
     * before the session manager, which starts against it; trackers and service registrations
     * last, after processors and locale settings are in place. Any failure tears down what was
     * built and rethrows it wrapped in RuntimeException.
     */
    private void startWebcontainer() {
        try {
            // http.minThreads and http.maxThreads must be Integers. Any other type fails the cast,
            // and the caller logs the error.
            httpServer = new HttpServer(new ThreadPool("HttpServer", ((Integer) activator.config.get("http.minThreads")).intValue(), //$NON-NLS-1$ //$NON-NLS-2$
                    ((Integer) activator.config.get("http.maxThreads")).intValue())); //$NON-NLS-1$

            // Initialize transports based on options.
            initializeTransports();

            // Map the virtual hosts: from here on requests are dispatched.
            WebContainer webContainer = (WebContainer) WebContainer.getWebContainer(activator);
            webContainer.initialize(new WebContainerConfiguration(activator));

            // Initialize session manager.
            sessionManager = new SessionMgrComponentImpl();
            sessionManager.start(webContainer);

            // The session cookie name is overridden only when http.sessionCookieName is set;
            // otherwise it is left unchanged.
            String cookieName = (String) activator.config.get("http.sessionCookieName"); //$NON-NLS-1$
            if (cookieName != null)
                SessionContext.setStaticCookieName(cookieName);

            // Initialize processors.
            initializeProcessors();

            // Load locale (encoding) configuration.
            loadEncodingConfiguration();

            // Initialize the trackers.
            initializeTrackers();

            // Register the services.
            registerServices();

            // Reached after every step above has returned; transport problems do not prevent it
            // because initializeTransports logs and swallows them.
            SecurityContext.setSecurityEnabled(true);
        } catch (Throwable t) {
            // The callers log the failure.
            stopWebcontainer();
            // stopWebcontainer can run here because every release in it is null-checked, so it
            // copes with a start that failed part way.
            throw new RuntimeException(t);
        }
    }

    /**
     * Releases trackers and service registrations first, then shuts each transport down with
     * shutdown(true), then the HTTP server and the session manager. Every step is null-checked so
     * this also works after a partial start.
     */
    private void stopWebcontainer() {

        if (webAppServiceTracker != null)
            webAppServiceTracker.close();
        webAppServiceTracker = null;
        if (legacyWebAppServiceTracker != null)
            legacyWebAppServiceTracker.close();
        legacyWebAppServiceTracker = null;
        if (settingListenerTracker != null)
            settingListenerTracker.close();
        settingListenerTracker = null;
        if (extensionFactoryTracker != null)
            extensionFactoryTracker.close();
        extensionFactoryTracker = null;
        if (userAdminTracker != null)
            userAdminTracker.close();
        userAdminTracker = null;
        if (socketConfigServiceReg != null)
            socketConfigServiceReg.unregister();
        socketConfigServiceReg = null;
        if (managedServiceReg != null)
            managedServiceReg.unregister();
        managedServiceReg = null;
        // Shut down transports
        Iterator iter = transports.iterator();
        while (iter.hasNext()) {
            HttpTransport transport = (HttpTransport) iter.next();
            transport.shutdown(true);
        }
        // Emptied so the next start begins without transports from the previous one.
        transports.clear();
        if (httpServer != null)
            httpServer.shutdown();
        if (sessionManager != null)
            sessionManager.stop();
        // Clearing this marks the container as stopped for the tracker callbacks.
        sessionManager = null;
    }

    /**
     * Opens one HTTP transport per configured http.port and one HTTPS transport per https.port.
     * Each port key may hold a single Integer or an Integer array; a single value is wrapped, so
     * 8080 becomes [8080]. Any error, including invalid SSL settings, is logged here and not
     * rethrown, so the container may start with only some transports or none.
     */
    private void initializeTransports() {

        // Load transport configuration
        try {

            // Must run first: every transport below is initialized with the httpProperties it
            // builds.
            loadTransportConfiguration();

            Integer[] portArray = null;
            if ((activator.config.get("http.port") != null)) {
                if (activator.config.get("http.port") instanceof Integer){
                    Integer httpPort=(Integer) activator.config.get("http.port");
                    portArray=new Integer[1];
                    portArray[0]=httpPort;
                    }
                else
                portArray = (Integer[]) activator.config.get("http.port");
 
                // Each port gets its own transport sharing httpServer and httpProperties; e.g.
                // ports [8080, 8081] give two transports, and the second is created after
                // MaxKeepAliveConnections has been removed.
                if (portArray != null&& portArray.length > 0) {
                    for (int i = 0; i < portArray.length; i++) {
	                    HttpTransport httpTransport = new HttpTransport();
	                    httpTransport.setPort(portArray[i].toString()); //$NON-NLS-1$
	                    httpTransport.initialize(httpServer, httpProperties, null);
	                    transports.add(httpTransport);
	                    // only the first HTTP port is initialized with the
						// configured MaxKeepAliveConnections
	                    if (httpTransport != null) {
							httpProperties.remove("MaxKeepAliveConnections");
						}
                    }
                }
            }

            // HTTPS transports are built with the same httpProperties, so once any HTTP port has
            // been set up they also get no MaxKeepAliveConnections entry.
            if ((activator.config.get("https.port") != null)) {
            	portArray = null;
            	if (activator.config.get("https.port") instanceof Integer){
                    Integer httpsPort=(Integer) activator.config.get("https.port");
                    portArray=new Integer[1];
                    portArray[0]=httpsPort;
                    }
                else
                	portArray = (Integer[]) activator.config.get("https.port");
               
                if (portArray != null && portArray.length > 0) {
                    // Loads sslConfigAll once for all HTTPS ports; it throws if no SSL config file
                    // is found or if a stored entry fails to decrypt or validate.
                    loadSSLConfiguration();
                    for (int i = 0; i < portArray.length; i++) {
						// Re-running the check rebuilds sslConfig and httpsProperties for this
						// port alone, which is what the transport and the persistence step below
						// read. The first failing port aborts the rest, while earlier ports keep
						// their open transports.
						if (!checkSSLConfiguration(portArray[i].toString())) {
                            Tr.error(tc, "ERROR_INVALID_SSL_CONFIG"); //$NON-NLS-1$
                            throw new Exception();
                        }
                        HttpTransport httpsTransport = new HttpTransport();
                        httpsTransport.setPort(portArray[i].toString());
                        
                        // sslConfig is set by checkSSLConfiguration
                            httpsTransport.initialize(httpServer, httpProperties, sslConfig);
                        transports.add(httpsTransport);
                        
                        // Encrypt keyStore password and persist into webcontainer.properties file
						if (httpsProperties != null) {

							// The plain passwords come from sslConfig and their encrypted forms
							// overwrite the plain copies that the check left in httpsProperties
							// under the port-suffixed keys, e.g.
							// com.ibm.ssl.keyStorePassword.8443.
							String keyStorePwd = (String) sslConfig.get("com.ibm.ssl.keyStorePassword");
							String eKeyStorePwd = WebContainerUtil.encrypt(keyStorePwd);
							httpsProperties.put("com.ibm.ssl.keyStorePassword." + portArray[i], eKeyStorePwd);

                            // Encrypt trustStore password
							String trustStorePwd = (String) sslConfig.get("com.ibm.ssl.trustStorePassword");
							String eTrustStorePwd = WebContainerUtil.encrypt(trustStorePwd);
							httpsProperties.put("com.ibm.ssl.trustStorePassword." + portArray[i], eTrustStorePwd);

                            // Replace unencrypted passwords with the encrypted ones
                            sslConfigAll.putAll(httpsProperties);
                        }
                    }
                    
                    // Persist SSL config properties to webcontainer.properties file
                    String configDirectory = getConfigurationArea(); 
                    
                    // Write properties to config file
                    FileOutputStream fos = new FileOutputStream(configDirectory + 
                                                                File.separator + 
                                                                "webcontainer.properties"); //$NON-NLS-1$ 

                    // Written once after all ports, so the file holds every key from the source
                    // file plus this run's checked values with encrypted passwords; the next start
                    // finds it and takes the decrypting branch of loadSSLConfiguration.
                    sslConfigAll.store(fos, "Web Container SSL configuration properties"); //$NON-NLS-1$
                    fos.close();
                    
                    // sslEnabled is set only when the settings came from webcontainer.properties
                    // itself. When it is absent, configFile still points at the file named by the
                    // system property, and that source file is deleted now that its contents are
                    // saved in the configuration area, unless it carried its own sslEnabled entry.
                    if (sslConfigAll.get("sslEnabled")==null) {
                        configFile.delete();
                    }
                }
            }
        } catch (Throwable t) {
            Tr.error(tc, "ERROR_INITIALIZING_TRANSPORT", t); //$NON-NLS-1$
        }
    }

    /**
    * Initialize processors
    */
    private void initializeProcessors() {

        JSPLiteExtensionFactory jspExtensionFactory = new JSPLiteExtensionFactory();
        WebContainer.addExtensionFactory(jspExtensionFactory);

        // A missing class throws NoClassDefFoundError, which startWebcontainer catches, turning it
        // into a full stop of the container.
        Class jspStrBufferClass = jspStrBufferImplClass;
        if (jspStrBufferClass == null) {
            try {
                jspStrBufferClass = Class.forName("com.ibm.ws.jsp.JSPStrBufferImpl"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            jspStrBufferImplClass = jspStrBufferClass;
        }
        JSPStrBufferFactory.set(jspStrBufferClass);

        try {
            Bundle pcBundle = Platform.getBundle("com.ibm.rcp.portletcontainer"); //$NON-NLS-1$
            if (pcBundle == null)
                return;
            BundleManager.start(pcBundle.getSymbolicName());
        } catch (Throwable t) {
            Tr.error(tc, "ERROR_INITIALIZING_EXT_PROCESSOR", t); //$NON-NLS-1$
        }

    }

    /**
     * Opens five service trackers. A ServiceTracker hands services that are already registered to
     * its customizer as soon as open is called, so extensions and web applications can be added
     * while this method runs. One WebApplicationServiceTracker, given the current parser factory,
     * serves both the standard and the legacy web application interface.
     */
    private void initializeTrackers() {
        ExtensionFactoryTracker extensionFactoryTrackerCustomizer = new ExtensionFactoryTracker(activator.context);

        Class extensionFactoryClazz = extensionFactoryClass;
        if (extensionFactoryClazz == null) {
            try {
                extensionFactoryClazz = Class.forName("com.ibm.wsspi.webcontainer.extension.ExtensionFactory"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            extensionFactoryClass = extensionFactoryClazz;
        }
        // Opened before the web application trackers, so extension factories that are already
        // registered reach their customizer first.
        extensionFactoryTracker = new ServiceTracker(activator.context, extensionFactoryClazz.getName(), extensionFactoryTrackerCustomizer);
        extensionFactoryTracker.open();

        WebApplicationServiceTracker webAppServiceTrackerCustomizer = new WebApplicationServiceTracker(activator, currentParserFactory);
        webAppServiceTracker = new ServiceTracker(activator.context, "org.osgi.service.webapplication.WebApplication", webAppServiceTrackerCustomizer); //$NON-NLS-1$
        webAppServiceTracker.open();
        legacyWebAppServiceTracker = new ServiceTracker(activator.context, "com.ibm.osg.webapp.WebApplicationService", webAppServiceTrackerCustomizer); //$NON-NLS-1$
        legacyWebAppServiceTracker.open();

        BundleContext settingListenerContext = activator.context;
        Class settingListenerClazz = httpSettingListenerClass;
        if (settingListenerClazz == null) {
            try {
                settingListenerClazz = Class.forName("com.ibm.pvc.webcontainer.listeners.HttpSettingListener"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            httpSettingListenerClass = settingListenerClazz;
        }
        settingListenerTracker = new ServiceTracker(settingListenerContext, settingListenerClazz.getName(), new HttpSettingListenerTracker(activator));
        settingListenerTracker.open();
        BundleContext userAdminContext = activator.context;
        Class userAdminClazz = userAdminClass;
        if (userAdminClazz == null) {
            try {
                userAdminClazz = Class.forName("org.osgi.service.useradmin.UserAdmin"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            userAdminClass = userAdminClazz;
        }
        userAdminTracker = new ServiceTracker(userAdminContext, userAdminClazz.getName(), new UserAdminServiceTracker(activator.context));
        userAdminTracker.open();
    }
    /**
* Register Services
*/
    private void registerServices() {
        // Publishes activator.config as a ManagedService under its own properties, then a
        // SocketConfigServiceImpl with description and pid properties; both registrations are kept
        // so stopWebcontainer can unregister them.
        BundleContext context = activator.context;
        Class managedServiceClazz = managedServiceClass;
        if (managedServiceClazz == null) {
            try {
                managedServiceClazz = Class.forName("org.osgi.service.cm.ManagedService"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            managedServiceClass = managedServiceClazz;
        }
        managedServiceReg = context.registerService(managedServiceClazz.getName(), activator.config, activator.config.getProperties());

        // Register socket config service
        Hashtable properties = new Hashtable(7);
        properties.put("service.vendor", "IBM"); //$NON-NLS-1$ //$NON-NLS-2$
        properties.put("service.description", "Socket Configuration Service for Web Container - IBM Implementation"); //$NON-NLS-1$ //$NON-NLS-2$
        Class socketConfigServiceClazz = socketConfigServiceClass;
        if (socketConfigServiceClazz == null) {
            try {
                socketConfigServiceClazz = Class.forName("com.ibm.pvc.webcontainer.service.SocketConfigService"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            socketConfigServiceClass = socketConfigServiceClazz;
        }
        properties.put("service.pid", socketConfigServiceClazz.getName()); //$NON-NLS-1$
        // Shares the httpServer and httpProperties objects the transports were set up with, so it
        // must be created after initializeTransports.
        SocketConfigServiceImpl socketConfigService = new SocketConfigServiceImpl(httpServer, httpProperties);
        BundleContext socketConfigContext = activator.context;
        // The cache was filled by the lookup just above, so this second lookup reuses it.
        Class socketConfigServiceClazz2 = socketConfigServiceClass;
        if (socketConfigServiceClazz2 == null) {
            try {
                socketConfigServiceClazz2 = Class.forName("com.ibm.pvc.webcontainer.service.SocketConfigService"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            socketConfigServiceClass = socketConfigServiceClazz2;
        }
        socketConfigServiceReg = socketConfigContext.registerService(socketConfigServiceClazz2.getName(), socketConfigService, properties);

    }

    /**
     * Maps http.maxKeepAliveRequests, http.maxKeepAliveConnections, http.maxKeepAliveTimeout and
     * http.timeout to MaxKeepAliveRequests, MaxKeepAliveConnections, ConnectionKeepAliveTimeout
     * and ConnectionIOTimeout as strings, e.g. 100 becomes "100". A fresh Properties object each
     * start brings back the MaxKeepAliveConnections entry removed during the previous start. A
     * missing key throws NullPointerException and a non-Integer throws ClassCastException, both
     * caught by initializeTransports.
     */
    private void loadTransportConfiguration() {

        httpProperties = new Properties();
        httpProperties.setProperty("MaxKeepAliveRequests", ((Integer) activator.config.get("http.maxKeepAliveRequests")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        httpProperties.setProperty("MaxKeepAliveConnections", ((Integer) activator.config.get("http.maxKeepAliveConnections")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        httpProperties.setProperty("ConnectionKeepAliveTimeout", ((Integer) activator.config.get("http.maxKeepAliveTimeout")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        httpProperties.setProperty("ConnectionIOTimeout", ((Integer) activator.config.get("http.timeout")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Fills sslConfigAll from webcontainer.properties in the configuration area when that file
     * exists, otherwise from the file named by com.ibm.pvc.webcontainer.ssl.configfile. Only the
     * first case decrypts and validates per-port passwords here; in the second the file is read as
     * is and checked later by initializeTransports.
     */
    private void loadSSLConfiguration() throws Exception {

        String configDirectory = getConfigurationArea();
        configFile = new File(configDirectory + File.separator + "webcontainer.properties"); //$NON-NLS-1$	

        if (!configFile.exists()) {
			String configPath = System.getProperty("com.ibm.pvc.webcontainer.ssl.configfile");
            if (configPath == null) {
                Tr.error(tc, "ERROR_LOADING_SSL_CONFIG_FILE"); //$NON-NLS-1$
                throw new FileNotFoundException();
            }

            // A relative path with no backslash gets a leading slash, e.g. ssl/wc.properties
            // becomes /ssl/wc.properties; if that file is missing, the path is retried under the
            // working directory, e.g. /work/ssl/wc.properties.
            if (!configPath.startsWith("/") && configPath.indexOf('\\')==-1 ) { //$NON-NLS-1$
                configPath = "/".concat(configPath); //$NON-NLS-1$
            }
            configFile = new File(configPath);

            try {
                if (!configFile.exists() && !configFile.isFile()) {
					String workingDir = new File("").getAbsolutePath(); //$NON-NLS-1$
					configFile = new File(workingDir + configPath);
                    if (!configFile.exists() && !configFile.isFile()) {
                        Tr.error(tc, "ERROR_LOADING_SSL_CONFIG_FILE"); //$NON-NLS-1$
                        throw new FileNotFoundException();
                    }
                }

				FileInputStream fis = new FileInputStream(configFile);
                sslConfigAll = new Properties();
                try {
                    sslConfigAll.load(fis);
                } finally {
                    fis.close();
                }
            } catch (Throwable t) {
                // Any failure to find or read the file is wrapped and reaches initializeTransports
                // as an Exception.
                throw new Exception(t);
            }
        } else {
			// Load SSL Properties.
            FileInputStream fis = new FileInputStream(configFile);
            sslConfigAll = new Properties();
            try {
                sslConfigAll.load(fis);
            } finally {
                fis.close();
            }

			// Passwords in this file were stored encrypted under each port's keys by
			// initializeTransports and are decrypted in place before validation.
			if ((activator.config.get("https.port") != null)) {
				Integer[] portArray = null;
	            if (activator.config.get("https.port") instanceof Integer){
                    Integer httpsPort=(Integer) activator.config.get("https.port");
                    portArray=new Integer[1];
                    portArray[0]=httpsPort;
                    }
                else 
            	portArray = (Integer[]) activator.config.get("https.port");
				for (int i = 0; i < portArray.length; i++) {
					String port = portArray[i].toString();

					// Decrypt keyStore password
					String eKeyStorePwd = (String) sslConfigAll.get("com.ibm.ssl.keyStorePassword." + port);
					String keyStorePwd = WebContainerUtil.decrypt(eKeyStorePwd);
					// When decrypt returns null the stored value is left untouched, and the check
					// below rejects the file.
					if (keyStorePwd != null) {
						sslConfigAll.put("com.ibm.ssl.keyStorePassword." + port, keyStorePwd);
					}

					// Decrypt trustStore password
					String eTrustStorePwd = (String) sslConfigAll.get("com.ibm.ssl.trustStorePassword." + port);
					String trustStorePwd = WebContainerUtil.decrypt(eTrustStorePwd);
					if (trustStorePwd != null) {
						sslConfigAll.put("com.ibm.ssl.trustStorePassword." + port, trustStorePwd);
					}
                    
					// Either a failed check or a password that did not decrypt rejects the whole
					// file as tampered, which stops every HTTPS port.
					if (!checkSSLConfiguration(port) || keyStorePwd == null || trustStorePwd == null) {
						Tr.error(tc, "ERROR_TAMPERED_SSL_CONFIG");
						throw new Exception();
					}

					// Marks the settings as coming from the configuration area;
					// initializeTransports keeps the file when this key is present, and the key is
					// saved along with the rest.
					sslConfigAll.put("sslEnabled", "true");
                }
            }
        }

    }

	/**
	 * Validates one port's SSL keys in sslConfigAll and rebuilds sslConfig (port-free keys for the
	 * transport) and httpsProperties (port-suffixed keys for persisting) from scratch, so
	 * afterwards both describe only this port. Returns false after logging the first bad or
	 * missing value; a key or trust store that cannot be opened with its password throws instead.
	 */
	private boolean checkSSLConfiguration(String port) throws Exception {
		// Check and set SSL properties
		sslConfig = new Properties();
        httpsProperties = new Properties();
        
        // ssl.protocol.<PORT> - (Optional)
		String protocol = (String) sslConfigAll.get("com.ibm.ssl.protocol." + port);
		// Optional, but when set it must be exactly SSL, SSL_TLS, SSLv3, TLS or TLSv1; the
		// comparison is case-sensitive.
		if (protocol != null && !protocol.equals("SSL") && !protocol.equals("SSL_TLS") && !protocol.equals("SSLv3") && !protocol.equals("TLS") && !protocol.equals("TLSv1")) {
            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY", new Object[] { 
                protocol, 
                "com.ibm.ssl.protocol" }); //$NON-NLS-1$
            return false;
        }

		if (protocol != null) {
			sslConfig.put("com.ibm.ssl.protocol", protocol);
			httpsProperties.put("com.ibm.ssl.protocol." + port, protocol);
		}

		// ssl.keyStoreType.<PORT> - (Optional)
		String keyStoreType = (String) sslConfigAll.get("com.ibm.ssl.keyStoreType." + port);
		// Optional type limited to JKS, JCEKS or PKCS12; when absent, checkKeyStorePassword uses
		// the platform default type.
		if (keyStoreType != null && !keyStoreType.equals("JKS") && !keyStoreType.equals("JCEKS") && !keyStoreType.equals("PKCS12")) {
            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY", new Object[] { 
                keyStoreType, 
                "com.ibm.ssl.keyStoreType" }); //$NON-NLS-1$
            return false;
        }

		if (keyStoreType != null) {
			sslConfig.put("com.ibm.ssl.keyStoreType", keyStoreType);
			httpsProperties.put("com.ibm.ssl.keyStoreType." + port, keyStoreType);
		}
        
		// ssl.keyStore.<PORT> - (Required)
		String keyStorePath = (String) sslConfigAll.get("com.ibm.ssl.keyStore." + port);
        if (keyStorePath == null) {
            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY", new Object[] { 
                keyStorePath, 
                "com.ibm.ssl.keyStore" }); //$NON-NLS-1$
            return false;
        }

		// The transport gets the resolved absolute path while the persisted copy keeps the path as
		// written, so a relative entry stays relative in the saved file.
		String keyStoreUrl = checkKeyStorePath(keyStorePath);

		if (keyStoreUrl != null) {
			sslConfig.put("com.ibm.ssl.keyStore", keyStoreUrl);
			httpsProperties.put("com.ibm.ssl.keyStore." + port, keyStorePath);
		} else {
			Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY", new Object[] { 
				keyStorePath,
				"com.ibm.ssl.keyStore" }); //$NON-NLS-1$
			return false;
		}

		// ssl.keyStorePassword.<PORT> - (Required)     
		String keyStorePwd = (String) sslConfigAll.get("com.ibm.ssl.keyStorePassword." + port);
        if (keyStorePwd == null) {
            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY", new Object[] { 
                keyStorePwd, 
                "com.ibm.ssl.keyStorePassword" }); //$NON-NLS-1$
            return false;
        } else {
			String keyStore = (String) sslConfig.get("com.ibm.ssl.keyStore");
			// Opens the resolved store with the password; a wrong password or unreadable store
			// throws out of this method instead of returning false.
			checkKeyStorePassword(keyStoreType, keyStore, keyStorePwd);

			sslConfig.put("com.ibm.ssl.keyStorePassword", keyStorePwd);
			httpsProperties.put("com.ibm.ssl.keyStorePassword." + port, keyStorePwd);
        }

		// ssl.trustStoreType.<PORT> - (Optional)
		String trustStoreType = (String) sslConfigAll.get("com.ibm.ssl.trustStoreType." + port);
		if (trustStoreType != null && !trustStoreType.equals("JKS") && !trustStoreType.equals("JCEKS") && !trustStoreType.equals("PKCS12")) {
            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY", new Object[] { 
                trustStoreType, 
                "com.ibm.ssl.trustStoreType" }); //$NON-NLS-1$
            return false;
        }

		if (trustStoreType != null) {
			sslConfig.put("com.ibm.ssl.trustStoreType", trustStoreType);
			httpsProperties.put("com.ibm.ssl.trustStoreType." + port, trustStoreType);
		}
        
		// ssl.trustStore.<PORT> - (Required)
		String trustStorePath = (String) sslConfigAll.get("com.ibm.ssl.trustStore." + port);
        if (trustStorePath == null) {
            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY", new Object[] { 
                trustStorePath, 
                "com.ibm.ssl.trustStore" }); //$NON-NLS-1$
            return false;
        }

		String trustStoreUrl = checkKeyStorePath(trustStorePath);

		if (trustStoreUrl != null) {
			sslConfig.put("com.ibm.ssl.trustStore", trustStoreUrl);
			httpsProperties.put("com.ibm.ssl.trustStore." + port, trustStorePath);
		} else {
			Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY", new Object[] { 
				trustStorePath, 
                "com.ibm.ssl.trustStore" }); //$NON-NLS-1$
			return false;
		}

		// ssl.trustStorePassword.<PORT> - (Required)
		String trustStorePwd = (String) sslConfigAll.get("com.ibm.ssl.trustStorePassword." + port);
        if (trustStorePwd == null) {
            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY", new Object[] { 
                trustStorePwd, 
                "com.ibm.ssl.trustStorePassword" }); //$NON-NLS-1$
            return false;
        } else {
			String trustStore = (String) sslConfig.get("com.ibm.ssl.trustStore");
			checkKeyStorePassword(trustStoreType, trustStore, trustStorePwd);

			sslConfig.put("com.ibm.ssl.trustStorePassword", trustStorePwd);
			httpsProperties.put("com.ibm.ssl.trustStorePassword." + port, trustStorePwd);
		}

		// ssl.clientAuthentication.<PORT> - (Required)
		String authenticateClient = (String) sslConfigAll.get("com.ibm.ssl.clientAuthentication." + port);
        // Required, and must be true or false in any letter case, e.g. TRUE passes; the value is
        // stored as written.
        if (authenticateClient == null || 
            ((!authenticateClient.equalsIgnoreCase("true")) &&  //$NON-NLS-1$
            (!authenticateClient.equalsIgnoreCase("false")))) {  //$NON-NLS-1$
            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY", new Object[] { 
                authenticateClient, 
                "com.ibm.ssl.clientAuthentication" }); //$NON-NLS-1$
            return false;
        } else {
			if (authenticateClient != null) {
				sslConfig.put("com.ibm.ssl.clientAuthentication", authenticateClient);
				httpsProperties.put("com.ibm.ssl.clientAuthentication." + port, authenticateClient);
			}
        }

        return true;
	}
    
    /**
     * Resolves a store path like the SSL config path: a relative path without a backslash gets a
     * leading slash and, if that file is missing, is retried under the working directory. E.g.
     * keys/server.jks tries /keys/server.jks, then /work/keys/server.jks; C:\keys\server.jks is
     * used unchanged. Returns the absolute path of the file found, or null when neither exists.
     */
    private String checkKeyStorePath(String storePath) {
        if (!storePath.startsWith("/") && storePath.indexOf('\\')==-1 ) {
			storePath = "/".concat(storePath);
        }

        File storeFile = new File(storePath);

        if (!storeFile.exists() && !storeFile.isFile()) {
			String workingDir = new File("").getAbsolutePath(); //$NON-NLS-1$
			storeFile = new File(workingDir + storePath);
            if (!storeFile.exists() && !storeFile.isFile()) {
                return null;
            }
        }

        if (storeFile != null)
            return storeFile.getAbsolutePath();

        return null;
    }

    /**
     * Proves the password by loading the store: getInstance throws for an unsupported type and
     * load throws on a wrong password or malformed file, and the stream is closed either way.
     */
    private void checkKeyStorePassword(String storeType, String store, String storePwd) throws Exception {
        if (storeType == null)
            storeType = KeyStore.getDefaultType();

        KeyStore keyStore = KeyStore.getInstance(storeType);
        InputStream is = new FileInputStream(store);
        try {
            keyStore.load(is, storePwd.toCharArray());
        } finally {
            is.close();
        }
    }

    /**
     * Locale settings come from the file named by com.ibm.pvc.webcontainer.encoding.configfile. If
     * that property is unset, the file fails to load or it has no entries, this bundle's
     * META-INF/encoding.properties is used instead. Errors are only logged, so the properties
     * passed on may be empty.
     */
    private void loadEncodingConfiguration() {
        Properties encodingProperties = new Properties();
		String path = System.getProperty("com.ibm.pvc.webcontainer.encoding.configfile");
        if (path != null) {
            try {
				encodingProperties = WebContainerUtil.loadConfigFile(path);
            } catch (Throwable t) {
                Tr.error(tc, "ERROR_LOADING_ENCODING_CONFIG_FILE", t); //$NON-NLS-1$
            }
        }
        if (encodingProperties.isEmpty()) {
            try {
                Bundle bundle = activator.context.getBundle();
                URL encodingFileUrl = bundle.getResource("META-INF/encoding.properties"); //$NON-NLS-1$
                InputStream is = encodingFileUrl.openStream();
                try {
                    encodingProperties.load(is);
                } finally {
                    is.close();
                }
            } catch (Throwable t) {
                Tr.error(tc, "ERROR_CONFIGURING_WEBCONTAINER", t); //$NON-NLS-1$
            }
        }
        WebContainerConfiguration.setLocaleProps(encodingProperties);
    }

    /**
     * Turns the osgi.configuration.area URL into a file path by cutting off its scheme prefix.
     * When os.name contains Windows the slash after file: is dropped as well, so file:/C:/cfg/
     * becomes C:/cfg/; otherwise file:/opt/cfg/ becomes /opt/cfg/.
     */
    private String getConfigurationArea() {
        String configDirectory = System.getProperty("osgi.configuration.area"); //$NON-NLS-1$
        if (System.getProperty("os.name").indexOf("Windows") != -1)  //$NON-NLS-1$ //$NON-NLS-2$
        {
			configDirectory = configDirectory.substring(new String("file:/").length()); //$NON-NLS-1$
        } else {
			configDirectory = configDirectory.substring(new String("file:").length()); //$NON-NLS-1$
        }

        return configDirectory;

    }


}
