/*
 * An IOException that can carry the name of a duplicated entry; the three-argument constructor
 * appends that name in brackets to the message, and the other constructors leave it null.
 */
package com.ibm.pvc.txncontainer.internal.tools.codegen;

import java.io.IOException;

public class DuplicateEntryException extends IOException {
    public DuplicateEntryException() {
        _duplicateEntry = null;
    }
    public DuplicateEntryException(String msg) {
        super(msg);
        _duplicateEntry = null;
    }
    public DuplicateEntryException(String msg, String duplicateEntry) {
        super(msg + " [" + duplicateEntry + "]");
        _duplicateEntry = duplicateEntry;
    }
    public String getDuplicateEntry() {
        return _duplicateEntry;
    }
    private String _duplicateEntry = null;
}
