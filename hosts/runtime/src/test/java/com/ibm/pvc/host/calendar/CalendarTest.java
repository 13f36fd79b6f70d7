package com.ibm.pvc.host.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.ibm.pvc.host.RuntimeHost;

/**
 * The calendar example (003) in the runtime host, used over HTTP as a browser would: one session, views in frames
 * (the content frame is fetched after each page), each test on days of its own.
 */
public class CalendarTest {

	private static BundleContext context;

	private static String cookie;

	@BeforeClass
	public static void startRuntime() throws Exception {
		context = RuntimeHost.start();
	}

	@AfterClass
	public static void stopRuntime() throws Exception {
		RuntimeHost.stop();
	}

	private static HttpURLConnection open(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + RuntimeHost.httpPort() + path).openConnection();
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		String set = c.getHeaderField("Set-Cookie");
		if (set != null)
			cookie = set.split(";")[0];
		return c;
	}

	private static String read(String path, String form) throws IOException {
		HttpURLConnection c = open(path, form);
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	/** The page, followed by its content frame when it is a frameset. */
	private static String show(String path, String form) throws IOException {
		String page = read(path, form);
		return page.indexOf("FSC=ViewContent") < 0 ? page : page + read("/Calendar?A=Frameset&FSC=ViewContent", null);
	}

	private static String show(String path) throws IOException {
		return show(path, null);
	}

	private static int status(String path) throws IOException {
		return open(path, null).getResponseCode();
	}

	private static Calendar at(int year, int month, int day, int hourOfDay, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, hourOfDay, minute);
		return cal;
	}

	private static String t(Calendar cal) {
		return String.valueOf(cal.getTime().getTime());
	}

	private static String time(Calendar cal) {
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(cal.getTime());
	}

	/** Submits the new-event form (category MEETING); answers the day view shown. */
	private static String newEvent(String summary, Calendar start, int duration, boolean allDay) throws IOException {
		return show("/Calendar?A=NewEvent", "SUBMIT=Add+Event&Summary=" + summary + "&Details=d&EventType="
				+ (allDay ? "AllDayEvent" : "TimedEvent") + eventFields(start, duration) + "&Categories=MEETING");
	}

	private static String eventFields(Calendar start, int duration) {
		return "&Month=" + start.get(Calendar.MONTH) + "&Day=" + start.get(Calendar.DAY_OF_MONTH) + "&Year="
				+ start.get(Calendar.YEAR) + "&StartHour=" + start.get(Calendar.HOUR) + "&StartMinute="
				+ start.get(Calendar.MINUTE) + "&StartAmPm=" + (start.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM")
				+ "&Duration=" + duration;
	}

	private static String luid(String page, String summary) {
		Matcher m = Pattern.compile("L=(\\d+)\" TARGET=\"_top\">" + summary + "<").matcher(page);
		assertTrue(summary + " listed", m.find());
		return m.group(1);
	}

	private static Bundle bundle(String symbolicName) {
		Bundle[] bundles = context.getBundles();
		for (int i = 0; i < bundles.length; i++)
			if (symbolicName.equals(bundles[i].getSymbolicName()))
				return bundles[i];
		throw new AssertionError(symbolicName + " not installed");
	}

	private static String day(Calendar cal) throws IOException {
		return show("/Calendar?A=DayInfo&T=" + t(cal));
	}

	// the activator registers /Calendar, /PIMImages and /PIMHelp, unregisters them on stop; the database stays
	@Test
	public void bundleRegistersServletAndResourcesUntilStopped() throws Exception {
		Calendar start = at(2030, Calendar.JUNE, 3, 10, 0);
		newEvent("Kept", start, 30, false);
		HttpURLConnection image = open("/PIMImages/help.gif", null);
		assertEquals(200, image.getResponseCode());
		assertEquals("image/gif", image.getContentType());
		assertEquals(200, status("/PIMHelp/contents.htm"));

		Bundle calendar = bundle("com.ibm.pvc.example.calendar");
		calendar.stop();
		assertEquals(404, status("/Calendar"));
		assertEquals(404, status("/PIMImages/help.gif"));
		assertEquals(404, status("/PIMHelp/contents.htm"));
		calendar.start();
		luid(day(start), "Kept");
	}

	// no action runs the default (the day view); an unknown action gets the error view
	@Test
	public void servletRunsDefaultActionAndRejectsUnknownOnes() throws Exception {
		assertTrue(show("/Calendar").contains("A=NewEvent"));
		assertTrue(show("/Calendar?A=Bogus").contains("Invalid Action(Bogus) requested."));
	}

	// all-day and timed events of the day, overlapping ones marked as conflicts
	@Test
	public void dayViewListsAllDayAndTimedEventsWithConflicts() throws Exception {
		Calendar nine = at(2030, Calendar.JANUARY, 15, 9, 0);
		newEvent("Standup", nine, 60, false);
		newEvent("Review", at(2030, Calendar.JANUARY, 15, 9, 30), 60, false);
		newEvent("Birthday", nine, 0, true);
		String page = day(nine);
		luid(page, "Birthday");
		assertTrue(page.contains(time(nine) + "</TD><TD>-</TD><TD>" + time(at(2030, Calendar.JANUARY, 15, 10, 0))));
		assertTrue(page.contains("event_conflict.gif"));
		assertFalse(day(at(2030, Calendar.JANUARY, 16, 9, 0)).contains("Standup"));
	}

	// error path: a timestamp that is no number gets the error view
	@Test
	public void nonNumericTimestampGetsErrorView() throws Exception {
		String page = show("/Calendar?A=DayInfo&T=tomorrow");
		assertTrue(page.contains("Error Encountered"));
		assertTrue(page.contains("NumberFormatException"));
	}

	// the week runs Sunday to Saturday
	@Test
	public void weekViewRunsSundayToSaturday() throws Exception {
		newEvent("Saturday", at(2030, Calendar.JANUARY, 19, 11, 0), 30, false);
		newEvent("NextSunday", at(2030, Calendar.JANUARY, 20, 11, 0), 30, false);
		String page = show("/Calendar?A=WeekInfo&T=" + t(at(2030, Calendar.JANUARY, 16, 12, 0)));
		luid(page, "Saturday");
		assertFalse(page.contains("NextSunday"));
	}

	// in a locale whose week starts on Monday the week still runs Sunday to Saturday
	@Test
	public void weekViewRunsSundayToSaturdayInMondayFirstLocale() throws Exception {
		newEvent("FirstSunday", at(2030, Calendar.JANUARY, 27, 11, 0), 30, false);
		newEvent("LastSaturday", at(2030, Calendar.FEBRUARY, 2, 11, 0), 30, false);
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.UK);
		try {
			String page = show("/Calendar?A=WeekInfo&T=" + t(at(2030, Calendar.JANUARY, 30, 12, 0)));
			luid(page, "FirstSunday");
			luid(page, "LastSaturday");
		} finally {
			Locale.setDefault(locale);
		}
	}

	// month grid marks days with morning or afternoon events
	@Test
	public void monthViewMarksMorningAndAfternoonDays() throws Exception {
		newEvent("Morning", at(2030, Calendar.FEBRUARY, 4, 8, 0), 30, false);
		newEvent("Afternoon", at(2030, Calendar.FEBRUARY, 5, 15, 0), 30, false);
		String page = show("/Calendar?A=MonthInfo&T=" + t(at(2030, Calendar.FEBRUARY, 10, 12, 0)));
		assertTrue(page.contains(">4<BR><IMG BORDER=0 SRC=\"/PIMImages/calendar_am.gif\">"));
		assertTrue(page.contains(">5<BR><IMG BORDER=0 SRC=\"/PIMImages/calendar_pm.gif\">"));
		assertTrue(page.contains("A=DateSelection"));
	}

	// an event over several days is marked on its last day, also when it ends earlier in that day than it began
	@Test
	public void monthViewMarksLastDayOfMultiDayEvent() throws Exception {
		newEvent("Trip", at(2030, Calendar.SEPTEMBER, 9, 11, 0), 39 * 60, false);
		String page = show("/Calendar?A=MonthInfo&T=" + t(at(2030, Calendar.SEPTEMBER, 10, 12, 0)));
		assertTrue(page.contains(">11<BR><IMG BORDER=0 SRC=\"/PIMImages/calendar_am.gif\">"));
	}

	// the month/year form shows the month chosen (Month is 0-based)
	@Test
	public void dateSelectionShowsChosenMonth() throws Exception {
		newEvent("March", at(2031, Calendar.MARCH, 7, 8, 0), 30, false);
		String page = show("/Calendar?A=DateSelection&T=" + t(at(2030, Calendar.FEBRUARY, 10, 12, 0)), "Month=2&Year=2031&SUBMIT=Go");
		assertTrue(page.contains(">7<BR><IMG BORDER=0 SRC=\"/PIMImages/calendar_am.gif\">"));
	}

	// the form is preset from T and D; SUBMIT stores the event and shows its day; CANCEL returns to the view
	@Test
	public void newEventFormCreatesEventOrReturnsOnCancel() throws Exception {
		Calendar start = at(2030, Calendar.MARCH, 10, 13, 0);
		show("/Calendar?A=WeekInfo&T=" + t(start));
		String form = show("/Calendar?A=NewEvent&D=90&T=" + t(start));
		assertTrue(form.contains("<OPTION VALUE=\"2\" SELECTED>"));
		assertTrue(form.contains("<OPTION VALUE=\"90\" SELECTED>90"));
		show("/Calendar?A=NewEvent", "CANCEL=Cancel");
		assertTrue(read("/Calendar?A=Frameset&FSC=ViewHeading", null).contains("A=WeekInfo"));
		luid(newEvent("Lunch", start, 90, false), "Lunch");
	}

	// SUBMIT stores the new values, moving the event to its new day
	@Test
	public void updateEventMovesEventToNewDay() throws Exception {
		Calendar first = at(2030, Calendar.APRIL, 1, 10, 0);
		String l = luid(newEvent("Dentist", first, 30, false), "Dentist");
		assertTrue(show("/Calendar?A=UpdateEvent&L=" + l).contains("VALUE=\"Dentist\""));
		Calendar second = at(2030, Calendar.APRIL, 2, 16, 0);
		String page = show("/Calendar?A=UpdateEvent&L=" + l, "SUBMIT=Update+Event&Summary=Doctor&Details=d&EventType=TimedEvent"
				+ eventFields(second, 45) + "&Categories=PERSONAL");
		assertEquals(l, luid(page, "Doctor"));
		assertTrue(page.contains(time(second) + "</TD><TD>-</TD><TD>" + time(at(2030, Calendar.APRIL, 2, 16, 45))));
		assertFalse(day(first).contains("Dentist"));
	}

	// the edit form selects the duration of an event of two hours or more, so a resubmit keeps it
	@Test
	public void updateEventFormSelectsLongDuration() throws Exception {
		String l = luid(newEvent("Workshop", at(2030, Calendar.APRIL, 8, 9, 0), 180, false), "Workshop");
		assertTrue(show("/Calendar?A=UpdateEvent&L=" + l).contains("<OPTION VALUE=\"180\" SELECTED>180"));
	}

	// the delete asks first; NO_DELETE keeps the event, YES_DELETE removes it
	@Test
	public void deleteEventAsksThenDeletesOnYes() throws Exception {
		Calendar start = at(2030, Calendar.MAY, 1, 10, 0);
		String l = luid(newEvent("Gym", start, 60, false), "Gym");
		String delete = "/Calendar?A=DeleteEvent&L=" + l + "&T=" + t(start);
		assertTrue(show(delete, "DELETE=Delete").contains("Do you really want to delete this event?"));
		luid(show(delete, "NO_DELETE=No"), "Gym");
		assertFalse(show(delete, "YES_DELETE=Yes").contains("Gym"));
	}

	// saved settings change the default view, the title colour and framing
	@Test
	public void settingsChangeDefaultViewAndFraming() throws Exception {
		assertTrue(show("/Calendar?A=Settings").contains("NAME=\"SettingsForm\""));
		try {
			show("/Calendar?A=Settings", "SUBMIT=OK&FirstHour=7&FirstAmPm=AM&LastHour=9&LastAmPm=PM&DefaultView=MonthInfo"
					+ "&BGColor=lightblue&FGColor=black&OverflowSupported=Yes");
			String page = read("/Calendar", null);
			assertFalse(page.contains("<FRAMESET"));
			assertTrue(page.contains("BGCOLOR=lightblue"));
			assertTrue(page.contains("A=DateSelection"));
		} finally {
			show("/Calendar?A=Settings", "SUBMIT=OK&DailyGridDisplay=Yes&FirstHour=8&FirstAmPm=AM&LastHour=6&LastAmPm=PM"
					+ "&DefaultView=DayInfo&BGColor=yellow&FGColor=black");
		}
	}

	// each frame of the session's current view; an unknown frame gets the error view
	@Test
	public void framesetServesEachFrameOfCurrentView() throws Exception {
		day(at(2030, Calendar.JULY, 1, 9, 0));
		assertTrue(read("/Calendar?A=Frameset&FSC=ViewFS", null).contains("<FRAMESET"));
		assertTrue(read("/Calendar?A=Frameset&FSC=ViewHeading", null).contains("Title-bar_arrow-left.gif"));
		assertTrue(read("/Calendar?A=Frameset&FSC=ViewMenu", null).contains("A=Settings"));
		assertTrue(show("/Calendar?A=Frameset&FSC=Nope").contains("parameter(FSC), value(Nope)"));
	}

	// error path: a browser without the session has no current view
	@Test
	public void framesetWithoutSessionGetsErrorView() throws Exception {
		String session = cookie;
		cookie = null;
		try {
			assertTrue(show("/Calendar?A=Frameset&FSC=ViewContent").contains("NoCurrentViewAvailableException"));
		} finally {
			cookie = session;
		}
	}

	// help opens the current view's page from /PIMHelp, with a menu; HelpReturn shows the view again
	@Test
	public void helpShowsPageOfCurrentViewAndReturns() throws Exception {
		show("/Calendar?A=WeekInfo&T=" + t(at(2030, Calendar.JULY, 1, 9, 0)));
		assertTrue(read("/Calendar?A=Help&HC=HelpTop", null).contains("SRC=/PIMHelp/idh_weekly.htm"));
		assertEquals(200, status("/PIMHelp/idh_weekly.htm"));
		assertTrue(read("/Calendar?A=Help&HC=ViewMenu", null).contains("/PIMHelp/contents.htm"));
		show("/Calendar?A=Help&HC=HelpReturn");
		assertTrue(read("/Calendar?A=Frameset&FSC=ViewHeading", null).contains("A=WeekInfo"));
		assertTrue(show("/Calendar?A=Help&HC=Nope").contains("parameter(HC), value(Nope)"));
	}

	// CreateDb drops and recreates table EVENT (its events are gone) and shows the settings
	@Test
	public void createDbDropsAndRecreatesEventTable() throws Exception {
		Calendar start = at(2030, Calendar.AUGUST, 1, 9, 0);
		Calendar next = at(2030, Calendar.AUGUST, 2, 9, 0);
		luid(newEvent("Old", start, 30, false), "Old");
		luid(newEvent("Older", next, 30, false), "Older");
		assertTrue(show("/Calendar?A=CreateDb").contains("NAME=\"SettingsForm\""));
		assertFalse(day(start).contains("Old"));
		assertFalse(day(next).contains("Older"));
		luid(newEvent("Found", start, 30, false), "Found");
	}

	// The texts of a locale without its own bundle class fall back to the base bundle
	@Test
	public void resourcesFallBackForOtherLocales() {
		ResourceBundle texts = ResourceBundle.getBundle("com.ibm.pvc.example.calendar.view.Resources", Locale.GERMANY);
		assertEquals("Error Encountered", texts.getString("H_Error"));
	}
}
