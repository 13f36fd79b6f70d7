/*
 * Maps a host key to its registered target only when vHostTable has exactly one entry. The key
 * itself is never compared: with zero entries or several, lookups give null and exists gives
 * false. normalize rewrites a host alias as a regular expression by escaping dots and then
 * widening stars.
 */
package com.ibm.pvc.internal.webcontainer;

import com.ibm.wsspi.webcontainer.RequestProcessor;

import java.util.Iterator;

/**
 * Resolves a virtual host key to the registered mapping when exactly
 * one virtual host is registered.
 */
public class VirtualHostMapper extends com.ibm.ws.webcontainer.util.VirtualHostMapper {
	public RequestProcessor map(String vHostKey)
	{
		// vHostKey must not be null, or toLowerCase throws. The cast assumes the stored target is
		// a RequestProcessor.
		return (RequestProcessor) getMapping(vHostKey.toLowerCase());
	}

	protected String normalize(String alias) {

		String newString = null;
		String regExp = new String(alias);

		int index = regExp.indexOf('.');
		while(index >= 0) {
			// Add a \. instead of a . because regular expressions
			// use . with a special meaning.
			newString = regExp.substring(0, index);
			newString += "\\.";
			newString += regExp.substring(index+1);
			regExp = newString;
			// Searching again from index+2 steps past the inserted backslash and dot. For "a.b",
			// the dot at 1 becomes "a\.b" and the search resumes at 3.
			index = regExp.indexOf('.', index+2);
		}

		// This pass runs after the dot pass, so the dot of each inserted ".*" stays a wildcard
		// instead of being escaped.
		index = regExp.indexOf('*');
		while(index >= 0) {
			newString = regExp.substring(0, index);
			newString += ".*";
			newString += regExp.substring(index+1);
			regExp = newString;
			// "*.host", which is "*\.host" after the dot pass, becomes ".*\.host". Resuming at
			// index+2 skips the new star.
			index = regExp.indexOf('*', index+2);
		}
		return regExp;
	}

	public boolean exists(String vHostKey) {
                Iterator i = vHostTable.keySet().iterator();
                if (i.hasNext()&& vHostTable.keySet().size()==1 ) return true;
                return false;
        }

        public Object getMapping(String vHostKey) {
                Iterator i = vHostTable.keySet().iterator();
                if (i.hasNext()&& vHostTable.keySet().size()==1 ) {
                	String pattern = (String) i.next();
                	// A null key in the table gives null instead of its value.
                	if (pattern!=null){ 
                    	return vHostTable.get(pattern);
                	}
                }
                return null;
        }
}
