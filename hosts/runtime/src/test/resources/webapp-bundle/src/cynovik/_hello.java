/*
 * Answers requests of every HTTP method, since it overrides service itself, with an HTML paragraph
 * naming the servlet path.
 */
package cynovik;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The precompiled form of the JSP /hello.jsp. */
public class _hello extends HttpServlet {

	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/html");
		// Mapped to /hello.jsp, it writes "<p>JSP page /hello.jsp</p>".
		resp.getWriter().print("<p>JSP page " + req.getServletPath() + "</p>");
	}
}
