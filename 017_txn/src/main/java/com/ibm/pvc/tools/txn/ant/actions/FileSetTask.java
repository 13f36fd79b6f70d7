/*
 * A plain holder for a base directory and for include and exclude strings. Each starts as null and
 * is read back exactly as set, with no checks or parsing.
 */
package com.ibm.pvc.tools.txn.ant.actions;

public class FileSetTask {
  private String baseDir = null;
  private String includes = null;
  private String excludes = null;

  public String getBaseDir() {
    return baseDir;
  }

  public String getExcludes() {
    return excludes;
  }

  public String getIncludes() {
    return includes;
  }

  public void setBaseDir(String newBaseDir) {
    baseDir = newBaseDir;
  }

  public void setExcludes(String newExcludes) {
    excludes = newExcludes;
  }

  public void setIncludes(String newIncludes) {
    includes = newIncludes;
  }
}
