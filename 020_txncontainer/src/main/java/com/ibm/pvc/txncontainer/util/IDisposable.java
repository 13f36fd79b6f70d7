package com.ibm.pvc.txncontainer.util;

/**
 * Implemented by objects whose resources are released explicitly through dispose.
 */
public interface IDisposable {
        
        /**
         * Frees any resources associated with this object. 
         */
        public void dispose(); 

}
