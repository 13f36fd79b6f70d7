package com.ibm.pvc.example.calendar.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This is responsible for storing static Event data base information.
 * 
 */
public class EventDb
{
    /**
     * These names build the DDL below. EventDAO writes the same names as literals in its SQL, so
     * both must change together.
     */
    public static final String TABLE_EVENT = "EVENT";
    
    // Event table field names.
    public static final String FIELD_LUID = "LUID";
    public static final String FIELD_SUMMARY = "SUMMARY";
    public static final String FIELD_DETAILS = "DETAILS";
    public static final String FIELD_EVT_START = "EVT_START";
    public static final String FIELD_EVT_END = "EVT_END";
    public static final String FIELD_CATEGORIES = "CATEGORIES";
      
    // Data base operations.
    public static final String CREATE_EVENT_TABLE =
        "CREATE TABLE "+TABLE_EVENT+" ( "+
        FIELD_LUID+" INTEGER NOT NULL, "+
        FIELD_SUMMARY+" VARCHAR(32), "+
        FIELD_DETAILS+" VARCHAR(256), "+
        FIELD_EVT_START+" TIMESTAMP NOT NULL, "+
        FIELD_EVT_END+" TIMESTAMP, "+
        FIELD_CATEGORIES+" VARCHAR(256), "+
        "PRIMARY KEY("+FIELD_LUID+"))";
        
    public static final String DROP_EVENT_TABLE = "DROP TABLE "+TABLE_EVENT;
    
    /**
     * Queries the DB2e system catalog. The quoted catalog name is matched exactly as written, and
     * 'EVENT' must equal TABLE_EVENT.
     */
    public static final String CHECK_EVENT_TABLE_EXISTS = "SELECT * FROM \"DB2eSYSTABLES\" WHERE TNAME = 'EVENT'";
    
    /**
     * Create all of the data base tables required for operation.
     * @param stmnt the data base statement object to use.
     * @throws SQLException if any database errors are encountered.
     */
    public static final void createTables(Statement stmnt)
        throws SQLException
    {       
        // LUID and EVT_START are required, and a NULL EVT_END is how an all-day event is stored.
        // SUMMARY holds at most 32 characters; DETAILS and CATEGORIES hold 256.
        stmnt.executeUpdate(CREATE_EVENT_TABLE);
    }

    /**
     * Remove all of the data base tables.
     * @param stmnt the data base statement object to use.
     * @throws SQLException if any database errors are encountered.
     */
    public static final void dropTables(Statement stmnt)
        throws SQLException
    {
        // Removes the table together with every stored event.
        stmnt.executeUpdate(DROP_EVENT_TABLE);               
    }

    /**
     * Check to see if the data base exists.
     * 
     * @param stmnt the data base statement object to use.
     * @return true if the Event table exists.
     */
    public static final boolean doesDbExist(Statement stmnt)
        throws SQLException
    {
            
            ResultSet rs = stmnt.executeQuery(CHECK_EVENT_TABLE_EXISTS);   
            
            // Any catalog row for the name means the table exists.
            try {
            if(rs.next())
                return true;
            else
               return false;
            } finally {
                rs.close();
            }
    }
}
