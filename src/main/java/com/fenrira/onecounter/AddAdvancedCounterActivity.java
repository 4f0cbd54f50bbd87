package com.fenrira.onecounter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Form for creating an advanced counter. It collects a name, icon, theme colour, unit affix, count
 * target and repeat interval, and writes them as one row through DataBaseHelper.
 */
public class AddAdvancedCounterActivity extends AppCompatActivity implements View.OnClickListener, IconPickerFragment.onIconClickListener, DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener,View.OnFocusChangeListener{
    ImageButton chooseIcon;
    IconPickerFragment iconPicker;
    LinearLayout themeScroll;
    TextView themeTitle;
    Spinner intervalOptions;
    EditText timeNumber;
    EditText targetField;
    TextView targetExtension;
    private final byte BUTTON_HEIGHT=40;
    private ImageButton[] buttons = new ImageButton[18];
    /**
     * Index into Colors. Starts on entry 17, which gets the check mark in onCreate.
     */
    private int selectedIndex=17; //default background color
    private int icon_resource_id= R.drawable.icon_group_0;
    String intervalText;
    AlertDialog leaveDialog;
    private boolean firstTime=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A picker left open when the activity was recreated comes back under its tag.
        iconPicker = (IconPickerFragment) getSupportFragmentManager().findFragmentByTag("Icon Picker");
        getSupportActionBar().setTitle("Create");
        setContentView(R.layout.activity_add_advanced_counter);

        themeScroll =(LinearLayout)findViewById(R.id.advancedButtonView);
        themeTitle = (TextView)findViewById(R.id.advancedThemeTitle);
        chooseIcon = (ImageButton)findViewById(R.id.advancedChooseButton);
        intervalOptions = (Spinner) findViewById(R.id.advancedDateTimeSpinner);
        timeNumber = (EditText)findViewById(R.id.advancedTimeNumberEditText);
        targetField = (EditText)findViewById(R.id.advancedTargetField);
        targetExtension = (TextView)findViewById(R.id.advancedTargetExtension);
        intervalOptions.setOnItemSelectedListener(this);
        timeNumber.setOnFocusChangeListener(this);

        Resources r = getResources();
        // 40dp becomes square buttons in pixels. At density 2.0 that is 80px, and the 3dp side
        // margins are 6px.
        float radius_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_HEIGHT, r.getDisplayMetrics());
        float margin_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)radius_px,(int)radius_px);
        layoutParams.setMargins((int)margin_px,0,(int)margin_px,0);
        for(int i=0;i<18;i++){
            buttons[i]=new ImageButton(this);
            buttons[i].setBackgroundResource(R.drawable.theme_icon);
            buttons[i].setLayoutParams(layoutParams);
            buttons[i].getBackground().setColorFilter(Color.parseColor(Colors.colorCodes[i]), PorterDuff.Mode.ADD);
            // The button id doubles as its index. onClick reads getId() straight into buttons,
            // Colors.colorCodes and Colors.colorNames, so ids must stay 0..17 in the same order as
            // Colors.
            buttons[i].setId(i);
            buttons[i].setOnClickListener(this);
            themeScroll.addView(buttons[i]);
        }
        //set the initial selected color
        buttons[selectedIndex].setImageResource(R.drawable.ic_check_white_24dp);
        themeTitle.setText("("+Colors.colorNames[selectedIndex]+")");
        themeTitle.setTextColor(Color.parseColor(Colors.colorCodes[selectedIndex]));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_advanced_counter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The first Up press is intercepted with a Save/Exit/Cancel dialog, and returning true
        // consumes it. Exit clears firstTime, so later Up presses skip the dialog.
        if(firstTime && id ==android.R.id.home) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Chain together various setter methods to set the dialog characteristics
            builder.setMessage(R.string.dialog_message)
                    .setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.dialog_save, this);
            builder.setNegativeButton(R.string.dialog_exit,this);
            builder.setNeutralButton(R.string.dialog_cancel,this);
            leaveDialog = builder.create();
            leaveDialog.show();
            return true;
        }

        if(id == R.id.advancedSave){
            if(isSavable())
                saveData();
            else
                showMissingInformationMessage();
        }
        return super.onOptionsItemSelected(item);
    }


    //set the user selected Color for this counter
    public void onClick(View v) {
        ImageButton b = (ImageButton)v;
        // Clear the old check mark before moving the selection. Tapping the selected button clears
        // it and sets it again, so one check mark remains.
        int oldIndex = selectedIndex;
        buttons[oldIndex].setImageResource(android.R.color.transparent);
        selectedIndex=b.getId();
        buttons[selectedIndex].setImageResource(R.drawable.ic_check_white_24dp);
        themeTitle.setText("("+Colors.colorNames[selectedIndex]+")");
        themeTitle.setTextColor(Color.parseColor(Colors.colorCodes[selectedIndex]));
        chooseIcon.setColorFilter(Color.parseColor(Colors.colorCodes[selectedIndex]), PorterDuff.Mode.SRC_ATOP);
    }

    //show iconPicker fragment
    public void imageClick(View v){
        FragmentManager fm = getSupportFragmentManager();
        iconPicker = new IconPickerFragment();
        iconPicker.show(fm,"Icon Picker");
    }

    //called from IconPickerFragment
    public void setIcon(int resID){
        // iconPicker is assigned in imageClick, or in onCreate for a picker restored with the
        // activity.
        iconPicker.dismiss();
        icon_resource_id=resID;
        chooseIcon.setImageResource(resID);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE){
            if(isSavable())
                saveData();
            else
                showMissingInformationMessage();
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE){
            firstTime=false;
            onNavigateUp();
        }
        else if(which == DialogInterface.BUTTON_NEUTRAL){
            // Cancel only closes the dialog. firstTime stays true, so the next Up press asks
            // again.
            leaveDialog.dismiss();
            leaveDialog=null;
        }
    }

    //called when a missing field is found.
    public void showMissingInformationMessage(){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.dialog_alert_title);
        alertDialog.setMessage(getString(R.string.dialog_alert_message));
        alertDialog.show();
    }

    @Override
    public boolean onNavigateUp(){
        return super.onNavigateUp();
    }

    public String getUnitText(){
        return ((EditText)findViewById(R.id.advancedUnitsField)).getText().toString();
    }

    public String getAffix(){
        Spinner s = (Spinner)findViewById(R.id.advancedAffixSpinner);
        int position = s.getSelectedItemPosition();
        // Position order must match the affix spinner. isSavable compares the result against entry
        // 2 of advanced_affix_list, so that entry must read "No Units" for the no-units shortcut
        // to apply.
        String[] affixs = {"Suffix","Prefix","No Units"};
        return affixs[position];
    }

    public String getNoUnitText(){
        return getResources().getStringArray(R.array.advanced_affix_list)[2];
    }

    public String getNameFieldText(){
        return ((EditText)findViewById(R.id.advancedNameField)).getText().toString().trim();
    }

    //checks that all the appropriate fields have been filled out
    public boolean isSavable(){
        if(getNameFieldText().equals("") || (icon_resource_id==-1)) // name was not set or icon was not picked
            return false;
        // With no units, the unit name, target and interval length are not required, but an empty
        // length field still goes through the checks below.
        if(getAffix().equals(getNoUnitText()) && !timeNumber.getText().toString().equals(""))//user did not require units so rest of questions not asked
            return true;
        if(getUnitText().trim().equals("")) // user must enter unit name
            return false;
        if(targetField.getText().toString().equals("")) // user must enter a count target
            return false;
        // "None", "Weekdays only" and "Weekends only" need no length. Any other interval needs a
        // nonzero number: "Day(s)" with "0" fails and "Day(s)" with "3" passes.
        if(!intervalText.equals("None") && !intervalText.equals("Weekdays only") &&
           !intervalText.equals("Weekends only") &&
           (timeNumber.getText().toString().equals("") || Integer.parseInt(timeNumber.getText().toString()) == 0)) // user has a time interval selected but did not enter length or length entered was zero
            return false;
        else
            return true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    //triggered reaction to Time Interval Entry - some UI updates happen here
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Labels are matched by their English text here, in isSavable and in updateExtension, so
        // they must equal the strings in advanced_time_list.
        intervalText = getResources().getStringArray(R.array.advanced_time_list)[position];
        if(intervalText.equals("None") || intervalText.equals("Weekdays only") || intervalText.equals("Weekends only")){
            // "---" marks "no length". onFocusChange ignores it, saveData stores it (or an emptied
            // field) as 0, and choosing a timed interval swaps it, or an empty field, back to "1".
            timeNumber.setText("---");
            updateExtension(intervalText,0);
        }
        else{
            if(timeNumber.getText().toString().equals("---") || timeNumber.getText().toString().equals(""))
                timeNumber.setText("1");
            updateExtension(intervalText,Integer.parseInt(timeNumber.getText().toString()));
        }
    }

    /**
     * Sets the text shown after the target. ("Week(s)", 1) gives "Weekly" and ("Day(s)", 3) gives
     * "every 3 Days". An unmatched interval leaves the text unchanged.
     */
    public void updateExtension(String interval,int length){
        if(interval.equals("None"))
            targetExtension.setText("---");
        else if(interval.equals("Day(s)")) {
            if (length == 1)
                targetExtension.setText("Daily");
            else
                targetExtension.setText("every " + length + " Days");
        }
        else if(interval.equals("Month(s)")) {
            if (length == 1)
                targetExtension.setText("Monthly");
            else
                targetExtension.setText("every " + length + " Months");
        }
        else if(interval.equals("Week(s)")) {
            if (length == 1)
                targetExtension.setText("Weekly");
            else
                targetExtension.setText("every " + length + " Weeks");
        }
        else if(interval.equals("Weekdays only")){
           targetExtension.setText("every Monday - Friday");
        }
        else if(interval.equals("Weekends only")){
            targetExtension.setText("every Weekend");
        }

    }

    @Override
    //triggered on focus change of the time length field. Just updates the target extension text
    public void onFocusChange(View v, boolean hasFocus) {
        String text = timeNumber.getText().toString();
        if(!text.equals("") && !text.equals("---")){
            // A length of 0 is reset to 1 without refreshing the extension text.
            if(Integer.parseInt(text)!=0)
                updateExtension(intervalText, Integer.parseInt(text));
           else
                timeNumber.setText("1");
        }

    }

    //save this data in a new entry in the Advanced Table
    public void saveData(){
        DataBaseHelper helper = new DataBaseHelper(this);
        String name = getNameFieldText();
        // Both the key and the foreign key (below) come from getAdvancedTableCount before
        // insertAdvancedItem runs, so both reflect the table before this row is added.
        int key = helper.getAdvancedTableCount();
        AdvancedItem item = new AdvancedItem(name,key);
        item.setTheme(Colors.colorCodes[selectedIndex]);
        item.setIcon(icon_resource_id);
        item.setUnits(this.getUnitText());
        item.setInterval_type(intervalText);

        if(timeNumber.getText().toString().equals("---") || timeNumber.getText().toString().equals(""))
            item.setInterval_length(0);
        else
            item.setInterval_length(Integer.parseInt(timeNumber.getText().toString()));

        String start_date = TimeManager.getDateToday();
        // A new counter starts at total "0", with one history point of "0" stamped with the
        // current time.
        item.addTotalData("0");
        item.addTimeData(TimeManager.getCompleteTimeNow());
        item.setStart_time(start_date);
        item.setAffix(getAffix());
        item.setTotal("0");
        item.setForeign_key(helper.getAdvancedTableCount());
        item.setLeft(targetField.getText().toString());
        // getDateEnd reads the interval type, length and start time, so those setters must run
        // before this line.
        item.setEnd_time(TimeManager.getDateEnd(item.getInterval_type(), item.getInterval_length(), item.getStart_time(),this));
        long id = helper.insertAdvancedItem(item);
        DisplayMessage dm = new DisplayMessage(this);
        // A negative id means the insert failed. The user stays on this screen with the form
        // intact.
        if(id<0)
            dm.display("Something went wrong, data was not saved");
        else {
            dm.display("Saved!");
            Intent intent = new Intent(this,CounterSelectionActivity.class);
            startActivity(intent);
        }
    }

    //release the icon picker and request garbage collection
    protected void onDestroy(){
        iconPicker = null;
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
    }

    //release the icon picker and request garbage collection
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        iconPicker = null;
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        finish();
    }
}
