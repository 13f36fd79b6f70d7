/*
 * Makes sure the PDE activity, whose id comes from the message bundle, is enabled in the running
 * workbench. The constructor copies the enabled activity ids, scans the copy for the PDE id and
 * logs each id when debugging. It writes the set back only if the id is missing. The
 * PlatformUI.getWorkbench call needs a running workbench.
 */
package com.ibm.pvc.tools.startup;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

/**
 * 
 * This adds the PDE activity to the list of enabled activities.
 * 
 */
public class WCTEnablePDEActivity {
	public WCTEnablePDEActivity() {
		String pdeActivity = Messages.getString("WCTEnablePDEActivity.ActivityID");
		boolean existsPDEActivity=false;
		boolean debug = StartupPlugin.getDefault().isDebugging();
		if (debug) {
			System.out.println(new StringBuffer("Entering ").append(this.getClass().getName()).toString());
			System.out.println("Current Activities:");
		}
		IWorkbenchActivitySupport activitySupport = PlatformUI.getWorkbench().getActivitySupport();
		IActivityManager activityManager = activitySupport.getActivityManager();
		//Copy of the currently enabled activity ids
		Set newEnabledActivityIds = new HashSet(activityManager.getEnabledActivityIds());
		// The loop only detects and logs; it does not change the set.
		Iterator activities = newEnabledActivityIds.iterator();
		while (activities.hasNext()) {
			String activity = activities.next().toString();
			if (activity.equals(pdeActivity)) {
				existsPDEActivity = true;
			}
			if (debug) {
				System.out.println(new StringBuffer("Activity=").append(activity).toString());
			}
		}
		// setEnabledActivityIds takes the whole set, so the copy keeps every id that is already
		// enabled and adds PDE to them. When PDE is already present, nothing is written.
		if (!existsPDEActivity) {
			if (debug) {
				System.out.println("Adding PDE");
			}
			newEnabledActivityIds.add(pdeActivity);
			activitySupport.setEnabledActivityIds(newEnabledActivityIds);
		}
		if (debug) {
			System.out.println(new StringBuffer("Exiting ").append(this.getClass().getName()).toString());
		}
	}
}
