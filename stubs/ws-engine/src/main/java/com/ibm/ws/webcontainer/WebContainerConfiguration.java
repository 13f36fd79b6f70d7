// Stand-in for the engine's container configuration (com.ibm.ws.webcontainer.WebContainerConfiguration).
package com.ibm.ws.webcontainer;

import com.ibm.ws.http.MimeEntry;
import com.ibm.ws.http.VirtualHost;

import java.util.Locale;
import java.util.Properties;

/**
 * The container's virtual hosts and MIME types, and the locale table (locale name to character encoding, e.g.
 * ja=Shift_JIS) that ServletResponse.setLocale uses.
 */
public class WebContainerConfiguration {

	private static Properties localeProps = new Properties();

	public VirtualHost[] getVirtualHosts() {
		return new VirtualHost[0];
	}

	public MimeEntry[] getMimeMappings() {
		return new MimeEntry[0];
	}

	public static void setLocaleProps(Properties props) {
		localeProps = props;
	}

	/** The encoding for "language_COUNTRY", else for "language", else null. */
	public static String getEncoding(Locale locale) {
		String encoding = localeProps.getProperty(locale.toString());
		return encoding != null ? encoding : localeProps.getProperty(locale.getLanguage());
	}
}
