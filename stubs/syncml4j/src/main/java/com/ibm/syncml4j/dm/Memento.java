// Stand-in for the device management agent library's Memento (com.ibm.syncml4j.dm).
package com.ibm.syncml4j.dm;

/**
 * The state a tree change leaves for undoing it; callers that support no undo return null.
 */
public interface Memento {
}
