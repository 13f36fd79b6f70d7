/*
 * Looks up display strings in the plugin resource bundle, returning the key itself when the bundle
 * or the key is missing, and fills in {0} to {9} placeholders through format. setLocale runs first
 * from the static initializer with the default locale. It loads the bundle, then builds two tables
 * from the IESWEBuilderConstants arrays: translated text back to its key, and language name to a
 * group code. getKey and getGroupofLanguage read these tables, so their answers follow the most
 * recent setLocale call.
 */
package com.ibm.pvc.tools.platformbuilder.ui.model;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * Class for handling eswe key values.
 * Access string from bundle using the key. If getString() is given extra parameters,
 * they are substituted into the message.
 * To insert arguments, the String from the bundle should include instances of
 * {0}.. {1} .. {2} and so on
 * Quote the braces if you need them in the string.  
 *
 */
public class ESWEBuilderMessages {
	private static ResourceBundle bundle = null;
	/**
	 * Maps translated text back to its resource key; rebuilt by each setLocale call.
	 */
	private static HashMap keyValueMap = null;
	private static HashMap languageMap = null;
	private static Properties eoStruts = null;
	
	static {
		setLocale(Locale.getDefault());
	}
	
	public static String getString(String key) {		
		if (bundle == null)
			return key;		
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}		
	}
	
	public static String getString(String key, Object arg) {	
		return getString (key, new Object[] {arg});
	}
	
	public static String getString(String key, int arg) {	
		return getString (key, new Object[] {Integer.toString(arg)});
	}
	
	public static String getString(String key, char arg) {	
		return getString (key, new Object[] {String.valueOf(arg)});
	}
	
	public static String getString(String key, Object arg1, Object arg2) {	
		return getString (key, new Object[] {arg1, arg2});
	}
	
	/**
	 * Unlike the one-argument getString, a key with no bundle entry still goes through format, so
	 * placeholders in it are filled; args must not be null because format reads its length.
	 */
	public static String getString(String key, Object[] args) {
		
		String message = key;
		
		if (bundle != null) {
		
			try {
				message = bundle.getString(key);
			} catch (MissingResourceException e) {
				
			}
		}
		
		return format(message, args);
	}
	
	/**
	 * Example: "Copied {0} of {1}" with args {3, 5} gives "Copied 3 of 5". Only one digit between
	 * braces counts as a placeholder, so "{10}" is copied as it stands. An index past the end of
	 * args gives "<missing argument>", and a null argument gives "<null>".
	 */
	private static String format(String message, Object[] args) {
		StringBuffer resultBuffer = new StringBuffer();
		String[] substitutions = new String[args.length];
        
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null) {
			    substitutions[i] = "<null>";
			} else {
			    substitutions[i] = args[i].toString();
			}
		}
        
		int currentIndex = 0;
        
		for (int charIndex = message.indexOf('{', currentIndex); charIndex >= 0;
															charIndex = message.indexOf('{', currentIndex)) {
			// A backslash before '{' is dropped and the brace is copied as text, so a\{0} becomes
			// a{0}.
			if (charIndex != 0 && message.charAt(charIndex - 1) == '\\') {
				// we are quoting
				if (charIndex == 1) {
				    // don't copy anything
				} else {
				    // append the text we determined to be applicable, minus the quoting ('\' character)
				    resultBuffer.append(message.substring(currentIndex, charIndex - 1));
				}
				
				resultBuffer.append('{');
				currentIndex = charIndex + 1;
			} else if (charIndex > message.length() - 3) {
				// we are not quoting and we are at the end of the string
				resultBuffer.append(message.substring(currentIndex, message.length()));
				// Fewer than two characters follow this brace, so no {d} can fit. The rest is
				// copied, and moving currentIndex to the end makes the next indexOf return -1.
				currentIndex = message.length();
			} else {
				byte substitutionArg = (byte) java.lang.Character.digit(message.charAt(charIndex + 1), 10);
				if (substitutionArg < 0 || message.charAt(charIndex + 2) != '}') {
					// something that looks like a substitution string, but isn't
					// treat it as regular characters
					resultBuffer.append(message.substring(currentIndex, charIndex + 1));
					currentIndex = charIndex + 1;
				} else {
					// substitute substitutionArg for {#}
					resultBuffer.append(message.substring(currentIndex, charIndex));
					if (substitutionArg >= substitutions.length) {
						resultBuffer.append("<missing argument>");
					} else {
						resultBuffer.append(substitutions[substitutionArg]);
					}
					currentIndex = charIndex + 3;
				}
			}
		}
		
		if (currentIndex < message.length()) {
			// get remaining characters
			resultBuffer.append(message.substring(currentIndex, message.length()));
		}
		
		return resultBuffer.toString();
	}	
	
	/**
	 * Drops everything up to and including the first '.' of category, then appends '.' and partId,
	 * so genKey("x.PlatformOptions", "zip") gives "PlatformOptions.zip". A category with no '.' is
	 * kept whole.
	 */
	public static String genKey(String category,  String partId)
	{
		StringBuffer buf= new StringBuffer(category.substring(category.indexOf(".")+1));
		buf.append(".");
		buf.append(partId);
		return buf.toString();
	}
	
	/**
	 * A call with two String arguments binds to this overload rather than getString(String,
	 * Object), so it looks up a built key instead of formatting.
	 */
	public static String getString(String category, String partId)
	{
		return getString(genKey(category, partId));
	}
	
	public static String getKey(String key)
	{
		if ( keyValueMap.containsKey(key) )
			return (String)keyValueMap.get(key);
		else
			return key;
	}
	
	public static void setLocale(final Locale locale) {		
		try {
			// The bundle is loaded inside doPrivileged, so the lookup runs with this class's
			// permissions. A missing bundle leaves bundle null, and every lookup then returns its
			// key.
			bundle =(ResourceBundle)
				AccessController.doPrivileged(new PrivilegedAction() {
					public Object run() {
	                    return ResourceBundle.getBundle("com.ibm.pvc.tools.platformbuilder.PlatformbuilderPluginResources", locale);
                        
	                }
			});
			
		} catch (MissingResourceException e) {
			bundle = null;
		}
		
		// If two keys translate to the same text, the later key in KEY_VALUES wins.
		keyValueMap= new HashMap();
		String[] keys = IESWEBuilderConstants.KEY_VALUES;
		for ( int i=0; i<keys.length; i++ )
		{
			keyValueMap.put( getString(keys[i]), keys[i] );			
		}
	
		languageMap= new HashMap();
		
		for ( int i=0; i<IESWEBuilderConstants.LANGUAGE_GROUP1.length; i++ )
		{
			String key= getKey(IESWEBuilderConstants.LANGUAGE_GROUP1[i]);
			// Example: if getKey returns "PlatformLanguages.fr", the stored name is "fr". A
			// display text with no known key is used as it is, from after its first '.'.
			String langName= key.substring(key.indexOf(".")+1);
			languageMap.put(langName, "nl1");	
		}

		for ( int i=0; i<IESWEBuilderConstants.LANGUAGE_GROUP2.length; i++ )
		{
			String key= getKey(IESWEBuilderConstants.LANGUAGE_GROUP2[i]);
			String langName= key.substring(key.indexOf(".")+1);
			languageMap.put(langName, "nl2");	
		}
		
	}	
	
	/**
	 * Maps each selected language name to its group code and skips unknown names. The TreeMap
	 * removes duplicates and sorts, so {"fr", "ru", "de"}, filed by setLocale in the usual way,
	 * gives {"nl1", "nl2"}, and empty input gives an empty array.
	 */
	public static String[] getGroupofLanguage(String[] selectedLanguage) 
	{
		TreeMap hashnl= new TreeMap();
		for ( int j=0; j<selectedLanguage.length; j++ )
		{
			String key = selectedLanguage[j];
			String code= (String)languageMap.get(key);
			if (code != null)
			{
				hashnl.put(code, code);	
			} 
		}		
		
		String [] groups= new String[hashnl.keySet().size()];
		Iterator itgroup= hashnl.keySet().iterator();
		int m=0;
		while (itgroup.hasNext())
		{
			groups[m]=(String)itgroup.next();
			m+=1;
		}
		
		return groups;
	}
}
