// Stand-in for the device management server's device endpoint: a plain form-post session in place of SyncML DM.
package com.tivoli.eDMS.internal;

import com.tivoli.dms.api.Job;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * A device agent posts its name (device), class, inventory (XML) and the results of the jobs it
 * ran (result=jobID:status, repeated). The answer lists the jobs still waiting for the device,
 * one a line: jobID TAB jobType TAB parameters (URL-encoded name=value pairs joined by &amp;); a
 * software distribution job also carries SoftwareURL.
 */
public class DeviceSessionServlet extends HttpServlet {

	public static final String ALIAS = "/dmserver/SyncMLDMServlet";

	private final DeviceManagementServer server;

	public DeviceSessionServlet(DeviceManagementServer server) {
		this.server = server;
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String name = req.getParameter("device");
		String inventory = req.getParameter("inventory");
		if (name == null || inventory == null) {
			res.sendError(HttpServletResponse.SC_BAD_REQUEST, "device and inventory are required");
			return;
		}
		String deviceClass = req.getParameter("class");
		long deviceID;
		try {
			deviceID = server.connect(name, deviceClass == null ? "OSGi" : deviceClass, DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(new InputSource(new StringReader(inventory))).getDocumentElement());
		} catch (Exception e) {
			res.sendError(HttpServletResponse.SC_BAD_REQUEST, "bad inventory: " + e);
			return;
		}
		String[] results = req.getParameterValues("result");
		for (int i = 0; results != null && i < results.length; i++) {
			int colon = results[i].indexOf(':');
			server.jobDone(deviceID, Long.parseLong(results[i].substring(0, colon)), results[i].substring(colon + 1));
		}
		res.setContentType("text/plain; charset=UTF-8");
		PrintWriter out = res.getWriter();
		Map jobs = server.pendingJobs(deviceID);
		for (Iterator i = jobs.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			Job job = (Job) entry.getValue();
			StringBuffer line = new StringBuffer().append(entry.getKey()).append('\t').append(job.getJobType()).append('\t');
			for (Iterator p = job.getJobParmsMap().entrySet().iterator(); p.hasNext();) {
				Map.Entry parm = (Map.Entry) p.next();
				line.append(URLEncoder.encode(String.valueOf(parm.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(parm.getValue()), "UTF-8")).append('&');
			}
			Object softwareID = job.getJobParmsMap().get("DMS__ID_OF_SOFTWARE_PACKAGE");
			if (softwareID != null) {
				String url = server.getSoftwareURL(Long.parseLong(softwareID.toString()));
				line.append("SoftwareURL=").append(URLEncoder.encode(String.valueOf(url), "UTF-8"));
			}
			out.println(line);
		}
		out.flush();
	}
}
