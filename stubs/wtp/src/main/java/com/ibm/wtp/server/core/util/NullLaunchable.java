// Stand-in for the J2EE tooling's server framework (com.ibm.wtp.server.core.util.NullLaunchable).
package com.ibm.wtp.server.core.util;

import com.ibm.wtp.server.core.model.ILaunchable;

/** A launchable that carries nothing: the server is just started. */
public class NullLaunchable implements ILaunchable {
}
