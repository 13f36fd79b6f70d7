/*
 * A read-only java.sql.Blob over the Java-serialized bytes of one object. The constructor
 * serializes the object once into a byte array. length, getBytes and both getBinaryStream methods
 * all read from that array, while position, the setters and truncate throw. A serialization
 * failure surfaces as IllegalArgumentException naming the object's class.
 */
package com.ibm.pvc.txncontainer.internal.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class BlobWrapper implements java.sql.Blob
{
    /**
     * The object and everything it references must be serializable; otherwise the IOException from
     * writeObject, such as NotSerializableException, is turned into IllegalArgumentException.
     */
    public BlobWrapper(
        Object obj)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
        }
        catch ( IOException ex )
        {
            throw new IllegalArgumentException(
                new StringBuffer()
                 .append( "Problem serializing object [" )
                 .append( obj.getClass().getName() )
                 .append( "]: " )
                 .append( ex )
                 .toString() );
        }
        try
        {
            this._objectAsBytes = baos.toByteArray();
        }
        catch ( Exception ex )
        {
            throw new IllegalArgumentException(
                new StringBuffer()
                 .append( "Problem extract byte[] from ByteArrayOutputStream wrapping of serialized [" )
                 .append( obj.getClass().getName() )
                 .append( "]" )
                 .toString() );
        }
    }
    
    // java.sql.Blob Methods Follow
    
    public long length()
        throws SQLException
    {
       // This is the serialized size in bytes, fixed at construction.
       return _objectAsBytes.length;
    }
    
    /**
     * Positions are 1-based, as JDBC defines for Blob, and the copy is clipped at the end of the
     * data. Example: with 10 bytes, pos 3 and length 20 give posOriginZero 2 and maxLength 8, so 8
     * bytes (indexes 2 to 9) are returned.
     */
    public byte[] getBytes(long posOriginOne, int length)
        throws SQLException
    {
        PVCUtils.assertPositiveValue( "pos", posOriginOne );
        PVCUtils.assertNonNegativeValue( "length", length );
        int posOriginZero = ((int)posOriginOne) - 1;
        int retLength = 0;
        int maxLength = this._objectAsBytes.length - posOriginZero;
        if ( length > maxLength )
        {
            retLength = maxLength;
        }
        else
        {
            retLength = length;
        }
        int currentPos = posOriginZero;
        byte[] retVal = new byte[ retLength ];
        for ( int i = 0; i < retLength; i++ )
        {
            retVal[i] = this._objectAsBytes[currentPos++];
        }
        return retVal;
    }
    
    public InputStream getBinaryStream()
        throws SQLException
    {
        // Each call returns a new stream positioned at the first byte of the whole serialized
        // form.
        ByteArrayInputStream bais = new ByteArrayInputStream(this._objectAsBytes);
        return bais;
    }
    
    public long position(byte[] pattern, long start)
        throws SQLException
    {
        // Both position overloads throw SQLException, while the setters and truncate throw
        // UnsupportedOperationException instead.
        throw new SQLException( "Blob.position() not supported." );
    }
    
    public long position(Blob pattern, long start)
        throws SQLException
    {
        throw new SQLException( "Blob.position() not supported." );
    }
    
    public OutputStream setBinaryStream(long pos)
        throws SQLException
    {
        throw new UnsupportedOperationException( "setBinaryStream(long pos) operation not supported" );
    }
    
    public int setBytes(long pos, byte[] bytes)
        throws SQLException
    {
        throw new UnsupportedOperationException( "setBytes(long pos, byte[] bytes) operation not supported" );
    }
    
    public int setBytes(long pos, byte[] bytes, int offset, int len)
        throws SQLException
    {
        throw new UnsupportedOperationException( "setBytes(long pos, byte[] bytes, int offset, int len) operation not supported" );
    }
    
    public void truncate(long len)
        throws SQLException
    {
        throw new UnsupportedOperationException( "truncate(long len) operation not supported" );
    }

    /**
     * pos is 1-based; the stream holds at most length bytes from there.
     */
    public InputStream getBinaryStream(long pos, long length)
        throws SQLException
    {
        // Relies on getBytes for the 1-based offset and the clipping at the end; length is
        // narrowed to int before the call.
        return new ByteArrayInputStream( getBytes( pos, (int)length ) );
    }

    /**
     * Nothing is held beyond the byte array, so there is nothing to release.
     */
    public void free()
        throws SQLException
    {
    }

    /**
     * The serialized form of the wrapped object, assigned once in the constructor.
     */
    private byte[]      _objectAsBytes = null;
    
}
