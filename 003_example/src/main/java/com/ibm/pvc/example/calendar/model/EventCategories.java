package com.ibm.pvc.example.calendar.model;

/**
 * Stores all relevant data for a Events's Categories.
 * Categories are stored in a string that needs to be parsed.
 */
public class EventCategories
{
    // The instance fields.
    private boolean appointment = false;
    /**
     * One flag per category, and several can be set at once.
     */
    private boolean business = false;
    private boolean education = false;
    private boolean holiday =  false;
    private boolean meeting = false;
    private boolean miscellaneous = false;
    private boolean personal = false;
    private boolean phoneCall = false;
    private boolean sickDay = false;
    private boolean specialOccasion = false;
    private boolean travel = false;
    private boolean vacation = false;
    private boolean other = false;
    
    // The available categories.
    public static final String APPOINTMENT = "APPOINTMENT";
    /**
     * These exact upper-case strings are what asString writes and what both parsers match. Values
     * already stored in the CATEGORIES column stop matching if one changes.
     */
    public static final String BUSINESS = "BUSINESS";
    public static final String EDUCATION = "EDUCATION";
    public static final String HOLIDAY = "HOLIDAY";
    public static final String MEETING = "MEETING";
    public static final String MISCELLANEOUS = "MISCELLANEOUS";
    public static final String PERSONAL = "PERSONAL";
    public static final String PHONE_CALL = "PHONECALL";
    public static final String SICK_DAY = "SICKDAY";
    public static final String SPECIAL_OCCASION = "SPECIAL";
    public static final String TRAVEL = "TRAVEL";
    public static final String VACATION = "VACATION";
    public static final String OTHER = "OTHER"; 
    
    /**
     * Default constructor; no categories are set.
     */
    public EventCategories()
    {
        // Do nothing.    
    }
    
    /**
     * Constructor that accepts a comma delimited String of categories.
     * @param categories the event categories.
     */
    public EventCategories(String categories)
    {
        // Substring match, so order and separators do not matter but case does; "MEETING, TRAVEL"
        // sets meeting and travel. No name contains another, so asString output parses back to the
        // same flags. An empty string sets nothing, and a null string throws NullPointerException.
        this.appointment = categories.indexOf(APPOINTMENT) > -1; 
        this.business = categories.indexOf(BUSINESS) > -1; 
        this.education = categories.indexOf(EDUCATION) > -1; 
        this.holiday = categories.indexOf(HOLIDAY) > -1; 
        this.meeting = categories.indexOf(MEETING) > -1; 
        this.miscellaneous = categories.indexOf(MISCELLANEOUS) > -1; 
        this.personal = categories.indexOf(PERSONAL) > -1; 
        this.phoneCall = categories.indexOf(PHONE_CALL) > -1; 
        this.sickDay = categories.indexOf(SICK_DAY) > -1; 
        this.specialOccasion = categories.indexOf(SPECIAL_OCCASION) > -1; 
        this.travel = categories.indexOf(TRAVEL) > -1; 
        this.vacation = categories.indexOf(VACATION) > -1; 
        this.other = categories.indexOf(OTHER) > -1;      
    }

    /**
     * Constructor that accepts a String[] of categories.
     * @param categories the event categories.
     */
    public EventCategories(String[] categories)
    {
        // Each entry goes through setCategoryFromString, so an unknown entry sets other. A null
        // array or a null entry throws.
        for (int a=0; a < categories.length; a++)
            setCategoryFromString(categories[a]);     
    }

    /**
     * Common utility method to parse Category data.
     * @param category the String to parse.
     */
    public void setCategoryFromString(String category)
    {
        // Exact, case-sensitive match. Any unknown value, such as "Business", sets other, and a
        // null category throws NullPointerException.
        if (category.equals(APPOINTMENT))
            appointment = true;
        else if (category.equals(BUSINESS))
            business = true;
        else if (category.equals(EDUCATION))
            education = true;
        else if (category.equals(HOLIDAY))
            holiday = true;
        else if (category.equals(MEETING))
            meeting = true;
        else if (category.equals(MISCELLANEOUS))
            miscellaneous = true;
        else if (category.equals(PERSONAL))
            personal = true;
        else if (category.equals(PHONE_CALL))
            phoneCall = true;
        else if (category.equals(SICK_DAY))
            sickDay = true;
        else if (category.equals(SPECIAL_OCCASION))
            specialOccasion = true;
        else if (category.equals(TRAVEL))
            travel = true;
        else if (category.equals(VACATION))
            vacation = true;
        else if (category.equals(OTHER))
            other = true;
        else
            other = true;
    }
    
    /**
     * Get the Categories in a comma delimited string format.
     * @return String the Categories in a comma delimited string format.
     */
    public String asString()
    {
        // Flags are written in this fixed order, whatever order they were set in, each followed by
        // ", ".
        String s = "";
        s += appointment? APPOINTMENT + ", " : "";   
        s += business? BUSINESS + ", " : "";  
        s += education? EDUCATION + ", " : "";  
        s += holiday? HOLIDAY + ", " : "";   
        s += meeting? MEETING + ", " : ""; 
        s += miscellaneous? MISCELLANEOUS + ", " : ""; 
        s += personal? PERSONAL + ", " : ""; 
        s += phoneCall? PHONE_CALL + ", " : ""; 
        s += sickDay? SICK_DAY + ", " : ""; 
        s += specialOccasion? SPECIAL_OCCASION + ", " : "";  
        s += travel? TRAVEL + ", " : "";  
        s += vacation? VACATION + ", " : "";  
        s += other? OTHER + ", " : "";    
        
        // Drops the final ", ": "BUSINESS, MEETING, " becomes "BUSINESS, MEETING". With no flags
        // set the result stays empty, and the check prevents a negative substring end.
        if (s.length() > 0)
            s = s.substring(0, s.length() - 2);
        
        return s;
    }

    /**
     * @return Returns the appointment.
     */
    public final boolean isAppointment()
    {
        return appointment;
    }
    /**
     * @return Returns the business.
     */
    public final boolean isBusiness()
    {
        return business;
    }
    /**
     * @return Returns the phoneCall.
     */
    public final boolean isPhoneCall()
    {
        return phoneCall;
    }
    /**
     * @return Returns the sickDay.
     */
    public final boolean isSickDay()
    {
        return sickDay;
    }
    /**
     * @return Returns the education.
     */
    public final boolean isEducation()
    {
        return education;
    }
    /**
     * @return Returns the holiday.
     */
    public final boolean isHoliday()
    {
        return holiday;
    }
    /**
     * @return Returns the meeting.
     */
    public final boolean isMeeting()
    {
        return meeting;
    }
    /**
     * @return Returns the miscellaneous.
     */
    public final boolean isMiscellaneous()
    {
        return miscellaneous;
    }
    /**
     * @return Returns the specialOccasion.
     */
    public final boolean isSpecialOccasion()
    {
        return specialOccasion;
    }
    /**
     * @return Returns the other.
     */
    public final boolean isOther()
    {
        return other;
    }
    /**
     * @return Returns the personal.
     */
    public final boolean isPersonal()
    {
        return personal;
    }
    /**
     * @return Returns the travel.
     */
    public final boolean isTravel()
    {
        return travel;
    }
    /**
     * @return Returns the vacation.
     */
    public final boolean isVacation()
    {
        return vacation;
    }
    /**
     * @param appointment - The appointment to set.
     */
    public final void setAppointment(boolean appointment)
    {
        this.appointment = appointment;
    }
    /**
     * @param business - The business to set.
     */
    public final void setBusiness(boolean business)
    {
        this.business = business;
    }
    /**
     * @param phoneCall - The phoneCall to set.
     */
    public final void setPhoneCall(boolean phoneCall)
    {
        this.phoneCall = phoneCall;
    }
    /**
     * @param sickDay - The sickDay to set.
     */
    public final void setSickDay(boolean sickDay)
    {
        this.sickDay = sickDay;
    }
    /**
     * @param education - The education to set.
     */
    public final void setEducation(boolean education)
    {
        this.education = education;
    }
    /**
     * @param holiday - The holiday to set.
     */
    public final void setHoliday(boolean holiday)
    {
        this.holiday = holiday;
    }
    /**
     * @param meeting - The meeting to set.
     */
    public final void setMeeting(boolean meeting)
    {
        this.meeting = meeting;
    }
    /**
     * @param miscellaneous - The miscellaneous to set.
     */
    public final void setMiscelleneous(boolean miscellaneous)
    {
        this.miscellaneous = miscellaneous;
    }
    /**
     * @param specialOccasion - The specialOccasion to set.
     */
    public final void setSpecialOccasion(boolean specialOccasion)
    {
        this.specialOccasion = specialOccasion;
    }
    /**
     * @param other - The other to set.
     */
    public final void setOther(boolean other)
    {
        this.other = other;
    }
    /**
     * @param personal - The personal to set.
     */
    public final void setPersonal(boolean personal)
    {
        this.personal = personal;
    }
    /**
     * @param travel - The travel to set.
     */
    public final void setTravel(boolean travel)
    {
        this.travel = travel;
    }
    /**
     * @param vacation - The vacation to set.
     */
    public final void setVacation(boolean vacation)
    {
        this.vacation = vacation;
    }
    /**
     * E.g. "EventCategories[HOLIDAY, VACATION]", or "EventCategories[]" when no flag is set.
     */
    public final String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("EventCategories[");
        sb.append(asString());
        sb.append("]");
        
        return sb.toString();
    }
}
