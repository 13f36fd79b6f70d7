/*
 * Tests the WebContainerUtil helpers: password encryption and decryption, conversion between class
 * names and resource paths, loading a properties file by a relative path, masked debug listings of
 * request parameters, and reading the configuration area without its file scheme.
 */
package com.ibm.pvc.internal.webcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The utilities. */
public class WebContainerUtilTest {

	@Test
	public void encryptedPasswordsDecryptAndGarbageGivesNull() throws Exception {
		String stored = WebContainerUtil.encrypt("s3cret");
		// The stored form carries the "[xor] " prefix; a prefixed value that cannot be decoded
		// makes decrypt return null instead of throwing.
		assertTrue(stored.startsWith("[xor] "));
		assertEquals("s3cret", WebContainerUtil.decrypt(stored));
		assertNull(WebContainerUtil.decrypt("[xor] not base64!"));
	}

	@Test
	public void classNamesAndPathsConvert() {
		assertEquals("com/ibm/pvc/A", WebContainerUtil.convertClassToPath("com.ibm.pvc.A"));
		assertEquals("com.ibm.pvc.A", WebContainerUtil.convertPathToClass("com/ibm/pvc/A"));
		// Backslash separators become forward slashes.
		assertEquals("web/WEB-INF/a.xml", WebContainerUtil.formatResourceName("web\\WEB-INF\\a.xml"));
	}

	@Test
	public void aRelativeConfigFileIsFoundUnderTheWorkingDirectory() throws Exception {
		// The file is written relative to the working directory, so the target directory must
		// already exist there.
		File file = new File("target/vhost-test.properties");
		FileWriter out = new FileWriter(file);
		out.write("/app=[80,9080]\n");
		out.close();
		assertEquals("[80,9080]", WebContainerUtil.loadConfigFile("target/vhost-test.properties").getProperty("/app"));
	}

	@Test
	public void debugListingsMaskPasswords() {
		Map values = new HashMap();
		// The request proxy answers getParameterNames and getParameterValues:<name> from these
		// entries.
		values.put("getParameterNames", Arrays.asList(new String[] { "user", "userPassword" }));
		values.put("getParameterValues:user", new String[] { "alice" });
		values.put("getParameterValues:userPassword", new String[] { "secret" });
		String listing = WebContainerUtil.debugGetAllParms(ServletProxies.request(values));
		// The listing has one line per parameter, as name=[values]; the value of userPassword is
		// replaced by eight X characters.
		assertEquals("user=[alice]\nuserPassword=[XXXXXXXX]\n", listing);
	}

	@Test
	public void configurationAreaLosesItsFileScheme() {
		// The previous value is saved and restored in finally, so other tests see the property
		// unchanged.
		String old = System.getProperty("osgi.configuration.area");
		System.setProperty("osgi.configuration.area", "file:/opt/cfg/");
		try {
			assertEquals("/opt/cfg/", WebContainerUtil.getConfigurationArea());
		} finally {
			if (old == null) {
				System.clearProperty("osgi.configuration.area");
			} else {
				System.setProperty("osgi.configuration.area", old);
			}
		}
	}
}
