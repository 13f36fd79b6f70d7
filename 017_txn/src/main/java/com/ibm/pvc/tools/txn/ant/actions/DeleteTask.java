/*
 * Holds one directory name, null until set, with no other state or behavior.
 */
package com.ibm.pvc.tools.txn.ant.actions;

public class DeleteTask {
  private String directoryName = null;

  public String getDirectoryName() {
    return directoryName;
  }

  public void setDirectoryName(String newDirectoryName) {
    directoryName = newDirectoryName;
  }
}
