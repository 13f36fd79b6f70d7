/*
 * Exercises the context that InitialContextFactory returns for an empty environment. It covers
 * several scheme forms of one name, relative names in nested subcontexts, and the refusals of
 * bind, rename, unbind and destroySubcontext. It also checks the factory builder's answer to a
 * missing environment. Every check goes through the public Context calls, so the tests pin down
 * the rules a caller sees, not how entries are stored.
 */
package com.ibm.pvc.jndi.internal.provider.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;

import org.junit.Before;
import org.junit.Test;

import com.ibm.pvc.jndi.provider.java.InitialContextFactory;

/**
 * The rules of the flat java: name space, outside OSGi (no object factory builder is installed here). Every
 * context shares one static table, so each test uses names of its own.
 */
public class FlatMappingContextTest {

	private Context root;

	@Before
	public void root() throws Exception {
		// Runs before each test, so every test starts from a freshly created initial context built
		// from a raw, empty environment table.
		root = new InitialContextFactory().getInitialContext(new Hashtable());
	}

	@Test
	public void schemeFormsNameTheSameEntry() throws Exception {
		// The name is bound with the scheme and no slash. The lookups below reach it without the
		// scheme, with one slash, with two slashes and with a trailing slash, so all these forms
		// must map to the same entry.
		root.bind("java:comp/env/scheme/a", "A");
		assertEquals("A", root.lookup("comp/env/scheme/a"));
		assertEquals("A", root.lookup("java:/comp/env/scheme/a"));
		assertEquals("A", root.lookup("java://comp/env/scheme/a/"));
		// A scheme, a slash and a single component name a top-level entry, which is found here
		// without the scheme.
		root.bind("java:/scheme-top", "top");
		assertEquals("top", root.lookup("scheme-top"));
		// Binding a deep name makes its intermediate components contexts, so looking up one of
		// them returns a Context rather than failing.
		assertTrue(root.lookup("java:comp/env/scheme") instanceof Context);
	}

	@Test
	public void subcontextsResolveRelativeNames() throws Exception {
		Context sub = root.createSubcontext("java:sub");
		Context inner = sub.createSubcontext("inner");
		// The name in the namespace drops the scheme that was given to createSubcontext: java:sub
		// becomes sub.
		assertEquals("sub/inner", inner.getNameInNamespace());
		inner.bind("leaf", "L");
		assertEquals("L", root.lookup("java:sub/inner/leaf"));
		// Binding two components below inner creates deep as an implicit subcontext. That is why
		// inner lists two children, and why deep must be destroyed before inner can be.
		inner.bind("deep/er", "D");
		NamingEnumeration children = root.listBindings("sub/inner");
		int count = 0;
		while (children.hasMore()) {
			Binding binding = (Binding) children.next();
			// listBindings returns direct children only. The leaf of the nested deep context is
			// not among them, and the count of 2 is leaf plus deep.
			assertFalse(binding.getName().equals("sub/inner/deep/er"));
			count++;
		}
		assertEquals(2, count);
		try {
			// This is refused because leaf and the context deep are still inside inner.
			root.destroySubcontext("sub/inner");
			fail("a context with entries stays");
		} catch (ContextNotEmptyException expected) {
		}
		root.unbind("sub/inner/leaf");
		root.unbind("sub/inner/deep/er");
		// Unbinding er leaves deep as an empty context, which must be destroyed on its own.
		root.destroySubcontext("sub/inner/deep");
		root.destroySubcontext("sub/inner");
		try {
			root.lookup("sub/inner");
			fail("destroyed");
		} catch (NameNotFoundException expected) {
		}
	}

	@Test
	public void boundNamesAreNotOverwritten() throws Exception {
		root.bind("bound/x", "x");
		try {
			// bind refuses a name that already holds an object; rebind, below, replaces it.
			root.bind("bound/x", "again");
			fail("bind keeps the first object");
		} catch (NameAlreadyBoundException expected) {
		}
		try {
			// A name below an object is refused with NameAlreadyBoundException, not with
			// NotContextException.
			root.bind("bound/x/below", "y");
			fail("an object is no context");
		} catch (NameAlreadyBoundException expected) {
		}
		root.rebind("bound/x", "replaced");
		assertEquals("replaced", root.lookup("bound/x"));
		root.bind("bound/y", "y");
		try {
			// rename does not overwrite a target that is already bound.
			root.rename("bound/x", "bound/y");
			fail("rename keeps the bound target");
		} catch (NameAlreadyBoundException expected) {
		}
	}

	@Test
	public void aRefusedRenameKeepsTheObject() throws Exception {
		root.bind("keep/x", "x");
		root.bind("keep/y", "y");
		try {
			root.rename("keep/x", "keep/y");
			fail("rename keeps the bound target");
		} catch (NameAlreadyBoundException expected) {
		}
		// After the refused rename the source still holds its object, so a refused rename must
		// leave the source untouched.
		assertEquals("x", root.lookup("keep/x"));
	}

	@Test
	public void destroySubcontextLeavesAnObjectBound() throws Exception {
		root.bind("object/x", "x");
		try {
			// Destroying a name bound to an object fails with NotContextException, and the check
			// below shows the object stays bound.
			root.destroySubcontext("object/x");
			fail("an object is no context");
		} catch (NotContextException expected) {
		}
		assertEquals("x", root.lookup("object/x"));
	}

	@Test
	public void unbindTellsMissingNamesFromContexts() throws Exception {
		root.bind("unbind/ctx/x", "x");
		try {
			// Unbinding a context must fail with some NamingException other than
			// NameNotFoundException. NameNotFoundException is a subclass of NamingException, so
			// its catch must come first, and there it turns that case into a failure.
			root.unbind("unbind/ctx");
			fail("a context is not unbound as an object");
		} catch (NameNotFoundException e) {
			fail("the context is there");
		} catch (NamingException expected) {
		}
		try {
			root.unbind("unbind/none");
			fail("nothing to unbind");
		} catch (NameNotFoundException expected) {
		}
		try {
			// rename of a missing source reports NameNotFoundException, the same as unbind does.
			root.rename("unbind/none", "unbind/other");
			fail("nothing to rename");
		} catch (NameNotFoundException expected) {
		}
	}

	@Test
	public void builderNeedsAnEnvironmentAndDefaultsToThisProvider() throws Exception {
		// Given any non-null environment, here an empty one, the builder yields this provider's
		// InitialContextFactory. Given null, it throws a NamingException.
		InitialContextFactoryBuilderImpl builder = new InitialContextFactoryBuilderImpl();
		assertTrue(builder.createInitialContextFactory(new Hashtable()) instanceof InitialContextFactory);
		try {
			builder.createInitialContextFactory(null);
			fail("no environment");
		} catch (NamingException expected) {
		}
	}
}
