/*
 * Callback receiving a success flag, a numeric id and text about a processed change.
 */
package com.ibm.pvc.tools.bde.dms;

public interface IDMSClientListener {
    void processChange(boolean sucessful, long acId, String info);
}
