/*
 * Robolectric tests that drive the advanced counter through the real screens: the add screen and
 * its save rules, taps and long presses on a card, each context menu action, and the item
 * arithmetic and database round trip underneath. The static helpers insert rows directly with
 * DataBaseHelper, start activities and drain the main looper, and answer dialogs found by fragment
 * tag. Most tests therefore store rows first and then start CounterSelectionActivity so the cards
 * load them. Many checks read a card's text and then a fresh DataBaseHelper, so both the display
 * and the stored row are covered.
 */
package com.fenrira.onecounter;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdvancedCounterTest
{
    /**
     * A new helper is made on every call, so each read goes back to the stored rows rather than to
     * an object a card still holds.
     */
    static Context ctx() { return RuntimeEnvironment.getApplication(); }
    static DataBaseHelper db() { return new DataBaseHelper(ctx()); }

    @Before
    public void noAnimation()
    {
        // Animation is switched off before every test so card texts change at once. commit()
        // writes synchronously, so the value is stored before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putBoolean(ctx().getString(R.string.animation_key), false).commit();
    }

    /**
     * Inserts one advanced row with theme 0, icon 01 and units "km". The current row count is the
     * second constructor argument, so rows get 0, 1, 2 in insertion order, matching
     * getAdvancedItem(0), (1), (2). Total starts at "0", so the target equals left. The history
     * holds one "0" and one timestamp, and the end time follows from today, the interval and the
     * length.
     */
    static AdvancedItem row(String name, String affix, String interval, int len, String left)
    {
        AdvancedItem it = new AdvancedItem(name, db().getAdvancedTableCount());
        it.setTheme(Colors.colorCodes[0]);
        it.setIcon(R.drawable.icon_01);
        it.setUnits("km");
        it.setAffix(affix);
        it.setInterval_type(interval);
        it.setInterval_length(len);
        it.setStart_time(TimeManager.getDateToday());
        it.setEnd_time(TimeManager.getDateEnd(interval, len, it.getStart_time(), ctx()));
        it.setTotal("0");
        it.setLeft(left);
        it.addTotalData("0");
        it.addTimeData(TimeManager.getCompleteTimeNow());
        db().insertAdvancedItem(it);
        return it;
    }

    static <T extends android.app.Activity> T start(Class<T> cls, Intent intent)
    {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs posted work, such as fragment transactions, before the test reads any view.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    static CounterSelectionActivity main() { return start(CounterSelectionActivity.class, null); }

    /**
     * Cards are indexed in the same order as the rows.
     */
    static AdvancedCounterItem card(CounterSelectionActivity a, int i) { return a.advancedCounterViewFragment.counters.get(i); }

    static String text(AdvancedCounterItem c, int id) { return ((TextView) c.getView().findViewById(id)).getText().toString(); }

    static void answer(CounterSelectionActivity a, String tag, String input)
    {
        // The looper is idled first so the dialog fragment is attached and findFragmentByTag can
        // return it. The second idle lets the saved value reach the card before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) d.getView().findViewById(R.id.contentInput)).setText(input);
        d.getView().findViewById(R.id.data_change_save).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void menu(AdvancedCounterItem c, String title)
    {
        // Builds the menu the card would show on a long press of its root, then calls
        // onMenuItemClick for each item whose title matches.
        ContextMenu m = new ContextMenuBuilder(c.getActivity());
        c.onCreateContextMenu(m, c.getView().findViewById(R.id.advanced_item_root), null);
        for (int i = 0; i < m.size(); i++)
            if (m.getItem(i).getTitle().equals(title))
                c.onMenuItemClick(m.getItem(i));
        ShadowLooper.idleMainLooper();
    }

    static AddAdvancedCounterActivity addScreen()
    {
        CounterSelectionActivity a = main();
        Shadows.shadowOf(a).clickMenuItem(R.id.action_add);
        // The intent fired by the add action is started as the add screen.
        return start(AddAdvancedCounterActivity.class, Shadows.shadowOf(a).getNextStartedActivity());
    }

    static void pick(AddAdvancedCounterActivity a, int spinner, int pos)
    {
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        ShadowLooper.idleMainLooper();
    }

    static void type(AddAdvancedCounterActivity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    /**
     * Checks that the add screen refuses an incomplete counter, then saves a full one and shows it
     * on the main screen.
     */
    @Test
    public void addAdvancedCounter()
    {
        AddAdvancedCounterActivity add = addScreen();
        type(add, R.id.advancedUnitsField, "km");
        type(add, R.id.advancedTargetField, "10");
        Shadows.shadowOf(add).clickMenuItem(R.id.advancedSave);
        // With units and target filled but no name, saving shows the alert and writes no row.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(add.getString(R.string.dialog_alert_message), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, db().getAdvancedTableCount());
        alert.dismiss();

        type(add, R.id.advancedNameField, "Run");
        add.findViewById(R.id.advancedChooseButton).performClick();
        ShadowLooper.idleMainLooper();
        add.getSupportFragmentManager().findFragmentByTag("Icon Picker").getView().findViewById(R.drawable.icon_05).performClick();
        ((ViewGroup) add.findViewById(R.id.advancedButtonView)).getChildAt(5).performClick();
        // Spinner position 1 shows "Daily" while the length is 1. The expected end date below
        // shows that this position is "Day(s)".
        pick(add, R.id.advancedDateTimeSpinner, 1);
        assertEquals("Daily", add.targetExtension.getText().toString());
        type(add, R.id.advancedTimeNumberEditText, "3");
        // Focus moves off the length field and onto the target field. Only after that is the
        // extension expected to read "every 3 Days".
        add.timeNumber.requestFocus();
        add.targetField.requestFocus();
        assertEquals("every 3 Days", add.targetExtension.getText().toString());
        Shadows.shadowOf(add).clickMenuItem(R.id.advancedSave);
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());

        AdvancedItem it = db().getAdvancedItem(0);
        assertEquals("Run", it.getName());
        assertEquals(R.drawable.icon_05, it.getIcon());
        assertEquals(Colors.colorCodes[5], it.getTheme());
        // No affix was picked, so this is the add screen's default.
        assertEquals("Suffix", it.getAffix());
        assertEquals(3, it.getInterval_length());
        assertEquals(Arrays.asList("0"), it.getTotal_data());
        assertEquals(1, it.getTime_data().size());
        // The target was 10 and the total is 0, so left is 10 and total + left gives "10".
        assertEquals("10", it.getTarget());
        assertEquals(TimeManager.getDateEnd("Day(s)", 3, TimeManager.getDateToday(), ctx()), it.getEnd_time());

        // The main screen is started from the intent the add screen fired after saving.
        CounterSelectionActivity a = start(CounterSelectionActivity.class, Shadows.shadowOf(add).getNextStartedActivity());
        AdvancedCounterItem c = card(a, 0);
        assertEquals("Run", text(c, R.id.advanced_item_title));
        assertEquals("0", text(c, R.id.advanced_primary_data));
        // With the Suffix affix, the units follow the number.
        assertEquals("(10 km Left)", text(c, R.id.advanced_secondary_data));
    }

    @Test
    public void useAdvancedCounter() throws Exception
    {
        // One row per affix, so the secondary text can be compared: Suffix "(5 km Left)", Prefix
        // "(km 5 Left)", No Units "(5 Left)".
        row("A", "Suffix", "Day(s)", 1, "5");
        row("B", "Prefix", "None", 0, "5");
        row("C", "No Units", "None", 0, "5");
        CounterSelectionActivity a = main();
        AdvancedCounterItem c = card(a, 0);
        assertEquals("(km 5 Left)", text(card(a, 1), R.id.advanced_secondary_data));
        assertEquals("(5 Left)", text(card(a, 2), R.id.advanced_secondary_data));

        // Add, add, subtract leaves a total of 1 and a left of 5 - 1 = 4. The bar's max is the
        // target of 5.
        c.getView().findViewById(R.id.advanced_add_button).performClick();
        c.getView().findViewById(R.id.advanced_add_button).performClick();
        c.getView().findViewById(R.id.advanced_subtract_button).performClick();
        assertEquals("1", text(c, R.id.advanced_primary_data));
        assertEquals("(4 km Left)", text(c, R.id.advanced_secondary_data));
        ProgressBar bar = (ProgressBar) c.getView().findViewById(R.id.advanced_progress_total);
        assertEquals(5, bar.getMax());
        assertEquals(1, bar.getProgress());
        assertEquals(" left", text(c, R.id.advanced_left_label));
        assertEquals("No Time Interval", text(card(a, 1), R.id.advanced_third_data));
        assertEquals("1", db().getAdvancedItem(0).getTotal());
        // The history has four entries: the initial "0" and one for each of the three taps.
        assertEquals(4, db().getAdvancedItem(0).getTotal_data().size());

        c.getView().findViewById(R.id.advanced_add_button).performLongClick();
        // The long press opens the Number_picker dialog. 1 + 2.5 = 3.5, so left is 5 - 3.5 = 1.5.
        answer(a, "Number_picker", "2.5");
        assertEquals("3.5", text(c, R.id.advanced_primary_data));
        assertEquals("(1.5 km Left)", text(c, R.id.advanced_secondary_data));
        c.getView().findViewById(R.id.advanced_add_button).performLongClick();
        // 3.5 + 2 = 5.5 passes the target of 5, so the card shows the goal text in place of a left
        // count.
        answer(a, "Number_picker", "2");
        assertEquals("GOAL REACHED OF 5", text(c, R.id.advanced_secondary_data));
        c.getView().findViewById(R.id.advanced_subtract_button).performLongClick();
        answer(a, "Number_picker", "0.5");
        // 5.5 - 0.5 stores "5", with no decimal part.
        assertEquals("5", db().getAdvancedItem(0).getTotal());

        // Setting the advanced card style to 3 and starting a fresh main screen gives cards that
        // have a CircularSeekBar.
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putInt(ctx().getString(R.string.setup_key_advanced), 3).commit();
        c = card(main(), 1);
        assertNotNull(c.circularSeekBarTotal);
        // the ring's track is a tint of the theme colour, not black
        Field track = CircularSeekBar.class.getDeclaredField("circlePaint");
        track.setAccessible(true);
        // The private circlePaint is read by reflection. Masking with 0xFFFFFF drops alpha, so
        // only the RGB of the track must equal theme colour 0.
        assertEquals(Color.parseColor(Colors.colorCodes[0]) & 0xFFFFFF, ((Paint) track.get(c.circularSeekBarTotal)).getColor() & 0xFFFFFF);
        c.getView().findViewById(R.id.advanced_add_button).performClick();
        assertEquals("1", text(c, R.id.advanced_primary_data));
        // Card 1 is row B, with the Prefix affix, so the units come before the number.
        assertEquals("(km 4 Left)", text(c, R.id.advanced_secondary_data));
    }

    @Test
    public void advancedCounterMenu()
    {
        row("A", "Suffix", "Week(s)", 1, "5");
        row("B", "Suffix", "None", 0, "5");
        row("C", "Suffix", "None", 0, "5");
        AdvancedItem old = db().getAdvancedItem(0);
        // Row A's start is moved into the past, so Reset Start Date below has a date to move back
        // to today.
        old.setStart_time(TimeManager.getDateListPast(TimeManager.getDateToday(), 4)[0]);
        old.setEnd_time(TimeManager.getDateEnd("Week(s)", 1, old.getStart_time(), ctx()));
        db().saveAdvancedRow(old);
        CounterSelectionActivity a = main();
        AdvancedCounterItem c = card(a, 0);

        menu(c, "Edit Name");
        answer(a, "Change_Name", "Walk");
        assertEquals("Walk", text(c, R.id.advanced_item_title));
        assertEquals("Walk", db().getAdvancedItem(0).getName());

        c.getView().findViewById(R.id.advanced_add_button).performClick();
        // The total of 1 from the tap above survives a target change to 20.
        menu(c, "Change Target Number");
        answer(a, "Number_picker", "20");
        assertEquals("20", db().getAdvancedItem(0).getTarget());
        assertEquals("1", db().getAdvancedItem(0).getTotal());

        menu(c, "Change Theme");
        ColorPickerFragment p = (ColorPickerFragment) a.getSupportFragmentManager().findFragmentByTag("Color Picker");
        // Colour button 3 must store colorCodes[3] once the picker is saved.
        p.buttons[3].performClick();
        p.getView().findViewById(R.id.colorPickerSave).performClick();
        assertEquals(Colors.colorCodes[3], db().getAdvancedItem(0).getTheme());

        menu(c, "Reset");
        assertEquals("Walk has been reset to 0", ShadowToast.getTextOfLatestToast());
        assertEquals("0", db().getAdvancedItem(0).getTotal());
        // After Reset the total is 0, so left shows the full target of 20.
        assertEquals("(20 km Left)", text(c, R.id.advanced_secondary_data));

        menu(c, "Clear All Data");
        // Clear All Data leaves exactly one history entry.
        assertEquals(1, db().getAdvancedItem(0).getTotal_data().size());

        menu(c, "Reset Start Date");
        assertEquals(TimeManager.getDateToday(), db().getAdvancedItem(0).getStart_time());
        assertEquals(TimeManager.getDateEnd("Week(s)", 1, TimeManager.getDateToday(), ctx()), db().getAdvancedItem(0).getEnd_time());
        // Card 1 has interval "None", and its start date is refused with a toast.
        menu(card(a, 1), "Reset Start Date");
        assertEquals("This counter's start date cannot be reset.", ShadowToast.getTextOfLatestToast());

        // the tab detached and attached again keeps its list
        a.getSupportFragmentManager().beginTransaction().detach(a.advancedCounterViewFragment).commitNow();
        // commitNow runs both transactions at once. The card c found before the detach is then
        // used again for Delete.
        a.getSupportFragmentManager().beginTransaction().attach(a.advancedCounterViewFragment).commitNow();
        menu(c, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the delete removes row A. B and C move down to indexes 0 and 1, and card 0
        // now shows B.
        assertEquals(2, db().getAdvancedTableCount());
        assertEquals("B", db().getAdvancedItem(0).getName());
        assertEquals("C", db().getAdvancedItem(1).getName());
        assertEquals("B", text(card(a, 0), R.id.advanced_item_title));
    }

    /**
     * Checks isSavable after each field change on the add screen, for every interval spinner
     * position.
     */
    @Test
    public void addScreenValidation()
    {
        AddAdvancedCounterActivity add = addScreen();
        // Affix position 2, the no-units option, needs only a name here, as the next two checks
        // show.
        pick(add, R.id.advancedAffixSpinner, 2);
        assertFalse(add.isSavable());
        type(add, R.id.advancedNameField, "Run");
        assertTrue(add.isSavable());
        // an emptied length: a timed interval puts 1 back, and no units still needs a length
        type(add, R.id.advancedTimeNumberEditText, "");
        pick(add, R.id.advancedDateTimeSpinner, 1);
        assertEquals("1", add.timeNumber.getText().toString());
        type(add, R.id.advancedTimeNumberEditText, "");
        assertFalse(add.isSavable());
        pick(add, R.id.advancedDateTimeSpinner, 0);
        pick(add, R.id.advancedAffixSpinner, 1);
        // Affix position 1 uses units, so a name alone is not enough. Units and target are both
        // needed.
        assertFalse(add.isSavable());
        type(add, R.id.advancedUnitsField, "km");
        assertFalse(add.isSavable());
        type(add, R.id.advancedTargetField, "10");
        assertTrue(add.isSavable());
        for (int pos = 0; pos < 6; pos++)
        {
            pick(add, R.id.advancedDateTimeSpinner, pos);
            type(add, R.id.advancedTimeNumberEditText, "0");
            // Length 0 is accepted only at positions 0, 4 and 5. Positions 1 to 3 refuse it, and
            // length 2 is accepted everywhere.
            assertEquals(pos == 0 || pos > 3, add.isSavable());
            type(add, R.id.advancedTimeNumberEditText, "2");
            assertTrue(add.isSavable());
        }
        pick(add, R.id.advancedDateTimeSpinner, 0);
        type(add, R.id.advancedTimeNumberEditText, "");
        Shadows.shadowOf(add).clickMenuItem(R.id.advancedSave);
        // With no interval and an empty length, the save goes through and stores length 0.
        assertEquals(0, db().getAdvancedItem(0).getInterval_length());
    }

    @Test
    public void itemArithmetic()
    {
        // Starts at total 3 and left 7, so the target is 10. No row is stored.
        AdvancedItem it = new AdvancedItem("A", 0);
        it.setTotal("3");
        it.setLeft("7");
        // 3 - 3.5 would go below zero, so the call changes nothing: the total stays "3" and no
        // history entry is added.
        it.addAmount(-3.5, ctx());
        assertEquals("3", it.getTotal());
        assertEquals(0, it.getTotal_data().size());
        it.addAmount(2.5, ctx());
        assertEquals("5.5", it.getTotal());
        assertEquals("4.5", it.getLeft());
        it.addAmount(0.5, ctx());
        assertEquals("6", it.getTotal());
        // The shown total drops a zero decimal ("6"), while each history entry keeps one decimal
        // ("5.5", "6.0").
        assertEquals(Arrays.asList("5.5", "6.0"), it.getTotal_data());
        assertEquals(2, it.getTime_data().size());
        // 6 + 1.256 = 7.256 is shown rounded to "7.26", and left is 10 - 7.256 ≈ 2.74. The target
        // stays "10" and the history does not grow.
        it.addAmountWithoutSave(1.256);
        assertEquals("7.26", it.getTotal());
        assertEquals("2.74", it.getLeft());
        assertEquals("10", it.getTarget());
        assertEquals(2, it.getTotal_data().size());
    }

    @Test
    public void databaseLists()
    {
        // Interval "None" is used here, so the stored end time must read back as null.
        AdvancedItem it = row("A", "Suffix", "None", 0, "5");
        it.addTotalData("2.5");
        it.addTimeData("2020-01-02-03-04");
        db().saveAdvancedRow(it);
        AdvancedItem back = db().getAdvancedItem(0);
        assertEquals(Arrays.asList("0", "2.5"), back.getTotal_data());
        // Both lists come back in insertion order, after the first entries written by row().
        assertEquals(Arrays.asList(it.getTime_data().get(0), "2020-01-02-03-04"), back.getTime_data());
        assertNull(back.getEnd_time());
        it.setTotal_data(new java.util.ArrayList<String>());
        db().saveAdvancedRow(it);
        // An empty history list reads back as a list holding one empty string, not as an empty
        // list.
        assertEquals(Arrays.asList(""), db().getAdvancedItem(0).getTotal_data());
    }
}
