package com.ibm.pvc.tools.txn.ant.actions;

import com.ibm.pvc.tools.txn.common.TxnContainerConstants;

/**
 * Tooling script action that creates the deployment file.
 */
public class CreateDeploymentFile extends CreateToolingScriptAction {

  public CreateDeploymentFile() {
    // The only thing this subclass sets is the DEPLOYMENT_FILE kind passed to the superclass.
    super(TxnContainerConstants.DEPLOYMENT_FILE);
  }

}
