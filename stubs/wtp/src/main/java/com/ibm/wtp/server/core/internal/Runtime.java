// Stand-in for the J2EE tooling's server framework: a defined runtime, or a working copy of one.
package com.ibm.wtp.server.core.internal;

import com.ibm.wtp.server.core.IRuntime;
import com.ibm.wtp.server.core.IRuntimeType;
import com.ibm.wtp.server.core.IRuntimeWorkingCopy;
import com.ibm.wtp.server.core.ServerCore;
import com.ibm.wtp.server.core.model.IRuntimeDelegate;
import com.ibm.wtp.server.core.model.IRuntimeWorkingCopyDelegate;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A runtime holds its name and attributes. A working copy holds its own copy of them and the type's working copy
 * delegate; save puts them into the original (or defines a new runtime).
 */
public class Runtime implements IRuntimeWorkingCopy {

	private final RuntimeType type;
	private final String id;
	private String name;
	private final Map attributes = new HashMap();
	private final Runtime original;
	private final boolean workingCopy;
	private IRuntimeDelegate delegate;

	/** A working copy of the original, or of a new runtime when original is null. */
	Runtime(RuntimeType type, String id, Runtime original) {
		this.type = type;
		this.id = id != null ? id : (original != null ? original.id : type.getId() + "." + System.currentTimeMillis()); //$NON-NLS-1$
		this.original = original;
		this.workingCopy = true;
		if (original != null) {
			name = original.name;
			attributes.putAll(original.attributes);
		}
	}

	/** The defined runtime that a new working copy becomes. */
	private Runtime(Runtime copy) {
		type = copy.type;
		id = copy.id;
		original = null;
		workingCopy = false;
		name = copy.name;
		attributes.putAll(copy.attributes);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IRuntimeType getRuntimeType() {
		return type;
	}

	public String getAttribute(String attribute, String defaultValue) {
		Object value = attributes.get(attribute);
		return value instanceof String ? (String) value : defaultValue;
	}

	public void setAttribute(String attribute, String value) {
		attributes.put(attribute, value);
	}

	public boolean isWorkingCopy() {
		return workingCopy;
	}

	public IRuntime getOriginal() {
		return original;
	}

	public synchronized IRuntimeDelegate getDelegate() {
		if (delegate == null) {
			try {
				delegate = (IRuntimeDelegate) type.element.createExecutableExtension(workingCopy ? "workingCopyClass" : "class"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (CoreException e) {
				throw new IllegalStateException("runtime type " + type.getId() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			delegate.initialize(this);
			if (workingCopy)
				((IRuntimeWorkingCopyDelegate) delegate).initialize(this);
		}
		return delegate;
	}

	public IRuntimeWorkingCopyDelegate getWorkingCopyDelegate() {
		return workingCopy ? (IRuntimeWorkingCopyDelegate) getDelegate() : null;
	}

	public IRuntimeWorkingCopy getWorkingCopy() {
		return workingCopy ? this : new Runtime(type, id, this);
	}

	public IStatus validate() {
		IStatus status = getDelegate().validate();
		return status != null ? status : new Status(IStatus.OK, ServerCore.PLUGIN_ID, 0, "", null); //$NON-NLS-1$
	}

	public IRuntime save(IProgressMonitor monitor) throws CoreException {
		if (!workingCopy)
			return this;
		getWorkingCopyDelegate().handleSave(IRuntimeWorkingCopyDelegate.PRE_SAVE, monitor);
		Runtime saved = original;
		if (saved == null) {
			saved = new Runtime(this);
			ServerCore.getResourceManager().add(saved);
		} else {
			saved.name = name;
			saved.attributes.clear();
			saved.attributes.putAll(attributes);
		}
		getWorkingCopyDelegate().handleSave(IRuntimeWorkingCopyDelegate.POST_SAVE, monitor);
		return saved;
	}

	public void delete() {
		ServerCore.getResourceManager().remove(original != null ? original : this);
	}

	public String toString() {
		return "Runtime " + name + " (" + id + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
