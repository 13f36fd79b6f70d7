// Stand-in for the J2EE tooling's headless runnable (com.ibm.wtp.common.operation.IHeadlessRunnableWithProgress).
package com.ibm.wtp.common.operation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IHeadlessRunnableWithProgress {
	void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
