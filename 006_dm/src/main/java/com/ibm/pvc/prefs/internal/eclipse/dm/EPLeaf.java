package com.ibm.pvc.prefs.internal.eclipse.dm;

import com.ibm.syncml4j.Element;
import com.ibm.syncml4j.SyncMLException;
import com.ibm.syncml4j.dm.AbstractInterior;
import com.ibm.syncml4j.dm.AbstractLeaf;
import com.ibm.syncml4j.dm.AccessControlList;
import com.ibm.syncml4j.dm.DFProperty;
import com.ibm.syncml4j.dm.Memento;
import com.ibm.syncml4j.dm.Node.NodeMemento;
import com.ibm.syncml4j.dm.Tree.ServerID;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.service.prefs.Preferences;

/**
 * This class represents a leaf node in an Eclipse Preferences Tree. It simply
 * stores the name, path and value relative to the leaf, and writes changed
 * values back to the preference node at that path.
 */
public class EPLeaf extends AbstractLeaf {

  private String value = null;
  /**
   * This is the path of the parent preference node; the key within it is this leaf's name.
   */
  private String absolutePath = null;

  /**
   * Default constructor.
   */
  public EPLeaf() {
    super();
  }

  /**
   * Constructor.
   *
   * @param pAbsolutePath String the absolute path of the parent node
   * @param pValue String the value of this node
   * @param parent com.ibm.syncml4j.dm.AbstractInterior this node's parent in
   * the tree
   * @param acl com.ibm.syncml4j.dm.AccessControlList the ACL controlling this
   * node's data
   * @param dfProperty com.ibm.syncml4j.dm.DFProperty this nodes Device Information
   * node properties
   * @param name java.lang.String this nodes name
   * @param title java.lang.String this nodes title
   * @param mimetype java.lang.String the mime type of this node
   * @param serverId com.ibm.syncml4j.dm.Tree$ServerID this node's serverID
   */
  public EPLeaf(String pAbsolutePath, String pValue, AbstractInterior parent, AccessControlList acl, DFProperty dfProperty, String name, String title, String mimetype, ServerID serverId) {
    super(parent, acl, dfProperty, name, title, mimetype, serverId);
    // The value is a copy taken when the leaf was built; it is never reread from the store.
    value = pValue;
    absolutePath = pAbsolutePath;
  }

  /* (non-Javadoc)
   * @see com.ibm.syncml4j.dm.AbstractLeaf#reset(com.ibm.syncml4j.dm.Node.NodeMemento)
   */
  protected void reset(NodeMemento aMemento) {
    //do nothing.
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.syncml4j.dm.AbstractLeaf#setValueBytesImpl(boolean, int,
   *      java.lang.String, byte[])
   */
  protected Memento setValueBytesImpl(boolean undoable, int format, String mimetype, byte[] value) {
    // Only format 0 with text/plain is writable, matching getFormat() and the mime type given to
    // leaves.
    if (format != 0 || !EPConstants.ALLOWED_MIME_TYPE.equals(mimetype)) {
      throw SyncMLException.makeSyncMLException(26,415,getURI(),null);
    }
    
    try {
      IPreferencesService ps = Platform.getPreferencesService();
      IEclipsePreferences eps = ps.getRootNode();
      // The node is looked up again by path on each write rather than held by the leaf.
      Preferences pNode = eps.node(absolutePath);
      // This decodes with Element.fromUTF, the counterpart of the toUTF used for reads. The cached
      // value field is left as it was.
      pNode.put(getName(), Element.fromUTF(value, 0, value.length));
      //have to force the change out to backing store
      pNode.flush();
      pNode.sync();
    } catch (Throwable t) {
      // A store failure becomes a SyncMLException carrying its cause, as in the interior node
      // classes.
      throw SyncMLException.makeSyncMLException(26,506,getURI(),t);
    }
    return null;//no undo support
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.syncml4j.dm.AbstractLeaf#getValueBytesImpl()
   */
  protected byte[] getValueBytesImpl() {
    // A null value reads as null bytes here and as size 0 in getSize().
    return value == null ? null : Element.toUTF(value);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.syncml4j.dm.AbstractLeaf#getSize()
   */
  protected int getSize() {
    // The size is the encoded byte length, not the character count, and the value is encoded again
    // on every call.
    return value == null ? 0 : Element.toUTF(value).length;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.syncml4j.dm.AbstractLeaf#getFormat()
   */
  protected int getFormat() {
    return 0;
  }

}
