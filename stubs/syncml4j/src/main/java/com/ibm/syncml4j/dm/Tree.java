// Stand-in for the device management agent library's Tree (com.ibm.syncml4j.dm).
package com.ibm.syncml4j.dm;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import com.ibm.syncml4j.SyncMLException;

/**
 * The device management tree of an agent: a root (URI ".") whose children are the subtrees that inventory
 * services add.
 */
public class Tree {

	/**
	 * The id of a management server, as named in access control lists.
	 */
	public static class ServerID {

		private final String name;

		public ServerID(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private final AbstractInterior root = new Root();

	public AbstractInterior getRoot() {
		return root;
	}

	/**
	 * @param uri a path from the root such as "./A/B" or "A/B"
	 * @return the node, or null if there is none
	 */
	public Node getNode(String uri) {
		return root.getNode(uri);
	}

	/** The root: holds the nodes added below it; servers add nothing here. */
	private static class Root extends AbstractInterior {

		private final List children = new ArrayList();

		protected synchronized void addChild(Node node) {
			children.add(node);
		}

		protected synchronized Memento deleteChild(boolean undoable, Node node) {
			children.remove(node);
			return null;
		}

		protected void reset(NodeMemento memento) {
		}

		public synchronized boolean hasChildren() {
			return !children.isEmpty();
		}

		public Memento addChild(boolean undoable, int format, String mimeType, String name, byte[] value,
				ServerID serverId) {
			throw SyncMLException.makeSyncMLException(ADD, 405, getURI() + '/' + name, null);
		}

		public synchronized Node childNamed(String name) {
			for (int i = 0; i < children.size(); i++) {
				if (((Node) children.get(i)).getName().equals(name)) {
					return (Node) children.get(i);
				}
			}
			return null;
		}

		public synchronized Enumeration children() {
			return new Vector(children).elements();
		}

		public synchronized String[] childrenNames() {
			String[] names = new String[children.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = ((Node) children.get(i)).getName();
			}
			return names;
		}
	}
}
