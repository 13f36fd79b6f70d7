/*
 * Holds one calendar event: an id, text, start and end Calendars, and categories. A null end marks
 * an all-day event, and the duration, all-day, conflict and toString methods each branch on it.
 * conflictsWith treats two timed events as time intervals in which touching endpoints do not
 * overlap.
 */
package com.ibm.pvc.example.calendar.model;

import java.util.Calendar;

/**
 * Stores all the event information for a particular Event. 
 *
 */
public class Event
{
    protected Integer luid;
    protected String summary;
    protected Calendar evtStart;
    protected Calendar evtEnd;
    protected String details;
    protected EventCategories categories;

    public Event(Integer luid, String summary, String details,
        Calendar evtStart, Calendar evtEnd, EventCategories categories)
    {
        this.luid = luid;
        this.summary = summary;
        this.details = details;
        this.evtStart = evtStart;
        this.evtEnd = evtEnd;
        this.categories = categories;
    }

    public EventCategories getCategories()
    {
        return categories;
    }

    public String getDetails()
    {
        return details;
    }

    public long getDurationInMinutes()
    {
        // Millisecond difference divided by 60000 and truncated, so 9:00-10:30 gives 90; all-day
        // events give 0.
        return (evtEnd == null? 0 : 
            (evtEnd.getTime().getTime() - evtStart.getTime().getTime()) / 60000L);
    }
    
    public Calendar getEvtEnd()
    {
        return evtEnd;
    }

    public Calendar getEvtStart()
    {
        return evtStart;
    }

    public Integer getLuid()
    {
        return luid;
    }

    public String getSummary()
    {
        return summary;
    }

    public boolean isAllDayEvent()
    {
        return evtEnd == null;
    }

    public boolean conflictsWith(Event evt)
    {
        boolean result = false;
        Calendar evtEvtStart = evt.getEvtStart();
        Calendar evtEvtEnd = evt.getEvtEnd();

        // Event does not override equals here, so this is a reference check: the same instance
        // never conflicts with itself, while a separate object with the same luid is still
        // compared.
        if (equals(evt)) // Ignore itself.
        {
            result = false;
        }
        else if (evtEnd == null || evt.getEvtEnd() == null)
        {
            // One or the other is an all-day event so no conflict.
            result = false;
        }
        else if (evtEnd.before(evtEvtStart) || evtEvtEnd.before(evtStart))
        {
            // Neither overlaps from end to start so no conflict.
            result = false;
        }
        else if ((evtEnd.equals(evtEvtStart)) || (evtEvtEnd.equals(evtStart)))
        {
            // An event starting exactly when the other ends is not a conflict.
            result = false;
        }
        else if ((!evtStart.before(evtEvtStart) && evtStart.before(evtEvtEnd))
            || (!evtEvtStart.before(evtStart) && evtEvtStart.before(evtEnd)))
        {
            // Starts inside another event so must be in conflict.
            result = true; 
        }

        return result;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("Event[");
        sb.append("luid:");
        sb.append(getLuid());
        sb.append("; ");
        sb.append("summary: ");
        sb.append(getSummary());
        sb.append("; ");
        sb.append("details: ");
        sb.append(getDetails());
        sb.append("; ");
        sb.append("evtStart: ");
        // Needs a non-null start; only the end is allowed to be null.
        sb.append(getEvtStart().getTime());
        sb.append("; ");
        sb.append("evtEnd: ");
        // All-day events print a label instead of calling getTime on the null end.
        sb.append(isAllDayEvent() ? "AllDayEvent" : getEvtEnd().getTime().toString());
        sb.append("; ");
        sb.append("categories: ");
        sb.append(getCategories());
        sb.append("]");

        return sb.toString();
    }
}
