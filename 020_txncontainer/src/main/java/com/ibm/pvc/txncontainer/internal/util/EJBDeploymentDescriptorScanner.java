package com.ibm.pvc.txncontainer.internal.util;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * <p>
 * Scans an EJB deployment descriptor (ejb-jar.xml) for unsupported EJB features.
 * </p>
 */
public class EJBDeploymentDescriptorScanner {

    /**
     * Scans the deployment descriptor input stream for unsupported EJB
     * features. Exceptions are printed and not passed to the caller.
     * 
     * @param is <code>InputStream</code> to scan
     * @return UnsupportedEJBFeature[] of unsupported features to be reported to caller,
     *         or <code>null</code> if scanning failed.
     */
    public static UnsupportedEJBFeature[] scanFile(
        InputStream is ) {
        try {
            SAXParserFactory spFactory = SAXParserFactory.newInstance();
            // Validation is off, and the handler resolves external entities to an empty stream, so
            // no DTD is fetched.
            spFactory.setValidating(false);
            SAXParser sp = spFactory.newSAXParser();
            EjbUnsupportedFeatureScanner handler = new EjbUnsupportedFeatureScanner();
            sp.parse( is, handler );
            return handler.getUnsupportedEJBFeatures();
        }
        catch (Exception ex) {
        	// Any parse or setup failure is printed and becomes null, so callers must tell null
        	// apart from an empty result.
        	System.out.println( ex );
        	ex.printStackTrace();
            return null;
        }
    }
    
}
