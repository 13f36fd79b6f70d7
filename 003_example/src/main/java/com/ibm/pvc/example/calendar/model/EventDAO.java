package com.ibm.pvc.example.calendar.model;

import com.ibm.pvc.example.calendar.CalendarServletHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Responsible for data base data creation, retrieval, update, and removal 
 * from an Event data base.
 * 
 */
public class EventDAO
{
    /** Public constructor. */
    public EventDAO()
    {
    }

    /**
     * Create a record/s in the event database.
     * @param Event event to create in the data base.
     * @return the luid or the unique identifier of the Event in the data base.
     * @throws SQLException if a data base exception is encountered.
     */ 
    public int create(Event evt)
        throws SQLException
    {
        // Opens its own connection and closes it in finally, even when the insert fails.
        Connection conn = null;
        int luid = -1;
        
        try
        {
            conn = EventDbHelper.getConnection();
            luid = create(conn, evt);
        }
        finally
        {
            DbHelper.closeConnection(conn);
        }

        return luid;
    }
    
    /**
     * Create a record/s in the event database.
     * @param Connection the data base connection to be used by this method.
     * @param Event the event to create in the data base.
     * @return the luid or the unique identifier of the Event in the data base.
     * @throws SQLException if a data base exception is encountered.
     */
    private synchronized int create(Connection conn, Event evt)
        throws SQLException
    {
        // Synchronized on this EventDAO, so two creates through the same instance cannot read the
        // same maximum LUID before either inserts.
        Statement countStmnt = null;
        ResultSet rs = null;
        PreparedStatement stmnt = null;
        int luid = 1; 
        // These are the Event's own Calendars, so the trimming below changes the caller's event
        // too; e.g. 09:15:42.500 becomes 09:15:00.000.
        Calendar evtStart = evt.getEvtStart();
        Calendar evtEnd = evt.getEvtEnd();
        
        // Remove seconds and milliseconds from timestamp.
        if (evtStart != null)
        {
            evtStart.set(Calendar.SECOND, 0);
            evtStart.set(Calendar.MILLISECOND, 0);
        }
        if (evtEnd != null)
        {
            evtEnd.set(Calendar.SECOND, 0);
            evtEnd.set(Calendar.MILLISECOND, 0);
        }
        
        try
        {
            countStmnt = conn.createStatement();
            
            // Get the highest existing LUID.
            try
            {
                rs =  countStmnt.executeQuery("SELECT MAX(LUID) FROM EVENT");
            }
            catch(SQLException e)
            {
                // If the query fails, no event is created and the error is passed on.
                throw e;
            }
            
            // On an empty table MAX gives SQL NULL, which getInt reads as 0, so the first LUID is
            // 1. Otherwise it is the highest plus one; e.g. 7 gives 8.
            if (rs != null && rs.next())
                luid = rs.getInt(1) + 1;
            
            // Close before creating the new statement.
            countStmnt.close();
            // Closing the statement also closes rs. Clearing the reference keeps finally from
            // closing it again.
            countStmnt = null;
 
            stmnt = conn.prepareStatement(
                "INSERT INTO EVENT("+
                    "LUID, "+
                    "SUMMARY, "+
                    "DETAILS, "+
                    "EVT_START, "+
                    "EVT_END, "+
                    "CATEGORIES"+
                ") VALUES ("+
                    "?, "+
                    "?, "+
                    "?, "+
                    "?, "+
                    "?, "+
                    "?"+
                ")");

            stmnt.setInt(1, luid);
            stmnt.setString(2, evt.getSummary());
            stmnt.setString(3, evt.getDetails());
            stmnt.setTimestamp(4, EventDAO.getSqlTimestampInstance(evt.getEvtStart())); 
            // A null end is stored as SQL NULL, which marks an all-day event.
            stmnt.setTimestamp(5, EventDAO.getSqlTimestampInstance(evt.getEvtEnd())); 
            // Categories must be set. asString writes the comma list that the String constructor
            // of EventCategories parses back.
            stmnt.setString(6, evt.getCategories().asString());
            stmnt.executeUpdate();
        }
        finally
        {
            DbHelper.closeStatement(countStmnt);
            DbHelper.closeStatement(stmnt);
        }
        
        return luid;
    }

    /**
     * Create an event object given the info provided.
     * @param calendar the calendar cloned for the start and end times.
     * @param luid the unique identifier of the Event.
     * @param summary the event summary.
     * @param details the event details.
     * @param evtStart the start time, or null.
     * @param evtEnd the end time, or null for an all-day event.
     * @param categories the comma delimited categories.
     * @return the new Event.
     */
    private Event createEventObj(Calendar calendar, int luid, String summary,
        String details, Timestamp evtStart, Timestamp evtEnd, String categories)
    {
        Calendar evtStartCal = null;
        Calendar evtEndCal = null;
        EventCategories evtCategories = new EventCategories(categories);                

        if (evtStart != null)
        {
            // Cloning gives the new Calendar the template's time zone and locale and leaves the
            // template unchanged. Only the time is replaced.
            evtStartCal = (Calendar)calendar.clone();
            evtStartCal.setTime(new Date(evtStart.getTime()));
            // Seconds are zeroed to match what create and update store.
            evtStartCal.set(Calendar.SECOND, 0);
            evtStartCal.set(Calendar.MILLISECOND, 0);
        }
        if (evtEnd != null)
        {
            evtEndCal = (Calendar)calendar.clone();
            evtEndCal.setTime(new Date(evtEnd.getTime()));
            evtEndCal.set(Calendar.SECOND, 0);
            evtEndCal.set(Calendar.MILLISECOND, 0);           
        }
        
        return new Event(new Integer(luid), summary, details, evtStartCal, evtEndCal, evtCategories);
    }

    /**
     * Retrieve the event specified by the unique identifier provided.
     * @param luid the unique identifier of the Event to be returned.
     * @return Event the identified Event from the data base.
     * @throws SQLException if a data base exception is encountered.
     */ 
    public Event getEvent(Integer luid, Calendar calendar) 
        throws SQLException
    {
        Connection conn = null;
        PreparedStatement stmnt = null;
        Event evt = null;

        try
        {
            String sql = "SELECT LUID, SUMMARY, DETAILS, EVT_START, EVT_END, CATEGORIES FROM EVENT WHERE LUID = ? ";

            conn = EventDbHelper.getConnection();
            stmnt = conn.prepareStatement(sql);
            stmnt.setInt(1, luid.intValue());

            ResultSet rs = stmnt.executeQuery();
                
            if (rs != null)
            {
                // LUID is the primary key, so there is at most one row. If there is none, null is
                // returned.
                while (rs.next()) 
                {
                    evt = createEventObj(calendar, rs.getInt(1), rs.getString(2), rs.getString(3), 
                        rs.getTimestamp(4), rs.getTimestamp(5), rs.getString(6));
                }
            }
        }
        finally
        {
            DbHelper.closeStatement(stmnt);   
            DbHelper.closeConnection(conn);   
        }
        
        return evt;
    }

    /**
     * Retrieve any events that occur on the provided date.
     * @param calendar the calendar date as of which to seek events.
     * @return Event[] the array of events found in the data base for the provided date,
     *                 empty if no events were found.
     * @throws SQLException if a data base exception is encountered.
     */ 
    public Event[] getEventsForDate(Calendar calendar) 
        throws SQLException
    {
        return getEventsForRange(
            CalendarServletHelper.getStartOfDayCalendarInstance(calendar),
            CalendarServletHelper.getEndOfDayCalendarInstance(calendar)
            );
    }
    
    /**
     * Retrieve any events that occur on the provided dates.
     * @param startCalendar the start calendar date as of which to seek events.
     * @param endCalendar the end calendar date as of which to seek events.
     * @return Event[] the array of events found in the data base for the provided dates,
     *                 empty if no events were found.
     * @throws SQLException if a data base exception is encountered.
     */ 
    public Event[] getEventsForDates(Calendar startCalendar, Calendar endCalendar)
        throws SQLException
    {
        startCalendar = CalendarServletHelper.getStartOfDayCalendarInstance(startCalendar);
        endCalendar = CalendarServletHelper.getEndOfDayCalendarInstance(endCalendar);
        
        return getEventsForRange(startCalendar, endCalendar);
    }
    
    /**
     * Retrieve any events that occur in the provided range. Note that the two dates
     * must first be set to a start and end time respectively. This method does not take
     * care of that for you.
     * @param startCalendar the start calendar date as of which to seek events.
     * @param endCalendar the end calendar date as of which to seek events.
     * @return Event[] the array of events found in the data base for the provided dates,
     *                 empty if no events were found.
     * @throws SQLException if a data base exception is encountered.
     */ 
    public Event[] getEventsForRange(Calendar startCalendar, Calendar endCalendar)
        throws SQLException
    {
        ArrayList eventList = new ArrayList();
        Connection conn = null;
        PreparedStatement stmnt = null;

        try
        {
            Timestamp tstampStart = getSqlTimestampInstance(startCalendar);
            Timestamp tstampEnd = getSqlTimestampInstance(endCalendar);
            // Three cases: the event starts in the range, ends in it, or starts before and ends
            // after it. A NULL EVT_END (all-day) can match only the first, since comparisons with
            // NULL are never true. For a one-day range, 22:00 the night before to 01:00 is caught
            // by the second case.
            String sql = 
                "SELECT LUID, SUMMARY, DETAILS, EVT_START, EVT_END, CATEGORIES FROM EVENT WHERE (EVT_START >= ? "+                
                " AND EVT_START <= ? ) OR (EVT_END >= ? "+
                " AND EVT_END <= ? ) OR (EVT_START <= ? "+
                " AND EVT_END >= ? )";

            conn = EventDbHelper.getConnection();
            stmnt = conn.prepareStatement(sql);
            // Each bound is set three times, once per pair of comparisons, so the indexes must
            // follow the placeholder order.
            stmnt.setTimestamp(1, tstampStart);
            stmnt.setTimestamp(2, tstampEnd);
            stmnt.setTimestamp(3, tstampStart);
            stmnt.setTimestamp(4, tstampEnd);
            stmnt.setTimestamp(5, tstampStart);
            stmnt.setTimestamp(6, tstampEnd);

            ResultSet rs = stmnt.executeQuery();

            if (rs != null)
            {
                while (rs.next()) 
                {
                    // startCalendar serves only as a template for zone and locale, and its time is
                    // overwritten in the clones.
                    eventList.add(createEventObj(startCalendar, rs.getInt(1), rs.getString(2), rs.getString(3), 
                        rs.getTimestamp(4), rs.getTimestamp(5), rs.getString(6)));
                }
            }
        }
        finally
        {
            DbHelper.closeStatement(stmnt);
            DbHelper.closeConnection(conn);
        }
        
        // Returns an empty array, never null, when nothing matches.
        return (Event[])eventList.toArray(new Event[eventList.size()]);
    }

    public static final Timestamp getSqlTimestampInstance(Calendar cal)
    {
        // null stays null, so an all-day event's missing end is written as SQL NULL.
        return cal == null ? null : new Timestamp(cal.getTime().getTime());
    }
    
    /**
     * Remove the event specified by the luid and the date; currently does nothing.
     * @param id the unique identifier of the Event to remove.
     * @param calendar the date of the Event.
     */ 
    public void remove(int id, Calendar calendar)
    {
    }
        
    /**
     * Remove the event specified by the id from the data base.
     * @param luid the unique identifier of the Event to remove.
     * @throws SQLException if a data base exception is encountered.
     */ 
    public void remove(Integer luid)
        throws SQLException
    {
        Connection conn = null;
        PreparedStatement stmnt = null;

        try
        {
            String sql = "DELETE FROM EVENT WHERE LUID= ?";
            
            conn = EventDbHelper.getConnection();
            stmnt = conn.prepareStatement(sql);
            stmnt.setInt(1, luid.intValue());
            // Deleting an unknown LUID changes no rows and raises no error.
            stmnt.executeUpdate();
        }
        finally
        {
            DbHelper.closeStatement(stmnt);   
            DbHelper.closeConnection(conn);
        }
    }
    
    /**
     * Update the Event in the data base.
     * @param evt the Event to update.
     * @throws SQLException if a data base exception is encountered.
     */ 
    public void update(Event evt)
        throws SQLException
    {
        // Opens its own connection and closes it in finally.
        Connection conn = null;
        
        try
        {
            conn = EventDbHelper.getConnection();
            update(conn, evt);
        }
        finally
        {
            DbHelper.closeConnection(conn);
        }
    }
    
    /**
     * Update the Event in the data base.
     * @param Connection the data base connection to be used by this method.
     * @param Event evt the Event to update.
     * @throws SQLException if a data base exception is encountered.
     */
    private synchronized void update(Connection conn, Event evt)
        throws SQLException
    {
        PreparedStatement stmnt = null;
        Integer it = null;
        // As in create, these are the Event's own Calendars, and their seconds are zeroed in
        // place.
        Calendar evtStart = evt.getEvtStart();
        Calendar evtEnd = evt.getEvtEnd();
    
        // Remove seconds and milliseconds from timestamp.
        if (evtStart != null)
        {
            evtStart.set(Calendar.SECOND, 0);
            evtStart.set(Calendar.MILLISECOND, 0);
        }
        if (evtEnd != null)
        {
            evtEnd.set(Calendar.SECOND, 0);
            evtEnd.set(Calendar.MILLISECOND, 0);
        }
        
        try
        {
            String sql = 
                "UPDATE EVENT SET "+
                    "SUMMARY = ? , "+
                    "DETAILS = ? , "+
                    "EVT_START = ? , "+
                    "EVT_END = ? , "+
                    "CATEGORIES = ? "+
                " WHERE LUID = ? ";     
            
            stmnt = conn.prepareStatement(sql);
            
            stmnt.setString(1, evt.getSummary());
            stmnt.setString(2, evt.getDetails());
            stmnt.setTimestamp(3, EventDAO.getSqlTimestampInstance( evt.getEvtStart()));  
            stmnt.setTimestamp(4, EventDAO.getSqlTimestampInstance(  evt.getEvtEnd()));  
            stmnt.setString(5,  evt.getCategories().asString());
            stmnt.setInt(6, evt.getLuid().intValue());
            // The row count is not checked, so an unknown LUID updates nothing without error.
            stmnt.executeUpdate();
        }
        finally
        {
            DbHelper.closeStatement(stmnt);
        }
    }
}
