/*
 * Parses a Bundle element into a trimmed symbolic name and writes it back as a Bundle element
 * holding just that name. An element with another name, or with no child node, raises
 * PlatformException.
 */
package com.ibm.pvc.tools.bde.platform;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BundleReference {

    static final String XML_BUNDLE = "Bundle";

    private static final String XML_TYPE = "ReferenceType";

    private String symbolicName;

    private boolean isLegacy = false;

    public BundleReference(Element element) throws PlatformException {
        if (!element.getNodeName().equals(XML_BUNDLE))
            throw new PlatformException(PlatformMessages.getString("BundleReference.missingBundleElement")); //$NON-NLS-1$
        
        // Records whether a ReferenceType attribute was present. toXMLElement does not write that
        // attribute, so it is dropped when the reference is written back.
        isLegacy = element.getAttributes().getNamedItem(XML_TYPE) != null;
        
        if (element.getFirstChild() == null) {
            throw new PlatformException(PlatformMessages.getString("BundleReference.emptyBundleElement")); //$NON-NLS-1$
        }
            
        symbolicName = element.getFirstChild().getNodeValue().trim();
    }
    
    /**
     * Returns the symbolic name of the bundle
     */
    public String getSymbolicName() {
        return symbolicName;
    }
    
    protected Element toXMLElement(Document doc) {
        Element result = doc.createElement(XML_BUNDLE);
        
        if (symbolicName != null)
            result.appendChild(doc.createTextNode(symbolicName));
        return result;
    }

}
