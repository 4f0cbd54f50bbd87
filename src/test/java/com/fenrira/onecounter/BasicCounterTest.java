/*
 * Robolectric tests for the basic counter: adding one from the main screen's menu, taps and long
 * presses under the vibrate and animation settings, each context menu action, the zero-target and
 * below-zero cases in the circle card style, and the add screen's alert and up dialog. Rows are
 * inserted with insert(), then start() opens CounterSelectionActivity so the cards load them.
 * Stored basic rows are read with getBasicItem from id 1. After a delete, the remaining rows are
 * expected to move down to fill the ids.
 */
package com.fenrira.onecounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BasicCounterTest
{
    /**
     * JUnit makes a new test instance for each test, so these fields are fresh each time. The
     * field a is set by start() or by a test that starts the main screen itself.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final DataBaseHelper db = new DataBaseHelper(ctx);
    private CounterSelectionActivity a;

    // stores one row per name (total, target)
    static void insert(int total, int target, String... names)
    {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        for (String n : names)
        {
            BasicItem b = new BasicItem(n);
            b.setColor(Colors.colorCodes[0]);
            b.setIcon_id(R.drawable.icon_01);
            b.setTotal(total);
            // Left is stored as target - total; for total 3 and target 5 it is 2.
            b.setLeft(target - total);
            db.insertBasicItem(b);
        }
    }

    private void start()
    {
        a = Robolectric.buildActivity(CounterSelectionActivity.class).setup().get();
        // Idling runs the work the activity posted, so the cards exist before card() reads them.
        ShadowLooper.idleMainLooper();
    }

    private void prefs(boolean vibrate, boolean animate)
    {
        // Both settings are committed synchronously, so the next tap reads the new values.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(ctx.getString(R.string.vibrate_key), vibrate)
                .putBoolean(ctx.getString(R.string.animation_key), animate).commit();
    }

    private View card(int i, int id)
    {
        return a.basicCounterViewFragment.counters.get(i).getView().findViewById(id);
    }

    private String text(int i, int id)
    {
        return ((TextView) card(i, id)).getText().toString();
    }

    private View dialog(String tag)
    {
        // The looper is idled first so a dialog just requested is attached before its view is
        // read.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    // types into the open DataChangeDialog and taps SAVE
    private void enter(String value)
    {
        View d = dialog("Number_picker");
        ((EditText) d.findViewById(R.id.contentInput)).setText(value);
        d.findViewById(R.id.data_change_save).performClick();
        // One second of looper time lets delayed work, such as the card's cross-fade, finish
        // before the caller asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    // long press on the card: the context menu as Android builds it, then a tap on one item
    private void menu(int i, String title)
    {
        BasicCounterItem c = a.basicCounterViewFragment.counters.get(i);
        ContextMenuBuilder m = new ContextMenuBuilder(a);
        c.onCreateContextMenu(m, card(i, R.id.basic_item_root), null);
        for (int k = 0; k < m.size(); k++)
            if (m.getItem(k).getTitle().equals(title))
                m.performItemAction(m.getItem(k), 0);
    }

    private void pressDialog(int which)
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private AddBasicCounterActivity openAdd(Intent i)
    {
        // The intent may be null when the add screen is opened on its own.
        return Robolectric.buildActivity(AddBasicCounterActivity.class, i).setup().get();
    }

    @Test
    public void addBasicCounterFromMenu()
    {
        start();
        ((ViewGroup) a.findViewById(R.id.CounterSelectionTabs)).getChildAt(0).performClick();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(AddBasicCounterActivity.class.getName(), i.getComponent().getClassName());
        AddBasicCounterActivity add = openAdd(i);

        ((EditText) add.findViewById(R.id.NameField)).setText("Water");
        add.findViewById(R.id.ChooseIcon).performClick();
        ShadowLooper.idleMainLooper();
        TableLayout icons = (TableLayout) add.iconPicker.getView().findViewById(R.id.tableLayout);
        int n = 0;
        for (int r = 0; r < icons.getChildCount(); r++)
            n += ((ViewGroup) icons.getChildAt(r)).getChildCount();
        // The icon picker shows 30 icons in total across its table rows.
        assertEquals(30, n);
        View icon = ((ViewGroup) icons.getChildAt(1)).getChildAt(2);
        icon.performClick();
        ShadowLooper.idleMainLooper();
        // Tapping an icon closes the picker.
        assertFalse(add.iconPicker.isAdded());
        // One theme button is expected for each of the 18 entries in Colors.colorCodes.
        assertEquals(18, ((ViewGroup) add.findViewById(R.id.ButtonScrollView)).getChildCount());
        ((ViewGroup) add.findViewById(R.id.ButtonScrollView)).getChildAt(5).performClick();
        assertEquals("(Blue)", ((TextView) add.findViewById(R.id.ThemeTitle)).getText().toString());
        ((EditText) add.findViewById(R.id.TargetField)).setText("5");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        BasicItem b = db.getBasicItem(1);
        assertEquals("Water", b.getName());
        assertEquals(icon.getId(), b.getIcon_id());
        // Button 5 is "Blue", stored as colorCodes[5].
        assertEquals("#1565C0", b.getColor());
        assertEquals(0, b.getTotal());
        // A new counter starts at total 0, so left equals the target of 5.
        assertEquals(5, b.getTarget());
        a = Robolectric.buildActivity(CounterSelectionActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Water", text(0, R.id.FragmentTitle));
        assertEquals("0", text(0, R.id.PrimaryData));
        // The main screen is started from the intent the add screen fired, and its first card is
        // the new row.
        assertEquals("(5 LEFT)", text(0, R.id.SecondaryData));
    }

    @Test
    public void useBasicCounterHonoursSettings()
    {
        prefs(false, false);
        insert(0, 3, "Steps");
        start();
        ShadowVibrator vib = shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE));
        card(0, R.id.addButton).performClick();
        assertEquals("1", text(0, R.id.PrimaryData));
        assertEquals("(2 LEFT)", text(0, R.id.SecondaryData));
        // With vibrate off, a tap changes the count without vibrating.
        assertFalse(vib.isVibrating());

        prefs(true, true);
        card(0, R.id.addButton).performClick();
        assertTrue(vib.isVibrating());
        // With both settings on, a tap vibrates for 100 ms.
        assertEquals(100, vib.getMilliseconds());
        assertEquals("1", text(0, R.id.PrimaryData));
        // While animating, the primary text still shows the old "1" and the cross-fade view
        // already shows "2".
        assertEquals("2", text(0, R.id.CrossFadePrimaryData));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2", text(0, R.id.PrimaryData));
        // After a second, the primary text shows the new value and the cross-fade view is hidden
        // again.
        assertEquals(View.GONE, card(0, R.id.CrossFadePrimaryData).getVisibility());
        assertEquals(2, db.getBasicItem(1).getTotal());

        card(0, R.id.addButton).performLongClick();
        enter("3");
        assertEquals("5", text(0, R.id.PrimaryData));
        // 2 + 3 = 5 passes the target of 3, so the goal text replaces the left count.
        assertEquals("GOAL REACHED OF 3", text(0, R.id.SecondaryData));
        card(0, R.id.subtractButton).performLongClick();
        enter("4");
        assertEquals("1", text(0, R.id.PrimaryData));
        assertEquals(1, db.getBasicItem(1).getTotal());
        // 5 - 4 = 1 and the target of 3 is kept, so left is 2.
        assertEquals(2, db.getBasicItem(1).getLeft());
    }

    @Test
    public void basicCounterMenu()
    {
        prefs(false, false);
        insert(3, 5, "A", "B", "C");
        start();
        menu(0, "Edit Name");
        // The rename dialog uses the Number_picker tag too, and it opens holding the current name.
        assertEquals("A", ((EditText) dialog("Number_picker").findViewById(R.id.contentInput)).getText().toString());
        enter("Alpha");
        assertEquals("A has been renamed to Alpha", ShadowToast.getTextOfLatestToast());
        assertEquals("Alpha", text(0, R.id.FragmentTitle));
        assertEquals("Alpha", db.getBasicItem(1).getName());

        menu(0, "Change Target Number");
        enter("10");
        assertEquals("3", text(0, R.id.PrimaryData));
        // A new target of 10 with total 3 gives left 7; the total is not changed.
        assertEquals("(7 LEFT)", text(0, R.id.SecondaryData));
        assertEquals(7, db.getBasicItem(1).getLeft());

        menu(0, "Change Theme");
        View picker = dialog("Color Picker");
        // The picker opens on the counter's current colour.
        assertEquals("(Red)", ((TextView) picker.findViewById(R.id.colorPickerTitle)).getText().toString());
        ((ViewGroup) ((TableLayout) picker.findViewById(R.id.colorTableLayout)).getChildAt(2)).getChildAt(1).performClick();
        picker.findViewById(R.id.colorPickerSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Theme of Alpha has changed from Red to Green", ShadowToast.getTextOfLatestToast());
        // Row 2, column 1 of the colour table is Green, stored as "#2E7D32".
        assertEquals("#2E7D32", db.getBasicItem(1).getColor());

        menu(0, "Reset");
        assertEquals("0", text(0, R.id.PrimaryData));
        // Reset sets the total to 0, so left becomes the whole target of 10.
        assertEquals(10, db.getBasicItem(1).getLeft());

        menu(0, "Delete");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Alpha has been deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.getBasicTableCount());
        assertEquals("B", db.getBasicItem(1).getName());
        assertEquals("C", db.getBasicItem(2).getName());
        // After deleting id 1, B and C move to ids 1 and 2, and id 3 no longer exists.
        assertNull(db.getBasicItem(3));
        // the cards follow the new row ids
        card(1, R.id.addButton).performClick();
        assertEquals(4, db.getBasicItem(2).getTotal());
        // Card 1 is now C, with total 3, so its tap writes 4 to id 2 and leaves B at id 1
        // unchanged.
        assertEquals(3, db.getBasicItem(1).getTotal());
    }

    @Test
    public void cardEdgeRulesInCircleStyle()
    {
        prefs(true, true);
        // Style value 3 gives cards with a CircularSeekBar, as the next check confirms.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(ctx.getString(R.string.setup_key), 3).commit();
        insert(0, 0, "Free");
        insert(3, 6, "Goal");
        start();
        assertTrue(card(0, R.id.basic_circle_bar) instanceof CircularSeekBar);
        // Total 0 and target 0 show the no-target text in place of a left count.
        assertEquals("(NO TARGET VALUE)", text(0, R.id.SecondaryData));
        card(0, R.id.subtractButton).performClick();
        // Subtracting at 0 leaves the total at 0 and shows no cross-fade, though animation is on.
        // The vibration of 100 ms still happens.
        assertEquals(View.GONE, card(0, R.id.CrossFadePrimaryData).getVisibility());
        assertEquals(100, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("0", text(0, R.id.PrimaryData));
        assertEquals(0, db.getBasicItem(1).getTotal());

        card(1, R.id.subtractButton).performLongClick();
        enter("");
        assertEquals("Please enter something!", ShadowToast.getTextOfLatestToast());
        // An empty entry shows a toast, keeps the dialog open and leaves the total unchanged.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("Number_picker").isAdded());
        assertEquals(3, db.getBasicItem(2).getTotal());
        enter("10");
        assertEquals("0", text(1, R.id.PrimaryData));
        assertEquals("(6 LEFT)", text(1, R.id.SecondaryData));
        // Total 3 and left 3 keep a target of 6. Subtracting 10 floors the total at 0, so left
        // becomes 6 - 0 = 6.
        assertEquals(6, db.getBasicItem(2).getLeft());
    }

    @Test
    public void addScreenAlertsAndUpDialog()
    {
        AddBasicCounterActivity add = openAdd(null);
        ((EditText) add.findViewById(R.id.NameField)).setText("  ");
        ((EditText) add.findViewById(R.id.TargetField)).setText("4");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // A name of only spaces counts as empty, so saving shows the alert and writes no row.
        assertEquals("Please fill in every field before saving.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, db.getBasicTableCount());

        add.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AlertDialog up = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Save", up.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", up.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Cancel", up.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        pressDialog(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(up.isShowing());
        // Cancel closes the up dialog and keeps the add screen open.
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.NameField)).setText("Tea");
        add.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Tea", db.getBasicItem(1).getName());
        // Save from the up dialog stores the row with total 0, so left is the target of 4. It then
        // returns to the main screen.
        assertEquals(4, db.getBasicItem(1).getLeft());
        assertEquals(CounterSelectionActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }
}
