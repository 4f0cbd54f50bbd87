/*
 * Shows one stored counter as an androidplot line graph, with four views: today by hour, recent
 * days up to seven, recent days up to thirty, and every recorded entry. onCreate loads the item
 * into the static myData, styles the buttons, info texts and checkboxes, sets the plot up once,
 * then draws the hour view. Each view builder turns the item's parallel time and total string
 * lists into a Number[] of y values, with null for empty slots, plus an x array of the same
 * length. It adds a dashed target series, sometimes a shaded filler series, then the main series,
 * and sets the range cap and step. Button clicks and checkbox changes clear the plot and rerun one
 * builder; graph_view_type records which one, and the option fields must be set before it runs.
 */
package com.fenrira.onecounter;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.androidplot.Plot;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;

public class MoreDetailedCounterActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{

    /**
     * Log tag used only by the two printArray overloads.
     */
    private String GRAPH_TAG = "GRAPH_TAG";
    /**
     * Full background alpha, applied to the week, month and entries buttons in buttonSetup; the
     * today button is left as it is.
     */
    private final int SELECTED_ALPHA = 255;
    /**
     * Smallest number of points used in three places: padding of the target line in
     * fillToMinLength, the length of the entries view, and the size of monthFormat's label list.
     */
    private int min_length = 7;
    /**
     * Vertex width in dp for the main series: 10 when the dots box is checked, 0 when not; the
     * entries view draws half of it.
     */
    private int vertex_size = 10;
    /**
     * Shared by buttonSetup and onClick: alphaDown holds a button at 0.3 opacity and alphaUp fades
     * it from 0.3 to full.
     */
    private AlphaAnimation alphaDown;
    private AlphaAnimation alphaUp;
    private Number[] test = new Number[24];
    /**
     * Extra left grid padding per digit of the range cap, used only by the hour view and only when
     * the cap has more than three digits.
     */
    private int dp_per_digit = 10;

    /**
     * Static, so it outlives any single activity instance; it is loaded in onCreate, read by every
     * builder and by the check and click handlers, and nulled in onDestroy and onBackPressed.
     */
    static AdvancedItem myData = null;

    Button today;
    Button week;
    Button month;
    Button entries;

    XYPlot graph;
    /**
     * Holds the most recent dashed target series built by addTargetLine.
     */
    XYSeries goal_series;
    /**
     * Read by every builder to pick a theme or transparent point label colour; show_target_line
     * does the same for the dashed line colour.
     */
    boolean show_numbers = true;
    boolean show_target_line = true;
    /**
     * 1 = hour, 2 = week, 3 = month, 4 = entries; onClick sets it and updateGraphOptions uses it
     * to rebuild the current view. It starts at 1 to match the hour view drawn at the end of
     * onCreate.
     */
    int graph_view_type = 1;

    /**
     * Loads the item and styles the plot once; the later builders change only the series, the
     * domain and range steps, the formats and the range bounds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_detailed_counter);

        // The item must be loaded before the setup calls below, since each of them reads myData; a
        // missing extra falls back to key 0.
        DataBaseHelper myDB = new DataBaseHelper(this);
        myData = myDB.getAdvancedItem(getIntent().getIntExtra("Key_f_key", 0));
        int theme = Color.parseColor(myData.getTheme());
        getSupportActionBar().setTitle("More Details");

        buttonSetup(theme);
        informationSetup(theme);
        optionsSetup(theme);

        test[10] = 4;
        test[11] = 5;
        test[0] = 0;
        test[14] = 10;

        graph = (XYPlot) findViewById(R.id.advanced_graph);
        graph.setMarkupEnabled(false);

        // The units text is added to the title only when the affix is not "No Units".
        String units = "";
        if(!myData.getAffix().equals("No Units")){
            units = " ("+myData.getUnits()+")";
        }
        graph.setTitle(myData.getName() + units);
        graph.setPlotPadding(10,10,10,10);
        graph.setGridPadding(20,25,20,15);

        graph.setBorderStyle(Plot.BorderStyle.NONE, null, null);
        graph.getGraphWidget().setSize(new SizeMetrics(0, SizeLayoutType.FILL, 0, SizeLayoutType.FILL));

        graph.getGraphWidget().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
        graph.getBackgroundPaint().setColor(Color.TRANSPARENT);
        graph.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
        graph.getGraphWidget().getRangeLabelPaint().setColor(Color.BLACK);
        graph.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
        graph.getGraphWidget().getRangeSubGridLinePaint().setColor(Color.TRANSPARENT);
        graph.getGraphWidget().getDomainSubGridLinePaint().setColor(Color.TRANSPARENT);
        graph.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
        graph.getTitleWidget().getLabelPaint().setColor(theme);
        graph.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);
        graph.getGraphWidget().getRangeOriginLinePaint().setColor(Color.TRANSPARENT);

        // Starting range step is the target value; every builder later replaces it with
        // setRangeStepValue.
        graph.setRangeStep(XYStepMode.INCREMENT_BY_VAL, myData.getTargetAsDouble());
        graph.setRangeValueFormat(new DecimalFormat("0"));
        graph.getRangeLabelWidget().getLabelPaint().setColor(theme);
        graph.getRangeLabelWidget().setMarginLeft(0);
        // The legend, domain label and range label widgets are taken out of the layout, so only
        // the title, the grid and its tick labels remain.
        graph.getLayoutManager().remove(graph.getLegendWidget());
        graph.getLayoutManager().remove(graph.getDomainLabelWidget());
        graph.getLayoutManager().remove(graph.getRangeLabelWidget());

        graph.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 24);
        graph.setDomainValueFormat(new DecimalFormat("0"));
        graph.getDomainLabelWidget().getLabelPaint().setColor(theme);

        // The first view drawn is today by hour.
        addHourSeries(theme);

    }

    /**
     * Colours the three labels with the theme and fills their values, each after a leading space:
     * the reset interval text, the hours left as full text, and the end time in readable form.
     */
    public void informationSetup(int theme){

        TextView graph_information_title = (TextView) findViewById(R.id.graph_information_title);
        graph_information_title.setTextColor(theme);

        TextView graph_information_resets_label = (TextView) findViewById(R.id.graph_information_resets_label);
        graph_information_resets_label.setTextColor(theme);
        TextView graph_reset_data = (TextView) findViewById(R.id.graph_reset_data);
        graph_reset_data.setText(" " + getIntervalText(myData.getInterval_type(), myData.getInterval_length()));

        TextView graph_information_time_label = (TextView) findViewById(R.id.graph_information_time_label);
        graph_information_time_label.setTextColor(theme);
        TextView graph_time_data = (TextView) findViewById(R.id.graph_time_data);
        graph_time_data.setText(" " + TimeManager.convertHoursToFullText(myData.getHoursLeft(this)));

        TextView graph_information_readable_label = (TextView) findViewById(R.id.graph_information_readable_label);
        graph_information_readable_label.setTextColor(theme);
        TextView graph_readable_data = (TextView) findViewById(R.id.graph_readable_data);
        graph_readable_data.setText(" " + TimeManager.convertDateToReadable(myData.getEnd_time()));

    }

    /**
     * Registers this activity for all three graph option boxes; the theme argument is not used
     * here.
     */
    public void optionsSetup(int theme){

        CheckBox graph_checkbox_dots = (CheckBox) findViewById(R.id.graph_checkbox_dots);
        graph_checkbox_dots.setOnCheckedChangeListener(this);
        CheckBox graph_checkbox_numbers = (CheckBox) findViewById(R.id.graph_checkbox_numbers);
        graph_checkbox_numbers.setOnCheckedChangeListener(this);
        CheckBox graph_checkbox_target_line = (CheckBox) findViewById(R.id.graph_checkbox_target_line);
        graph_checkbox_target_line.setOnCheckedChangeListener(this);

    }

    /**
     * Ignores which box changed and reads all three boxes again, so each change applies the whole
     * option state at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        boolean dots_checked =
                ((CheckBox) findViewById(R.id.graph_checkbox_dots)).isChecked();
        boolean numbers_checked =
                ((CheckBox) findViewById(R.id.graph_checkbox_numbers)).isChecked();
        boolean target_checked =
                ((CheckBox) findViewById(R.id.graph_checkbox_target_line)).isChecked();

        updateGraphOptions(dots_checked, numbers_checked,target_checked);

    }

    /**
     * Stores the options in the fields the builders read, then clears the plot and runs the
     * builder for graph_view_type. The fields must be set before the builder runs, because the
     * builders read them while they build the series.
     */
    public void updateGraphOptions(boolean dots, boolean number, boolean target){

        int theme = Color.parseColor(myData.getTheme());

        if(dots){
            vertex_size = 10;
        }else{
            vertex_size = 0;
        }
        show_numbers = number;
        show_target_line = target;

        graph.clear();

        // An unknown view type adds no series, so the plot is left empty after the redraw.
        switch (graph_view_type){

            case 1:
                addHourSeries(theme);
                break;
            case 2:
                addWeekSeries(theme);
                break;
            case 3:
                addMonthSeries(theme);
                break;
            case 4:
                addEntriesSeries(theme);
                break;

        }

        graph.redraw();

    }

    /**
     * Turns the stored interval type and length into the text shown after the resets label; for
     * example "Day(s)" with length 3 gives "every 3 Days". An unrecognised type gives an empty
     * string, and a null interval throws, since equals is called on it.
     */
    public String getIntervalText(String interval, int length){
        if(interval.equals("None")){
            return "never";
        }else if(interval.equals("Day(s)")){
            if(length==1){
                return "Daily";
            }else{
                return "every " + length + " Days";
            }
        }else if(interval.equals("Month(s)")){
            if(length==1){
                return "Monthly";
            }else{
                return "every " + length + " Months";
            }
        }else if(interval.equals("Week(s)")){
            if(length==1){
                return "Weekly";
            }else{
                return "every " + length + " Weeks";
            }
        }else if(interval.equals("Weekdays only")){
            return "every Friday";
        }else if(interval.equals("Weekends only")){
            return "every Saturday";
        }else{
            return "";
        }
    }

    /**
     * Pads an array in place with filler until at least min_length values are non-null. It fills
     * empty slots forward from the first non-null index first, then goes backward from that index
     * if more are needed. For example, with non-null values at indices 5 and 6 of a 7-long array,
     * nothing is free forward, so indices 4 down to 0 get filled. An array shorter than min_length
     * ends with fewer than min_length values.
     */
    public Number[] fillToMinLength(Number[] data, double filler){

        int count = notNullCount(data);

        if(count < min_length){

            int remainder = min_length - count;
            int first = getFirstNonNullIndex(data);


            // The forward pass also counts the slot at first, but that slot is non-null unless the
            // whole array was null, in which case first is 0 and filling starts at 0.
            for(int i=first; i<data.length; i++){

                if(data[i] == null) {
                    data[i] = filler;
                    remainder--;
                }

                if(remainder == 0){
                    break;
                }
            }

            // The backward pass is reached only when the forward pass ran out of array before
            // using up remainder.
            if(remainder > 0){
                for(int i=first; i>=0; i--){

                    if(data[i] == null) {
                        data[i] = filler;
                        remainder--;
                    }

                    if(remainder == 0){
                        break;
                    }
                }
            }

        }

        return data;

    }

    /**
     * Adds a series that carries each value forward across gaps, so the shaded area between two
     * readings keeps the earlier height until the next one. For example, [null, 3, null, null, 5]
     * is drawn as [null, 3, 3, 3, 5]. The vertex width is 0 and the label is transparent, so only
     * the line and its fill show.
     */
    public void addFillerLine(Number[] yaxis, Number[] xaxis){

        int theme = Color.parseColor(myData.getTheme());
        Paint linePaint = new Paint();
        linePaint.setAlpha(50);
        linePaint.setShader(new LinearGradient(0, 0, 0, 1, theme, theme, Shader.TileMode.REPEAT));
        LineAndPointFormatter series1Formatter =
                new LineAndPointFormatter(theme, theme, Color.TRANSPARENT, new PointLabelFormatter(Color.TRANSPARENT));
        Number[] line_series = populateAllGaps(yaxis);

        series1Formatter.getVertexPaint().setStrokeWidth(PixelUtils.dpToPix(0));
        series1Formatter.setFillPaint(linePaint);
        XYSeries series = new SimpleXYSeries(Arrays.asList(xaxis), Arrays.asList(line_series), "Filler");
        graph.addSeries(series,series1Formatter);

    }

    /**
     * Builds the dashed goal line at target height over the same slots as the data. Each non-null
     * y value becomes the target, interior gaps are filled, and the result is padded to
     * min_length. For example, in the hour view with readings only at hours 9 and 13, the gap fill
     * gives 9 to 13 (five points), and the padding adds 14 and 15.
     */
    public void addTargetLine(Number[] yaxis, Number[] xaxis){

        Paint dashPaint = new Paint();
        // With the target box off, the series is still added but painted transparent, so the rest
        // of the layout does not change.
        if(show_target_line){
            dashPaint.setColor(Color.BLACK);
        }else{
            dashPaint.setColor(Color.TRANSPARENT);
        }
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(7f);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{20, 7}, 0));
        LineAndPointFormatter dash =
                new LineAndPointFormatter(dashPaint.getColor(), null, null, new PointLabelFormatter(Color.TRANSPARENT));
        Number[] line_series =
                fillToMinLength(
                        populateAllGaps(replaceNotNullValues(yaxis, myData.getTargetAsDouble())),
                        myData.getTargetAsDouble());

        // The formatter's own line paint is replaced with the dashed 7-px stroke; the colour
        // passed to its constructor only has to match it.
        dash.setLinePaint(dashPaint);
        goal_series = new SimpleXYSeries(Arrays.asList(xaxis), Arrays.asList(line_series), "Goal");
        graph.addSeries(goal_series, dash);

    }

    /**
     * Today's view: 24 slots, one per hour, each holding the total of the last entry listed in
     * that hour, drawn with a target line and a filler series. It sets the domain labels to
     * 12-hour clock text, the range from 0 up to the cap, and left padding for caps of four or
     * more digits.
     */
    public void addHourSeries(int theme){

        Number[] yaxis = getDayLongData(myData.getTime_data(), myData.getTotal_data());
        Number[] xaxis = getDayLongSpread();
        // maxOf needs at least one non-null value and would fail on an all-null array, so a day
        // with no entries gets 0 at hour 0.
        if(isAllNull(yaxis)) yaxis[0] = 0;

        PointLabelFormatter pointLabelFormatter;
        if(show_numbers){
            pointLabelFormatter = new PointLabelFormatter(theme);
        }else{
            pointLabelFormatter = new PointLabelFormatter(Color.TRANSPARENT);
        }
        pointLabelFormatter.vOffset = -20;
        XYSeries series = new SimpleXYSeries(Arrays.asList(xaxis), Arrays.asList(yaxis), "Series 1");

        LineAndPointFormatter series1Formatter =
                new LineAndPointFormatter(theme, theme, Color.TRANSPARENT, pointLabelFormatter);

        series1Formatter.getVertexPaint().setStrokeWidth(PixelUtils.dpToPix(vertex_size));

        // The label spacing comes from the number of gap-filled slots: under 5 gives every point,
        // under 10 every second, under 15 every third, otherwise every fifth. For example,
        // readings at hours 8 and 20 fill 13 slots, so the spacing is 3.
        int not_null_count = notNullCount(populateAllGaps(yaxis));
        int inc_val = 1;
        if(not_null_count < 5){
            inc_val = 1;
        }else if(not_null_count < 10){
            inc_val = 2;
        }else if(not_null_count < 15){
            inc_val = 3;
        }else{
            inc_val = 5;
        }

        // The target and filler series are added before the main series, so the main series is the
        // last one added to the plot.
        addTargetLine(yaxis, xaxis);
        addFillerLine(yaxis, xaxis);

        // For example, a highest point of 8, a total of 8 and a target of 10 give a cap of
        // (int)(10 × 1.2) = 12 and a range step of 3.
        int graph_cap = getGraphCap(yaxis, myData.getTotalAsDouble(),myData.getTargetAsDouble());
        int range_step = getRangeStepValue(graph_cap);

        // A cap of 2400 has 4 digits and gets 40 px of padding, while 999 has 3 and gets none. A
        // cap of 0 makes log10 negative infinity, which casts to a negative count and so also gets
        // none.
        int digits = getDigitCount(graph_cap);
        if(digits <= 3){
            digits = 0;
        }

        graph.getGraphWidget().setPaddingLeft(dp_per_digit*digits);

        // The step of 24 set here is replaced by inc_val in setDomainStepValue two lines later.
        graph.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 24);
        graph.setDomainValueFormat(new hourFormat());
        graph.setDomainStepValue(inc_val);

        graph.setRangeBoundaries(0, graph_cap, BoundaryMode.FIXED);
        graph.setRangeStepValue(range_step);

        graph.addSeries(series, series1Formatter);

    }

    /**
     * Recent-days view with x values 1 to 7. Each of up to seven dates from getDateListPast gets
     * the last total recorded on it, or 0 if it has none. The main series carries its own fill, so
     * no separate filler series is added. Domain labels are weekday names from weekFormat.
     */
    public void addWeekSeries(int theme){

        Number[] yaxis = getWeekLongData(myData.getTime_data(),myData.getTotal_data());
        Number[] xaxis = getWeekLongSpread();
        if(isAllNull(yaxis)) yaxis[0] = 0;

        PointLabelFormatter pointLabelFormatter;
        if(show_numbers){
            pointLabelFormatter = new PointLabelFormatter(theme);
        }else{
            pointLabelFormatter = new PointLabelFormatter(Color.TRANSPARENT);
        }
        pointLabelFormatter.vOffset = -20;
        XYSeries series = new SimpleXYSeries(Arrays.asList(xaxis), Arrays.asList(yaxis), "Week Series");
        LineAndPointFormatter series1Formatter =
                new LineAndPointFormatter(theme, theme, Color.TRANSPARENT, pointLabelFormatter);
        series1Formatter.getVertexPaint().setStrokeWidth(PixelUtils.dpToPix(vertex_size));
        // Alpha 50 together with a shader made from the theme colour at both ends gives a
        // translucent fill in the theme colour.
        Paint linePaint = new Paint();
        linePaint.setAlpha(50);
        linePaint.setShader(new LinearGradient(0, 0, 0, 1, theme, theme, Shader.TileMode.REPEAT));
        series1Formatter.setFillPaint(linePaint);

        addTargetLine(yaxis, xaxis);
        int graph_cap = getGraphCap(yaxis, myData.getTotalAsDouble(),myData.getTargetAsDouble());
        int range_step = getRangeStepValue(graph_cap);

        graph.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 7);
        String current_complete = TimeManager.getCompleteTimeNow();
        // Since x is index + 1, last_non_null_index + 1 is the x position of the last filled day;
        // weekFormat labels that position with the current weekday.
        int last_non_null_index = getLastNonNullIndex(yaxis);
        graph.setDomainValueFormat(new weekFormat(last_non_null_index+1, current_complete));
        graph.setDomainStepValue(1);

        graph.setRangeBoundaries(0, graph_cap, BoundaryMode.FIXED);
        graph.setRangeStepValue(range_step);

        graph.addSeries(series, series1Formatter);

    }

    /**
     * Recent-days view over up to 30 dates, one slot each, with x values 0 to 29. The same
     * usable_dates array feeds the data and monthFormat, so each label and its value come from the
     * same date.
     */
    public void addMonthSeries(int theme){

        // The day count is the number of day changes in the entry list, capped at the 30 slots of
        // getMonthLongData.
        int days = getDayCount(myData.getTime_data());
        if(days>30){
            days = 30;
        }

        String[] usable_dates = TimeManager.getDateListPast(TimeManager.getDateToday(), days);
        Number[] yaxis = getMonthLongData(myData.getTime_data(), myData.getTotal_data(), days, usable_dates);
        // Repeated daily totals lose their points here, except the last one. The filler series is
        // built with populateAllGaps, so it still draws the flat runs across the removed days.
        yaxis = removeRedundancy(yaxis);
        Number[] xaxis = getMonthLongSpread();
        // This check runs after removeRedundancy, which keeps the last non-null value, so it
        // applies only when no date had any value at all.
        if(isAllNull(yaxis)) yaxis[0] = 0;

        PointLabelFormatter pointLabelFormatter;
        if(show_numbers){
            pointLabelFormatter = new PointLabelFormatter(theme);
        }else{
            pointLabelFormatter = new PointLabelFormatter(Color.TRANSPARENT);
        }
        pointLabelFormatter.vOffset=-20;
        XYSeries series = new SimpleXYSeries(Arrays.asList(xaxis), Arrays.asList(yaxis), "Week Series");
        LineAndPointFormatter series1Formatter =
                new LineAndPointFormatter(theme, theme, Color.TRANSPARENT, pointLabelFormatter);
        series1Formatter.getVertexPaint().setStrokeWidth(PixelUtils.dpToPix(vertex_size));

        addTargetLine(yaxis, xaxis);
        addFillerLine(yaxis, xaxis);

        int not_null_count = notNullCount(populateAllGaps(yaxis));
        int inc_val = 1;
        if(not_null_count < 5){
            inc_val = 1;
        }else if(not_null_count < 10){
            inc_val = 2;
        }else if(not_null_count < 15){
            inc_val = 3;
        }else{
            inc_val = 5;
        }

        int graph_cap = getGraphCap(yaxis, myData.getTotalAsDouble(),myData.getTargetAsDouble());
        int range_step = getRangeStepValue(graph_cap);

        // As in the hour view, the step of 30 is replaced by inc_val on the next line.
        graph.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 30);
        graph.setDomainStepValue(inc_val);
        graph.setDomainValueFormat(new monthFormat(usable_dates));

        graph.setRangeBoundaries(0, graph_cap, BoundaryMode.FIXED);
        graph.setRangeStepValue(range_step);

        graph.addSeries(series, series1Formatter);

    }

    /**
     * Every stored total in list order, then the current total at the end, with x values 1 to
     * size. Lists shorter than min_length are padded with nulls up to min_length, so the axis
     * shows at least seven positions. Labels are the plain x numbers from nullFormat.
     */
    public void addEntriesSeries(int theme){

        // The current total is appended last, so index 0 always holds a parsed value, which maxOf
        // needs to start from.
        ArrayList<String> data = myData.getTotalDataExcludingToday();
        data.add(data.size(), myData.getTotal());
        int size = data.size();
        if(size < min_length){
            size = min_length;
        }

        // For example, two stored values plus the current one give size 3, which is raised to 7:
        // three numbers followed by four nulls.
        Number[] yaxis = getFirstNValues(size,data);
        Number[] xaxis = getNLongSpread(size);

        PointLabelFormatter pointLabelFormatter;
        if(show_numbers){
            pointLabelFormatter = new PointLabelFormatter(theme);
        }else{
            pointLabelFormatter = new PointLabelFormatter(Color.TRANSPARENT);
        }
        pointLabelFormatter.vOffset=-20;
        XYSeries series = new SimpleXYSeries(Arrays.asList(xaxis), Arrays.asList(yaxis), "All Series");
        LineAndPointFormatter series1Formatter =
                new LineAndPointFormatter(theme, theme, Color.TRANSPARENT, pointLabelFormatter);
        // Vertices here are half the width used by the other views, or 0 when dots are off.
        series1Formatter.getVertexPaint().setStrokeWidth(PixelUtils.dpToPix(vertex_size/2));
        Paint linePaint = new Paint();
        linePaint.setAlpha(50);
        linePaint.setShader(new LinearGradient(0, 0, 0, 1, theme, theme, Shader.TileMode.REPEAT));
        series1Formatter.setFillPaint(linePaint);

        addTargetLine(yaxis, xaxis);

        int not_null_count = notNullCount(populateAllGaps(yaxis));
        int inc_val = 1;
        if(not_null_count < 5){
            inc_val = 1;
        }else if(not_null_count < 10){
            inc_val = 2;
        }else if(not_null_count < 15){
            inc_val = 3;
        }else{
            inc_val = 5;
        }

        int graph_cap = getGraphCap(yaxis, myData.getTotalAsDouble(),myData.getTargetAsDouble());
        int range_step = getRangeStepValue(graph_cap);

        // The domain step of size is replaced by the inc_val spacing on the next line.
        graph.setDomainStep(XYStepMode.INCREMENT_BY_VAL, size);
        graph.setDomainStepValue(inc_val);
        graph.setDomainValueFormat(new nullFormat());

        graph.setRangeBoundaries(0, graph_cap, BoundaryMode.FIXED);
        graph.setRangeStepValue(range_step);

        graph.addSeries(series, series1Formatter);

    }

    /**
     * Nulls out every value equal to the last kept non-null value, so only changes remain as
     * points, but the last non-null value stays so the lines reach it. Nulls already present are
     * passed over when comparing, and the array is changed in place. For example
     * [2, 2, null, 2, 5, 5] becomes [2, null, null, null, 5, 5]. equals is
     * type-sensitive, so an Integer never matches a Double; the builders store whole totals as
     * Integer, which keeps equal whole totals comparable.
     */
    public Number[] removeRedundancy(Number[] data){
        Number prev = null;
        int last = getLastNonNullIndex(data);
        for (int i=0; i<data.length; i++){
            if(data[i] != null){
                if(prev == null){
                    prev = data[i];
                }else{
                    if(prev.equals(data[i]) && i != last){
                        data[i] = null;
                    }else{
                        prev = data[i];
                    }
                }
            }
        }
        return data;
    }

    /**
     * Parses the first count strings as doubles and stores whole ones as Integer, leaving null
     * where the list runs out. For example, count 4 with ["3", "4.5"] gives [3, 4.5, null, null].
     * A null or non-numeric string among the first count entries throws.
     */
    public Number[] getFirstNValues(int count, ArrayList<String> total_data){

        Number[] data = new Number[count];

        for(int i=0; i<count; i++){

            if(i<total_data.size()){
                data[i] = Double.parseDouble(total_data.get(i));
                // Whole values are stored as Integer so point labels print without a fraction and
                // equal totals compare equal in removeRedundancy.
                if(((Double)data[i]) % 1 == 0){
                    data[i] = data[i].intValue();
                }
            }else{
                data[i] = null;
            }

        }

        return data;

    }

    /**
     * Returns 1 through n, used as x values for the entries view.
     */
    public Number[] getNLongSpread(int n){

        Number[] spread = new Number[n];

        for(int i=0; i<n; i++){
            spread[i] = i+1;
        }

        return spread;

    }

    /**
     * Picks the range tick step from the cap: 25 or more gives cap/5 truncated (62 gives 12), 15
     * to 24 gives 4, 10 to 14 gives 3, above 5 up to 9 gives 2, and 5 or less gives 1.
     */
    public int getRangeStepValue(double graphHeight){
        if(graphHeight >= 25){
            return (int) (graphHeight/5);
        }else if(graphHeight >= 15){
            return 4;
        }else if(graphHeight >= 10){
            return 3;
        }else if(graphHeight > 5){
            return 2;
        }else{
            return 1;
        }
    }

    /**
     * Returns true without adding any items, so the action bar shows no menu entries from this
     * activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The settings item is consumed with no action; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Tints all four buttons with the theme and dims all but today at once, matching the hour view
     * drawn first. The same alphaDown and alphaUp objects are reused later by onClick.
     */
    public void buttonSetup(int theme){

        today = (Button) findViewById(R.id.more_detail_today_button);
        today.getBackground().setColorFilter(theme, PorterDuff.Mode.SRC_ATOP);
        week = (Button) findViewById(R.id.more_detail_week_button);
        week.getBackground().setColorFilter(theme, PorterDuff.Mode.SRC_ATOP);
        week.getBackground().setAlpha(SELECTED_ALPHA);
        month = (Button) findViewById(R.id.more_detail_month_button);
        month.getBackground().setColorFilter(theme, PorterDuff.Mode.SRC_ATOP);
        month.getBackground().setAlpha(SELECTED_ALPHA);
        entries = (Button) findViewById(R.id.more_detail_entries_button);
        entries.getBackground().setColorFilter(theme, PorterDuff.Mode.SRC_ATOP);
        entries.getBackground().setAlpha(SELECTED_ALPHA);

        // alphaDown starts and ends at 0.3, so it holds a button dimmed, while alphaUp brings the
        // selected one back to full opacity.
        alphaDown = new AlphaAnimation(0.3f, 0.3f);
        alphaDown.setDuration(0); // Make animation instant
        alphaDown.setFillAfter(true); // Tell it to persist after the animation ends
        alphaUp = new AlphaAnimation(0.3f, 1.0f);
        alphaUp.setDuration(0); // Make animation instant
        alphaUp.setFillAfter(true); // Tell it to persist after the animation ends

        // The today button gets no animation here, so it stays at full opacity as the selected
        // view.
        week.startAnimation(alphaDown);
        month.startAnimation(alphaDown);
        entries.startAnimation(alphaDown);

        // From here on the two shared animations run for 500 ms whenever onClick starts them.
        alphaDown.setDuration(500);
        alphaUp.setDuration(500);

        today.setOnClickListener(this);
        week.setOnClickListener(this);
        month.setOnClickListener(this);
        entries.setOnClickListener(this);

    }

    /**
     * Only the four buttons registered in buttonSetup send clicks here, so the final else branch
     * is the entries button. Each branch highlights its button, dims the other three, clears the
     * plot and rebuilds it with one builder.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more_detail_today_button) {
            today.startAnimation(alphaUp);
            week.startAnimation(alphaDown);
            month.startAnimation(alphaDown);
            entries.startAnimation(alphaDown);

            graph.clear();
            addHourSeries(Color.parseColor(myData.getTheme()));
            graph.redraw();
            // graph_view_type is set after the rebuild, so later checkbox changes rebuild this
            // same view.
            graph_view_type = 1;

        } else if (id == R.id.more_detail_week_button) {
            today.startAnimation(alphaDown);
            week.startAnimation(alphaUp);
            month.startAnimation(alphaDown);
            entries.startAnimation(alphaDown);

            graph.clear();
            addWeekSeries(Color.parseColor(myData.getTheme()));
            graph.redraw();
            graph_view_type = 2;

        } else if (id == R.id.more_detail_month_button) {
            today.startAnimation(alphaDown);
            week.startAnimation(alphaDown);
            month.startAnimation(alphaUp);
            entries.startAnimation(alphaDown);

            graph.clear();
            addMonthSeries(Color.parseColor(myData.getTheme()));
            graph.redraw();
            graph_view_type = 3;

        } else {
            today.startAnimation(alphaDown);
            week.startAnimation(alphaDown);
            month.startAnimation(alphaDown);
            entries.startAnimation(alphaUp);

            graph.clear();
            addEntriesSeries(Color.parseColor(myData.getTheme()));
            graph.redraw();
            graph_view_type = 4;

        }
    }

    /**
     * Drops the plot and the static item; myData is static, so without this the loaded item would
     * stay reachable after the activity ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        graph = null;
        myData = null;
        System.gc();
    }

    /**
     * Clears the same references as onDestroy, after the superclass has handled the back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        graph = null;
        myData = null;
        System.gc();
    }

    /**
     * Returns an array holding the gap-filled values only at each null slot between the first and
     * last non-null index and at the slots next to it; all other slots stay null. For example, [1,
     * 2, null, 4] gives [null, 2, 2, 4].
     */
    public Number[] getGapsArray(Number[] data){

        Number[] new_data = new Number[data.length];
        Number[] populated = populateAllGaps(data);

        int start = getFirstNonNullIndex(data);
        int end = getLastNonNullIndex(data);

        for(int i=start; i<end; i++){

            // The neighbour slots are written only if still empty, so a value set while handling
            // an earlier gap is kept.
            if(data[i] == null){

                if(i>0) {
                    if(new_data[i - 1] == null) {
                        new_data[i - 1] = populated[i - 1];
                    }
                }

                new_data[i] = populated[i];

                if(i<end) {
                    if(new_data[i + 1] == null) {
                        new_data[i + 1] = populated[i + 1];
                    }
                }


            }

        }

        return new_data;

    }

    /**
     * Counts how many distinct hours of the given date have at least one entry; several entries in
     * one hour count once. Each hour from getHourOf must fall in 0 to 23.
     */
    public int getHourCount(ArrayList<String> time_data, String date){

        String s = TimeManager.convertCompleteTime(date);

        Number[] hours = new Number[24];

        for(int i=0; i<time_data.size(); i++){
            String entry_date = TimeManager.convertCompleteTime(time_data.get(i));
            if(TimeManager.isEqualTo(s, entry_date)){
                int hour = TimeManager.getHourOf(time_data.get(i));
                hours[hour] = 1;
            }
        }

        return notNullCount(hours);

    }

    /**
     * Counts day changes between neighbouring entries, starting at 1, so A, A, B, C gives 3 and A,
     * B, A also gives 3. The list must not be empty, since the first element is read before the
     * loop.
     */
    public int getDayCount(ArrayList<String> time_data){

        int total = 1;
        String last_day = TimeManager.convertCompleteTime(time_data.get(0));

        for(String data: time_data){

            String day = TimeManager.convertCompleteTime(data);
            if(!TimeManager.isEqualTo(day, last_day)){
                total++;
                last_day = day;
            }

        }

        return total;

    }

    public int notNullCount(Number[] data){
        int total = 0;
        for(int i=0; i< data.length; i++){
            if(data[i] != null){
                total++;
            }
        }
        return total;
    }

    /**
     * Returns a new array with the same null pattern in which every non-null slot holds value;
     * addTargetLine uses it to put the goal line over the same slots as the data.
     */
    public Number[] replaceNotNullValues(Number[] o_data, double value){

        Number[] n_data = new Number[o_data.length];

        for(int i=0; i<o_data.length; i++){

            if(o_data[i] == null){
                n_data[i] = null;
            }else{
                n_data[i] = value;
            }

        }

        return n_data;

    }

    /**
     * Builds 24 hourly slots for today from the parallel time and total lists; entries on other
     * dates are skipped.
     */
    public Number[] getDayLongData(ArrayList<String> time_data, ArrayList<String> total_data){

        Number[] data = new Number[24];

        for(int i=0; i<24; i++){
            data[i] = null;
        }

        String today = TimeManager.getDateToday();

        for(int i=0; i< time_data.size(); i++){

            String interest_date = TimeManager.convertCompleteTime(time_data.get(i));
            // Entries are read in list order, so when several fall in the same hour, the one
            // furthest down the list ends up in that slot.
            if(TimeManager.isEqualTo(today, interest_date)){

                int hour = TimeManager.getHourOf(time_data.get(i));
                double number = Double.parseDouble(total_data.get(i));
                if(number % 1 == 0){
                    data[hour] = (int) number;
                }else{
                    data[hour] = number;
                }

            }

        }

        return data;
    }

    /**
     * Walks the lists from the end, so it returns the total of the entry nearest the end that
     * falls on the given date. Null totals are skipped, and 0 is returned when no entry matches.
     */
    public double getTotalFromDate(ArrayList<String> time_data, ArrayList<String> total_data, String date){

        double total = 0;
        String s = TimeManager.convertCompleteTime(date);

        for(int i=time_data.size()-1; i>=0; i--){

            if(total_data.get(i)!=null){
                String entry_date = TimeManager.convertCompleteTime(time_data.get(i));
                if(TimeManager.isEqualTo(s, entry_date)){
                    total = Double.parseDouble(total_data.get(i));
                    return total;
                }
            }

        }

        return total;
    }

    /**
     * Fills up to seven slots with one total per date, taken from getDateListPast; slots past the
     * day count stay null.
     */
    public Number[] getWeekLongData(ArrayList<String> time_data, ArrayList<String> total_data){

        int days = getDayCount(time_data);
        Number[] data = new Number[7];

        // The day count comes from getDayCount, so an empty time list throws there before reaching
        // this cap.
        if(days>7){
            days=7;
        }

        String[] usable_dates = TimeManager.getDateListPast(TimeManager.convertCompleteTime(TimeManager.getCompleteTimeNow()), days);

        for(int i=0; i<days; i++){

            // Dates with no entry get 0 rather than null, so every date in range becomes a plotted
            // point.
            double total = getTotalFromDate(time_data, total_data, usable_dates[i]);

            if(total % 1 == 0) {
                data[i] = (int) total;
            }else{
                data[i] = total;
            }

        }

        return data;

    }

    /**
     * Same as getWeekLongData over 30 slots, with the caller supplying the day count and the
     * dates; days must not exceed usable_dates.length or 30.
     */
    public Number[] getMonthLongData(ArrayList<String> time_data, ArrayList<String> total_data, int days, String[] usable_dates){

        Number[] data = new Number[30];

        for(int i=0; i<days; i++) {

            double total = getTotalFromDate(time_data, total_data, usable_dates[i]);

            if (total % 1 == 0) {
                data[i] = (int) total;
            } else {
                data[i] = total;
            }

        }

        return data;

    }

    /**
     * Returns a copy in which each null between the first and last non-null index takes the value
     * before it; slots outside that span stay null. For example, [null, 3, null, null, 5] gives
     * [null, 3, 3, 3, 5], and an all-null array is copied unchanged.
     */
    public Number[] populateAllGaps(Number[] data){
        int start = getFirstNonNullIndex(data);
        int end = getLastNonNullIndex(data);
        Number[] new_data = Arrays.copyOf(data, data.length);
        // The loop stops one before the last index, since the slot at the last index already holds
        // a value.
        for(int i=start; i<end-1; i++){
            if(new_data[i+1] == null){
                new_data[i+1] = new_data[i];
            }
        }

        return new_data;
    }

    /**
     * Returns a new array that copies indices from the first non-null one up to, but not
     * including, the last non-null one, with filler in place of nulls; all other indices are null.
     * For example, [null, 2, null, 5] with filler 0 gives [null, 2, 0, null].
     */
    public Number[] fillInAllGaps(Number[] data, double filler){
        int start = getFirstNonNullIndex(data);
        int end = getLastNonNullIndex(data);
        Number[] new_data = new Number[data.length];
        for(int i=start; i<end; i++){
            if(data[i] == null){
                new_data[i] = filler;
            }else if(data[i] != null){
                new_data[i] = data[i];
            }

        }

        return new_data;
    }

    /**
     * Returns 0 both for an all-null array and when only index 0 is filled, so callers cannot tell
     * these apart from the result alone.
     */
    public int getLastNonNullIndex(Number[] data){
        int index = 0;

        for(int i=0; i<data.length; i++){

            if(data[i]!= null){
                index = i;
            }

        }

        return index;
    }

    /**
     * Also returns 0 for an all-null or empty array.
     */
    public int getFirstNonNullIndex(Number[] data){

        for(int i=0; i<data.length; i++){
            if(data[i] != null) return i;
        }
        return 0;
    }

    /**
     * x values 0 to 23 for the hour view, matching hourFormat's clock labels.
     */
    public Number[] getDayLongSpread(){

        Number[] spread = new Number[24];

        for(int i=0; i<24; i++){
            spread[i] = i;
        }

        return spread;
    }

    /**
     * x values 1 to 7 for the week view; weekFormat subtracts 1 again when it picks a name.
     */
    public Number[] getWeekLongSpread(){

        Number[] spread = new Number[7];

        for(int i=0; i<7; i++){
            spread[i] = i+1;
        }

        return spread;
    }

    /**
     * x values 0 to 29, used directly by monthFormat as indexes into its date list.
     */
    public Number[] getMonthLongSpread(){

        Number[] spread = new Number[30];

        for(int i=0; i<30; i++){
            spread [i] = i;
        }

        return spread;
    }

    /**
     * Starts from the first non-null value and skips nulls. On an all-null array the start value
     * itself is null and the call throws, which is why the builders put 0 at index 0 of an
     * all-null series.
     */
    public double maxOf(Number[] data){

        double max = data[getFirstNonNullIndex(data)].doubleValue();

        for(int i=0; i< data.length; i++){

            if(data[i] != null){
                if(data[i].doubleValue() > max){
                    max = data[i].doubleValue();
                }
            }

        }

        return max;

    }

    /**
     * Truncates 1.2 times the largest of the plotted maximum, the current total and the target;
     * for example, a largest value of 9 gives (int) 10.8 = 10.
     */
    public int getGraphCap(Number[] data, double total, double target){
        double percentage = 1.2;
        double max = maxOf(data);
        return (int) (Math.max(Math.max(max,total), target)*percentage);
    }

    /**
     * Logs every slot as "(i) = value" at info level, with nulls shown as "null".
     */
    public void printArray(Number[] data){
        for(int i=0; i<data.length; i++){
            Log.i(GRAPH_TAG, "(" + i + ") = " + data[i]);
        }
    }

    public void printArray(String[] data){
        for(int i=0; i<data.length; i++){
            Log.i(GRAPH_TAG, "(" + i + ") = " + data[i]);
        }
    }

    /**
     * An empty array also counts as all null.
     */
    public boolean isAllNull(Number[] data){
        for(int i=0; i<data.length; i++){
            if(data[i] != null){
                return false;
            }
        }
        return true;
    }

    /**
     * Counts decimal digits of a positive number: 999 gives 3 and 1000 gives 4.
     */
    public int getDigitCount(int number) {
        return (int)(Math.log10(number)+1);
    }

    /**
     * Labels hour-view x values on a 12-hour clock: 0 gives "12AM", 12 gives "12PM", 13 gives
     * "1PM" and 23 gives "11PM". The buffer and position arguments are ignored, and parsing is not
     * supported.
     */
    class hourFormat extends Format{

        @Override
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
            // The cast needs the plot to pass axis values as Double; any other type throws.
            double time_of_day = (Double) object;
            String am_pm = "AM";
            if(time_of_day >= 12){
                am_pm = "PM";
                if(time_of_day >= 13){
                    time_of_day -= 12;
                }
            }
            if(time_of_day == 0){
                time_of_day = 12;
            }

            return new StringBuffer((int)time_of_day + am_pm);
        }

        @Override
        public Object parseObject(String string, ParsePosition position) {
            return null;
        }

    }

    /**
     * Prints the axis value truncated to an int, so 3.0 is shown as "3"; used for the entries
     * view.
     */
    class nullFormat extends Format{

        @Override
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
            int index = (int) ((Double) object).doubleValue();

            return new StringBuffer("" + index);
        }

        @Override
        public Object parseObject(String string, ParsePosition position) {
            return null;
        }

    }

    /**
     * Maps week-view x values to weekday names so that the position given to the constructor shows
     * the weekday of the given date.
     */
    class weekFormat extends Format{

        /**
         * Index 0 is Sunday, so a 1-based weekday from getDayInWeekOf maps to days[n - 1].
         */
        private String[] days = {"Sun", "Mon", "Tu", "Wed", "Th", "Fri", "Sat"};
        private int diff;

        public weekFormat(int position, String date){
            // The offset makes the given axis position print as days[getDayInWeekOf(date) - 1].
            // For example, if getDayInWeekOf returns 4 and position is 3, then diff is 1, position
            // 3 prints "Wed" and position 1 prints "Mon".
            diff = TimeManager.getDayInWeekOf(date)-position;
        }

        @Override
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
            int index = (int) ((Double) object).doubleValue();
            // Java's % keeps the sign, so negative results are moved into range; for example, diff
            // -5 and x value 1 give -5, which becomes 2, "Tu". x value 7 with diff 1 gives 7 % 7 =
            // 0, "Sun".
            index = (index+diff-1)%7;
            if(index <0){
                index+=7;
            }

            return new StringBuffer(days[index]);
        }

        @Override
        public Object parseObject(String string, ParsePosition position) {
            return null;
        }

    }

    /**
     * Labels month-view x values with day-of-month numbers taken from the same dates that built
     * the data.
     */
    class monthFormat extends Format{

        private String[] dates;

        public monthFormat(String[] usable_dates){

            // With fewer than min_length dates, labels come from min_length dates counted forward
            // from usable_dates[0]. Axis values passed to format must index inside dates.
            if(usable_dates.length >= min_length){
                dates = usable_dates;
            }else{
                dates = TimeManager.getDateListFuture(usable_dates[0], min_length);
            }

        }

        /**
         * The axis value is used as an index into dates, and the month name from
         * TimeManager.Months is added in front on the first label and wherever a date is the 1st;
         * getMonthOf is treated as 1-based.
         */
        @Override
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {

            int index = (int) ((Double) object).doubleValue();
            int day_of_month = TimeManager.getDayOf(dates[index]);
            String extra = "";
            if(index == 0 || day_of_month == 1){
                extra = TimeManager.Months[(TimeManager.getMonthOf(dates[index]))-1] + " ";
            }

            return new StringBuffer(extra+ day_of_month);
        }

        @Override
        public Object parseObject(String string, ParsePosition position) {
            return null;
        }

    }
}
