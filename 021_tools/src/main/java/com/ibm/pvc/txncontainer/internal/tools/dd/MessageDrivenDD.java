/*
 * Holds a message-driven bean's descriptor, adding only the transaction type, which it reads
 * through SessionDD's reader from the same node. Both emit methods throw
 * UnsupportedOperationException, so such beans can be parsed but not written back out.
 */
package com.ibm.pvc.txncontainer.internal.tools.dd;

import com.ibm.pvc.txncontainer.internal.util.ejs.BeanType;

import java.util.Properties;

import org.w3c.dom.Node;

public class MessageDrivenDD extends BeanDD
{
  /** Bean deployment descriptor constructor */
  public MessageDrivenDD(final Node top,
      final AssemblyDescriptor assemblyDescriptor, final BeanType beanType,
      final DeploymentDescriptor dd)
  {
    super(top, assemblyDescriptor, beanType, dd);
    _txType = SessionDD.getTransactionType (top);
  }

  public String getTransactionType()
  {
    return _txType;
  }

  /** Emit ejb-jar.xml */
  public void emitDD(final StringBuffer buf)
  {
    throw new UnsupportedOperationException();
  }

  /** Emit ejb-jar.properties */
  public void emitProps(final Properties ejbProperties, final int beanIndex)
  {
    throw new UnsupportedOperationException();
  }

  private String _txType = null;
} // end MessageDrivenDD
