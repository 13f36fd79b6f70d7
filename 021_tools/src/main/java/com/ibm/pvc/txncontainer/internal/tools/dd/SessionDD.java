/*
 * Builds a session bean's descriptor from a DOM node and writes it back out in two forms. The
 * constructor lets the superclass read the shared bean data, then reads and checks
 * transaction-type. emitDD renders a session XML element, adding a custom deployment section only
 * when the owning descriptor's flag is set. emitProps writes indexed entries into a Properties
 * table. toString turns that flag on for the shared descriptor while rendering and restores it
 * afterwards.
 */
package com.ibm.pvc.txncontainer.internal.tools.dd;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.BeanType;

import java.util.Properties;

import org.w3c.dom.Node;

public class SessionDD extends ComponentBeanDD
{

    public SessionDD(Node top,AssemblyDescriptor assemblyDescriptor,
	      BeanType beanType,DeploymentDescriptor dd)
    {

	// The superclass call must come first, so an invalid transaction-type makes the constructor
	// throw only after the superclass has read the node.
	super(top,assemblyDescriptor,beanType,dd);
	// transaction-type
	_txType = getTransactionType( top );

    }

    public String getTransactionType() {
	return _txType;
    }

    /**
     * Appends this bean's session element to the buffer.
     */
    public void emitDD(StringBuffer buf)
    {
	
	buf.append( "    <session>\n" );
	buf.append( "      <ejb-name>" );
	buf.append( getEJBName() );
	buf.append( "</ejb-name>\n" );
	// Remote views are keyed on the home alone: a non-null home emits both home and remote,
	// whatever getRemote returns; local views follow the same rule with the local home.
	boolean isRemote = (getHome() != null);
	if (isRemote) {
	    buf.append( "      <home>" );
	    buf.append( getHome() );
	    buf.append( "</home>\n" );
	    buf.append( "      <remote>" );
	    buf.append( getRemote() );
	    buf.append( "</remote>\n" );
	}	
	boolean isLocal = (getLocalHome() != null);
	if (isLocal) {
	    buf.append( "      <local-home>" );
	    buf.append( getLocalHome() );
	    buf.append( "</local-home>\n" );
	    buf.append( "      <local>" );
	    buf.append( getLocal() );
	    buf.append( "</local>\n" );
	}
	buf.append( "      <ejb-class>" );
	buf.append( getEJBClassName() );
	buf.append( "</ejb-class>\n" );
	buf.append( "      <session-type>" );
	// Only BeanType.SSB maps to Stateless; every other bean type, including an unexpected one, is
	// written as Stateful.
	if (BeanType.SSB == getBeanType()) {
	    buf.append("Stateless");
	} else {
	    buf.append("Stateful");
	}
	buf.append( "</session-type>\n" );
	buf.append( "      <transaction-type>" );
	buf.append( getTransactionType() );
	buf.append( "</transaction-type>\n" );

	// The pvc elements inside reuse the isRemote and isLocal results computed above, so each
	// custom entry appears only for a view whose standard elements were also emitted.
	if (getDD().isCustomDD()) {
	    buf.append( "\n      <!-- custom PvC deployment information -->\n" );
	    if (isRemote) {
		buf.append(
		    new StringBuffer("      <")
		    .append("pvc-deployed-home")
		    .append(">")
		    .append(getPVCDeployedHome())
		    .append("</")
		    .append("pvc-deployed-home")
		    .append(">")
		    .append("\n")
		    .toString()
		    );
		buf.append(
		    new StringBuffer("      <")
		    .append("pvc-deployed-home-jndi-name")
		    .append(">")
		    .append(getPVCDeployedHomeJNDIName())
		    .append("</")
		    .append("pvc-deployed-home-jndi-name")
		    .append(">")
		    .append("\n")
		    .toString()
		    );
		buf.append(
		    new StringBuffer("      <")
		    .append("pvc-deployed-object")
		    .append(">")
		    .append(getPVCDeployedObjectClassName())
		    .append("</")
		    .append("pvc-deployed-object")
		    .append(">")
		    .append("\n")
		    .toString()
		    );
	    }
	    if (isLocal) {
		buf.append(
		    new StringBuffer("      <")
		    .append("pvc-deployed-local-home")
		    .append(">")
		    .append(getPVCDeployedLocalHome())
		    .append("</")
		    .append("pvc-deployed-local-home")
		    .append(">")
		    .append("\n")
		    .toString()
		    );
		buf.append(
		    new StringBuffer("      <")
		    .append("pvc-deployed-local-home-jndi-name")
		    .append(">")
		    .append(getPVCDeployedLocalHomeJNDIName())
		    .append("</")
		    .append("pvc-deployed-local-home-jndi-name")
		    .append(">")
		    .append("\n")
		    .toString()
		    );
		buf.append(
		    new StringBuffer("      <")
		    .append("pvc-deployed-local-object")
		    .append(">")
		    .append(getPVCDeployedLocalObjectClassName())
		    .append("</")
		    .append("pvc-deployed-local-object")
		    .append(">")
		    .append("\n")
		    .toString()
		    );
	    }	    
	    // The deployed package is written once the custom section is on, even if the bean has
	    // neither a remote nor a local home.
	    buf.append(
		new StringBuffer("      <")
		.append("pvc-deployed-package")
		.append(">")
		.append(getPVCDeployedPackage())
		.append("</")
		.append("pvc-deployed-package")
		.append(">")
		.append("\n")
		.toString()
		);
	    
	}
	buf.append( "    </session>\n\n" );
	
    }

    /**
     * Emit ejb-jar.properties.
     */
    public void emitProps(Properties ejbProperties,int beanIndex)
    {

	boolean isRemote = (getHome() != null);
	if (isRemote) {

	    // Each key ends with the bean's index, e.g. index 3 gives "pvc-deployed-home.3";
	    // Properties rejects null values, so a null getter result here throws
	    // NullPointerException.
	    ejbProperties.put( "pvc-deployed-home." + beanIndex, getPVCDeployedHome() );

	    String homeJNDIName = getPVCDeployedHomeJNDIName();

	    ejbProperties.put( "pvc-deployed-home-jndi-name." + beanIndex, homeJNDIName );

	    // This value is package-qualified, e.g. package "a.b" and class "X" give "a.b.X", while
	    // the local object entry below stores the bare class name.
	    ejbProperties.put(
		"pvc-deployed-object." + beanIndex,
		(new StringBuffer())
		.append(getPVCDeployedPackage())
		.append(".")
		.append(getPVCDeployedObjectClassName())
		.toString()
		);
	    
	}

	boolean isLocal = (getLocalHome() != null);
	if (isLocal) {

	    ejbProperties.put( "pvc-deployed-local-home." + beanIndex, getPVCDeployedLocalHome() );

	    String localHomeJNDIName = getPVCDeployedLocalHomeJNDIName();

	    ejbProperties.put( "pvc-deployed-local-home-jndi-name." + beanIndex, localHomeJNDIName );

	    ejbProperties.put( "pvc-deployed-local-object." + beanIndex, getPVCDeployedLocalObjectClassName() );
	    
	}

	// The package and ejb-class entries are written for every bean, whether it has remote views,
	// local views or neither.
	ejbProperties.put( "pvc-deployed-package." + beanIndex, getPVCDeployedPackage() );

	ejbProperties.put( "ejb-class." + beanIndex, getEJBClassName() );
	
    }

    public String toString()
    {
	// This sets the flag on the shared descriptor, so the custom section is always included here.
	// The previous value of the flag is restored afterwards.
	boolean wasCustomDD = getDD().isCustomDD();
	getDD().setCustomDDForToString(true);
	try {
	    StringBuffer buf = new StringBuffer();
	    emitDD(buf);
	    return buf.toString();
	} finally {
	    // Being in finally, the restore also runs when emitDD throws, so other users of the shared
	    // descriptor do not see the forced value.
	    getDD().setCustomDDForToString(wasCustomDD);
	}
    }
    
    /**
     * Set once by the constructor; it is always "Container" or "Bean", since other values make
     * construction fail.
     */
    private String _txType = null;

    // Reads the transaction-type, which must be "Container" or "Bean".
    protected static String getTransactionType( Node top )
	throws IllegalArgumentException
    {
	// Surrounding white space is trimmed before an exact, case-sensitive match, so " Container "
	// passes while "container" is rejected.
	String txType = DOMUtils.getChildThenText( top, "transaction-type" ).trim();
	boolean okTxType = (txType.equals("Container") || txType.equals("Bean"));
	// The error message carries the rejected value and the element name.
	if (! okTxType)
	    throw new IllegalArgumentException(
		message.getString(MID.UNK_DD_ATTR_ENTRY, new Object[]{txType, "transaction-type"})
		);
	return txType;
    }

    private static Message message = Message.getInstance();
}
