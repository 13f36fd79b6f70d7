package com.ibm.pvc.txncontainer.internal.tools;

import com.ibm.pvc.txncontainer.internal.util.BaseMessage;

/**
 * Singleton instance of the deploy tools messages (ids in {@link MID})
 *
 */
public class Message extends BaseMessage {
    private static Message instance = null;

    protected Message() {
        super("com.ibm.pvc.txncontainer.internal.tools.messages");
    }
    
    /**
     * The method is synchronized so that concurrent first calls still create exactly one instance.
     */
    public static synchronized Message getInstance() {
        if(instance == null) {
            instance = new Message();
        }
        return instance;
    }
}
