// Stand-in for the device management agent library's AbstractLeaf (com.ibm.syncml4j.dm).
package com.ibm.syncml4j.dm;

/**
 * A leaf node holding a value; Get and Replace check the access control list, then call the subclass.
 */
public abstract class AbstractLeaf extends Node {

	protected AbstractLeaf() {
	}

	protected AbstractLeaf(AbstractInterior parent, AccessControlList acl, DFProperty dfProperty, String name,
			String title, String mimeType, Tree.ServerID serverId) {
		super(parent, acl, dfProperty, name, title, mimeType, serverId);
	}

	public byte[] getValueBytes(Tree.ServerID serverId) {
		isAllowed(serverId, GET);
		return getValueBytesImpl();
	}

	public Memento setValueBytes(boolean undoable, int format, String mimeType, byte[] value, Tree.ServerID serverId) {
		isAllowed(serverId, REPLACE);
		return setValueBytesImpl(undoable, format, mimeType, value);
	}

	protected abstract Memento setValueBytesImpl(boolean undoable, int format, String mimeType, byte[] value);

	protected abstract byte[] getValueBytesImpl();

	protected abstract int getSize();

	protected abstract int getFormat();
}
