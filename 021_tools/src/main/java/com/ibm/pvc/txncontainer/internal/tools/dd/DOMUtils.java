package com.ibm.pvc.txncontainer.internal.tools.dd;

import com.ibm.pvc.txncontainer.internal.util.IOUtils;
import com.ibm.pvc.txncontainer.internal.util.StringUtils;
import com.ibm.pvc.txncontainer.internal.util.logger.LogManagerFactory;
import com.ibm.pvc.txncontainer.internal.util.logger.LogPriority;
import com.ibm.pvc.txncontainer.internal.util.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DOMUtils {
    
    /**
     * Compares getNodeName() of every node in the list, text and comment nodes included.
     */
    protected static Node getNode(NodeList nodeList, String nodeName) {
        return getNode(nodeList, nodeName, false);
    }
    
    /**
     * The first match in list order wins, and the result is null if nothing matches. nodeName must
     * not be null, or the first equals() call throws NullPointerException.
     */
    protected static Node getNode(NodeList nodeList, String nodeName, boolean skipAllButElementNodes) {
        Node retVal = null; 
        int n = nodeList.getLength();
        for (int i = 0; i < n; ++i) {
            Node node = nodeList.item(i);
            if (skipAllButElementNodes) {
                // only element nodes are considered when skipAllButElementNodes is set
                short type = node.getNodeType();
                if (type != Node.ELEMENT_NODE) {
                    continue;
                }
            }
            String name = node.getNodeName();
            if (nodeName.equals(name)) {
                retVal = node;
                break;
            }
        }
        return retVal;
    }
    
    /**
     * The node must have exactly one child, and that child must be a text node. An empty element
     * (0 children), a comment or CDATA child, or mixed content throws IllegalArgumentException.
     * Surrounding whitespace is trimmed, so "<a> x </a>" gives "x".
     */
    public static String getOnlyChildText(Node node) {
        NodeList nodeList = node.getChildNodes();
        int length = nodeList.getLength();
        if (length != 1) {
            throw new IllegalArgumentException(length + " child nodes");
        }
        // assume it's a text node
        Node child = nodeList.item(0);
        short nodeType = child.getNodeType();
        if (nodeType != Node.TEXT_NODE) {
            throw new IllegalArgumentException("child not a text node");
        }
        return child.getNodeValue().trim();
    }
    
    public static String treeToString(Node root) {
        StringBuffer buf = new StringBuffer();
        treeToStringBuffer(0, buf, root);
        return buf.toString();
    }

    /**
     * Indents two spaces per depth level, so a node three levels below root gets six spaces.
     * Recursion depth equals tree depth.
     */
    private static void treeToStringBuffer(int level, StringBuffer buf, Node subtree) {
        for (int i=0; i<level; ++i) {
            buf.append("  ");
        }
        buf.append("Name: ");
        buf.append(subtree.getNodeName());
        buf.append(", type = ");
        short nodeType = subtree.getNodeType();
        buf.append(nodeTypeToString(nodeType));
        if (Node.TEXT_NODE == nodeType) {
            buf.append(" \"");
            buf.append(subtree.getNodeValue());
            buf.append("\"");
        }
        
        buf.append('\n');
        NodeList nodeList = subtree.getChildNodes();
        int length = nodeList.getLength();
        for (int i=0; i<length; ++i) {
            treeToStringBuffer(level+1, buf, nodeList.item(i));
        }
    }

    /**
     * Values that are not standard DOM node types map to "*ILLEGAL*" rather than throwing.
     */
    public static String nodeTypeToString(short nodeType) {
        String typeName = null;
        if (nodeType == Node.ATTRIBUTE_NODE) {typeName = "ATTRIBUTE";}
        else if (nodeType == Node.CDATA_SECTION_NODE) {typeName = "CDATA-SECTION";}
        else if (nodeType == Node.COMMENT_NODE) {typeName = "COMMENT";}
        else if (nodeType == Node.DOCUMENT_NODE) {typeName = "DOCUMENT";}
        else if (nodeType == Node.DOCUMENT_TYPE_NODE) {typeName = "DOCUMENT-TYPE";}
        else if (nodeType == Node.ELEMENT_NODE) {typeName = "ELEMENT";}
        else if (nodeType == Node.ENTITY_NODE) {typeName = "ENTITY";}
        else if (nodeType == Node.ENTITY_REFERENCE_NODE) {typeName = "ENTITY-REFERENCE";}
        else if (nodeType == Node.NOTATION_NODE) {typeName = "NOTATION";}
        else if (nodeType == Node.PROCESSING_INSTRUCTION_NODE) {typeName = "PROCESSING-INSTRUCTION";}
        else if (nodeType == Node.TEXT_NODE) {typeName = "TEXT";}
        else {typeName = "*ILLEGAL*";}
        return typeName;
    }

    /**
     * Gets the child node of the specified parent node that has the specified node name.
     * Returns null if it doesn't exist.
     * 
     * @param parent the parent node
     * @param desiredChildName the desired child's node name (not the node value)
     */
    public static Node getChild(Node parent, String desiredChildName) {
        if (parent == null) {
            throw new IllegalArgumentException("null parent Node");
        }
        if (StringUtils.isEmpty(desiredChildName)) {
            throw new IllegalArgumentException("No child name");
        }
        
        NodeList children = parent.getChildNodes();
        int length = children.getLength();
        Node retVal = null;
        
        // Only direct children that are elements are matched, so text or comment nodes never
        // match. The first match in document order is returned.
        for(int i=0; i<length; ++i) {
            Node child = children.item(i);
            String childName = child.getNodeName();
            short childType = child.getNodeType();
            if (desiredChildName.equals(childName) && Node.ELEMENT_NODE == childType) {
                retVal = child;
                break;
            }
        }
        
        return retVal;
    }
    
    /**
     * A missing child throws here, and the child's content must still pass getOnlyChildText.
     */
    public static String getChildThenText(Node parent, String desiredChildName) {
       Node child = getChild(parent, desiredChildName);
       if (child == null) {
           throw new IllegalArgumentException("child node " + desiredChildName + " not found");
       }
       return getOnlyChildText(child);
    }
    
    /**
     * A missing child gives null, but a child that is present with bad content still throws.
     */
    public static String getChildIfExistsThenText(Node parent, String desiredChildName) {
       String retVal = null;
       Node child = getChild(parent, desiredChildName);
       if (child != null) {
           retVal = getOnlyChildText(child);
       }
       return retVal;
    }
    
    /**
     * Returns the subset of the specified NodeList containing
     * nodes with the specified node name.
     * 
     * @param nodeList a NodeList to take the subset of
     * @param name the node name for the nodes to find
     * @return the subset, or an empty Collection if no match
     * @throw IAE if nodeList null
     */
    public static Collection getNodeSubset(NodeList nodeList, String name) {
        if (nodeList == null) {
            throw new IllegalArgumentException("null nodeList");
        }
        // The HashSet keeps no document order. Since nodeName.equals(null) is false, a null name
        // matches nothing and gives an empty set.
        Collection retVal = new HashSet();
        int n = nodeList.getLength();
        for (int i = 0; i < n; ++i) {
            Node node = nodeList.item(i);
            String nodeName = node.getNodeName();
            if (nodeName.equals(name)) {
                retVal.add(node);
            }
        }
        return retVal;
    }
    
    /**
     * Parse the given InputStream to get a DOM document.
     * 
     * @param dbFactory the DocumentBuilderFactory to use
     * @param stream the InputStream containing the document bytes
     * @param validate true for validating parser, false for non-validating
     * @param localDTDDirectory String path to directory in local file system
     *        where it is permissible to find EJB DTDs, which will be used 
     *        instead of remote DTDs
     * 
     * @throw IAE on error
     */
    public static Document parse(DocumentBuilderFactory dbFactory, InputStream stream,
            boolean validate, String localDTDDirectory) {
        
        Document document = null;
        
        // Attempt to parse the stream, first with validation,
        // second with no validation if validation fails.
        // In the second parse, want to avoid any attempts to get
        // DTDs from reachable URLs (which might take a long time?).
        
        InputStream firstParseStream = stream;
        byte [] streamCopy = null;  // will copy stream if need to use it twice
        
        // The whole document is held in memory only when validating, because only then can a
        // second parse be needed.
        if (validate) {
            // copy stream to bytes to allow second attempt
            try {
                streamCopy = IOUtils.streamToBytes(stream);
                firstParseStream = new ByteArrayInputStream(streamCopy);
            }
            catch (IOException e) {
                if (_logInfo) {
                    _logger.log(LogPriority.INFO, "Problem in streamToBytes", e);
                }
                throw new IllegalArgumentException("Problem in streamToBytes: " + e);
            }
        }
        
        try {
            document = tryParse(dbFactory, firstParseStream, validate, localDTDDirectory);
        }
        catch (Exception e) {
            if (validate) {
                if (_logInfo) {
                    _logger.log(LogPriority.INFO, "Parse failed with validation true, retrying with validation false");
                }
                try {
                    // parse again without validating, using the copy of the stream
                    localDTDDirectory = null;
                    InputStream secondParseStream = new ByteArrayInputStream(streamCopy);
                    document = tryParse(dbFactory, secondParseStream, false, localDTDDirectory);
                }
                catch (Exception e2) {
                    if (_logInfo) {
                        _logger.log(LogPriority.INFO, "Could not parse with validation off", e2);
                    }
                    throw new IllegalArgumentException("Could not parse with validation off: " + e2);
                }
            }
            else {
                throw new IllegalArgumentException("Could not parse with validation off: " + e);
            }
        }
        
        return document;
    }
    
    /*
     * Tries to parse a file, with or without validation as specified,
     * producing a DOM document. Throws an exception if fails, as described above.
     */
    public static Document tryParse(DocumentBuilderFactory dbFactory, 
            InputStream stream, boolean validate, String localDTDDirectory) {
        
        if (_logDebug) {
            _logger.log(LogPriority.DEBUG, "dbFactory = " + dbFactory.getClass().getName() + 
                        ", validate = " + validate + 
                        ", localDTDDirectory = " + localDTDDirectory);
        }
        // first, create a DocumentBuilder to use for the parse
        DocumentBuilder documentBuilder = null;
        dbFactory.setValidating(validate);
        try {
            documentBuilder = dbFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e) {
            throw new IllegalStateException("Could not get DocumentBuilder: " + e); 
        }
        
        // name documentBuilder because it's a builder; don't name it "parser" because not parser
        if (documentBuilder == null) {
            throw new IllegalStateException("DocumentBuilder is null");
        }
        
        ErrorHandler errorHandler = new PVCErrorHandler();
        documentBuilder.setErrorHandler(errorHandler);
        
        // Make sure validating parser, if we chose validating parser,
        // we're relying on validation to catch DD format errors.
        boolean parserValidates = documentBuilder.isValidating();
        // A mismatch is only logged, and the parse still runs with whatever the builder does.
        if (parserValidates != validate) { // may not have changed parser
            if (_logWarning) {
                _logger.log(LogPriority.WARNING, "parser isValidating() = " + parserValidates + 
                            ", factory setting was " + validate);
            }
        }
        
        // if we're validating, use EntityResolver with local DTD directory, 
        // if validating and localDTDDirectory not set, use EntityResolver 
        // on the assumption that valid EJB DTD's are available via URLs. 
        // If we're not validating, bypass all attempts to get EJB DTD's as 
        // there's no point and can slow things down greatly, so we use
        // the PVCNullEntityResolver, which returns zero-length DTDs.
        
        EntityResolver entityResolver = null;
        // With validation on, the resolver may return null for an EJB DTD, and the parser then
        // fetches it from its system ID. With validation off, every external entity reads as
        // empty, so no network access is attempted.
        if (validate) {
            // if not set, will use URLs to get DTDs
            entityResolver = new PVCEntityResolver(localDTDDirectory);
        }
        else {
            // return zero-length DTDs
            entityResolver = new PVCNullEntityResolver(); 
        }
        documentBuilder.setEntityResolver(entityResolver);
        
        Document document = null;
        
        // now try to do the parse, get exception or null Document if fails
        
        try {
            document = documentBuilder.parse(stream);
        }
        catch (Exception e) {
            if (_logInfo) {
                _logger.log(LogPriority.INFO, "Problem parsing document", e);
            }
            throw new IllegalArgumentException("Problem parsing document: " + e);
        }
        
        if (document == null) {
            if (_logWarning) {
                _logger.log(LogPriority.WARNING, "parser returned null Document");
            }
            throw new IllegalArgumentException("parser returned null Document");
        }
        
        return document;
    }

    /**
     * Prints parse problems to System.err; errors and fatal errors are rethrown.
     */
    public static class PVCErrorHandler implements ErrorHandler {
        
        public void error(SAXParseException exception) throws SAXParseException {
            System.err.println("Error: " + printParseException(exception));
            throw exception;
        }
        
        public void fatalError(SAXParseException exception) throws SAXParseException {
            System.err.println("Fatal: " + printParseException(exception));
            throw exception;
        }

        public void warning(SAXParseException exception) {
            System.err.println("Warning: " + printParseException(exception));
        }

        String printParseException(SAXParseException e) {
            StringBuffer buf = new StringBuffer();
            
            String systemId = e.getSystemId();
            if (! StringUtils.isEmpty(systemId)) {
                buf.append("system ID = ");
                buf.append(systemId);
                buf.append(":");
            }
            
            // SAX reports -1 when the line or column is unknown, and such a part is left out of
            // the message.
            int line = e.getLineNumber();
            if (line != -1) {
                buf.append("Line ");
                buf.append(line);
                buf.append(" ");
            }
            
            int column = e.getColumnNumber();
            if (column != -1) {
                buf.append("Column ");
                buf.append(column);
                buf.append(" ");
            }
            
            buf.append(e);
            
            return buf.toString();
        }
    }
    
    /**
     * Resolves EJB DTDs locally or by using URLs.
     * If activated with a non-null localDTDDirectory, will use
     * copies in that directory rather than using URLs.
     */
    public static class PVCEntityResolver implements EntityResolver {
        
        /**
         * @param localDTDDirectory String path to directory in local file system
         *        where it is permissible to find EJB DTDs, which will be used 
         *        instead of remote DTDs (or null if can't use local directory)
         */
        public PVCEntityResolver(String localDTDDirectory) {
            // An empty path is treated like null, so only URLs are used.
            if (StringUtils.isEmpty(localDTDDirectory)) {
                _localDTDDirectory = null;
            }
            else {
                _localDTDDirectory = localDTDDirectory;
            }
        }
        
        /* javadocs inherited */
        public InputSource resolveEntity(String publicId, String systemId)
                throws SAXException, IOException {
            
            if (_logDebug) {
                _logger.log(LogPriority.DEBUG, "publicId = " + publicId + " systemId = " + systemId);
            }
            
            // Try to resolve the systemId to a local DTD if permitted.
            // If fail, resolveLocalDTD returns null, and we go on.
            //
            // If we can't permissibly resolve an EJB DTD systemId to a local DTD, we
            // need to return null, and the XML parser will use the systemId to get
            // the DTD. Any other external entity resolves to empty content.
            //
            // This code can only resolve DTD requests for the EJB 1.1 and 2.0 DTDs.
            
            InputSource retVal = null;
            
            InputStream entityStream = resolveLocalDTD(publicId, systemId);
            if (entityStream != null) {
                retVal = new InputSource(entityStream);
            }
            else if (!isEjbDTD(systemId)) {
                retVal = new InputSource(new ByteArrayInputStream(new byte[0]));
            }
            
            return retVal;
        }
        
        private static boolean isEjbDTD(String systemId) {
            return "http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd".equals(systemId)
                || "http://java.sun.com/dtd/ejb-jar_2_0.dtd".equals(systemId);
        }
        
        /**
         * Tries to resolve the systemId to a local DTD if permitted,
         * else returns null.
         */
        protected InputStream resolveLocalDTD(String publicId, String systemId) {
            InputStream retVal = null;
            String fileName = null;
            if (_localDTDDirectory != null) {
                if ("http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd".equals(systemId)) {
                    fileName = "ejb-jar_1_1.dtd";
                }
                else if ("http://java.sun.com/dtd/ejb-jar_2_0.dtd".equals(systemId)) {
                    fileName = "ejb-jar_2_0.dtd";
                }
                
                if (fileName != null) {
                    String fileNameWithPath = 
                        IOUtils.addSeparatorIfNecessary(_localDTDDirectory) + fileName;
                    try {
                        retVal = new FileInputStream(fileNameWithPath);
                        if (_logDebug) {
                            _logger.log(LogPriority.DEBUG, "resolved to local file: " + fileName);
                        }
                    }
                    catch (FileNotFoundException e) {
                        // don't bother with message, there is no error yet
                    }
                }
            }
            return retVal;
        }
        
        private String _localDTDDirectory = null;
    }
    
    /**
     * Always returns blank Dtds, so don't attempt to parse Dtds locally
     * or remotely, used when JAC in non-validating mode.
     */
    protected static class PVCNullEntityResolver implements EntityResolver {
        
        /**
         * Always returns blank Dtds, so don't attempt to parse Dtds locally
         * or remotely.
         */
        public InputSource resolveEntity(String publicId, String systemId)
                throws SAXException, IOException {
            
            byte [] nullBuffer = new byte[0];
            InputStream nullStream = new ByteArrayInputStream(nullBuffer);
            return new InputSource(nullStream);
        }
    }
    
    /**
     * The level flags are read once when the class loads, so later changes to the log
     * configuration are not seen by this class.
     */
    private static Logger _logger = LogManagerFactory.getLogger(DOMUtils.class);
    private static final boolean _logFatal   = LogManagerFactory.shouldLogFatal(DOMUtils.class);
    private static final boolean _logError   = LogManagerFactory.shouldLogError(DOMUtils.class);
    private static final boolean _logWarning = LogManagerFactory.shouldLogWarning(DOMUtils.class);
    private static final boolean _logInfo    = LogManagerFactory.shouldLogInfo(DOMUtils.class);
    private static final boolean _logDebug   = LogManagerFactory.shouldLogDebug(DOMUtils.class);
    private static final boolean _logTrace   = LogManagerFactory.shouldLogTrace(DOMUtils.class);
}
