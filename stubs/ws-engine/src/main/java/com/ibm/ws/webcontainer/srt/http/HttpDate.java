// Stand-in for the engine's HTTP date (com.ibm.ws.webcontainer.srt.http.HttpDate).
package com.ibm.ws.webcontainer.srt.http;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the three HTTP date forms (RFC 1123, RFC 850, asctime) and formats RFC 1123 dates.
 */
public class HttpDate {

	private static final String[] FORMATS = { "EEE, dd MMM yyyy HH:mm:ss zzz", "EEEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private long time;

	/** @throws IllegalArgumentException when the text is in none of the forms */
	public void parse(String text) {
		for (int i = 0; i < FORMATS.length; i++) {
			try {
				time = format(i).parse(text.trim()).getTime();
				return;
			} catch (ParseException e) {
				// try the next form
			}
		}
		throw new IllegalArgumentException(text);
	}

	public long getTime() {
		return time;
	}

	public static String format(long time) {
		return format(0).format(new Date(time));
	}

	private static SimpleDateFormat format(int i) {
		SimpleDateFormat format = new SimpleDateFormat(FORMATS[i], Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		return format;
	}
}
