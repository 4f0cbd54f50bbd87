/*
 * A settings dialog preference that picks a reset time on three wheels (hour 1 to 12, minute,
 * AM/PM) and stores it as one int, hours * 100 + minutes in 24-hour form. onSetInitialValue loads
 * the stored int into value, onBindDialogView builds the wheels and fills them through setValues,
 * and onDialogClosed turns the picks back into the int and persists it, only when OK is pressed.
 */
package com.fenrira.onecounter;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

public class TimeChoosePreference extends DialogPreference
{
    /**
     * Assigned only in onBindDialogView, so setValues and onDialogClosed need the dialog view
     * bound first.
     */
    NumberPicker hour_np, minute_np, am_pm;
    /**
     * -1 means no stored time was read, so binding falls back to DEFAULT_VALUE (2330, 11:30 p.m.).
     */
    private int value = -1;
    private int DEFAULT_VALUE = 2330;

    private String TIME_PREFERENCE_TAG = "time_preference_tag";
    private String[] am_pm_labels = {"AM", "PM"};


    public TimeChoosePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setDialogLayoutResource(R.layout.preference_hour_choose);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);

        hour_np = (NumberPicker) view.findViewById(R.id.hour_preference_hour_picker);
        hour_np.setMaxValue(12);
        hour_np.setMinValue(1);

        minute_np = (NumberPicker) view.findViewById(R.id.hour_preference_minute_picker);
        minute_np.setMaxValue(59);
        minute_np.setMinValue(0);

        am_pm = (NumberPicker) view.findViewById(R.id.hour_preference_am_picker);
        am_pm.setMaxValue(1);
        am_pm.setMinValue(0);
        am_pm.setDisplayedValues(am_pm_labels);

        if (value == -1) setValues(DEFAULT_VALUE);
        else setValues(value);
    }

    /**
     * Sets the pickers from a time stored as hours * 100 + minutes in 24-hour form,
     * so 5:00 p.m. is 1700.
     *
     * @param time the stored time
     */
    public void setValues(int time)
    {
        // Hour 0 from 00xx or 12xx becomes 12 two lines down: 0030 shows 12:30 AM, 1230 shows
        // 12:30 PM.
        hour_np.setValue((time - time % 100) / 100 % 12);
        minute_np.setValue(time % 100);

        if (hour_np.getValue() == 0) hour_np.setValue(12);

        if (time >= 1200) am_pm.setValue(1);
        else am_pm.setValue(0);

    }


    @Override
    protected void onDialogClosed(boolean positiveResult)
    {   // Store time as hours * 100 + minutes in 24-hour form, 0 to 2359
        if (!positiveResult) return;

        value = hour_np.getValue() * 100 + minute_np.getValue();
        if (am_pm.getValue() == 1) value += 1200;

        // Folds the 12 o'clock cases: 12:30 AM gives 1230, minus 1200 is 30; 12:30 PM gives 2430,
        // minus 1200 is 1230.
        if(value/100 == 12 || value/100 == 24) value -= 1200;

        DisplayMessage dm = new DisplayMessage(getContext());

        // Shows the 12-hour picks with the minute padded to two digits, so 7:05 PM.
        dm.display("Reset Time has been set to "+hour_np.getValue()+":"+String.format("%02d", minute_np.getValue())+" "+am_pm_labels[am_pm.getValue()]+".");

        persistInt(value);
    }



    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        if (restorePersistedValue) value = getPersistedInt(DEFAULT_VALUE);
        else
        {
            persistInt((Integer) defaultValue);
        }
    }

    // Reads the default value given in the preference's XML
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        return a.getInteger(index, DEFAULT_VALUE);
    }

}
