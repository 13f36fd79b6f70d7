/*
 * Holds one row of storage server connection settings as five mutable String fields, each with a
 * plain getter and setter and no validation.
 */
package com.ibm.pvc.tools.bde.ui.export;

/**
 * Represents each entry in the table of connection information to storage servers.
 * 
 */
public class StorageServerEntry {

    /**
     * Every field starts as null until its setter runs. The port is kept as text, so no numeric
     * range is checked here.
     */
    private String fServerName;
    private String fDomain;
    private String fPort;
    private String fPath;
    private String fProtocol;

    public StorageServerEntry() {
    }

    public void setServerName(String name) {
        fServerName = name;
    }

    public String getServerName() {
        return fServerName;
    }

    public void setDomain(String domain) {
        fDomain = domain;
    }

    public String getDomain() {
        return fDomain;
    }

    public void setPort(String port) {
        fPort = port;
    }

    public String getPort() {
        return fPort;
    }

    public void setPath(String path) {
        fPath = path;
    }

    public String getPath() {
        return fPath;
    }
    /**
     * The protocol is stored, but the label provider gives it no column.
     */
    public void setProtocol(String protocol) {
    	fProtocol = protocol;
    }
    
    public String getProtocol() {
    	return  fProtocol;
    }
}
