/*
 * Builds the form for a new basic counter: a row of 18 color swatches, an icon chosen through an
 * IconPickerFragment, a name and a target. onClick(View) moves the checkmark between swatches and
 * tints the icon, and setIcon takes the picker's choice. selectedIndex and icon_resource_id hold
 * those choices until saveData reads them. Saving runs allFieldsEntered and then saveData, from
 * the save menu item or from the leave dialog's save button. While firstTime is true, the Up
 * button opens that dialog instead of navigating.
 */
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AddBasicCounterActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnClickListener, IconPickerFragment.onIconClickListener
{
    LinearLayout themeScroll;
    ImageButton chooseIcon;
    TextView themeTitle;
    /**
     * Starts with a default icon id and is replaced only in setIcon, so a counter can be saved
     * without opening the picker.
     */
    private int icon_resource_id= R.drawable.icon_group_0;
    private final byte BUTTON_HEIGHT=40;
    private ImageButton[] buttons = new ImageButton[18];
    /**
     * Indexes both buttons and Colors.colorCodes, so it must stay within 0 to 17.
     */
    private int selectedIndex=17; //default background color
    AlertDialog leaveDialog;
    IconPickerFragment iconPicker;//for setting user icons
    /**
     * Stays true until the user picks exit in the leave dialog, and until then Up shows the
     * dialog.
     */
    private boolean firstTime=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A picker left open when the activity was recreated comes back under its tag.
        iconPicker = (IconPickerFragment) getSupportFragmentManager().findFragmentByTag("Name");
        setContentView(R.layout.activity_add_basic_counter);
        getSupportActionBar().setTitle("Create");

        themeScroll = (LinearLayout)findViewById(R.id.ButtonScrollView);
        chooseIcon = (ImageButton)findViewById(R.id.ChooseIcon);

        Resources r = getResources();
        // applyDimension scales dp by screen density, so at a density of 2.0 each swatch is 80 by
        // 80 px with 6 px margins on the left and right.
        float radius_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_HEIGHT, r.getDisplayMetrics());
        float margin_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)radius_px,(int)radius_px);
        layoutParams.setMargins((int)margin_px,0,(int)margin_px,0);

        for(int i=0;i<18;i++){
            buttons[i]=new ImageButton(this);
            buttons[i].setBackgroundResource(R.drawable.theme_icon);
            buttons[i].setLayoutParams(layoutParams);
            // Each swatch's background is tinted with its own color. Its id equals its loop index,
            // which lets onClick map a tapped button back to its color.
            buttons[i].getBackground().setColorFilter(Color.parseColor(Colors.colorCodes[i]), PorterDuff.Mode.ADD);
            buttons[i].setId(i);
            buttons[i].setOnClickListener(this);
            themeScroll.addView(buttons[i]);
        }
        //set the initial selected color
        buttons[selectedIndex].setImageResource(R.drawable.ic_check_white_24dp);
        themeTitle = (TextView)findViewById(R.id.ThemeTitle);
        themeTitle.setText("("+Colors.colorNames[selectedIndex]+")");
        themeTitle.setTextColor(Color.parseColor(Colors.colorCodes[selectedIndex]));
    }

    //shows the Icon Picker fragment
    public void imageClick(View v){
        FragmentManager fm =getSupportFragmentManager();
        iconPicker = new IconPickerFragment();
        // The tag must match the lookup in onCreate, so that a picker restored after recreation is
        // reassigned to iconPicker before setIcon dismisses it.
        iconPicker.show(fm,"Name");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_basic_counter, menu);
        return true;
    }

    //called by the iconpicker class to set a new icon
    @Override
    public void setIcon(int iconID) {
        // iconPicker refers to the picker currently showing, assigned in imageClick or restored in
        // onCreate.
        iconPicker.dismiss();
        icon_resource_id=iconID;
        chooseIcon.setImageResource(iconID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if(firstTime && id ==android.R.id.home) {
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           builder.setMessage(R.string.dialog_message)
                    .setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.dialog_save, this);
            builder.setNegativeButton(R.string.dialog_exit,this);
            builder.setNeutralButton(R.string.dialog_cancel,this);
            leaveDialog = builder.create();
            leaveDialog.show();
            return true;
        }

        // When fields are missing, allFieldsEntered has already shown its alert, and the item
        // falls through to the default handling.
        if (id == R.id.action_save && allFieldsEntered()) {
            saveData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //checks that all fields have been set else error follows
    private boolean allFieldsEntered() {
        TextView title = (TextView) findViewById(R.id.NameField);
        EditText target = (EditText)findViewById(R.id.TargetField);
        boolean complete=false;
        // Names made only of whitespace count as empty. The target is only checked for being
        // empty.
        if(title.getText().toString().trim().equals("") || icon_resource_id==0 || target.getText().toString().equals("")){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.dialog_alert_title);
            alertDialog.setMessage(getString(R.string.dialog_alert_message));
            alertDialog.show();
        }
        else
            complete=true;

        return complete;
    }

    //called when a color is selected
    @Override
    public void onClick(View v) {
        ImageButton b = (ImageButton)v;
        int oldIndex = selectedIndex;
        // The old checkmark is cleared before the index changes. Tapping the selected swatch again
        // clears its mark and sets it back.
        buttons[oldIndex].setImageResource(android.R.color.transparent);
        selectedIndex=b.getId();
        buttons[selectedIndex].setImageResource(R.drawable.ic_check_white_24dp);
        themeTitle.setText("("+Colors.colorNames[selectedIndex]+")");
        themeTitle.setTextColor(Color.parseColor(Colors.colorCodes[selectedIndex]));
        // SRC_ATOP recolors the chosen icon in the selected theme color.
        chooseIcon.setColorFilter(Color.parseColor(Colors.colorCodes[selectedIndex]), PorterDuff.Mode.SRC_ATOP);

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE){
            if(allFieldsEntered())
                saveData();
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE){
            // Cleared before navigating, so a later Up press is no longer intercepted by the
            // dialog.
            firstTime=false;
            onNavigateUp();
        }
        else if(which == DialogInterface.BUTTON_NEUTRAL){
            // Cancel only closes the dialog. firstTime stays true, so the next Up press builds a
            // new dialog.
            leaveDialog.dismiss();
            leaveDialog=null;
        }
    }

    //back config to go back up one level
    @Override
    public boolean onNavigateUp(){
        return super.onNavigateUp();
    }

    //save the new data and open the counter selection screen
    public void saveData(){
        String name = ((TextView)findViewById(R.id.NameField)).getText().toString();
        // The target text is parsed as an int, so "25" is stored as 25 through setLeft.
        int target = Integer.parseInt(((EditText)findViewById(R.id.TargetField)).getText().toString());
        BasicItem saveThis = new BasicItem(name);
        saveThis.setLeft(target);
        saveThis.setIcon_id(icon_resource_id);
        saveThis.setColor(Colors.colorCodes[selectedIndex]);
        DataBaseHelper helper = new DataBaseHelper(this);
        long id = helper.insertBasicItem(saveThis);
        DisplayMessage dm = new DisplayMessage(this);
        // A negative row id from insertBasicItem is treated as a failed insert. Any other id shows
        // the saved message and opens the counter selection screen.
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
        // The references are dropped and collection is requested before the superclass tears the
        // activity down.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
    }

    //release the icon picker and request garbage collection
    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then the icon picker reference is released and
        // the activity is finished explicitly.
        super.onBackPressed();
        iconPicker = null;
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        finish();
    }
}
