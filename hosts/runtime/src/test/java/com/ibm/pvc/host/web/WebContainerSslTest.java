/*
 * Makes a fresh self-signed PKCS12 key store with the JDK keytool and writes SSL properties keyed
 * by a free port. It points the container at both through system properties, then starts the
 * runtime. The single test makes an HTTPS request that trusts only that key store. It then reads
 * the container's configuration area to see that the settings were moved there, the stored
 * password carries the [xor] prefix, and the named settings file is deleted.
 */
package com.ibm.pvc.host.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.pvc.host.RuntimeHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An HTTPS port with its SSL settings in the file named by -Dcom.ibm.pvc.webcontainer.ssl.configfile; the
 * container serves TLS and moves the settings, passwords encrypted, into the configuration area.
 */
public class WebContainerSslTest {

	private static int securePort;
	private static File keyStore;
	private static File sslFile;

	@BeforeClass
	public static void start() throws Exception {
		File dir = Files.createTempDirectory("webcontainer-ssl").toFile();
		keyStore = new File(dir, "server.p12");
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "server",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", keyStore.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		// A non-zero keytool exit stops setup before the runtime starts.
		assertEquals(0, keytool.waitFor());
		securePort = RuntimeHost.freePort();
		sslFile = new File(dir, "ssl.properties");
		FileWriter out = new FileWriter(sslFile);
		// The key store doubles as its own trust store. Every property name ends in the port: with
		// port 8443, for example, the names end in keyStore.8443 and trustStore.8443.
		for (String key : new String[] { "keyStore", "trustStore" }) {
			out.write("com.ibm.ssl." + key + "." + securePort + "=" + keyStore.getPath() + "\n");
			out.write("com.ibm.ssl." + key + "Type." + securePort + "=PKCS12\n");
			out.write("com.ibm.ssl." + key + "Password." + securePort + "=changeit\n");
		}
		out.write("com.ibm.ssl.protocol." + securePort + "=TLS\ncom.ibm.ssl.clientAuthentication." + securePort + "=false\n");
		out.close();
		// Both properties are set before RuntimeHost.start so the container sees them when it
		// starts.
		System.setProperty("com.ibm.pvc.webcontainer.port.secure", String.valueOf(securePort));
		System.setProperty("com.ibm.pvc.webcontainer.ssl.configfile", sslFile.getPath());
		RuntimeHost.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		RuntimeHost.stop();
	}

	@Test
	public void httpsIsServedAndTheSettingsMoveIntoTheConfigurationArea() throws Exception {
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		// Trusting only the generated store means the handshake succeeds only if the container
		// presents that certificate.
		trusted.load(new FileInputStream(keyStore), "changeit".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + securePort + "/none").openConnection();
		connection.setSSLSocketFactory(tls.getSocketFactory());
		// A 404 for an unknown path still proves that TLS was negotiated and the request was
		// served.
		assertEquals(404, connection.getResponseCode());

		Properties stored = new Properties();
		stored.load(new FileInputStream(WebHost.configurationFile("webcontainer.properties")));
		String password = stored.getProperty("com.ibm.ssl.keyStorePassword." + securePort);
		// Only the prefix of the stored password is checked. The assertion message shows the
		// stored value on failure.
		assertTrue(password, password.startsWith("[xor] "));
		assertEquals("TLS", stored.getProperty("com.ibm.ssl.protocol." + securePort));
		assertFalse("the settings file named by the property is deleted", sslFile.exists());
	}
}
