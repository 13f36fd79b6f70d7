/*
 * Holds one message value either as a Java String or, through the inherited byte-range state, as
 * bytes in a buffer. Whenever str is non-null it wins. Every comparison, length, conversion and
 * output method checks str first and falls back to the superclass only when str is null. setString
 * and setBytes each clear the other form, so only one is active after either call. reset clears
 * both.
 */
package com.ibm.ws.webcontainer.transport;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.ws.webcontainer.srt.http.HttpDate;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

public class MessageString extends MessageBytes {
    private static TraceComponent tc =
        Tr.register(MessageString.class, "Webcontainer", "com.ibm.ws.webcontainer.resources.Messages");

    /**
     * The string form of the value. Null means the superclass byte range is the value.
     */
    protected String str;

    public MessageString() {
    }

    public MessageString(byte buf[], int offset, int count) {
        super(buf, offset, count);
    }

    public MessageString(String s) {
        str = s;
    }

    /**
     * Compares the byte range with str one position at a time, each byte against the char code at
     * the same index, so a match needs count to equal the char count. Example: bytes 'G','E','T'
     * with count 3 match "GET". Count 4 fails at the length check before any byte is read.
     */
    public boolean equals(byte buf[], int buf_offset, int count) {
        if (tc.isEntryEnabled())
            Tr.entry(tc,"equals");


        if(str != null)
        {
                if( count != str.length() )
                  {
                          if (tc.isEntryEnabled())
                    Tr.exit(tc,"equals - false");
                          return false;
                  }

                for( int i=0; i<count; i++ ){
                  if( buf[buf_offset++] != str.charAt(i)  ) {
                    if (tc.isEntryEnabled())
                      Tr.exit(tc,"equals - false");
                    return false;
                  }
                }

                if (tc.isEntryEnabled())
                  Tr.exit(tc,"equals - true");

                return true;
        }

        if (tc.isEntryEnabled())
          Tr.exit(tc,"equals");

        // With no string set, the byte-against-byte comparison is left to the superclass.
        return super.equals(buf,buf_offset,count);
    }

    public boolean equals(String s) {
        return (str != null) ? str.equals(s) : super.equals(s);
    }

    /**
     * Same walk as the byte equals above, but both the byte and the char pass through the
     * inherited toLower before they are compared.
     */
    public boolean equalsIgnoreCase(byte buf[], int buf_offset, int count) {
        if (tc.isEntryEnabled())
              Tr.entry(tc,"equalsIgnoreCase");

        if(str != null) {

                if( count != str.length() ) {

                  if (tc.isEntryEnabled())
                    Tr.exit(tc,"equalsIgnoreCase - false");

                  return false;
                }

                for( int i=0; i<count; i++ ){
                  if( toLower( buf[buf_offset++]) != toLower(str.charAt(i))) {
                    if (tc.isEntryEnabled())
                      Tr.exit(tc,"equalsIgnoreCase - false");

                    return false;
                  }
                }

                if (tc.isEntryEnabled())
                      Tr.exit(tc,"equalsIgnoreCase - true");

                return true;
          }
          if (tc.isEntryEnabled())
                Tr.exit(tc,"equalsIgnoreCase");


          return super.equalsIgnoreCase(buf,buf_offset,count);

        }

    public boolean equalsIgnoreCase(String s) {
        return (str != null) ? str.equalsIgnoreCase(s) : super.equalsIgnoreCase(s);
    }

    /**
     * Encodes str with the platform default charset and copies it into buf from buf_offset, then
     * returns the bytes written. That count can exceed length() when a char encodes to several
     * bytes. buf must have room, or arraycopy throws IndexOutOfBoundsException.
     */
    public int getBytes(byte buf[], int buf_offset) {
        if (tc.isEntryEnabled())
          Tr.entry(tc,"getBytes");

        if(str != null ) {
          byte newbuf[] = str.getBytes();
          int count = newbuf.length;
          System.arraycopy(newbuf, 0, buf, buf_offset, newbuf.length);

          if (tc.isEntryEnabled())
            Tr.exit(tc,"getBytes", String.valueOf(count));

          return count;
        }
        if (tc.isEntryEnabled())
          Tr.exit(tc,"getBytes");

        return super.getBytes(buf,buf_offset);
    }

    public boolean isSet() {
        return (str != null) ? true : super.isSet();
    }

    public int length() {
        return (str != null) ? str.length() : super.length();
    }

    public void reset(){
        if (tc.isEntryEnabled())
          Tr.entry(tc,"reset");

        super.reset();
        str = null;
        if (tc.isEntryEnabled())
          Tr.exit(tc,"reset");
    }

    /**
     * Storing bytes drops str; otherwise the old string would keep shadowing the new byte range.
     */
    public void setBytes(byte buf[], int offset, int count) {
        if (tc.isEntryEnabled())
          Tr.entry(tc,"setBytes");

        super.setBytes(buf, offset, count);
        str = null;
        if (tc.isEntryEnabled())
          Tr.exit(tc,"setBytes");
    }

    /**
     * Clears the byte state through the superclass reset rather than this class's reset, then
     * installs the string, which from here on answers every query.
     */
    public void setString(String s){
        if (tc.isEntryEnabled())
          Tr.entry(tc,"setString",s);

        super.reset();
        str = s;

        if (tc.isEntryEnabled())
          Tr.exit(tc,"setString");
    }

    public boolean startsWith(String s) {
        return (str != null) ? str.startsWith(s) : super.startsWith(s);
    }

    /**
     * Parses str with the caller's HttpDate and returns that object's getTime result.
     */
    public long toDate(HttpDate httpDate) throws IllegalArgumentException {
        if(str != null) {
                httpDate.parse(str);
                return httpDate.getTime();
        }
          return super.toDate(httpDate);
    }

    /**
     * Integer.parseInt accepts only an optional sign and decimal digits, so "42" gives 42 while "
     * 42" or "" throws NumberFormatException.
     */
    public int toInteger() throws NumberFormatException {
        return (str != null) ? Integer.parseInt(str) : super.toInteger();
    }

    public String toString() {
        return (str != null) ? str : super.toString();
    }

    /**
     * A set string goes out through ServletOutputStream.print; otherwise the superclass writes its
     * byte form.
     */
    public void write(ServletOutputStream s) throws IOException {
        if (tc.isEntryEnabled())
            Tr.entry(tc,"write");

        if(str != null)
           s.print(str);
        else
                super.write(s);

        if (tc.isEntryEnabled())
          Tr.exit(tc,"write");
    }
}
