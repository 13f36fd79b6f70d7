/*
 * Dotted integer version such as 1.2.3, parsed from text or built from an array. compareTo pads
 * the shorter one with zeros, so 1.2 equals 1.2.0, and both equals and isCompatibleWith are built
 * on it.
 */
package com.ibm.pvc.txncontainer.internal.tools.codegen;

public class Version implements Comparable
{
	public	static final Version	emptyVersion = new Version(new int[0]);

    private int[] versionnumbers;

    public Version( String str )
    {
        if (str == null)
            throw new IllegalArgumentException();

        // The dot search starts at index 1, and each dot adds one part, so "1.2.3" gives size 3.
        int size = 1;
        int i = 0;
        while (true) {
            i = str.indexOf('.', i+1);
            if (i == -1)
                break;
            size++;
        }

        versionnumbers = new int[size];
        int start = 0;
        int max = str.length();
        // Each pass parses the text up to the next dot. An empty part, as in "1..2" or "1.", fails
        // Integer.parseInt and is rethrown as IllegalArgumentException.
        for (i=0; i < size; i++) {
            int end = str.indexOf('.', start);
            if (end == -1) end = max;
            try
            {
                versionnumbers[i] = Integer.parseInt(str.substring(start,end));
            }
            catch (NumberFormatException nfe)
            {
                throw new IllegalArgumentException();
            }
            if (end == max)
                return;
            start = end + 1;
        }
        throw new IllegalArgumentException();
    }

    public Version( int[] versions )
    {
        this.versionnumbers = versions;
    }

    public String toString()
    {
        int	size = versionnumbers.length;

        StringBuffer sb = new StringBuffer(size << 2);
        for (int i=0; i < size; i++)
        {
            if (i > 0) sb.append('.');
            sb.append( versionnumbers[i] );
        }
        return sb.toString();
    }


    public boolean equals( Object obj )
    {
        if (obj == this)
        {
            return true;
        }

        try
        {
            // compareTo throws ClassCastException for an argument that is not a Version; it is
            // caught below to return false.
            if (compareTo(obj) == 0)
                return true;
            return false;
        }
        catch (ClassCastException cce)
        {
            return false;
        }
    }


    public boolean isCompatibleWith(Version other)
    {
        // True when this version is the same as or newer than the other, e.g. 2.0 against 1.5.
        if (compareTo(other) >= 0)
            return true;
        return false;
    }


    public int compareTo( Object o )
    {
        Version other   = (Version) o;

        int s_size		= versionnumbers.length;
        int d_size		= other.versionnumbers.length;

        int size		= (s_size >= d_size) ? s_size : d_size;

        // Returns the difference of the first unequal parts, e.g. 1.5 against 1.3 gives 2, and 1.2
        // against 1.2.1 gives -1.
        for (int i=0; i < size; i++)
        {
            int	s_ver	= i < s_size ? versionnumbers[i] : 0; 
            int d_ver	= i < d_size ? other.versionnumbers[i] : 0;
            if (s_ver != d_ver)
            {
                return s_ver - d_ver;
            }
        }

        return 0;
    }

}
