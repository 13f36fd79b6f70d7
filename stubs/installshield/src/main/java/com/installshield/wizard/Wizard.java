// Stand-in for the installer runtime's wizard: holds the wizard variables and services and runs actions.
package com.installshield.wizard;

import java.util.Hashtable;

public class Wizard {

	private Hashtable variables = new Hashtable();

	private Hashtable services = new Hashtable();

	public void setVariable(String name, String value) {
		variables.put(name, value);
	}

	public void putService(String name, Object service) {
		services.put(name, service);
	}

	/** Replaces each $V(name) by the value of that wizard variable; an unset variable gives "". */
	public String resolveString(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int start;
		while ((start = s.indexOf("$V(", from)) >= 0) {
			int end = s.indexOf(')', start);
			if (end < 0) {
				break;
			}
			sb.append(s.substring(from, start));
			String value = (String) variables.get(s.substring(start + 3, end));
			sb.append(value == null ? "" : value);
			from = end + 1;
		}
		sb.append(s.substring(from));
		return sb.toString();
	}

	public Object getService(String name) throws Exception {
		Object service = services.get(name);
		if (service == null) {
			throw new Exception("No service named '" + name + "' in this wizard");
		}
		return service;
	}

	public void logEvent(Object source, String type, String message) {
		System.out.println(type + " [" + source.getClass().getName() + "] " + message);
	}

	/** Runs the action as the wizard does when its bean is reached. */
	public void run(WizardAction action) {
		action.setWizard(this);
		action.execute(new WizardBeanEvent());
	}
}
