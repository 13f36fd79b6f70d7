package com.ibm.pvc.internal.webcontainer.srt;

/**
 * Connection context of the web container; WebContainer keeps one per thread.
 */
public class SRTConnectionContext extends com.ibm.ws.webcontainer.srt.SRTConnectionContext {

    public SRTConnectionContext() {
        super();
    }
}
