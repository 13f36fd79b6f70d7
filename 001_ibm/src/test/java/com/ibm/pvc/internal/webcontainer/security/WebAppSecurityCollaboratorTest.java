/*
 * Tests WebAppSecurityCollaborator.preInvoke against one web application set up in setUp: a
 * loopback-only address check, a redirect to HTTPS for a confidential path, BASIC login against a
 * UserAdmin proxy, and role checks through a role ref. Each check runs preInvoke on map-backed
 * request and response proxies and returns the SecurityViolationException thrown, or null when the
 * request passes. setUp installs the UserAdmin proxy on the container's auth engine; tearDown
 * removes it and clears the thread's security user, so no test sees another's login.
 */
package com.ibm.pvc.internal.webcontainer.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.pvc.internal.webcontainer.ServletProxies;
import com.ibm.pvc.internal.webcontainer.WebContainer;
import com.ibm.pvc.internal.webcontainer.WebContainerActivator;
import com.ibm.pvc.internal.webcontainer.WebContainerConfig;
import com.ibm.pvc.internal.webcontainer.security.util.AuthConstraint;
import com.ibm.pvc.internal.webcontainer.security.util.DataConstraint;
import com.ibm.pvc.internal.webcontainer.security.util.LoginConfig;
import com.ibm.pvc.internal.webcontainer.security.util.SecurityConstraints;
import com.ibm.pvc.internal.webcontainer.security.util.SecurityRoleRef;
import com.ibm.pvc.internal.webcontainer.security.util.WebResourceCollection;
import com.ibm.pvc.internal.webcontainer.webapp.WebAppConfiguration;
import com.ibm.ws.security.core.SecurityContext;
import com.ibm.ws.webcontainer.servlet.ServletConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.service.useradmin.Authorization;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;

/** The security check of a request, over the UserAdmin service (alice/secret in role "user", bob/secret in none). */
public class WebAppSecurityCollaboratorTest {

	private WebAppConfiguration appConfig;
	private WebContainerActivator activator;

	@Before
	public void setUp() {
		// Two secure ports are set; the confidential-path test expects the redirect to use the
		// first.
		System.setProperty("com.ibm.pvc.webcontainer.port.secure", "[8443,9443]");
		activator = new WebContainerActivator();
		// The config built here reads the system properties just set; with no address set, its
		// address defaults to localhost, which is why only loopback clients pass below.
		activator.config = new WebContainerConfig(activator);
		appConfig = new WebAppConfiguration("app");
		appConfig.setContextRoot("/app");
		List constraints = new ArrayList();
		SecurityConstraints secure = constraint("/secure/*");
		secure.setAuthConstraint(new AuthConstraint());
		secure.getAuthConstraint().addRoleName("user");
		constraints.add(secure);
		SecurityConstraints ssl = constraint("/ssl/*");
		ssl.setDataConstraint(new DataConstraint("d"));
		ssl.getDataConstraint().setTransportGuarantee("CONFIDENTIAL");
		constraints.add(ssl);
		// Passing false replaces any earlier constraints; setting them also drops the cached
		// pattern matcher, so the next lookup rebuilds it.
		appConfig.setSecurityConstraint(constraints, false);
		// No auth method is set, so the login config stays BASIC; the realm R appears in the
		// challenge header.
		LoginConfig basic = new LoginConfig();
		basic.setRealmName("R");
		appConfig.setLoginConfig(basic);
		ServletConfig servlet = new ServletConfig("Who");
		appConfig.addServletInfo(servlet);
		// Maps the Who servlet to /secure/who, so that a request there finds the role ref below.
		appConfig.addServletMapping("Who", "/secure/who");
		// The role ref lets Who ask for "member", which links to the UserAdmin role "user".
		SecurityRoleRef ref = new SecurityRoleRef("r");
		ref.setRoleName("member");
		ref.setRoleLink("user");
		ref.setServletName("Who");
		appConfig.setSecurityRoleRefList(Collections.singletonList(ref));
		((UserAdminAuthEngine) WebContainer.getAuthEngine()).setUserAdmin((UserAdmin) proxy(UserAdmin.class, null));
	}

	@After
	public void tearDown() {
		System.clearProperty("com.ibm.pvc.webcontainer.port.secure");
		((UserAdminAuthEngine) WebContainer.getAuthEngine()).setUserAdmin(null);
		SecurityContext.setUser(null);
	}

	/**
	 * Builds a constraint whose single resource collection holds one URL pattern, which is the
	 * shape getSecurityConstraints walks when it builds its matcher.
	 */
	private static SecurityConstraints constraint(String pattern) {
		SecurityConstraints constraint = new SecurityConstraints(pattern);
		WebResourceCollection collection = new WebResourceCollection(pattern);
		collection.setUrlPatterns(Collections.singletonList(pattern));
		constraint.setResourceCollection(Collections.singletonList(collection));
		return constraint;
	}

	/**
	 * One handler serves the UserAdmin, User and Authorization proxies. name is the user's name
	 * for User and Authorization and null for UserAdmin, and it is the answer to every call not
	 * handled here, such as getName.
	 */
	static Object proxy(Class type, final String name) {
		return Proxy.newProxyInstance(WebAppSecurityCollaboratorTest.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String m = method.getName();
				if (m.equals("getRole")) {
					// Only alice and bob exist; any other name yields no role.
					return Arrays.asList(new String[] { "alice", "bob" }).contains(args[0]) ? proxy(User.class, (String) args[0]) : null;
				} else if (m.equals("getAuthorization")) {
					return proxy(Authorization.class, ((User) args[0]).getName());
				} else if (m.equals("getType")) {
					return new Integer(Role.USER);
				} else if (m.equals("hasCredential")) {
					// For both users the only valid credential is the key "password" with the
					// value "secret".
					return Boolean.valueOf("password".equals(args[0]) && "secret".equals(args[1]));
				} else if (m.equals("hasRole")) {
					// Only alice holds the role "user"; bob authenticates but holds no role.
					return Boolean.valueOf("alice".equals(name) && "user".equals(args[0]));
				}
				return name;
			}
		});
	}

	/**
	 * Values for the request proxy: a GET to the servlet path under context /app, from the given
	 * client address, on server localhost.
	 */
	private Map request(String servletPath, String remoteAddr) {
		Map values = new HashMap();
		values.put("getMethod", "GET");
		values.put("getServletPath", servletPath);
		values.put("getServerName", "localhost");
		values.put("getRemoteAddr", remoteAddr);
		values.put("getContextPath", "/app");
		values.put("getRequestURI", "/app" + servletPath);
		return values;
	}

	/**
	 * Returns the violation instead of throwing it, so tests can assert on status or redirect; any
	 * other exception still propagates.
	 */
	private SecurityViolationException check(Map values, Map responseCalls) throws Exception {
		try {
			new WebAppSecurityCollaborator(appConfig, activator).preInvoke(ServletProxies.request(values), ServletProxies.response(responseCalls));
			return null;
		} catch (SecurityViolationException e) {
			return e;
		}
	}

	@Test
	public void onlyLoopbackClientsPassWhenBoundToLocalhost() throws Exception {
		assertEquals(403, check(request("/open", "10.1.2.3"), new HashMap()).getStatusCode());
		assertEquals(null, check(request("/open", "127.0.0.1"), new HashMap()));
	}

	@Test
	public void aConfidentialPathRedirectsToTheFirstHttpsPort() throws Exception {
		SecurityViolationException redirect = check(request("/ssl/a", "127.0.0.1"), new HashMap());
		// The redirect is built from https, the server name, the first secure port and the request
		// URI.
		assertEquals("https://localhost:8443/app/ssl/a", redirect.getRedirectURL());
	}

	@Test
	public void basicLoginChallengesThenAuthenticatesAndAuthorizes() throws Exception {
		Map calls = new HashMap();
		// A request without an Authorization header gets 401, and a BASIC challenge naming realm R
		// is recorded on the response.
		SecurityViolationException challenge = check(request("/secure/who", "127.0.0.1"), calls);
		assertEquals(401, challenge.getStatusCode());
		assertEquals("Basic realm=\"R\"", calls.get("setHeader:WWW-Authenticate"));

		Map alice = request("/secure/who", "127.0.0.1");
		// The header carries the Base64 of user:password, as BASIC requires.
		alice.put("getHeader:Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("alice:secret".getBytes()));
		assertEquals(null, check(alice, new HashMap()));
		// A successful login sets the thread's security user.
		assertEquals("alice", SecurityContext.getUser());
		WebAppSecurityCollaborator collaborator = new WebAppSecurityCollaborator(appConfig, activator);
		// member resolves through the role ref of Who, the servlet that /secure/who maps to, to
		// the role "user", which only alice holds.
		assertTrue(collaborator.isUserInRole(ServletProxies.request(alice), "member", "alice"));
		assertFalse(collaborator.isUserInRole(ServletProxies.request(alice), "member", "bob"));
		assertEquals("alice", collaborator.getUserPrincipal("alice").getName());

		Map wrongPassword = request("/secure/who", "127.0.0.1");
		wrongPassword.put("getHeader:Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("alice:nope".getBytes()));
		// A wrong password gives 401 again, not 403.
		assertEquals(401, check(wrongPassword, new HashMap()).getStatusCode());

		Map bob = request("/secure/who", "127.0.0.1");
		bob.put("getHeader:Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("bob:secret".getBytes()));
		// The right password without the role "user" gives 403.
		assertEquals(403, check(bob, new HashMap()).getStatusCode());
	}

	@Test
	public void isUserInRoleAnswersUnderACatchAllMapping() throws Exception {
		WebAppSecurityCollaborator collaborator = new WebAppSecurityCollaborator(appConfig, activator);
		// An empty servlet path does not reach the Who servlet, so its role ref does not apply and
		// even alice is not in member; the call must return without throwing.
		assertFalse(collaborator.isUserInRole(ServletProxies.request(request("", "127.0.0.1")), "member", "alice"));
	}

	@Test
	public void anEmptyAuthConstraintDeniesEveryone() throws Exception {
		SecurityConstraints none = constraint("/none/*");
		// An auth constraint that names no role.
		none.setAuthConstraint(new AuthConstraint());
		// Passing true adds to the existing constraints instead of replacing them.
		appConfig.setSecurityConstraint(Collections.singletonList(none), true);
		// No role can satisfy an empty constraint, so 403 comes before any login challenge.
		assertEquals(403, check(request("/none/x", "127.0.0.1"), new HashMap()).getStatusCode());
		// check catches only SecurityViolationException, so any other exception from the rebuilt
		// matcher fails the test.
		try {
			check(request("/secure/who", "127.0.0.1"), new HashMap());
		} catch (Exception e) {
			fail("the constraints added before still hold: " + e);
		}
		assertEquals(401, check(request("/secure/who", "127.0.0.1"), new HashMap()).getStatusCode());
	}
}
