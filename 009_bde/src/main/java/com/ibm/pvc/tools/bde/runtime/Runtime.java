/*
 * Model node for one remote runtime, reached through a servlet agent and a DMS client, that keeps
 * separate lists of bundles, packages and services and shows one of them as its children.
 * setAgent, or refresh when no device ID is known, resolves the device name and DMS client and
 * registers this object as the client's listener. An inventory job follows, and processChange, on
 * the INVENTORY command, reloads the lists and rebuilds the view on the display thread. The
 * showing character and the sorted flag decide which list, in which order, children holds.
 */
package com.ibm.pvc.tools.bde.runtime;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.dms.DMSClientManager;
import com.ibm.pvc.tools.bde.dms.IDMSClientListener;
import com.ibm.pvc.tools.bde.dms.RuntimeClient;
import com.ibm.pvc.tools.bde.launch.RemoteRuntimeLaunchDelegate;
import com.ibm.pvc.tools.bde.ui.launch.UILaunchMessages;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class Runtime extends Model implements IDMSClientListener {
	/**
	 * getRuntimeInfo fills these lists; children points at one of them or at a sorted copy made by
	 * sortElements.
	 */
	protected List bundles=new ArrayList();
	protected List packages=new ArrayList();
	protected List services =new ArrayList();
	/**
	 * Null until the first INVENTORY callback fetches it; later callbacks keep that first result.
	 */
	private List properties;

	protected RuntimeClient dms_agent;
	public ServletAgent servlet_agent;
    private String hostname;
    private String port;
    /**
     * 'B', 'P' or 'S' for bundles, packages or services; the no-argument constructor leaves the
     * zero char, which matches no switch case.
     */
    private char showing;
    private String stat;
    private boolean sorted;
    private boolean location;
    /**
     * Zero means no device ID is known; refresh checks this to decide whether to redo the device
     * lookup.
     */
    private long Device_ID;
	private String Device_Name;

    public Runtime(){
    	this.packages=new ArrayList();
    	type="Runtime";
    }

   /**
    * Defaults to localhost:8777 and the unsorted bundle view; stat stays null here, whereas the
    * three-argument constructor sets it to "Connecting".
    */
   public Runtime(String name){
    	this();
    	this.name=name;
        this.hostname="localhost";
        this.port="8777";
        this.showing='B';
        this.sorted=false;
    }
    
    public Runtime(String name, String hostname, String port){
    	this();
    	this.name=name;
        this.hostname=hostname;
        this.port=port;
        this.stat="Connecting";
        this.showing='B';
        this.sorted=false;
    }
    
    /**********************************************************
     * set ServletAgent*
     * @param agent**
     **********************************************************/
    public void setAgent(ServletAgent agent) throws IOException{
    	// The order matters: the agent is asked to connect and then polled, sleeping 5000 ms
    	// before each status check, before the device name is read, and that name is needed to
    	// look up both the ID and the DMS client.
    	this.servlet_agent=agent;
    	
    	servlet_agent.KicktoConnect();
    	servlet_agent.WaitTillJobComplete(5000);
    	Device_Name=servlet_agent.FindDeviceName();
    	Device_ID=DMSClientManager.getDefault().getRuntimeIdFromName(Device_Name);
		dms_agent=DMSClientManager.getDefault().getRuntimeClient(Device_Name);
		// A null client or an ID of zero means the lookup failed, so the matching launch is
		// removed, this runtime's removal from the root is posted to the display thread, and
		// UnknownHostException is thrown.
		if(dms_agent==null||Device_ID==0){
			/* log to error log */
    		BdePlugin.logError(BdeLogMessages.getString("CWPBD0018E"), null); //$NON-NLS-1$
    		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
    		ILaunch[] launches= manager.getLaunches();
    		boolean isb=false;
    		// Launches are matched by configuration name against this runtime's name, ignoring
    		// case, and the loop stops after the first match.
    		for(int i=0;i<launches.length&&!isb;i++){
            	if(launches[i].getLaunchConfiguration().getName().equalsIgnoreCase(name)){
            		manager.removeLaunch(launches[i]);
            		DeleteRuntime remove=new DeleteRuntime(this);
            		Display.getDefault().asyncExec(remove);
 
            		isb=true;
            	}
            } 
    		throw new UnknownHostException(BdeLogMessages.getString("CWPBD0018E"));
		}
		// Registering as listener before inventoryJob lets processChange receive that job's
		// INVENTORY result.
		dms_agent.setAgentListener(this);
		dms_agent.inventoryJob();
		servlet_agent.KicktoConnect();
    		
    }
    
    public void setBundlesList(List list){
    	this.bundles=list;
    }
    
    public void setServicesList(List list){
    	this.services=list;
    }
    
    public void setPackagesList(List list){
    	this.packages=list;
    }
    
    public void setSorted(boolean sorted){
    	this.sorted=sorted;
    }
    
    public void setStat(String stat){
    	this.stat=stat;
    }
    
    public String getHostname(){
    	return this.hostname;
    }
    
    public String getPort(){
    	return this.port;
    }
    
    public char getShowing(){
    	return this.showing;
    }
    
    public String getStat(){
    	return this.stat;
    }
    
    public long getDeivceID(){
    	return Device_ID;
    }
    
    public String getDeivceName(){
    	return Device_Name;
    }
    
    public boolean isSorted(){
    	return this.sorted;
    }
    
    /**
     * Clears the three lists in place and refills them from the DMS client's result, routing each
     * element by its type compared ignoring case. Elements of any other type go into no list but
     * still get this runtime as parent. A children list that aliases one of these lists empties
     * with it.
     */
    public void getRuntimeInfo(){
    	Model element;
    	int i;
    	String temp;
    	
    	bundles.clear();
    	services.clear();
    	packages.clear();
    	
    	List result=dms_agent.getRuntimeInfo();
    	for(i=0;i<result.size();i++){
    		element=(Model)result.get(i);
    		temp=element.getType();
    		if(temp.equalsIgnoreCase("Bundle")){
    			((Bundle)element).setRuntime(this);
    			bundles.add(element);
    		}
    		else if(temp.equalsIgnoreCase("Service"))
    			services.add(element);
    		else if(temp.equalsIgnoreCase("Package"))
    			packages.add(element);
    		element.parent=this;
    	}
    }
    
    public List getProperties(){
    	return this.properties;
    }
    
    /**
     * With sorting on, children becomes a sorted copy; otherwise it is the bundles list itself, so
     * later changes to bundles show in children directly.
     */
    public void showBundles(){
    	if(sorted)
    		children=sortElements(bundles.toArray());
    	else
    		children=bundles;
    	showing='B';
    	fireContentReplace();
    }

    /**
     * Same pattern as showBundles, for the packages list.
     */
    public void showPackages(){
    	if(sorted)
    		children=sortElements(packages.toArray());
    	else
    		children=packages;
    	showing='P';
    	fireContentReplace();
    }

    /**
     * Same pattern as showBundles, for the services list.
     */
    public void showServices(){
    	if(sorted)
    		children=sortElements(services.toArray());
    	else
    		children=services;
    	showing='S';
    	fireContentReplace();
    }
    
    protected void fireContentReplace(){
        listener.replace(new RuntimeEvent(this));
    }

    protected void fireContentRefresh(){
        listener.refresh(new RuntimeEvent(this));
    }
    
    /**
     * Acts only when the requested state differs from the current one (XOR). Turning sorting on
     * sorts the current children; turning it off points children back at the list chosen by
     * showing. Example: when sorted is false, sort(true) sorts and fires, and a second sort(true)
     * does nothing and fires nothing.
     */
    public void sort(boolean sort){
    	if(this.sorted^sort){
    		if(!this.sorted){
    			children=sortElements(getChildren().toArray());
    		}
    		else{
    			// An unrecognised showing value leaves children as the sorted copy, although
    			// sorted is then set to false.
    			switch(showing){
    				case 'P':
    					children=packages;
    					break;
    				case 'B':
    					children=bundles;
    					break;
    				case 'S':
    					children=services;
    					break;
    			}
    		}
    		this.sorted=sort;
    		fireContentReplace();
    	}
    }
    
    /**
     * Sorts the array in place by name, ignoring case, and wraps it with Arrays.asList. The result
     * is fixed-size, so add, remove and clear on it throw UnsupportedOperationException.
     */
    private List sortElements(Object[] elements){
        Comparator comparator = new Comparator() {
            public int compare(Object elementOne, Object elementTwo) {
                return ((Model) elementOne).getName().compareToIgnoreCase(
                        ((Model) elementTwo).getName());
            }
        };
        Arrays.sort(elements, comparator);
        return Arrays.asList(elements);
    }
    
    /**
     * Callback from the DMS client. An INVENTORY result rebuilds the lists, marks the runtime
     * connected and posts the view rebuild; any other command starts a new inventory so the lists
     * catch up.
     */
    public void processChange(boolean result, long id, String command){
    	if(command.equalsIgnoreCase("INVENTORY")){
    		getRuntimeInfo();
    		this.stat="Connected";
    		// asyncExec runs refreshAction later on the UI thread, so it uses showing and sorted
    		// as they are at that time.
    		Display.getDefault().asyncExec(new refreshAction());
    		
    		if(this.properties==null)
    			this.properties=dms_agent.getRuntimeProperties();

    	}
    	else{
    		// An IOException is logged and shown in an error dialog naming host and port; it is
    		// not rethrown.
    		try{
    			dms_agent.inventoryJob();
    			servlet_agent.KicktoConnect();
    		}
    		catch(IOException e){
                BdePlugin.logError(BdeLogMessages.getString("CWPBD0016E"), e); //$NON-NLS-1$
                Status status = new Status(IStatus.ERROR,
                        "com.ibm.pvc.tools.bde",
                        RemoteRuntimeLaunchDelegate.ERR_REMOTE_LAUNCH_INTERNAL,UILaunchMessages.getFormattedString("RemoteRuntimeLaunchDelegate.Remote_runtime_connection_refuesd", //$NON-NLS-1$
                        new String[]{ hostname, port }), e);
                ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null, null, status);
    		}
    	}
    }
    
    /**
     * The refresh event fires even when the request failed and the error dialog was shown.
     */
    public void execBundleJob(String name, String version, String operation){
    	try {
			dms_agent.bundleJob(name,version,operation);
			servlet_agent.KicktoConnect();
		} 
    	catch (IOException e) {
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0016E"), e); //$NON-NLS-1$
            Status status = new Status(IStatus.ERROR,
                    "com.ibm.pvc.tools.bde",
                    RemoteRuntimeLaunchDelegate.ERR_REMOTE_LAUNCH_INTERNAL,UILaunchMessages.getFormattedString("RemoteRuntimeLaunchDelegate.Remote_runtime_connection_refuesd", //$NON-NLS-1$
                    new String[]{ hostname, port }), e);
            ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null, null, status);
    	}
		fireContentRefresh();
    }
    
    /**
     * Stops DMS callbacks and removes the first launch whose name matches this runtime's name,
     * ignoring case; the runtime node itself stays in its parent.
     */
    public void disconnect(){
		dms_agent.removeAgentListener();
		/* Removing the launch */
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunch[] launches= manager.getLaunches();
		boolean isb=false;
		for(int i=0;i<launches.length&&!isb;i++){
        	if(launches[i].getLaunchConfiguration().getName().equalsIgnoreCase(name)){
        		manager.removeLaunch(launches[i]);
        		isb=true;
        	}
        } 
    }
    
    /**
     * children is pointed at bundles before clear, so this empties both the view and the bundles
     * list itself; the INVENTORY callback refills the lists later.
     */
    public void refresh(){
    	this.stat="Connecting";
    	if(children!=null){
    		children=bundles;
    		children.clear();
    	}

        try {
        	// With no known device ID, the agent account is filled in and the device lookup is
        	// redone as in setAgent, but with no poll and no check for a null client or zero ID.
        	if(this.Device_ID==0){
        		servlet_agent.Fillin();
        		servlet_agent.KicktoConnect();
        		Device_Name=servlet_agent.FindDeviceName();
            	Device_ID=DMSClientManager.getDefault().getRuntimeIdFromName(Device_Name);
            	dms_agent=DMSClientManager.getDefault().getRuntimeClient(Device_Name);
            	dms_agent.setAgentListener(this);
        	}
			dms_agent.inventoryJob();
			servlet_agent.KicktoConnect();
		} catch (IOException e2) {
            BdePlugin.logError(BdeLogMessages.getString("CWPBD0016E"), e2); //$NON-NLS-1$
            Status status = new Status(IStatus.ERROR,
                    "com.ibm.pvc.tools.bde",
                    RemoteRuntimeLaunchDelegate.ERR_REMOTE_LAUNCH_INTERNAL,UILaunchMessages.getFormattedString("RemoteRuntimeLaunchDelegate.Remote_runtime_connection_refuesd", //$NON-NLS-1$
                    new String[]{ hostname, port }), e2);
            ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null, null, status);

		}
		fireContentRefresh();
    }
    
    /**
     * Posted by processChange to the display thread: it rebuilds children for the current showing
     * value, then fires a refresh.
     */
    private class refreshAction implements Runnable{
    	Runtime runtime;
    	private Runtime NewRemoteRuntime;
    	
    	public void run() {
        	switch(showing){
        		case 'S':
        			showServices();
        			break;
        		
        		case 'P':
        			showPackages();
        			break;
        		
        		case 'B':
        			showBundles();
        			break;
        	}
        	fireContentRefresh();
    	}
    }	

	/**
	 * Removes the given runtime from the plugin's runtime root; setAgent posts it with asyncExec
	 * so the tree changes on the display thread.
	 */
	private class DeleteRuntime implements Runnable {
    	Runtime runtime=null;
    	
		public DeleteRuntime(Runtime runtime){
			this.runtime=runtime;
		}

		public void run() {
			BdePlugin.RuntimeRoot.remove(runtime);
		}
	}
}
