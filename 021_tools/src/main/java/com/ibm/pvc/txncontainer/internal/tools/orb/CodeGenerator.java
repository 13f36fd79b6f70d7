package com.ibm.pvc.txncontainer.internal.tools.orb;

import com.ibm.pvc.txncontainer.internal.tools.codegen.MethodReflectorException;

import java.io.PrintStream;

/**
 * 
 * Code Generator Interface for generation of various type of code
 *
 *
 */

public interface CodeGenerator {

	/**
	 * Get the file name to be generated from a class.
	 * This function does not check if the class is valid.
	 * <p>
	 * @param clz Class for which the file is to be generated
	 * @return Name of the File generated.
	 */
	public String getGeneratedFileName(Class clz);
 
	/** Writes the generated file to the PrintStream.
	 *
	 * @param clz Class for which the file is to be generated
	 * @param out PrintStream for the generated result.
	 * @return true if successfully generated, false otherwise.
	 * @exception MethodReflectorException 
	 */
	public boolean generate(Class clz, PrintStream out)
		throws MethodReflectorException;
}
