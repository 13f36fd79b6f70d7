/*
 * Listener whose four event methods do nothing; Model uses the one shared instance as its default
 * and falls back to it on removal.
 */
package com.ibm.pvc.tools.bde.runtime;

public class NullRuntimeEventListener implements IRuntimeEventListener {
    /**
     * Created when the class loads, so every getSoleInstance call returns this same object.
     */
    protected static NullRuntimeEventListener soleInstance=new NullRuntimeEventListener();

    public static NullRuntimeEventListener getSoleInstance(){
        return soleInstance;
    }
    // no initialized needed by using static field
    public void add(RuntimeEvent re) {
    }

    public void remove(RuntimeEvent re) {
    }

    public void replace(RuntimeEvent re) {
    }

    public void refresh(RuntimeEvent re) {
    }
}
