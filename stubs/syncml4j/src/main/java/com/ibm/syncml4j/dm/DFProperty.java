// Stand-in for the device management agent library's DFProperty (com.ibm.syncml4j.dm).
package com.ibm.syncml4j.dm;

/**
 * The device description properties of a node; callers pass null.
 */
public class DFProperty {
}
