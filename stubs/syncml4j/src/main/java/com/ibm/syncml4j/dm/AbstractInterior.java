// Stand-in for the device management agent library's AbstractInterior (com.ibm.syncml4j.dm).
package com.ibm.syncml4j.dm;

import java.util.Enumeration;

/**
 * An interior node: subclasses hold or compute their children.
 */
public abstract class AbstractInterior extends Node {

	protected AbstractInterior() {
	}

	protected AbstractInterior(AbstractInterior parent, AccessControlList acl, DFProperty dfProperty, String name,
			String title, String mimeType, Tree.ServerID serverId) {
		super(parent, acl, dfProperty, name, title, mimeType, serverId);
	}

	/** Called by each new child node with this node as its parent. */
	protected abstract void addChild(Node node);

	/** Called by Node.delete on the child's parent. */
	protected abstract Memento deleteChild(boolean undoable, Node node);

	public abstract boolean hasChildren();

	/**
	 * A server's Add of a child below this node.
	 *
	 * @param format 7 for an interior node, 0 for a character value
	 */
	public abstract Memento addChild(boolean undoable, int format, String mimeType, String name, byte[] value,
			Tree.ServerID serverId);

	public abstract Node childNamed(String name);

	public abstract Enumeration children();

	public abstract String[] childrenNames();
}
