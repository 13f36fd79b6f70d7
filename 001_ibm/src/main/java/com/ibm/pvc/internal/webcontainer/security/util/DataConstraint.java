/*
 * Holds one user-data-constraint read from web.xml, with an id that the descriptor handler
 * numbers.
 */
package com.ibm.pvc.internal.webcontainer.security.util;

/**
 * A user-data-constraint: its transport guarantee (NONE, INTEGRAL or CONFIDENTIAL).
 */
public class DataConstraint {

    private String id;
    /**
     * Stays "NONE" when the element has no transport-guarantee; a set value is kept as written.
     */
    private String transportGuarantee = "NONE";

    public DataConstraint(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTransportGuarantee() {
        return transportGuarantee;
    }

    public void setTransportGuarantee(String transportGuarantee) {
        this.transportGuarantee = transportGuarantee;
    }
}
