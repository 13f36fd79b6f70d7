/*
 * A plain holder for a class name, class path, arguments and other settings. Every property is
 * read back as a string, including failOnError, which is stored as a boolean and turned into text
 * when read.
 */
package com.ibm.pvc.tools.txn.ant.actions;

public class JavaTask {
  private String className = null;
  private String toFork = null;
  private String classPath = null;
  private String deleteEmittedFiles = null;
  private String tempDirectory = null;
  private String arguments = null;
  /**
   * Defaults to false, so getFailOnError returns "false" until setFailOnError(true) is called.
   */
  private boolean failOnError = false;

  public String getArguments() {
    return arguments;
  }

  public String getClassName() {
    return className;
  }

  public String getClassPath() {
    return classPath;
  }

  public String getDeleteEmittedFiles() {
    return deleteEmittedFiles;
  }

  /**
   * Returns the literal text "true" or "false", matching the string form of the other getters.
   */
  public String getFailOnError() {
    if (failOnError) {
      return "true";
    }
    else {
      return "false";
    }
  }

  public String getTempDirectory() {
    return tempDirectory;
  }

  public String getToFork() {
    return toFork;
  }

  public void setArguments(String newArguments) {
    arguments = newArguments;
  }

  public void setClassName(String newClassName) {
    className = newClassName;
  }

  public void setClassPath(String newClassPath) {
    classPath = newClassPath;
  }

  public void setDeleteEmittedFiles(String newDelete) {
    deleteEmittedFiles = newDelete;
  }

  public void setFailOnError(boolean newFailOnError) {
    failOnError = newFailOnError;
  }

  public void setTempDirectory(String newDirectory) {
    tempDirectory = newDirectory;
  }

  public void setToFork(String newToFork) {
    toFork = newToFork;
  }
}
