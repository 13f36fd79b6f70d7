package com.ibm.pvc.tools.txn.ant.actions;

import com.ibm.pvc.tools.txn.common.TxnContainerConstants;

/**
 * Tooling script action that creates the build script.
 */
public class CreateBuildScript extends CreateToolingScriptAction {

  public CreateBuildScript() {
    // The only thing this subclass sets is the BUILD_SCRIPT kind passed to the superclass.
    super(TxnContainerConstants.BUILD_SCRIPT);
  }

}
