/*
 * Checks the end-of-day reset by writing advanced counter rows and setting the reset time, reset
 * and notification preferences. It then calls AlarmReceiver.onReceive directly instead of waiting
 * for an alarm. The results are read back from the database and from the notification manager
 * shadow. Dates come from TimeManager, so the expected values follow the day the test runs.
 */
package com.fenrira.onecounter;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EndOfDayTest
{
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final DataBaseHelper db = new DataBaseHelper(ctx);
    private final String today = TimeManager.getDateToday();
    /**
     * Index 0 of a two-day past list and index 1 of a two-day future list serve as the days on
     * either side of today.
     */
    private final String yesterday = TimeManager.getDateListPast(today, 2)[0];
    private final String tomorrow = TimeManager.getDateListFuture(today, 2)[1];

    @Test
    public void endOfDayResetsEndedCountersAndNotifies()
    {
        add("Day(s)", 1, today, "5", "0", yesterday + "-20-00", "2", today + "-08-00", "3", today + "-09-30", "5");
        add("Week(s)", 1, tomorrow, "3", "0", today + "-08-00", "3");
        add("None", 0, null, "4", "0", today + "-07-00", "4");
        add("Month(s)", 1, today, "1", "9", today + "-07-00", "1");
        List<Notification> shown = receive(0, true, true);

        AdvancedItem day = db.getAdvancedItem(0);
        assertEquals("0", day.getTotal());
        // The target equals the total plus left before the reset: 5 plus 0 gives 5 here, and 1
        // plus 9 gives the month counter's 10.
        assertEquals("5", day.getTarget());
        assertEquals(tomorrow, day.getStart_time());
        assertEquals(tomorrow, day.getEnd_time());
        // Today's two entries, 3 at 08:00 and 5 at 09:30, reduce to the later one as 5.0.
        // Yesterday's 2 stays as written, and a 0.0 entry is added at the start of the next day.
        assertEquals(Arrays.asList("2", "5.0", "0.0"), day.getTotal_data());
        assertEquals(Arrays.asList(yesterday + "-20-00", today + "-09-30", TimeManager.getStartNextDay()), day.getTime_data());

        AdvancedItem week = db.getAdvancedItem(1);
        assertEquals("3", week.getTotal());
        assertEquals(today, week.getStart_time());
        assertEquals(Arrays.asList("3.0", "3.0"), week.getTotal_data());
        assertEquals("4", db.getAdvancedItem(2).getTotal());

        AdvancedItem month = db.getAdvancedItem(3);
        assertEquals("0", month.getTotal());
        assertEquals("10", month.getTarget());
        // The month counter's next end is computed from tomorrow.
        assertEquals(TimeManager.getDateEnd("Month(s)", 1, tomorrow, ctx), month.getEnd_time());

        // Only one notification is posted. Of the two counters ending today, only the day counter
        // had left 0, and the text counts 1 counter.
        assertEquals(1, shown.size());
        assertEquals("The Day has completed!", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shown.get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("goal for 1 counter(s)!"));
    }

    @Test
    public void settingsOffKeepTotalsAndStaySilent()
    {
        add("Day(s)", 1, today, "5", "0", today + "-09-30", "5");
        assertTrue(receive(0, false, false).isEmpty());
        AdvancedItem day = db.getAdvancedItem(0);
        assertEquals("5", day.getTotal());
        // With reset and notifications off the total stays 5, yet the end date still moves to
        // tomorrow.
        assertEquals(tomorrow, day.getEnd_time());
    }

    @Test
    public void beforeResetTimeNothingChanges()
    {
        add("Day(s)", 1, today, "5", "0", today + "-09-30", "5");
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        // the next minute; at 23:59 this is 2400, which the clock never reaches
        assertTrue(receive(minute < 59 ? hour * 100 + minute + 1 : hour * 100 + 100, true, true).isEmpty());
        AdvancedItem day = db.getAdvancedItem(0);
        assertEquals("5", day.getTotal());
        // Because the reset time is still ahead, the end date and the one-entry history also stay
        // as written.
        assertEquals(today, day.getEnd_time());
        assertEquals(1, day.getTime_data().size());
    }

    private void add(String interval, int length, String end, String total, String left, String... history)
    {
        // The id is the current row count, so on the empty table the rows get 0, 1, 2 and 3 in
        // call order, matching the getAdvancedItem indexes.
        AdvancedItem item = new AdvancedItem("C", db.getAdvancedTableCount());
        item.setTheme(Colors.colorCodes[0]);
        item.setUnits("km");
        item.setAffix("Suffix");
        item.setInterval_type(interval);
        item.setInterval_length(length);
        item.setStart_time(today);
        item.setEnd_time(end);
        item.setTotal(total);
        item.setLeft(left);
        // History values are read in pairs, a timestamp then a total; an odd count would read past
        // the array on the last pair.
        for (int i = 0; i < history.length; i += 2)
        {
            item.addTimeData(history[i]);
            item.addTotalData(history[i + 1]);
        }
        db.insertAdvancedItem(item);
    }

    private List<Notification> receive(int resetTime, boolean reset, boolean notify)
    {
        // resetTime is hours times 100 plus minutes, so 615 is 06:15. A value of 0 is midnight,
        // which the current time is never before.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(ctx.getString(R.string.time_key), resetTime)
                .putBoolean(ctx.getString(R.string.reset_key), reset)
                .putBoolean(ctx.getString(R.string.notification_key), notify).commit();
        new AlarmReceiver().onReceive(ctx, new Intent("com.example.zainh.RESET_ACTION"));
        // Returns every notification posted so far, which here means all that this receive call
        // produced.
        return Shadows.shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
