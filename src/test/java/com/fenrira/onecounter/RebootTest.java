/*
 * Checks that starting the main activity enables the boot receiver. A boot broadcast must then
 * schedule the daily reset alarm again at the time stored in preferences. The new alarm uses RTC,
 * repeats daily, and fires a pending intent aimed at AlarmReceiver with the reset action.
 */
package com.fenrira.onecounter;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RebootTest
{
    @Test
    public void bootReschedulesDailyAlarm()
    {
        Context ctx = RuntimeEnvironment.getApplication();
        ComponentName reboot = new ComponentName(ctx, RebootReceiver.class);
        PackageManager pm = ctx.getPackageManager();
        // A component whose state was never set reports the default state rather than disabled, so
        // the test requires only that it is not enabled.
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(reboot));
        CounterSelectionActivity activity = Robolectric.buildActivity(CounterSelectionActivity.class).setup().get();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(reboot));

        // the device restarts: the alarm is gone, the reset time is now 06:15
        activity.stopAlarm();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(ctx.getString(R.string.time_key), 615).commit();
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Robolectric delivers the broadcast through the main looper, so the receiver runs only
        // when the looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(alarm.getTriggerAtMs());
        // 06:15 comes from the 615 written above, not from the time the activity had scheduled.
        assertEquals(6, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, cal.get(Calendar.MINUTE));
        // The saved intent is the one wrapped by the alarm's PendingIntent: it names the class and
        // action delivered when the alarm fires.
        Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("com.example.zainh.RESET_ACTION", fired.getAction());
    }
}
