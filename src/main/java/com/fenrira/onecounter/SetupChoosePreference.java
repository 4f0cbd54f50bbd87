/*
 * Offers a choice among three radio buttons in a preference dialog and stores it as an int from 1
 * to 3. The value field holds the current choice: onSetInitialValue loads it, onBindDialogView
 * checks the matching button, and onDialogClosed reads the buttons back and persists them only
 * when the dialog closes with OK.
 */
package com.fenrira.onecounter;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

public class SetupChoosePreference extends DialogPreference {

    RadioButton standard, split, circle;
    int value = 1;

    public SetupChoosePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.preference_setup);

        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

        setDialogIcon(null);
    }

    /**
     * This only works after onBindDialogView has found the buttons. If none is checked, it falls
     * back to 1.
     */
    public int getSelectedValue() {
        if (standard.isChecked()) {
            return 1;
        } else if (split.isChecked()) {
            return 2;
        } else if (circle.isChecked()) {
            return 3;
        }

        return 1;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        standard = (RadioButton) view.findViewById(R.id.setup_preference_standard);
        split = (RadioButton) view.findViewById(R.id.setup_preference_split);
        circle = (RadioButton) view.findViewById(R.id.setup_preference_circle);

        // A value outside 1 to 3 leaves every button unchecked.
        if (value == 1) {
            standard.setChecked(true);
        } else if (value == 2) {
            split.setChecked(true);
        } else if (value == 3) {
            circle.setChecked(true);
        }
    }


    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            value = getSelectedValue();
            persistInt(value);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return super.onGetDefaultValue(a, index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // 1 is returned when nothing has been persisted yet.
            value = getPersistedInt(1);
        } else {
            // The default is stored, but value keeps its initial 1 here even when the default
            // differs.
            persistInt((Integer) defaultValue);
        }
    }
}
