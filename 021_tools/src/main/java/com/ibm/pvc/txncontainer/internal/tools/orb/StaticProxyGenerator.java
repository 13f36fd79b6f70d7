/*
 * Writes the Java source of a proxy class for a given implementation class and prints it to a
 * stream. generate records the class, then builds the text in order: a header with a timestamp,
 * the package and a class declaration that extends OrbProxyBase and implements the class's
 * interfaces; a default constructor; one forwarding method per method chosen by
 * StaticProxyMethodReflector, collected through OrbDeployUtils; and a closing brace. The header
 * and constructor read _clazz and _className, so they depend on generate having set those fields
 * first. The generated class name is computed once and cached per generator instance.
 */
package com.ibm.pvc.txncontainer.internal.tools.orb;

import com.ibm.pvc.txncontainer.internal.tools.codegen.MethodReflectorByClass;
import com.ibm.pvc.txncontainer.internal.tools.codegen.MethodReflectorException;
import com.ibm.pvc.txncontainer.internal.util.Reflector;
import com.ibm.pvc.txncontainer.internal.util.ejs.OrbUtils;

import java.io.PrintStream;
import java.util.Date;

public class StaticProxyGenerator
implements CodeGenerator 
{
	public StaticProxyGenerator() {
		super();
	}
	
	/**
	 * @see CodeGenerator#getGeneratedClassName(Class)
	 */
	public String getGeneratedClassName(Class iclazz) {
		// The name is cached on the first call, so later calls return that first name whatever
		// class they are passed.
		if (_generatedClassName == null)
		{
			String implClassName                = iclazz.getName();
			String fullyQualifiedGeneratedClassName = OrbUtils.getProxyClassName(implClassName);
			// OrbUtils returns a fully qualified name, but only the simple name is kept. It serves
			// as the class name in the declaration and constructor, and, with ".java" added, as
			// the file name.
			_generatedClassName                 = Reflector.stripPackage(fullyQualifiedGeneratedClassName);
		}
		
		return _generatedClassName;
	} 

	/**
	 * @see CodeGenerator#getGeneratedFileName(Class)
	 */
	public String getGeneratedFileName(Class iclazz) {

		// This uses the cached name, so the file name also follows the first class seen.
		return getGeneratedClassName(iclazz) + ".java";
	}

	/**
	 * @see CodeGenerator#generate(Class, PrintStream)
	 */
	public boolean generate(Class iclazz, PrintStream out)
		throws MethodReflectorException
	{
		// These fields must be set before generateHeader and generateCtor run, since both read
		// them.
		_clazz  = iclazz;
		
		StringBuffer      buf    = new StringBuffer(8*1024);
		buf.ensureCapacity(8*1024);
		
		_className = iclazz.getName();

		this.generateHeader(buf);
		this.generateCtor(buf);
		
		buf.append("  // =====================================================================\n");
		buf.append("  // Proxy methods\n");
		buf.append("  // =====================================================================\n\n");

		MethodReflectorByClass methodReflector = new StaticProxyMethodReflector(_clazz);
		// The reflector decides which methods get a proxy and writes each body; OrbDeployUtils
		// joins its output.
		buf.append(OrbDeployUtils.reflectMethodsByInterface(methodReflector));
		buf.append(NL);
	
		generateTrailer(buf);
		// Nothing reaches out until the whole class is built, so a MethodReflectorException thrown
		// while reflecting leaves the stream untouched.
		out.print(buf.toString());
		
		return true;
	}

	/**
	 * Generate the code that goes at the beginning of the generated class.
	 */
	protected void generateHeader(StringBuffer buf)
	{
		buf.append("//\n");
		// The timestamp makes each run's output differ, even for the same input class.
		buf.append("" + "// GENERATED FILE [" + new Date() + "]" + NL);
		buf.append("" + "// Created by " +  getClass().getName() + NL2);
		// The package is derived from the implementation class name, not from this generator's own
		// package.
		buf.append("" +
			"package " + OrbUtils.getProxyPackage(_className) + SEMI + NL2);
		
		generateImportStatements(buf);

		buf.append("" + "public class " + getGeneratedClassName(_clazz) + NL);
		buf.append("  extends com.ibm.pvc.txncontainer.internal.orb.OrbProxyBase" + NL);
		buf.append("" + "  implements " + OrbDeployUtils.getAllInterfacesString(_clazz) + NL);
		buf.append(LB);
		buf.append(NL);
	}

	/**
	 * Generate the import statements.
	 */
	protected void generateImportStatements(StringBuffer buf)
	{
		// Only a blank line is written and no imports are emitted; the generated text writes its
		// types fully qualified.
		buf.append(NL);
	}

	/**
	 * Generate the code that goes at the end of the generated class.
	 */
	protected void generateTrailer(StringBuffer buf)
	{
		buf.append(RB);
		buf.append(NL);
	}
	
	/**
	 * Generate the code for the default constructor.
	 */
	protected void generateCtor(StringBuffer buf)
	{
		buf.append("  /** Default constructor. */\n");
		buf.append("" + "  public " + getGeneratedClassName(_clazz) + "() " + LB + NL);
		buf.append("    super();\n  }\n\n");
	}

	private String  _className             = null;
    private Class   _clazz                 = null;
    private String  _generatedClassName    = null;
	// =====================================================================
	// Protected constants
	// =====================================================================
	protected static final String   COMMA   = ", ";
	protected static final char     LB      = '{';
	protected static final String   LINE    = "// =====================================================================";
	protected static final char     LP      = '(';
	protected static final char     NL      = '\n';
	/**
	 * NL is a char, so the leading "" forces string concatenation; NL + NL alone would add the two
	 * char codes as an int.
	 */
	protected static final String   NL2     = "" + NL + NL;
	protected static final char     RB      = '}';
	protected static final char     RP      = ')';
	protected static final char     SEMI    = ';';
	protected static final String   TAB1    = "  ";
	protected static final String   TAB2    = TAB1 + TAB1;
	protected static final String   TAB3    = TAB1 + TAB2;
	protected static final String   TAB4    = TAB2 + TAB2;
	protected static final String   TAB5    = TAB2 + TAB3;
	protected static final String   TAB6    = TAB3 + TAB3;
}
