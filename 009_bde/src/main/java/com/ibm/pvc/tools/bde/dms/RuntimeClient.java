/*
 * Stands in for one managed device on a device management server. It finds the device by the name
 * held in agent_id and submits bundle-control and inventory jobs for it. For each job it registers
 * the servlet URL for completion, so results come back through callBack. It also reads the
 * device's stored inventory XML and turns it into property entries or Bundle, Package and Service
 * objects. The device_service, job_service, deviceJob_service, agent_id and agentListener members
 * are inherited from AbstractClient.
 */
package com.ibm.pvc.tools.bde.dms;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.runtime.Bundle;
import com.ibm.pvc.tools.bde.runtime.PropertyEntry;
import com.ibm.pvc.tools.bde.runtime.Service;
import com.tivoli.dms.api.Device;
import com.tivoli.dms.api.DeviceManagerException;
import com.tivoli.dms.api.Job;
import com.tivoli.dms.api.Query;
import com.tivoli.dms.api.QueryClause;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RuntimeClient extends AbstractClient {
	/**
	 * Cached device. While it is null, every getDevice call runs a new name query against the
	 * server.
	 */
	private Device device = null;

	public RuntimeClient(long id) {
		super(id);
	}

	public RuntimeClient(String name) {
		super(name);
	}
	
	/**
	 * Returns the cached device, or else looks it up by agent_id. The result is null when the
	 * query fails or matches nothing, so callers must check it.
	 */
	private Device getDevice(){
		if(device == null)
			return getDeviceFromName(agent_id);
		else
			return device;
	}

	/**
	 * Queries for DEVICE_NAME equal to the given name. Remote and device-manager errors are logged
	 * and leave tmp null, so the method returns null. If several devices match, the first one in
	 * the returned array is used.
	 */
	private Device getDeviceFromName(String name) {
		Query query = new Query();
		QueryClause clause = new QueryClause();
		clause.setAttribute("DEVICE_NAME"); 
		clause.setOperator  ("=");
		clause.setValue     (name);
		query.setQueryClause(clause);
		Device[] tmp = null;
		try {
			tmp = device_service.getDevicesFromQuery(query);
		} catch (RemoteException re) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), re);
		} catch (DeviceManagerException dme) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), dme);
		}

		if(tmp != null && tmp.length > 0){
			return tmp[0];
		}
		else
			return null;
	}
	
	/**
	 * Submits a BundleControl job for one bundle on this device. The action string is passed
	 * through unchanged as the Action parameter. When no device is found, the method returns
	 * without logging anything.
	 */
	public void bundleJob(String name, String version, String action){
		try {
			Device device = getDevice();
		    
			if (device == null)
				return;
			// The job names the bundle as name:version; for example, name org.foo and version
			// 1.0.0 give "org.foo:1.0.0".
			StringBuffer bundleID = new StringBuffer(name);
			bundleID.append(":");
			bundleID.append(version);

		    Job job = new Job();
		    job.setDeviceClassName(device.getDeviceClassName());
			job.setJobType        ("BundleControl");
	
			HashMap map = new HashMap();
			map.put      ("Action",           action);
			map.put      ("BundlesFromTextBox", bundleID.toString());
			job.setJobParmsMap(map);
			long devices[] = new long[1];
			devices[0] = device.getDeviceID();
			job.setDevicesForJob(devices);
			// The completion callback is registered only after createJob returns an id. If
			// createJob throws, no registration happens and the error is logged below.
			long jobID = job_service.createJob(job);
			deviceJob_service.registerForJobCompletion( jobID, 
														device.getDeviceID(),          
														DMSClientManager.getServletURL(), 
														null 
													  );
		} catch (RemoteException re) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), re);
		} catch (DeviceManagerException dme) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), dme);
		}
	}

	/**
	 * Builds a flat list of labelled PropertyEntry objects from the SYNCDM_DEVINFO and
	 * SYNCDM_DEVDETAIL sections of the device inventory. Tag names are matched without regard to
	 * case, and tags not listed here are skipped. When an exception is caught and logged, the
	 * entries gathered so far are still returned.
	 */
	public List getRuntimeProperties() {
		List bundleProperties = new ArrayList();
		try {
			Device device = getDevice();
			
			Element deviceInventory = device_service.getDeviceInventory(device.getDeviceID());

			Node sync1 = deviceInventory.getElementsByTagName("SYNCDM_DEVINFO").item(0);
			// When the section exists, the code goes one wrapper level down: it scans the children
			// of the section's first child. When the section is absent, getElementsByTagName
			// yields an empty list, so the loop runs zero times.
			NodeList syncdm_devinfo = (sync1 != null) ? sync1.getFirstChild().getChildNodes() : deviceInventory.getElementsByTagName("SYNCDM_DEVINFO");

			for(int i = 0; i < syncdm_devinfo.getLength(); i++) {
				PropertyEntry entry = null;
				if(syncdm_devinfo.item(i).getNodeName().equalsIgnoreCase("DMV"))
					entry = new PropertyEntry("Device management version", syncdm_devinfo.item(i).getFirstChild().getNodeValue());	
					
				if(syncdm_devinfo.item(i).getNodeName().equalsIgnoreCase("MODEL"))
					entry = new PropertyEntry("Model", syncdm_devinfo.item(i).getFirstChild().getNodeValue());	
					
				if(syncdm_devinfo.item(i).getNodeName().equalsIgnoreCase("LANG"))
					entry = new PropertyEntry("Language", syncdm_devinfo.item(i).getFirstChild().getNodeValue());	
					
				if(syncdm_devinfo.item(i).getNodeName().equalsIgnoreCase("MANUFACTURER"))
					entry = new PropertyEntry("Manufacturer", syncdm_devinfo.item(i).getFirstChild().getNodeValue());	
					
				if(syncdm_devinfo.item(i).getNodeName().equalsIgnoreCase("DEVID"))
					entry = new PropertyEntry("Device ID", syncdm_devinfo.item(i).getFirstChild().getNodeValue());	
					
				// An entry stays null when a tag matched none of the names above, so unknown tags
				// add nothing to the list.
				if(entry != null)	
					bundleProperties.add(entry);
			}

			Node sync2 = deviceInventory.getElementsByTagName("SYNCDM_DEVDETAIL").item(0);
			// This uses the same one-level unwrapping as the SYNCDM_DEVINFO section above.
			NodeList syncdm_devdetail = (sync2 != null) ? sync2.getFirstChild().getChildNodes() : deviceInventory.getElementsByTagName("SYNCDM_DEVDETAIL");
			for(int i = 0; i < syncdm_devdetail.getLength(); i++) {
				PropertyEntry entry = null;
				if(syncdm_devdetail.item(i).getNodeName().equalsIgnoreCase("OEM"))
					entry = new PropertyEntry("OEM", syncdm_devdetail.item(i).getFirstChild().getNodeValue());
				
				if(syncdm_devdetail.item(i).getNodeName().equalsIgnoreCase("URI_MAXTOTLEN"))
					entry = new PropertyEntry("URI maximum length", syncdm_devdetail.item(i).getFirstChild().getNodeValue());

				if(syncdm_devdetail.item(i).getNodeName().equalsIgnoreCase("LRGOBJ"))
					entry = new PropertyEntry("Large object enabled", syncdm_devdetail.item(i).getFirstChild().getNodeValue());

				if(syncdm_devdetail.item(i).getNodeName().equalsIgnoreCase("HWV"))
					entry = new PropertyEntry("Hardware version", syncdm_devdetail.item(i).getFirstChild().getNodeValue());

				if(syncdm_devdetail.item(i).getNodeName().equalsIgnoreCase("URI_MAXDEPTH"))
					entry = new PropertyEntry("URI maximum depth", syncdm_devdetail.item(i).getFirstChild().getNodeValue());

				if(syncdm_devdetail.item(i).getNodeName().equalsIgnoreCase("URI_MAXSEGLEN"))
					entry = new PropertyEntry("URI maximum segment length", syncdm_devdetail.item(i).getFirstChild().getNodeValue());

				if(syncdm_devdetail.item(i).getNodeName().equalsIgnoreCase("FWV"))
					entry = new PropertyEntry("Firmware version", syncdm_devdetail.item(i).getFirstChild().getNodeValue());

				if(syncdm_devdetail.item(i).getNodeName().equalsIgnoreCase("DEVTYP"))
					entry = new PropertyEntry("Device type", syncdm_devdetail.item(i).getFirstChild().getNodeValue());

				if(syncdm_devdetail.item(i).getNodeName().equalsIgnoreCase("SWV"))
					entry = new PropertyEntry("Software version", syncdm_devdetail.item(i).getFirstChild().getNodeValue());
				
				if(entry != null)	
					bundleProperties.add(entry);
			}

		} catch (NumberFormatException nfe){
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0014E"), nfe);
		} catch (RemoteException re){
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), re);
		} catch (DeviceManagerException dme) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), dme);
		}
		return bundleProperties;
	}

	/**
	 * Returns one mixed list. All bundles come first, then all packages, then all services, each
	 * taken from its own OSGI_*_ADVANCED inventory section. Callers must tell the entries apart by
	 * type.
	 */
	public List getRuntimeInfo() {
		List list = new ArrayList();
		try {
			Device device = getDevice();
			
			Element deviceInventory = device_service.getDeviceInventory(device.getDeviceID());
			
			Node bundles = deviceInventory.getElementsByTagName("OSGI_BUNDLE_ADVANCED").item(0);
			// Unlike the SYNCDM sections, bundle entries are the direct children of the section
			// element, with no wrapper level skipped.
			NodeList theBundles = (bundles != null) ? bundles.getChildNodes() : deviceInventory.getElementsByTagName("OSGI_BUNDLE_ADVANCED");
			String currName = null, currVersion = null, currState = null;
			for(int i = 0; i < theBundles.getLength(); i++) {
				NodeList theItems = theBundles.item(i).getChildNodes();
				List bundleProperties = new ArrayList();
				String name = null, version = null, state = null;
				
				for(int j = 0; j < theItems.getLength(); j++) {
					if(theItems.item(j).getNodeName().equalsIgnoreCase("Name"))
						name = theItems.item(j).getFirstChild().getNodeValue();
							
					if(theItems.item(j).getNodeName().equalsIgnoreCase("Version"))
						version = theItems.item(j).getFirstChild().getNodeValue();
							
					if(theItems.item(j).getNodeName().equalsIgnoreCase("Bundle_State"))
						state = theItems.item(j).getFirstChild().getNodeValue();
							
					// Every child is kept as a raw property under its own tag name, including
					// Name, Version and Bundle_State.
					bundleProperties.add(new PropertyEntry(theItems.item(j).getNodeName(), theItems.item(j).getFirstChild().getNodeValue()));
				}
				// A bundle needs both a name and a version to be listed. Its state may stay null
				// if no Bundle_State child was present.
				if(name != null && version != null) {
					Bundle newBundle = new Bundle(name, version, state);
					newBundle.setProperties(bundleProperties);
					list.add(newBundle);
				}
			}
			
			Node packages = deviceInventory.getElementsByTagName("OSGI_PACKAGES_ADVANCED").item(0);
			NodeList thePackages = (packages != null) ? packages.getChildNodes() : deviceInventory.getElementsByTagName("OSGI_PACKAGES_ADVANCED");
			for(int i = 0; i < thePackages.getLength(); i++) {
				NodeList theItems = thePackages.item(i).getChildNodes();
				String packageName = null, packageVersion = null;
				for(int j = 0; j < theItems.getLength(); j++) {
					if(theItems.item(j).getNodeName().equalsIgnoreCase("Name"))
						packageName = theItems.item(j).getFirstChild().getNodeValue();
						
					if(theItems.item(j).getNodeName().equalsIgnoreCase("Version"))
						packageVersion = theItems.item(j).getFirstChild().getNodeValue();
				}
				// Only a name is required for a package, so packageVersion may be null.
				if(packageName != null) {
					com.ibm.pvc.tools.bde.runtime.Package thePackage = new com.ibm.pvc.tools.bde.runtime.Package(packageName, packageVersion);
					list.add(thePackage);
				}
			}
			
			Node services = deviceInventory.getElementsByTagName("OSGI_SERVICES_ADVANCED").item(0);
			NodeList theServices = (services != null) ? services.getChildNodes() : deviceInventory.getElementsByTagName("OSGI_SERVICES_ADVANCED");
			for(int i = 0; i < theServices.getLength(); i++) {
				NodeList theItems = theServices.item(i).getChildNodes();
				String serviceName = null;
				
				for(int j = 0; j < theItems.getLength(); j++) {
					if(theItems.item(j).getNodeName().equalsIgnoreCase("Name"))
						serviceName = theItems.item(j).getFirstChild().getNodeValue();
				}
				// A service is listed only when it has a Name child. Its other children are not
				// kept.
				if(serviceName != null) {
					Service service = new Service(serviceName);
					list.add(service);
				}
			}
			
		} catch (NumberFormatException nfe){
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0014E"), nfe);
		} catch (RemoteException re){
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), re);
		} catch (DeviceManagerException dme) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), dme);
		}
		return list;
	}

	/**
	 * Submits an INVENTORY job that asks for configuration, hardware and software scans of the
	 * device. Completion is reported to the servlet URL.
	 */
	public void inventoryJob(){
		Device device = getDevice();
		if (device == null)
			return;

		Job job = new Job();
		job.setDeviceClassName(device.getDeviceClassName());
		job.setJobType("INVENTORY");
		long devices[] = new long[1];
		devices[0] = device.getDeviceID();
		job.setDevicesForJob(devices);

		HashMap jobParmsMap = new HashMap();
		jobParmsMap.put("DMS__INV_SCAN_TYPE_PARM", "Configuration,Hardware,Software");
		job.setJobParmsMap(jobParmsMap);
		try {
			long jobID = job_service.createJob(job);
			deviceJob_service.registerForJobCompletion( jobID, 
														device.getDeviceID(),          
														DMSClientManager.getServletURL(), 
														null 
														);
		} catch (RemoteException re){
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0009E"), re);
		} catch (DeviceManagerException dme) {
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0011E"), dme);
		}
	}
	
	/**
	 * Only a status of OK, matched without regard to case, notifies the agent listener. It passes
	 * true, 0L and the job description. The job id, return code and error message are not used,
	 * and any other status is dropped silently.
	 */
	protected void callBack(long job, String jobDescription, String status, long returnCode, String error_msg) {
		if(status.equalsIgnoreCase("OK")) {
			agentListener.processChange(true, 0L, jobDescription);			
		}
	}
}
