package com.ibm.pvc.txncontainer.internal.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Various string utilities.
 */
public class StringUtils
{
    /** 
     * Option constant to allow <code>null</code> strings to "match" for equality testing.
     * When this option is used, the <code>null</code> string is treated as the empty string "" before the equality test is performed.
     * 
     * @see StringUtils 
     */
    public final static int nullEqualsEmptyString    = 1;
    
    /**
     * Option constant to allow <code>null</code> strings to match for equality testing.
     * When this option is used, <code>null</code> strings are equal only to another <code>null</code> string.
     * 
     * @see StringUtils 
     */
    public final static int nullNotEqualsEmptyString = 2;

    /**
     * Return a String with the initial char capitalized.
     *
     * @param str input String
     *
     * @return a new String with the initial char capitalized
     *
     * @exception IllegalArgumentException if str is empty
     */
    public static String capitalize(String str)
    {
        // Whitespace-only strings count as empty and throw. A leading space is kept, so " ab"
        // comes back unchanged.
        if (isEmpty(str))
        {
            throw new IllegalArgumentException("str is empty");
        }

        int n = str.length();
        char ch = str.charAt(0);
        // Only the first char changes: "abc" becomes "Abc", and the rest is left as is.
        char chUpper = Character.toUpperCase(ch);
        String strUpper = String.valueOf(chUpper);
        if (1 == n)
        {
            return strUpper;
        }
        String substr = str.substring(1, n);
        
        return strUpper.concat(substr);
    } /* capitalize() */
    
    /**
     * Determines if a String is empty.
     *
     * @param str a possibly empty String
     *
     * @return <code>true</code> if the String is <code>null</code> or has zero length.
     *          Strings of whitespace are considered to be empty.
     */
    public static boolean isEmpty(String str)
    {
        // trim removes every char up to and including space, so "\t\n " counts as empty too.
        boolean retVal = true;
        
        // is str null?
        if (null != str)
        {
            // does the string contain anything besides whitespace?
            if (0 != str.trim().length())
            {
                retVal = false;
            }
        }
        
        return retVal;
    }

    /**
     * Verifies a String is non-<code>null</code> and non-zero length.
     * 
     * @param str String to check
     * @param name to print in case of error
     * 
     * @return length of the String
     * 
     * @exception IllegalArgumentException if <code>str</code> is <code>null</code> or zero-length
     */
    public static int validLength(String str, String name)
    {
		// Unlike isEmpty, this does not trim: "   " passes and returns 3.
		if (str == null)
		{
			throw new IllegalArgumentException("null " + name);
		}

		int length = str.length();
		if (length == 0)
		{
			throw new IllegalArgumentException(name + " has zero length");
		}
	    return length;        
    }

    /** 
     * Compares two strings for equality.
     * 
     * @param string1 first string
     * @param string2 second string
     * @param  nullPolicy can have the possible values <code>nullEqualsEmptyString</code> or <code>nullNotEqualsEmptyString</code>
     * 
     * @return a correct comparison of two <code>String</code>s taking <code>null</code>s into account
     */
    public static boolean equals(String string1, String string2, int nullPolicy)
    {
        boolean retVal = false;

        // Any nullPolicy other than nullEqualsEmptyString behaves like nullNotEqualsEmptyString.
        // (null, "") is true only under nullEqualsEmptyString, and (null, null) is true under
        // both.
        if (string1 == null && nullPolicy == nullEqualsEmptyString) 
        {
            string1 = "";
        }
        if (string2 == null && nullPolicy == nullEqualsEmptyString) 
        {
            string2 = "";
        }

        if (string1 != null)  // == "" if missing!
        {
            retVal = string1.equals(string2);
        }
        else
        {
            retVal = (string2 == null);
        }

        return retVal;
    }

    /**
     * Returns the prefix of a <code>String</code> delimited by the first occurrence
     * in the String of the <code>prefixChar</code>.
     * The prefix does not contain the character itself.
     * <p>
     * <b>Examples</b>
     * 
     * <pre>
     * prefix(&quot;&quot;, ' ')              == null
     * prefix(&quot;  &quot;, ' ')            == &quot;&quot;
     * prefix(&quot;abc&quot;, ' ')           == null
     * prefix(&quot; abc&quot;, ' ')          == &quot;&quot;
     * prefix(&quot; abc &quot;, ' ')         == &quot;&quot;
     * prefix(&quot;abc  xyz &quot;, ' ')     == &quot;abc&quot;
     * </pre>
     * 
     * @param prefixChar character
     * 
     * @return <code>null</code> if the character is not present; otherwise, it returns the prefix of the string
     * @exception IllegalArgumentException if str is <code>null</code>
     * 
     */
    public static final String prefix(String str, char prefixChar)
    {
        if (str == null)
        {
            throw new IllegalArgumentException("null str");
        }

        // Only the first occurrence counts, so prefix("a.b.c", '.') is "a".
        int prefixIndex = str.indexOf(prefixChar);

        // there is no prefixChar in the string so bail out
        if (-1 == prefixIndex)
            return null;

        return str.substring(0, prefixIndex);
    }

    /**
     * Returns the suffix of a <code>String</code> delimited by the first occurrence
     * in the String of the <code>suffixChar</code>.
     * The suffix does not contain the character itself.
     * <p>
     * <b>Examples</b>
     * 
     * <pre>
     * suffix(&quot;&quot;, ' ')              == null
     * suffix(&quot;  &quot;, ' ')            == &quot; &quot;
     * suffix(&quot;abc&quot;, ' ')           == null
     * suffix(&quot; abc&quot;, ' ')          == "abc"
     * suffix(&quot; abc &quot;, ' ')         == &quot;abc &quot;
     * suffix(&quot;abc  xyz &quot;, ' ')     == &quot; xyz &quot;
     * </pre>
     * 
     * @param suffixChar character
     * 
     * @return <code>null</code> if the character is not present; otherwise, it returns the suffix of the string
     * @exception IllegalArgumentException if str is <code>null</code>
     * 
     */
    public static final String suffix(String str, char suffixChar)
    {
        if (null == str)
        {
            throw new IllegalArgumentException("null str");
        }

        int suffixIndex = str.indexOf(suffixChar);

        // there is no suffixChar in the string so bail out
        if (-1 == suffixIndex)
            return null;

        // suffix("a.b.c", '.') is "b.c", and a trailing delimiter yields "".
        return str.substring(suffixIndex + 1, str.length());
    }

    /** 
     * Does the String contain the substring?
     * 
     * @param str local String
     * @param substr substring to find in str
     * 
     * @return <code>true</code> if str contains substr
     */
    public static final boolean contains(String str, String substr)
    {
        // A null str or substr throws NullPointerException.
        if ( str.indexOf(substr, 0) != -1)
            return true;

        return false;
    }


    /** 
     * Does the String contain the character?
     * 
     * @param str local String
     * @param ch character to find in str
     * 
     * @return <code>true</code> if str contains ch
     */
    public static final boolean contains(String str, int ch)
    {
        // A null str throws NullPointerException.
        if ( str.indexOf(ch, 0) != -1)
            return true;

        return false;
    }

    /** 
     * Finds all <code>substr</code>s within a <code>str</code> and returns
     * an <code>Iterator</code> of <code>java.lang.Integer</code>s that refer
     * to the starting positions in <code>str</code> of the <code>substr</code>s.
     * 
     * @param str string to find substrings 
     * @param substr substring to find in str
     * 
     * @return an <code>Iterator</code> of <code>java.lang.Integer</code>s that refer
     *         to the starting positions of <code>substr</code> in <code>str</code>, in ascending order
     */
    @SuppressWarnings("unchecked")
	public static final Iterator replaceLocations(String str, String substr)
    {
        if (str == null)
        {
            throw new IllegalArgumentException("null string");
        }
        if (substr == null)
        {
            throw new IllegalArgumentException("null substring");
        }

        // TreeSet keeps the positions ascending and without repeats.
        Collection indices = new TreeSet();
        int n = str.length();
        for (int i = 0; i < n; )
        {
            int pos = str.indexOf(substr, i);
            if (-1 == pos)
                break;

            indices.add(new Integer(pos));

            // The search resumes after the whole match, so matches never overlap: "aaaa" with "aa"
            // gives 0 and 2, not 0, 1 and 2.
            i = pos + Math.max(1, substr.length());
        }
        return indices.iterator();
    }

    /** 
     * Right-justifies <code>str</code> by prepending <code>str</code>
     * with <code>(len - str.length())</code> <code>padChar</code>s.
     * If <code>str</code> is not shorter than <code>len</code>, it is truncated to <code>len</code>.
     * 
     * @param str the string 
     * @param len the length of <code>str</code> after justification
     * @param padChar character to be appended to the start of <code>str</code> until <code>str</code> is <code>len</code> long
     * 
     * @return the right-justified <code>str</code>
     */
    public static final String rightJustify(String str, int len, char padChar)
    {
        int str_length = str.length();
        // A longer str keeps its leading chars, so rightJustify("12345", 3, '0') is "123". A
        // negative len makes substring throw.
        if (len <= str_length)
        {
            return str.substring(0, len);
        }
        // Worked case: rightJustify("42", 5, '0') pads 3 chars and gives "00042".
        int npad = len - str_length;
        char[] chars = new char[npad];
        for (int i = 0; i < npad; i++)
        {
            chars[i] = padChar;
        }
        return new StringBuffer(new String(chars)).append(str).toString();
    }

    /** 
     * Left-justifies <code>str</code> by appending <code>str</code>
     * with <code>(len - str.length())</code> <code>padChar</code>s.
     * If <code>str</code> is not shorter than <code>len</code>, it is truncated to <code>len</code>.
     * 
     * @param str the string 
     * @param len the length of <code>str</code> after justification
     * @param padChar character to be appended to the end of <code>str</code> until <code>str</code> is <code>len</code> long
     * 
     * @return the left-justified <code>str</code>
     */
    public static final String leftJustify(String str, int len, char padChar)
    {
        int str_length = str.length();
        if (len <= str_length)
        {
            // A longer str keeps its leading chars, so leftJustify("abcde", 2, '.') is "ab".
            return str.substring(0, len);
        }
        // Worked case: leftJustify("ab", 4, '.') pads 2 chars and gives "ab..".
        int npad = len - str_length;
        char[] chars = new char[npad];
        for (int i = 0; i < npad; i++)
        {
            chars[i] = padChar;
        }
        return new StringBuffer(str).append(new String(chars)).toString();
    }

    /** 
     * Replaces all instances of <code>oldString</code>
     * in <code>srcString</code> with <code>newString</code>.
     * 
     * <pre>
     * Example:
     * replace("aabbaaabb", "bb", "ccc") == "aacccaaaccc"
     * </pre>
     * 
     * @param srcString local String
     * @param oldString string to find in srcString
     * @param newString string to substitute in place of oldString
     * 
     * @return the resulting string after all replacements have been made
     */
    public static final String replace(String srcString, String oldString, String newString)
    {
        if (srcString == null)
        {
            throw new IllegalArgumentException("null srcString");
        }
        if (oldString == null)
        {
            throw new IllegalArgumentException("null oldString");
        }
        if (newString == null)
        {
            throw new IllegalArgumentException("null newString");
        }

        // The locations come ascending and never overlap, so cursor only moves forward. For
        // example "aaa" with "aa" replaced by "b" gives "ba".
        Iterator iter = replaceLocations(srcString, oldString);
        StringBuffer buffer = new StringBuffer();
        int cursor = 0;
        int n = srcString.length();
        int oldStringLength = oldString.length();
        while (iter.hasNext())
        {
            int loc = ((Integer)iter.next()).intValue();
            buffer.append(srcString.substring(cursor, loc));
            cursor = loc + oldStringLength;
            buffer.append(newString);
        }
        // Copies whatever follows the last match, or all of srcString if nothing matched.
        buffer.append(srcString.substring(cursor, n));
        return buffer.toString();
    }

    /**
     * Index 0 to 15 maps to its lowercase hex digit.
     */
    private static char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', 
                                      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' }; 

    // Returns the 8-digit, zero-padded lowercase hex form of v
    public static String toHexString(int v) {
        char[] c = new char[8];
        // Each nibble is masked with 0xF after the shift, so negative v works too: -1 gives
        // "ffffffff" and 255 gives "000000ff".
        c[0] = hexChars[(v >> 28) & 0xF];
        c[1] = hexChars[(v >> 24) & 0xF];
        c[2] = hexChars[(v >> 20) & 0xF];
        c[3] = hexChars[(v >> 16) & 0xF];
        c[4] = hexChars[(v >> 12) & 0xF];
        c[5] = hexChars[(v >> 8) & 0xF];
        c[6] = hexChars[(v >> 4) & 0xF];
        c[7] = hexChars[v & 0xF];
        return new String(c);
    }

    /** 
     * Returns an <code>Iterator</code> of
     * <code>java.lang.String</code>s generated from a 
     * <code>java.util.StringTokenizer</code>.
     * 
     * @param st the <code>java.util.StringTokenizer</code> to walk
     * 
     * @return the <code>Iterator</code> of <code>java.lang.String</code>s from <code>st</code>
     */
    public static Iterator toIterator(StringTokenizer st)
    {                                           
        if (st == null)
        {
            throw new IllegalArgumentException("null StringTokenizer");
        }

        return new StringTokenizerIterator(st);
    }
    
    /**
     * Walks the elements of a <code>StringTokenizer</code>.
     * 
     */
    protected static class StringTokenizerIterator implements Iterator
    {
        /**
         * The tokenizer is shared, not copied, so advancing either one advances both.
         */
        StringTokenizerIterator(StringTokenizer st)
        {
            _st = st;
        }
    
        public boolean hasNext()
        {
            return _st.hasMoreTokens();
        }
        
        public Object next()
        {
            // Throws NoSuchElementException when no tokens remain, as StringTokenizer does.
            return _st.nextToken();
        }
        
        public void remove()
        {
            throw new UnsupportedOperationException("not implemented!");
        }
        
        private StringTokenizer _st = null;
    
    } /* protected static class StringTokenizerIterator implements Iterator */

}  /* public class StringUtils */
