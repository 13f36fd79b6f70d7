/*
 * Reads one entity bean's XML node into a descriptor and writes it back out as ejb-jar XML or as
 * indexed properties. The constructor reads the primary key class, the reentrant flag and the
 * optional datasource JNDI name. It collects CMP field names from cmp-field children and CMR field
 * names from the shared descriptor's relationships for this bean's EJB name. It then checks that
 * any primkey-field names one of those CMP fields. emitDD and emitProps only read this state;
 * toString reuses emitDD with the shared descriptor's custom flag turned on for the one call.
 */
package com.ibm.pvc.txncontainer.internal.tools.dd;

import com.ibm.pvc.txncontainer.internal.util.MID;
import com.ibm.pvc.txncontainer.internal.util.Message;
import com.ibm.pvc.txncontainer.internal.util.ejs.BeanType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EntityDD
  extends ComponentBeanDD
{
  /**
   * Set only from the reentrant element, which must read exactly True or False.
   */
  private boolean _isReentrant;

  /** Bean deployment descriptor constructor */
  public EntityDD (final Node top,
                   final AssemblyDescriptor assemblyDescriptor,
                   final BeanType beanType,
                   final DeploymentDescriptor dd)
  {
    super (top, assemblyDescriptor, beanType, dd);
    _primaryKeyClassName = DOMUtils.getChildThenText (top, "prim-key-class");

    final String reentrantType  = DOMUtils.getChildThenText (top, "reentrant");
    // The match is case-sensitive, so "true" or "FALSE" is rejected with the unknown-entry
    // message, not read as a boolean.
    final boolean okReentrantType = (reentrantType.equals ("True")
                                  || reentrantType.equals ("False"));
    if (! okReentrantType)
      throw new IllegalArgumentException (message.getString (MID.UNK_DD_ATTR_ENTRY, new Object[]{reentrantType, "reentrant"}));
    _isReentrant = reentrantType.equals ("True");

    // The element is optional; when it is absent the name stays null, and
    // setPVCDeployedDatasourceJNDIName may fill it in once later.
    _pvcDeployedDatasourceJNDIName = DOMUtils.getChildIfExistsThenText (top, "pvc-deployed-datasource-jndi-name");
   _cmpFieldNames = new HashSet();
    // The CMP names must be collected before the primkey-field check below, which looks them up in
    // this set.
    extractCMPFieldNames (top, _cmpFieldNames);

    _cmrFieldNames = new HashSet();
    // A null Relationships object leaves the CMR set empty. Otherwise each relationship sourced at
    // this bean adds the name of its CMR field, and repeated names collapse in the HashSet.
    final Relationships relationships = dd.getRelationships();
    if (relationships != null)
    {
      final Set myRelationships = relationships.getRelationships (getEJBName());
      for (final Iterator iter = myRelationships.iterator(); iter.hasNext(); )
      {
        final Relationship relationship = (Relationship)iter.next();
        final Relationship.CMRField cmrField = relationship.getCMRField();
        final String cmrFieldName = cmrField.getName();
        _cmrFieldNames.add (cmrFieldName);
      }
    }

    // When present, the field must be one of the CMP fields. For example, primkey-field "id" with
    // cmp-fields "id" and "name" passes, while "key" throws.
    _primaryKeyFieldName = DOMUtils.getChildIfExistsThenText (top, "primkey-field");
    if (_primaryKeyFieldName != null)
    {
      final boolean isPrimKeyFieldACMPField = _cmpFieldNames.contains (_primaryKeyFieldName);
      if (! isPrimKeyFieldACMPField)
        throw new IllegalArgumentException (message.getString (MID.UNK_CMP_FIELD_ELEMENT, new Object[]{"primkey-field", _primaryKeyFieldName, "cmp-field"}));
    }
  } // end constructor

  /** Returns null if primary key is not a single field */
  public String getPrimaryKeyFieldName()
  {
    return _primaryKeyFieldName;
  }

  /**
   * One-shot setter: it throws if a name is already held, whether it came from the XML or an
   * earlier call. Passing null while unset leaves it unset, so a later call can still succeed.
   */
  public void setPVCDeployedDatasourceJNDIName (final String pvcDeployedDatasourceJNDIName)
  {
    if (_pvcDeployedDatasourceJNDIName != null)
    {
      throw new IllegalStateException (message.getString (MID.DD_VAR_ALREADY_SET, new Object[]{"pvc-deployed-datasource-jndi-name", _pvcDeployedDatasourceJNDIName}));
    }
    _pvcDeployedDatasourceJNDIName = pvcDeployedDatasourceJNDIName;
  }

  public String getPrimaryKeyClassName()
  {
    return _primaryKeyClassName;
  }

  public boolean isReentrant()
  {
    return _isReentrant;
  }

  public String getPVCDeployedDatasourceJNDIName()
  {
    return _pvcDeployedDatasourceJNDIName;
  }

  /**
   * Returns the descriptor's own set, so changes made by a caller change this descriptor.
   */
  public Set getCMPFieldNames()
  {
    return _cmpFieldNames;
  }

  public Set getCMRFieldNames()
  {
    return _cmrFieldNames;
  }

  /**
   * Builds a fresh set on each call, so a caller may change it freely; a name that is both a CMP
   * and a CMR field appears once.
   */
  public Set getCMPAndCMRNames()
  {
    final Set retVal = new HashSet();
    retVal.addAll (getCMPFieldNames());
    retVal.addAll (getCMRFieldNames());
    return retVal;
  }

  /** Emit ejb-jar.xml */
  public void emitDD (final StringBuffer buf)
  {
    // Elements follow the entity layout of ejb-jar.xml: name, then home/remote only when a remote
    // home exists, then local-home/local only when a local home exists, then class, persistence
    // type, key class, reentrant and CMP fields. A bean with both views gets both pairs.
    buf.append ("    <entity>\n");
    buf.append ("      <ejb-name>");buf.append (getEJBName());buf.append ("</ejb-name>\n");

    final boolean isRemote = getHome() != null;
    if (isRemote)
    {
      buf.append ("      <home>");buf.append (getHome());buf.append ("</home>\n");
      buf.append ("      <remote>");buf.append (getRemote());buf.append ("</remote>\n");
    }

    final boolean isLocal = getLocalHome() != null;
    if (isLocal)
    {
      buf.append ("      <local-home>");buf.append (getLocalHome());buf.append ("</local-home>\n");
      buf.append ("      <local>");buf.append (getLocal());buf.append ("</local>\n");
    }

    buf.append ("      <ejb-class>");buf.append (getEJBClassName());buf.append ("</ejb-class>\n");

    buf.append ("      <persistence-type>");

    // CMP beans get Container; every other bean type gets Bean.
    if (BeanType.CMP == getBeanType())
      buf.append ("Container");
    else
      buf.append ("Bean");
    buf.append ("</persistence-type>\n");

    buf.append ("      <prim-key-class>");buf.append (getPrimaryKeyClassName());buf.append ("</prim-key-class>\n");

    buf.append ("      <reentrant>");

    if (isReentrant())
      buf.append ("True");
    else
      buf.append ("False");

    buf.append ("</reentrant>\n");

    // The names come from a HashSet, so the cmp-field elements come out in hash order, not in
    // their order in the source XML.
    for (final Iterator cmpFieldsIter = getCMPFieldNames().iterator();
                        cmpFieldsIter.hasNext();)
    {
      final String cmpField = (String)cmpFieldsIter.next();
      buf.append ("      <cmp-field>");   buf.append ("<field-name>");
      buf.append (cmpField);
      buf.append ("</field-name>"); buf.append ("</cmp-field>\n");
    }

    // PvC tags are written only when the descriptor is flagged custom. toString below turns that
    // flag on for its own output only.
    final boolean customDD = getDD().isCustomDD();
    if (customDD)
    {
      // Extra tags carrying PVC-specific deployment information

      buf.append ("\n      <!-- custom PvC deployment information -->\n");

      if (isRemote)
      {
        buf.append (new StringBuffer ("      <pvc-deployed-home>")
                                      .append (getPVCDeployedHome())
                                      .append ("</")  .append ("pvc-deployed-home") .append (">")
                                      .append ("\n").toString());

        buf.append (new StringBuffer ("      <pvc-deployed-home-jndi-name>")
                                      .append (getPVCDeployedHomeJNDIName())
                                      .append ("</")  .append ("pvc-deployed-home-jndi-name") .append (">")
                                      .append ("\n").toString());

        buf.append (new StringBuffer ("      <pvc-deployed-object>")
                                      .append (getPVCDeployedObjectClassName())
                                      .append ("</")  .append ("pvc-deployed-object") .append (">")
                                      .append ("\n").toString());
      }

      // A blank line separates the remote and local groups only when both are written.
      if (isLocal && isRemote)
      {
        buf.append ("\n");
      }
      if (isLocal)
      {
        buf.append (new StringBuffer ("      <pvc-deployed-local-home>")
                                      .append (getPVCDeployedLocalHome())
                                      .append ("</")  .append ("pvc-deployed-local-home") .append (">")
                                      .append ("\n").toString());

        buf.append (new StringBuffer ("      <pvc-deployed-local-home-jndi-name>")
                                      .append (getPVCDeployedLocalHomeJNDIName())
                                      .append ("</")  .append ("pvc-deployed-local-home-jndi-name") .append (">")
                                      .append ("\n").toString());

        buf.append (new StringBuffer ("      <pvc-deployed-local-object>")
                                      .append (getPVCDeployedLocalObjectClassName())
                                      .append ("</")  .append ("pvc-deployed-local-object") .append (">")
                                      .append ("\n").toString());
      }

      buf.append (new StringBuffer ("\n      <pvc-deployed-package>")
                                    .append (getPVCDeployedPackage())
                                    .append ("</")  .append ("pvc-deployed-package") .append (">")
                                    .append ("\n").toString());

      // This tag is written for BMP beans too. When no datasource name is set, StringBuffer prints
      // the null as the text "null".
      buf.append (new StringBuffer ("      <pvc-deployed-datasource-jndi-name>")
                                    .append (getPVCDeployedDatasourceJNDIName())
                                    .append ("</")  .append ("pvc-deployed-datasource-jndi-name") .append (">")
                                    .append ("\n").toString());
    }
    buf.append ("    </entity>\n\n");
  } // end emitDD

  /** Emit ejb-jar.properties */
  public void emitProps (final Properties ejbProperties, final int beanIndex)
  {
    // Each key is the element name plus "." plus beanIndex; for example, beanIndex 3 gives
    // "pvc-deployed-home.3". Properties rejects null values, so every value put here must be
    // non-null.
    final boolean isRemote = getHome() != null;
    if (isRemote)
    {
      ejbProperties.put (new StringBuffer ("pvc-deployed-home.").append (beanIndex).toString(), getPVCDeployedHome());
      ejbProperties.put (new StringBuffer ("pvc-deployed-home-jndi-name.").append (beanIndex).toString(),
                        getPVCDeployedHomeJNDIName());
      ejbProperties.put (new StringBuffer ("pvc-deployed-object.").append (beanIndex).toString(),
                        getPVCDeployedObjectClassName());
    }
    final boolean isLocal = getLocalHome() != null;
    if (isLocal)
    {
      ejbProperties.put (new StringBuffer ("pvc-deployed-local-home.").append (beanIndex).toString(),
                        getPVCDeployedLocalHome());
      ejbProperties.put (new StringBuffer ("pvc-deployed-local-home-jndi-name.").append (beanIndex).toString(),
                        getPVCDeployedLocalHomeJNDIName());
      ejbProperties.put (new StringBuffer ("pvc-deployed-local-object.").append (beanIndex).toString(),
                        getPVCDeployedLocalObjectClassName());
    }
    ejbProperties.put (new StringBuffer ("ejb-class.").append (beanIndex).toString(),
                      getEJBClassName());

    ejbProperties.put (new StringBuffer ("pvc-deployed-package.").append (beanIndex).toString(),
                      getPVCDeployedPackage());

    // only container-managed beans carry a datasource
    if (BeanType.CMP== getBeanType())
    {
      ejbProperties.put (new StringBuffer ("pvc-deployed-datasource-jndi-name.").append (beanIndex).toString(),
                        getPVCDeployedDatasourceJNDIName());
    }
  }

  /** For debugging */

  public String toString()
  {
    // The shared descriptor is flagged custom only for this call; its earlier flag is put back
    // afterwards.
    final boolean wasCustomDD = getDD().isCustomDD();
    getDD().setCustomDDForToString (true);
    final StringBuffer buf = new StringBuffer();
    try
    {
      emitDD (buf);
    }
    finally
    {
      // The finally block restores the flag even when emitDD throws, so the shared descriptor does
      // not stay marked custom.
      getDD().setCustomDDForToString (wasCustomDD);
    }
    return buf.toString();
  }

  /**
   * Looks only at the direct children of top. For each cmp-field element it takes the first
   * field-name child and the value of that child's first node. For example,
   * <cmp-field><field-name>price</field-name></cmp-field> adds "price". The value is added as
   * found, without trimming, and duplicates collapse in the set.
   */
  protected static void extractCMPFieldNames (final Node top, final Set cmpFieldNames)
  {
    final NodeList children = top.getChildNodes();
    final int numberOfChildren = children.getLength();

    for (int childIndex = 0; childIndex < numberOfChildren; childIndex++)
    {
      final Node child = children.item (childIndex);
      if (child == null)
        throw new IllegalArgumentException (new StringBuffer().append ("children.item(").append (childIndex)
						.append (") returned null").toString()); // should never happen

      // Only element nodes can be cmp-field; whitespace text and comment nodes between elements
      // are skipped here.
      if (child.getNodeType() == Node.ELEMENT_NODE)
      {
        final String childNodeName = child.getNodeName();
        if ("cmp-field".equals(childNodeName))
        {
          final NodeList subChildren = child.getChildNodes();
          final int numKids = subChildren.getLength();

          Node fieldNameSubChild = null;
          for (int i = 0; i < numKids; i++)
          {
            final Node subChild = subChildren.item (i);
            // Matching on node name skips text nodes, whose name is #text, so whitespace before
            // field-name does not stop the search.
            if ("field-name".equals (subChild.getNodeName()))
            {
              fieldNameSubChild = subChild;
              break;
            }
          } // end for
          if (fieldNameSubChild == null)
            throw new IllegalArgumentException ("Error: <cmp-field> not followed by <field-name>");

          final Node subSubChild = fieldNameSubChild.getFirstChild();
          // An empty <field-name/> has no child node and is rejected here.
          if (subSubChild == null)
            throw new IllegalArgumentException ("subSubChild is null"); // should never happen
          final String nextFieldName = subSubChild.getNodeValue();
          cmpFieldNames.add (nextFieldName);
        } // end if
      } // end if
    } // end for
  } // end extractCMPFieldNames

  private String _primaryKeyClassName = null;
  private String _primaryKeyFieldName = null;
  /**
   * Null when neither the XML nor the setter has supplied a name.
   */
  private String _pvcDeployedDatasourceJNDIName = null;

  /**
   * Both sets are created in the constructor, so after construction neither is null.
   */
  private Set _cmpFieldNames = null;
  private Set _cmrFieldNames = null;

  /**
   * The shared message catalog that turns MID codes plus arguments into exception texts.
   */
  private static Message message = Message.getInstance();
} // end EntityDD
