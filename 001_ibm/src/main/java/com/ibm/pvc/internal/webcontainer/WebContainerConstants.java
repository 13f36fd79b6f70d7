/*
 * Holds shared string constants for the web container. They cover identifiers, parameter names,
 * keep-alive and timeout setting names, configuration file names with dotted property keys, SSL
 * property keys and SSL defaults. TRACE_GROUP and MSG_FILE are what the extension processors pass
 * to Tr.register, so their trace output and messages share one group and one message bundle.
 */
package com.ibm.pvc.internal.webcontainer;

public class WebContainerConstants {
	public final static String WEBCONTAINER_PID = "com.ibm.pvc.webcontainer";
	
	public final static String PORTLETCONTAINER_ID = "com.ibm.rcp.portletcontainer";
	
	public final static String WEBCONTAINER_EXTENSION_ID = "com.ibm.pvc.webcontainer.application";
	
	/**
	 * Plain parameter names only; no values or defaults are kept here, so whatever reads them
	 * decides what an absent parameter means.
	 */
	public final static String PARAM_CONTEXT_ROOT = "contextRoot";
	public final static String PARAM_CONTENT_LOCATION = "contentLocation";
	public final static String PARAM_PORTLET_OPTIONS = "portletOptions";
	
	public final static String TRACE_GROUP = "Web Container";
	public final static String MSG_FILE = "com.ibm.pvc.webcontainer.resources.messages";

	/**
	 * Setting names for connection handling; units and defaults are not fixed by these keys and
	 * depend on the code that reads them.
	 */
	public final static String MAX_KEEP_ALIVE_REQUESTS = "MaxKeepAliveRequests";
	public final static String MAX_KEEP_ALIVE_CONNECTIONS = "MaxKeepAliveConnections";
	public final static String CONNECTION_KEEP_ALIVE_TIMEOUT = "ConnectionKeepAliveTimeout";
	public final static String CONNECTION_IO_TIMEOUT = "ConnectionIOTimeout";

	/**
	 * Each configuration file name in this class sits beside a separate dotted key, so the file
	 * name and the key are different strings and must not be swapped when reading settings.
	 */
	public final static String SSL_CONFIG_FILE = "webcontainer.properties";
	public final static String SSL_CONFIG_FILE_HEADER = "Web Container SSL configuration properties";
	public final static String SSL_CONFIG_FILE_PROPERTY = "com.ibm.pvc.webcontainer.ssl.configfile";
	public final static String SSL_ENABLED = "sslEnabled";
	public final static String KEY_STORE = "com.ibm.ssl.keyStore";
	public final static String KEY_STORE_PASSWORD = "com.ibm.ssl.keyStorePassword";
	public final static String KEY_STORE_TYPE = "com.ibm.ssl.keyStoreType";
	public final static String TRUST_STORE = "com.ibm.ssl.trustStore";
	public final static String TRUST_STORE_PASSWORD = "com.ibm.ssl.trustStorePassword";
	public final static String TRUST_STORE_TYPE = "com.ibm.ssl.trustStoreType";
	public final static String PROTOCOL = "com.ibm.ssl.protocol";
	public final static String CLIENT_AUTHENTICATION = "com.ibm.ssl.clientAuthentication";

	public final static String MIMEMAP_CONFIG_FILE = "mimemap.properties";
	public final static String MIMEMAP_CONFIG_FILE_PROPERTY = "com.ibm.pvc.webcontainer.mimemap.configfile";

	public final static String ENCODING_CONFIG_FILE = "encoding.properties";
	public final static String ENCODING_CONFIG_FILE_PROPERTY = "com.ibm.pvc.webcontainer.encoding.configfile";

	public final static String VHOST_CONFIG_FILE_PROPERTY = "com.ibm.pvc.webcontainer.vhost.configfile";

	/**
	 * Unlike the local META-INF constant in BundleDefaultExtensionProcessor, this one carries a
	 * trailing slash, so it fits joining with an entry name but not that class's substring check.
	 */
	public final static String META_INF_DIR = "META-INF/";

    public final static String AUTO_RESPONSE_ENCODING = "autoResponseEncoding";
    public final static String AUTO_REQUEST_ENCODING = "autoRequestEncoding";

//	For SSL configuration:
	public final static String DEFAULT_PROTOCOL = "TLS";
	/**
	 * Standard cipher suite names that form the SSL defaults together with DEFAULT_PROTOCOL, which
	 * is TLS.
	 */
	public final static String[] DEFAULT_CIPHERS = {
		"SSL_RSA_WITH_3DES_EDE_CBC_SHA",
		"SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
		"SSL_DHE_DSS_WITH_AES_128_CBC_SHA",
		"SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
		"SSL_DHE_RSA_WITH_AES_128_CBC_SHA",
		"SSL_DHE_RSA_WITH_AES_256_CBC_SHA"
	};
}
