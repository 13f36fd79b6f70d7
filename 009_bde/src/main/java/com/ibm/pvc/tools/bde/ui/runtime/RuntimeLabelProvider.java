/*
 * Supplies tree icons and labels for runtimes, services, bundles and packages. getImage picks an
 * image descriptor from the element's type and, for runtimes and bundles, its status string. It
 * caches one Image per descriptor, so each icon is created only once. dispose releases every
 * cached image. getText labels Model elements by name and adds a retrieving notice to runtimes
 * that are connecting. Any element that no branch covers makes unknownElement build a
 * RuntimeException, which is then thrown.
 */
package com.ibm.pvc.tools.bde.ui.runtime;

import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.runtime.Bundle;
import com.ibm.pvc.tools.bde.runtime.Model;
import com.ibm.pvc.tools.bde.runtime.Package;
import com.ibm.pvc.tools.bde.runtime.Runtime;
import com.ibm.pvc.tools.bde.runtime.Service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class RuntimeLabelProvider extends LabelProvider {
	/**
	 * Maps each ImageDescriptor to the Image made from it, so repeated lookups for the same icon
	 * return the same Image; 11 is only the initial capacity.
	 */
	private Map imageCache = new HashMap(11);

	public Image getImage(Object obj) {
		ImageDescriptor des = null;
	    // Status checks ignore case, so "connected" and "CONNECTED" both get the connected icon.
	    if (obj instanceof Runtime && ((Runtime)obj).getStat().equalsIgnoreCase("Connected")) {
			des = BdePlugin.getImageDescriptor("cview16/client_log_view.gif");
		}
		else if (obj instanceof Runtime && ((Runtime)obj).getStat().equalsIgnoreCase("Connecting")) {
			des = BdePlugin.getImageDescriptor("eview16/client_log_view.gif");
		}
		else if (obj instanceof Service) {
			des = BdePlugin.getImageDescriptor("obj16/service.gif");
		}
		else if (obj instanceof Bundle
			&& ((Bundle) obj).getStat().equalsIgnoreCase("ACTIVE")) {
			des = BdePlugin.getImageDescriptor("obj16/jar_active.gif");
		}
		else if (obj instanceof Bundle
			&& ((Bundle) obj).getStat().equalsIgnoreCase("RESOLVED")) {
			des = BdePlugin.getImageDescriptor("obj16/jar_resolved.gif");
		}
		else if (obj instanceof Bundle
			&& ((Bundle) obj).getStat().equalsIgnoreCase("INSTALLED")) {
			des = BdePlugin.getImageDescriptor("obj16/jar_installed.gif");
		}
		else if (obj instanceof Bundle
			&& ((Bundle) obj).getStat().equalsIgnoreCase("STARTING")) {
			des = BdePlugin.getImageDescriptor("obj16/jar_starting.gif");
		}
	
	
		else if (obj instanceof Bundle
			&& ((Bundle) obj).getStat().equalsIgnoreCase("STOPPING")) {
			des = BdePlugin.getImageDescriptor("obj16/jar_stopping.gif");
		}
		else if (obj instanceof Package) {
			des =
				BdePlugin.getImageDescriptor("clcl16/show_client_packages.gif");
		} else {
			// Reached by any element that no branch covers, for example a Runtime that is neither
			// connected nor connecting, or a Bundle whose status is not one of the five listed.
			throw unknownElement(obj);
		}
		// The cache is checked before an image is created, so each descriptor makes at most one
		// Image until dispose runs.
		Image image = (Image) imageCache.get(des);
		if (image == null) {
			image = des.createImage();
			imageCache.put(des, image);
		}

		return image;
	} 	

	public String getText(Object obj) {
		if (obj instanceof Model) {
			if (((Model) obj).getName() != null) {
				// With &&, the cast to Runtime runs only after the type string equals "Runtime".
				if(((Model)obj).getType().equalsIgnoreCase("Runtime") && ((Runtime)obj).getStat().equalsIgnoreCase("Connecting")) {
					// The label is the name with the localized retrieving text appended, e.g. a
					// runtime named "rt1" shows as "rt1" followed by that text.
					return (new StringBuffer(String.valueOf(((Model) obj).getName())).append(UIRuntimeMessages.getString("RuntimeLabelProvider.Retrieving_data0"))).toString();
				} else {
					return ((Model)obj).getName();
				}
			} else if (((Model) obj).getType() != null) {
				return ((Model) obj).getType();
			} else {
				return "Undefined Type";
			}
		} else {
			throw unknownElement(obj);
		}
	} 	


	/**
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		// SWT images hold operating system resources that garbage collection does not free, so
		// each cached image is disposed here.
		for (Iterator i = imageCache.values().iterator(); i.hasNext();) {
			((Image) i.next()).dispose();
		}
		// Clearing the map makes later getImage calls create fresh images instead of returning
		// disposed ones.
		imageCache.clear();
	}

	/**
	 *  Builds the exception used for tree elements of an unknown type.
	 *
	 * @param  element  the unrecognized element
	 * @return          Runtime exception
	 */
	protected RuntimeException unknownElement(Object element) {
		// The message uses element.getClass(), so element must be non-null.
		return new RuntimeException(
			(new StringBuffer("Unknown type of element in tree of type "))
				.append(element.getClass().getName())
			.toString());
	} 	
}
