package com.ibm.pvc.tools.platformbuilder.feature;

/**
 * A feature found on disk outside the workspace, keyed by its id. Array getters can return null
 * when the manifest was not read.
 */
public interface IExternalFeature {

	 /**
	     * Returns the feature installation location (feature directory location)
	     *
	     * @return installation location of this feature
	     */
	    String getInstallLocation();

	    /**
	     * Returns the id of this feature.
	     *
	     * @return the id of this feature.
	     */
	    String getID();

	    /**
	     * Returns the version of this feature.
	     *
	     * @return the version of this feature.
	     */
	    String getVersion();

	    /**
	     * Returns the ids of required features of this feature.
	     *
	     * @return the ids of required features of this feature.
	     */
	    String[] getRequiredFeatureIDs();

	    /**
	     * Returns the ids of required plugins of this feature.
	     *
	     * @return the ids of required plugins of this feature.
	     */
	    String[] getRequiredPluginIDs();

	    /**
	     * Returns the ids of referenced plugins of this feature.
	     *
	     * @return the ids of referenced plugins of this feature.
	     */
	    String[] getReferencedPluginIDs();

	    /**
	     * Returns the dependant features of this feature
	     * 
	     * @return the dependant features of this feature
	     */
	    IExternalFeature[] getDependentFeatures();
	    
}
