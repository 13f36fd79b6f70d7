/*
 * Keeps a growable, ordered list of header name/value fields and lets callers read, replace,
 * remove and serialize them. Fields live in an array whose first count slots are live. Slots past
 * count hold reset field objects kept for reuse, so adding a header normally recycles an object
 * instead of allocating one. The append methods add a field even when the name already exists. The
 * put methods first remove every field with that name, so only the new one remains. Lookups scan
 * live slots in array order with each field's nameEquals, and removal swaps fields, so order is
 * not stable after a remove.
 */
package com.ibm.ws.webcontainer.transport;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletOutputStream;

public class MimeHeaders {
    /**
     * Backing array, starting at 8 slots; only indexes below count hold live headers.
     */
    private MimeHeaderField headers[] = new MimeHeaderField[8];
    /**
     * Number of live headers at the front of headers.
     */
    private int count;
    private byte[] buf;

    private static TraceComponent tc =
        Tr.register(MimeHeaders.class, "Webcontainer", "com.ibm.ws.webcontainer.resources.Messages");


    /**
     * When the array is full it grows to twice count, so 8 slots become 16. It then hands out the
     * slot at count, reusing the object left there by clear or removeHeader, or creating one. The
     * returned field may hold no name yet; callers set it.
     */
    protected MimeHeaderField appendHeader() {
        if (tc.isEntryEnabled())
          Tr.entry(tc,"appendHeader");

        int len = headers.length;
        if (count >= len) {
            MimeHeaderField tmp[] = new MimeHeaderField[count*2];
            System.arraycopy(headers, 0, tmp, 0, len);
            headers = tmp;
        }
        MimeHeaderField mh;

        if ((mh = headers[count]) == null) {
            headers[count] = mh = new MimeHeaderField();
        }
        count++;
        if (tc.isEntryEnabled())
          Tr.exit(tc,"appendHeader");

        return mh;
    }

    /**
     * Adds a field without looking for an existing one of the same name, so repeated calls build a
     * header with several values.
     */
    void appendHeader(String name, String value) {
        if (tc.isEntryEnabled())
        Tr.entry(tc,"appendHeader",name);

        MimeHeaderField mh = appendHeader();
        mh.setName(name);
        mh.setValue(value);

          if (tc.isEntryEnabled())
            Tr.exit(tc,"appendHeader");
    }

    void appendIntHeader(String name, int value) {
          if (tc.isEntryEnabled())
              Tr.entry(tc,"appendHeader",name);

        MimeHeaderField mh = appendHeader();
        mh.setName(name);
        mh.setIntValue(value);

          if (tc.isEntryEnabled())
            Tr.exit(tc,"appendHeader");

    }

    void appendDateHeader(String name, long value) {
          if (tc.isEntryEnabled())
              Tr.entry(tc,"appendHeader",name);

        MimeHeaderField mh = appendHeader();
        mh.setName(name);
        mh.setDateValue(value);

          if (tc.isEntryEnabled())
            Tr.exit(tc,"appendHeader");
    }

    public MimeHeaders() {
        this(512);
    }

    /**
     * Allocates buf with the given size; the no-arg constructor passes 512.
     */
    public MimeHeaders(int bytes) {
          if (tc.isEntryEnabled())
              Tr.entry(tc,"Constructor", String.valueOf(bytes));

        buf = new byte[bytes];

          if (tc.isEntryEnabled())
                Tr.exit(tc,"Constructor");
    }

    /**
     * Resets only the live fields and leaves the objects in their slots, so later appends reuse
     * them.
     */
    public void clear() {
        if (tc.isEntryEnabled())
              Tr.entry(tc,"clear");

        for( int i=0; i<count; i++ )
                headers[i].reset();
          count = 0;

        if (tc.isEntryEnabled())
              Tr.exit(tc,"clear");

        }

    public boolean containsHeader(String name) {
        return (find(name) != null) ? true : false;
    }

    public void dump(PrintStream out) {
        if (tc.isEntryEnabled())
              Tr.entry(tc,"dump");

        for( int i=0; i<headers.length; i++ )
          out.println( headers[i] );

        if (tc.isEntryEnabled())
              Tr.exit(tc,"dump");
    }

    /**
     * Linear scan that returns the first live field whose nameEquals accepts the name, or null.
     * When a name appears more than once, which field comes first depends on array order, and
     * removeHeader can change that order.
     */
    protected MimeHeaderField find(String name) {
        if (tc.isEntryEnabled())
              Tr.entry(tc,"find",name);

        for( int i=0; i<count; i++ ){
              if( headers[i].nameEquals( name )){
                    if (tc.isEntryEnabled())
                          Tr.exit(tc,"find");
                return headers[i];
          }
        }

        if (tc.isEntryEnabled())
              Tr.exit(tc,"find - null");

        return null;
    }

    /**
     * Writes each live field's bytes back to back into buf from buf_offset. It returns the total
     * written, which is the final offset minus the start. buf must be large enough for all fields.
     */
    public int getAll(byte buf[], int buf_offset) {
          if (tc.isEntryEnabled())
              Tr.entry(tc,"getAll");

        int start_pt = buf_offset;
        for (int i=0; i<count; i++) {
                    buf_offset += (headers[i].getBytes(buf, buf_offset));
        }

        if (tc.isEntryEnabled())
              Tr.exit(tc,"getAll");

          return buf_offset-start_pt;
    }

    /**
     * Returns -1 when the header is absent, so a missing header and a stored value of -1 look the
     * same.
     */
    public long getDateHeader(String name) throws IllegalArgumentException {
        MimeHeaderField mh = find(name);
        return ( mh != null) ? mh.getDateValue() : -1;
    }

    protected MimeHeaderField getField(int index) {
        return (index >= 0 && index < count) ? headers[index] : null;
    }

    /**
     * The local count shadows the field; the loop bound uses this.count.
     */
    public int getFieldCount(String name) {
          if (tc.isEntryEnabled())
              Tr.entry(tc,"getFieldCount", name);

        int count=0;
        for( int i=0; i<this.count; i++ ){
                if( headers[i].nameEquals( name ))
                  count++;
        }

        if (tc.isEntryEnabled())
                Tr.exit(tc,"getFieldCount");

        return count;
    }

    public String getHeader(int index) {
        return (index >= 0 && index < count) ? headers[index].getValue() : null;
    }

    public String getHeader(String name) {
        MimeHeaderField mh = find(name);
        return (mh != null) ? mh.getValue() : null;
    }

    public String getHeaderName(int index) {
        return (index >= 0 && index < count) ? headers[index].getName() : null;
    }

    /**
     * Collects the trimmed value of every matching field in array order. Returns null, not an
     * empty array, when nothing matches.
     */
    public String[] getHeaders(String name) {
          if (tc.isEntryEnabled())
              Tr.entry(tc,"getHeaders", name);
        Vector values = new Vector();
        String retval[] = null;

        for( int i=0; i<count; i++ ){
          if( headers[i].nameEquals( name )){
                String str=headers[i].getValue();
                values.addElement(str.trim());
          }
        }
        if ( values.size() > 0 ){
                retval = new String[values.size()];
                for(int i=0 ; i < retval.length ; i++)
                        retval[i] = (String) values.elementAt(i);
        }

          if (tc.isEntryEnabled())
              Tr.exit(tc,"getHeaders");

        return  retval;
    }

    public int getIntHeader(String name) throws NumberFormatException {
        MimeHeaderField mh = find(name);
        return ( mh != null) ? mh.getIntValue() : -1;
    }

    public Enumeration names() {
        return new MimeHeadersEnumerator(this);
    }

    /**
     * Replaces any fields with this name by a single one whose value comes from the field's
     * no-argument setDateValue.
     */
    public void putDateHeader(String name) {
          if (tc.isEntryEnabled())
            Tr.entry(tc,"putDateHeader", name);
        putHeader(name).setDateValue();

          if (tc.isEntryEnabled())
            Tr.exit(tc,"putDateHeader");
    }

    public void putDateHeader(String name, long value) {
          if (tc.isEntryEnabled())
              Tr.entry(tc,"putDateHeader", name);

        putHeader(name).setDateValue(value);

          if (tc.isEntryEnabled())
                Tr.exit(tc,"putDateHeader");
    }

    /**
     * Same growth and slot reuse as appendHeader(). It adds a slot without removing anything;
     * replace behaviour comes from putHeader(String).
     */
    protected MimeHeaderField putHeader() {
        if (tc.isEntryEnabled())
              Tr.entry(tc,"putHeader");

        int len = headers.length;
        if (count >= len) {
            MimeHeaderField tmp[] = new MimeHeaderField[count*2];
            System.arraycopy(headers, 0, tmp, 0, len);
            headers = tmp;
        }
        MimeHeaderField mh;

        if ((mh = headers[count]) == null) {
            headers[count] = mh = new MimeHeaderField();
        }
        count++;

        if (tc.isEntryEnabled())
              Tr.exit(tc,"putHeader");

        return mh;
    }

    /**
     * Rejects a null name before touching the list. It then removes every field with this name, so
     * the new field is the only one.
     */
    protected MimeHeaderField putHeader(String name) {
        if (tc.isEntryEnabled())
              Tr.entry(tc,"putHeader", name);
        // Finds next slot in list
        // Creates new element object in this slot if necessary
        if (name == null)
            throw new IllegalArgumentException("Cannot set header with null name");

        removeHeader(name);
        MimeHeaderField mh = putHeader();
        mh.setName(name);

        if (tc.isEntryEnabled())
                Tr.exit(tc,"putHeader");

        return mh;
    }

    /**
     * Replace semantics: any earlier values for name are dropped before this one is added.
     */
    public void putHeader(String name, String value) {
        if (tc.isEntryEnabled())
              Tr.entry(tc,"putHeader", name);

        putHeader(name).setValue(value);

        if (tc.isEntryEnabled())
              Tr.exit(tc,"putHeader");
    }

    public void putIntHeader(String name, int value) {
        if (tc.isEntryEnabled())
              Tr.entry(tc,"putIntHeader", name);

        putHeader(name).setIntValue(value);

        if (tc.isEntryEnabled())
              Tr.exit(tc,"putIntHeader");

    }

    /**
     * Resets each matching field, swaps it with the last live one and shrinks count, then steps i
     * back so the field swapped into i is tested too. Example: [A1,B,A2] with count 3 and name A.
     * A1 swaps with A2, giving [A2,B,A1] and count 2. A2 is rechecked and swaps with B, giving
     * [B,A2] and count 1. B does not match, leaving [B].
     */
    public void removeHeader(String name) {
        for( int i=0; i<count; i++ ){
          if( headers[i].nameEquals( name )) {
                    // Exchange element at i with the last used one (count-1)
                      MimeHeaderField mh = headers[i];
                      mh.reset();
                      headers[i] = headers[count-1];
                      headers[count-1] = mh;
                       count--;
                      i--;
                }
        }
    }

    public int size() {
        return count;
    }

    /**
     * Puts each live field in braces, comma-separated, inside outer braces, so two fields give
     * {{a},{b}}.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        for( int i=0; i<count; i++ ){
                sb.append("{");
                sb.append(headers[i].toString());
                sb.append("}");
                if (i < count-1)
                  sb.append(",");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Each live field writes itself, then an empty println follows the last one.
     */
    public void write(ServletOutputStream s) throws IOException {
        if (tc.isEntryEnabled())
              Tr.entry(tc,"write");

        for( int i=0; i<count; i++ )
                headers[i].write(s);

        s.println();

        if (tc.isEntryEnabled())
              Tr.exit(tc,"write");
    }
}
