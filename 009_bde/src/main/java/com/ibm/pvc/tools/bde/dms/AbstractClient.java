/*
 * Base for clients bound to one agent or device ID. It holds the ID, two sets, an optional
 * listener and six device-management service references. DMSClientManager fills those references
 * through the overloaded setManagerService methods before it hands the client out. Subclasses
 * implement callBack, which DMSClientManager invokes with the device name when a job notification
 * arrives.
 */
package com.ibm.pvc.tools.bde.dms;

import com.tivoli.dms.api.DeviceJobManagerService;
import com.tivoli.dms.api.DeviceManagerService;
import com.tivoli.dms.api.JobManagerService;
import com.tivoli.dms.api.NamedQueryManagerService;
import com.tivoli.dms.api.SoftwareManagerService;
import com.tivoli.eDMS.eDMSLocalManagerService;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractClient {

	protected String agent_id = null;

	protected Set notificationSet;

	protected Set jobSet;

	protected IDMSClientListener agentListener = null;

	public static final String OSGI_DEVICE_CLASS_NAME = "OSGi"; //$NON-NLS-1$

	public static final String SAMPLE_OSGI_DEVICE_CLASS_NAME = "SampleOSGi"; //$NON-NLS-1$

	/*
	 * Agent Services
	 */
	protected DeviceJobManagerService deviceJob_service;

	protected SoftwareManagerService software_service;

	protected JobManagerService job_service;

	protected NamedQueryManagerService nameQuery_service;

	protected DeviceManagerService device_service;

	protected eDMSLocalManagerService local_manager_service;

	/**
	 * Only this constructor creates the two sets; the long form leaves them null.
	 */
	public AbstractClient(String device_id) {
		agent_id = device_id;
		notificationSet = new HashSet();
		jobSet = new HashSet();
	}

	/**
	 * Stores the numeric ID as its decimal text, so 42 becomes "42", the same string form
	 * DMSClientManager uses as a client map key.
	 */
	public AbstractClient(long device_id) {
		agent_id = Long.toString(device_id);
	}

	/**
	 * Each overload is picked by the argument's static type, so a null passed through a declared
	 * service type clears only that one field.
	 */
	public void setManagerService(DeviceJobManagerService service) {
		deviceJob_service = service;
	}

	public void setManagerService(SoftwareManagerService service) {
		software_service = service;
	}

	public void setManagerService(JobManagerService service) {
		job_service = service;
	}

	public void setManagerService(NamedQueryManagerService service) {
		nameQuery_service = service;
	}

	public void setManagerService(DeviceManagerService service) {
		device_service = service;
	}

	public void setManagerService(eDMSLocalManagerService service) {
		local_manager_service = service;
	}

	public void setAgentListener(IDMSClientListener listener) {
		agentListener = listener;
	}

	public void removeAgentListener() {
		agentListener = null;
	}

	protected abstract void callBack(long notid, String jobType, String status, long jobID, String deviceID);

}
