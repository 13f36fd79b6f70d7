/*
 * Loads, checks and stores the web container's SSL settings, kept in a Properties table shared
 * through static fields. initialize reads webcontainer.properties from the configuration area, or
 * falls back to the file named by the system property com.ibm.pvc.webcontainer.ssl.configfile, and
 * decrypts the store passwords. validate copies one configuration's suffixed keys into a fresh
 * table of unsuffixed https settings, checking allowed values, that the store files exist and that
 * each password opens its store. close writes the table back to webcontainer.properties with the
 * passwords encrypted. The order is initialize, then validate, then close: validate reads the
 * table initialize fills, and close encrypts that table in place.
 */
package com.ibm.pvc.internal.webcontainer.security;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.pvc.internal.webcontainer.WebContainerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.Properties;

public class SSLConfigMgr {

    protected static TraceComponent tc = Tr.register(SSLConfigMgr.class, "Web Container",
            "com.ibm.pvc.webcontainer.resources.messages");

    /**
     * Shared loaded settings. They stay null until initialize loads them and are never reset, so
     * later initialize calls return the same table.
     */
    private static Properties sslConfig = null;
    /**
     * File last tied to the settings: the stored file, the fallback file, or, after close, the
     * webcontainer.properties path.
     */
    private static File configFile = null;

    private SSLConfigMgr() {
    }

    private static SSLConfigMgr _instance = null;

    /**
     * Lazy singleton without synchronization; the instance has no fields of its own, since all
     * state is static.
     */
    public static SSLConfigMgr getInstance() {
        if (_instance == null) {
            _instance = new SSLConfigMgr();
        }

        return _instance;
    }

    public Properties initialize() throws Exception {
        if (tc.isEntryEnabled())
            Tr.entry(tc, "initialize");

        // The configuration is loaded only once
        if (sslConfig == null) {
            String configDirectory = WebContainerUtil.getConfigurationArea();
            configFile = new File(configDirectory + File.separator + "webcontainer.properties");
            if (!configFile.exists()) {
                // Fall back to the configuration file named by the system property
                String configFilePath = System.getProperty("com.ibm.pvc.webcontainer.ssl.configfile");
                // With neither file available, initialize returns null and leaves sslConfig null,
                // so a later call tries again.
                if (configFilePath == null)
                    return null;
                configFile = new File(configFilePath);
                sslConfig = WebContainerUtil.loadConfigFile(configFilePath);
                // A fallback file without 'sslEnabled' is returned as is, with its passwords not
                // decrypted. A file that has the key is marked 'true_noregen', which makes close
                // skip writing.
                if (sslConfig.get("sslEnabled") == null) {
                    return sslConfig;
                } else {
                    sslConfig.put("sslEnabled", "true_noregen");
                }
            } else {
                // Load the previously stored webcontainer.properties file
                FileInputStream fis = new FileInputStream(configFile);
                sslConfig = new Properties();
                try {
                    sslConfig.load(fis);
                } finally {
                    fis.close();
                }
            }

            // Decrypt the stored key and trust store passwords
            Enumeration keys = sslConfig.keys();
            // Any key containing either password name matches, so per-configuration keys such as
            // com.ibm.ssl.keyStorePassword.1 are decrypted too. Only values are replaced while the
            // enumeration runs; no keys are added or removed.
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                if (key.indexOf("com.ibm.ssl.keyStorePassword") != -1
                        || key.indexOf("com.ibm.ssl.trustStorePassword") != -1) {
                    String keyStorePassword = (String) sslConfig.get(key);
                    String decryptedPassword = WebContainerUtil.decrypt(keyStorePassword);
                    sslConfig.put(key, decryptedPassword);
                }
            }

        }
        if (tc.isEntryEnabled())
            Tr.exit(tc, "initialize");
        return sslConfig;
    }

    /**
     * Persists the settings. Does nothing before a successful initialize, and returns early when
     * sslEnabled is 'true_noregen' in any case.
     */
    public void close() throws Exception {
        if (tc.isEntryEnabled())
            Tr.entry(tc, "close");

        if (sslConfig == null)
            return;

        String sslEnabled = (String) sslConfig.get("sslEnabled");
        // With no sslEnabled, the settings are marked 'true' and whatever file configFile names at
        // this point, the stored file or the fallback file, is deleted.
        if (sslEnabled == null && configFile != null) {
            sslConfig.put("sslEnabled", "true");
            // Force the configuration file to be recreated
            configFile.delete();
        } else if (sslEnabled != null && sslEnabled.equalsIgnoreCase("true_noregen")) {
            return;
        }

        String configDirectory = WebContainerUtil.getConfigurationArea();
        configFile = new File(configDirectory + File.separator + "webcontainer.properties");
        // Writes only when webcontainer.properties is absent, so an existing stored file is left
        // as it is; write errors are logged, not thrown.
        if (!configFile.exists()) {
            // Store the configuration with encrypted passwords
            try {
                // Encrypts the passwords in the shared table itself, so after close it holds
                // encrypted values instead of the decrypted ones initialize produced.
                Enumeration keys = sslConfig.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    if (key.indexOf("com.ibm.ssl.keyStorePassword") != -1
                            || key.indexOf("com.ibm.ssl.trustStorePassword") != -1) {
                        String keyStorePassword = (String) sslConfig.get(key);
                        String encryptedPassword = WebContainerUtil.encrypt(keyStorePassword);
                        sslConfig.put(key, encryptedPassword);
                    }
                }

                FileOutputStream fos = new FileOutputStream(configFile);
                sslConfig.store(fos, "Web Container SSL configuration properties");
                fos.close();
            } catch (Exception e) {
                Tr.error(tc, "ERROR_STORING_SSL_CONFIG_FILE", e);
            }
        }

        if (tc.isEntryEnabled())
            Tr.exit(tc, "close");
    }

    /**
     * Builds https settings for one configuration id. Each key is read as '<name>.<configId>' and
     * stored under plain '<name>'; for example, configId '1' reads com.ibm.ssl.keyStore.1. Returns
     * null at the first bad value after logging ERROR_INVALID_SSL_PROPERTY, and most branches also
     * log ERROR_TAMPERED_SSL_CONFIG when sslEnabled is set. Failures while opening a store are
     * rethrown instead.
     */
    public Properties validate(String configId) throws Exception {
        if (tc.isEntryEnabled())
            Tr.entry(tc, "validate");

        Properties httpsProperties = new Properties();

        // Protocol is optional; when present it must be SSL, SSL_TLS, SSLv3, TLS or TLSv1, matched
        // case-sensitively.
        String secureProtocol = (String) sslConfig.get("com.ibm.ssl.protocol." + configId);
        if (secureProtocol != null && (!secureProtocol.equals("SSL")
                && !secureProtocol.equals("SSL_TLS")
                && !secureProtocol.equals("SSLv3")
                && !secureProtocol.equals("TLS")
                && !secureProtocol.equals("TLSv1"))) {

            if (sslConfig.get("sslEnabled") != null) {
                Tr.error(tc, "ERROR_TAMPERED_SSL_CONFIG");
            }

            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY",
                    new Object[] { secureProtocol, "com.ibm.ssl.protocol" });
            return null;
        } else if (secureProtocol != null) {
            httpsProperties.put("com.ibm.ssl.protocol", secureProtocol);
        }

        // Optional store type, limited to JKS, JCEKS or PKCS12; when it is absent,
        // checkKeyStorePassword uses the platform default type.
        String keyStoreType = (String) sslConfig.get("com.ibm.ssl.keyStoreType." + configId);

        if (keyStoreType != null && (!keyStoreType.equals("JKS")
                && !keyStoreType.equals("JCEKS")
                && !keyStoreType.equals("PKCS12"))) {

            if (sslConfig.get("sslEnabled") != null) {
                Tr.error(tc, "ERROR_TAMPERED_SSL_CONFIG");
            }

            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY",
                    new Object[] { keyStoreType, "com.ibm.ssl.keyStoreType" });
            return null;
        } else if (keyStoreType != null) {
            httpsProperties.put("com.ibm.ssl.keyStoreType", keyStoreType);
        }

        String keyStore = (String) sslConfig.get("com.ibm.ssl.keyStore." + configId);
        // The key store location is required.
        if (keyStore == null) {

            if (sslConfig.get("sslEnabled") != null) {
                Tr.error(tc, "ERROR_TAMPERED_SSL_CONFIG");
            }

            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY",
                    new Object[] { keyStore, "com.ibm.ssl.keyStore" });
            return null;
        }

        // Verify that keyStore is valid
        keyStore = checkKeyStorePath(keyStore);
        // A path that resolves to no existing file gives null here; this branch logs only the
        // invalid-property error.
        if (keyStore != null) {
            httpsProperties.put("com.ibm.ssl.keyStore", keyStore);
        } else {
            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY",
                    new Object[] { keyStore, "com.ibm.ssl.keyStore" });
            return null;
        }

        String keyStorePassword = (String) sslConfig.get("com.ibm.ssl.keyStorePassword." + configId);
        if (keyStorePassword == null) {

            if (sslConfig.get("sslEnabled") != null) {
                Tr.error(tc, "ERROR_TAMPERED_SSL_CONFIG");
            }

            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY",
                    new Object[] { keyStorePassword, "com.ibm.ssl.keyStorePassword" });
            return null;
        }

        // Loading the store with the password checks both together. Any exception from that load
        // is rethrown after the optional tampered log, so validate can throw as well as return
        // null.
        try {
            String keyStoreVal = (String) httpsProperties.get("com.ibm.ssl.keyStore");
            checkKeyStorePassword(keyStoreType, keyStoreVal, keyStorePassword);
            httpsProperties.put("com.ibm.ssl.keyStorePassword", keyStorePassword);
        } catch (Exception e) {

            if (sslConfig.get("sslEnabled") != null) {
                Tr.error(tc, "ERROR_TAMPERED_SSL_CONFIG");
            }

            throw e;
        }

        // The trust store type follows the same allowed values and the same default as the key
        // store type.
        String trustStoreType = (String) sslConfig.get("com.ibm.ssl.trustStoreType." + configId);
        if (trustStoreType != null && (!trustStoreType.equals("JKS")
                && !trustStoreType.equals("JCEKS")
                && !trustStoreType.equals("PKCS12"))) {

            if (sslConfig.get("sslEnabled") != null) {
                Tr.error(tc, "ERROR_TAMPERED_SSL_CONFIG");
            }

            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY",
                    new Object[] { trustStoreType, "com.ibm.ssl.trustStoreType" });
            return null;
        } else if (trustStoreType != null) {
            httpsProperties.put("com.ibm.ssl.trustStoreType", trustStoreType);
        }

        String trustStore = (String) sslConfig.get("com.ibm.ssl.trustStore." + configId);
        // The trust store location and password are required, as with the key store.
        if (trustStore == null) {

            if (sslConfig.get("sslEnabled") != null) {
                Tr.error(tc, "ERROR_TAMPERED_SSL_CONFIG");
            }

            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY",
                    new Object[] { trustStore, "com.ibm.ssl.trustStore" });
            return null;
        }

        // Verify that trustStore is valid
        trustStore = checkKeyStorePath(trustStore);
        if (trustStore != null) {
            httpsProperties.put("com.ibm.ssl.trustStore", trustStore);
        } else {

            if (sslConfig.get("sslEnabled") != null) {
                Tr.error(tc, "ERROR_TAMPERED_SSL_CONFIG");
            }

            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY",
                    new Object[] { trustStore, "com.ibm.ssl.trustStore" });
            return null;
        }

        String trustStorePassword = (String) sslConfig.get("com.ibm.ssl.trustStorePassword." + configId);
        if (trustStorePassword == null) {

            if (sslConfig.get("sslEnabled") != null) {
                Tr.error(tc, "ERROR_TAMPERED_SSL_CONFIG");
            }

            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY",
                    new Object[] { trustStorePassword, "com.ibm.ssl.trustStorePassword" });
            return null;
        }

        try {
            String trustStoreVal = (String) httpsProperties.get("com.ibm.ssl.trustStore");
            checkKeyStorePassword(trustStoreType, trustStoreVal, trustStorePassword);
            httpsProperties.put("com.ibm.ssl.trustStorePassword", trustStorePassword);

        } catch (Exception e) {

            if (sslConfig.get("sslEnabled") != null) {
                Tr.error(tc, "ERROR_TAMPERED_SSL_CONFIG");
            }

            throw e;
        }

        // Client authentication is required and must be 'true' or 'false' in any case; the value
        // is copied as written, for example 'TRUE'.
        String clientAuth = (String) sslConfig.get("com.ibm.ssl.clientAuthentication." + configId);
        if (clientAuth == null
                || (!clientAuth.equalsIgnoreCase("true") && !clientAuth.equalsIgnoreCase("false"))) {

            if (sslConfig.get("sslEnabled") != null) {
                Tr.error(tc, "ERROR_TAMPERED_SSL_CONFIG");
            }

            Tr.error(tc, "ERROR_INVALID_SSL_PROPERTY",
                    new Object[] { clientAuth, "com.ibm.ssl.clientAuthentication" });
            return null;
        } else if (clientAuth != null) {
            httpsProperties.put("com.ibm.ssl.clientAuthentication", clientAuth);
        }

        if (tc.isEntryEnabled())
            Tr.exit(tc, "validate");
        return httpsProperties;
    }

    /**
     * Resolves a store path to an absolute path of an existing entry, or null. A value without a
     * leading slash and without backslashes is prefixed, so 'keys/a.jks' becomes '/keys/a.jks'. If
     * that does not exist, the working directory is prepended, so '/opt/app' plus '/keys/a.jks'
     * gives '/opt/app/keys/a.jks'. Values with backslashes, such as Windows paths, are tried as
     * given. Only existence is tested, so a directory also passes.
     */
    private static String checkKeyStorePath(String keyStore) {

        // prefix paths without a separator with "/"
        if (!keyStore.startsWith("/") && keyStore.indexOf('\\') == -1) {
            keyStore = "/".concat(keyStore);
        }
        File file = new File(keyStore);
        if (!file.exists() && !file.isFile()) {
            // fall back to the working directory + keyStore value
            String tempStore = new File("").getAbsolutePath();
            tempStore += keyStore;
            file = new File(tempStore);
            if (!file.exists() && !file.isFile())
                return null;
        }

        if (file != null)
            return file.getAbsolutePath();

        return null;
    }

    /**
     * Opens the store file and loads it with the password; a null type falls back to
     * KeyStore.getDefaultType(). A wrong password or an unreadable file surfaces as the exception
     * from FileInputStream or KeyStore.load, and once the stream is open it is closed in either
     * case.
     */
    private static void checkKeyStorePassword(String keyStoreType, String keyStore, String keyStorePassword)
            throws Exception {

        if (keyStoreType == null)
            keyStoreType = KeyStore.getDefaultType();

        KeyStore ks = KeyStore.getInstance(keyStoreType);
        InputStream fis = new FileInputStream(keyStore);
        try {
            ks.load(fis, keyStorePassword.toCharArray());
        } finally {
            fis.close();
        }
    }

}
