/*
 * Shows one advanced counter as a card, loaded from the database by list_id. It draws the total,
 * the progress toward the target, the time left in the interval and the icon, all in the counter's
 * theme colour, and lets the user change the counter. The host must call setList_id before
 * onActivityCreated, because that is where myData is loaded. onCreateView inflates one of three
 * layouts chosen by a saved preference, and later code null-checks every progress bar and circle
 * bar because each layout holds only some of them. Taps, long presses and the context menu either
 * change myData directly or open dialogs tagged with command strings that executeCommand handles;
 * each change is saved with saveAdvancedRow and redrawn by upDateTotalProgress, updateTimeData or
 * the cross-fade in incrementAnimation.
 */
package com.fenrira.onecounter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class AdvancedCounterItem  extends Fragment implements View.OnClickListener, View.OnLongClickListener, MenuItem.OnMenuItemClickListener {
    /**
     * Database key of this counter, set through setList_id; used to load the row, as its foreign
     * key, as the dialog and colour picker database position, as the extra for the detail
     * activity, and for deletion.
     */
    private int list_id;
    /**
     * The four command strings below are put in dialog bundles under "key_command" and compared
     * with equals in executeCommand, so a value changed in one place must match the other.
     */
    final String  ADD_COMMAND = "ADD";
    final String SUBTRACT_COMMAND = "SUBTRACT";
    final String NAME_COMMAND = "CHANGE_NAME";
    final String TARGET_COMMAND = "TARGET";
    /**
     * Static so it can be reached without an instance; inside this class it is used by the "Reset"
     * and "Clear All Data" menu items.
     */
    static final String RESET_COMMAND = "RESET";
    DataChangeDialog dataChangeDialog;
    AdvancedItem myData;
    AdvancedCounterOptions callBack;
    CircularSeekBar circularSeekBarTime, circularSeekBarTotal;
    TextView cross_fade;
    /**
     * Number of cross-fades currently counted in incrementAnimation; only the call that raises it
     * from 0 to 1 starts a fade, and later calls during that fade redraw immediately.
     */
    int num_queue = 0;
    /**
     * Fade length in milliseconds: the platform short animation time multiplied by 1.5 in
     * onCreateView.
     */
    int shortDuration;

    /**
     * The cast is rethrown as a ClassCastException with a message, so attaching fails at once if
     * the host activity does not implement AdvancedCounterOptions, which the Delete menu item
     * relies on.
     */
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            callBack = (AdvancedCounterOptions) activity;
        }catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }
    }

    /**
     * The style preference defaults to 1: 1 is standard, 2 is split, 3 is circle, and any other
     * stored value falls back to standard.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int style = preferences.getInt(getString(R.string.setup_key_advanced), 1);

        View v = null;
        if(style == 1) {
            v = inflater.inflate(R.layout.fragment_advanced_item_standard, container, false);
        }else if(style == 2){
            v = inflater.inflate(R.layout.fragment_advanced_item_split, container, false);
        }else if(style == 3){
            v = inflater.inflate(R.layout.fragment_advanced_item_circle, container, false);
        }else{
            //In case you get a bad value here, just go to the default which is standard
            v = inflater.inflate(R.layout.fragment_advanced_item_standard, container, false);
        }

        ((CardView)v.findViewById(R.id.advanced_add_button)).setOnClickListener(this);
        ((CardView)v.findViewById(R.id.advanced_subtract_button)).setOnClickListener(this);
        ((CardView)v.findViewById(R.id.advanced_add_button)).setOnLongClickListener(this);
        ((CardView)v.findViewById(R.id.advanced_subtract_button)).setOnLongClickListener(this);
        ((CardView)v.findViewById(R.id.advanced_item_root)).setOnClickListener(this);

        //Grabs the circle seek bars from my XML file just like any other component
        circularSeekBarTotal = (CircularSeekBar) v.findViewById(R.id.advanced_circle_bar_total);
        // findViewById returns null when the chosen layout has no such bar, and setContent,
        // updateTimeData, upDateTotalProgress, executeCommand and setNewTheme all check for that
        // null.
        circularSeekBarTime = (CircularSeekBar)v.findViewById(R.id.advanced_circle_bar_time);

        // Only the root card gets a context menu; it has a click listener but no long-click
        // listener, so a long press on it opens the menu instead of a dialog.
        registerForContextMenu(((CardView)v.findViewById(R.id.advanced_item_root)));
        shortDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        // The cast truncates; for example, a platform value of 200 gives 300 ms.
        shortDuration = (int)(shortDuration * 1.5);
        return v;
    }

    /**
     * The data is loaded here rather than in onCreateView because setContent needs getView(), and
     * list_id must already be set; the overlay text starts hidden in the theme colour.
     */
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        DataBaseHelper helper = new DataBaseHelper(getActivity());
        myData = helper.getAdvancedItem(list_id);
        myData.setForeign_key(list_id);
        cross_fade = ((TextView)getView().findViewById(R.id.advanced_crossfade_primary_data));
        cross_fade.setTextColor(Color.parseColor(myData.getTheme()));
        cross_fade.setVisibility(View.GONE);


        //Fills the views with this counter's stored data
        setContent();
    }

    /**
     * When the animation preference is off, the views are simply redrawn. Otherwise, with no fade
     * running, num_queue goes from 0 to 1, the overlay fades in with newVal while the primary
     * total fades out, and the end listener hides the overlay, restores the primary to full alpha,
     * writes the new total and brings num_queue back to 0. A call made during that fade raises
     * num_queue to 2, redraws at once and lowers it back to 1.
     */
    public void incrementAnimation(String newVal){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean animate = preferences.getBoolean(getActivity().getResources().getString(R.string.animation_key), true);

        if(!animate) {
            upDateTotalProgress();
        }else{
            num_queue++;

            //handle the cross fade cautiously
            cross_fade.setAlpha(0.0f);
            // The overlay is reset to transparent and given the new value on every call, including
            // calls made while a fade is running.
            cross_fade.setText(newVal);
            final TextView primary_data = (TextView)getView().findViewById(R.id.advanced_primary_data);

            // Only the first call in a burst starts the overlay fade-in.
            if(num_queue == 1) {
                cross_fade.setVisibility(View.VISIBLE);
                cross_fade.animate().alpha(1.0f).setDuration(shortDuration).setListener(null);
            }

            if(num_queue == 1) {
                // The real total is written only when the fade ends, so the primary view does not
                // show the new value until the overlay has covered it.
                primary_data.animate().alpha(0.0f).setDuration(shortDuration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        cross_fade.setVisibility(View.GONE);
                        num_queue--;
                        primary_data.setAlpha(1.0f);
                        upDateTotalProgress();
                    }
                });
            }else{
                upDateTotalProgress();
                num_queue--;
            }
        }
    }

    /**
     * Must run before onActivityCreated, which reads list_id to load the row.
     */
    public void setList_id(int id){
        this.list_id = id;
    }

    /**
     * Sets the maximum and progress of each bar and fills every text. The time bars measure
     * elapsed hours: with a 168-hour interval and 48 hours left, progress is 168 - 48 = 120.
     * Target and total are cast to int, so a target of 10.7 gives a maximum of 10. When there is
     * no interval the time circle is set to 100, and when the target is 0 or less the total circle
     * is set to 100.
     */
    public void setContent(){

        int theme = Color.parseColor(myData.getTheme());
        int total_time = TimeManager.getHoursIn(myData.getInterval_type(), myData.getInterval_length());
        ProgressBar progress_left = ((ProgressBar)getView().findViewById(R.id.advanced_progress_left));
        if(progress_left != null) {
            progress_left.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            progress_left.setMax(total_time);
        }

        if (circularSeekBarTime != null) {

            // Without a time interval the circle's maximum is not set; only its progress is.
            if(hasTimeInterval()) {
                circularSeekBarTime.setMax(total_time);
            }else{
                circularSeekBarTime.setProgress(100);
            }


            //Semi-transparent black for the unfilled part of the circle
            Paint accent = new Paint(Color.BLACK);
            accent.setAlpha(100);

            circularSeekBarTime.setPointerColor(Color.TRANSPARENT);
            circularSeekBarTime.setPointerHaloColor(Color.TRANSPARENT);
            circularSeekBarTime.setLockEnabled(true);
            circularSeekBarTime.setCircleProgressColor(Color.BLACK);
            circularSeekBarTime.setCircleColor(accent.getColor());
        }

        //Initialize progress bars or circle bars, only one of these will be active at any time, those that are active are determined by the preferences
        ProgressBar progress_total = ((ProgressBar)getView().findViewById(R.id.advanced_progress_total));
        if(progress_total != null) {
            progress_total.getProgressDrawable().setColorFilter(theme, PorterDuff.Mode.SRC_ATOP);
            progress_total.setMax((int) myData.getTargetAsDouble());
            progress_total.setProgress((int)myData.getTotalAsDouble());
        }

        if (circularSeekBarTotal != null) {

            // Guards against a target of 0 or less being used as the circle's maximum.
            if(myData.getTargetAsDouble() > 0){
                circularSeekBarTotal.setMax((int) myData.getTargetAsDouble());
                circularSeekBarTotal.setProgress((int) myData.getTotalAsDouble());
            }else{
                circularSeekBarTotal.setProgress(100);
            }

            //Creating a new custom paint object from the primary "theme" setting
            Paint accent = new Paint();
            accent.setColor(theme);
            // An alpha of 50 out of 255 gives a faint tint of the theme colour for the unfilled
            // part of the ring.
            accent.setAlpha(50);

            circularSeekBarTotal.setPointerColor(Color.TRANSPARENT);
            circularSeekBarTotal.setPointerHaloColor(Color.TRANSPARENT);
            circularSeekBarTotal.setLockEnabled(true);
            circularSeekBarTotal.setCircleProgressColor(theme);
            circularSeekBarTotal.setCircleColor(accent.getColor());


        }

        //Initializes the icon
        ImageView Iv = ((ImageView)getView().findViewById(R.id.advanced_image_view));
        Iv.setImageResource(myData.getIcon());
        Iv.setColorFilter(theme, PorterDuff.Mode.SRC_ATOP);

        //Initialize the text views for the total count, the left count, and the title
        TextView p = (TextView)getView().findViewById(R.id.advanced_primary_data);
        p.setTextColor(theme);
        p.setText(myData.getTotal());

        TextView title = ((TextView)getView().findViewById(R.id.advanced_item_title));
        title.setTextColor(theme);
        title.setText(myData.getName());


        // The " left" suffix appears only for counters with a time interval, matching the "No Time
        // Interval" text set below when there is no end date.
        if(hasTimeInterval()){
            ((TextView)getView().findViewById(R.id.advanced_left_label)).setText(" left");
        }else{
            ((TextView)getView().findViewById(R.id.advanced_left_label)).setText("");
        }

        TextView time_left = ((TextView)getView().findViewById(R.id.advanced_third_data));
        String end_date = myData.getEnd_time();
        if(end_date == null){
            end_date = "No Time Interval";
            time_left.setText(end_date);
        }else {
            // Hours from today to end_date, using the saved hour and minute read from the
            // activity.
            int hours = TimeManager.hoursInBetween(TimeManager.getDateToday(), end_date, TimeManager.
                    getSavedHour(getActivity()), TimeManager.getSavedMinute(getActivity()));

            if(progress_left != null) {
                progress_left.setProgress(total_time - hours);
            }

            if (circularSeekBarTime != null) {
                circularSeekBarTime.setProgress(total_time - hours);
            }

            time_left.setText(TimeManager.convertHoursToFullText(hours));
        }

        time_left.setTextColor(theme);
        TextView units_text = (TextView)getView().findViewById(R.id.advanced_secondary_data);


        // Same three-way choice as in upDateTotalProgress: remaining amount, goal reached, or no
        // target. Both copies must be kept in step.
        if(myData.getTargetAsDouble() != 0.0) {
            if (myData.getLeftAsDouble() > 0.0) {
                units_text.setText(getUnitFormat(myData.getUnits(), myData.getAffix(), myData.getLeft()));
            } else {
                units_text.setText("GOAL REACHED OF " + myData.getTarget());
            }
        }else {
            units_text.setText("(NO TARGET VALUE)");
        }
    }

    /**
     * Formats the remaining amount by affix. With left "3" and unit "km", "No Units" gives "(3
     * Left)", "Suffix" gives "(3 km Left)" and any other affix gives "(km 3 Left)". affix must not
     * be null, since equals is called on it.
     */
    public String getUnitFormat(String unit, String affix, String left){

        if(affix.equals("No Units")){
            return "(" + left + " Left)";
        }else if(affix.equals("Suffix")){
            return "(" + left + " " + unit + " Left)";
        }else{
            return "(" + unit + " " + left + " Left)";
        }
    }

    /**
     * Refreshes time-left text and label and the bar progress, without changing any maximum.
     * executeCommand calls it after a target change and the "Reset Start Date" item calls it after
     * new dates are set.
     */
    public void updateTimeData(){
        int total_time = TimeManager.getHoursIn(myData.getInterval_type(), myData.getInterval_length());
        String end_date = myData.getEnd_time();
        int hours = TimeManager.hoursInBetween(TimeManager.getDateToday(), end_date, TimeManager.getSavedHour(getActivity()), TimeManager.getSavedMinute(getActivity()));
        ProgressBar progress_left = ((ProgressBar)getView().findViewById(R.id.advanced_progress_left));
        TextView time_left = ((TextView)getView().findViewById(R.id.advanced_third_data));
        if(end_date == null){
            end_date = "No Time Interval";
            ( (TextView)getView().findViewById(R.id.advanced_left_label)).setText("");
            time_left.setText(end_date);
        }else {
            time_left.setText(TimeManager.convertHoursToFullText(hours));
            ( (TextView)getView().findViewById(R.id.advanced_left_label)).setText(" left");

        }

        // The total bar is refreshed here only inside the progress_left check, so only layouts
        // that have the left bar get it.
        if(progress_left != null) {
            progress_left.setProgress(total_time - hours);
            ProgressBar progress_total = ((ProgressBar)getView().findViewById(R.id.advanced_progress_total));
            if(progress_total != null) {
                progress_total.setProgress((int) myData.getTotalAsDouble());
            }
        }

        if (circularSeekBarTime != null) {
            circularSeekBarTime.setProgress(total_time - hours);
        }

        if (circularSeekBarTotal != null) {
            circularSeekBarTotal.setProgress((int) myData.getTotalAsDouble());
        }

    }

    /**
     * Vibrates for 100 ms. Any exception, such as a missing vibrator service, is swallowed, so the
     * tap still goes through without feedback.
     */
    public void vibrate(){
            try {
                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(100);
            }catch(Exception e){

            }
    }

    /**
     * Add and subtract change the total by exactly 1, save the row and animate the new total. Any
     * other view with this listener, which here is the root card, opens
     * MoreDetailedCounterActivity with list_id under "Key_f_key". The vibrate preference defaults
     * to on.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        DataBaseHelper helper = new DataBaseHelper(getActivity());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean vibrate = preferences.getBoolean(getString(R.string.vibrate_key), true);

        if(id == R.id.advanced_add_button){
            if(vibrate)vibrate();
            myData.addAmount(1.0, getActivity());
            helper.saveAdvancedRow(myData);

            incrementAnimation(myData.getTotal());

        }else if(id == R.id.advanced_subtract_button){
            if(vibrate)vibrate();
            myData.addAmount(-1.0, getActivity());
            helper.saveAdvancedRow(myData);
            incrementAnimation(myData.getTotal());
        }else{


            Intent intent = new Intent(getActivity(), MoreDetailedCounterActivity.class);
            intent.putExtra("Key_f_key", list_id);
            myData.printSavedData();
            startActivity(intent);
        }


    }

    /**
     * Redraws only what depends on the total: the remaining or goal text, the primary number and
     * the total bar or circle progress. Maximums are left as they are.
     */
    public void upDateTotalProgress(){

        //The active views are grabbed first
        ProgressBar progress_total = ((ProgressBar)getView().findViewById(R.id.advanced_progress_total));
        TextView p_data = (TextView)getView().findViewById(R.id.advanced_primary_data);
        TextView s_data = (TextView)getView().findViewById(R.id.advanced_secondary_data);

        if(myData.getTargetAsDouble() != 0.0) {
            if (myData.getLeftAsDouble() > 0.0) {
                s_data.setText(getUnitFormat(myData.getUnits(), myData.getAffix(), myData.getLeft()));
            } else {
                s_data.setText("GOAL REACHED OF " + myData.getTarget());
            }
        }else {
            s_data.setText("(NO TARGET VALUE)");
        }

        p_data.setText(myData.getTotal());

        if(progress_total != null) {
            progress_total.setProgress((int)myData.getTotalAsDouble());
        }

        if(circularSeekBarTotal != null){
            circularSeekBarTotal.setProgress((int)myData.getTotalAsDouble());
        }


    }

    /**
     * Vibrates for 200 ms, then opens a decimal-input dialog starting at "1" with the ADD or
     * SUBTRACT command and list_id as its database position. It returns true for both buttons, so
     * the long press is consumed and no click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            Vibrator vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(200);
        }catch(Exception e){

        }

        int id = v.getId();
        FragmentManager fragmentManager = getFragmentManager();

        if (id == R.id.advanced_add_button) {
            Bundle bundle = new Bundle();
            bundle.putString("key_title", "Add To Counter");
            bundle.putString("key_hint", "Enter Amount");
            bundle.putString("key_type", "ADVANCED");
            bundle.putString("key_command", ADD_COMMAND);
            bundle.putString("key_units", myData.getUnits());
            bundle.putString("key_affix", myData.getAffix());
            bundle.putString("key_input_type", "DECIMALS");
            bundle.putString("key_oldValue", "1");
            dataChangeDialog = new DataChangeDialog();
            dataChangeDialog.setArguments(bundle);
            dataChangeDialog.setDatabase_pos(list_id);
            dataChangeDialog.show(fragmentManager, "Number_picker");
        } else if (id == R.id.advanced_subtract_button) {
            Bundle bundle = new Bundle();
            bundle.putString("key_title", "Subtract From Counter");
            bundle.putString("key_hint", "Enter Amount");
            bundle.putString("key_type", "ADVANCED");
            bundle.putString("key_command", SUBTRACT_COMMAND);
            bundle.putString("key_units", myData.getUnits());
            bundle.putString("key_affix", myData.getAffix());
            bundle.putString("key_input_type", "DECIMALS");
            bundle.putString("key_oldValue", "1");
            dataChangeDialog = new DataChangeDialog();
            dataChangeDialog.setArguments(bundle);
            dataChangeDialog.setDatabase_pos(list_id);
            dataChangeDialog.show(fragmentManager, "Number_picker");
        }

        return true;
    }





    /**
     * ADD, SUBTRACT and TARGET parse data with Double.parseDouble, so non-numeric or null data
     * throws there. RESET ignores data, which is why the menu passes null. For example, SUBTRACT
     * with "2.5" adds -2.5 to the total. An unknown command does nothing.
     */
    public void executeCommand(String data, String command){
        DataBaseHelper helper = new DataBaseHelper(getActivity());
        DisplayMessage dm = new DisplayMessage(getActivity());
        double amount;

        if(command.equals(ADD_COMMAND)) {
            amount = Double.parseDouble(data);
            myData.addAmount(amount, getActivity());
            helper.saveAdvancedRow(myData);
            incrementAnimation(myData.getTotal());

        }else if(command.equals(SUBTRACT_COMMAND)){
            amount = Double.parseDouble(data);
            myData.addAmount(-1.0 * amount, getActivity());
            helper.saveAdvancedRow(myData);
            incrementAnimation(myData.getTotal());

        }else if(command.equals(NAME_COMMAND)){

            // The message is built before setName, so it shows the old name next to the new one.
            dm.display(myData.getName() + " has been renamed to " + data);
            myData.setName(data);
            ((TextView)getView().findViewById(R.id.advanced_item_title)).setText(data);
            helper.saveAdvancedRow(myData);
        }else if(command.equals(TARGET_COMMAND)){
            // The total is taken out, left is set to the new amount, and the total is added back;
            // only afterwards is the target read to set the bar and circle maximums.
            amount = Double.parseDouble(data);
            double total = myData.getTotalAsDouble();
            myData.addAmountWithoutSave(-1.0 * total);
            myData.setLeft(String.valueOf(amount));
            myData.addAmountWithoutSave(total);

            ProgressBar progressBar = ((ProgressBar)getView().findViewById(R.id.advanced_progress_total));

            if(progressBar != null) {
                progressBar.setMax((int) myData.getTargetAsDouble());
            }

            if(circularSeekBarTotal != null){
                circularSeekBarTotal.setMax((int) myData.getTargetAsDouble());
            }

            helper.saveAdvancedRow(myData);
            // Redraws bar progress against the new maximum; the remaining-amount text is not set
            // by updateTimeData.
            updateTimeData();
        }else if(command.equals(RESET_COMMAND)){
            //Just reverse the total
            amount = -1.0 * myData.getTotalAsDouble();
            // Adds the negative of the total; for example, a total of 7.5 adds -7.5, leaving 0.
            myData.addAmount(amount, getActivity());
            helper.saveAdvancedRow(myData);
            upDateTotalProgress();
        }





    }



    /**
     * Returns false while myData has not been loaded; an interval type of "None" marks a counter
     * with no time interval.
     */
    public boolean hasTimeInterval(){
        if(myData != null){
            return !myData.getInterval_type().equals("None");
        }else{
            return false;
        }
    }

    /**
     * All seven items share the view's id, so onMenuItemClick tells them apart by title alone, and
     * each title here must match its string there exactly.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("More Options");

        menu.add(0, v.getId(), 0, "Edit Name").setOnMenuItemClickListener(this);
        menu.add(0, v.getId(), 0, "Change Target Number").setOnMenuItemClickListener(this);
        menu.add(0, v.getId(), 0, "Change Theme").setOnMenuItemClickListener(this);
        menu.add(0, v.getId(), 0, "Delete").setOnMenuItemClickListener(this);
        menu.add(0, v.getId(), 0, "Clear All Data").setOnMenuItemClickListener(this);
        menu.add(0, v.getId(), 0, "Reset Start Date").setOnMenuItemClickListener(this);
        menu.add(0, v.getId(), 0, "Reset").setOnMenuItemClickListener(this);
    }

    /**
     * Returns false for titles it does not know, leaving the click to other handlers.
     */
    public boolean onMenuItemClick(MenuItem item){
        Bundle bundle;
        DataBaseHelper helper = new DataBaseHelper(getActivity());
        DisplayMessage dm = new DisplayMessage(getActivity());
        FragmentManager manager = getFragmentManager();
        ColorPickerFragment c;

        if(item.getTitle().equals("Edit Name")){
            bundle = new Bundle();
            bundle.putString("key_title", "Change Name");
            bundle.putString("key_hint", "Enter New Name");
            bundle.putString("key_type", "ADVANCED");
            bundle.putString("key_command", NAME_COMMAND);
            bundle.putString("key_input_type", "NULL");
            bundle.putString("key_oldValue", myData.getName());
            dataChangeDialog = new DataChangeDialog();
            dataChangeDialog.setArguments(bundle);
            dataChangeDialog.setDatabase_pos(list_id);
            dataChangeDialog.show(manager, "Change_Name");
        }else if(item.getTitle().equals("Change Target Number")){
            bundle = new Bundle();
            bundle.putString("key_title", "Change Target Number");
            bundle.putString("key_hint", "Enter Amount");
            bundle.putString("key_type", "ADVANCED");
            bundle.putString("key_units", myData.getUnits());
            bundle.putString("key_affix", myData.getAffix());
            bundle.putString("key_command", TARGET_COMMAND);
            bundle.putString("key_input_type", "DECIMALS");
            bundle.putString("key_oldValue", myData.getTarget());
            dataChangeDialog = new DataChangeDialog();
            dataChangeDialog.setArguments(bundle);
            dataChangeDialog.setDatabase_pos(list_id);
            dataChangeDialog.show(manager, "Number_picker");
        }else if(item.getTitle().equals("Change Theme")){
            bundle = new Bundle();
            bundle.putString("key_color", myData.getTheme());
            bundle.putString("key_color_name", myData.getColorName());
            bundle.putString("key_type", "ADVANCED");
            c = new ColorPickerFragment();
            c.setDatabase_id(list_id);
            c.setArguments(bundle);
            c.show(manager, "Color Picker");
        }else if(item.getTitle().equals("Delete")){
            // Only the host is notified here; deleteThis below holds the direct database delete.
            callBack.deleteAdvancedCounter(list_id);

        }else if(item.getTitle().equals("Reset")){
            // RESET ignores the data argument, so null is passed.
            executeCommand(null, RESET_COMMAND);
            dm.display(myData.getName() + " has been reset to 0");
        }else if(item.getTitle().equals("Reset Start Date")){
            // A counter without a time interval has no end date to recompute.
            if(myData.getInterval_type().equals("None")){
                dm.display("This counter's start date cannot be reset.");
            }else{
                // Start becomes today and the end is recomputed from interval type and length; the
                // views are redrawn before the row is saved.
                myData.setStart_time(TimeManager.getDateToday());
                myData.setEnd_time(TimeManager.getDateEnd(myData.getInterval_type(), myData.getInterval_length(), myData.getStart_time(), getActivity()));
                dm.display(myData.getName() + " now starts today.");

                upDateTotalProgress();
                updateTimeData();

                helper.saveAdvancedRow(myData);
            }
        }else if(item.getTitle().equals("Clear All Data")){

            //The data is just reset to empty
            myData.setTime_data(new ArrayList<String>());
            // Both lists are emptied before the reset, and the reset's saveAdvancedRow stores the
            // row with them empty.
            myData.setTotal_data(new ArrayList<String>());

            //And it is then reset to 0, this will zero out the list so it appears as though there is no data
            executeCommand(null, RESET_COMMAND);
        }else{
            return false;
        }
        return true;
    }

    /**
     * The old colour name is read before setTheme so the message can show both names. color must
     * be a string Color.parseColor accepts, such as "#RRGGBB". The left bar keeps its black filter
     * whatever the theme.
     */
    public void setNewTheme(String color){
        DataBaseHelper helper = new DataBaseHelper(getActivity());
        DisplayMessage dm = new DisplayMessage(getActivity());

        String oldName = myData.getColorName();
        myData.setTheme(color);
        String newName = myData.getColorName();
        int theme = Color.parseColor(color);

        ProgressBar progress_left = ((ProgressBar)getView().findViewById(R.id.advanced_progress_left));
        if(progress_left != null) {
            progress_left.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        }

        ProgressBar progress_total = ((ProgressBar)getView().findViewById(R.id.advanced_progress_total));
        if(progress_total != null) {
            progress_total.getProgressDrawable().setColorFilter(theme, PorterDuff.Mode.SRC_ATOP);
        }


        if(circularSeekBarTotal != null){
            circularSeekBarTotal.setCircleProgressColor(theme);
        }

        ImageView Iv = ((ImageView)getView().findViewById(R.id.advanced_image_view));
        Iv.setColorFilter(theme, PorterDuff.Mode.SRC_ATOP);

        TextView p = (TextView)getView().findViewById(R.id.advanced_primary_data);
        p.setTextColor(theme);

        TextView title = ((TextView)getView().findViewById(R.id.advanced_item_title));
        title.setTextColor(theme);


        TextView time_left = ((TextView)getView().findViewById(R.id.advanced_third_data));
        time_left.setTextColor(theme);

        helper.saveAdvancedRow(myData);
        dm.display(myData.getName() + " has changed from " + oldName + " to " + newName);
    }

    /**
     * Deletes this counter's row by list_id.
     */
    public void deleteThis(){
        DataBaseHelper helper = new DataBaseHelper(getActivity());
        helper.deleteAdvancedRow(list_id);
    }

    public String getDataName(){
        return myData.getName();
    }

    /**
     * The host activity implements this; onAttach enforces it and the Delete menu item calls it.
     */
    public interface AdvancedCounterOptions{
        //Implemented by the host activity to delete a counter
        void deleteAdvancedCounter(int list_id);
    }
}
