/*
 * Rewrites a manifest file in place, driven by command-line flags. By default it copies
 * Import-Package and Export-Package from a jar's manifest into the target, writing the export
 * value as Provide-Package as well. With -preDeploy it replaces deployed-ejb.jar in
 * Bundle-Classpath with ".".
 */
package com.ibm.pvc.tools.txn.ant.actions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Copies the Export and Import-Package attributes from the deployed
 * jar file into the target manifest file.
 *
 */

public class UpdateManifest {

  private File targetManifest = null;
  private File deployedJar = null;
  /**
   * When set, no jar is needed and run picks preDeployUpdate.
   */
  private boolean preDeploy = false;

  private static String manifestParam = "-manifest";
  private static String jarParam = "-deployedJar";
  private static String preDeployParam = "-preDeploy";

  /**
   * @param argv command line args.
   */
  public static void main(String[] argv) {
    (new UpdateManifest(argv)).run();
  }

  public UpdateManifest(File manifest, File jar) {
    targetManifest = manifest;
    deployedJar = jar;
  }

  /**
   * @param argv
   */
  public UpdateManifest(String[] argv) {

    // parse command line arguments
    for (int i = 0; i < argv.length; i++) {
      // A flag that takes a value reads the following argument and skips past it, so "-manifest
      // a.mf" sets the target to a.mf. Unrecognized arguments are ignored.
      if (argv[i].equals(manifestParam)) {
        this.targetManifest = new File(argv[++i]);
      }
      else if (argv[i].equals(jarParam)) {
        this.deployedJar = new File(argv[++i]);
      }
      else if (argv[i].equals(preDeployParam)) {
        this.preDeploy = true;
      }
    }
  }

  private void run() {

    // A manifest is always required, but the jar only outside pre-deploy mode. If either is
    // missing, only a message is printed.
    if (targetManifest == null || !(preDeploy || deployedJar != null)) {
      System.out.println("deployed-ejb.jar or manifest.mf file is NULL");
    }
    else {
      if (preDeploy) {
        preDeployUpdate();
      }
      else {
        updateManifest();
      }
    }
  }

  private void updateManifest() {
    try {
      // get import-export attributes from the deployed ejb jar
      JarFile deployedJarFile = new JarFile(deployedJar);
      // These stay null if the jar has no manifest or lacks the attribute, and then the target
      // keeps its existing value.
      String importPkg = null;
      String exportPkg = null;
      try {
        Manifest deployedManifest = deployedJarFile.getManifest();
        if (deployedManifest != null) {
          Attributes srcAtts = deployedManifest.getMainAttributes();
          importPkg = srcAtts.getValue("Import-Package");
          exportPkg = srcAtts.getValue("Export-Package");
        }
      }
      finally {
        deployedJarFile.close();
      }

      // update the manifest file with the imp-export atts
      FileInputStream mfin = new FileInputStream(targetManifest);
      Manifest mf;
      try {
        mf = new Manifest(mfin);
      }
      finally {
        mfin.close();
      }
      Attributes destAtts = mf.getMainAttributes();
      if (importPkg != null) {
        destAtts.putValue("Import-Package", importPkg);
      }
      if (exportPkg != null) {
        destAtts.putValue("Export-Package", exportPkg);
        destAtts.putValue("Provide-Package", exportPkg);
      }

      // Opening the stream empties the file, which is why the manifest was fully read and its
      // input closed first.
      FileOutputStream mfout = new FileOutputStream(targetManifest);
      try {
        mf.write(mfout);
      }
      finally {
        mfout.close();
      }

    }
    catch (IOException e) {
      // Errors are printed and not rethrown, so main still returns normally.
      e.printStackTrace();
    }
  }

  private void preDeployUpdate() {
    // replace the deployed-ejb.jar entry of the bundle-class path with the "." entry
    try {
      FileInputStream mfin = new FileInputStream(targetManifest);
      Manifest mf;
      try {
        mf = new Manifest(mfin);
      }
      finally {
        mfin.close();
      }
      Attributes destAtts = mf.getMainAttributes();
      // Entries are trimmed into a set, so deployed-ejb.jar is found regardless of spaces, and "."
      // is never listed twice.
      Set s = commaListToSet(destAtts.getValue("Bundle-Classpath"));
      s.remove("deployed-ejb.jar");
      s.add(".");
      // For example, "deployed-ejb.jar, lib/a.jar" becomes {lib/a.jar, .}, joined by ", " in
      // HashSet order, which may differ from the original order.
      destAtts.putValue("Bundle-Classpath", setToCommaList(s));

      FileOutputStream mfout = new FileOutputStream(targetManifest);
      try {
        mf.write(mfout);
      }
      finally {
        mfout.close();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private Set commaListToSet(String list) {
    HashSet set = new HashSet();
    // A missing or empty attribute gives an empty set, so the result is just ".".
    if (list != null && list.length() > 0) {
      StringTokenizer st = new StringTokenizer(list, ",");
      while (st.hasMoreTokens()) {
        set.add(st.nextToken().trim());
      }
    }

    return set;
  }

  private String setToCommaList(Set set) {
    StringBuffer sb = new StringBuffer();

    // No separator follows the last entry, and an empty set gives an empty string.
    for (Iterator i = set.iterator(); i.hasNext();) {
      sb.append((String) i.next());
      if (i.hasNext()) {
        sb.append(", ");
      }
    }

    return sb.toString();
  }
}
