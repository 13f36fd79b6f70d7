/*
 * Reads a portlet deployment descriptor with SAX and turns its security-constraint,
 * security-role-ref and security-role elements into objects handed to a WebAppConfiguration. The
 * constructor builds a non-namespace-aware parser. parsePortletXml drives it through
 * ParserFactory.parseDocument, which calls back startElement, characters and endElement.
 * startElement records the open section in currentElement and creates pending constraint, role,
 * role-ref and collection objects. characters buffers element text. endElement fills the pending
 * objects from that text and adds them to lists when their element closes, and the lists go to the
 * configuration when portlet-app closes.
 */
package com.ibm.pvc.internal.webcontainer.parser;

import com.ibm.pvc.internal.webcontainer.security.util.DataConstraint;
import com.ibm.pvc.internal.webcontainer.security.util.SecurityConstraints;
import com.ibm.pvc.internal.webcontainer.security.util.SecurityRole;
import com.ibm.pvc.internal.webcontainer.security.util.SecurityRoleRef;
import com.ibm.pvc.internal.webcontainer.security.util.WebResourceCollection;
import com.ibm.pvc.internal.webcontainer.webapp.WebAppConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PortletXmlParser extends DefaultHandler {

    protected SAXParser saxParser = null;      // SAX parser
    private WebAppConfiguration webAppConfig = null;

    public static final String PORTLET_DTD_PUBLIC_ID = "-//Sun Microsystems, Inc.//DTD PortletApplication 1.0//EN";
    public static final String PORTLETAPP_DTD_RESOURCE_PATH = "/com/ibm/ws/portletcontainer/xml/portlet-app_1_0.xsd";
    
    /**
     * Values for currentElement. CURR_ELEM_PORTLETAPP is also restored when a portlet element
     * ends.
     */
    private static final byte CURR_ELEM_PORTLETAPP              = 0;
    private static final byte CURR_ELEM_PORTLET                 = 1;
    private static final byte CURR_ELEM_SEC_CONSTRAINTS         = 2;
    private static final byte CURR_ELEM_DATA_CONSTRAINTS        = 3;
    private static final byte CURR_ELEM_SEC_ROLE_REF            = 4;
    private static final byte CURR_ELEM_PORTLET_COLLECTION      = 5;
    private static final byte CURR_ELEM_SEC_ROLE                = 6;

    /**
     * Starts at -1 and is not a stack: it keeps the last tracked section opened. For example, it
     * stays CURR_ELEM_SEC_ROLE_REF after a security-role-ref closes, until another tracked element
     * starts.
     */
    private byte currentElement = -1;
    
    /**
     * Recreated in every startElement and nulled at the end of every endElement. It therefore
     * holds only text since the latest start tag, and text after an end tag is dropped.
     */
    private StringBuffer chars = null;

    private SecurityConstraints  currSecConstraint;
    private SecurityRole         currSecRole ;
    private SecurityRoleRef      currSecRoleRef;
    private DataConstraint       currDataConst;
    private WebResourceCollection    currWebResColl; 
    /**
     * Holds the WebResourceCollection objects of the open security-constraint. It becomes that
     * constraint's resource collection when the constraint closes.
     */
    private List     current_portletCollection;
    /**
     * Holds the portlet names inside one portlet-collection; they are turned into URL patterns
     * when it closes.
     */
    private  List     current_securePortlets;
    private  List     secUrlPatterns;
    /**
     * The three lists below accumulate across the whole document and stay null until their element
     * first appears.
     */
    private  List     secConstraintsList;
    private  List     secRoleList;
    private  List     secRoleRefList;
    /**
     * Name of the enclosing portlet, used as the servlet name of its security-role-ref entries. It
     * is null outside a portlet.
     */
    private  String current_portlet;

    
    /**
     * With namespace awareness off, the handlers receive the raw qualified name as elementName and
     * compare it directly. The configuration is written only when portlet-app closes.
     */
    public PortletXmlParser(SAXParserFactory saxParserFactory, WebAppConfiguration config) throws Exception {
    	
    	this.webAppConfig = config;
        try {
            saxParserFactory.setNamespaceAware(false);
            saxParser = saxParserFactory.newSAXParser();
        } catch (ParserConfigurationException e) {
  	    	throw new Exception(e);
        } catch (SAXException e) {
	    	throw new Exception(e);
        }
    }
    
    /**
     * A SAXException is unwrapped to its cause when it has one, so an exception wrapped in
     * endElement surfaces directly. The stream is always closed, and close failures are ignored.
     */
    public void parsePortletXml(InputStream is) throws Exception {
        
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
        chars = new StringBuffer();
                
    	 if (elementName.equals("portlet-app")) 
         {         	 	
             currentElement = CURR_ELEM_PORTLETAPP;
         }
    	 
    	 else if (elementName.equals("portlet")) 	  
         {
             currentElement = CURR_ELEM_PORTLET;
         }
        
        else if (elementName.equals("security-constraint")) 
        {
        	 currentElement = CURR_ELEM_SEC_CONSTRAINTS;          
        	 
        	 // Lists are created lazily, so null means no such element was seen. The portlet-app
        	 // end handler passes only non-null lists.
        	 if (secConstraintsList == null)
        	 {
        		 secConstraintsList = new ArrayList();
        	 }
        	 
        	 // A new constraint is made only when none is pending. Without an id attribute the id
        	 // is the prefix plus System.currentTimeMillis(), so two id-less elements started in
        	 // the same millisecond get equal ids.
        	 if(currSecConstraint == null)
        	 {
        		 currSecConstraint = new SecurityConstraints(	attrs.getValue("id") == null ? 
	     						  				(new StringBuffer("SecurityConstraint").append(System.currentTimeMillis()).toString()) : 
	     						   				attrs.getValue("id"));        		
        	 }
        } 
        
        else  if (elementName.equals("user-data-constraint")) 
        {
        	currentElement = CURR_ELEM_DATA_CONSTRAINTS;         
        	
        	if(currDataConst == null)
        	{
        		currDataConst = new DataConstraint( attrs.getValue("id") == null? 
            											(new StringBuffer("UserDataConstraint").append(System.currentTimeMillis()).toString()) : 
           												attrs.getValue("id"));
        		  
          	}
         } 
        
        else if (elementName.equals("security-role-ref")) 
        {
             currentElement = CURR_ELEM_SEC_ROLE_REF;
             if (secRoleRefList == null)
             {
            	 secRoleRefList = new ArrayList();
             }
               
    		 if(currSecRoleRef == null)
    		 {
    			 currSecRoleRef = new  SecurityRoleRef(attrs.getValue("id") == null? 
		    			 		   (new StringBuffer("SecurityRoleRef").append(System.currentTimeMillis()).toString()) : 
		     				       attrs.getValue("id"));
    		 }
             
        } 
       
        else if (elementName.equals("security-role")) 
        {
             currentElement = CURR_ELEM_SEC_ROLE;
             if (secRoleList == null)
             {
            	 secRoleList = new ArrayList();
             }

    		 if(currSecRole == null)
    		 {
    			 // SecurityRole takes no id; its name comes later from role-name.
    			 currSecRole = new SecurityRole();
    		 }
        } 

        else if (elementName.equals("portlet-collection")) 
        {
            currentElement = CURR_ELEM_PORTLET_COLLECTION;
            
            // current_portletCollection is kept if it already exists, so every portlet-collection
            // inside one security-constraint lands in the same list.
            if(current_portletCollection == null)
            {
            	current_portletCollection = new ArrayList();
            } 
            
            if(secUrlPatterns == null)
            {
            	secUrlPatterns = new ArrayList();
            }
            
            if(current_securePortlets == null)
            {
            	 current_securePortlets = new ArrayList();
            }
            
 	       	if (currWebResColl == null) 
	    	{
 	       		currWebResColl = new WebResourceCollection( attrs.getValue("id") == null? 
			   					    (new StringBuffer("WebResourceCollection").append(System.currentTimeMillis()).toString()) : 
					                 attrs.getValue("id"));
	    	}  

        }
    }


    /**
     * The parser may deliver one element's text in several calls, so pieces are appended. Nothing
     * is kept while chars is null.
     */
    public void characters(char[] ch, int start, int length) throws SAXException 
    {
        for (int i = 0; i < length; i++) {
        	if(chars != null)
            chars.append(ch[start + i]);
        }
    }

   
 
    /**
     * The portlet.xml document is expected to contain a single &lt;portlet-app&gt;
     * element.
     *
     * @param namespaceURI URI bound to the XML namespace of this element
     * @param localName Local name for this element
     * @param elementName Namespace-qualified name if parsing is namespace-aware,
     *                    otherwise the name of the element
     */
    public void endElement(String namespaceURI, String localName, String elementName) throws SAXException {
            
        // What portlet-name means depends on the open section. Under portlet it names the current
        // portlet; under portlet-collection it is a secured portlet. In other sections it is
        // ignored.
        if (elementName.equals("portlet-name"))
        {
        	switch (currentElement) 
            {
        		case CURR_ELEM_PORTLET:
        			current_portlet = chars.toString().trim();
        				break;
        		case CURR_ELEM_PORTLET_COLLECTION:
        				if(current_securePortlets != null)
        				{	        					
        					      current_securePortlets.add(chars.toString().trim());
        				}        
        				break;
        	}
        }
        
        else if (elementName.equals("portlet")) 
        {
        	// Clearing the name means role refs outside a portlet get no servlet name.
        	currentElement = CURR_ELEM_PORTLETAPP;
        	current_portlet = null;
        }
      
        else if (elementName.equals("portlet-app"))
        {
        	// set all the securitConstraints list .
        	try
			{
        		if (secConstraintsList!=null) {
        			// Exceptions thrown by the configuration setters are wrapped in SAXException,
        			// and parsePortletXml later unwraps them.
        			webAppConfig.setSecurityConstraint(secConstraintsList, true);
        		}
        		
        		
        		if (secRoleRefList != null) {
        			webAppConfig.setSecurityRoleRefList(secRoleRefList);
        		}
        		
        		// set the security roles
        		if (secRoleList!= null) {
        			webAppConfig.setSecurityRoles(secRoleList);
        		}
    		
			}
    		catch (Exception e)
    		{ 
    			throw new SAXException(e);
    		}
    		
    		// Resetting the lists means a second portlet-app would start with empty lists.
    		secConstraintsList = null;
    		secRoleRefList = null;
    		secRoleList = null;   		
        }
        
        else if (elementName.equals("security-constraint"))
        {
        	
        	// The constraint is added only when secConstraintsList exists, which startElement for
        	// security-constraint guarantees.
        	if (current_portletCollection != null) {
        		try
        		{
        		     currSecConstraint.setResourceCollection(current_portletCollection);
        		     
        		}catch(Exception e)
        		{
        			throw new SAXException(e);
        		}
        	}
        	if(secConstraintsList != null)
        	{
        	     secConstraintsList.add(currSecConstraint);
        	}
        	// Both are cleared so the next security-constraint creates fresh objects.
        	current_portletCollection = null;
        	currSecConstraint = null;
        }
        
        else if ( elementName.equals("portlet-collection")) {
        	
        	/********************************************************************
        	 *  Since the security constaints and url pattern specification 
        	 *  are different in case of portlet spec, we have to generate an 
        	 *  urlPattern based on portlet name . like /<portlet-name>/*
        	 *******************************************************************/
        	if(current_securePortlets != null)
        	{
        		Iterator iter = current_securePortlets.iterator();
        		
        		while(iter.hasNext())
        		{
        			String portletName = (String) iter.next();
        			
        			secUrlPatterns.add("/".concat(portletName).concat("/*"));
        		}
        	}
        	
            if (secUrlPatterns != null) {
            	
            	// set the urlPattern in the webResourcCollection object.
            	currWebResColl.setUrlPatterns(secUrlPatterns);
            	
            }
            
            // The list was created in startElement for portlet-collection. The finished collection
            // joins the enclosing constraint's list.
            current_portletCollection.add(currWebResColl);
		
		
            // Nulling these makes the next portlet-collection create new objects and lists.
            currWebResColl = null; 
            current_securePortlets = null;
            secUrlPatterns = null;
        }
         
        else if ( elementName.equals("transport-guarantee")) {
        	
        	// The trimmed text is stored on the pending data constraint; for example, "
        	// CONFIDENTIAL " becomes "CONFIDENTIAL".
        	currDataConst.setTransportGuarantee(chars.toString().trim());
        }
        
        else if ( elementName.equals("user-data-constraint")) {
        	
        	// The data constraint is attached to the pending security constraint and then
        	// released, so the next user-data-constraint creates its own.
        	currSecConstraint.setDataConstraint(currDataConst);
        	currDataConst = null;
        }
               
        else if ( elementName.equals("role-name")) {
        	
        	// role-name is routed by the open section. Under any other section it is ignored.
        	if (currentElement == CURR_ELEM_SEC_ROLE)
        	{
        		currSecRole.setRoleName(chars.toString().trim());
        	}
        	else if(currentElement == CURR_ELEM_SEC_ROLE_REF)
    		{
    			currSecRoleRef.setRoleName(chars.toString().trim());
    		}
        }
               
       else if ( elementName.equals("role-link")) {
            	
    	   if(currentElement == CURR_ELEM_SEC_ROLE_REF)
    	   {
    		   currSecRoleRef.setRoleLink(chars.toString().trim());
    		   
    	   }
       }
              
       else if ( elementName.equals("security-role-ref")) {
    	   // The enclosing portlet's name is attached as the servlet name, linking the role ref to
    	   // that portlet.
    	   if (current_portlet != null) {
    		   currSecRoleRef.setServletName(current_portlet);
    	   }
    	   
    	   secRoleRefList.add(currSecRoleRef);
    	   currSecRoleRef = null;
       }
              
       else  if(elementName.equals("security-role"))
       {
    	   secRoleList.add(currSecRole);
    	   currSecRole = null;
       }
       
       // Runs after every end tag, so text between sibling elements is never buffered.
       chars = null;
    }
    
    /**
     * The portlet DTD public id maps to a classpath resource, and a missing resource raises
     * SAXException. Every other entity gets an empty input source, so the parser reads nothing for
     * it.
     */
    public InputSource resolveEntity(String publicId, String systemId) throws org.xml.sax.SAXException
    {
        InputSource isrc = null;
        String resourcePath = null;
       
        if (PORTLET_DTD_PUBLIC_ID.equals(publicId))
        {
            resourcePath = PORTLETAPP_DTD_RESOURCE_PATH;
        }   
        if (resourcePath != null)
        {
            InputStream input = this.getClass().getResourceAsStream(resourcePath);
            if (input == null)
            {
                    throw new SAXException("jsp error internal dtd not found") ;
            }
            isrc = new InputSource(input);
        }
        else
        {
            // other external entities are not resolved
            isrc = new InputSource(new StringReader(""));
        }
        return isrc;
    
    }

    public WebAppConfiguration getWebAppConfig() {
    	
    	return webAppConfig;
    }
 }
