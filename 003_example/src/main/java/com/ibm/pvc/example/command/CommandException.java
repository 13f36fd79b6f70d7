/*
 * Checked exception for a failed execute, with or without a message.
 */
package com.ibm.pvc.example.command;

public class CommandException extends Exception
{
  public CommandException()
  {}

  public CommandException(String s)
  {
    super(s);
  }
}
