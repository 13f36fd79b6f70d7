package sample.webapp;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Protected: tells the user, its principal and whether it is in the "member" role. */
public class WhoAmIServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/plain");
		resp.getWriter().print("user=" + req.getRemoteUser() + " principal=" + req.getUserPrincipal() + " member=" + req.isUserInRole("member")
				+ " admin=" + req.isUserInRole("admin"));
	}
}
