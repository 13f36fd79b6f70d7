package com.ibm.pvc.txncontainer.internal.util.logger;

import com.ibm.pvc.txncontainer.internal.util.PVCUtils;

/** Formatter
 * 
 * Utility for formatting String representations of Objects according to length
 * of fixed-length columns.  One Formatter instance can be used to format
 * an entire line, which is represented as an Object[].  Each array index is
 * processed according to a corresponding format specification index.
 * 
 * Note that truncation flag allows the user to specify the way in which objects
 * are aligned within their fixed width columns.  If truncation is true, long values
 * are truncated to fit into columns; if false the entire values are included, even 
 * if this means that the line will be "misaligned".
 */
class Formatter {
	
	/**
	 * Column separator.
	 */
	private static final String SEPARATOR = " ";

	/**
	 * Hex digit characters.
	 */
	private static final char[] hexChars =
		{'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

	/**
	 * Length of each column.  Should contain as many elements as there will
	 * be in the Object[].
	 */
	private int[] formatSpec = null;

	/**
	 * # of specifications in formatSpec.
	 */
	private int nFormatSpecs;
	/**
	 * If set, long values are truncated to fit into columns; otherwise
	 * the entire values are included, even if this means that the line will be "misaligned".
	 */
	private boolean truncated;

	/**
	 * Construct Formatter with given column specifications and truncation flag.
	 * 
	 * @param truncated true to truncate values that exceed specified column width
	 * @param formatSpec array describing length of columns -- one index for
	 * each column. 
	 */
	public Formatter(boolean truncated, int[] formatSpec) {
				
		this.truncated = truncated;

		// ensure positive column widths in formatSpec
		nFormatSpecs = formatSpec.length;  // causes NullPointerException if null passed in

		// At least one column is expected; each width is checked in the loop.
		PVCUtils.assertPositiveValue("length or formatSpec array", nFormatSpecs);

		for (int i = 0; i < nFormatSpecs; ++i) {
			
			int formatSpecValue = formatSpec[i];

			PVCUtils.assertPositiveValue("format spec # " + i, formatSpecValue); //$NON-NLS-1$
		}

		// The array is kept by reference, so a caller changing it later changes the column widths.
		this.formatSpec = formatSpec;
	}
	
	/**
	 * Format entire line of fields in accordance with constructor-specified
	 * fixed length-specifications.
	 * 
	 * @param strings Un-formatted strings to process.
	 * @return Formatted line of strings.
	 */
	public String format(Object[] strings) {
		
		// assert nFormatSpecs == strings.length
		
		if (nFormatSpecs != strings.length) {
			
			throw new IllegalArgumentException(
								new StringBuffer()
									.append("# of Objects to be formatted [")
									.append(strings.length)
									.append("!= # of format specifications[")
									.append(nFormatSpecs)
									.append("]")
									.toString());
		}
	
		// Every line starts with one separator. Separators go between columns, never after the
		// last. Example: widths {3, 2} with "abcd" and "x", truncating, give " abc x ".
		StringBuffer buffer = new StringBuffer(SEPARATOR);
		
		String s = null;
		
		int nStrings = strings.length;

		for (int i = 0; i < nStrings; ++i) {
			
			// A null element throws NullPointerException.
			s = formatIt(strings[i].toString(), formatSpec[i]);
		
			buffer.append(s);
			
			if (i < (nStrings - 1)) {  // suppress separator at end of line

				buffer.append(SEPARATOR);
			}
		}
		
		return buffer.toString();
	}
	
	/** 
	* truncates or left-justifies (space fill) a String object as needed to
	* satisfy a specified number of characters (the specified width may 
	* be overridden if the truncation flag is not set).
	* @see #leftJustify(String, int, char)
	* @param s String to justify and/or truncate
	* @param format Width of fixed-length column.
	* @return Truncated or padded String.
	*/
	protected String formatIt(String s, int format) {
		
		// Truncation keeps the leftmost characters: "Warning" at width 1 becomes "W".
		if ((s.length() > format) && (truncated)) {  // truncate data to width
			
			return s.substring(0, format);
		}
		else if ((s.length() > format) && (!truncated)) {
			
			// Without truncation a long value is kept whole, and later columns on the line shift
			// right.
			return s;
		}
	
		// if here, either no adjustment needed or contract is to justify only
		
		return leftJustify(s, format, ' ');
	}
	
	/** 
	* Left-justifies a String object as needed to satisfy a specified number 
	* of characters; longer Strings are cut to that length.
	* @param str String to justify
	* @param len number of characters that output will have
	* @param padChar char to fill with if the length needs to be increased
	* @return Modified String
	*/
	protected final String leftJustify(String str, int len, char padChar) {
	
		int str_length = str.length();
		
		// Reached from formatIt only when the lengths are equal, so the whole string comes back.
		if (len <= str_length) {  // no padding needed
			
			return str.substring(0, len);
		}
	
		// if here, there's going to be padding
		
		int npad = len - str_length; // how much we need to fill. Must be positive
		
		char[] chars = new char[npad];
		
		for (int i = 0; i < npad; ++i) {
			
			chars[i] = padChar;
		}
	
		// compose String: string + padding
		
		return 
			new StringBuffer()
				.append(str)
				.append(new String(chars))
				.toString();
	}
	
	/**
	* Convert an "int" to a zero-padded, 8 character hex string.
	* 
	* @see java.lang.Integer#toHexString(int)
	* @param v int to be represented as hex string
	* @return Representation of int as hex string
	*/
	public static String toHexString(int v) {
	
		// One hex digit per 4 bits, high to low, always 8 digits. 255 gives "000000ff" and -1
		// gives "ffffffff".
		char[] c = new char[8];
	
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
}
