package com.ibm.pvc.webcontainer.listeners;

/**
 * Service of a party that listens to the web container's HTTP settings. The container tracks these services
 * while it runs.
 */
public interface HttpSettingListener {
}
