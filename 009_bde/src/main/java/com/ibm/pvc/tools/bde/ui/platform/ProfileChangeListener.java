package com.ibm.pvc.tools.bde.ui.platform;

/**
 * This is the listener that gets registered with <code>ApplicationProfileSelectionComponent</code> objects to listen for changes. 
 */
public interface ProfileChangeListener
{
    /**
     * @param event Profile change event.
     */
    public abstract void processChange(ProfileChangeEvent event);
}
