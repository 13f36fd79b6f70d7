package com.ibm.pvc.tools.bde.ui.platform;

/**
 * Simple event class that is dispatched when an Application Profile has changed
 */
public class ProfileChangeEvent
{
    /* Event Source */
    Object   source;

    /**
     * Constructor.
     *
     * @param source The object that generated this event.
     */
    public ProfileChangeEvent(Object source)
    {
        // ApplicationProfileSelectionComponent always passes itself as the source.
        this.source = source;
    }

    /**
     * Called to access the source object of this event.
     *
     * @return The Object that was the source of this event.
     */
    public Object getSource()
    {
        return source;
    }
}
