/*
 * Holds the options of one build as mutable flags, set through setters and read back through the
 * IBuildPolicy getters; nothing is checked or derived.
 */
package com.ibm.pvc.tools.bde.project;

public class BuildPolicy implements IBuildPolicy {

    /**
     * Each flag starts false, so a policy made with the constructor alone excludes source and
     * neither aborts nor compiles with debug or verbose output.
     */
    private boolean fIncludeSource=false;
    private boolean abortOnErrors=false;
    private boolean isDebugCompilation=false;
    private boolean isVerboseCompilation=false;

    public BuildPolicy() {
        super();
    }

    public void setSourceInclude(boolean include) {
        fIncludeSource=include;
    }
    
    public void setAbortOnErrors(boolean abort) {
        abortOnErrors=abort;
    }
    
    public void setDebugCompilation(boolean isDebug) {
        isDebugCompilation=isDebug;
    }

    public void setVerboseCompilation(boolean isVerbose) {
        isVerboseCompilation=isVerbose;
    }
    
    public boolean isSourceIncluded() {
        return fIncludeSource;
    }
    
    public boolean abortOnErrors() {
        return abortOnErrors;
    }

    public boolean isDebugCompilation() {
        return isDebugCompilation;
    }

    public boolean isVerboseCompilation() {
        return isVerboseCompilation;
    }
}
