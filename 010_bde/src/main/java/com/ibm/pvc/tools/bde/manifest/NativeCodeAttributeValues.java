package com.ibm.pvc.tools.bde.manifest;

/**
 * Values offered and accepted for the attributes of a Bundle-NativeCode clause: the processor and
 * operating system names of the OSGi specification with their aliases, the ISO 639 languages, and
 * the project files that are never offered as native libraries.
 */
public class NativeCodeAttributeValues {
	public static final String[] PROCESSOR_TYPES = { "68k", "ARM", "Alpha", "Ignite", "Mips", "PArisc", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"PowerPC", "Sh4", "Sparc", "x86", "x86-64" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	public static final String[] ADDITIONAL_PROCESSOR_ALIASES = { "psc1k", "power", "ppc", "pentium", "i386", "i486", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"i586", "i686", "amd64", "em64t", "x86_64" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	public static final String[] OS_TYPES = { "AIX", "DigitalUnix", "Embos", "Epoc32", "FreeBSD", "HPUX", "IRIX", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"Linux", "MacOS", "NetBSD", "Netware", "OpenBSD", "OS2", "QNX", "Solaris", "SunOS", "VxWorks", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"Windows95", "Windows98", "WindowsNT", "WindowsCE", "Windows2000", "WindowsXP" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	public static final String[] ADDITIONAL_OS_ALIASES = { "SymbianOS", "hp-ux", "Mac OS", "OS/2", "procnto", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"Win32", "Win95", "Windows 95", "Win98", "Windows 98", "WinNT", "Windows NT", "WinCE", "Windows CE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"Win2000", "Windows 2000", "WinXP", "Windows XP" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * Rows of {display name, ISO 639 code}; the code is what a language attribute holds.
	 */
	public static final String[][] LANGUAGES = { { "Arabic", "ar" }, { "Chinese", "zh" }, { "Czech", "cs" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			{ "Danish", "da" }, { "Dutch", "nl" }, { "English", "en" }, { "Finnish", "fi" }, { "French", "fr" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			{ "German", "de" }, { "Greek", "el" }, { "Hebrew", "he" }, { "Hungarian", "hu" }, { "Italian", "it" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			{ "Japanese", "ja" }, { "Korean", "ko" }, { "Norwegian", "no" }, { "Polish", "pl" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			{ "Portuguese", "pt" }, { "Russian", "ru" }, { "Spanish", "es" }, { "Swedish", "sv" }, { "Thai", "th" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			{ "Turkish", "tr" } }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * File and folder names left out when the project's files are offered as native libraries.
	 */
	public static final String[] EXCLUDE_FILES = { ".project", ".classpath", ".settings", "bin", "META-INF", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"build.properties", "plugin.xml", "fragment.xml" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
}
