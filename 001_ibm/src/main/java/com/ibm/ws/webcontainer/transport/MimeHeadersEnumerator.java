/*
 * Enumerates the header names of a MimeHeaders object by walking an index from zero up to its
 * size.
 */
package com.ibm.ws.webcontainer.transport;

import java.util.Enumeration;
import java.util.NoSuchElementException;



class MimeHeadersEnumerator implements Enumeration  {

    private MimeHeaders headers;
    /**
     * Index of the next name to return, starting at zero; only nextElement advances it.
     */
    private int count;

    MimeHeadersEnumerator(MimeHeaders _headers){
        headers = _headers;
    }

    public boolean hasMoreElements() {
        if( count < headers.size() ){
        return true;
        }
        return false;
    }

    public Object nextElement() {
        // The index advances before the null check, so a null name still moves past that position.
        String name = headers.getHeaderName(count++);
        if(name == null) throw new NoSuchElementException("MimeHeadersEnumerator");
        return name;
    }
}
