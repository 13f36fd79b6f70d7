/*
 * Shares one AppletContextImplBase among all stubs whose code base has the same string form;
 * allocContext creates it on first use and registers the stub, while freeContext unregisters the
 * stub and drops the context once none remain.
 */
package com.ibm.pvc.applet;

import java.util.Hashtable;

public class AppletContextFactory {

  /**
   * Keyed by the code base URL's toString(), so two spellings of one location get separate
   * contexts.
   */
  protected Hashtable map;

  public AppletContextFactory() {
    map = new Hashtable();
  }
	
  public synchronized AppletContextImplBase allocContext(AppletStubImpl stub) {
    AppletContextImplBase context = (AppletContextImplBase) map.get(stub.getCodeBase().toString());
    if (context == null) {
      context = new AppletContextImplBase();
      map.put(stub.getCodeBase().toString(), context);
    }
    context.addStub(stub);
    return context;
  }
	
  public synchronized void freeContext(AppletStubImpl stub) {
    AppletContextImplBase context = (AppletContextImplBase) map.get(stub.getCodeBase().toString());
    context.removeStub(stub);
    if (context.numStubs() == 0) {
      map.remove(stub.getCodeBase().toString());
    }
  }
}
