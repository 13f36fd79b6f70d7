/*
 * Feeds raw request heads through HttpRequest and checks that the "$ws" headers set the scheme,
 * server name, port, protocol, remote host and session id. It also checks that those headers are
 * kept out of the ordinary header lookup, and that a request without them takes its name and port
 * from Host.
 */
package com.ibm.ws.webcontainer.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** A proxy's private "$ws" headers override what the request tells of its origin. */
public class HttpRequestTest {

	private static HttpRequest read(String head) throws Exception {
		HttpRequest request = new HttpRequest(new HttpConnection(null, null));
		request.start();
		// The extra CRLF is the empty line that ends the header block, so the parser stops there.
		request.read(new ByteArrayInputStream((head + "\r\n").getBytes("ISO-8859-1")));
		return request;
	}

	@Test
	public void privateHeadersOverrideSchemeServerAndProtocol() throws Exception {
		// "$wsis: true" selects https, and the name and port come from $wssn and $wssp instead of
		// the Host header.
		HttpRequest request = read("GET /app/x HTTP/1.1\r\nHost: inner:9080\r\n$wsis: true\r\n$wssn: shop.example\r\n$wssp: 443\r\n"
				+ "$wspr: HTTP/1.0\r\n$wsra: 10.0.0.7\r\n$wssi: AQID\r\n");
		assertTrue(request.isProxied());
		assertEquals("https", request.getScheme());
		assertEquals("shop.example", request.getServerName());
		assertEquals(443, request.getServerPort());
		assertEquals("HTTP/1.0", request.getProtocol());
		assertEquals("10.0.0.7", request.getProxiedRemoteHost());
		// The $wssi value comes back as a three-byte array, not as the text of the header.
		assertEquals(3, request.getProxiedSessionId().length);
		assertNull("private headers are not request headers", request.getHeader("$wssn"));
		assertEquals("inner:9080", request.getHeader("Host"));
	}

	@Test
	public void withoutPrivateHeadersTheRequestSpeaksForItself() throws Exception {
		HttpRequest request = read("GET / HTTP/1.1\r\nHost: inner:9080\r\n");
		assertFalse(request.isProxied());
		// Host "inner:9080" is split at the colon into the name "inner" and the port 9080.
		assertEquals("inner", request.getServerName());
		assertEquals(9080, request.getServerPort());
		assertEquals("HTTP/1.1", request.getProtocol());
	}

	@Test
	public void aProxiedRequestWithoutServerPortHasNone() throws Exception {
		// With only $wsis present, and neither $wssp nor Host, the port is -1.
		assertEquals(-1, read("GET / HTTP/1.1\r\n$wsis: false\r\n").getServerPort());
	}
}
