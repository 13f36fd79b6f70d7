// Stand-in for the runtime's device management agent's tree: handed to each inventory service; the server's Get, Replace, Add and Delete run on it.
package com.ibm.osg.service.osgiagent;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

import com.ibm.pvc.osgiagent.core.InventoryService;
import com.ibm.syncml4j.Element;
import com.ibm.syncml4j.SyncMLException;
import com.ibm.syncml4j.dm.AbstractInterior;
import com.ibm.syncml4j.dm.AbstractLeaf;
import com.ibm.syncml4j.dm.Node;
import com.ibm.syncml4j.dm.Tree;

/**
 * Tracks the InventoryService services: each gets the agent's tree to add its nodes to, and removes them when
 * it goes or the agent stops. The server's commands run as the server of the agent's account.
 */
public class DeviceTree extends ServiceTracker {

	private final Tree tree = new Tree();

	private final DeviceAgent agent;

	public DeviceTree(BundleContext context, DeviceAgent agent) {
		super(context, InventoryService.class.getName(), null);
		this.agent = agent;
	}

	public Object addingService(ServiceReference reference) {
		InventoryService service = (InventoryService) super.addingService(reference);
		service.addTreeNodes(tree);
		return service;
	}

	public void removedService(ServiceReference reference, Object service) {
		((InventoryService) service).removeTreeNodes();
		super.removedService(reference, service);
	}

	/**
	 * Get (form field uri): a leaf's value, or an interior node's child names separated by '/'. Replace (uri,
	 * value): a leaf's new text/plain value. Add (uri, value): a leaf with that text/plain value, or without a
	 * value an interior node, below the interior node that the uri names without its last segment. Delete (uri):
	 * removes the node. A refused command answers its SyncML status.
	 */
	void serve(String command, HttpServletRequest req, HttpServletResponse res) throws IOException {
		String uri = req.getParameter("uri");
		String value = req.getParameter("value");
		if (uri == null || value == null && "/Replace".equals(command)) {
			res.sendError(HttpServletResponse.SC_BAD_REQUEST, "uri (and value for Replace) are required");
			return;
		}
		Tree.ServerID server = new Tree.ServerID(agent.getServerAddress());
		boolean add = "/Add".equals(command);
		String path = add ? uri.substring(0, Math.max(uri.lastIndexOf('/'), 0)) : uri;
		Node node = tree.getNode(path);
		try {
			if (node == null) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND, path);
				return;
			}
			StringBuffer answer = new StringBuffer();
			if (add && node instanceof AbstractInterior) {
				((AbstractInterior) node).addChild(false, value == null ? 7 : 0, "text/plain",
						uri.substring(uri.lastIndexOf('/') + 1), value == null ? null : Element.toUTF(value), server);
				answer.append(value == null ? "" : value);
			} else if ("/Delete".equals(command)) {
				node.delete(false, server);
			} else if ("/Replace".equals(command) && node instanceof AbstractLeaf) {
				((AbstractLeaf) node).setValueBytes(false, 0, "text/plain", Element.toUTF(value), server);
				answer.append(value);
			} else if (add || "/Replace".equals(command)) {
				res.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, add ? "a leaf has no children: " + path
						: "an interior node has no value: " + uri);
				return;
			} else if (node instanceof AbstractLeaf) {
				byte[] bytes = ((AbstractLeaf) node).getValueBytes(server);
				answer.append(bytes == null ? "" : Element.fromUTF(bytes, 0, bytes.length));
			} else {
				node.isAllowed(server, Node.GET);
				String[] names = ((AbstractInterior) node).childrenNames();
				for (int i = 0; i < names.length; i++) {
					answer.append(i == 0 ? "" : "/").append(names[i]);
				}
			}
			res.setContentType("text/plain; charset=UTF-8");
			res.getWriter().print(answer);
		} catch (SyncMLException e) {
			res.sendError(e.getStatus(), e.getMessage());
		}
	}
}
