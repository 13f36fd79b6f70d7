// Stand-in for the J2EE tooling's operation (com.ibm.wtp.common.operation.WTPOperation).
package com.ibm.wtp.common.operation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Work done on the workspace from the values of a data model. run checks the model, then runs execute as one
 * workspace operation; a model error or a failure of execute reaches the caller as an InvocationTargetException.
 */
public abstract class WTPOperation implements IHeadlessRunnableWithProgress {

	protected WTPOperationDataModel operationDataModel;

	public WTPOperation() {
	}

	public WTPOperation(WTPOperationDataModel operationDataModel) {
		this.operationDataModel = operationDataModel;
	}

	public WTPOperationDataModel getOperationDataModel() {
		return operationDataModel;
	}

	public void setOperationDataModel(WTPOperationDataModel operationDataModel) {
		this.operationDataModel = operationDataModel;
	}

	protected abstract void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException,
			InterruptedException;

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		final IProgressMonitor progress = monitor == null ? new NullProgressMonitor() : monitor;
		if (operationDataModel != null) {
			IStatus status = operationDataModel.validateDataModel();
			if (status.getSeverity() == IStatus.ERROR)
				throw new InvocationTargetException(new CoreException(status));
		}
		final Exception[] failure = new Exception[1];
		try {
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor m) throws CoreException {
					try {
						doRun(m);
					} catch (InvocationTargetException e) {
						failure[0] = e;
					} catch (InterruptedException e) {
						failure[0] = e;
					}
				}
			}, progress);
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		}
		if (failure[0] instanceof InterruptedException)
			throw (InterruptedException) failure[0];
		if (failure[0] != null)
			throw (InvocationTargetException) failure[0];
	}

	/** Runs execute; subclasses may do more around it. */
	public void doRun(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
		execute(monitor);
	}
}
