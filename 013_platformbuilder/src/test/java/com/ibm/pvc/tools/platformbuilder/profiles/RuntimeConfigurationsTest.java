package com.ibm.pvc.tools.platformbuilder.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.pvc.tools.platformbuilder.ui.model.ESWEBuilderMessages;
import com.ibm.pvc.tools.platformbuilder.ui.model.IESWEBuilderConstants;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The configurations shipped in resource/RuntimeConfigurations.xml, read as the repository reads
 * them.
 */
public class RuntimeConfigurationsTest {

	/**
	 * The constants are translated through the messages while they initialize, so the messages
	 * must load first, as they do in the plug-in (its pages ask for their titles first).
	 */
	@BeforeClass
	public static void loadMessagesFirst() {
		ESWEBuilderMessages.getString("PlatformOptions.PageTitle");
	}

	private Map load() throws Exception {
		InputStream in = getClass().getResourceAsStream("/resource/RuntimeConfigurations.xml");
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
				.getDocumentElement().getChildNodes();
		Map configs = new HashMap();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				IRuntimeConfiguration config = new RuntimeConfigurationImpl((Element) node);
				configs.put(config.getName(), config);
			}
		}
		return configs;
	}

	@Test
	public void everyOfferedConfigurationIsDefined() throws Exception {
		Map configs = load();
		assertEquals(3, configs.size());
		// the combo shows CONFIGURATION_TYPE; the section looks the chosen text up by its key
		for (int i = 0; i < IESWEBuilderConstants.CONFIGURATION_TYPE.length; i++)
			assertTrue(configs.containsKey(ESWEBuilderMessages.getKey(IESWEBuilderConstants.CONFIGURATION_TYPE[i])));

		IRuntimeConfiguration headless = (IRuntimeConfiguration) configs.get("CustomSystemPlugins.HeadlessConfiguration");
		assertEquals("org.eclipse.osgi", headless.getRequiredElements(IRuntimeConfiguration.PLUGIN_TYPE).get(0));
		assertTrue(headless.getRequiredElementMap(IRuntimeConfiguration.PLUGIN_TYPE).containsKey("org.eclipse.core.runtime"));
		assertTrue(headless.getExcludeExternalElementMap(IRuntimeConfiguration.PLUGIN_TYPE).containsKey("org.eclipse.swt"));
		assertTrue(headless.getRequiredElements(IRuntimeConfiguration.FEATURE_TYPE).isEmpty());
	}
}
