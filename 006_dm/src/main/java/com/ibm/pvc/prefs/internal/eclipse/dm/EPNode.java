package com.ibm.pvc.prefs.internal.eclipse.dm;

import com.ibm.syncml4j.dm.AbstractInterior;
import com.ibm.syncml4j.dm.AccessControlList;
import com.ibm.syncml4j.dm.DFProperty;
import com.ibm.syncml4j.dm.Memento;
import com.ibm.syncml4j.dm.Node;
import com.ibm.syncml4j.dm.Node.NodeMemento;
import com.ibm.syncml4j.dm.Tree.ServerID;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.service.prefs.Preferences;

/**
 * This class represents a node in an Eclipse preference tree, and simply
 * records the absolute path of the preference node it represents.
 */
public abstract class EPNode extends AbstractInterior {

  /**
   * An absolute path from the Eclipse preferences root; "/" means the root itself.
   */
  private String absolutePath = null;
  /**
   * This may be null; StaticEPNode always passes null.
   */
  private AccessControlList childAcl = null;//the access control list used to intialize new children

  /**
   * Default constructor.
   */
  public EPNode() {
    // Leaves both the path and the child ACL null.
    super();
  }

  /**
   * Constructor.
   *
   * @param pAbsolutePath String the absolute path of this node
   * @param pChildAcl com.ibm.syncml4j.dm.AccessControlList the ACL to apply
   * to any children of this node.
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
  protected EPNode(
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
    super(parent, acl, dfProperty, name, title, mimetype, serverId);
    absolutePath = pAbsolutePath;
    childAcl = pChildAcl;
  }

  /* (non-Javadoc)
   * @see com.ibm.syncml4j.dm.AbstractInterior#addChild(com.ibm.syncml4j.dm.Node)
   */
  protected void addChild(Node node) {
    //no op
  }

  /* (non-Javadoc)
   * @see com.ibm.syncml4j.dm.AbstractInterior#deleteChild(boolean, com.ibm.syncml4j.dm.Node)
   */
  protected Memento deleteChild(boolean undoable, Node node)
  {
    //no op
    return null;
  }

  /* (non-Javadoc)
   * @see com.ibm.syncml4j.dm.AbstractInterior#reset(com.ibm.syncml4j.dm.Node.NodeMemento)
   */
  protected void reset(NodeMemento memento) {}

  /**
   * The path is resolved on every call. node() creates a missing node, so an unknown path is
   * created rather than reported, and the result is never null.
   */
  protected Preferences getPreferencesNode() {
      IPreferencesService ps = Platform.getPreferencesService();
      IEclipsePreferences eps = ps.getRootNode();
      return eps.node(absolutePath);
    }

  /**
   * Children built by DynamicEPNode receive this ACL; it is null for static nodes and for the
   * default scope.
   */
  protected AccessControlList getChildAcl() {
      return childAcl;
    }

}
