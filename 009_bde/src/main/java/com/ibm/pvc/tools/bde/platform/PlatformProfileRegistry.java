package com.ibm.pvc.tools.bde.platform;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 *  This class is for use as a central access mechanism for all platform profiles. this class
 * will load, and provide access to, all Eclipse extensions to
 * com.ibm.pvc.tools.bde.platformprofilerepository. The platform profiles are
 * stored in xml files.
 */
public class PlatformProfileRegistry {

    /**
     * Created on the first getInstance call. Profiles are read once and never reloaded.
     */
    private static PlatformProfileRegistry instance;
    /**
     * Keyed by getURI(). A later profile with the same URI replaces an earlier one.
     */
    private HashMap registry; // Map profile URI -> PlatformProfile

    /**
     * Constructor for PlatformProfileRegistry
     */
    private PlatformProfileRegistry() {
        super();
        initRegistry();
    }

    public static PlatformProfileRegistry getInstance() {
        if (instance == null) {
            instance = new PlatformProfileRegistry();
        }
        return instance;
    }

    public PlatformProfile getPlatformProfile(URL uri) {
        return (PlatformProfile)registry.get(uri);
    }

    /**
     * A malformed string gives null, just like a URI that is not registered.
     */
    public PlatformProfile getPlatformProfile(String uri) {
        try {
            return (PlatformProfile)registry.get(new URL(uri));
        } catch (MalformedURLException e) {
            // if the URL is malformed, then it ain't in the registry
            return null;
        }
    }

    public PlatformProfile[] getPlatformProfiles() {
        Collection collection;

        collection = this.registry.values();
        // Returns a new array. Its order follows the HashMap, not the order the files were read.
        return (PlatformProfile[]) collection.toArray(new PlatformProfile[collection.size()]);
    }

    private void initRegistry() {
        if (registry == null) {
            Iterator it = PlatformProfileReader.getPlatformProfiles().iterator();
            registry = new HashMap();
            for (; it.hasNext();) {
            	PlatformProfile profile = (PlatformProfile)it.next();
            	registry.put(profile.getURI(), profile);

            }
        }
    }

}
