package com.fenrira.onecounter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Static date helpers for strings laid out as yyyy-MM-dd or yyyy-MM-dd-HH-mm, read by fixed
 * character positions.
 */
public class TimeManager
{
    private static final String TIME_MANAGER_TAG = "TIME_MANAGER_LOG";
    private static final int NOW = 0;

    /**
     * Index 0 is January, so callers subtract 1 from the month field.
     */
    public static String[] Months = {"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};

    /**
     * @param time_interval -- like "Day(s)", "Week(s)", "Month(s)"
     * @param length        -- 1, 3, 5, 6
     * @return number of hours in that time interval
     */
    public static int getHoursIn(String time_interval, int length)
    {
        // Months count as 30 days, or 720 hours. The weekday and weekend choices ignore length: 5
        // * 24 = 120 and 2 * 24 = 48. Any other text gives 0.
        return time_interval.equals("Day(s)") ? length * 24 :
               time_interval.equals("Week(s)") ? length * 168 :
               time_interval.equals("Month(s)") ? length * 720 :
                       time_interval.equals("Weekdays only") ? 120 :
                               time_interval.equals("Weekends only") ? 48:
               0;
    }

    /**
     * Characters 11 to 13 hold HH, so "2014-09-25-12-45" gives 12. The asserts only run when
     * assertions are enabled.
     */
    public static int getHourOf(String date)
    {   assert date.length()>=16;
        return Integer.parseInt(date.substring(11, 13));
    }

    /**
     *
     * @param date in format 2014-09-25-12-45
     * @return 25 in this example
     */
    public static int getDayOf(String date)
    {
        assert date.length()>=10;
        return Integer.parseInt(date.substring(8, 10));
    }

    /**
     * @param date in format 2014-09-25-12-45
     * @return 09 in this example by January = 01
     */
    public static int getMonthOf(String date)
    {   assert date.length()>=10;
        return Integer.parseInt(date.substring(5, 7));
    }

    /**
     *
     * @param date in format 2014-09-25-12-45
     * @return 2014 in this example
     */
    public static int getYearOf(String date)
    {   assert date.length()>=10;
        return Integer.parseInt(date.substring(0, 4));
    }

    /**
     *
     * @return yyyy-MM-dd
     */
    public static String getDateToday()
    {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime());
    }

    /**
     *
     * @param interval_type -- "None", "Weekdays only", "Weekends only", "Day(s)", "Week(s)", "Month(s)"
     * @param length -- (None = 0, Weekdays only, weekends only, = 1)
     * @return end day
     */
    public static String getDateEnd(String interval_type, int length, String start, Context context)
    {
        // Stays null for "None" or any unlisted type.
        String end = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar start_date = Calendar.getInstance();

        if (!interval_type.equals("None"))
        {
            start_date.set(Calendar.YEAR, getYearOf(start));
            start_date.set(Calendar.MONTH, getMonthOf(start) - 1);
            start_date.set(Calendar.DAY_OF_MONTH, getDayOf(start));

            // Stepping back a day makes the end inclusive. One day from 2014-09-25 ends
            // 2014-09-25, and one week ends 2014-10-01.
            start_date.add(Calendar.DAY_OF_MONTH, -1);

            if (interval_type.equals("Day(s)"))
            {
                start_date.add(Calendar.DAY_OF_MONTH, length);
                end = sdf.format(start_date.getTime());
            } else if (interval_type.equals("Week(s)"))
            {
                start_date.add(Calendar.DAY_OF_MONTH, length * 7);
                end = sdf.format(start_date.getTime());
            } else if (interval_type.equals("Month(s)"))
            {
                start_date.add(Calendar.MONTH, length);
                // From the first of a month the step back lands on a month's last day, so the end
                // is the last day too: one month from 2015-03-01 ends 2015-03-31, not 03-28.
                if (getDayOf(start) == 1) start_date.set(Calendar.DAY_OF_MONTH, start_date.getActualMaximum(Calendar.DAY_OF_MONTH));
                end = sdf.format(start_date.getTime());
            } else if (interval_type.equals("Weekends only"))
            {
                // The step back is undone so the end is never before the start: from a Sunday
                // the next Saturday. DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this
                // reaches the Saturday on or after the start.
                start_date.add(Calendar.DAY_OF_MONTH, 1);
                int days_left_until_sat = 7 - start_date.get(Calendar.DAY_OF_WEEK);
                start_date.add(Calendar.DAY_OF_MONTH, days_left_until_sat);

                end = sdf.format(start_date.getTime());

            } else if (interval_type.equals("Weekdays only"))
            {
                // As above, the Friday on or after the start.
                start_date.add(Calendar.DAY_OF_MONTH, 1);
                int days_left_until_friday = 6 - start_date.get(Calendar.DAY_OF_WEEK);
                // Friday is 6. From a Saturday, -1 + 7 moves ahead 6 days to the next Friday.
                if (days_left_until_friday < 0) days_left_until_friday += 7;
                start_date.add(Calendar.DAY_OF_MONTH, days_left_until_friday);

                end = sdf.format(start_date.getTime());
            }
        }
        return end;
    }

    /**
     * The start keeps the current time of day, while the end is set to end_hours:end_minutes. Both
     * keep the current seconds. The result is truncated toward zero.
     */
    public static int hoursInBetween(String start, String end, int end_hours, int end_minutes)
    {
        Calendar start_date = Calendar.getInstance();
        start_date.set(Calendar.YEAR, getYearOf(start));
        start_date.set(Calendar.MONTH, getMonthOf(start) - 1);
        start_date.set(Calendar.DAY_OF_MONTH, getDayOf(start));

        Calendar end_date = Calendar.getInstance();
        end_date.set(Calendar.YEAR, getYearOf(end));
        end_date.set(Calendar.MONTH, getMonthOf(end) - 1);
        end_date.set(Calendar.DAY_OF_MONTH, getDayOf(end));
        end_date.set(Calendar.HOUR_OF_DAY, end_hours);
        end_date.set(Calendar.MINUTE, end_minutes);

        long hours = (end_date.getTimeInMillis() - start_date.getTimeInMillis()) / (1000 * 60 * 60);

        return (int) hours;
    }

    public static String convertHoursToText(int hours)
    {
        // Whole days are truncated, so 50 hours gives "About 2 Day(s)".
        return hours < 24 ? hours + " hour(s)" : hours < 168 ? "About " + hours / 24 + " Day(s)" : "More Than a week";
    }

    /**
     * 200 hours gives "1 Week - 1 Day - 8 Hours". Zero or negative input gives "0 Hours".
     */
    public static String convertHoursToFullText(int hours)
    {
        String phrase = "";
        int weeks = hours /168;
        hours = hours % 168;
        int days = hours / 24;
        hours = hours % 24;

        if(weeks >0)
        {
            if(weeks == 1)
            {
                phrase += "1 Week";
            }
            else phrase += weeks+" Weeks";
        }
        if(days > 0)
        {
            if(weeks > 0) phrase += " - ";
            if (days == 1)
            {
                phrase += "1 Day";
            }
            else phrase += days+" Days";
        }

        if(hours > 0)
        {
            if(weeks>0 || days>0) phrase += " - ";
            if(hours==1)
            {
                phrase += "1 Hour";
            } else phrase += hours+" Hours";
        }
        if(phrase.equals("")) phrase = "0 Hours";

        return phrase;
    }

    /**
     * @return in the format yyyy-MM-dd-HH-mm
     */
    public static String getCompleteTimeNow()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        Calendar calendar = Calendar.getInstance();
        return sdf.format(calendar.getTime());
    }

    /**
     * Keeps the first 10 characters, so it accepts either layout.
     */
    public static String convertCompleteTime(String time)
    {   // 2014-09-28-13-01, 2014-09-28
        return time.substring(0,10);
    }

    /**
     *
     * @param date1 -- format 2014-12-25 (yyyy-mm-dd)
     * @param date2 -- format 2014-12-25 (yyyy-mm-dd)
     * @return true if same date
     */
    public static Boolean isEqualTo(String date1, String date2)
    {
        return date1.equals(date2);
    }

    /**
     * Reads this from preferences
     *
     * @return hour of reset time in 24-hour form, like 14 = 2pm, 9 = 9am
     */
    public static int getSavedHour(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 2330 is the same default the time preference uses. 1430 gives hour 14.
        int value = sharedPreferences.getInt(context.getString(R.string.time_key),2330);

        return value/100;
    }

    /**
     * Reads this from preferences
     *
     * @return minute of reset time
     */
    public static int getSavedMinute(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int value = sharedPreferences.getInt(context.getString(R.string.time_key),2330);

        return value % 100;
    }

    /**
     * True once the clock reaches the saved reset time. With 2330 saved, 23:29 gives false and
     * 23:30 gives true.
     */
    public static boolean pastEndDay(Context context)
    {
        Calendar calendar = Calendar.getInstance();
        boolean result = true;

        if(calendar.get(Calendar.HOUR_OF_DAY) <= getSavedHour(context))
        {
            if(calendar.get(Calendar.HOUR_OF_DAY) == getSavedHour(context))
            {
                if( calendar.get(Calendar.MINUTE) < getSavedMinute(context))
                    result = false;
            } else result = false;
        }
        return result;
    }

    /**
     * Midnight at the start of tomorrow. add rolls over months and years.
     */
    public static String getStartNextDay()
    {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        return sdf.format(calendar.getTime());
    }

    /**
     *
     * @return length dates, each one day apart, ending at start, in format yyyy-MM-dd
     */
    public static String[] getDateListPast(String start, int length)
    {
        String[] returnThis = new String[length];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, getYearOf(start));
        calendar.set(Calendar.MONTH, getMonthOf(start) -1);
        calendar.set(Calendar.DAY_OF_MONTH, getDayOf(start));

        // The list ends on start. Start 2014-09-25 with length 3 gives 09-23, 09-24, 09-25. Length
        // 0 gives an empty array.
        calendar.add(Calendar.DAY_OF_MONTH, (length-1)*-1);

        for(int i = 0; i<length; i++)
        {
            returnThis[i] = sdf.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return returnThis;
    }

    /**
     *
     * @return length dates, each one day apart, starting at start, in format yyyy-MM-dd
     */
    public static String[] getDateListFuture(String start, int length)
    {
        String[] returnThis = new String[length];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, getYearOf(start));
        calendar.set(Calendar.MONTH, getMonthOf(start) -1);
        calendar.set(Calendar.DAY_OF_MONTH, getDayOf(start));


        // Start 2014-09-25 with length 3 gives 09-25, 09-26, 09-27.
        for(int i = 0; i<length; i++)
        {
            returnThis[i] = sdf.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return returnThis;
    }

    /**
     * Uses the Calendar numbering from Sunday = 1 to Saturday = 7.
     */
    public static int getDayInWeekOf(String date)
    {
        Calendar  calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, getYearOf(date));
        calendar.set(Calendar.MONTH, getMonthOf(date) -1);
        calendar.set(Calendar.DAY_OF_MONTH, getDayOf(date));

        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Compares only the yyyy-MM-dd part, so any two times on the same day match.
     */
    public static boolean isEqualToComplete(String date1, String date2)
    {
        return isEqualTo(convertCompleteTime(date1) ,convertCompleteTime(date2));
    }

    public static String convertDateToReadable(String date)
    {
        String readable;
        // A null date shows as "---". Otherwise "2014-09-25" becomes "Sept 25, 2014".
        if(date==null) readable = "---";
        else {
            int year = getYearOf(date);
            String month = Months[getMonthOf(date)-1];
            int day = getDayOf(date);
            readable = month + " "+ day +", "+ year;
        }

        return readable;
    }

    private static Calendar getDateWith(String date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, getYearOf(date));
        calendar.set(Calendar.MONTH, getMonthOf(date) -1);
        calendar.set(Calendar.DAY_OF_MONTH, getDayOf(date));
        return calendar;
    }
    /**
     *
     * @param date1 like 2014-09-25, this date comes first
     * @param date2
     * @return difference in days
     */
    public static int dateDifference(String date1, String date2)
    {
        Calendar c1 = getDateWith(date1);
        Calendar c2 = getDateWith(date2);

        // Both calendars carry about the same current time of day. The quotient is rounded, so a
        // daylight-saving change between the dates (a day of 23 or 25 hours) still counts as a
        // whole day, and it is negative when date2 comes first.
        return (int) Math.round((c2.getTimeInMillis() - c1.getTimeInMillis())/(1000.0 * 60 * 60 * 24));
    }

}
