package com.ibm.pvc.txncontainer.internal.util;

/**
 * Represents an unsupported EJB feature that is encountered during EJB deployment.
 * <p>
 * It records the kind of feature, the EJB it was found in and its location in the
 * ejb-jar.xml file, so that all unsupported items can be reported to the user at one time.
 */

public class UnsupportedEJBFeature  
{
    /**
     * Represents EJBv1.1 Session Beans of type Stateful.  Only Stateless beans are supported
     * by this implementation.
     */
    static public final int STATEFUL_SESSION_BEAN = 1;

    /**
     * Represents EJBv1.1 security tags.
     */
    static public final int SECURITY_TAG = 2;

    /**
     * Represents EJB Query Language.  Only finders are supported
     * by this implementation.
     */
    static public final int EJB_QL = 3;

    /**
     * Represents message driven beans.
     */
    static public final int MESSAGE_DRIVEN_BEAN = 4;

    protected UnsupportedEJBFeature(int type,
                                    StringBuffer ejbName,
                                    String xmlTag,
                                    int lineNumber,
                                    int columnNumber)
    {
        this.type = type;
        // toString copies the buffer's current text, so later changes to the caller's StringBuffer
        // do not reach this object. A null ejbName throws NullPointerException.
        this.ejbName = ejbName.toString();
        this.xmlTag = xmlTag;
        xmlFileLineNumber = lineNumber;
        xmlFileColumnNumber = columnNumber;
    }
        
    /**
     * Returns the EJB name attribute.
     * 
     * @return EJB name
     */
    public String getEjbName()
    {
        return ejbName;
    }

    /**
     * Returns the warning type.  These are defined as constants in this class.
     * 
     * @return warning type
     */
    public int getType()
    {
        return type;
    }

    /**
     * Returns the column number within the ejb-jar.xml file.
     */
    public int getXmlFileColumnNumber()
    {
        return xmlFileColumnNumber;                                         
    }

    /**
     * Returns the line number within the ejb-jar.xml file.
     */
    public int getXmlFileLineNumber()
    {
        return xmlFileLineNumber;
    }

    /**
     * Returns the xml tag in the ejb-jar.xml file.
     */
    public String getXmlTag()
    {
        return xmlTag;
    }

    /**
     * Returns a fully-formed error message.
     * 
     * @return an error message
     */
    public String getGeneratedErrorMessage()
    {
        // Only the line number is reported; line 42 gives " (ejb-jar.xml:42)". The column is
        // stored but not used in the message.
        String location = new StringBuffer(" (ejb-jar.xml:").append(xmlFileLineNumber).append(")").toString();
        switch (type)
        {
            case STATEFUL_SESSION_BEAN:
                {
                    return message.getString(MID.ERR_NO_SUPPORT_STATEFUL_SB, new StringBuffer(ejbName).append(location).toString());
                }
            case SECURITY_TAG:
                {
                    // Only security tags also name the offending XML tag in the message.
                    return message.getString(MID.ERR_NO_SUPPORT_SECURITY_TAGS, new StringBuffer(ejbName).append(" - ").append(xmlTag).append(location).toString());
                }
            case EJB_QL:
                {
                    return message.getString(MID.ERR_NO_SUPPORT_EJB_QL, new StringBuffer(ejbName).append(location).toString());
                }
            case MESSAGE_DRIVEN_BEAN:
                {
                    return message.getString(MID.ERR_NO_SUPPORT_MDBS, new StringBuffer(ejbName).append(location).toString());
                }
            // An unknown type is printed to standard output and yields an empty message instead of
            // an exception.
            default:
                {
                    System.out.println(new StringBuffer("Unknown UnsupportedEJBFeature type").append(type).append(location).toString());
                    return "";
                }
        }
    }


    // Type of warning (STATEFUL_SESSION_BEAN, SECURITY_TAG, EJB_QL or MESSAGE_DRIVEN_BEAN)
    private int type;
    private String ejbName;
    private String xmlTag;
    private int xmlFileLineNumber;
    private int xmlFileColumnNumber;

    /**
     * Shared by all instances and obtained once, when the class loads.
     */
    private static Message message = Message.getInstance();
}
