package com.ibm.pvc.txncontainer.internal.util;

/**
 * Singleton instance of the transaction container messages (ids in {@link MID})
 *
 */
public class Message extends BaseMessage {
    private static Message instance = null;

    protected Message() {
        super("com.ibm.pvc.txncontainer.internal.util.messages");
    }

    public static synchronized Message getInstance() {
        if(instance == null) {
            instance = new Message();
        }
        return instance;
    }
}
