package com.ibm.pvc.osgiagent.core;

import com.ibm.syncml4j.dm.Tree;

/**
 * A service that contributes nodes to the device management tree of the agent. The agent hands each
 * registered service its tree; the service adds its subtree, and removes it again on request.
 */
public interface InventoryService {

  /**
   * Adds this service's nodes to the tree.
   *
   * @param tree the agent's device management tree
   */
  public void addTreeNodes(Tree tree);

  /**
   * Removes the nodes added by the last addTreeNodes call.
   */
  public void removeTreeNodes();
}
