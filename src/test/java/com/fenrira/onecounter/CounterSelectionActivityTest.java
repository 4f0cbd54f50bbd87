/*
 * Drives CounterSelectionActivity under Robolectric and checks four things: which tab opens first
 * and how the daily reset alarm is scheduled, that open dialogs survive activity recreation and
 * still save to the database, that the icon pickers of both add screens survive recreation, and
 * that clear-all resets basic counters only after confirmation. Each test builds an activity and
 * then drains the main looper, so posted work such as fragment transactions and alarm setup has
 * run before anything is asserted. Rows are written through BasicCounterTest.insert and read back
 * through a DataBaseHelper, so the assertions check stored state as well as views.
 */
package com.fenrira.onecounter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    /**
     * Builds the activity through create, start and resume, then idles the main looper. A second
     * call builds a separate activity that shares the application context, preferences and alarm
     * manager with the first.
     */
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
        // No basic rows are inserted here, so the pager opens on page 1, ADVANCED; the clear-all
        // test inserts basic rows and expects page 0.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.CounterSelectionViewer)).getCurrentItem());

        ShadowAlarmManager am = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // With no reset time written to preferences, there is exactly one alarm, it repeats daily,
        // and it first fires at 23:30 local time.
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
        // The trigger still reads 23:30, so the 06:15 value written before the second start did
        // not replace the pending alarm.
        assertEquals(alarm.triggerAtTime, am.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void recreationKeepsCardsAndOpenDialogs()
    {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(ctx.getString(R.string.animation_key), false).commit();
        DataBaseHelper db = new DataBaseHelper(ctx);
        BasicCounterTest.insert(1, 5, "C1");
        BasicCounterTest.insert(2, 5, "C2");
        ActivityController<CounterSelectionActivity> c = Robolectric.buildActivity(CounterSelectionActivity.class).setup();
        ShadowLooper.idleMainLooper();
        c.get().basicCounterViewFragment.counters.get(1).getView().findViewById(R.id.addButton).performLongClick();
        DialogFragment d = (DialogFragment) recreate(c, "Number_picker");
        // After recreation the root layout must still hold exactly two children, matching the two
        // inserted counters.
        assertEquals(2, ((ViewGroup) c.get().findViewById(R.id.rootLayout)).getChildCount());
        ((EditText) d.getView().findViewById(R.id.contentInput)).setText("3");
        d.getView().findViewById(R.id.data_change_save).performClick();
        assertEquals(1, db.getBasicItem(1).getTotal());
        assertEquals(5, db.getBasicItem(2).getTotal());

        ContextMenuBuilder m = new ContextMenuBuilder(c.get());
        BasicCounterItem card = c.get().basicCounterViewFragment.counters.get(1);
        card.onCreateContextMenu(m, card.getView(), null);
        // The third item of the card's context menu opens the dialog tagged Color Picker.
        card.onMenuItemClick(m.getItem(2));
        ColorPickerFragment p = (ColorPickerFragment) recreate(c, "Color Picker");
        p.buttons[3].performClick();
        p.getView().findViewById(R.id.colorPickerSave).performClick();
        // Picking button 3 stores colorCodes[3] on row 2 only, while row 1 keeps colorCodes[0], so
        // the card at index 1 belongs to row 2.
        assertEquals(Colors.colorCodes[0], db.getBasicItem(1).getColor());
        assertEquals(Colors.colorCodes[3], db.getBasicItem(2).getColor());
    }

    @Test
    public void addScreensKeepIconPickerOnRecreation()
    {
        ActivityController<AddBasicCounterActivity> basic = Robolectric.buildActivity(AddBasicCounterActivity.class).setup();
        basic.get().findViewById(R.id.ChooseIcon).performClick();
        // The icon grid uses drawable resource ids as view ids, so R.drawable.icon_05 both finds
        // the button and names the resource the chosen-icon image must come from.
        recreate(basic, "Name").getView().findViewById(R.drawable.icon_05).performClick();
        assertEquals(R.drawable.icon_05, shadowOf(basic.get().chooseIcon.getDrawable()).getCreatedFromResId());
        ActivityController<AddAdvancedCounterActivity> advanced = Robolectric.buildActivity(AddAdvancedCounterActivity.class).setup();
        advanced.get().findViewById(R.id.advancedChooseButton).performClick();
        recreate(advanced, "Icon Picker").getView().findViewById(R.drawable.icon_05).performClick();
        assertEquals(R.drawable.icon_05, shadowOf(advanced.get().chooseIcon.getDrawable()).getCreatedFromResId());
    }

    // as on rotation: the activity is built again and gets back the dialog that was open
    private static Fragment recreate(ActivityController<? extends FragmentActivity> c, String tag)
    {
        // Commits pending transactions, such as the one showing the dialog, before state is saved;
        // without this the dialog is not restored and the lookup returns null.
        ShadowLooper.idleMainLooper();
        c.recreate();
        // Lets the restored fragments attach and build their views before the caller uses
        // getView().
        ShadowLooper.idleMainLooper();
        return c.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void clearAllResetsBasicCountersAfterConfirm()
    {
        DataBaseHelper db = new DataBaseHelper(ctx);
        BasicCounterTest.insert(3, 7, "C1");
        BasicCounterTest.insert(6, 10, "C2");
        CounterSelectionActivity a = start();
        assertEquals(0, a.CounterSelectionPager.getCurrentItem());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_all));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling must leave the stored total at 3; the looper is idled so any work posted by
        // the click has run before the check.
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
            // 3 * i + 4 gives 7 for row 1 and 10 for row 2, the second numbers given to insert, so
            // the reset zeroes totals but keeps these values.
            assertEquals(3 * i + 4, b.getLeft());
            // Card i - 1 shows row i, and its text must read 0 on the same activity, without
            // rebuilding it.
            TextView total = (TextView) a.basicCounterViewFragment.counters.get(i - 1).getView().findViewById(R.id.PrimaryData);
            assertEquals("0", total.getText().toString());
        }
    }
}
