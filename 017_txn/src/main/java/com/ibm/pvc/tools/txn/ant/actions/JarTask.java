/*
 * A plain holder for a jar's file, manifest, base directory, and include and exclude strings, each
 * null until set. It also keeps any number of FileSetTask entries, which addFileSet adds and
 * getFileSets returns.
 */
package com.ibm.pvc.tools.txn.ant.actions;

import java.util.HashSet;

public class JarTask {
  private String jarFile = null;
  private String manifest = null;
  private String baseDir = null;
  private String includes = null;
  private String excludes = null;
  /**
   * Created empty in the constructor, so getFileSets never returns null. FileSetTask does not
   * override equals, so the same object added twice is kept once, but two equal-looking file sets
   * are both kept.
   */
  private HashSet filesets = null;

  public JarTask() {
    filesets = new HashSet();
  }

  public String getBaseDir() {
    return baseDir;
  }

  public String getExcludes() {
    return excludes;
  }

  public String getIncludes() {
    return includes;
  }

  public String getJarFile() {
    return jarFile;
  }

  public String getManifest() {
    return manifest;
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

  public void setJarFile(String newJarFile) {
    jarFile = newJarFile;
  }

  public void setManifest(String newManifest) {
    manifest = newManifest;
  }

  public void addFileSet(FileSetTask toAdd) {
    filesets.add(toAdd);
  }

  /**
   * Returns the set itself rather than a copy, so changes a caller makes to it change this task.
   */
  public HashSet getFileSets() {
    return filesets;
  }
}
