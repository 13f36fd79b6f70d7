/*
 * Loads the nested Applet class anew under a ProtectionDomain for a chosen origin and permission
 * set, so that calls made through it have applet code on the stack. It then checks that
 * SandboxSecurityMgr refuses exit from applet code even when exit is granted, and lets applet code
 * connect only to its origin host. The same checks made directly from the test are allowed.
 */
package com.ibm.pvc.j9plugin;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.function.Consumer;

import org.junit.Test;

public class SandboxSecurityMgrTest {

    /** Runs what it is given: defined by an applet loader, it puts applet code on the stack. */
    public static class Applet implements Consumer<Runnable> {
	/**
	 * Runs the check inside accept, so the applet's class sits in the frames that the security
	 * manager inspects.
	 */
	public void accept(Runnable r) {
	    r.run();
	}
    }

    /** An applet from origin holding only the given permissions. */
    @SuppressWarnings("unchecked")
    private static Consumer<Runnable> applet(String origin, Permissions permissions) throws Exception {
	final String name = Applet.class.getName();
	// Reads the class's own bytecode so it can be defined again under another domain.
	InputStream in = Applet.class.getResourceAsStream("SandboxSecurityMgrTest$Applet.class");
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	for (int b; (b = in.read()) >= 0;)
	    bytes.write(b);
	final byte[] code = bytes.toByteArray();
	final ProtectionDomain domain =
	    new ProtectionDomain(new CodeSource(new URL(origin), (Certificate[]) null), permissions);
	// Only this one name skips parent-first loading. Every other class, including Consumer, comes
	// from the parent, so the cast to Consumer in the caller still works.
	ClassLoader loader = new URLClassLoader(new URL[] { new URL(origin) }, Applet.class.getClassLoader()) {
		protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
		    if (!n.equals(name))
			return super.loadClass(n, resolve);
		    // Reuses a class already defined by this loader, since defining the same name twice in
		    // one loader fails.
		    Class<?> c = findLoadedClass(n);
		    return c != null ? c : defineClass(n, code, 0, code.length, domain);
		}
	    };
	return (Consumer<Runnable>) loader.loadClass(name).newInstance();
    }

    /**
     * Returns null when the check passes, or the SecurityException's message when it is refused.
     */
    private static String refusal(Consumer<Runnable> applet, Runnable check) {
	try {
	    applet.accept(check);
	    return null;
	} catch (SecurityException e) {
	    return e.getMessage();
	}
    }

    @Test
    public void exitIsRefusedWhileAppletCodeIsOnTheStack() throws Exception {
	final SandboxSecurityMgr manager = new SandboxSecurityMgr();
	// A call made directly from the test, with no applet on the stack, may exit.
	manager.checkExit(0);
	Permissions mayExit = new Permissions();
	// The domain is granted exitVM.0, yet the manager still refuses.
	mayExit.add(new RuntimePermission("exitVM.0"));
	assertEquals("Attempted exit by untrusted code",
		     refusal(applet("http://127.0.0.1/applets/", mayExit), new Runnable() {
			     public void run() {
				 manager.checkExit(0);
			     }
			 }));
    }

    @Test
    public void appletsConnectOnlyToTheirOrigin() throws Exception {
	final SandboxSecurityMgr manager = new SandboxSecurityMgr();
	// The origin is a jar: URL, and the host used for checks is the one inside it, 127.0.0.1.
	Consumer<Runnable> applet = applet("jar:http://127.0.0.1/applets/hello.jar!/", new Permissions());
	String[] hosts = { "127.0.0.1", "localhost", "127.0.0.2" };
	String[] refusals = new String[hosts.length];
	for (int i = 0; i < hosts.length; i++) {
	    final String host = hosts[i];
	    refusals[i] = refusal(applet, new Runnable() {
		    public void run() {
			manager.checkConnect(host, 80);
		    }
		});
	}
	assertEquals(null, refusals[0]);
	// localhost is allowed, since it names the same host as 127.0.0.1.
	assertEquals(null, refusals[1]);
	// The message names the refused host and then the applet's remote host.
	assertEquals("host: 127.0.0.2 remote: 127.0.0.1", refusals[2]);
	// The same connection is allowed when no applet code is on the stack.
	manager.checkConnect("127.0.0.2", 80);
    }
}
