/*
 * Mutable holder for one RCP flag, which stays true until setRCP changes it.
 */
package com.ibm.pvc.tools.bde.ui.project;

public class SharedPageSettings {

    private boolean isRcp = true;
    
    public void setRCP(boolean isRcp) {
        this.isRcp = isRcp;
    }
    
    public boolean isRCP() {
        return isRcp;
    }
    
}
