/*
 * Ant task that declares no members and so inherits all behavior from Task.
 */
package com.ibm.pvc.tools.bde.ant;

import org.apache.tools.ant.Task;

public class CopyBundles extends Task {

}
