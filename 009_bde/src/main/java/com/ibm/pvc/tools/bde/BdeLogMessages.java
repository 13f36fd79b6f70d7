/*
 * Looks up BDE message text by key in a resource bundle loaded once, filling MessageFormat
 * placeholders in the formatted variants. An unknown key comes back marked instead of throwing.
 */
package com.ibm.pvc.tools.bde;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A centralized message source for the BDE.
 */
public class BdeLogMessages
{
	private static final String BUNDLE_NAME = "com.ibm.pvc.tools.bde.BdeLogMessages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private BdeLogMessages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key abc yields "!abc!", so the gap is visible in the logged text.
			return new StringBuffer().append('!').append(key).append('!').toString();
		}
	}

	public static String getFormattedString(String key, String[] arguments)
	{
		return MessageFormat.format(getString(key), arguments);
	}

	public static String getFormattedString(String key, String arg)
	{
		// The single argument fills placeholder {0}.
		return getFormattedString(key, new String[] { arg });
	}
}
