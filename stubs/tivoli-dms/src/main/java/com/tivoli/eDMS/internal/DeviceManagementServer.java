// Stand-in for the embedded device management server: devices and jobs kept in memory, the registered software also
// in a file.
package com.tivoli.eDMS.internal;

import com.tivoli.dms.api.Device;
import com.tivoli.dms.api.DeviceJobManagerService;
import com.tivoli.dms.api.DeviceManagerException;
import com.tivoli.dms.api.DeviceManagerService;
import com.tivoli.dms.api.Job;
import com.tivoli.dms.api.JobManagerService;
import com.tivoli.dms.api.NamedQueryManagerService;
import com.tivoli.dms.api.Query;
import com.tivoli.dms.api.Software;
import com.tivoli.dms.api.SoftwareManagerService;
import com.tivoli.eDMS.eDMSLocalManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.w3c.dom.Element;

/**
 * Devices connect through {@link #connect}, which records their inventory; jobs wait per device
 * until the device's agent takes them and reports them done, and then each registered completion
 * URL is called with notificationID, job_type, status, jobID and deviceID.
 */
public class DeviceManagementServer implements DeviceManagerService, JobManagerService, DeviceJobManagerService,
		SoftwareManagerService, NamedQueryManagerService, eDMSLocalManagerService {

	private long nextId = 1;
	private final Map devices = new LinkedHashMap(); // Long -> DeviceEntry
	private final Map software = new LinkedHashMap(); // Long -> Software
	private final Map jobs = new HashMap(); // Long -> Job
	private final Map completionURLs = new HashMap(); // "job/device" -> URL
	private final Map manifests = new HashMap(); // Long -> Attributes of the software's jar
	private final File store; // the registered software, kept across restarts; null: in memory only

	private static class DeviceEntry {
		Device device;
		Element inventory;
		List pendingJobs = new ArrayList(); // Long
	}

	public DeviceManagementServer() {
		this(null);
	}

	/** A server that keeps its registered software in the file, and starts with what the file holds. */
	public DeviceManagementServer(File store) {
		this.store = store;
		if (store == null || !store.isFile())
			return;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(store));
			try {
				nextId = in.readLong();
				software.putAll((Map) in.readObject());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			System.err.println("eDMS: the registered software could not be read from " + store + ": " + e);
		}
	}

	private void save() {
		if (store == null)
			return;
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(store));
			try {
				out.writeLong(nextId);
				out.writeObject(software);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			System.err.println("eDMS: the registered software could not be written to " + store + ": " + e);
		}
	}

	private synchronized long newId() {
		return nextId++;
	}

	// ---- devices, as the agent of a device reports itself

	/** Records a device (by name) and its latest inventory; returns its id. */
	public synchronized long connect(String deviceName, String deviceClass, Element inventory) {
		DeviceEntry entry = findDevice(deviceName);
		if (entry == null) {
			entry = new DeviceEntry();
			entry.device = new Device(newId(), deviceName, deviceClass);
			devices.put(new Long(entry.device.getDeviceID()), entry);
		}
		entry.inventory = inventory;
		return entry.device.getDeviceID();
	}

	/** The jobs waiting for the device, oldest first; they stay pending until reported done. */
	public synchronized Map pendingJobs(long deviceID) {
		Map result = new LinkedHashMap();
		DeviceEntry entry = (DeviceEntry) devices.get(new Long(deviceID));
		for (Iterator i = entry.pendingJobs.iterator(); i.hasNext();) {
			Long jobID = (Long) i.next();
			result.put(jobID, jobs.get(jobID));
		}
		return result;
	}

	/** The URL of a software entry, or null when there is no such entry. */
	public synchronized String getSoftwareURL(long softwareID) {
		Software s = (Software) software.get(new Long(softwareID));
		return s == null ? null : s.getSoftwareURL();
	}

	/** Ends a job on a device and calls its completion URL, if one was registered. */
	public void jobDone(long deviceID, long jobID, String status) {
		String url;
		Job job;
		synchronized (this) {
			DeviceEntry entry = (DeviceEntry) devices.get(new Long(deviceID));
			if (entry == null || !entry.pendingJobs.remove(new Long(jobID)))
				return;
			job = (Job) jobs.get(new Long(jobID));
			url = (String) completionURLs.remove(jobID + "/" + deviceID);
		}
		if (url != null)
			notify(url + "?notificationID=" + newId() + "&job_type=" + job.getJobType() + "&status=" + status + "&jobID="
					+ jobID + "&deviceID=" + deviceID);
	}

	private void notify(final String url) {
		// in its own thread: the listener may well be served by the same HTTP service as the agent
		new Thread("eDMS job notification") {
			public void run() {
				try {
					open(url).close();
				} catch (IOException e) {
					System.err.println("eDMS: job notification to " + url + " failed: " + e);
				}
			}
		}.start();
	}

	/** Opens the URL; an HTTP error's connection is closed, or it holds one of the HTTP service's threads until it times out. */
	private static InputStream open(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		try {
			return connection.getInputStream();
		} catch (IOException e) {
			if (connection instanceof HttpURLConnection)
				((HttpURLConnection) connection).disconnect();
			throw e;
		}
	}

	private DeviceEntry findDevice(String name) {
		for (Iterator i = devices.values().iterator(); i.hasNext();) {
			DeviceEntry entry = (DeviceEntry) i.next();
			if (entry.device.getDeviceName().equals(name))
				return entry;
		}
		return null;
	}

	private DeviceEntry getEntry(long deviceID) throws DeviceManagerException {
		DeviceEntry entry = (DeviceEntry) devices.get(new Long(deviceID));
		if (entry == null)
			throw new DeviceManagerException("No device " + deviceID);
		return entry;
	}

	public synchronized Device[] getDevicesFromQuery(Query query) {
		List result = new ArrayList();
		for (Iterator i = devices.values().iterator(); i.hasNext();) {
			Device device = ((DeviceEntry) i.next()).device;
			Map attributes = new HashMap();
			attributes.put("DEVICE_ID", String.valueOf(device.getDeviceID()));
			attributes.put("DEVICE_NAME", device.getDeviceName());
			attributes.put("DEVICE_CLASS", device.getDeviceClassName());
			if (query.matches(attributes))
				result.add(device);
		}
		return (Device[]) result.toArray(new Device[result.size()]);
	}

	public synchronized Device getDevice(long deviceID) throws DeviceManagerException {
		return getEntry(deviceID).device;
	}

	public synchronized Element getDeviceInventory(long deviceID) throws DeviceManagerException {
		DeviceEntry entry = getEntry(deviceID);
		if (entry.inventory == null)
			throw new DeviceManagerException("No inventory of device " + deviceID);
		return entry.inventory;
	}

	// ---- jobs

	public synchronized long createJob(Job job) throws DeviceManagerException {
		long[] targets = job.getDevicesForJob();
		for (int i = 0; i < targets.length; i++)
			getEntry(targets[i]);
		Long id = new Long(newId());
		jobs.put(id, job);
		for (int i = 0; i < targets.length; i++)
			getEntry(targets[i]).pendingJobs.add(id);
		return id.longValue();
	}

	public synchronized void registerForJobCompletion(long jobID, long deviceID, String url, Object context)
			throws DeviceManagerException {
		if (!getEntry(deviceID).pendingJobs.contains(new Long(jobID)))
			throw new DeviceManagerException("No job " + jobID + " for device " + deviceID);
		completionURLs.put(jobID + "/" + deviceID, url);
	}

	// ---- software

	public synchronized long createSoftware(Software entry, Object parms, Object files) {
		Software copy = new Software();
		copy.setSoftwareID(newId());
		copy.setSoftwareName(entry.getSoftwareName());
		copy.setSoftwareVersion(entry.getSoftwareVersion());
		copy.setSoftwareType(entry.getSoftwareType());
		copy.setSoftwareURL(entry.getSoftwareURL());
		software.put(new Long(copy.getSoftwareID()), copy);
		save();
		return copy.getSoftwareID();
	}

	public synchronized void deleteSoftware(long softwareID) throws DeviceManagerException {
		if (software.remove(new Long(softwareID)) == null)
			throw new DeviceManagerException("No software " + softwareID);
		manifests.remove(new Long(softwareID));
		save();
	}

	public synchronized Software[] getSoftwareFromQuery(Query query) {
		List result = new ArrayList();
		for (Iterator i = software.values().iterator(); i.hasNext();) {
			Software s = (Software) i.next();
			if (query.matches(attributes(s)))
				result.add(s);
		}
		return (Software[]) result.toArray(new Software[result.size()]);
	}

	public synchronized void deleteSoftware(Query query) {
		for (Iterator i = software.values().iterator(); i.hasNext();) {
			Software s = (Software) i.next();
			if (query.matches(attributes(s))) {
				i.remove();
				manifests.remove(new Long(s.getSoftwareID()));
			}
		}
		save();
	}

	public synchronized void refreshOSGiBundleCache() {
		manifests.clear();
	}

	private Map attributes(Software s) {
		Map attributes = new HashMap();
		attributes.put("SOFTWARE_ID", String.valueOf(s.getSoftwareID()));
		attributes.put("SOFTWARE_NAME", s.getSoftwareName());
		attributes.put("SOFTWARE_VERSION", s.getSoftwareVersion());
		attributes.put("SOFTWARE_TYPE", s.getSoftwareType());
		attributes.put("SOFTWARE_URL", s.getSoftwareURL());
		return attributes;
	}

	/**
	 * The given bundles, every bundle they require or import a package from, and the fragments of
	 * all of these, among the software that suits the device class: OSGi bundles for every class,
	 * native Win32 or Linux bundles for those classes only. The manifests are read from the
	 * software URLs; one that can't be read provides nothing.
	 */
	public synchronized long[] getBundleSoftwareIDsToLoad(HashMap props, long[] softwareIDs) throws DeviceManagerException {
		String deviceClass = (String) props.get("DeviceClass");
		Map candidates = new LinkedHashMap(); // Long -> Attributes
		for (Iterator i = software.values().iterator(); i.hasNext();) {
			Software s = (Software) i.next();
			String type = s.getSoftwareType();
			if ("OSGiBundle".equals(type) || ("Win32".equals(deviceClass) && "NativeWin32OSGiBundle".equals(type))
					|| ("Linux".equals(deviceClass) && "NativeLinux_x86OSGiBundle".equals(type)))
				candidates.put(new Long(s.getSoftwareID()), null);
		}
		Set result = new LinkedHashSet();
		List work = new ArrayList();
		for (int i = 0; i < softwareIDs.length; i++) {
			if (!candidates.containsKey(new Long(softwareIDs[i])))
				throw new DeviceManagerException("No software " + softwareIDs[i] + " for device class " + deviceClass);
			work.add(new Long(softwareIDs[i]));
		}
		while (!work.isEmpty()) {
			Long id = (Long) work.remove(0);
			if (!result.add(id))
				continue;
			Attributes headers = manifest(id);
			List names = headerValues(headers.getValue("Require-Bundle"));
			for (Iterator i = names.iterator(); i.hasNext();)
				addProvider(candidates, "Bundle-SymbolicName", (String) i.next(), work);
			List packages = headerValues(headers.getValue("Import-Package"));
			for (Iterator i = packages.iterator(); i.hasNext();)
				addProvider(candidates, "Export-Package", (String) i.next(), work);
			if (work.isEmpty()) {
				// fragments of the bundles found so far
				for (Iterator i = candidates.keySet().iterator(); i.hasNext();) {
					Long candidate = (Long) i.next();
					List host = headerValues(manifest(candidate).getValue("Fragment-Host"));
					if (!result.contains(candidate) && !host.isEmpty() && containsBundle(result, (String) host.get(0)))
						work.add(candidate);
				}
			}
		}
		long[] ids = new long[result.size()];
		int n = 0;
		for (Iterator i = result.iterator(); i.hasNext();)
			ids[n++] = ((Long) i.next()).longValue();
		return ids;
	}

	private void addProvider(Map candidates, String header, String name, List work) throws DeviceManagerException {
		for (Iterator i = candidates.keySet().iterator(); i.hasNext();) {
			Long candidate = (Long) i.next();
			if (headerValues(manifest(candidate).getValue(header)).contains(name)) {
				work.add(candidate);
				return;
			}
		}
	}

	private boolean containsBundle(Set ids, String symbolicName) throws DeviceManagerException {
		for (Iterator i = ids.iterator(); i.hasNext();) {
			if (headerValues(manifest((Long) i.next()).getValue("Bundle-SymbolicName")).contains(symbolicName))
				return true;
		}
		return false;
	}

	private Attributes manifest(Long id) throws DeviceManagerException {
		Attributes headers = (Attributes) manifests.get(id);
		if (headers == null) {
			String url = ((Software) software.get(id)).getSoftwareURL();
			try {
				InputStream in = open(url);
				try {
					Manifest manifest = new JarInputStream(in).getManifest();
					headers = manifest == null ? new Attributes() : manifest.getMainAttributes();
				} finally {
					in.close();
				}
			} catch (IOException e) {
				return new Attributes(); // a bundle that cannot be read provides nothing, and is asked again next time
			}
			manifests.put(id, headers);
		}
		return headers;
	}

	/** The names in a manifest header: each clause up to its first ';', quotes respected. */
	static List headerValues(String header) {
		List values = new ArrayList();
		if (header == null)
			return values;
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i <= header.length(); i++) {
			char c = i < header.length() ? header.charAt(i) : ',';
			if (c == '"')
				quoted = !quoted;
			else if (c == ',' && !quoted) {
				String clause = header.substring(start, i);
				int semicolon = clause.indexOf(';');
				values.add((semicolon < 0 ? clause : clause.substring(0, semicolon)).trim());
				start = i + 1;
			}
		}
		return values;
	}
}
