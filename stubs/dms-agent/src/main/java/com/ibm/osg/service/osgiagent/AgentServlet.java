// Stand-in for the runtime's device agent servlet (/osgiagentservlet): its account form, device info and status pages.
package com.ibm.osg.service.osgiagent;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * POST with ServerAddress1 (host:port) and ServerAddress2 (path) sets the server account; a POST to /Get,
 * /Replace, /Add or /Delete runs that server command on a node of the agent's tree (form fields uri, value);
 * /DeviceInfo shows the device name, /Status the agent status, /ConnectAgentToServer2 starts a
 * session with the server.
 */
public class AgentServlet extends HttpServlet {

	public static final String ALIAS = "/osgiagentservlet";

	private final DeviceAgent agent;

	private final DeviceTree tree;

	/**
	 * @param tree the agent's management tree, or null where the device management library is missing
	 */
	public AgentServlet(DeviceAgent agent, DeviceTree tree) {
		this.agent = agent;
		this.tree = tree;
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		String command = req.getPathInfo();
		if (tree != null && ("/Get".equals(command) || "/Replace".equals(command) || "/Add".equals(command)
				|| "/Delete".equals(command))) {
			tree.serve(command, req, res);
			return;
		}
		String address = req.getParameter("ServerAddress1");
		String path = req.getParameter("ServerAddress2");
		if (address == null || address.length() == 0 || path == null) {
			res.sendError(HttpServletResponse.SC_BAD_REQUEST, "ServerAddress1 and ServerAddress2 are required");
			return;
		}
		agent.setServer(address, path);
		page(res, "<TD ALIGN=CENTER><B>Account updated: " + address + "/" + path + "</B></TD>");
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
		String path = req.getPathInfo();
		if ("/DeviceInfo".equals(path)) {
			page(res, "<TD ALIGN=RIGHT>Device name:</TD>\n  <TD ALIGN=LEFT  HEIGHT=35><B>" + agent.getDeviceName() + "</B></TD>");
		} else if ("/Status".equals(path)) {
			String status = agent.getStatus();
			if ("Refreshing".equals(status))
				page(res, "  <TD ALIGN=CENTER BGCOLOR=#FFFFFF>Refreshing</TD>");
			else
				page(res, "<TD ALIGN=CENTER><B>Agent Status: " + status + "</B></TD>");
		} else if ("/ConnectAgentToServer2".equals(path)) {
			if (!agent.connect())
				res.sendError(HttpServletResponse.SC_CONFLICT, "No server account is set");
			else
				page(res, "<TD ALIGN=CENTER><B>Connecting</B></TD>");
		} else {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	private void page(HttpServletResponse res, String row) throws IOException {
		res.setContentType("text/html; charset=UTF-8");
		PrintWriter out = res.getWriter();
		out.println("<HTML><BODY><TABLE><TR>");
		out.println(row);
		out.println("</TR></TABLE></BODY></HTML>");
		out.flush();
	}
}
