/*
 * Reads and writes XML. loadXMLElement parses a stream and always closes it. While parsing it
 * drops comments and keeps external entities and DTDs from loading. It returns the first element
 * with the given tag, or null if parsing fails or nothing matches. saveXMLDocument serializes a
 * DOM document to indented UTF-8 in memory, then writes the bytes to a workspace file, creating
 * the file if it is absent. Errors are logged, not thrown.
 */
package com.ibm.pvc.tools.bde;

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
 * This class provides utilities for handling XML Data - reading from and
 * writing to files.
 * 
 * 
 */
public class XMLUtility
{
	public static Element loadXMLElement(InputStream source, String name)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		factory.setIgnoringElementContentWhitespace(true);

		Document parseDocument = null;

		try
		{
			// keep external entities and DTDs from being loaded
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// If the parser rejects any of these features, setFeature throws
			// ParserConfigurationException, which is caught below, and the method returns null.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			DocumentBuilder parser = factory.newDocumentBuilder();

			parseDocument = parser.parse(source);
		}
		catch (SAXException se)
		{
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0003E"), se);
		}
		catch (IOException e)
		{
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0003E"), e);
		}
		catch (ParserConfigurationException pe)
		{
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0003E"), pe);
		}
		finally
		{
			// The caller's stream is closed whatever the outcome, so it cannot be read again
			// afterwards.
			if (source != null)
			{
				try
				{
					source.close();
				}
				catch (IOException e)
				{
					// do nothing
				}
			}
		}

		if (parseDocument == null)
		{
			return null;
		}
		NodeList matchingNodes = parseDocument.getElementsByTagName(name);
		// Tags are matched across the whole document in document order, so with two bundle
		// elements the first one is returned. With none, item(0) gives null.
		return (Element) matchingNodes.item(0);
	}

	public static void saveXMLDocument(IFile destination, Document parseDoc)
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		try
		{
			// Use a Transformer for output
		       TransformerFactory tFactory = TransformerFactory.newInstance();
		       Transformer transformer = tFactory.newTransformer();
		        
		       transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		       transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
		       transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$

		       DOMSource source = new DOMSource(parseDoc);
		       StreamResult result = new StreamResult(outStream);
		       // Serializing into a memory buffer means a failed transform never touches the
		       // destination; the returns below leave the file unchanged.
		       transformer.transform(source, result);
		        
			outStream.close();
		}
		catch (IOException e)
		{
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0004E"), e);
			return;
		}
		catch (TransformerConfigurationException e)
		{
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0004E"), e);
			return;
		}
		catch (TransformerException e)
		{
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0004E"), e);
			return;
		}

		try
		{
			if (destination.exists())
			{
				// Force true writes even when the resource is out of sync with the file system,
				// and keepHistory true saves the previous contents to local history.
				destination.setContents(new ByteArrayInputStream(outStream.toByteArray()), true, true, null);
			}
			else
			{
				destination.create(new ByteArrayInputStream(outStream.toByteArray()), true, null);
			}
		}
		catch (CoreException e)
		{
			// The destination's string form is appended to the message, identifying the file.
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0005E") + destination, e);
		}
	}
}
