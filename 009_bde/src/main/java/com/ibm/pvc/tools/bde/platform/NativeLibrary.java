package com.ibm.pvc.tools.bde.platform;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Bean for native library.
 */
public class NativeLibrary extends BaseLibrary {
	
	static final String XML_NATIVELIBRARY = "NativeLibrary";
	
	// for OS / Processor combo
	
	static final String XML_OS   = "OS";
	static final String XML_ARCH = "Processor";
	
	// known OS types
	
	static final int OS_LINUX = 0;
	static final int OS_WIN2000 = 1;
	static final int OS_WINXP = 2;
	
	/**
	 * The row index equals the OS_ constant. The first entry of a row is what toXMLElement writes,
	 * and any entry is accepted when reading, ignoring case.
	 */
	static final String[][] XML_OS_VALUES = {
		{"Linux"},
		{"Windows2000", "Windows 2000", "Win2000"},
		{"WindowsXP", "Windows XP", "WinXP"}
	};

	/**
	 * These are matched against the os.name system property.
	 */
	static final String[][] JAVA_OS_VALUES = {
		{"Linux"},
		{"Windows2000", "Windows 2000", "Win2000"},
		{"WindowsXP", "Windows XP", "WinXP"}
	};

	// known processor types

	static final int ARCH_X86     = 0;
	static final int ARCH_68K     = 1;
	static final int ARCH_ARM     = 2;
	static final int ARCH_ALPHA   = 3;
	static final int ARCH_IGNITE  = 4;
	static final int ARCH_MIPS    = 5;
	static final int ARCH_PARISC  = 6;
	static final int ARCH_POWERPC = 7;
	static final int ARCH_SPARC   = 8;
	
	/**
	 * The row index equals the ARCH_ constant; the first entry is the written form.
	 */
	static final String[][] XML_ARCH_VALUES = {
		{"x86"},
 		{"68k"},
 		{"ARM"},
 		{"Alpha"},
 		{"Ignite"},
 		{"Mips"},
 		{"Parisc"},
 		{"PowerPC"},
 		{"Sparc"}
	};
	
	/**
	 * These are matched against os.arch; for example, "x86_64" gives row 0, ARCH_X86.
	 */
	static final String[][] JAVA_ARCH_VALUES = {
		{"x86", "x86_64"},
		{"68k"},
		{"arm", "armv41"},
		{"alpha"},
		{"Ignite"},
		{"mips"},
		{"Parisc", "PA-RISC"},
		{"PowerPC", "ppc64", "ppc", "Power"},
		{"sparc"}
	};

	// system properties -- -1 if the OS or processor is not in the JAVA_*_VALUES lists
	
	public static int SYSTEM_OS = -1;
	public static int SYSTEM_PROCESSOR  = -1;
	
	static {
		String val;
		// A missing property falls back to the first entry, giving OS_LINUX and ARCH_X86 rather
		// than -1.
		val = System.getProperty("os.name", JAVA_OS_VALUES[0][0]);
		SYSTEM_OS = findTypeIndex(val, JAVA_OS_VALUES);
		val = System.getProperty("os.arch", JAVA_ARCH_VALUES[0][0]);
		SYSTEM_PROCESSOR = findTypeIndex(val, JAVA_ARCH_VALUES);
	}
	
	// specific to NativeLibrary
	protected int os;
	protected int arch;

	/**
	 * The constructor.
	 * 
	 * @param type
	 * @param spec
	 * @throws PlatformException
	 */
	public NativeLibrary(int type, String spec) throws PlatformException {
		super(type, spec);
	}

	/**
	 * Construct NativeLibrary from XML Element (from parsing).
	 * @param xmlElement
	 * @throws PlatformException 
	 */
	public NativeLibrary(Element xmlElement) throws PlatformException {
		super(xmlElement);
		String val = null;
		
		// OS is required (XSD Schema validation)
		if (xmlElement.getAttributes().getNamedItem(XML_OS) != null)
			val = xmlElement.getAttributes().getNamedItem(XML_OS).getNodeValue();
		// -1 means the value matched no row of XML_OS_VALUES.
		os = this.findTypeIndex(val, XML_OS_VALUES);
		if (os == -1)
			throw new RuntimeException("Attribute " + XML_OS + " must be one of: Linux,Windows2000,WindowsXP");
			
		// arch is required (XSD Schema validation)
		val = null;
		if (xmlElement.getAttributes().getNamedItem(XML_ARCH) != null)
			val = xmlElement.getAttributes().getNamedItem(XML_ARCH).getNodeValue();
		arch = this.findTypeIndex(val, XML_ARCH_VALUES);
		if (arch == -1)
			throw new RuntimeException("Attribute " + XML_ARCH + " must be one of: x86,68k,ARM,Alpha,Ignite,Mips,Parisc,PowerPC,Sparc");
	}

	/**
	 * @return XML element name (with base class)
	 */
	protected String getRootName() {
		return XML_NATIVELIBRARY;
	}

	/**
	 * @return OS type (one of OS_LINUX, OS_WIN2000, OS_WINXP)
	 */
	public int getOS() {
		return os;
	}

	/**
	 * @return processor type (one of the ARCH_ constants)
	 */
	public int getProcessor() {
		return arch;
	}
	// methods for saving to XML
	/**
	 * @param xmlDoc
	 * @return the NativeLibrary element
	 * @throws PlatformException
	 */
	protected Element toXMLElement(Document xmlDoc) throws PlatformException {
		Element xmlElement = super.toXMLElement(xmlDoc);
		// *** now process my attribues and children ***
		// set 'os' attribute of 'NativeLibrary' element
		xmlElement.setAttribute(XML_OS, XML_OS_VALUES[os][0]);
		// set 'processor' attribute of 'NativeLibrary' element
		xmlElement.setAttribute(XML_ARCH, XML_ARCH_VALUES[arch][0]);
		return xmlElement;
	}

	/**
	 * Returns the row of the first case-insensitive match, or -1 if none; type must not be null.
	 */
	public static int findTypeIndex(String type, String[][] typeArray) {
		for (int i = 0; i < typeArray.length; i++) {
			for (int j = 0; j < typeArray[i].length; j++) {
				if (type.equalsIgnoreCase(typeArray[i][j]))
					return i;
			}
		}
		return -1;
	}
	
	public boolean equals(Object other) {
		if (!(other instanceof NativeLibrary))
			return false;
		NativeLibrary nlbJar = (NativeLibrary)other;
		// The library itself is compared as BaseLibrary does, then OS and processor.
		if (super.equals(other) &&
				this.getOS() == nlbJar.getOS() &&
				this.getProcessor() == nlbJar.getProcessor())
			return true;
		else
			return false;
	}

	public static String getEnvironmentVariable() {
		// Any OS other than Linux, including an unrecognized one (-1), gets PATH.
		if (NativeLibrary.SYSTEM_OS == NativeLibrary.OS_LINUX) {
			return "LD_LIBRARY_PATH";
		} else {
			return "PATH";
		}
	}
	
	public int hashCode() {
		return super.hashCode();
	}
}
