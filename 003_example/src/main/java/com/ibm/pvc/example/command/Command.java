/*
 * Defines a serializable unit of work whose execute call may fail with a CommandException.
 */
package com.ibm.pvc.example.command;

import java.io.Serializable;

public interface Command extends Serializable
{
  public void execute() throws CommandException;
}
