// Stand-in for the J2EE tooling's server framework type com.ibm.wtp.server.core.model.IPublisher (passed around, not called).
package com.ibm.wtp.server.core.model;

public interface IPublisher {
}
