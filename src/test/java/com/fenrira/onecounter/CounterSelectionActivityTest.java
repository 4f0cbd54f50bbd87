package com.fenrira.onecounter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CounterSelectionActivityTest
{
    private final Context ctx = RuntimeEnvironment.getApplication();

    private CounterSelectionActivity start()
    {
        CounterSelectionActivity a = Robolectric.buildActivity(CounterSelectionActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void startShowsTabsOnAdvancedAndSchedulesAlarmOnce()
    {
        CounterSelectionActivity a = start();
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.CounterSelectionTabs);
        assertEquals("BASIC", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("ADVANCED", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.CounterSelectionViewer)).getCurrentItem());

        ShadowAlarmManager am = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, am.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(23, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, cal.get(Calendar.MINUTE));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, ctx.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(ctx, RebootReceiver.class)));

        // a second start finds the pending alarm and leaves it as it is
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(ctx.getString(R.string.time_key), 615).commit();
        start();
        assertEquals(1, am.getScheduledAlarms().size());
        assertEquals(alarm.triggerAtTime, am.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void clearAllResetsBasicCountersAfterConfirm()
    {
        DataBaseHelper db = new DataBaseHelper(ctx);
        for (int i = 1; i <= 2; i++)
        {
            BasicItem b = new BasicItem("C" + i);
            b.setColor(Colors.colorCodes[i]);
            b.setIcon_id(R.drawable.icon_01);
            b.setTotal(3 * i);
            b.setLeft(4);
            db.insertBasicItem(b);
        }
        CounterSelectionActivity a = start();
        assertEquals(0, a.CounterSelectionPager.getCurrentItem());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_all));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, db.getBasicItem(1).getTotal());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_all));
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("All Basic Counters have been reset.", ShadowToast.getTextOfLatestToast());
        for (int i = 1; i <= 2; i++)
        {
            BasicItem b = db.getBasicItem(i);
            assertEquals(0, b.getTotal());
            assertEquals(3 * i + 4, b.getLeft());
            TextView total = (TextView) a.basicCounterViewFragment.counters.get(i - 1).getView().findViewById(R.id.PrimaryData);
            assertEquals("0", total.getText().toString());
        }
    }
}
