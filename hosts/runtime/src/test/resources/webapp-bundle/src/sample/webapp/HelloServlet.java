package sample.webapp;

import java.io.IOException;
import java.util.TreeSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Greets the "name" parameter with its "greeting" init parameter; lists the "dir" parameter's resources, or tells
 * the "real" parameter's real path.
 */
public class HelloServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/plain");
		if (req.getParameter("real") != null) {
			resp.getWriter().print(getServletContext().getRealPath(req.getParameter("real")));
			return;
		}
		if (req.getParameter("dir") != null) {
			resp.getWriter().print(new TreeSet(getServletContext().getResourcePaths(req.getParameter("dir"))));
			return;
		}
		resp.getWriter().print(getInitParameter("greeting") + " " + req.getParameter("name") + " from " + req.getContextPath() + req.getServletPath());
	}
}
