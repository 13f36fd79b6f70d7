/*
 * Declares an empty public class with no fields or methods.
 */
package com.ibm.pvc.txncontainer.internal.entity;

public class ContainerTrace
{
}
