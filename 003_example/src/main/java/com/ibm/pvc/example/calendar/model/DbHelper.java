package com.ibm.pvc.example.calendar.model;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Closes data base statements and connections, ignoring null and any error on close.
 * 
 */
public class DbHelper
{
    /**
     * Close the statement, if there is one.
     * @param stmnt the statement to close, or null.
     */
    public static final void closeStatement(Statement stmnt)
    {
        if (stmnt != null)
        {
            try
            {
                stmnt.close();
            }
            catch (SQLException ignored)
            {
            }
        }
    }

    /**
     * Close the connection, if there is one.
     * @param conn the connection to close, or null.
     */
    public static final void closeConnection(Connection conn)
    {
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (SQLException ignored)
            {
            }
        }
    }
}
