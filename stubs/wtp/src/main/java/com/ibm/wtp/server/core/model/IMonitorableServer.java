// Stand-in for the J2EE tooling's server framework type com.ibm.wtp.server.core.model.IMonitorableServer (passed around, not called).
package com.ibm.wtp.server.core.model;

public interface IMonitorableServer {
}
