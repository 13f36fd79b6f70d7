/*
 * Gives one shared message lookup backed by the orbmessages bundle named in the constructor, built
 * on the first getInstance call.
 */
package com.ibm.pvc.txncontainer.internal.tools;

import com.ibm.pvc.txncontainer.internal.util.BaseMessage;

/**
 * Singleton instance of the tools messages
 *
 */
public class OrbMessage extends BaseMessage {
    private static OrbMessage instance = null;

    protected OrbMessage() {
        super("com.ibm.pvc.txncontainer.internal.tools.orbmessages");
    }
    
    /**
     * It is synchronized so that two threads making the first call cannot each build an instance.
     */
    public static synchronized OrbMessage getInstance() {
        if(instance == null) {
            instance = new OrbMessage();
        }
        return instance;
    }
}
