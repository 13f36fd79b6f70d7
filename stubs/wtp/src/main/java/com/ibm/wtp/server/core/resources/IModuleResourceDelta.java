// Stand-in for the J2EE tooling's server framework type com.ibm.wtp.server.core.resources.IModuleResourceDelta (passed around, not called).
package com.ibm.wtp.server.core.resources;

public interface IModuleResourceDelta {
}
