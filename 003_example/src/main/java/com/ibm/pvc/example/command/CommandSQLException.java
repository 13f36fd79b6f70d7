/*
 * Carries a SQLException inside a CommandException so execute can report database failures.
 */
package com.ibm.pvc.example.command;

import java.sql.SQLException;

public class CommandSQLException extends CommandException
{
  public SQLException sqlException;

  /**
   * Leaves the message null, and e is kept only in the field, not passed as the cause.
   */
  public CommandSQLException(SQLException e)
  {
    sqlException = e;
  }

  public CommandSQLException(SQLException e, String s)
  {
    super(s);
    sqlException = e;
  }

  public SQLException getSqlException()
  {
    return sqlException;
  }
}
