package com.ibm.pvc.prefs.internal.eclipse.dm;

import com.ibm.syncml4j.SyncMLException;
import com.ibm.syncml4j.dm.AbstractInterior;
import com.ibm.syncml4j.dm.AccessControlList;
import com.ibm.syncml4j.dm.DFProperty;
import com.ibm.syncml4j.dm.Memento;
import com.ibm.syncml4j.dm.Node;
import com.ibm.syncml4j.dm.Tree.ServerID;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This node class represents a node in an Eclipse preference tree which will
 * remain static once created.
 */
public class StaticEPNode extends EPNode {

  /**
   * Children are held only in memory and arrive only through addChild(Node); the preference store
   * is never read for them.
   */
  private List children = null;

  /**
   * Default constructor.
   */
  public StaticEPNode() {
    super();
    // The list is always created, so the child methods never see null.
    children = new ArrayList();
  }

  /**
   * Constructor.
   *
   * @param pAbsolutePath String the absolute path of this node
   * @param parent com.ibm.syncml4j.dm.AbstractInterior this node's parent
   * @param acl com.ibm.syncml4j.dm.AccessControlList this node's access
   * control list
   * @param dfProperty com.ibm.syncml4j.dm.DFProperty this nodes Device Information
   * properties
   * @param name java.lang.String this nodes name
   * @param title java.lang.String this nodes title
   * @param mimetype java.lang.String this nodes MIME type
   * @param serverId com.ibm.syncml4j.dm.Tree$ServerID the ID of the server
   * for this node
   */
  public StaticEPNode(
    String pAbsolutePath,
    AbstractInterior parent,
    AccessControlList acl,
    DFProperty dfProperty,
    String name,
    String title,
    String mimetype,
    ServerID serverId)
  {
    // No child ACL is given, since servers can never add children under a static node.
    super(pAbsolutePath, null, parent, acl, dfProperty, name, title, mimetype, serverId);
    children = new ArrayList();
  }

  /* (non-Javadoc)
   * @see com.ibm.pvc.prefs.internal.eclipse.dm.EPNode#addChild(com.ibm.syncml4j.dm.Node)
   */
  protected void addChild(Node child) {
    // Duplicates are not checked, so a repeated name is stored twice and childNamed returns the
    // first.
    children.add(child);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.syncml4j.dm.Node#hasChildren()
   */
  public boolean hasChildren() {
    return children.size() > 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.syncml4j.dm.Interior#addChild(boolean, int,
   *      java.lang.String, java.lang.String, byte[],
   *      com.ibm.syncml4j.dm.Tree.ServerID)
   */
  public Memento addChild(boolean pUndoable, int pFormat, String pMimeType, String aName, byte[] aValue, ServerID serverid) {
    // Every server add request is refused, whatever its format, mime type or value.
    throw SyncMLException.makeSyncMLException(
      19,
      403,
      new StringBuffer(String.valueOf(getURI())).append('/').append(aName).toString(),
      null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.syncml4j.dm.Interior#childNamed(java.lang.String)
   */
  public Node childNamed(String pName) {
    Node child = null;
    for (Iterator iter = children.iterator(); iter.hasNext();) {
      Node temp = (Node) iter.next();
      // The first child with this name wins; null is returned when none matches.
      if (temp.getName().equals(pName)) {
        child = temp;
        break;
      }
    }
    return child;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.syncml4j.dm.Interior#children()
   */
  public Enumeration children() {
    Vector list = new Vector();
    // The child list is copied, so callers enumerate a snapshot and cannot change the list through
    // it.
    list.addAll(children);
    return list.elements();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.syncml4j.dm.Interior#childrenNames()
   */
  public String[] childrenNames() {
    // Names come in insertion order; with no children the array has zero length, never null.
    String[] result = new String[children.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = ((Node) children.get(i)).getName();
    }
    return result;
  }

}
