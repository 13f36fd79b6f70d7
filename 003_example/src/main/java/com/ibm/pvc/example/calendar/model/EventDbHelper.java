package com.ibm.pvc.example.calendar.model;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Provides a commonly used data base connection for the Events data base.
 * 
 */
public class EventDbHelper
{
    /**
     * The DB2e driver must already be registered with DriverManager, or getDriver throws
     * SQLException.
     */
    public static final String EVENT_DB_URL = "jdbc:db2e:calendar";

    /**
     * Get a new data base connection for the Events data base.
     * @return a data base connection to the Events data base.
     * @throws SQLException if a database error is encountered.
     */
    public static final synchronized Connection getConnection()
        throws SQLException
    {
        // Static and synchronized, so only one connection is opened at a time across all callers.
        Connection conn = null;
        // Runs privileged so the driver lookup and connect use this class's permissions rather
        // than those of every caller on the stack.
        try { conn = (Connection)AccessController.doPrivileged(new PrivilegedExceptionAction() {           
                public Object run() throws Exception {

                    Properties props = new Properties();
                    props.setProperty("LOGIN_TIMEOUT", "120");
                    Driver drv = DriverManager.getDriver(EVENT_DB_URL);

                    return drv.connect(EVENT_DB_URL, props);
                }
            });
        } catch (PrivilegedActionException pae) {
            // A non-SQL failure is wrapped, so callers only ever see SQLException.
            Exception e = pae.getException();
            if (!(e instanceof SQLException)){ 
                e = new SQLException(pae.toString() + ", " + pae.getException().toString());
            }
            // rethrow the exception
            throw (SQLException)e;
        }


        // Each call returns a new connection, and the caller must close it.
        return conn;
    }
}
