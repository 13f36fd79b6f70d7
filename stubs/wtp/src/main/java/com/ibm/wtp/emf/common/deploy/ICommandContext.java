// Stand-in for the J2EE tooling's deploy framework (com.ibm.wtp.emf.common.deploy.ICommandContext).
package com.ibm.wtp.emf.common.deploy;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ICommandContext {
	IProgressMonitor getProgressMonitor();
}
