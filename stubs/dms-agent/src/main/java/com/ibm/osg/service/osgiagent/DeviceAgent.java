// Stand-in for the runtime's device management agent: reports the framework and runs the server's jobs on it.
package com.ibm.osg.service.osgiagent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.ExportedPackage;
import org.osgi.service.packageadmin.PackageAdmin;
import org.osgi.service.packageadmin.RequiredBundle;

/**
 * One session posts the inventory to the server, runs the jobs it answers with (bundle control,
 * software distribution and removal, inventory) and posts the results with the new inventory, until
 * no job is left.
 */
public class DeviceAgent {

	private static final String[] STATES = { "UNINSTALLED", "INSTALLED", "RESOLVED", "STARTING", "STOPPING", "ACTIVE" };

	private final BundleContext context;
	private final String deviceName;
	private String serverURL;
	private String serverAddress;
	private String status = "Idle";
	private boolean running;
	private boolean again;

	public DeviceAgent(BundleContext context, String deviceName) {
		this.context = context;
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public synchronized String getStatus() {
		return running ? "Refreshing" : status;
	}

	/** The server to connect to, e.g. host:port and dmserver/SyncMLDMServlet. */
	public synchronized void setServer(String address, String path) {
		serverURL = "http://" + address + "/" + path;
		serverAddress = address;
	}

	/** The server's host:port, which names it in the tree's access control lists; null while none is set. */
	public synchronized String getServerAddress() {
		return serverAddress;
	}

	/**
	 * Starts a session in the background; while one runs, it runs once more after it, for the jobs
	 * made meanwhile. False when no server is set.
	 */
	public synchronized boolean connect() {
		if (serverURL == null)
			return false;
		again = running;
		if (!running) {
			running = true;
			new Thread("device agent session") {
				public void run() {
					String result;
					boolean more = true;
					while (more) {
						result = "Connected";
						try {
							session();
						} catch (IOException e) {
							result = "Failed: " + e;
						}
						synchronized (DeviceAgent.this) {
							status = result;
							more = again;
							again = false;
							running = more;
						}
					}
				}
			}.start();
		}
		return true;
	}

	void session() throws IOException {
		List results = new ArrayList();
		for (int round = 0; round < 10; round++) {
			List jobs = post(results);
			if (jobs.isEmpty())
				return;
			results.clear();
			for (Iterator i = jobs.iterator(); i.hasNext();) {
				String[] job = (String[]) i.next();
				results.add(job[0] + ":" + (run(job[1], parameters(job[2])) ? "OK" : "FAILED"));
			}
		}
	}

	private List post(List results) throws IOException {
		StringBuffer body = new StringBuffer("device=").append(URLEncoder.encode(deviceName, "UTF-8")).append("&class=OSGi&inventory=")
				.append(URLEncoder.encode(inventory(), "UTF-8"));
		for (Iterator i = results.iterator(); i.hasNext();)
			body.append("&result=").append(URLEncoder.encode((String) i.next(), "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL(serverURL).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		Writer out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
		out.write(body.toString());
		out.close();
		List jobs = new ArrayList();
		BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (line.length() > 0)
				jobs.add((line + "\t\t").split("\t", 3));
		}
		in.close();
		return jobs;
	}

	private static Map parameters(String encoded) throws IOException {
		Map map = new HashMap();
		String[] pairs = encoded.trim().split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	/** Runs one job; true when it succeeded. */
	boolean run(String type, Map parms) {
		try {
			if ("SW_DIST".equals(type)) {
				String url = (String) parms.get("SoftwareURL");
				Bundle bundle = context.installBundle(url);
				if ("TRUE".equalsIgnoreCase((String) parms.get("AutoStart")))
					bundle.start();
			} else if ("BundleControl".equals(type) || "SW_REMOVAL".equals(type)) {
				Bundle bundle = find((String) parms.get("BundlesFromTextBox"));
				String action = (String) parms.get("Action");
				if (bundle == null)
					return false;
				if ("Start".equals(action))
					bundle.start();
				else if ("Stop".equals(action))
					bundle.stop();
				else if ("Uninstall".equals(action))
					bundle.uninstall();
				else if ("UninstallDeep".equals(action))
					uninstallDeep(bundle);
				else
					return false;
			} else if (!"INVENTORY".equals(type)) {
				return false;
			}
			return true;
		} catch (BundleException e) {
			return false;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** The bundle named "symbolic name:version". */
	private Bundle find(String nameAndVersion) {
		Bundle[] bundles = context.getBundles();
		for (int i = 0; nameAndVersion != null && i < bundles.length; i++) {
			if (nameAndVersion.equals(bundles[i].getSymbolicName() + ":" + bundles[i].getHeaders().get(Constants.BUNDLE_VERSION)))
				return bundles[i];
		}
		return null;
	}

	/** Uninstalls the bundle and every bundle that uses its packages or requires it, and so on. */
	private void uninstallDeep(Bundle bundle) throws BundleException {
		PackageAdmin admin = packageAdmin();
		Set done = new HashSet();
		List work = new ArrayList();
		work.add(bundle);
		while (!work.isEmpty()) {
			Bundle next = (Bundle) work.remove(0);
			if (!done.add(next))
				continue;
			ExportedPackage[] exported = admin.getExportedPackages(next);
			for (int i = 0; exported != null && i < exported.length; i++) {
				Bundle[] importers = exported[i].getImportingBundles();
				for (int j = 0; importers != null && j < importers.length; j++)
					work.add(importers[j]);
			}
			RequiredBundle[] required = admin.getRequiredBundles(next.getSymbolicName());
			for (int i = 0; required != null && i < required.length; i++) {
				Bundle[] requiring = required[i].getRequiringBundles();
				for (int j = 0; requiring != null && j < requiring.length; j++)
					work.add(requiring[j]);
			}
		}
		done.remove(context.getBundle(0));
		for (Iterator i = done.iterator(); i.hasNext();)
			((Bundle) i.next()).uninstall();
		admin.refreshPackages(null);
	}

	private PackageAdmin packageAdmin() {
		return (PackageAdmin) context.getService(context.getServiceReference(PackageAdmin.class.getName()));
	}

	/** The device, bundles, exported packages and services, as the server keeps them. */
	String inventory() {
		StringBuffer xml = new StringBuffer("<Inventory><SYNCDM_DEVINFO><Item>");
		item(xml, "DEVID", deviceName);
		item(xml, "MANUFACTURER", context.getProperty(Constants.FRAMEWORK_VENDOR));
		item(xml, "MODEL", "OSGi " + context.getProperty(Constants.FRAMEWORK_VERSION));
		item(xml, "DMV", "1.0");
		item(xml, "LANG", context.getProperty(Constants.FRAMEWORK_LANGUAGE));
		xml.append("</Item></SYNCDM_DEVINFO><SYNCDM_DEVDETAIL><Item>");
		item(xml, "DEVTYP", "OSGi");
		item(xml, "OEM", context.getProperty(Constants.FRAMEWORK_VENDOR));
		item(xml, "FWV", context.getProperty(Constants.FRAMEWORK_VERSION));
		item(xml, "SWV", System.getProperty("java.version"));
		item(xml, "HWV", context.getProperty(Constants.FRAMEWORK_PROCESSOR));
		item(xml, "LRGOBJ", "false");
		item(xml, "URI_MAXDEPTH", "0");
		item(xml, "URI_MAXTOTLEN", "0");
		item(xml, "URI_MAXSEGLEN", "0");
		xml.append("</Item></SYNCDM_DEVDETAIL><OSGI_BUNDLE_ADVANCED>");
		Bundle[] bundles = context.getBundles();
		for (int i = 0; i < bundles.length; i++) {
			xml.append("<Bundle>");
			item(xml, "Name", bundles[i].getSymbolicName() != null ? bundles[i].getSymbolicName() : bundles[i].getLocation());
			item(xml, "Version", (String) bundles[i].getHeaders().get(Constants.BUNDLE_VERSION));
			item(xml, "Bundle_State", STATES[Integer.numberOfTrailingZeros(bundles[i].getState())]);
			item(xml, "Bundle_ID", String.valueOf(bundles[i].getBundleId()));
			item(xml, "Location", bundles[i].getLocation());
			xml.append("</Bundle>");
		}
		xml.append("</OSGI_BUNDLE_ADVANCED><OSGI_PACKAGES_ADVANCED>");
		ExportedPackage[] packages = packageAdmin().getExportedPackages((Bundle) null);
		for (int i = 0; packages != null && i < packages.length; i++) {
			xml.append("<Package>");
			item(xml, "Name", packages[i].getName());
			item(xml, "Version", packages[i].getVersion().toString());
			xml.append("</Package>");
		}
		xml.append("</OSGI_PACKAGES_ADVANCED><OSGI_SERVICES_ADVANCED>");
		try {
			ServiceReference[] services = context.getServiceReferences(null, null);
			for (int i = 0; services != null && i < services.length; i++) {
				xml.append("<Service>");
				item(xml, "Name", ((String[]) services[i].getProperty(Constants.OBJECTCLASS))[0]);
				item(xml, "Service_ID", String.valueOf(services[i].getProperty(Constants.SERVICE_ID)));
				xml.append("</Service>");
			}
		} catch (org.osgi.framework.InvalidSyntaxException e) {
			// a null filter is always valid
		}
		return xml.append("</OSGI_SERVICES_ADVANCED></Inventory>").toString();
	}

	/** An element with text; an empty or missing value is written as "-" so that every item has text. */
	private static void item(StringBuffer xml, String tag, String value) {
		if (value == null || value.length() == 0)
			value = "-";
		xml.append('<').append(tag).append('>');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '<')
				xml.append("&lt;");
			else if (c == '>')
				xml.append("&gt;");
			else if (c == '&')
				xml.append("&amp;");
			else
				xml.append(c);
		}
		xml.append("</").append(tag).append('>');
	}
}
