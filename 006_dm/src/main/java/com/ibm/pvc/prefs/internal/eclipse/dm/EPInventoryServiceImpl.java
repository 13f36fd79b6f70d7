package com.ibm.pvc.prefs.internal.eclipse.dm;

import com.ibm.pvc.osgiagent.core.InventoryService;
import com.ibm.syncml4j.dm.AbstractInterior;
import com.ibm.syncml4j.dm.AccessControlList;
import com.ibm.syncml4j.dm.Node;
import com.ibm.syncml4j.dm.Tree;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.service.prefs.Preferences;

/**
 * This class implements the InventoryService interface given by
 * com.ibm.pvc.osgiagent.core. It has one method which allows clients to add
 * nodes into the current Tree to manage their preferences, and another method
 * which allows all of these nodes to be removed.
 */
public class EPInventoryServiceImpl implements InventoryService {

  /**
   * The Eclipse root node, kept so that removeTreeNodes can delete everything added here.
   */
  private Node nodeRef = null;

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.pvc.osgiagent.core.InventoryService#addTreeNodes(com.ibm.syncml4j.dm.Tree)
   */
  public void addTreeNodes(Tree tree) {
    try {
      //reuse the root node if it already exists
      Object node = null;
      // An existing Eclipse root node is reused rather than duplicated; only its Preferences child
      // is rebuilt.
      if ( (node = tree.getNode(EPConstants.DM_ROOT_NODE)) == null) {
        AccessControlList rootAcl =
          new AccessControlList(
            EPConstants.ACL_STRING_TRAVERSE_ONLY,
            null);
        node =
          new StaticEPNode(
            "",
            tree.getRoot(),
            rootAcl,
            null,
            EPConstants.DM_ROOT_NODE,
            EPConstants.DM_ROOT_NODE,
            EPConstants.ALLOWED_MIME_TYPE,
            null);
      }

      //remember the root node and drop any previous preferences subtree
      nodeRef = (Node) node;
      AbstractInterior prefs =
        (AbstractInterior) ((Node) node).getNode(EPConstants.DM_SECONDARY_ROOT_NODE);
      if (prefs != null) {
        // A Preferences subtree left by an earlier call is deleted first, so repeated calls
        // rebuild it instead of adding a second one.
        prefs.delete(false, null);
      }

      //now add Eclipse Preferences to DM Tree
      AccessControlList rootAcl =
        new AccessControlList(EPConstants.ACL_STRING_TRAVERSE_ONLY, null);
      // The path "/" ties this node to the root of the Eclipse preferences.
      prefs =
        new StaticEPNode(
          "/",
          (AbstractInterior) node,
          rootAcl,
          null,
          EPConstants.DM_SECONDARY_ROOT_NODE,
          EPConstants.DM_SECONDARY_ROOT_NODE,
          EPConstants.ALLOWED_MIME_TYPE,
          null);
      // now iterate over the nodes in the Eclipse Preferences.
      IPreferencesService ps = Platform.getPreferencesService();
      Preferences eps = ps.getRootNode();
      String[] children = eps.childrenNames();
      // Each preference scope gets one node. The project scope is skipped, and only the scope
      // level is built here.
      for (int i = 0; i < children.length; i++) {
        AccessControlList acl = null;
        AccessControlList childAcl = null;
        //use RO access for "default"
        if ("project".equals(children[i])) {
          //ignore the project scope
        }
        else if ("default".equals(children[i])) {
          //this defines the default values
          acl = new AccessControlList(EPConstants.ACL_STRING_TRAVERSE_ONLY, null);
          // The default scope may only be traversed, and its null child ACL gives its children no
          // ACL from here.
          new DynamicEPNode(
            eps.node(children[i]).absolutePath(),
            childAcl,
            prefs,
            acl,
            null,
            children[i],
            children[i],
            EPConstants.ALLOWED_MIME_TYPE,
            null);
        }
        else {
          //other scopes allow adding here and full access below
          acl =
            new AccessControlList(
              EPConstants.ACL_STRING_TRAVERSE_ADD,
              null);
          // Other scopes allow Add at the scope node and full access on everything below it.
          childAcl =
            new AccessControlList(
              EPConstants.ACL_STRING_FULL,
              null);
          // We leave the rest of the nodes alone...
          // they are created as required.
          new DynamicEPNode(
            eps.node(children[i]).absolutePath(),
            childAcl,
            prefs,
            acl,
            null,
            children[i],
            children[i],
            EPConstants.ALLOWED_MIME_TYPE,
            null);
        }
      }
    }
    catch (Throwable t) {
      // A failure part way through leaves the partly built tree in place and is only logged.
      EPActivator.getLogTracker()
        .log(1, "Error encountered in setting up Eclipse Preferences DM Tree", t);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.pvc.osgiagent.core.InventoryService#removeTreeNodes()
   */
  public void removeTreeNodes() {
    if (nodeRef != null) {
      // Deleting the root also drops the Preferences subtree beneath it.
      nodeRef.delete(false, null);
      nodeRef = null;
    }
    nodeRef = null;
  }

}
