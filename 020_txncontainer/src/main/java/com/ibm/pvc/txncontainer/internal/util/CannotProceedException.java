/*
 * An unchecked exception holding a message, at most one nested cause, and a detail level that
 * decides how much of the cause appears in getMessage(). No_Detail appends the cause's message.
 * Full_Detail appends the cause's trace text from PVCUtils.dumpTrace. Some_Detail leaves the
 * stored text as it is, and getMessage() builds one "because [class] message" line per nested
 * exception at call time.
 */
package com.ibm.pvc.txncontainer.internal.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This exception should normally be thrown when a specific original exception
 * prevents additional processing.
 */
public class CannotProceedException extends RuntimeException {

    /**
     * constructor
     * @param message human readable message
     */
    public CannotProceedException(String message) {
        // With a null cause, getMessage() returns the message alone.
        this( message, null );
    }
    
    public CannotProceedException(
    	String message,
    	Throwable nestedException ) {
    	this( message, nestedException, No_Detail );
    	// The delegated constructor has already appended the cause's message under No_Detail;
    	// resetting to the plain message before appending keeps that text from appearing twice.
    	this.message = message;
    	if ( nestedException != null ) {
    		this.message = new StringBuffer().append( this.message ).append( "\n" ).append( nestedException.getMessage() ).toString();
    	}
    }
    
    public CannotProceedException(
    	String message,
    	Throwable nestedException,
    	ExceptionDetail detail ) {
        super( message );
        this.message = message;
        this.nestedExceptions = new ArrayList();
        this.detail = detail;
        // With no cause, detail is stored without being validated.
        if ( nestedException == null ) {
            return;
        }
        nestedExceptions.add( nestedException );
        // Detail is compared by reference against the three constants, and any other value, null
        // included, throws IllegalArgumentException.
        if ( detail == No_Detail ) {
            this.message = new StringBuffer().append( this.message ).append( "\n" ).append( nestedException.getMessage() ).toString();
        }
        else if ( detail == Some_Detail ) {
        }
        else if ( detail == Full_Detail ) {
            this.message = new StringBuffer().append( this.message ).append( "\n" ).append( PVCUtils.dumpTrace(nestedException) ).toString();
        }
        else {
            throw new IllegalArgumentException( new StringBuffer().append( "invalid Detail " ).append( detail ).toString() );
        }
    }
    
    public String getMessage() {
    	// Example: message "load failed" with a nested IOException whose message is "disk" yields
    	// "load failed\nbecause [java.io.IOException] disk\n".
    	if ( detail == Some_Detail ) {
    		StringBuffer buf = new StringBuffer( super.getMessage() );
    		buf.append( "\n" );
    		Iterator iter = nestedExceptions.iterator();
    		Throwable t = null;
    		while ( iter.hasNext() ) {
    			t = (Throwable)iter.next();
    			buf.append( new StringBuffer().append( "because [" ).append( t.getClass().getName() ).append( "] " ).append( t.getMessage() ).append( "\n" ).toString() );
    		}
    		return buf.toString();
    	}
    	else {
        	return message;
    	}
    }
    
    /**
     * Returns the exception's own list, not a copy, so additions through it show up in
     * getMessage() under Some_Detail.
     */
    public List getNestedExceptions() {
    	return nestedExceptions;
    }
    
    public static final ExceptionDetail
                                        No_Detail = ExceptionDetail.No_Detail;
    public static final ExceptionDetail  
                                        Some_Detail = ExceptionDetail.Some_Detail;
    public static final ExceptionDetail
                                        Full_Detail = ExceptionDetail.Full_Detail;
    private ExceptionDetail detail = null;
    private String message = null;
    private List nestedExceptions = null;
}
