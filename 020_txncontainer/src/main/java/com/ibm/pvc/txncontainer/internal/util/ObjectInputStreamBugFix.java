/*
 * Deserializes objects, resolving each class first through the standard ObjectInputStream lookup
 * and, when that throws ClassNotFoundException or returns null, retrying by name through
 * ReflectorUtils.forName.
 */
package com.ibm.pvc.txncontainer.internal.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An ObjectInputStream whose resolveClass() falls back to
 * ReflectorUtils.forName() when the default resolution fails
 * or returns null.
 * 
 */
public class ObjectInputStreamBugFix
extends ObjectInputStream
{
    public ObjectInputStreamBugFix(InputStream in)
    throws IOException
    {
        super(in);
    }
    
    public Class resolveClass(ObjectStreamClass desc)
    throws ClassNotFoundException, IOException
    {
        Class retVal = null;
        
        ClassNotFoundException exception = null;
        String className = null;
        try
        {
            // A ClassNotFoundException here is kept rather than thrown, so the fallback below
            // still runs; it only feeds the message if the fallback also fails.
            retVal = super.resolveClass(desc);        
        }
        catch (ClassNotFoundException e)
        {
            exception = e;
        }
        
        if (retVal == null)
        {
            className = desc.getName();
            try
            {
                retVal = ReflectorUtils.forName(className);
            }
            catch (IllegalArgumentException e)
            {
                // A fallback failure surfaces as IllegalArgumentException, not
                // ClassNotFoundException, joining the first error (text "null" when the default
                // lookup returned null without throwing) with the fallback's error.
                throw new IllegalArgumentException(
                    String.valueOf(exception) + "[" + e.toString() + "]");
            }
        }

        return retVal;
    }        
}
