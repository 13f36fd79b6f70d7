package com.ibm.pvc.txncontainer.internal.util;

/**
 * This class is used to format a string by either truncating it or padding it
 * accordingly to a specified length of characters.
 */

public class FormatStrings {

    /**
     * Constructor
     * 
     * @param rightJustified
     *            if true, justify the strings to the right, otherwise to the
     *            left
     * @param truncated
     *            If true, truncate only
     * @param formatSpecs
     *            the specified length of characters in which the corresponding
     *            string has to be fit into.
     */
    public FormatStrings(boolean rightJustified, boolean truncated, int[] formatSpecs) {
        this.rightJustified = rightJustified;
        this.truncated = truncated;
        this.nFormatSpecs = formatSpecs.length;

        for (int i = 0; i < nFormatSpecs; i++) {
            if (formatSpecs[i] < 1)
                throw new IllegalArgumentException("illegal format spec # " + i + ": must be greater than 0 + ("
                        + formatSpecs[i] + ")");
        }

        this.formatSpec = formatSpecs;

    }

    /**
     * Formats the strings identified by strings according to the specified
     * length of characters previously defined via the constructor
     */

    public String format(Object[] strings) {

        if (nFormatSpecs != strings.length)
            throw new IllegalArgumentException("# of Objects to be formatted [" + strings.length
                    + "!= # of format specifications[" + nFormatSpecs + "]");

        StringBuffer buffer = new StringBuffer(" "); // start with a left padded
        // Separator
        String s = null;

        int nStrings = strings.length;
        for (int i = 0; i < nStrings; i++) {
            s = formatIt(strings[i].toString(), formatSpec[i]);
            buffer.append(s);
            if (i < nStrings - 1)
                buffer.append(separator);
        }

        return buffer.toString();
    }

    /**
     * Set a field separator pattern to be used when formatting fields
     * 
     * @param sep
     *            a String specifying the separator pattern
     */
    public void setFieldSeparator(String sep) {
        separator = sep;

    } // end setFieldSeparator

    public String format(Object o1) {
        return format(new Object[] { o1 });
    }

    public String format(Object o1, Object o2) {
        return format(new Object[] { o1, o2 });
    }

    public String format(Object o1, Object o2, Object o3) {
        return format(new Object[] { o1, o2, o3 });
    }

    public String format(Object o1, Object o2, Object o3, Object o4) {
        return format(new Object[] { o1, o2, o3, o4 });
    }

    public String format(Object o1, Object o2, Object o3, Object o4, Object o5) {
        return format(new Object[] { o1, o2, o3, o4, o5 });
    }

    /**
     * This method will either truncate, justify or do nothing depending on the
     * parameters specified in the constructor.
     */
    protected String formatIt(String s, int format) {

        // Check if we have to truncate the original string
        if (s.length() > format && truncated) {
            if (rightJustified)
                return s.substring(s.length() - format, s.length());

            else
                return s.substring(0, format);
        }

        // Check if we have to leave it as is ... too long already
        else if (s.length() > format && !truncated)
            return s;

        // Check if we have to pad it
        else if (rightJustified)
            return StringUtils.rightJustify(s, format, ' ');

        else
            return StringUtils.leftJustify(s, format, ' ');
    }// end formatIt

    /////////////////////////////////////////
    // Class members
    ////////////////////////////////////////
    protected int[] formatSpec = null;
    protected int nFormatSpecs;
    protected boolean rightJustified;
    protected boolean truncated;
    protected String separator = "";

}
