/*
 * Reads the autoResponseEncoding and autoRequestEncoding attributes of the
 * webappext:WebAppExtension element. The constructor disables namespace awareness, so the prefixed
 * qualified name is compared verbatim. parseWebExtXml runs the parse through
 * ParserFactory.parseDocument and always closes the stream. Both flags start true and are cleared
 * only by the value "false" in any letter case. The getters report them after parsing.
 */
package com.ibm.pvc.internal.webcontainer.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WebExtXmlParser extends DefaultHandler {

    protected SAXParser saxParser = null;      // SAX parser

    /**
     * A missing attribute or any value other than "false" keeps the flag true. For example,
     * "FALSE" clears it and "no" does not.
     */
    private boolean isAutoResponseEncoding = true;
    private boolean isAutoRequestEncoding = true;

    /**
     * Constructs a web extensions parser.
     */
    public WebExtXmlParser(SAXParserFactory saxParserFactory) throws Exception {
        saxParserFactory.setNamespaceAware(false);
        saxParser = saxParserFactory.newSAXParser();
    }
    
    public void parseWebExtXml(InputStream is) throws Exception {
        
        // A SAXException with a cause is rethrown as that cause wrapped in Exception. Errors on
        // closing the stream are ignored.
        try {
            ParserFactory.parseDocument(saxParser, is, this);
        } catch (SAXException e) {
            if (e.getCause() != null)
            {
                throw new Exception(e.getCause());
            }
            else
            {	
                throw new Exception(e);
            }
        } catch (IOException e) {
            throw new Exception(e);
        } finally {
            try {
                is.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    public void startElement(String namespaceURI, String localName, String elementName, Attributes attrs) throws SAXException {
        
        if (elementName.equals("webappext:WebAppExtension")) {
            // getIndex returns -1 when the attribute is absent, and then the flag keeps its
            // current value.
            if (attrs.getLength() > 0) {
                int attrIndex = -1;
                if ((attrIndex=attrs.getIndex("autoResponseEncoding")) != -1) {
                    String value = attrs.getValue(attrIndex);
                    if ("false".equalsIgnoreCase(value)) {
                        isAutoResponseEncoding = false;
                    }
                }
            }

        }
        
        if (elementName.equals("webappext:WebAppExtension")) {
            if (attrs.getLength() > 0) {
                int attrIndex = -1;
                if ((attrIndex=attrs.getIndex("autoRequestEncoding")) != -1) {
                    String value = attrs.getValue(attrIndex);
                    if ("false".equalsIgnoreCase(value)) {
                        isAutoRequestEncoding = false;
                    }
                }
            }

        }
    }

    /**
     * Every external entity resolves to empty input, so the parser reads nothing for it.
     */
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        // external entities are not resolved
        return new InputSource(new StringReader(""));
    }

    public boolean isAutoResponseEncoding() {
        return isAutoResponseEncoding;
    }

    public boolean isAutoRequestEncoding()
    {
        return isAutoRequestEncoding;
    }
}
