package com.fenrira.onecounter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * Activity from which user can choose which type of counter
 * to display (basic or advanced).
 */

public class CounterSelectionActivity extends AppCompatActivity implements SlidingTabLayout.TabColorizer, BasicCounterItem.BasicCounterActions,
        DataChangeDialog.DataChangeListener, ColorPickerFragment.ColorPickListener, AdvancedCounterItem.AdvancedCounterOptions {

    public static final String INFO_TAG = "one.counter.TAG_INFO";
    ViewPager CounterSelectionPager;
    SlidingTabLayout CounterSelectionLayout = null;
    BasicCounterViewFragment basicCounterViewFragment; // Fragment for basic counters
    AdvancedCounterViewFragment advancedCounterViewFragment; // fragment for advanced counter


    private PendingIntent pendingIntent;



    @Override
    protected void onResume() {
        // updateMode is a request flag. 1 restyles basic counters, 2 advanced counters, 3 both,
        // and any other value changes nothing.
        super.onResume();

        //Get SharedPreferences with name update_style_file_key
        SharedPreferences updateStyles = getSharedPreferences(getString(R.string.update_style_file_key), MODE_PRIVATE);

        //See if we need to update some styles and/or views
        int updateMode = updateStyles.getInt(getString(R.string.update_style_key), 0);

        //update style for basic counter fragment (colors)
        if (updateMode == 1 || updateMode == 3) {
            basicCounterViewFragment.updateCounterStyles();
        }

        //update style for advanced counter fragment (colors)
        if (updateMode == 2 || updateMode == 3) {
            advancedCounterViewFragment.updateStyle();
        }

        //reset SharedPrefrences
        SharedPreferences.Editor editor = updateStyles.edit();
        // Reset to 0 so a restyle runs once per request rather than on every resume. apply()
        // writes in the background.
        editor.putInt(getString(R.string.update_style_key), 0);
        editor.apply();

        //update time remaining view for each item in advanced counter list
        advancedCounterViewFragment.updateCounterTimeData();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counter_selection);
        basicCounterViewFragment = new BasicCounterViewFragment();
        advancedCounterViewFragment = new AdvancedCounterViewFragment();

        //Initialize ViewPager and SlidingTabLayout widgets
        CounterSelectionPager = (ViewPager) findViewById(R.id.CounterSelectionViewer);
        CounterSelectionLayout = (SlidingTabLayout) findViewById(R.id.CounterSelectionTabs);

        FragmentManager fragmentManager = getSupportFragmentManager(); //get the support fragment manager

        MyAdapter adapter = new MyAdapter(fragmentManager);
        CounterSelectionPager.setAdapter(adapter);

        CounterSelectionLayout.setViewPager(CounterSelectionPager);
        CounterSelectionLayout.setCustomTabColorizer(this);

        //Go to advanced counter tab if there are no basic counters
        DataBaseHelper db = new DataBaseHelper(CounterSelectionActivity.this);
        // Page 1 is the advanced tab in MyAdapter.
        if(db.getBasicTableCount() == 0){CounterSelectionPager.setCurrentItem(1);}

        //hide shadow of ActionBar if possible
        try{getSupportActionBar().setElevation(0);}
        catch (NullPointerException e){e.printStackTrace();}

        // check if the repeating alarm exists
        Intent checkIntent = new Intent(this, AlarmReceiver.class);
        // This action, the AlarmReceiver target and request code 0 must match startAlarm and
        // stopAlarm exactly, since PendingIntents are matched on these and not on extras.
        checkIntent.setAction("com.example.zainh.RESET_ACTION");
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none matches, so
        // the alarm is scheduled only if none is pending.
        boolean alarmUp = (PendingIntent.getBroadcast(this, 0,
                checkIntent,
                PendingIntent.FLAG_NO_CREATE) != null);
        if(!alarmUp)
            startAlarm();


    }

    public void stopAlarm()
    {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("com.example.zainh.RESET_ACTION");
        // This is built the same way as in startAlarm so that AlarmManager.cancel matches the
        // scheduled alarm.
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    public void startAlarm()
    {
        startAlarm(this);
    }

    /**
     * Also run by RebootReceiver and by a new reset time in SettingsActivity: the same
     * PendingIntent replaces any alarm already set.
     */
    public static void startAlarm(Context context)
    {

        // Construct an intent that will execute the AlarmReceiver
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.example.zainh.RESET_ACTION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // RTC does not wake the device; an alarm that comes due while it sleeps waits until the
        // device is awake.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Only hour and minute are replaced, so seconds and milliseconds keep the current values.
        // If the saved time has already passed today, the first broadcast is delivered at once,
        // then every 24 hours.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, TimeManager.getSavedHour(context));
        cal.set(Calendar.MINUTE, TimeManager.getSavedMinute(context));

        // Schedule the alarm!
        alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        // Enable {@code RebootReceiver} to automatically restart the alarm when the
        // device is rebooted.
        ComponentName receiver = new ComponentName(context, RebootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Alarms are cleared on reboot, so the boot receiver is enabled here. DONT_KILL_APP keeps
        // the running process from being killed by this state change.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_counter_selection, menu);
        return true;
    }

    // A custom PagerAdapter used to populate the viewer.
    // The page titles are obtained from string resources.
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            // Any index other than 0 maps to the advanced fragment, so a tab_number above 2 would
            // show it again.
            return (i == 0 ? basicCounterViewFragment : advancedCounterViewFragment);
        }

        // A recreated activity's pager gets back the fragments restored by the fragment manager,
        // not the ones made in onCreate, so the fields follow the ones the pager shows.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) basicCounterViewFragment = (BasicCounterViewFragment) fragment;
            else advancedCounterViewFragment = (AdvancedCounterViewFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return getResources().getInteger(R.integer.tab_number);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (position == 0 ? getResources().getText(R.string.basic_counter_tab_name) : getResources().getText(R.string.advanced_counter_tab_name));
        }


    }


    //custom tab indicator color callback
    @Override
    public int getIndicatorColor(int position) {
        return getResources().getColor(R.color.secondary_app_color);
    }

    //custom tab divider callback
    @Override
    public int getDividerColor(int position) {
        // 0 is the fully transparent ARGB color.
        return 0;
    }

    // action bar callbacks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Captured as final for the RESET callback, so the reset applies to the tab open when the
        // menu was used, even if the user swipes before confirming.
        final int i = CounterSelectionPager.getCurrentItem(); //current tab the user is in

        if (id == R.id.action_settings) {
            Intent gotoSettings = new Intent(CounterSelectionActivity.this, SettingsActivity.class);
            startActivity(gotoSettings);
        } else if (id == R.id.action_add) {
            //if in basic tab, open new basic counter tab, else open new advanced counter screen
            if (i==0)
            {
                Intent gotoNewCounter = new Intent(CounterSelectionActivity.this, AddBasicCounterActivity.class);
                startActivity(gotoNewCounter);
            }
            else
            {
                Intent gotoAdvancedCounter = new Intent(CounterSelectionActivity.this, AddAdvancedCounterActivity.class);
                startActivity(gotoAdvancedCounter);
            }

        } else if (id == R.id.action_clear_all) {
            DataBaseHelper db = new DataBaseHelper(CounterSelectionActivity.this);
            final CounterSelectionActivity activity = this;
            AlertDialog.Builder builder = new AlertDialog.Builder(CounterSelectionActivity.this);
            builder.setTitle("Reset Counters");
            builder.setMessage("Are you sure you want to reset all counters?");
            builder.setPositiveButton("RESET", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    DisplayMessage dm = new DisplayMessage(activity);//action for RESET button
                    if (i == 0) {basicCounterViewFragment.resetAll();dm.display("All Basic Counters have been reset.");}
                    else {advancedCounterViewFragment.resetAll();dm.display("All Advanced Counters have been reset");}
                }
            });
            // A null listener just dismisses the dialog.
            builder.setNegativeButton("CANCEL", null);
            builder.show();
        }


        // Handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }


    //DataChangedialog callback
    @Override
    public void onDataChangeSave(long position, String data, String type, String command) {

        // Only the exact, case-sensitive "BASIC" goes to the basic fragment, and a null type
        // throws NullPointerException. Any other type goes to the advanced fragment, with position
        // narrowed to int, so values past Integer.MAX_VALUE wrap.
        if (type.equals("BASIC"))basicCounterViewFragment.onDataChangeDialogPressed(position, data, command);
        else advancedCounterViewFragment.onDataChangeDialogPressed((int)position, data, command);
    }

    //Color picker dialog callback
    @Override
    public void onColorSave(long database_id, String color, String type)
    {
        // Same routing as onDataChangeSave; database_id is narrowed to int for the advanced
        // fragment.
        if (type.equals("BASIC"))basicCounterViewFragment.onColorPickerDialogSave(database_id,color);
        else advancedCounterViewFragment.onColorPickerDialogSave((int)database_id,color);
    }


    @Override
    public void deleteBasicCounter(int database_id)
    {
        basicCounterViewFragment.deleteCounter(database_id);
    }

    @Override
    public void deleteAdvancedCounter(int list_id)
    {
        advancedCounterViewFragment.deleteCounter(list_id);
    }
}
