// Stand-in for the JSP translator's name mangler (com.ibm.ws.jsp.translator.utils.NameMangler).
package com.ibm.ws.jsp.translator.utils;

import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Java names for JSP paths. A JSP at "/dir/sub-a/page.jsp" is the class "_page" in the package "dir.sub_002da"
 * (under a root package the JSP runtime picks): characters that cannot be in a Java name become "_" and four
 * hex digits, and a name that is a Java keyword or starts with a digit gets a leading "_".
 */
public class NameMangler {

	private static final List KEYWORDS = Arrays.asList(("abstract assert boolean break byte case catch char class const continue default do " //$NON-NLS-1$
			+ "double else enum extends false final finally float for goto if implements import instanceof int interface long native " //$NON-NLS-1$
			+ "new null package private protected public return short static strictfp super switch synchronized this throw throws " //$NON-NLS-1$
			+ "transient true try void volatile while").split(" ")); //$NON-NLS-1$ //$NON-NLS-2$

	/** "/dir/sub/" to "dir.sub." (each directory mangled and followed by a dot). */
	public static String handlePackageName(String directory) {
		StringBuffer name = new StringBuffer();
		StringTokenizer segments = new StringTokenizer(directory, "/"); //$NON-NLS-1$
		while (segments.hasMoreTokens()) {
			String segment = mangleChars(segments.nextToken());
			if (KEYWORDS.contains(segment)) {
				segment = "_" + segment; //$NON-NLS-1$
			}
			name.append(segment).append('.');
		}
		return name.toString();
	}

	/** "/dir/page.jsp" to "_page": the file name without its extension, mangled, after "_". */
	public static String mangleClassName(String path) {
		String file = path.substring(path.lastIndexOf('/') + 1);
		int dot = file.lastIndexOf('.');
		return "_" + mangleChars(dot > 0 ? file.substring(0, dot) : file); //$NON-NLS-1$
	}

	public static String mangleChars(String name) {
		StringBuffer mangled = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isJavaIdentifierPart(c) && c != '$' && (i > 0 || Character.isJavaIdentifierStart(c))) {
				mangled.append(c);
			} else if (i == 0 && Character.isDigit(c)) {
				mangled.append('_').append(c);
			} else {
				mangled.append('_').append(Integer.toHexString(c | 0x10000).substring(1));
			}
		}
		return mangled.toString();
	}
}
