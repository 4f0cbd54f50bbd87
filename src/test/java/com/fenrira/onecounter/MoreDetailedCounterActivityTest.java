/*
 * Checks the detail screen for an advanced counter: that tapping a card starts it with the
 * counter's position, which summary texts and graph series it shows, and how its buttons and check
 * boxes change the series set. A second test calls the activity's graph helpers directly, using
 * small arrays whose expected results are written out in full. Rows and the main activity come
 * from the helpers in AdvancedCounterTest.
 */
package com.fenrira.onecounter;

import static com.fenrira.onecounter.AdvancedCounterTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MoreDetailedCounterActivityTest
{
    /**
     * Holds three past dates; DAYS[1] and DAYS[2] stamp the history entries below.
     */
    static final String[] DAYS = TimeManager.getDateListPast(TimeManager.getDateToday(), 3);

    static ArrayList<String> list(String... s) { return new ArrayList<>(Arrays.asList(s)); }

    static String text(MoreDetailedCounterActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static int click(MoreDetailedCounterActivity a, int id)
    {
        a.findViewById(id).performClick();
        return a.graph.getSeriesSet().size();
    }

    @Test
    public void details()
    {
        row("A", "Suffix", "None", 0, "5");
        AdvancedItem it = row("Run", "Suffix", "Week(s)", 1, "6");
        it.setTotal_data(list("2", "3", "4.5"));
        it.setTime_data(list(DAYS[1] + "-09-00", DAYS[2] + "-00-00", DAYS[2] + "-01-00"));
        it.setTotal("4.5");
        it.setLeft("5.5");
        new DataBaseHelper(ctx()).saveAdvancedRow(it);
        CounterSelectionActivity main = main();
        card(main, 1).getView().findViewById(R.id.advanced_item_root).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        // The extra carries the position of the tapped card, 1 for the second row.
        assertEquals(1, intent.getIntExtra("Key_f_key", -1));

        MoreDetailedCounterActivity a = Robolectric.buildActivity(MoreDetailedCounterActivity.class, intent).setup().get();
        assertEquals("Run (km)", a.graph.getTitle());
        assertEquals(" Weekly", text(a, R.id.graph_reset_data));
        assertEquals(" " + TimeManager.convertHoursToFullText(it.getHoursLeft(a)), text(a, R.id.graph_time_data));
        assertEquals(" " + TimeManager.convertDateToReadable(it.getEnd_time()), text(a, R.id.graph_readable_data));
        assertEquals(3, a.graph.getSeriesSet().size());
        assertTrue(a.graph.getSeriesSet().contains(a.goal_series));

        assertEquals(2, click(a, R.id.more_detail_week_button));
        assertEquals(3, click(a, R.id.more_detail_month_button));
        assertEquals(2, click(a, R.id.more_detail_entries_button));
        assertEquals(2, click(a, R.id.graph_checkbox_dots));
        assertEquals(2, click(a, R.id.graph_checkbox_numbers));
        assertEquals(2, click(a, R.id.graph_checkbox_target_line));
        // The target line check box hides the goal line by making its paint transparent.
        assertEquals(Color.TRANSPARENT, ((LineAndPointFormatter) a.graph.getFormatter(a.goal_series, LineAndPointRenderer.class)).getLinePaint().getColor());
        assertEquals(3, click(a, R.id.more_detail_today_button));
        for (XYSeries s : a.graph.getSeriesSet())
            assertEquals(s == a.goal_series ? 10 : 4.5, s.getY(1).doubleValue(), 0);
    }

    @Test
    public void graphDataBuilders()
    {
        row("A", "No Units", "None", 0, "5");
        MoreDetailedCounterActivity a = Robolectric.buildActivity(MoreDetailedCounterActivity.class).setup().get();
        Number[] gaps = {null, 3, null, null, 5, null};
        // Inner gaps take the last value before them, so 3 carries into slots 2 and 3, while
        // leading and trailing nulls stay. The input array is left unchanged.
        assertArrayEquals(new Number[]{null, 3, 3, 3, 5, null}, a.populateAllGaps(gaps));
        assertNull(gaps[2]);
        // A value that repeats the previous one becomes null, including the 2 after the null slot.
        // Integer 2 and Double 2.0 differ, and the final 2.0 stays although it repeats.
        assertArrayEquals(new Number[]{2, null, null, null, 5, null, 2.0, 2.0}, a.removeRedundancy(new Number[]{2, 2, null, 2, 5, 5, 2.0, 2.0}));

        Number[] day = new Number[24];
        day[10] = 4;
        day[11] = 5;
        a.fillToMinLength(day, 0.5);
        // The values at 10 and 11 are padded forward with 0.5 until seven slots, 10 to 16, are
        // filled.
        assertEquals(Arrays.asList(4, 5, .5, .5, .5, .5, .5), Arrays.asList(day).subList(10, 17));
        assertEquals(7, a.notNullCount(day));
        day = new Number[24];
        day[20] = day[22] = day[23] = 1;
        a.fillToMinLength(day, 0.5);
        // With too little room after hour 20, padding runs backward: slots 17 to 19 and the gap at
        // 21 get 0.5, again giving seven filled slots.
        assertEquals(Arrays.asList(null, .5, .5, .5, 1, .5, 1, 1), Arrays.asList(day).subList(16, 24));

        ArrayList<String> time = list(DAYS[1] + "-09-00", DAYS[2] + "-08-00", DAYS[2] + "-10-00");
        ArrayList<String> total = list("2", "3", "4.5");
        // DAYS[1] gives 2 and DAYS[2] gives 4.5, the later of its two entries; the other five
        // slots of the week stay null.
        assertArrayEquals(new Number[]{2, 4.5, null, null, null, null, null}, a.getWeekLongData(time, total));
        Number[] month = a.getMonthLongData(time, total, 3, DAYS);
        assertEquals(30, month.length);
        // DAYS[0] has no entry and reads 0, followed by 2 and 4.5.
        assertEquals(Arrays.asList(0, 2, 4.5, null), Arrays.asList(month).subList(0, 4));

        assertEquals(24, a.getGraphCap(new Number[]{8, null}, 10, 20));
        assertEquals(0, a.getGraphCap(new Number[]{null, 0}, 0, 0));
        int[] heights = {60, 27, 24, 15, 14, 10, 9, 6, 5};
        int[] steps = {12, 5, 4, 4, 3, 3, 2, 2, 1};
        for (int i = 0; i < heights.length; i++)
            assertEquals(steps[i], a.getRangeStepValue(heights[i]));
    }
}
