package com.ibm.pvc.tools.bde.project;

/**
 * An interface that specifies the options with which an extension services project can be built.  
 * 
 * <p>
 * This interface is intended to be implemented by clients.
 * <p>
 *
 *	@see IESProject
 */
public interface IBuildPolicy {
  /**
   * Indicates whether the code source should be included in the output.
   * 
   * @return A boolean value.
   */
  public boolean isSourceIncluded();  // include code source in EO output?

  /**
   * Indicates whether compilation should abort on errors.
   * 
   * @return A boolean value.
   */
  public boolean abortOnErrors();

  /**
   * Indicates whether debugging information should be included in output.
   * 
   * @return A boolean value.
   */
  public boolean isDebugCompilation();

  /**
   * Indicates whether compilation should be done in verbose mode.
   * 
   * @return A boolean value.
   */
  public boolean isVerboseCompilation();

}
