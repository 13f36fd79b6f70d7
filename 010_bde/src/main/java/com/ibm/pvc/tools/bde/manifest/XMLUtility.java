package com.ibm.pvc.tools.bde.manifest;

import com.ibm.pvc.tools.bde.BdeEclipseLogMessages;
import com.ibm.pvc.tools.bde.BdeEclipsePlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility methods providing a save/load mechanism based on the XML API.
 */ 
public class XMLUtility {
	/**
	 * Load the document into memory and return the root element.
	 */
	public static Element loadXMLElement(InputStream xmlBufferedStream, String rootName) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// These two commands remove the need to consider blanks
		factory.setIgnoringComments(true);
		factory.setIgnoringElementContentWhitespace(true);

		// Do not resolve external entities or DTDs
		factory.setExpandEntityReferences(false);
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			// All three features share one try, so if one is unsupported the features after it are
			// not set.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		} catch (ParserConfigurationException pce) {
			// Parser does not support these features; keep its defaults
		}
		Document doc = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Parse and I/O errors are logged, not rethrown.
			doc = builder.parse(xmlBufferedStream);
			
		} catch (SAXException se) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1009E"), se); //$NON-NLS-1$
		} catch (IOException ioe) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1009E"), ioe); //$NON-NLS-1$
		} catch (ParserConfigurationException pce) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1009E"), pce); //$NON-NLS-1$
		} finally {
			// The stream is always closed here, so callers must not reuse it.
			if (xmlBufferedStream != null) {
				try {xmlBufferedStream.close();} catch (IOException ioe) {}
			}
		}
		
		if (doc == null) {
			return null;
		}
		// Return the first element with the requested name
		NodeList list = doc.getElementsByTagName(rootName);	
		// Matches the tag anywhere in the document, not only at the root. If no element has that
		// name, item(0) returns null.
		return (Element) list.item(0);
	}

	/**
	 * Save the memory view of the document as a file.
	 */
	public static void saveXMLDocument(IFile file, Document doc) {
		// The whole document is buffered in memory before the workspace file is touched.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();	
		try {
		    // Use a Transformer for output
		    TransformerFactory tFactory = TransformerFactory.newInstance();
		    Transformer transformer = tFactory.newTransformer();
		    
		    transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		    transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
		    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$

		    DOMSource source = new DOMSource(doc);
	        transformer.transform(source, new StreamResult(baos));
			baos.close();	        

		} catch (IOException ioe) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1010E"), ioe); //$NON-NLS-1$
			return;
		} catch (TransformerConfigurationException tce) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1010E"), tce); //$NON-NLS-1$
			return;
		} catch (TransformerException te) {
			BdeEclipsePlugin.logError(BdeEclipseLogMessages.getString("CWPBD1010E"), te); //$NON-NLS-1$
			return;
		}

		// Write the buffered document to the workspace file
		try {
			// This step runs only when the transform succeeded.
			if (file.exists()) {
				// force=true writes even if the file is out of sync with the file system, and
				// keepHistory=true keeps a local history entry.
				file.setContents(new ByteArrayInputStream(baos.toByteArray()), true, true, null);
			} else {
				file.create(new ByteArrayInputStream(baos.toByteArray()), true, null);
			}				
		} catch (CoreException ce) {
			BdeEclipsePlugin.logError(new StringBuffer().append(BdeEclipseLogMessages.getString("CWPBD1011E")).append(file).toString(), ce); //$NON-NLS-1$
		}
	}
}
