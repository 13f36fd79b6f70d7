/*
 * Reads an assembly-descriptor DOM element and answers which transaction attribute applies to a
 * bean method. The constructor walks every container-transaction and each of its method elements,
 * and stores the trans-attribute in a map under a string key. getTransactionAttribute reads only
 * that map, falling back from the most specific key to the least. emitDD walks the DOM again
 * through the nested iterators and writes the element back out as XML. ContainerTransaction and
 * MethodEntry hold only their node, so each getter reads the DOM again.
 */
package com.ibm.pvc.txncontainer.internal.tools.dd;

import com.ibm.pvc.txncontainer.internal.util.AbstractIterator;
import com.ibm.pvc.txncontainer.internal.util.ArrayUtils;
import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.TransactionAttribute;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AssemblyDescriptor {

    /**
     * All indexing happens here: each method element becomes one map entry keyed by ejb-name,
     * method-name and method-intf, and no parameter list is read. The trans-attribute is parsed
     * once per container-transaction and shared by all of its methods. A repeated key throws
     * IllegalArgumentException, even when the two entries sit in different container-transactions;
     * for example, two methods naming Account and deposit with no method-intf both give the key
     * Account@deposit@*.
     */
    public AssemblyDescriptor(Node top) {
        _top = top;
        _methodToTAMap = new HashMap();

        for (Iterator iter = getContainerTransactionIterator(); iter.hasNext(); ) {
            ContainerTransaction containerTransaction = (ContainerTransaction) iter.next();
            TransactionAttribute transactionAttribute = containerTransaction.getTransactionAttribute();
            for (Iterator methodEntryIter = containerTransaction.getMethodEntryIterator(); methodEntryIter.hasNext(); ) {
                MethodEntry methodEntry = (MethodEntry) methodEntryIter.next();
                String ejbName = methodEntry.getEJBName();
                String methodName = methodEntry.getMethodName();
                String methodIntf = methodEntry.getMethodIntf();

                MethodKey key = new MethodKey(ejbName, methodName, methodIntf);
                // put returns the earlier value for an equal key, which detects a duplicate
                // without a separate lookup.
                Object oldMapping = _methodToTAMap.put(key, transactionAttribute);
                if (null != oldMapping) {
                    throw new IllegalArgumentException(message.getString(MID.DUPL_CONTAINER_TXN_ENTRY, new Object[]{ejbName, methodName, methodIntf}));
                }
            }
        }
    }


    public TransactionAttribute getTransactionAttribute(String ejbName, String methodName, String[] params, boolean isHomeInterface, boolean isLocal) {
        // The explicit interface is "home", "remote", "localhome" or "local"; these lower-case
        // values line up with getMethodIntf, which lower-cases what the descriptor gives.
        String explicitMethodIntf = (isLocal) ? ((isHomeInterface) ? MethodEntry.LOCAL_HOME : MethodEntry.LOCAL)
                : ((isHomeInterface) ? MethodEntry.HOME : MethodEntry.REMOTE);

        //Find most explicitly specified transaction attribute i.e. params specified explicit method-intf
        MethodKey keyWithParmsExplictIntf = new MethodKey(ejbName, methodName, params, explicitMethodIntf);
        TransactionAttribute retVal = (TransactionAttribute) _methodToTAMap.get(keyWithParmsExplictIntf);

        if (null == retVal) {
            //Find all methods with the same name, same params and * methodintf
            MethodKey keyWithParmsImplicitIntf = new MethodKey(ejbName, methodName, params, MethodEntry.ALL_INTERFACES);

            retVal = (TransactionAttribute) _methodToTAMap.get(keyWithParmsImplicitIntf);

            if (null == retVal) {
                //Find the method with that name and no params and same method intf name
                MethodKey keyNoParmsExplictIntf = new MethodKey(ejbName, methodName, explicitMethodIntf);

                // From here on the keys take the three-part form the constructor stores, for
                // example Account@create@localhome.
                retVal = (TransactionAttribute) _methodToTAMap.get(keyNoParmsExplictIntf);

                if (null == retVal) {
                    //Find the method with that name and no params and * method intf
                    MethodKey keyNoParmsImplicitIntf = new MethodKey(ejbName, methodName, MethodEntry.ALL_INTERFACES);

                    retVal = (TransactionAttribute) _methodToTAMap.get(keyNoParmsImplicitIntf);

                    //Find a method with * method name and explicit intf
                    if (null == retVal) {
                        // ALL_INTERFACES is the same "*" string, so here it stands for a
                        // method-name of * in the descriptor.
                        MethodKey keyNoMethodNameExplicitIntf = new MethodKey(ejbName, MethodEntry.ALL_INTERFACES, explicitMethodIntf);

                        retVal = (TransactionAttribute) _methodToTAMap.get(keyNoMethodNameExplicitIntf);

                        //Find a method with * method name and * intf
                        if (null == retVal) {
                            MethodKey keyNoMethodNameImplicitIntf = new MethodKey(ejbName, MethodEntry.ALL_INTERFACES, MethodEntry.ALL_INTERFACES);

                            retVal = (TransactionAttribute) _methodToTAMap.get(keyNoMethodNameImplicitIntf);

                            if (null == retVal) {
                                //We didn't find it
                                String flatParams = ArrayUtils.flatten(params, ",");
                                // The message gets the element name trans-attribute, the bean, the
                                // method, the comma-joined params and the lower-case interface
                                // that was tried.
                                throw new IllegalArgumentException(message.getString(MID.NO_TXN_ATTR_DEF, new Object[]{"trans-attribute", ejbName, methodName, flatParams, explicitMethodIntf}));
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }


    /**
     * Each call returns a new iterator starting at the first child, so the constructor and emitDD
     * each walk the whole element.
     */
    public Iterator getContainerTransactionIterator() {
        return new ContainerTransactionIterator(_top);
    }

    /**
     * Appends the assembly-descriptor element to buf. Each container-transaction gets its method
     * elements followed by one trans-attribute.
     */
    public void emitDD(StringBuffer buf) {
        // Output is rebuilt from the DOM, not from the map, so container-transactions come out in
        // document order and no duplicate check happens here.
        buf.append("  <" + Constants.ASSEMBLY_DESCRIPTOR_ELEMENT + ">\n");
        for (Iterator iter = getContainerTransactionIterator(); iter.hasNext(); ) {
            ContainerTransaction containerTransaction = (ContainerTransaction) iter.next();
            TransactionAttribute txAttr = containerTransaction.getTransactionAttribute();
            Iterator methodEntryIterator = containerTransaction.getMethodEntryIterator();
            buf.append(new StringBuffer("    <")
            .append(Constants.CONTAINER_TRANSACTION_ELEMENT)
            .append(">")
            .append("\n")
            .toString());
            while (methodEntryIterator.hasNext()) {
                MethodEntry methodEntry = (MethodEntry) methodEntryIterator.next();
                String ejbName = methodEntry.getEJBName();
                String methodName = methodEntry.getMethodName();
                // methodIntf is lower-cased and defaults to *, so a method-intf element is written
                // even where the input had none.
                String methodIntf = methodEntry.getMethodIntf();
		// Each method element gets exactly three children (ejb-name, method-name, method-intf), so
		// no method-params are written.
		buf.append(new StringBuffer("      <")
		     .append(Constants.METHOD_ELEMENT)
		     .append(">")
		     .append("\n")
		     .toString());
		buf.append(new StringBuffer("      <")
                .append(Constants.EJB_NAME_ELEMENT)
                .append(">")
                .append(ejbName)
                .append("</")
                .append(Constants.EJB_NAME_ELEMENT)
                .append(">")
                .append("\n")
                .toString());
                buf.append(new StringBuffer("      <")
                .append(Constants.METHOD_NAME_ELEMENT)
                .append(">")
                .append(methodName)
                .append("</")
                .append(Constants.METHOD_NAME_ELEMENT)
                .append(">")
                .append("\n")
                .toString());
                buf.append(new StringBuffer("      <")
                .append(Constants.METHOD_INTF_ELEMENT)
                .append(">")
                .append(methodIntf)
                .append("</")
                .append(Constants.METHOD_INTF_ELEMENT)
                .append(">")
                .append("\n")
                .toString());
                buf.append(new StringBuffer("      </")
                .append(Constants.METHOD_ELEMENT)
                .append(">")
                .append("\n")
                .toString());
            }

            // StringBuffer.append(Object) writes TransactionAttribute.toString, or the text null
            // for a null reference.
            buf.append(new StringBuffer("      <")
            .append(Constants.TRANSACTION_ATTRIBUTE_ELEMENT)
            .append(">")
            .append(txAttr)
            .append("</")
            .append(Constants.TRANSACTION_ATTRIBUTE_ELEMENT)
            .append(">")
            .append("\n")
            .toString());
            buf.append(new StringBuffer("    </")
            .append(Constants.CONTAINER_TRANSACTION_ELEMENT)
            .append(">")
            .append("\n")
            .toString());
        }
        buf.append("  </" + Constants.ASSEMBLY_DESCRIPTOR_ELEMENT + ">\n");
    }

    /**
     * Yields only direct child elements named container-transaction, each wrapped as a
     * ContainerTransaction, and skips text, comments and other elements.
     */
    protected static class ContainerTransactionIterator
        extends AbstractIterator {

        ContainerTransactionIterator(Node top) {
            _children = top.getChildNodes();
            _cursor = 0;
            _length = _children.getLength();
        }


        /**
         * Moves _cursor past nodes that do not match and stops just after the first match, using
         * an exact, case-sensitive name test. Example: for children [text, description, text,
         * container-transaction], it returns the wrapper of the fourth node and leaves _cursor at
         * 4. At the end it throws NoSuchElementException.
         */
        protected Object internalNext() throws NoSuchElementException {
            ContainerTransaction containerTransaction = null;

            while (true) {
                if (_cursor == _length) {
                    throw new NoSuchElementException();
                }

                Node child = _children.item(_cursor);
                _cursor++;

                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                String childElementName = child.getNodeName();

                if (Constants.CONTAINER_TRANSACTION_ELEMENT.equals(childElementName)) {
                    containerTransaction = new ContainerTransaction(child);
                    break;
                }
            }

            return containerTransaction;
        }

        private NodeList _children = null;
        private int _length = 0;
        private int _cursor = 0;
    }

    public static class ContainerTransaction {

        ContainerTransaction(Node top) {
            _top = top;
        }

        public TransactionAttribute getTransactionAttribute() {
            String transactionAttributeString = DOMUtils.getChildThenText(_top, Constants.TRANSACTION_ATTRIBUTE_ELEMENT);
            return TransactionAttribute.fromString(transactionAttributeString);
        }

        public Iterator getMethodEntryIterator() {
            return new MethodEntryIterator(_top);
        }

        private Node _top = null;
    }

    /**
     * Same walk as ContainerTransactionIterator, over the method children of one
     * container-transaction; description and trans-attribute elements are skipped.
     */
    public static class MethodEntryIterator
        extends AbstractIterator {

        public MethodEntryIterator(Node top) {
            _children = top.getChildNodes();
            _cursor = 0;
            _length = _children.getLength();
        }


        protected Object internalNext() throws NoSuchElementException {
            MethodEntry methodEntry = null;

            while (true) {
                if (_cursor == _length) {
                    throw new NoSuchElementException();
                }

                Node child = _children.item(_cursor);
                _cursor++;

                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                String childElementName = child.getNodeName();

                if (Constants.METHOD_ELEMENT.equals(childElementName)) {
                    methodEntry = new MethodEntry(child);
                    break;
                }
            }

            return methodEntry;
        }

        private NodeList _children = null;
        private int _length = 0;
        private int _cursor = 0;
    }

    public static class MethodEntry {
        public MethodEntry(Node top) {
            _top = top;
        }

        public String getEJBName() {
            return DOMUtils.getChildThenText(_top, Constants.EJB_NAME_ELEMENT);
        }

        public String getMethodName() {
            return DOMUtils.getChildThenText(_top, Constants.METHOD_NAME_ELEMENT);
        }

        /**
         * If reading the method-intf child throws IllegalArgumentException, the * default stands.
         * A lookup meets this value only when, ignoring case, it is spelt like one of the
         * constants below.
         */
        public String getMethodIntf() {
            String methodIntfValue = MethodEntry.ALL_INTERFACES;//Default is *
            try {
                methodIntfValue = DOMUtils.getChildThenText(_top, Constants.METHOD_INTF_ELEMENT);
            } catch (IllegalArgumentException iae) {
                // No method-intf given; keep the default
            }
            return methodIntfValue.toLowerCase();//Lower-cased so that e.g. "Home" matches "home"
        }

        private Node _top = null;

        /**
         * getTransactionAttribute also uses this value as the method name in its last two keys.
         */
        static final String ALL_INTERFACES = "*";
        /**
         * This constant and the three below are the interface names getTransactionAttribute picks
         * from its isHomeInterface and isLocal flags.
         */
        static final String HOME = "home";
        static final String REMOTE = "remote";
        static final String LOCAL_HOME = "localhome";
        static final String LOCAL = "local";

    }


    /**
     * Wraps a single @-joined string, so equality and hashing come down to string comparison.
     */
    protected static class MethodKey {
        private static final char separator = '@';
        private static final String ALL_METHODS = "*";


        protected MethodKey(String ejbName, String methodName, String[] parms, String methodIntf) {
            StringBuffer buf = new StringBuffer();
            buf.append(ejbName);
            buf.append(separator);
            buf.append(methodName);
            buf.append(separator);
            for (int i = 0; i < parms.length; i++) {
                buf.append(parms[i]);
                buf.append(separator);
            }
            buf.append(separator);
            buf.append(methodIntf);

            _key = buf.toString();
        }


        /**
         * Builds ejbName@methodName@methodIntf, for example Account@*@*.
         */
        protected MethodKey(String ejbName, String methodName, String methodIntf) {
            StringBuffer buf = new StringBuffer();
            buf.append(ejbName);
            buf.append(separator);
            buf.append(methodName);
            buf.append(separator);
            buf.append(methodIntf);
            _key = buf.toString();
        }

        /**
         * The exact class test means a subclass key never equals a MethodKey, even when the
         * strings match.
         */
        public boolean equals(Object otherObj) {
            boolean equal;

            if (this == otherObj) {
                equal = true;
            } else if (otherObj == null) {
                equal = false;
            } else if (otherObj.getClass() == getClass()) {
                MethodKey otherMK = (MethodKey) otherObj;
                String otherKey = otherMK._key;
                equal = _key.equals(otherKey);
            } else {
                equal = false;
            }
            return equal;
        }

        public int hashCode() {
            return _key.hashCode();
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("MethodKey[");
            buf.append(_key);
            buf.append("]");
            return buf.toString();
        }

        private String _key = null;
    }


    private Node _top = null;
    /**
     * Maps MethodKey to TransactionAttribute; it is filled only in the constructor.
     */
    private Map _methodToTAMap = null;
    private static Message message = Message.getInstance();
}
