/*
 * Parses an EJB deployment-descriptor XML stream into a DOM and builds the in-memory model from
 * it. That model holds the version taken from the doctype, the required assembly descriptor, the
 * optional relationships, one bean descriptor per element under enterprise-beans keyed by
 * ejb-name, and the link-table entries of the first cmr element. All parsing runs inside the
 * constructor through init and populate. Missing required elements, unrecognised session or
 * persistence types and duplicate ejb-names throw IllegalArgumentException. Afterwards the object
 * answers lookups and writes its data back out, either as ejb-jar XML through emitDD or as
 * numbered Properties through emitProps, with the custom-DD flag changing the XML output.
 */
package com.ibm.pvc.txncontainer.internal.tools.dd;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.BeanType;
import com.ibm.pvc.txncontainer.internal.util.ejs.DeploymentConstants;

import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeploymentDescriptor
{
    public DeploymentDescriptor(InputStream inputStream,
                                boolean needsValidation,
                                String localDTDDirectory)
    {
        // Uses a default-configured factory; the other constructor lets the caller pass in a
        // factory configured differently.
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        init(dbFactory, inputStream, needsValidation, localDTDDirectory);
    }

    public DeploymentDescriptor(DocumentBuilderFactory dbFactory, 
                                InputStream inputStream,
                                boolean needsValidation,
                                String localDTDDirectory)
    {
        init(dbFactory, inputStream, needsValidation, localDTDDirectory);
    }

    public boolean isCustomDD() { return _isCustomDD; }

    /**
     * For the toString of the bean descriptors: sets the custom-DD state for their own output, and
     * puts the earlier state back, without the one-shot check of setCustomDD.
     */
    void setCustomDDForToString(boolean isCustomDD) { _isCustomDD = isCustomDD; }

    /**
     * One-shot: a second call throws, even with the same value. toString emits custom-DD output
     * without calling this or changing the custom-DD state.
     */
    public void setCustomDD(boolean isCustomDD)
    {
        if (_wasCustomDDSet) {
            throw new IllegalStateException
                ("Cannot set custom dd state: already set to " + _isCustomDD);
        } else {
            _isCustomDD = isCustomDD;
            _wasCustomDDSet = true;
        }
    }

    /**
     * Returns the live map itself, keyed by ejb-name with BeanDD values; its iteration order is
     * HashMap order rather than document order, and that order drives both the bean order in
     * emitDD and the numbering in emitProps.
     */
    public Map getBeanDDMap() { return _beanDDMap; }

    public BeanDD getBeanDD(String beanName)
    { return (BeanDD) _beanDDMap.get(beanName); }

    /**
     * Only emitDD reads this: a non-null value is written into a description element, and init
     * resets it to null.
     */
    public void setJarFileSource(String jarFileSource)
    { _jarFileSource = jarFileSource; }

    public EJBVersion getEJBVersion() { return _ejbVersion; }

    public AssemblyDescriptor getAssemblyDescriptor()
    { return _assemblyDescriptor; }

    /**
     * Returns null when the descriptor had no relationships element.
     */
    public Relationships getRelationships() { return _relationships; }

    public Set getLinkTablesInfo() { return _linkTablesInfo; }

    /**
     * Writes the XML declaration, the version doctype, a comment with the current time and this
     * class name, then the ejb-jar element with every bean, the assembly descriptor and the
     * caller's text; because of the timestamp the output of two calls can differ.
     */
    public void emitDD(StringBuffer buf,
                       String linkTableInformation)
    {
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");
        _ejbVersion.emitDD(buf);
        buf.append("\n\n");
        buf.append("<!-- \n");
        buf.append("     GENERATED FILE ["
                   + new Date()
                   + "]"
                   + "\n");
        buf.append("     Created by "
                   + getClass().getName()
                   + "\n");
        buf.append(" -->\n\n");
        // The marker comment appears only while the flag is true, which toString forces for its
        // own output.
        if (isCustomDD()) {
            buf.append("<!-- " +
                       "Superset of EJB DD info, customized for PvC Deployment"
                       + " -->\n\n");
        }

        buf.append("<ejb-jar>\n\n");
        if (_jarFileSource != null) {
            buf.append("  <description>\n");
            buf.append("    Deployed PvC "
                       + " beans, generated from " + _jarFileSource + "\n");
            buf.append("  </description>\n\n");
        }
        buf.append("  <enterprise-beans>\n\n");
        Iterator beanIter = getBeanDDMap().values().iterator();
        while (beanIter.hasNext()) {
            BeanDD beanDD = (BeanDD) beanIter.next();
            beanDD.emitDD(buf);
        }
        buf.append("  </enterprise-beans>\n\n");
        buf.append("\n");
        // Never null here, because populate throws when the assembly-descriptor element is absent.
        _assemblyDescriptor.emitDD(buf);
        buf.append("\n");
        // A null argument omits this block; non-null text is inserted as given, without escaping.
        if (linkTableInformation != null) {
            buf.append("\n");
            buf.append(linkTableInformation);
            buf.append("\n");
        }
        buf.append("</ejb-jar>\n");
    }

    /**
     * Adds keys to the caller's Properties and returns that same object. Beans get consecutive
     * indices from 0 in map order; with two beans, "pvc-ejb-type.0" and "pvc-ejb-type.1" hold each
     * BeanType's toString, and each BeanDD adds its own keys under the same index.
     */
    public Properties emitProps(Properties props,
                                HashMap jndiNameHash)
    {
        int beanNumber = 0;
        Iterator beanIter = getBeanDDMap().values().iterator();
        while (beanIter.hasNext()) {
            BeanDD beanDD = (BeanDD) beanIter.next();
            props.put("pvc-ejb-type" + "." + beanNumber,
                      beanDD.getBeanType().toString());
            beanDD.emitProps(props, beanNumber);
            beanNumber = beanNumber + 1;
        }

        // For each hash entry, the key goes under "link-table.N" and its value, cast to String,
        // under the constant's name plus ".N", in HashMap key order; a non-String value throws
        // ClassCastException, and a null hash adds no link-table keys.
        if (jndiNameHash != null) {
            int linkTableCount = 0;
            Object[] jndiNames = jndiNameHash.keySet().toArray();
            for (int i = 0; i < jndiNameHash.size(); i++) {
                props.put("link-table" + "." + linkTableCount,
                          jndiNames[i]);
                props.put(DeploymentConstants.LINK_TABLE_JNDI_NAME_ELEMENT + "." + linkTableCount,
                          (String)jndiNameHash.get(jndiNames[i]));
                linkTableCount = linkTableCount + 1;
            }
            return props;
        }
        else {
            return props;
        }
    }

    public String toString()
    {
        // Forces the flag so the text carries the custom-DD marker and restores it in finally, so
        // an exception from emitDD cannot leave it changed; _wasCustomDDSet is untouched, so a
        // later setCustomDD still works.
        boolean wasCustomDD = _isCustomDD;
        _isCustomDD = true;
        StringBuffer buf = new StringBuffer();
        try {
            emitDD(buf,
                   null);
        } finally {
            _isCustomDD = wasCustomDD;
        }
        return buf.toString();
    }

    protected void init(DocumentBuilderFactory dbFactory,
                        InputStream inputStream,
                        boolean needsValidation,
                        String localDTDDirectory)
    {
        // populate runs first, so any parse or structure error it throws aborts the constructor
        // before the flags below are reset.
        populate(dbFactory,
                 inputStream,
                 needsValidation,
                 localDTDDirectory);
        _isCustomDD = false; /* until proven otherwise */
        _jarFileSource = null;
        _wasCustomDDSet = false;
    }

    protected void populate(DocumentBuilderFactory dbFactory, 
                            InputStream inputStream,
                            boolean needsValidation, 
                            String localDTDDirectory)
    {
        // Each populate call starts with an empty map, created before parsing so it exists while
        // bean descriptors are built.
        _beanDDMap = new HashMap();
        Document dd = null;
        try {
            dd = DOMUtils.parse(dbFactory,
                                inputStream,
                                needsValidation,
                                localDTDDirectory);
        } catch (RuntimeException xc) {
            // Any RuntimeException from parsing is rewrapped, with the original exception placed
            // in the message arguments.
            throw new IllegalArgumentException
                (message.getString(MID.ERR_UNABLE_PARSE_EJB_DD, new Object[] { xc }));
        }

        // The version is read from the doctype before any element, so an unrecognised DTD URL
        // fails before the ejb-jar checks.
        extractEJBVersion(dd);

        Node ejbJar = DOMUtils.getChild(dd, "ejb-jar");
        if (ejbJar == null) {
            throw new IllegalArgumentException
                (message.getString(MID.DD_ELEMENT_NOT_DEFINED, "ejb-jar"));
        } else {
            // Built before the beans, because each bean descriptor is constructed with the
            // assembly descriptor.
            _assemblyDescriptor = extractAssemblyDescriptor(ejbJar);
            _relationships = extractRelationships(ejbJar);

            Node enterpriseBeans = DOMUtils.getChild(ejbJar, "enterprise-beans");
            if (enterpriseBeans == null) {
                throw new IllegalArgumentException
                    (message.getString(MID.DD_ELEMENT_NOT_DEFINED, "enterprise-beans"));
            } else {
                populateBeanDDMap(enterpriseBeans, _assemblyDescriptor);
            }
        }
        // Link tables are looked up in the whole document, not only under ejb-jar.
        _linkTablesInfo = populateLinkTablesInfo(dd);
    }

    protected Set populateLinkTablesInfo(Document dd)
    {
        Set lTIs = new HashSet();
        // getElementsByTagName scans the whole tree in document order; only the first cmr element
        // is read, and a document without one yields an empty set.
        NodeList cmrs = dd.getElementsByTagName("cmr");
        Node cmr = cmrs.item(0);
        if (cmr != null) {
            Collection linkTables =
                DOMUtils.getNodeSubset(cmr.getChildNodes(),
                                       "link-table");
            Iterator iter = linkTables.iterator();
            while (iter.hasNext()) {
                Node linkTable = (Node) iter.next();
                NamedNodeMap ntnm = linkTable.getAttributes();
                // Both attributes are required: getNamedItem returns null for a missing one, so
                // the getNodeValue call then throws NullPointerException.
                String className = ntnm.getNamedItem("class").getNodeValue();
                String jndiName = ntnm.getNamedItem("jndi-name").getNodeValue();
                LinkTableInfo lTI = new LinkTableInfo(className, jndiName);
                // The set keeps one entry per distinct class and jndi-name pair, using
                // LinkTableInfo.equals and hashCode.
                lTIs.add(lTI);
            }
            return lTIs;
        }
        else
            return lTIs;
    }

    protected AssemblyDescriptor extractAssemblyDescriptor(Node ejbJar)
    {
        Node ad = DOMUtils.getChild(ejbJar, "assembly-descriptor");
        if (ad == null) {
            throw new IllegalArgumentException(message.getString(MID.DD_ELEMENT_NOT_DEFINED, "assembly-descriptor"));
        } else {
            return new AssemblyDescriptor(ad);
        }
    }

    /**
     * Returns null when the element is absent, so getRelationships can return null too.
     */
    protected static Relationships extractRelationships(Node ejbJar)
    {
        Relationships r = null;
        Node n = DOMUtils.getChild(ejbJar, "relationships");
        if (n == null) {
            r = null; /* optional */
        } else {
            r = new Relationships(n);
        }
        return r;
    }

    protected void populateBeanDDMap(Node enterpriseBeans, AssemblyDescriptor assemblyDescriptor)
    {
        NodeList beans = enterpriseBeans.getChildNodes();
        int numberOfBeans = beans.getLength();
        for (int b = 0; b < numberOfBeans; ++b)
        {
            Node bean = beans.item(b);
            short nodeType = bean.getNodeType();
            // Whitespace text and comments between bean elements are not beans.
            if (nodeType != Node.ELEMENT_NODE) {
                continue; /* e.g., skip node types for text, etc. */
            }

            BeanType beanType = null;
            // The element name becomes the type string; session and entity are narrowed by their
            // subelement text, compared case-sensitively. For example, an entity with
            // persistence-type "Container" becomes "cmp", then BeanType.CMP, then an EntityDD;
            // other names reach BeanType.fromString unchanged.
            String beanTypeString = bean.getNodeName();
            if ("session".equals(beanTypeString)) {
                String sessionType = DOMUtils.getChildThenText(bean, "session-type");
                if ("Stateless".equals(sessionType)) {
                    beanTypeString = "ssb";
                } else if ("Stateful".equals(sessionType)) {
                    beanTypeString = "sfsb";
                } else {
                    throw new IllegalArgumentException(message.getString(MID.UNK_DD_ATTR_ENTRY, new Object[] {sessionType, "session-type"}));
                }
            }
            if ("entity".equals(beanTypeString)) {
                String persistenceType = DOMUtils.getChildThenText(bean, "persistence-type");
                if ("Container".equals(persistenceType)) {
                    beanTypeString = "cmp";
                } else if ("Bean".equals(persistenceType)) {
                    beanTypeString = "bmp";
                } else {
                    throw new IllegalArgumentException(message.getString(MID.UNK_DD_ATTR_ENTRY, new Object[] {persistenceType, "persistence-type"}));
                }            
            }

            BeanDD beanDD = null;
            beanType = BeanType.fromString(beanTypeString);

            if ((beanType == BeanType.SFSB) || (beanType == BeanType.SSB)) {
                // Each descriptor receives this deployment descriptor as a back-reference.
                beanDD = new SessionDD(bean, assemblyDescriptor, beanType, this);
            } else if ((beanType == BeanType.CMP) || (beanType == BeanType.BMP)) {
                beanDD = new EntityDD(bean, assemblyDescriptor, beanType, this);
            } else if (beanType == BeanType.MDB) {
                beanDD = new MessageDrivenDD(bean, assemblyDescriptor, beanType, this);
            } else {
                // Any type other than the five handled above is rejected.
                throw new IllegalArgumentException(message.getString(MID.UNK_BEAN_TYPE, new Object[] { beanType }));
            }
            String ejbName = beanDD.getEJBName();
            // The descriptor is built before this check, so a duplicate name fails only after its
            // element has been parsed.
            if (_beanDDMap.containsKey(ejbName)) {
                throw new IllegalArgumentException(message.getString(MID.DUPL_EJB_NAME_ENTRY, ejbName));
            } else {
                _beanDDMap.put(ejbName, beanDD);
            }
        }
    }

    protected void extractEJBVersion(Document document)
    {
        DocumentType doctype = document.getDoctype();
        // A document with no doctype falls back to EJB 1.1 with a console note instead of failing.
        if (doctype == null) {
            System.out.println("CANNOT GET DOCTYPE -- ASSUMING EJB 1.1 (see Bugzilla #101748)");
            _ejbVersion = EJBVersion.EJB_1_1;
        } else {
            String dtdURL = doctype.getSystemId();
            if (dtdURL == null) {
                // A doctype without a system id throws IllegalStateException rather than
                // IllegalArgumentException.
                throw new IllegalStateException(message.getString(MID.ERR_UNABLE_GET_EJB_DD_SYSID));
            } else {
                // Only the two exact URL constants in EJBVersion are accepted; any other value
                // throws.
                _ejbVersion = EJBVersion.fromDTDURL(dtdURL);
            }
        }
    }

    /**
     * Holds one link-table entry; equality and hash use both the class name and the JNDI name, so
     * the set in populateLinkTablesInfo keeps one entry per distinct pair.
     */
    public static class LinkTableInfo
    {
        LinkTableInfo(String className, String jndiName) {
            _className = className;
            _jndiName = jndiName;
        }

        public String getJNDIName() {return _jndiName;}

        public String getLinkTableClassName() {return _className;}

        public int hashCode() {
            return _jndiName.hashCode() + _className.hashCode();
        }

        public boolean equals(Object otherObj) {
            boolean equal;
            if (this == otherObj) {
                equal = true;
            }
            else if (otherObj == null) {
                equal = false;
            }
            else if (otherObj.getClass() == getClass()) {
                LinkTableInfo otherLTI = (LinkTableInfo) otherObj;
                equal = _jndiName.equals(otherLTI._jndiName) && _className.equals(otherLTI._className);
            }
            else {
                /* some other class */
                equal = false;
            }
            return equal;
        }

        public String toString() {
            return _className + ", " + _jndiName;
        }

        private String _jndiName = null;
        private String _className = null;
    }


    private AssemblyDescriptor _assemblyDescriptor = null;
    /**
     * Keyed by ejb-name; populate replaces it with a new HashMap.
     */
    private Map _beanDDMap = null;
    private EJBVersion _ejbVersion = null;
    /**
     * Read through isCustomDD by emitDD; toString and setCustomDDForToString change it only for
     * the duration of their output.
     */
    private boolean _isCustomDD = false;
    private String _jarFileSource = null;
    private Set _linkTablesInfo = null;
    private Relationships _relationships = null;
    /**
     * Records that setCustomDD has run, enforcing its one-shot rule.
     */
    private boolean _wasCustomDDSet = false;

    private static Message message = Message.getInstance();
}
