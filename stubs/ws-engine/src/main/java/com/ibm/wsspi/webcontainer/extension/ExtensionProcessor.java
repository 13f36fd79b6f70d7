// Stand-in for the engine's extension processor SPI (com.ibm.wsspi.webcontainer.extension.ExtensionProcessor).
package com.ibm.wsspi.webcontainer.extension;

import com.ibm.wsspi.webcontainer.RequestProcessor;

import java.util.List;

/**
 * A request processor that serves the URL patterns it names (servlet mapping syntax) in a web application.
 */
public interface ExtensionProcessor extends RequestProcessor {

	/** The URL patterns to map to this processor; null or empty for none. */
	List getPatternList();
}
