package com.ibm.pvc.tools.bde;

import com.ibm.pvc.tools.bde.dms.DMSClientManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Used to determine wheter or not the DMS job needs to run upon workbench startup.
 *
 */
public class INotifierTracker implements ServiceTrackerCustomizer 
{
    BundleContext context = null;

	/**
	 * The service is fetched with the context passed in here.
	 */
	INotifierTracker(BundleContext context) 
	{
	    this.context = context;
	}
	
	/**
	 * Returning null means the tracker keeps no record of the service; the check runs once, as
	 * each service is added.
	 */
	public Object addingService(ServiceReference reference) 
	{
		try {
			handleStartupCheck(context.getService(reference));
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	    return null;
	}
	public void modifiedService(ServiceReference reference, Object service) {}
	public void removedService(ServiceReference reference, Object service) {}
	
    /**
     * getStatus and the constants are reached by reflection, so this class has no compile-time
     * dependency on the notifier type.
     */
    protected void handleStartupCheck(Object service)
    {
        Class aClz = service.getClass();

        try 
        {
        	Method m = aClz.getMethod("getStatus");
        	Object rc = m.invoke(service);
            // getStatus must return an Integer; anything else throws ClassCastException, which
            // addingService catches.
            int serviceCode = ((Integer)rc).intValue();
            
            //use reflection to determine what constants are used
            Class[] interfaceClasses = aClz.getInterfaces();
            // The constants are read from the first interface the service class implements
            // directly. If that interface lacks either field, nothing is done.
            Field setFlag = interfaceClasses[0].getField("ALREADY_SET");
            //if this is set, then we know that the current configuration has already been changed 
            //expect user to restart workspace at this point.
            int alreadySetFlag = setFlag.getInt(service);
            
            setFlag = interfaceClasses[0].getField("ENVIRONMENT_UPDATED");
            int environmentUpdatedFlag = setFlag.getInt(service);

            // ALREADY_SET loads the saved maps. ENVIRONMENT_UPDATED starts the job only when it is
            // neither running nor scheduled. Any other code does nothing.
            if (serviceCode == alreadySetFlag)
            {
            	//we know that this configuration is restarted, load in dms maps
            	BdePlugin.loadDMSMaps();
            }
            else if (serviceCode == environmentUpdatedFlag)
            {
            	//need to first check if the DMS job is up and running.
            	//it would not be if it had run to completion instead
            	if (DMSClientManager.regJobRunningOrSched() == false)
                {
                    //We are in a restarting state.  Thus will need to kick of the 
                    //DMS Job separately.
                    DMSClientManager.runBundleRegistrationJob();
                }
            }
            //otherwise it is already equal to the restarted state, so don't run again.

        } 
        catch (IllegalArgumentException e) {} 
        catch (IllegalAccessException e) {} 
        catch (InvocationTargetException e) {}
        catch (SecurityException e) {} 
        catch (NoSuchFieldException e) {}
        catch (NoSuchMethodException e) {}
    }
}
