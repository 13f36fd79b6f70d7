// Stand-in for the installer runtime's registry of installed software (held in memory).
package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObject;

import java.util.Vector;

public class RegistryService {

	private Vector objects = new Vector();

	public void register(SoftwareObject object) {
		objects.add(object);
	}

	/** The registered objects whose key (the product's unique id) is the given one. */
	public SoftwareObject[] getSoftwareObjects(String key) throws Exception {
		Vector found = new Vector();
		for (int i = 0; i < objects.size(); i++) {
			SoftwareObject object = (SoftwareObject) objects.get(i);
			if (object.getKey().equals(key)) {
				found.add(object);
			}
		}
		return (SoftwareObject[]) found.toArray(new SoftwareObject[found.size()]);
	}
}
