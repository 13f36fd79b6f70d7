// Stand-in for the J2EE tooling's server UI (com.ibm.wtp.server.ui.wizard.TaskModel).
package com.ibm.wtp.server.ui.wizard;

import java.util.HashMap;
import java.util.Map;

/** The objects a wizard's fragments share: "runtime" (IRuntimeWorkingCopy), "server" (IServerWorkingCopy). */
public class TaskModel {
	public static final String TASK_RUNTIME = "runtime"; //$NON-NLS-1$
	public static final String TASK_SERVER = "server"; //$NON-NLS-1$

	private final Map objects = new HashMap();

	public Object getObject(String id) {
		return objects.get(id);
	}

	public void putObject(String id, Object object) {
		objects.put(id, object);
	}
}
