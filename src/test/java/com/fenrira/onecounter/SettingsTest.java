/*
 * Drives the settings screen through Robolectric the way a user would: it taps preference rows to
 * open their dialogs, picks radio buttons or picker values, and presses dialog buttons. It then
 * checks what the app stored, what alarm it scheduled and how the counter list looks afterwards.
 * The helpers open, choose and close share one tap-then-idle sequence, idling the main looper
 * after each step so that posted work runs before any assertion. The request helper reads a
 * style-update flag in which, per these assertions, a confirmed change on the basic style key adds
 * 1 and a confirmed change on the advanced key adds 2.
 */
package com.fenrira.onecounter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    @Test
    public void settingsRestyleCardsAndMoveAlarm()
    {
        ActivityController<CounterSelectionActivity> main = Robolectric.buildActivity(CounterSelectionActivity.class);
        BasicCounterTest.insert(0, 8, "Water", "Tea");
        AdvancedCounterTest.row("Water", "Suffix", "None", 0, "5");
        AdvancedCounterTest.row("Tea", "Suffix", "None", 0, "5");
        // Rows are inserted before setup runs create, start and resume, so the first screen shows
        // both counters as basic cards without circle bars.
        CounterSelectionActivity activity = main.setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.basic_item_root));
        assertNull(activity.findViewById(R.id.basic_circle_bar));

        // Clicking the menu item only records the intent, so the test starts SettingsActivity
        // itself from that intent.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The main activity is paused and stopped here so that a later restart and resume puts it
        // back in the foreground, as returning from settings would.
        main.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();

        choose(settings.get(), R.string.setup_key, R.id.setup_preference_circle, true);
        // Only the basic key's confirmed choice is flagged so far, which gives 1.
        assertEquals(1, request());
        choose(settings.get(), R.string.setup_key_advanced, R.id.setup_preference_split, true);
        // The advanced key adds its flag of 2 to the earlier 1, which gives 3.
        assertEquals(3, request());

        // 12:15 a.m. is stored as 15 and moves the alarm to 00:15
        AlertDialog d = open(settings.get(), R.string.time_key);
        ((NumberPicker) d.findViewById(R.id.hour_preference_hour_picker)).setValue(12);
        ((NumberPicker) d.findViewById(R.id.hour_preference_minute_picker)).setValue(15);
        ((NumberPicker) d.findViewById(R.id.hour_preference_am_picker)).setValue(0);
        close(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Reset Time has been set to 12:15 AM.", ShadowToast.getTextOfLatestToast());
        Calendar cal = Calendar.getInstance();
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, Shadows.shadowOf(am).getScheduledAlarms().size());
        // The trigger time is read back through a default-zone Calendar, so a 00:15 alarm shows
        // hour 0 and minute 15.
        cal.setTimeInMillis(Shadows.shadowOf(am).getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(0, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, cal.get(Calendar.MINUTE));

        settings.pause().stop().destroy();
        // The same activity object is restarted rather than recreated, so the assertions below
        // check that it restyles itself on return.
        main.restart().resume();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.basic_circle_bar));
        // The flag is used up on return and reads 0 again.
        assertEquals(0, request());
        // restyled cards keep the order of their rows
        assertEquals("Water Tea", titles(activity, R.id.rootLayout, R.id.FragmentTitle));
        assertEquals("Water Tea", titles(activity, R.id.advancedViewRoot, R.id.advanced_item_title));
    }

    private static String titles(Activity a, int root, int title)
    {
        // Joins the title text of each direct child of the root with single spaces, for example
        // "Water Tea"; every child must hold a TextView with the given id.
        ViewGroup cards = (ViewGroup) a.findViewById(root);
        String s = "";
        for (int i = 0; i < cards.getChildCount(); i++)
            s += (i > 0 ? " " : "") + ((TextView) cards.getChildAt(i).findViewById(title)).getText();
        return s;
    }

    @Test
    public void styleRequestsCombineAndCancelKeepsStyle()
    {
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        choose(a, R.string.setup_key_advanced, R.id.setup_preference_split, true);
        assertEquals(2, request());
        choose(a, R.string.setup_key, R.id.setup_preference_circle, false);
        // A cancelled dialog leaves the flag unchanged at 2.
        assertEquals(2, request());
        choose(a, R.string.setup_key, R.id.setup_preference_split, true);
        // Any confirmed choice on the basic key adds 1, even one that matches the circle style
        // already chosen on the advanced key, so the flag becomes 3.
        assertEquals(3, request());
        // The split choice is stored as 2 under the basic key; the default 1 is returned only if
        // nothing was stored.
        assertEquals(2, android.preference.PreferenceManager.getDefaultSharedPreferences(a).getInt(a.getString(R.string.setup_key), 1));
    }

    private static void choose(Activity a, int key, int radio, boolean ok)
    {
        AlertDialog d = open(a, key);
        d.findViewById(radio).performClick();
        close(d, ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
    }

    // Taps the preference's row in the settings list, as the user does
    private static AlertDialog open(Activity a, int key)
    {
        ShadowLooper.idleMainLooper();
        // The preference fragment is looked up in the activity's content container.
        PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
        DialogPreference p = (DialogPreference) f.findPreference(a.getString(key));
        ListView list = (ListView) f.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == p) list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
        // The dialog comes from the preference after the click has been processed.
        return (AlertDialog) p.getDialog();
    }

    private static void close(AlertDialog d, int button)
    {
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int request()
    {
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        // Returns 0 when no request has been stored.
        return c.getSharedPreferences(c.getString(R.string.update_style_file_key), Context.MODE_PRIVATE).getInt(c.getString(R.string.update_style_key), 0);
    }
}
