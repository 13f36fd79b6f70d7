package com.ibm.pvc.txncontainer.internal.util;

import java.sql.SQLException;

/**
 * Provides utility methods to aid in the interpretation of <code>SQLExceptions</code>.
 * <p>
 * These methods' effectiveness depend on how much detail the JDBC driver provides in its implementation of the <code>
 * SQLException</code>.
 * There may be entries missing in the <code>SQLState</code> field,
 * or, the exception's <code>Message</code> field may not be XOpen compatible.
 *
 * Each <code>is*()</code> method may use vendor-specific strings as keys for the interpretation of the SQLException.
 */

public class SQLExceptionInterpreter
{
   /**
    * The SQLSTATE values are compared against getSQLState() or searched for in the message. The
    * reason-code strings are matched as substrings of the message.
    */
   public static final String	UniquenessConstraintViolation = "23505";
   public static final String	DeadlockOrTimeoutCausedRollback = "40001";
   public static final String	LockTimeoutReasonCode = "Reason code \"68\"";
   public static final String      DeadlockReasonCode = "Reason code \"2\"";   
   public static final String	TimeoutExpired = "HYT00";

   // SQLState class 23: Integrity constraint violation
   // 23505:             Uniqueness constraint violation.  


   /**
    * Returns <code>true</code> if the exception indicates a duplicate index is being added.
    *
    * @param e <code>SQLException</code>
    */   
   public static boolean isDuplicateIndex(SQLException e)
   {
     String SQLState = e.getSQLState();
     // The constant comes first, so a null SQLState yields false instead of an exception.
     if (UniquenessConstraintViolation.equals(SQLState))
     {
       return true;
     }
     else
     {     
       return false;
     }  
   }

   
   /**
    * Returns <code>true</code> if the exception indicates the current transaction was rolled back due to a
    * deadlock.
    * <p>
    * This method depends on how much detail the vendor-specific JDBC driver provides in its
    * implementation of the <code>SQLException</code>.
    * The vendor-specific <code>Message</code> field is parsed for XOPEN-compatible attributes.
    * This information, however, may also change with vendor.
    *
    * @param e <code>Exception</code>
    */
   public static boolean isDB2Deadlock(Exception e)
   {
      boolean retVal = false;
      String exceptionMsg = e.getMessage();

      // A null message yields false here, so the indexOf below never sees null.
      boolean isDeadlockOrTimeout = isDeadlockOrTimeout(exceptionMsg);
      if (!isDeadlockOrTimeout)
      {
         retVal = false;
      }
      else
      {
         // It's a deadlock or timeout, but what kind is it?
         // The reason code in the message tells a deadlock apart from a lock timeout.

         boolean isDeadlock = -1 != exceptionMsg.indexOf(DeadlockReasonCode);
         // Both searches are case-sensitive. A message with SQLSTATE=40001 but neither reason code
         // counts as neither a deadlock nor a lock timeout.
         if ( isDeadlock )
         {
            retVal = true;
         }
         else
         {
            retVal = false;
         }
      }
      return retVal;      
   }

   public static boolean isDB2LockTimeout(Exception e)
   {
      boolean retVal = false;
      String exceptionMsg = e.getMessage();

      // Same pre-check as isDB2Deadlock; only the reason code searched for differs.
      boolean isDeadlockOrTimeout = isDeadlockOrTimeout(exceptionMsg);
      if (!isDeadlockOrTimeout)
      {
         retVal = false;
      }
      else
      {
         // It's a deadlock or timeout, but what kind is it?

         boolean isLockTimeout = -1 != exceptionMsg.indexOf(LockTimeoutReasonCode);
         if ( isLockTimeout )
         {
            retVal = true;
         }
         else
         {
            retVal = false;
         }
      }
      return retVal;      
   }

   public static boolean isTimeoutExpired(SQLException e)
   {
     // A null SQLState yields false.
     String SQLState = e.getSQLState();
     if (TimeoutExpired.equals(SQLState))
     {
       return true;
     }
     else
     {     
       return false;
     }  
   }

   protected static boolean isDeadlockOrTimeout(String exceptionMsg)
   {
      // Needs the literal text "SQLSTATE=40001" in the message. A driver that sets only
      // getSQLState() is not detected here.
      boolean isDeadlockOrTimeout = exceptionMsg != null
         && -1 != exceptionMsg.indexOf("SQLSTATE=" + DeadlockOrTimeoutCausedRollback);
      return isDeadlockOrTimeout;
   }


}
