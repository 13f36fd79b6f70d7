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
import java.util.Vector;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * This node class represents a node in an Eclipse preference tree whose
 * children are read from the Eclipse preferences on each access.
 */
public class DynamicEPNode extends EPNode {

  /**
   * Default constructor.
   */
  public DynamicEPNode() {
    super();
  }

  /**
   * Constructor.
   *
   * @param pAbsolutePath String the absolute path of the Eclipse Preference
   * node which this node represents
   * @param pChildAcl com.ibm.syncml4j.dm.AccessControlList the access control
   * list to apply to the children of this node
   * @param parent com.ibm.syncml4j.dm.AbstractInterior this node's parent
   * @param acl com.ibm.syncml4j.dm.AccessControlList the ACL for this node
   * @param dfProperty com.ibm.syncml4j.dm.DFProperty this nodes Device Information
   * node properties
   * @param name java.lang.String the name of this node
   * @param title java.lang.String the title of this node
   * @param mimetype java.lang.String the name of this node's mime type
   * @param serverId com.ibm.syncml4j.dm.Tree$ServerID the ID of the server
   * for this node
   */
  public DynamicEPNode(
    String pAbsolutePath,
    AccessControlList pChildAcl,
    AbstractInterior parent,
    AccessControlList acl,
    DFProperty dfProperty,
    String name,
    String title,
    String mimetype,
    ServerID serverId)
  {
    super(pAbsolutePath, pChildAcl, parent, acl, dfProperty, name, title, mimetype, serverId);
  }

  /**
   * Return true if this node has any children.
   *
   * @return boolean true iff this node has any children
   */
  public boolean hasChildren() {
    // Any backing store failure is logged and answered as "no children" rather than thrown.
    boolean result = false;
    try {
      String[] tmp = getPreferencesNode().childrenNames();
      // A null and an empty name array both count as no children; keys are not counted here, only
      // child nodes.
      result = tmp != null && tmp.length > 0;
    }
    catch (BackingStoreException e) {
      EPActivator.getLogTracker()
        .log(1, new StringBuffer("Error encountered in hasChildren() for ").append(getURI()).toString(), e);
    }
    return result;
  }

  /**
   * Add the child node which has name aName.
   *
   * @param pUndoable boolean ignored, undo is not supported
   * @param pFormat int the format of the child: a preference node or a
   * string value
   * @param pMimeType java.lang.String the mime type of the child; only
   * "text/plain" is accepted
   * @param aName java.lang.String the name of the child node to be added
   * @param aValue byte[] the value of the child when it is a string value
   * @param serverId com.ibm.syncml4j.dm.Tree$ServerID the originator of the
   * request to add this child, if known (may be null)
   * @return com.ibm.syncml4j.dm.Memento always null
   */
  public Memento addChild(boolean pUndoable, int pFormat, String pMimeType, String aName, byte[] aValue, ServerID serverId) {
    isAllowed(serverId, 0);
    // Only text/plain children are accepted, and this is checked before the preference store is
    // touched.
    if (!EPConstants.ALLOWED_MIME_TYPE.equals(pMimeType)) {
      throw SyncMLException.makeSyncMLException(26,415,getURI(),null);
    }

    try {
      Preferences pNode = getPreferencesNode();
      // Format 7 creates a child preference node. Format 0 stores aName as a key with aValue as
      // its string value. Any other format is refused.
      if (pFormat == 7) {
        // An existing node is refused rather than reused, because node() would silently return the
        // existing node.
        if (pNode.nodeExists(aName)) {
          throw SyncMLException.makeSyncMLException(19,418,new StringBuffer(String.valueOf(getURI())).append('/').append(aName).toString(),null);
        }
        Preferences newNode = pNode.node(aName);
        // Flushing writes the new node to the backing store; without it the node may exist only in
        // memory.
        newNode.flush();
        newNode.sync();
      }
      else if (pFormat == 0) {
        // Keys are scanned by hand because get() cannot tell an absent key from one whose value
        // equals the default.
        String[] keys = pNode.keys();
        boolean found = false;
        for(int i = 0; i < keys.length && !found; i++) {
          found = aName.equals(keys[i]);
        }
        if (found) {
          throw SyncMLException.makeSyncMLException(19,418,new StringBuffer(String.valueOf(getURI())).append('/').append(aName).toString(),null);
        }
        // aValue must not be null here: new String(null) throws, and the catch below logs and reports it.
        pNode.put(aName, new String(aValue));
      }
      else {
        throw SyncMLException.makeSyncMLException(26,415,getURI(),null);
      }
      // Flush then sync on this node, so both a new node and a new key reach the backing store.
      pNode.flush();
      pNode.sync();
    }
    catch (SyncMLException se) {
      throw se;
    }
    catch (Throwable t) {
      EPActivator.getLogTracker()
        .log(1, new StringBuffer("Error encountered in addChild(").append(aName).append(") for ").append(getURI()).toString(), t);
      throw SyncMLException.makeSyncMLException(19,506,getURI(),t);
    }
    return null;
  }

  /**
   * Find the child whose name is pName; return null if no such child exists.
   *
   * @param pName java.lang.String the name of the node desired
   * @return com.ibm.syncml4j.dm.Node the node specified by the Path, or null
   * if there is no such node
   */
  public Node childNamed(String pName) {
    Node result = null;
    try {
      Preferences pNode = getPreferencesNode();

      // A child node wins over a key of the same name; keys are searched only when no such node
      // exists.
      if(!pNode.nodeExists(pName))
      {
        String[] keys = pNode.keys();
        for (int i = 0; i < keys.length; i++) {
          if (keys[i].equals(pName)) {
            // The leaf keeps the value read now, so later changes in the store are not seen
            // through this leaf object.
            String value = pNode.get(pName, null);
            result =
            new EPLeaf(
              pNode.absolutePath(),
              value,
              this,
              getChildAcl(),
              null,
              pName,
              pName,
              EPConstants.ALLOWED_MIME_TYPE,
              null);
            break;
          }
        }
      }
      else
      {
        // A fresh DynamicEPNode is built on every lookup. It takes this node's child ACL as both
        // its own ACL and the ACL for its children.
        result =
          new DynamicEPNode(
            pNode.node(pName).absolutePath(),
            getChildAcl(),
            this,
            getChildAcl(),
            null,
            pName,
            pName,
            EPConstants.ALLOWED_MIME_TYPE,
            null);
      }
    }
    catch (Throwable t) {
      EPActivator.getLogTracker()
        .log(1, new StringBuffer("Error encountered in childNamed(").append(pName).append(") for ").append(getURI()).toString(), t);
    }
    // Null means there is no node or key of that name, or that the lookup failed.
    return result;
  }

  /**
   * Get an enumeration of my Node children.
   *
   * @return java.util.Enumeration an enumeration of my children nodes. May be
   * empty if I have no children. Contains Node objects.
   */
  public Enumeration children() {
    // Nodes come before keys, so a name used by both a node and a key appears twice.
    Vector list = new Vector();
    try {
      Preferences pNode = getPreferencesNode();
      //first add all child nodes
      String[] result = pNode.childrenNames();
      if (result!=null) {
        for (int i = 0; i < result.length; i++) {
          // Children built here get no ACL of their own, only the child ACL to pass down.
          AbstractInterior ai =  new DynamicEPNode(
            pNode.node(result[i]).absolutePath(),
            getChildAcl(),
            this,
            null,
            null,
            result[i],
            result[i],
            EPConstants.ALLOWED_MIME_TYPE,
            null);
          list.add(ai);
        }
      }

      //now add all leaves
      String[] keys = pNode.keys();
      for (int i = 0; i < keys.length; i++) {
        String value = pNode.get(keys[i], null);
        list.add(
          new EPLeaf(
            pNode.absolutePath(),
            value,
            this,
            getChildAcl(),
            null,
            keys[i],
            keys[i],
            EPConstants.ALLOWED_MIME_TYPE,
            null));
      }
    }
    catch (Throwable t) {
      // On failure, whatever was gathered before the error is still returned.
      EPActivator.getLogTracker()
        .log(1, new StringBuffer("Error encountered in children() for ").append(getURI()).toString(), t);
    }
    return list.elements();
  }

  /**
   * Return an array of Strings which describe the names of my children; may be
   * safely modified without changing the underlying tree structure, but is a
   * formal reflection of its state at the time of the lookup (the contents
   * are not maintained dynamically). A zero-length array (NOT NULL) is
   * returned if the node has no children.
   *
   * @return java.lang.String[] the array of String instances, containing the
   * names of my child nodes followed by my keys, or null if the lookup fails
   */
  public String[] childrenNames() {
    String[] result = null;
    try {
      Preferences pNode = getPreferencesNode();

      //add all the child nodes
      ArrayList list = new ArrayList();
      String[] tmp = pNode.childrenNames();
      if (tmp != null) {
        for (int i = 0; i < tmp.length; i++) {
          list.add(tmp[i]);
        }
      }

      //add all the leaves
      tmp = pNode.keys();
      if (tmp != null) {
        for (int i = 0; i < tmp.length; i++) {
          list.add(tmp[i]);
        }
      }
      // Any failure before this point leaves result null, never a partial array.
      result = new String[list.size()];
      result = (String[]) list.toArray(result);
    }
    catch (Throwable t) {
      EPActivator.getLogTracker()
        .log(1, new StringBuffer("Error encountered in childrenNames() for ").append(getURI()).toString(), t);
    }
    return result;
  }

  /**
   * Remove a child from me.
   *
   * @param undoable ignored, undo is not supported
   * @param node the child to remove, either a preference node or a key
   *
   * @return always null
   */
  protected Memento deleteChild(boolean undoable, Node node) {
    try {
      Preferences pNode = getPreferencesNode();
      String target = node.getName();
      // A node of this name is removed in preference to a key with the same name.
      if (pNode.nodeExists(target)) {
        pNode.node(target).removeNode();
      }
      else {
        //assume it's a key
        pNode.remove(target);
      }
      // Flush and sync so the removal reaches the backing store.
      pNode.flush();
      pNode.sync();
    }
    catch (BackingStoreException e) {
      // Failures are logged and then reported to the caller.
      EPActivator.getLogTracker()
        .log(1, new StringBuffer("Error encountered in deleteChild(").append(node.getName()).append(") for ").append(getURI()).toString(), e);
      throw SyncMLException.makeSyncMLException(26,506,getURI(),e);
    }
    //undoable is ignored because undo is not supported
    return null;
  }

}
