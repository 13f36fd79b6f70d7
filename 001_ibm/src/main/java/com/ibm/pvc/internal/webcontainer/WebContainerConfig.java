package com.ibm.pvc.internal.webcontainer;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.cm.ManagedService;

/**
 * Manages the admin configuration for the WebContainer.
 */
public class WebContainerConfig implements ManagedService {
    private WebContainerActivator activator;
    /**
     * Always a validated table; updated replaces it as a whole only after validate succeeds.
     */
    private Hashtable config;

    /** The last data ConfigurationAdmin gave, arrays as lists. */
    private Hashtable lastAdminData;
    /**
     * Set when a system property was successfully applied; after that, ConfigurationAdmin updates
     * are ignored.
     */
    private boolean useEnvironment = false;

    protected static TraceComponent tc = Tr.register(
            WebContainerConfig.class, "Web Container", 
            "com.ibm.pvc.webcontainer.resources.messages");

    // Legacy environment variables which control the HTTP settings.
    // The ENVIRO_KEY_* versions take precedence over these.
    protected static final String LEGACY_ENVIRO_KEY_HTTP_PORT = 
        "com.ibm.osg.webcontainer.port";
    protected static final String LEGACY_ENVIRO_KEY_HTTPS_PORT = 
        "com.ibm.osg.webcontainer.port.secure";
    protected static final String LEGACY_ENVIRO_KEY_HTTP_TIMEOUT = 
        "com.ibm.osg.webcontainer.http.timeout";
    protected static final String LEGACY_ENVIRO_KEY_HTTP_ADDRESS = 
        "com.ibm.osg.webcontainer.http.address";

    protected static final String ENVIRO_KEY_HTTP_PORT = 
        "com.ibm.pvc.webcontainer.port";
    protected static final String ENVIRO_KEY_HTTPS_PORT = 
        "com.ibm.pvc.webcontainer.port.secure";
    protected static final String ENVIRO_KEY_HTTP_TIMEOUT = 
        "com.ibm.pvc.webcontainer.http.timeout";
    protected static final String ENVIRO_KEY_HTTP_ADDRESS = 
        "com.ibm.pvc.webcontainer.http.address";
    protected static final String ENVIRO_KEY_HTTP_REDIRECT_PORT = 
        "com.ibm.pvc.webcontainer.http.redirectPort";
    protected static final String ENVIRO_KEY_HTTP_MIN_THREADS =
        "com.ibm.pvc.webcontainer.http.minThreads";
    protected static final String ENVIRO_KEY_HTTP_MAX_THREADS =
        "com.ibm.pvc.webcontainer.http.maxThreads";
    protected static final String ENVIRO_KEY_HTTP_MAX_KEEP_ALIVE_CONNECTIONS =
        "com.ibm.pvc.webcontainer.http.maxKeepAliveConnections";
    protected static final String ENVIRO_KEY_HTTP_MAX_KEEP_ALIVE_REQUESTS =
        "com.ibm.pvc.webcontainer.http.maxKeepAliveRequests";
    protected static final String ENVIRO_KEY_HTTP_MAX_KEEP_ALIVE_TIMEOUT =
        "com.ibm.pvc.webcontainer.http.maxKeepAliveTimeout";
    protected static final String ENVIRO_KEY_HTTP_SESSION_COOKIE_NAME =
        "com.ibm.pvc.webcontainer.http.sessionCookieName";

    // Configuration keys, shared with ConfigurationAdmin data
    public static final String KEY_HTTP_PORT            = "http.port";
    public static final String KEY_HTTPS_PORT           = "https.port";
    public static final String KEY_HTTP_SCHEME          = "http.scheme";
    public static final String KEY_HTTP_TIMEOUT         = "http.timeout";
    public static final String KEY_HTTP_ADDRESS         = "http.address";
    public static final String KEY_HTTP_REDIRECT_PORT   = "http.redirectPort";
    public static final String KEY_HTTP_MIN_THREADS     = "http.minThreads";
    public static final String KEY_HTTP_MAX_THREADS     = "http.maxThreads";
    public static final String KEY_HTTP_MAX_KEEP_ALIVE_CONNECTIONS = "http.maxKeepAliveConnections";
    public static final String KEY_HTTP_MAX_KEEP_ALIVE_REQUESTS = "http.maxKeepAliveRequests";
    public static final String KEY_HTTP_MAX_KEEP_ALIVE_TIMEOUT = "http.maxKeepAliveTimeout";
    public static final String KEY_HTTP_SESSION_COOKIE_NAME = "http.sessionCookieName";

    // Default properties used by WebContainer
    private final static Hashtable DEFAULTS = new Hashtable();

    static {
        DEFAULTS.put("service.vendor", "IBM");
        DEFAULTS.put("service.pid", "com.ibm.pvc.webcontainer");

        // Default HTTP scheme is http
        DEFAULTS.put(KEY_HTTP_SCHEME, "http");

        // Default HTTP timeout is 60 seconds
        // this can be overriden using ENVIRO_KEY_HTTP_TIMEOUT
        DEFAULTS.put(KEY_HTTP_TIMEOUT, new Integer(60000));

        // Default HTTP address is localhost
        // this can be overriden using ENVIRO_KEY_HTTP_ADDRESS
        DEFAULTS.put(KEY_HTTP_ADDRESS, "localhost");

        // Default HTTP redirection port is -1 (no redirection)
        // this can be overriden using ENVIRO_KEY_HTTP_REDIRECT_PORT
        DEFAULTS.put(KEY_HTTP_REDIRECT_PORT, new Integer(-1));

        // Default min threads in thread pool is 4
        // this can be overriden using ENVIRO_KEY_HTTP_MIN_THREADS
        DEFAULTS.put(KEY_HTTP_MIN_THREADS, new Integer(4));

        // Default max threads in thread pool is 20
        // this can be overriden using ENVIRO_KEY_HTTP_MAX_THREADS
        DEFAULTS.put(KEY_HTTP_MAX_THREADS, new Integer(20));

        // Default maximum keep alive connections is 20
        // this can be overriden using ENVIRO_KEY_HTTP_MAX_KEEP_ALIVE_CONNECTIONS
        DEFAULTS.put(KEY_HTTP_MAX_KEEP_ALIVE_CONNECTIONS, new Integer(20));

        // Default maximum keep alive requests is 50
        // this can be overriden using ENVIRO_KEY_HTTP_MAX_KEEP_ALIVE_REQUESTS
        DEFAULTS.put(KEY_HTTP_MAX_KEEP_ALIVE_REQUESTS, new Integer(50));

        // Default maximum keep alive timeout is 20 seconds
        // this can be overriden using ENVIRO_KEY_HTTP_MAX_KEEP_ALIVE_TIMEOUT
        DEFAULTS.put(KEY_HTTP_MAX_KEEP_ALIVE_TIMEOUT, new Integer(20000));
    }


    /**
     * Construct a WebContainer configuration manager.
     */
    public WebContainerConfig(WebContainerActivator activator) {
        this.activator = activator;

        // Raw strings keyed by configuration key; parsing into Integer happens in step #3.
        Properties enviroProperties = new Properties();

        // step #1: Check environment variables for backwards compatibility
        if (System.getProperty(LEGACY_ENVIRO_KEY_HTTP_PORT) != null) {
            enviroProperties.setProperty(KEY_HTTP_PORT, System.getProperty(LEGACY_ENVIRO_KEY_HTTP_PORT));
        }

        if (System.getProperty(LEGACY_ENVIRO_KEY_HTTPS_PORT) != null) {
            enviroProperties.setProperty(KEY_HTTPS_PORT, System.getProperty(LEGACY_ENVIRO_KEY_HTTPS_PORT));
        }

        if (System.getProperty(LEGACY_ENVIRO_KEY_HTTP_TIMEOUT) != null) {
            enviroProperties.setProperty(KEY_HTTP_TIMEOUT, System.getProperty(LEGACY_ENVIRO_KEY_HTTP_TIMEOUT));
        }

        if (System.getProperty(LEGACY_ENVIRO_KEY_HTTP_ADDRESS) != null) {
            enviroProperties.setProperty(KEY_HTTP_ADDRESS, System.getProperty(LEGACY_ENVIRO_KEY_HTTP_ADDRESS));
        }

        // step #2: Check environment variables using preferred env variable names
        // this will override the legacy settings from Step #1
        if (System.getProperty(ENVIRO_KEY_HTTP_PORT) != null) {
            // Applied after the legacy block, so when both names are set the later setProperty
            // wins.
            enviroProperties.setProperty(KEY_HTTP_PORT, System.getProperty(ENVIRO_KEY_HTTP_PORT));
        }

        if (System.getProperty(ENVIRO_KEY_HTTPS_PORT) != null) {
            enviroProperties.setProperty(KEY_HTTPS_PORT, System.getProperty(ENVIRO_KEY_HTTPS_PORT));
        }

        if (System.getProperty(ENVIRO_KEY_HTTP_TIMEOUT) != null) {
            enviroProperties.setProperty(KEY_HTTP_TIMEOUT, System.getProperty(ENVIRO_KEY_HTTP_TIMEOUT));
        }

        if (System.getProperty(ENVIRO_KEY_HTTP_ADDRESS) != null) {
            enviroProperties.setProperty(KEY_HTTP_ADDRESS, System.getProperty(ENVIRO_KEY_HTTP_ADDRESS));
        }

        if (System.getProperty(ENVIRO_KEY_HTTP_REDIRECT_PORT) != null) {
            enviroProperties.setProperty(KEY_HTTP_REDIRECT_PORT, 
                                         System.getProperty(ENVIRO_KEY_HTTP_REDIRECT_PORT));
        }

        if (System.getProperty(ENVIRO_KEY_HTTP_MIN_THREADS) != null) {
            enviroProperties.setProperty(KEY_HTTP_MIN_THREADS, 
                                         System.getProperty(ENVIRO_KEY_HTTP_MIN_THREADS));
        }

        if (System.getProperty(ENVIRO_KEY_HTTP_MAX_THREADS) != null) {
            enviroProperties.setProperty(KEY_HTTP_MAX_THREADS, 
                                         System.getProperty(ENVIRO_KEY_HTTP_MAX_THREADS));
        }

        if (System.getProperty(ENVIRO_KEY_HTTP_MAX_KEEP_ALIVE_CONNECTIONS) != null) {
            enviroProperties.setProperty(KEY_HTTP_MAX_KEEP_ALIVE_CONNECTIONS, 
                                         System.getProperty(ENVIRO_KEY_HTTP_MAX_KEEP_ALIVE_CONNECTIONS));
        }

        if (System.getProperty(ENVIRO_KEY_HTTP_MAX_KEEP_ALIVE_REQUESTS) != null) {
            enviroProperties.setProperty(KEY_HTTP_MAX_KEEP_ALIVE_REQUESTS, 
                                         System.getProperty(ENVIRO_KEY_HTTP_MAX_KEEP_ALIVE_REQUESTS));
        }

        if (System.getProperty(ENVIRO_KEY_HTTP_MAX_KEEP_ALIVE_TIMEOUT) != null) {
            enviroProperties.setProperty(KEY_HTTP_MAX_KEEP_ALIVE_TIMEOUT, 
                                         System.getProperty(ENVIRO_KEY_HTTP_MAX_KEEP_ALIVE_TIMEOUT));
        }

        if (System.getProperty(ENVIRO_KEY_HTTP_SESSION_COOKIE_NAME) != null) {
            enviroProperties.setProperty(KEY_HTTP_SESSION_COOKIE_NAME, 
                                         System.getProperty(ENVIRO_KEY_HTTP_SESSION_COOKIE_NAME));
        }


        Integer intval;
        // step #3: Take environment variables and put them into a hashtable
        // on top of the defaults
        Hashtable enviroConfig = new Hashtable(DEFAULTS);

        String property = enviroProperties.getProperty(KEY_HTTP_PORT);
        if (property != null) {
            try {
                // A plain integer sets one port. Anything else is tried as a list such as
                // "[8080,8081]". Only the single-integer form sets useEnvironment.
                intval = new Integer(property);
                enviroConfig.put(KEY_HTTP_PORT, intval);
                // Once set, useEnvironment makes updated ignore ConfigurationAdmin data for the
                // life of this object.
                useEnvironment = true;
            } catch(NumberFormatException x) {
                Integer[] portArray = null;
                try {
                    portArray = getList(property);
                } catch(NumberFormatException e) {
                    // not a port list either; reported below
                }
                if (portArray != null) {
                    enviroConfig.put(KEY_HTTP_PORT, portArray);
                } else {
                    Tr.warning(tc, "ERROR_INVALID_CONFIG_PROPERTY", KEY_HTTP_PORT);
                }
            }
        }

        property = enviroProperties.getProperty(KEY_HTTPS_PORT);
        if (property != null) {
            try {
                intval = new Integer(property);
                enviroConfig.put(KEY_HTTPS_PORT, intval);
                useEnvironment = true;
            } catch(NumberFormatException x) {
                Integer[] portArray = null;
                try {
                    portArray = getList(property);
                } catch(NumberFormatException e) {
                    // not a port list either; reported below
                }
                if (portArray != null) {
                    enviroConfig.put(KEY_HTTPS_PORT, portArray);
                } else {
                    Tr.warning(tc, "ERROR_INVALID_CONFIG_PROPERTY", KEY_HTTP_PORT);
                }
            }
        }

        property = enviroProperties.getProperty(KEY_HTTP_SCHEME);
        if (property != null) {
            enviroConfig.put(KEY_HTTP_SCHEME, property);
            useEnvironment = true;
        }

        property = enviroProperties.getProperty(KEY_HTTP_TIMEOUT);
        if (property != null) {
            try {
                intval = new Integer(property);
                enviroConfig.put(KEY_HTTP_TIMEOUT, intval);
                useEnvironment = true;
            } catch(NumberFormatException x) {
                Tr.warning(tc, "ERROR_INVALID_CONFIG_PROPERTY", KEY_HTTP_TIMEOUT);
            }
        }

        property = enviroProperties.getProperty(KEY_HTTP_ADDRESS);
        if (property != null) {
            enviroConfig.put(KEY_HTTP_ADDRESS, property);
            useEnvironment = true;
        }

        property = enviroProperties.getProperty(KEY_HTTP_SESSION_COOKIE_NAME);
        if (property != null) {
            enviroConfig.put(KEY_HTTP_SESSION_COOKIE_NAME, property);
            useEnvironment = true;
        }

        property = enviroProperties.getProperty(KEY_HTTP_REDIRECT_PORT);
        if (property != null) {
            try {
                intval = new Integer(property);
                enviroConfig.put(KEY_HTTP_REDIRECT_PORT, intval);
                useEnvironment = true;
            } catch(NumberFormatException x) {
                Tr.warning(tc, "ERROR_INVALID_CONFIG_PROPERTY", 
                           KEY_HTTP_REDIRECT_PORT);
            }
        }
        property = enviroProperties.getProperty(KEY_HTTP_MIN_THREADS);
        if (property != null) {
            try {
                intval = new Integer(property);
                enviroConfig.put(KEY_HTTP_MIN_THREADS, intval);
                useEnvironment = true;
            } catch(NumberFormatException x) {
                Tr.warning(tc, "ERROR_INVALID_CONFIG_PROPERTY", 
                           KEY_HTTP_MIN_THREADS);
            }
        }
        property = enviroProperties.getProperty(KEY_HTTP_MAX_THREADS);
        if (property != null) {
            try {
                intval = new Integer(property);
                enviroConfig.put(KEY_HTTP_MAX_THREADS, intval);
                useEnvironment = true;
            } catch(NumberFormatException x) {
                Tr.warning(tc, "ERROR_INVALID_CONFIG_PROPERTY", 
                           KEY_HTTP_MAX_THREADS);
            }
        }
        property = enviroProperties.getProperty(KEY_HTTP_MAX_KEEP_ALIVE_CONNECTIONS);
        if (property != null) {
            try {
                intval = new Integer(property);
                enviroConfig.put(KEY_HTTP_MAX_KEEP_ALIVE_CONNECTIONS, intval);
                useEnvironment = true;
            } catch(NumberFormatException x) {
                Tr.warning(tc, "ERROR_INVALID_CONFIG_PROPERTY", 
                           KEY_HTTP_MAX_KEEP_ALIVE_CONNECTIONS);
            }
        }
        property = enviroProperties.getProperty(KEY_HTTP_MAX_KEEP_ALIVE_REQUESTS);
        if (property != null) {
            try {
                intval = new Integer(property);
                enviroConfig.put(KEY_HTTP_MAX_KEEP_ALIVE_REQUESTS, intval);
                useEnvironment = true;
            } catch(NumberFormatException x) {
                Tr.warning(tc, "ERROR_INVALID_CONFIG_PROPERTY", 
                           KEY_HTTP_MAX_KEEP_ALIVE_REQUESTS);
            }
        }
        property = enviroProperties.getProperty(KEY_HTTP_MAX_KEEP_ALIVE_TIMEOUT);
        if (property != null) {
            try {
                intval = new Integer(property);
                enviroConfig.put(KEY_HTTP_MAX_KEEP_ALIVE_TIMEOUT, intval);
                useEnvironment = true;
            } catch(NumberFormatException x) {
                Tr.warning(tc, "ERROR_INVALID_CONFIG_PROPERTY", 
                           KEY_HTTP_MAX_KEEP_ALIVE_TIMEOUT);
            }
        }

        // Now that we have a complete set of unvalidated configuration info to work with
        // from the defaults and environment variables, lets validate it
        try {
            // One invalid value discards every environment setting, and plain defaults are used
            // instead. DEFAULTS holds no port keys, so config then has none, and updated takes
            // ConfigurationAdmin data again.
            validate(enviroConfig);
            config = enviroConfig;
        } catch(IllegalArgumentException x) {
            Tr.warning(tc, "ERROR_VALIDATING_CONFIG", x);
            config = new Hashtable(DEFAULTS);
            useEnvironment = false;
        }

    }

    /**
     * Return the configuration.
     */ 
    public Properties getProperties() {
        // A fresh table, so callers cannot add or remove keys in config, but the value objects are
        // shared. Values stay Integer or Integer[], so Properties.getProperty returns null for
        // them; use get for those keys.
        Properties properties = new Properties();
        properties.putAll(config);
        return properties;
    }

    /**
     * Return the current value of a property.
     */
    public Object get(String key) {
        // Returns the stored object itself, e.g. the Integer[] held by config.
        return config.get(key);
    }

    /**
     * Return an Integer[] with the ports gathered from the delimited string
     * @param ports the comma delimited char string that specifes the ports
     */
    public Integer[] getList(String ports) {
        // Delimiters are '[', ',' and ']', so "[80,8080]" yields 80 and 8080, with empty pieces
        // between adjacent delimiters skipped. Spaces are not delimiters: "80, 8080" gives "
        // 8080", which new Integer rejects with NumberFormatException. "" or "[]" produce no
        // tokens and return null.
        StringTokenizer tokens = new StringTokenizer(ports, "[,]");

        Integer[] portArray = null;
        int noOfPorts = tokens.countTokens();
        if (noOfPorts > 0) {
            portArray = new Integer[noOfPorts];
            int i = 0;
            while (tokens.hasMoreTokens()) {
                String port = tokens.nextToken();
                portArray[i] = new Integer(port);
                i++;
            }
        }
        return portArray;
     }

    /**
     * Validate a set of properties for the Web Container.
     *
     * @param newConfig the configuration to validate
     */
    private static void validate(Hashtable newConfig) throws IllegalArgumentException {
        Integer intval = null;
        Integer[] portArray = null;
        /*
         *  Check the http port; throw an exception if it is not in the valid range.
         *  Put back in a valid port number if it is 0.
         */
        try {
            // A port value is either a single Integer or an Integer[] from getList, and the failed
            // cast tells them apart. Any other type, such as a String from ConfigurationAdmin,
            // also fails the second cast, so ClassCastException escapes.
            intval = (Integer) newConfig.get(KEY_HTTP_PORT);
        } catch(ClassCastException e) {
               portArray = (Integer[]) newConfig.get(KEY_HTTP_PORT);
        }
        // The key is removed before throwing, so the caller's table no longer holds the
        // out-of-range value.
        if (intval != null && (intval.intValue() < 0 || intval.intValue() > 65535)) {
            newConfig.remove(KEY_HTTP_PORT);
            throw new IllegalArgumentException(KEY_HTTP_PORT + " must be in the range 0 to 65535");
        } else if (intval != null && intval.intValue() == 0) {
            Integer port;

            try {
                // Port 0 means pick a free port: bind an ephemeral socket, record the port it
                // received, then release it.
                ServerSocket socket = new ServerSocket(0);
                port = new Integer(socket.getLocalPort());
                socket.close();
            } catch (IOException e) {
                // If the socket ports are all used then we have a problem
                Tr.error(tc, "ERROR_INVALID_PORT");
                // If no port could be obtained the value stays 0.
                port = new Integer(0);
            }

            if (tc.isDebugEnabled())
                Tr.debug(tc, "HTTP Port configured to " + port);

            // Store the chosen port so later readers see the real number rather than 0.
            newConfig.put(KEY_HTTP_PORT, port);
        } else if (portArray != null && portArray.length > 0) {
            for (int i = 0; i < portArray.length; i++) {
                intval = portArray[i];
                if (intval.intValue() < 0 || intval.intValue() > 65535) {
                    newConfig.remove(KEY_HTTP_PORT);
                    throw new IllegalArgumentException(KEY_HTTP_PORT + " must be in the range 0 to 65535");
                } else if (intval.intValue() == 0) {
                    Integer port;
            
                    try {
                        ServerSocket socket = new ServerSocket(0);
                        port = new Integer(socket.getLocalPort());
                        socket.close();
                    } catch (IOException e) {
                        // If the socket ports are all used then we have a problem
                        Tr.error(tc, "ERROR_INVALID_PORT");
                        port = new Integer(0);
                    }
                    // The array is the one stored in newConfig, so writing the chosen port into it
                    // updates the configuration without a put.
                    portArray[i] = port;
                }
            }
        }
        // Reset both so the HTTPS check cannot see leftovers from the HTTP check.
        intval = null;
        portArray = null;

        /*
         *  Check the https port; throw an exception if it is not in the valid range.
         *  Put back in a valid port number if it is 0.
         */
        try {
            intval = (Integer) newConfig.get(KEY_HTTPS_PORT);
        } catch(ClassCastException e) {
               portArray = (Integer[]) newConfig.get(KEY_HTTPS_PORT);
        }
        if (intval != null && (intval.intValue() < 0 || intval.intValue() > 65535)) {
            newConfig.remove(KEY_HTTPS_PORT);
            throw new IllegalArgumentException(KEY_HTTPS_PORT + " must be in the range 0 to 65535");
        } else if (intval != null && intval.intValue() == 0) {
            Integer port;

            try {
                ServerSocket socket = new ServerSocket(0);
                port = new Integer(socket.getLocalPort());
                socket.close();
            } catch (IOException e) {
                // If the socket ports are all used then we have a problem
                Tr.error(tc, "ERROR_INVALID_PORT");
                port = new Integer(0);
            }

            if (tc.isDebugEnabled())
                Tr.debug(tc, "HTTPS Port configured to " + port);

            newConfig.put(KEY_HTTPS_PORT, port);
        } else if (portArray != null && portArray.length > 0) {
            for (int i = 0; i < portArray.length; i++) {
                intval = portArray[i];
                if (intval.intValue() < 0 || intval.intValue() > 65535) {
                    newConfig.remove(KEY_HTTPS_PORT);
                    throw new IllegalArgumentException(KEY_HTTPS_PORT + " must be in the range 0 to 65535");
                } else if (intval.intValue() == 0) {
                    Integer port;
            
                    try {
                        ServerSocket socket = new ServerSocket(0);
                        port = new Integer(socket.getLocalPort());
                        socket.close();
                    } catch (IOException e) {
                        // If the socket ports are all used then we have a problem
                        Tr.error(tc, "ERROR_INVALID_PORT");
                        port = new Integer(0);
                    }
                    portArray[i] = port;
                }
            }
        }

        // From here on each value must be an Integer or ClassCastException is thrown. The timeout
        // accepts 0 and up.
        intval = (Integer) newConfig.get(KEY_HTTP_TIMEOUT);
        if (intval == null || (intval.intValue() < 0)) {
            throw new IllegalArgumentException(KEY_HTTP_TIMEOUT + " must be greater than 0");
        }

        intval = (Integer) newConfig.get(KEY_HTTP_REDIRECT_PORT);
        // -1 is the default and means no redirection, so it is the lower bound.
        if (intval == null || (intval.intValue() < -1 || intval.intValue() > 65535)) {
            throw new IllegalArgumentException(KEY_HTTP_REDIRECT_PORT + " must be in the range -1 to 65535");
        }

        intval = (Integer) newConfig.get(KEY_HTTP_MIN_THREADS);
        if (intval == null || (intval.intValue() < 0 || intval.intValue() > 63)) {
            throw new IllegalArgumentException(KEY_HTTP_MIN_THREADS + " must be in the range 0 to 63");
        }

        intval = (Integer) newConfig.get(KEY_HTTP_MAX_THREADS);
        // Checked on its own; nothing here compares it with the minimum thread count.
        if (intval == null || (intval.intValue() <= 1 || intval.intValue() > 63)) {
            throw new IllegalArgumentException(KEY_HTTP_MAX_THREADS + " must be in the range 2 to 63");
        }

        intval = (Integer) newConfig.get(KEY_HTTP_MAX_KEEP_ALIVE_CONNECTIONS);
        // Only presence is checked for the keep-alive values; any Integer, including 0 or a
        // negative, passes.
        if (intval == null) {
            throw new IllegalArgumentException(KEY_HTTP_MAX_KEEP_ALIVE_CONNECTIONS + " must be greater than 0");
        }

        intval = (Integer) newConfig.get(KEY_HTTP_MAX_KEEP_ALIVE_REQUESTS);
        if (intval == null) {
            throw new IllegalArgumentException(KEY_HTTP_MAX_KEEP_ALIVE_REQUESTS + " must be greater than 0");
        }

        intval = (Integer) newConfig.get(KEY_HTTP_MAX_KEEP_ALIVE_TIMEOUT);
        if (intval == null) {
            throw new IllegalArgumentException(KEY_HTTP_MAX_KEEP_ALIVE_TIMEOUT + " must be greater than 0");
        }
    }

    /**
     * ManagedService entry point to update the configuration on the fly.
     *
     * If operating with environment variable based configuration, the
     * configuration admin settings are ignored.
     */ 
    public void updated(Dictionary newConfigDictionary) throws ConfigurationException {

        // ConfigurationAdmin passes null when no configuration exists for this service; keep
        // current settings.
        if (null == newConfigDictionary) {
            return;
        }

        // Merge onto a copy so that a failing validate leaves the live config untouched.
        // Dictionary keys overwrite existing values, and keys it omits keep their current values.
        // Hashtable.clone is shallow, so a port Integer[] carried over from config is the same
        // array object.
        Hashtable newConfig = (Hashtable) config.clone();
        Hashtable adminData = new Hashtable();

        Enumeration keys = newConfigDictionary.keys();
        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();

            Object value = newConfigDictionary.get(key);
            newConfig.put(key, value);
            adminData.put(key, value instanceof Object[] ? Arrays.asList((Object[]) value) : value);
        }

        // ConfigurationAdmin hands the same data to each new registration of this service, and the
        // restart below registers it anew: data seen before changes nothing (http.port 0 would
        // pick another free port, a port array another array, and restart without end).
        if (adminData.equals(lastAdminData)) {
            return;
        }

        validate(newConfig);
        lastAdminData = adminData;

        // Admin data is dropped when merging it changed nothing, or when any system property was
        // applied in the constructor. In both cases config is left as it was and the tracker is
        // not restarted. validate has already run by this point, so an invalid dictionary still
        // throws IllegalArgumentException even when the environment settings would have ignored
        // it.
        if ((newConfig.equals(config)) || (useEnvironment == true)) {
            Tr.debug(tc, "Web Container configured using system properties, ignoring ConfigurationAdmin data");
            return;
        }

        // Reached only when the merged data differs and no system property was applied.
        config = newConfig;

        activator.xmlParserTracker.close();
        activator.xmlParserTracker.open();
    }
}
