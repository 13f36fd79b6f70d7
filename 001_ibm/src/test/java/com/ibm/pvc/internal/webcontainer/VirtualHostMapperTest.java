/*
 * Tests VirtualHostMapper. With exactly one mapping it answers every key with that processor,
 * whatever the alias; with two mappings it answers none. normalize turns alias wildcards into
 * regular expressions.
 */
package com.ibm.pvc.internal.webcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.wsspi.webcontainer.RequestProcessor;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;

/** The one-virtual-host mapper. */
public class VirtualHostMapperTest {

	/**
	 * A processor that does nothing, since the tests only compare identities.
	 */
	private static RequestProcessor host() {
		return new RequestProcessor() {
			public void handleRequest(ServletRequest req, ServletResponse res) {
			}
		};
	}

	@Test
	public void theOnlyHostAnswersEveryKeyAndTwoHostsAnswerNone() {
		VirtualHostMapper mapper = new VirtualHostMapper();
		RequestProcessor first = host();
		mapper.addMapping("*.example.com:80", first);
		assertSame(first, mapper.map("WWW.OTHER.ORG:9080"));
		assertTrue(mapper.exists("any"));
		// Once a second mapping exists, even a key that its alias matches goes unanswered.
		mapper.addMapping("localhost:*", host());
		assertNull(mapper.getMapping("localhost:80"));
		assertFalse(mapper.exists("localhost:80"));
	}

	@Test
	public void aliasesBecomeRegularExpressions() {
		// Each "*" becomes ".*" and each literal dot is escaped, which is written "\\." in Java
		// source.
		assertEquals(".*\\.a\\.b:.*", new VirtualHostMapper().normalize("*.a.b:*"));
	}
}
