package com.ibm.pvc.tools.bde.dms;

import com.ibm.pvc.tools.bde.BdeLogMessages;
import com.ibm.pvc.tools.bde.BdePlugin;
import com.ibm.pvc.tools.bde.repository.BDKHttpContext;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.State;
import org.eclipse.osgi.service.resolver.StateDelta;
import org.eclipse.pde.core.IModel;
import org.eclipse.pde.core.IModelProviderEvent;
import org.eclipse.pde.core.IModelProviderListener;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.ModelEntry;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.pde.internal.core.AbstractModelManager;
import org.eclipse.pde.internal.core.IStateDeltaListener;
import org.eclipse.pde.internal.core.PDECore;
import org.eclipse.pde.internal.core.PluginModelManager;
import org.eclipse.pde.internal.core.WorkspaceModelManager;

/**
 * Mirrors PDE plug-in models into DMS jars, listening to both the target platform (PDE's state) and
 * the workspace model managers.
 */
public class PDEModelListener implements IModelProviderListener, IStateDeltaListener {
	private static PluginModelManager manager = PDECore.getDefault().getModelManager();

	/**
	 * Registration happens at construction, so every instance starts receiving events at once;
	 * call unRegister to detach it.
	 */
	public PDEModelListener() {
		register();
	}

	public void register() {
		manager.addStateDeltaListener(this);
		getWorkspaceModelManager().addModelProviderListener(this);
	}

	public void unRegister() {
		manager.removeStateDeltaListener(this);
		getWorkspaceModelManager().removeModelProviderListener(this);
	}

	/** PDE 3.3 tells of a new target platform by a new state, not by external model events. */
	public void stateChanged(State newState) {
		handleTargetPlatformReload();
	}

	public void stateResolved(StateDelta delta) {
	}

	/**
	 * The workspace model manager, which PDE 3.3 keeps inside the plug-in model manager; asking for
	 * the workspace models first makes sure it exists.
	 */
	private static AbstractModelManager getWorkspaceModelManager() {
		manager.getWorkspaceModels();
		try {
			Field field = PluginModelManager.class.getDeclaredField("fWorkspaceManager"); //$NON-NLS-1$
			field.setAccessible(true);
			return (AbstractModelManager) field.get(manager);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public void modelsChanged(IModelProviderEvent event) {
		int eventType = event.getEventTypes();
		boolean isWorkspaceChange = (event.getEventSource() instanceof WorkspaceModelManager);

		// An external event adding as many models as the external manager now holds is treated as
		// a full target platform reload; its other flags are then not processed.
		if (!isWorkspaceChange && 
			event.getAddedModels().length == PluginRegistry.getExternalModels().length) {
			// Target platform reloaded
			handleTargetPlatformReload();
			return;
		}
		
		// Removals run before additions, so an event carrying both unregisters old jars before new
		// ones are created.
		if ((eventType & IModelProviderEvent.MODELS_REMOVED) != 0) {
			handleRemove(event.getRemovedModels(), isWorkspaceChange);
		}
		
		if ((eventType & IModelProviderEvent.MODELS_CHANGED) != 0) {
			if(isWorkspaceChange)
				handleChange(event.getChangedModels());
		}
		
		if ((eventType & IModelProviderEvent.MODELS_ADDED) != 0) {
			handleAdd(event.getAddedModels(), isWorkspaceChange);
		}
	}
	
	protected void handleTargetPlatformReload() {
		// Pending registration jobs are cancelled before the shared maps are cleared and a fresh
		// registration job is started.
		Job[] jobs = Platform.getJobManager().find("BundleRegistrationJob");
		if (jobs.length > 0) {
			for (int i = 0; i < jobs.length; i++) {
				jobs[i].cancel();
			}
		}
		BdePlugin.appServiceBundleMap.clear();
		DMSInterfaceAPI.flushDMSBundles();
		DMSJarUtil.deleteTargetPlatformJars();
		DMSClientManager.runBundleRegistrationJob();
	}

	protected void handleRemove(IModel[] removed, boolean isWorkspaceChange) {
		long start = System.currentTimeMillis();		
		for(int i=0;i<removed.length;i++){
			try{
				IPluginModelBase model = (IPluginModelBase)removed[i];
				String name, version = null;
				BundleDescription bundleDescription = model.getBundleDescription();
				if(bundleDescription != null){
					name = bundleDescription.getSymbolicName();
					version = bundleDescription.getVersion().toString();
				}
				else{
					name = model.getPluginBase().getId();
					version = model.getPluginBase().getVersion();
				}
				ModelEntry entry = manager.findEntry(name);
				if(entry == null){
					DMSJarUtil.removeJarAndUnregister(model);
					continue;
				}
				// When a workspace model goes away, an external model with the same id takes its
				// place in DMS.
				if(isWorkspaceChange){
					DMSJarUtil.removeJarAndUnregister(model);
					// There may be an external model with the same id and version
					IPluginModelBase extModel = entry.hasExternalModels() ? entry.getExternalModels()[0] : null;
					if(extModel != null){
						DMSJarUtil.createJarAndRegister(extModel, true);
					}
				}
				else{
					// An external model is unregistered only if no workspace model shadows it.
					if(!entry.hasWorkspaceModels()){
						// there does not exist a workspace model with the same id and version
						DMSJarUtil.removeJarAndUnregister(model);							
					}
				}
			}
			catch(ClassCastException e){
				// ignore
			}
			catch(NullPointerException e){
				// ignore
			}
		}
		long end = System.currentTimeMillis();
	}

	protected void handleChange(IModel[] changed) {
	}
	
	protected void handleAdd(IModel[] added, boolean isWorkspaceChange) {
		String errors = "";

		BDKHttpContext.registering = true;

		long start = System.currentTimeMillis();
		for(int i=0;i<added.length;i++){
			try{
				IPluginModelBase model = (IPluginModelBase)added[i];
				String[] nameAndVersion = DMSJarUtil.getNameAndVersion(model);
				String bundleName = nameAndVersion[0];
				String bundleVersion = nameAndVersion[1];				
				if(isWorkspaceChange){
					// If the model is a workspace model: Create a new jar and register with DMS
					// Must remove any existing entry with same name and version
					DMSJarUtil.removeJarAndUnregister(model);
					DMSJarUtil.createJarAndRegister(model, true);
				}
				else{
					// If the model is an external model: Create bundle only if there is no workspace model with the same id and version
					ModelEntry entry = manager.findEntry(bundleName);
					// An external model is registered only when no workspace model with that id
					// exists.
					if(!entry.hasWorkspaceModels()){
						boolean bRegister = DMSJarUtil.createJarAndRegister(model, true);
						if(!bRegister){
							// Failed names accumulate comma-terminated, e.g. "a.b,c.d,".
							errors += new StringBuffer().append(bundleName).append(",").toString();
						}
					}
				}
			}
			catch(ClassCastException e){
				// ignore
			}
			catch(NullPointerException e){
				e.printStackTrace();
			}
		}
		long end = System.currentTimeMillis();

		if(errors.length() > 0){
			BdePlugin.logError(BdeLogMessages.getString("CWPBD0010E") + errors, null); //$NON-NLS-1$
		}
		BDKHttpContext.registering = false;
	}	
}
