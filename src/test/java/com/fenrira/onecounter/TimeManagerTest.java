/*
 * Checks TimeManager's arithmetic on "yyyy-MM-dd" date strings, some with an hour and minute
 * suffix. It covers interval end dates for each repeat type, hour counts and their texts, past and
 * future date lists, day differences, and the reset-time check against the default preferences.
 * Tests that depend on the clock read the current time and build their inputs from it, so they
 * hold at any hour. One test changes the default time zone and restores it in a finally block.
 */
package com.fenrira.onecounter;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TimeManagerTest
{
    private final Context ctx = RuntimeEnvironment.getApplication();

    private String end(String type, int length, String start)
    {
        return TimeManager.getDateEnd(type, length, start, ctx);
    }

    @Test
    public void intervalEndsAreInclusive()
    {
        // The "None" type has no end and yields null.
        assertNull(end("None", 0, "2015-03-02"));
        // Ends are inclusive, so a one-day interval ends on its start day, and three days from
        // 2015-02-27 end on 03-01 because February 2015 has 28 days.
        assertEquals("2014-09-25", end("Day(s)", 1, "2014-09-25"));
        assertEquals("2015-03-01", end("Day(s)", 3, "2015-02-27"));
        // A one-week interval ends six days after its start.
        assertEquals("2014-10-01", end("Week(s)", 1, "2014-09-25"));
        assertEquals("2016-01-10", end("Week(s)", 2, "2015-12-28"));
        // A month interval ends on the day before the same day of the next month.
        assertEquals("2015-02-14", end("Month(s)", 1, "2015-01-15"));
        assertEquals("2016-02-09", end("Month(s)", 2, "2015-12-10"));
        // a month from the first of a month ends on that month's last day
        assertEquals("2015-03-31", end("Month(s)", 1, "2015-03-01"));
        assertEquals("2015-05-31", end("Month(s)", 1, "2015-05-01"));
    }

    @Test
    public void weekdaysEndFridayWeekendsSaturdayOnOrAfterStart()
    {
        // Weekday intervals end on the first Friday on or after the start. 2015-03-01 is a Sunday,
        // and Saturday 03-07 rolls on to the following Friday, 03-13.
        assertEquals("2015-03-06", end("Weekdays only", 1, "2015-03-01"));
        assertEquals("2015-03-06", end("Weekdays only", 1, "2015-03-02"));
        assertEquals("2015-03-06", end("Weekdays only", 1, "2015-03-06"));
        assertEquals("2015-03-13", end("Weekdays only", 1, "2015-03-07"));
        assertEquals("2015-05-01", end("Weekdays only", 1, "2015-04-29"));
        // Weekend intervals end on the first Saturday on or after the start, so Sunday 03-08 gives
        // 03-14.
        assertEquals("2015-03-07", end("Weekends only", 1, "2015-03-02"));
        assertEquals("2015-03-07", end("Weekends only", 1, "2015-03-07"));
        assertEquals("2015-03-14", end("Weekends only", 1, "2015-03-08"));
        assertEquals("2015-02-28", end("Weekends only", 1, "2015-02-26"));
    }

    @Test
    public void hoursAndTheirTexts()
    {
        Calendar now = Calendar.getInstance();
        // the end minute is half an hour off the current one, so no whole-hour boundary is near
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), endMinute = (now.get(Calendar.MINUTE) + 30) % 60;
        // The result is the whole hours from now until 23:endMinute two days later. For example,
        // at 10:00 with endMinute 30 it is (2880 + 1380 + 30 - 600) / 60 = 61.
        assertEquals((2 * 24 * 60 + 23 * 60 + endMinute - minutes) / 60, TimeManager.hoursInBetween("2015-02-27", "2015-03-01", 23, endMinute));

        // Negative counts clamp to "0 Hours".
        assertEquals("0 Hours", TimeManager.convertHoursToFullText(-5));
        // 200 hours is 168 + 24 + 8. Parts that are zero are left out, as in 337, which is 2 × 168
        // + 1.
        assertEquals("1 Week - 1 Day - 8 Hours", TimeManager.convertHoursToFullText(200));
        assertEquals("2 Weeks - 1 Hour", TimeManager.convertHoursToFullText(337));
        assertEquals("2 Days - 1 Hour", TimeManager.convertHoursToFullText(49));
        assertEquals("1 Week", TimeManager.convertHoursToFullText(168));
        // Below 24 the raw hours are shown, from 24 to 167 whole days (167 / 24 = 6), and from 168
        // up a fixed text.
        assertEquals("23 hour(s)", TimeManager.convertHoursToText(23));
        assertEquals("About 1 Day(s)", TimeManager.convertHoursToText(24));
        assertEquals("About 6 Day(s)", TimeManager.convertHoursToText(167));
        assertEquals("More Than a week", TimeManager.convertHoursToText(168));
    }

    @Test
    public void dateListsAndDifferences()
    {
        // Returns the given number of dates ending at the given date, oldest first, crossing the
        // end of February.
        assertArrayEquals(new String[]{"2015-02-28", "2015-03-01", "2015-03-02"}, TimeManager.getDateListPast("2015-03-02", 3));
        assertArrayEquals(new String[]{"2016-02-29", "2016-03-01"}, TimeManager.getDateListPast("2016-03-01", 2));
        assertEquals(0, TimeManager.getDateListPast("2016-03-01", 0).length);
        assertArrayEquals(new String[]{"2015-12-30", "2015-12-31", "2016-01-01"}, TimeManager.getDateListFuture("2015-12-30", 3));
        assertEquals(3, TimeManager.dateDifference("2015-02-27", "2015-03-02"));
        // The hour and minute suffix does not count; only calendar days do.
        assertEquals(1, TimeManager.dateDifference("2015-12-31-23-50", "2016-01-01"));
        assertEquals(0, TimeManager.dateDifference("2016-02-29", "2016-02-29"));
        // across a spring-forward change, whose day has 23 hours
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // New York springs forward on 2015-03-08, so 03-07 to 03-09 spans 47 hours yet still
        // counts as 2 days.
        try { assertEquals(2, TimeManager.dateDifference("2015-03-07", "2015-03-09")); }
        finally { TimeZone.setDefault(zone); }
    }

    @Test
    public void dayEndsAtTheSavedResetTime()
    {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        // The reset time is stored as hour × 100 + minute, and a reset time equal to the current
        // minute counts as past.
        assertTrue(pastEndDay(hour * 100 + minute));
        // At minute 59, one minute later is written as the next hour's :00.
        assertFalse(pastEndDay(minute < 59 ? hour * 100 + minute + 1 : hour * 100 + 100));
        // Midnight, stored as 0, counts as past.
        assertTrue(pastEndDay(0));
    }

    private boolean pastEndDay(int time)
    {
        // The commit writes synchronously, so TimeManager reads the new value.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(ctx.getString(R.string.time_key), time).commit();
        return TimeManager.pastEndDay(ctx);
    }

    @Test
    public void readableDates()
    {
        // September is shortened to "Sept", any time suffix is dropped, and null gives "---".
        assertEquals("Sept 25, 2014", TimeManager.convertDateToReadable("2014-09-25"));
        assertEquals("Jan 5, 2015", TimeManager.convertDateToReadable("2015-01-05-10-30"));
        assertEquals("---", TimeManager.convertDateToReadable(null));
    }
}
