// Stand-in for the device management agent library's Node (com.ibm.syncml4j.dm).
package com.ibm.syncml4j.dm;

import java.util.StringTokenizer;

import com.ibm.syncml4j.SyncMLException;

/**
 * A node of the management tree. A new node joins its parent through the parent's addChild(Node).
 */
public abstract class Node {

	/** The commands of an access control list. */
	public static final int ADD = 0;
	public static final int DELETE = 1;
	public static final int EXEC = 2;
	public static final int GET = 3;
	public static final int REPLACE = 4;

	/**
	 * The state of a node kept for undoing a change.
	 */
	public static class NodeMemento implements Memento {
	}

	private AbstractInterior parent;
	private AccessControlList acl;
	private String name;

	protected Node() {
	}

	protected Node(AbstractInterior parent, AccessControlList acl, DFProperty dfProperty, String name, String title,
			String mimeType, Tree.ServerID serverId) {
		this.parent = parent;
		this.acl = acl;
		this.name = name;
		if (parent != null) {
			parent.addChild(this);
		}
	}

	public String getName() {
		return name;
	}

	/** "." for the root, else the parent's URI and this node's name. */
	public String getURI() {
		return parent == null ? "." : parent.getURI() + '/' + name; //$NON-NLS-1$
	}

	/**
	 * @param path names below this node separated by '/'; "." segments are skipped
	 * @return the node, or null if there is none
	 */
	public Node getNode(String path) {
		Node node = this;
		for (StringTokenizer names = new StringTokenizer(path, "/"); node != null && names.hasMoreTokens();) { //$NON-NLS-1$
			String next = names.nextToken();
			if (!".".equals(next)) { //$NON-NLS-1$
				node = node instanceof AbstractInterior ? ((AbstractInterior) node).childNamed(next) : null;
			}
		}
		return node;
	}

	/**
	 * Checks the command against the nearest access control list on the way to the root (a node without one
	 * inherits its parent's). A null server is the agent itself, which may do anything.
	 *
	 * @throws SyncMLException status 425 when the server may not run the command here
	 */
	public boolean isAllowed(Tree.ServerID serverId, int command) {
		if (serverId == null) {
			return true;
		}
		for (Node node = this; node != null; node = node.parent) {
			if (node.acl != null) {
				if (node.acl.allows(serverId, command)) {
					return true;
				}
				throw SyncMLException.makeSyncMLException(command, 425, getURI(), null);
			}
		}
		return true;
	}

	/**
	 * Deletes this node from its parent.
	 */
	public Memento delete(boolean undoable, Tree.ServerID serverId) {
		isAllowed(serverId, DELETE);
		if (parent == null) {
			throw SyncMLException.makeSyncMLException(DELETE, 405, getURI(), null);
		}
		return parent.deleteChild(undoable, this);
	}

	/**
	 * Restores the state kept by a memento.
	 */
	protected abstract void reset(NodeMemento memento);
}
