package com.ibm.pvc.internal.webcontainer;

import com.ibm.ws.webcontainer.session.IHttpSession;
import com.ibm.ws.webcontainer.srt.IPrivateRequestAttributes;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Test helper: servlet requests and responses as proxies; calls are answered from, or recorded in, a map. */
public final class ServletProxies {

	private ServletProxies() {
	}

	/**
	 * A request answering each getter from the map by method name (getHeader by header name); null if absent.
	 * Its session (getSession) holds security information only.
	 */
	public static HttpServletRequest request(final Map values) {
		return (HttpServletRequest) Proxy.newProxyInstance(ServletProxies.class.getClassLoader(), new Class[] { HttpServletRequest.class,
				IPrivateRequestAttributes.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("getHeader") || name.equals("getParameter") || name.equals("getParameterValues")) {
							return values.get(name + ":" + args[0]);
						}
						if (name.equals("getHeaderNames") || name.equals("getParameterNames")) {
							Object names = values.get(name);
							return Collections.enumeration(names == null ? Collections.EMPTY_LIST : (java.util.List) names);
						}
						if (name.equals("getSession")) {
							return session(values);
						}
						if (name.equals("setPrivateAttribute")) {
							values.put(args[0], args[1]);
						}
						if (name.equals("isSecure")) {
							return Boolean.valueOf(values.containsKey(name));
						}
						return values.get(name);
					}
				});
	}

	private static IHttpSession session(final Map values) {
		return (IHttpSession) Proxy.newProxyInstance(ServletProxies.class.getClassLoader(), new Class[] { IHttpSession.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("putSecurityInfo")) {
							values.put("securityInfo", args[0]);
						}
						return values.get("securityInfo");
					}
				});
	}

	/** A response recording each call's first argument in the map under the method name (headers as "setHeader:name"). */
	public static HttpServletResponse response(final Map calls) {
		return (HttpServletResponse) Proxy.newProxyInstance(ServletProxies.class.getClassLoader(), new Class[] { HttpServletResponse.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.startsWith("encode")) {
							return args[0];
						}
						if (name.equals("setHeader")) {
							calls.put(name + ":" + args[0], args[1]);
						} else if (args != null) {
							calls.put(name, args[0]);
						}
						return null;
					}
				});
	}
}
