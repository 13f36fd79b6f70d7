package com.ibm.pvc.tools.bde.dms;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.platform.PlatformMessages;
import com.tivoli.dms.api.Device;
import com.tivoli.dms.api.DeviceManagerException;
import com.tivoli.dms.api.Job;
import com.tivoli.dms.api.Query;
import com.tivoli.dms.api.QueryClause;
import com.tivoli.dms.api.QueryExpression;
import com.tivoli.dms.api.Software;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds DMS queries and jobs for bundle install and removal on behalf of this server. Remote and
 * DMS failures are logged and not rethrown, so callers see null, 0 or a partly finished operation
 * instead of an exception.
 */
public class ServerClient extends AbstractClient {

	public ServerClient(String serverId) {
		super(serverId);
	
	}

	/**
	 * Get all the software packages in the database.
	 */
	private Software[] getSoftwares() {
		// The value "*" on SOFTWARE_NAME matches every software entry. The method returns null
		// when the query fails.
		Query _query = new Query();
		QueryClause _clause = new QueryClause();
		_clause.setAttribute("SOFTWARE_NAME");
		_clause.setOperator("=");
		_clause.setValue("*");
		_query.setQueryClause(_clause);
		try {
			return software_service.getSoftwareFromQuery(_query);
		} catch (RemoteException _ex) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), _ex);
		} catch (DeviceManagerException _ex) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), _ex);
		}
		return null;
	}

	/**
	 * Get the DMS Devices from a list of Device Names.
	 */
	private Device[] getDevicesFromNames(String[] deviceNames) {
		Query _query = new Query();
		// There is one clause per device name, and the clauses are joined with OR, so a device is
		// returned if it matches any of the names. The method returns null when the query fails.
		ArrayList _clauseList = new ArrayList();
		for (int i = 0; i < deviceNames.length; i++) {
			QueryClause _clause = new QueryClause();
			_clause.setAttribute("DEVICE_NAME");
			_clause.setOperator("=");
			_clause.setValue(deviceNames[i]);
			_clauseList.add(_clause);
		}
		QueryExpression _expression = new QueryExpression();
		_expression.setQueryClauses((QueryClause[]) _clauseList.toArray(new QueryClause[deviceNames.length]));
		_expression.setCondition("OR");
		_query.setQueryExpression(_expression);
		try {
			return device_service.getDevicesFromQuery(_query);
		} catch (RemoteException _ex) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), _ex);
		} catch (DeviceManagerException _ex) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), _ex);
		}
		return null;
	}

	/**
	 * Get the device IDs of the DMS devices from a list of device names.
	 */
	private long[] getDeviceIDsFromNames(String[] deviceNames) {
		Device[] _devices = getDevicesFromNames(deviceNames);
		long[] deviceIds = new long[_devices.length];
		for (int i = 0; i < _devices.length; i++) {
			deviceIds[i] = _devices[i].getDeviceID();
		}
		return deviceIds;
	}
	
	/**
	 * Remove a bundle from a set of OSGi connectors. Do this by creating a
	 * DMS job for each OSGi connector.
	 */
	public void removeBundle(String bundleName, String version, String[] deviceNames) {
		Device[] devices = getDevicesFromNames(deviceNames);
		if (devices == null) {
			return;
		}
		// The bundle is identified as "name:version", for example "org.sample:1.0.0".
		StringBuffer _bundleNameAndVersion = new StringBuffer(bundleName);
		_bundleNameAndVersion.append(":");
		_bundleNameAndVersion.append(version);
		// One job is created per device, using that device's own class name, so devices of
		// different classes can be targeted. A failure for one device is logged and the loop moves
		// on to the next.
		for (int i = 0; i < devices.length; i++) {
			Job _job = new Job();
			// Set the device classname to be the same as the device that runs this job.
			_job.setDeviceClassName(devices[i].getDeviceClassName());
			_job.setJobType("SW_REMOVAL");
			_job.setJobDescription(PlatformMessages.getString("DMS.ServerClient.JobDescription.SoftwareRemovalJobTypeFromServer") + agent_id);
			HashMap _jobParams = new HashMap();
			// The "Action" job parameter determines whether we are installing or uninstalling a bundle.
			_jobParams.put("Action", "Uninstall");
			_jobParams.put("BundlesFromTextBox", _bundleNameAndVersion.toString());
			_job.setJobParmsMap(_jobParams);
			_job.setDevicesForJob(new long[]{devices[i].getDeviceID()});
			try {
				// Completion is registered only after createJob has returned an id. If createJob
				// throws, nothing is registered for that device.
				long _jobId = job_service.createJob(_job);
				deviceJob_service.registerForJobCompletion(_jobId, devices[i].getDeviceID(), DMSClientManager.getServletURL(), null);
			} catch (RemoteException _ex) {
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), _ex);
			} catch (DeviceManagerException _ex) {
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), _ex);
			}
		}
	}
	/**
	 * Remove a bundle from a set of OSGi connectors with a single DMS job.
	 */
	public void removeBundle(String bundleName, String version, long[] deviceIds) {
		StringBuffer _bundleNameAndVersion = new StringBuffer(bundleName);
		_bundleNameAndVersion.append(":");
		_bundleNameAndVersion.append(version);
		
		// A single job covers every device in deviceIds, so all of them must be OSGi connectors.
		Job _job = new Job();
		// This job must be executed against OSGi connectors.
		_job.setDeviceClassName("OSGi");
		_job.setJobType("SW_REMOVAL");
		_job.setJobDescription(PlatformMessages.getString("DMS.ServerClient.JobDescription.SoftwareRemovalJobType") + agent_id);
		HashMap _jobParams = new HashMap();
		// The "Action" job parameter determines whether we are installing or uninstalling a bundle.
		_jobParams.put("Action", "Uninstall");
		_jobParams.put("BundlesFromTextBox", _bundleNameAndVersion.toString());
		_job.setJobParmsMap(_jobParams);
		//The device ids of ALL the devices that the job will be executed against must be passed in.
		_job.setDevicesForJob(deviceIds);
		try {
			// The one job id is registered for each device in turn. An exception partway through
			// leaves the remaining devices unregistered.
			long _jobId = job_service.createJob(_job);
			//The jobId is associated to each device
			for (int i = 0; i < deviceIds.length; i++) {
				deviceJob_service.registerForJobCompletion(_jobId, deviceIds[i], DMSClientManager.getServletURL(), null);
			}
		} catch (RemoteException _exc) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), _exc);
		} catch (DeviceManagerException _ex) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), _ex);
		}
		
	}
	/**
	 * Install a bundle from the DMS SME (software management extension) to a set of OSGi connectors.
	 */
	public void installBundleJob(long softwareId, long[] deviceIds) {
		Job _job = new Job();
		// This job must be executed against OSGi connectors.
		_job.setDeviceClassName("OSGi");
		_job.setJobType("SW_DIST");
		_job.setJobDescription(PlatformMessages.getString("DMS.ServerClient.JobDescription.InstallBundleJobFrom") + agent_id);
		HashMap _jobParams = new HashMap();
		// The software id is sent as a decimal string, for example 42 becomes "42".
		_jobParams.put("DMS__ID_OF_SOFTWARE_PACKAGE", Long.toString(softwareId));
		// This is to tell the connector that it needs to start the module after installing it.
		_jobParams.put("AutoStart", "TRUE");
		_job.setJobParmsMap(_jobParams);
		//The device ids of ALL the devices that the job will be executed against must be passed in.
		_job.setDevicesForJob(deviceIds);
		try {
			long _jobId = job_service.createJob(_job);
			//The jobId is associated to each device
			for (int i = 0; i < deviceIds.length; i++) {
				deviceJob_service.registerForJobCompletion(_jobId, deviceIds[i], DMSClientManager.getServletURL(), null);
			}
		} catch (RemoteException _exc) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), _exc);
		} catch (DeviceManagerException _ex) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), _ex);
		}
	}
	/**
	 * Install a bundle from the DMS SME (software management extension) to a set of OSGi connectors.
	 */
	public void installBundleJob(long softwareId, String[] deviceNames) {
		Device[] _devices = getDevicesFromNames(deviceNames);
		if (_devices == null) {
			return;
		}
		for (int i = 0; i < _devices.length; i++) {
			// The try sits inside the loop, so a failure on one device does not stop jobs for the
			// devices after it.
			try {
				Job _job = new Job();
				// Set the device classname to be the same as the device that runs this job.
				_job.setDeviceClassName(_devices[i].getDeviceClassName());
				_job.setJobType("SW_DIST");
				_job.setJobDescription(PlatformMessages.getString("DMS.ServerClient.JobDescription.InstallBundleJobFromServer") + agent_id);
				HashMap _jobParams = new HashMap();
				_jobParams.put("DMS__ID_OF_SOFTWARE_PACKAGE", Long.toString(softwareId));
				_jobParams.put("AutoStart", "TRUE");
				_job.setJobParmsMap(_jobParams);
				_job.setDevicesForJob(new long[]{_devices[i].getDeviceID()});
				long _jobId = job_service.createJob(_job);
				deviceJob_service.registerForJobCompletion(_jobId, _devices[i].getDeviceID(), DMSClientManager.getServletURL(), null);
			} catch (RemoteException _ex) {
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), _ex);
			} catch (DeviceManagerException _ex) {
				BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), _ex);
			}
		}
	}

	/**
	 * Create a bundle in the DMS SME (software management extension). When a bundle is created, a SoftwareID is returned
	 */
	public long createBundle(String bundleName, String version, String bundleUrl) {
		try {
			// Looks for existing entries with the same name AND version before a new one is
			// created.
			Query _query = new Query();
			QueryClause _clause1 = new QueryClause();
			_clause1.setAttribute("SOFTWARE_NAME");
			_clause1.setOperator("=");
			_clause1.setValue(bundleName);
			QueryClause _clause2 = new QueryClause();
			_clause2.setAttribute("SOFTWARE_VERSION");
			_clause2.setOperator("=");
			_clause2.setValue(version);
			QueryExpression _expression = new QueryExpression();
			_expression.setQueryClauses(new QueryClause[] { _clause1, _clause2 });
			_expression.setCondition("AND");
			_query.setQueryExpression(_expression);
			Software[] _softwares = software_service.getSoftwareFromQuery(_query);
			if (_softwares != null && _softwares.length > 0) {
				for (int i = 0; i < _softwares.length; i++) {
					// The URL comparison ignores case. Entries checked before a match have already
					// been deleted, and entries after a match are kept.
					if (_softwares[i].getSoftwareURL().equalsIgnoreCase(bundleUrl)) {
						return _softwares[i].getSoftwareID();
					}
					// An entry with the same name and version but a different URL is removed, so
					// the new entry below replaces it.
					software_service.deleteSoftware(_softwares[i].getSoftwareID());
				}
			}
			Software _software = new Software();
			_software.setSoftwareName(bundleName);
			_software.setSoftwareType("OSGiBundle");
			_software.setSoftwareVersion(version);
			_software.setSoftwareURL(bundleUrl);
			return software_service.createSoftware(_software, null, null);
		} catch (RemoteException _ex) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), _ex);
		} catch (DeviceManagerException _ex) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), _ex);
		}
		// 0 is returned when either the lookup or the creation failed.
		return 0l;
	}

	/**
	 * Creates an entry from the URL alone, with no name, no version and no check for an existing
	 * entry. It returns 0 on failure.
	 */
	public long createBundle(String bundleUrl){
		Software _software = new Software();
		_software.setSoftwareType("OSGiBundle");
		_software.setSoftwareURL(bundleUrl);
		try{
			return software_service.createSoftware(_software, null, null);
		}catch (RemoteException _ex) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), _ex);
		} catch (DeviceManagerException _ex) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), _ex);
		}
		return 0l;
	}

	public void deleteBundle(long softwareID){
		try{
			software_service.deleteSoftware(softwareID);
		}catch (RemoteException _ex) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), _ex);
		} catch (DeviceManagerException _ex) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), _ex);
		}
	}

	protected void callBack(long jobId, String jobtype, String status, long deviceId, String deviceName) {
		// Only software distribution completions notify the listener. Removal completions and the
		// job, status and device arguments are ignored here.
		if ("SW_DIST".equals(jobtype)) {
			agentListener.processChange(true, 0l, "SW_DIST");
		} 	
	}
}
