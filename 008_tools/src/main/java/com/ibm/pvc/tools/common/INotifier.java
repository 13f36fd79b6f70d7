/*
 * Defines distinct power-of-two status codes that an implementing service reports through
 * getStatus.
 */
package com.ibm.pvc.tools.common;

public interface INotifier {
    static final int NOT_READY                = 1;
    static final int NOT_DISPLAYED            = 2;
    static final int ALREADY_SET              = 4;
    static final int ENVIRONMENT_UPDATED      = 8;
    static final int ENVIRONMENT__NOT_UPDATED = 16;
    
    public abstract int getStatus();
}
