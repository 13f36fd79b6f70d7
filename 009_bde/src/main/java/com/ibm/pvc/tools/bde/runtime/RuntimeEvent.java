/*
 * Event wrapper around the object acted upon, which receiver returns unchanged.
 */
package com.ibm.pvc.tools.bde.runtime;

public class RuntimeEvent {
    protected Object actedUpon;

    public RuntimeEvent(Object poo) {
        actedUpon = poo;
    }

    public Object receiver() {
        return actedUpon;
    }
}
