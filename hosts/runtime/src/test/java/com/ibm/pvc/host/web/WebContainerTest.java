/*
 * Starts the runtime host once on a free HTTP port bound to localhost and installs the sample web
 * application resolved but not started. Its state around a first request is captured during setup,
 * because test order is not fixed and any test's request would start it. The tests check the
 * container's services, static content, JSP and JSF views, a container restart, and form login
 * against the host's user store. All tests share one runtime, so a test that stops a bundle starts
 * it again before it ends.
 */
package com.ibm.pvc.host.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.pvc.host.RuntimeHost;
import com.ibm.pvc.host.web.WebHost.Response;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The web container (001) and the JSF bundle (007) in the runtime host, started with
 * -Dcom.ibm.pvc.webcontainer.port and http.address localhost, serving the sample web application bundle.
 */
public class WebContainerTest {

	private static BundleContext context;
	private static int port;
	private static String app;
	private static Bundle sample;
	/**
	 * These three fields are captured in setup, before any test method can send a request.
	 */
	private static int stateBeforeFirstRequest;
	private static Response firstResponse;
	private static int stateAfterFirstRequest;

	@BeforeClass
	public static void start() throws Exception {
		port = RuntimeHost.freePort();
		// Set before RuntimeHost.start so the container reads them when it starts.
		System.setProperty("com.ibm.pvc.webcontainer.port", String.valueOf(port));
		System.setProperty("com.ibm.pvc.webcontainer.http.address", "localhost");
		context = RuntimeHost.start();
		app = "http://127.0.0.1:" + port + "/test";
		sample = WebHost.installSample(context);
		stateBeforeFirstRequest = sample.getState();
		firstResponse = WebHost.get(app + "/hello?name=Bob");
		stateAfterFirstRequest = sample.getState();
	}

	@AfterClass
	public static void stop() throws Exception {
		RuntimeHost.stop();
	}

	@Test
	public void containerListensOnItsPortAndRegistersItsServices() throws Exception {
		ServiceReference config = context.getServiceReferences("org.osgi.service.cm.ManagedService", "(service.pid=com.ibm.pvc.webcontainer)")[0];
		// The ManagedService's http.port property carries the port from the system property, as an
		// Integer.
		assertEquals(new Integer(port), config.getProperty("http.port"));
		assertEquals("com.ibm.pvc.webcontainer.service.SocketConfigService",
				context.getServiceReference("com.ibm.pvc.webcontainer.service.SocketConfigService").getProperty("service.pid"));
		assertEquals(404, WebHost.get("http://127.0.0.1:" + port + "/nothing/here").status);
	}

	@Test
	public void theFirstRequestStartsTheBundleAndRunsItsServlet() {
		assertEquals(Bundle.RESOLVED, stateBeforeFirstRequest);
		assertEquals(Bundle.ACTIVE, stateAfterFirstRequest);
		assertEquals(200, firstResponse.status);
		assertEquals("Hello Bob from /test/hello", firstResponse.body);
	}

	@Test
	public void staticPagesWelcomeFileAndProtectedFolders() throws Exception {
		// Redirects are not followed, so each Location is read directly. The bare context root
		// redirects to itself with a slash, and the slash redirects to index.html.
		assertEquals(app + "/", WebHost.get(app).header("Location"));
		assertEquals(app + "/index.html", WebHost.get(app + "/").header("Location"));
		Response page = WebHost.get(app + "/index.html");
		assertEquals(200, page.status);
		assertEquals("text/html", page.header("Content-Type"));
		assertTrue(page.body.contains("Static page"));
		// Sending back the page's own Last-Modified must yield 304.
		assertEquals(304, WebHost.request(app + "/index.html", null, null, "If-Modified-Since", page.header("Last-Modified")).status);
		// WEB-INF exists but is forbidden (403), unlike a missing page (404).
		assertEquals(403, WebHost.get(app + "/WEB-INF/web.xml").status);
		assertEquals(404, WebHost.get(app + "/missing.html").status);
		// The servlet's dir query must return exactly these four root entries, in this order.
		assertEquals("[/WEB-INF/, /error.html, /index.html, /login.html]", WebHost.get(app + "/hello?dir=/").body);
	}

	@Test
	public void realPathIsUnderTheContentLocation() throws Exception {
		String real = WebHost.get(app + "/hello?real=/index.html").body;
		// The real path must be an existing file under WebContent. A missing resource yields the
		// text null.
		assertTrue(real, real.endsWith("/WebContent/index.html") && new File(real).isFile());
		assertEquals("null", WebHost.get(app + "/hello?real=/missing.html").body);
	}

	@Test
	public void aRestartedContainerServesAgain() throws Exception {
		Bundle container = context.getServiceReference("com.ibm.pvc.webcontainer.service.SocketConfigService").getBundle();
		// After the container bundle restarts, the already installed application must serve both
		// its servlet and its JSP again.
		container.stop();
		container.start();
		assertEquals("Hello Ann from /test/hello", WebHost.get(app + "/hello?name=Ann").body);
		assertEquals("<p>JSP page /hello.jsp</p>", WebHost.get(app + "/hello.jsp").body);
	}

	@Test
	public void precompiledJspAndJsfViewAreServed() throws Exception {
		assertEquals("<p>JSP page /hello.jsp</p>", WebHost.get(app + "/hello.jsp").body);
		// Exactly one ExtensionFactory with this pid must be registered.
		assertEquals(1, context.getServiceReferences("com.ibm.wsspi.webcontainer.extension.ExtensionFactory",
				"(service.pid=com.ibm.wsspi.webcontainer.extension.ExtensionFactory)").length);
		// A .faces request must render the same output as the JSP page.
		assertEquals("the JSF factory forwards the view to its page", "<p>JSP page /hello.jsp</p>", WebHost.get(app + "/hello.faces").body);
		assertEquals(404, WebHost.get(app + "/none.jsp").status);
		Bundle jsf = context.getServiceReference("com.ibm.wsspi.webcontainer.extension.ExtensionFactory").getBundle();
		jsf.stop();
		// Stopping the bundle unregisters the factory. Restarting it keeps the shared runtime
		// intact for the other tests.
		assertEquals(null, context.getServiceReference("com.ibm.wsspi.webcontainer.extension.ExtensionFactory"));
		jsf.start();
	}

	@Test
	public void formLoginGuardsTheSecurePath() throws Exception {
		assertEquals("the host's user store", "stubs.useradmin",
				context.getServiceReference("org.osgi.service.useradmin.UserAdmin").getBundle().getSymbolicName());
		// A one-element holder: WebHost.request sends cookie[0] and replaces it with any session
		// cookie the response sets.
		String[] cookie = new String[1];
		assertEquals(app + "/login.html", WebHost.request(app + "/secure/me", cookie, null).header("Location"));
		// An empty form still makes a POST, and without credentials it redirects back to the login
		// page.
		assertEquals("without credentials back to the login page", app + "/login.html",
				WebHost.request(app + "/j_security_check", cookie, "").header("Location"));
		// A correct login redirects to /secure/me, the page requested first under the same cookie.
		assertEquals(app + "/secure/me", WebHost.request(app + "/j_security_check", cookie, "j_username=alice&j_password=secret").header("Location"));
		Response me = WebHost.request(app + "/secure/me", cookie, null);
		assertEquals("user=alice principal=alice member=true admin=false", me.body);
		// After logout the same cookie no longer grants access; the secure path redirects to login
		// again.
		assertTrue(WebHost.request(app + "/ibm_security_logout", cookie, null).body.contains("logged out"));
		assertEquals(app + "/login.html", WebHost.request(app + "/secure/me", cookie, null).header("Location"));

		// bob logs in with the right password but lacks the role, so the secure path sends him to
		// error.html rather than to the login page.
		String[] bob = new String[1];
		WebHost.request(app + "/secure/me", bob, null);
		WebHost.request(app + "/j_security_check", bob, "j_username=bob&j_password=secret");
		assertEquals("bob, in group admin, lacks the role", app + "/error.html", WebHost.request(app + "/secure/me", bob, null).header("Location"));
		// A wrong password for alice also ends at error.html on the next secure request.
		String[] wrong = new String[1];
		WebHost.request(app + "/secure/me", wrong, null);
		WebHost.request(app + "/j_security_check", wrong, "j_username=alice&j_password=guess");
		assertEquals(app + "/error.html", WebHost.request(app + "/secure/me", wrong, null).header("Location"));
	}
}
