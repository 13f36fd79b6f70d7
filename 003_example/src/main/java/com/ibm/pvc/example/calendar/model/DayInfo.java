/*
 * Collects the events of one day and splits them in addEvent into all-day events (no end time) and
 * timed events. Accessors turn those lists into arrays, and the timed array comes back sorted by
 * start, then by end. The conflict and morning/afternoon checks scan only the timed list,
 * comparing against either the given event or a noon instant built from a copy of the stored date.
 */
package com.ibm.pvc.example.calendar.model;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds all pertinent info about a given day.
 */

public class DayInfo
{
    private Calendar currentDate;
    private ArrayList allDayEventsList = new ArrayList();
    private ArrayList timedEventsList = new ArrayList();

    /** 
     * Public constructor.
     */
    public DayInfo(Calendar date)
    {
        // Cloned so that later changes to the caller's Calendar cannot move this day's date.
        currentDate = (Calendar) date.clone();
    }

    public void addEvent(Event evt)
    {
        if (evt.isAllDayEvent())
            allDayEventsList.add(evt);
        else
            timedEventsList.add(evt);
    }

    public Event[] getAllDayEvents()
    {
        Event[] list = new Event[allDayEventsList.size()];
        return (Event[])allDayEventsList.toArray(list);
    }

    public Event[] getChronologicalTimedEvents()
    {
        Event[] list = new Event[timedEventsList.size()];
        list = (Event[])timedEventsList.toArray(list);

        // Sort the timed events.
        for (int a = 0; a < list.length-1; a++)
        {
            for (int b = a+1; b < list.length; b++)
            {
                Event x = list[a];
                Event y = list[b];  

                // Swaps when the earlier slot starts later, or starts at the same time but ends
                // later; 9:00-10:00 and 9:00-9:30 end up with 9:30 first.
                if (x.getEvtStart().after(y.getEvtStart()) || 
                    (x.getEvtStart().equals(y.getEvtStart()) && x.getEvtEnd().after(y.getEvtEnd())))
                {
                    list[a] = y;
                    list[b] = x;
                }
            }
        }

        return list;
    }

    public boolean isConflictingTimedEvent(Event evt)
    {
        boolean conflict = false;
        int size = timedEventsList.size();

        // Stops at the first conflict; all-day events are never tested because only the timed list
        // is scanned.
        for (int a = 0; a < size && !conflict; a++)
            conflict = evt.conflictsWith((Event)timedEventsList.get(a)); 

        return conflict;
    }

    public Calendar getCurrentDate()
    {
        return currentDate;
    }

    public boolean containsAllDayEvent()
    {
        return allDayEventsList.size() > 0;
    }

    public boolean containsEventInAm()
    {
        boolean found = false;
        // Works on a clone so that setting the hour to noon leaves currentDate unchanged.
        Calendar noon = (Calendar)currentDate.clone();

        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);

        int size = timedEventsList.size();
        Event evt = null;

        for (int a = 0; a < size && !found; a++)
        {
            evt = (Event)timedEventsList.get(a); 

            // Strictly before noon: a start at 11:59 counts, but a start at 12:00 does not.
            if (evt.getEvtStart().before(noon))
                found = true;
        }

        return found;
    }

    public boolean containsEventInPm()
    {
        boolean found = false;
        Calendar noon = (Calendar)currentDate.clone();

        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);

        int size = timedEventsList.size();
        Event evt = null;

        for (int a = 0; a < size && !found; a++)
        {
            evt = (Event)timedEventsList.get(a); 

            // An end at or after noon counts, so an 11:00-12:00 event makes both this method and
            // containsEventInAm return true.
            if (!evt.getEvtEnd().before(noon))
                found = true;
        }

        return found;
    }
}
