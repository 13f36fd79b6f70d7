// Stand-in for the device management server's API (com.tivoli.dms.api): named queries (no member is called).
package com.tivoli.dms.api;

public interface NamedQueryManagerService {
}
