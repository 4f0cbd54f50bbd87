/*
 * Edits one value in a dialog and passes the result to the host activity through
 * DataChangeListener. The title, hint, old value, input type, type and command all come from the
 * fragment arguments, which must be set before onActivityCreated runs. The caller supplies
 * database_pos through setDatabase_pos, and it is restored from saved state after recreation. On
 * SAVE, non-empty trimmed text is sent back together with database_pos, type and command; any
 * other button only closes the dialog.
 */
package com.fenrira.onecounter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class DataChangeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * This is assigned in onAttach and holds the host activity that receives the saved value.
     */
    DataChangeListener callBack;
    /**
     * The dialog never changes this value; it hands it back unchanged in onDataChangeSave.
     */
    long database_pos;

    public DataChangeDialog() {
    }

    public interface DataChangeListener {
        void onDataChangeSave(long database_pos, String input, String type, String command);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails when the host does not implement DataChangeListener, and the
            // exception is rethrown with a message naming the activity.
            callBack = (DataChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_change, container, false);
    }

    public void setDatabase_pos(long database_pos) {
        this.database_pos = database_pos;
    }

    // Keeps the position when the dialog is recreated, e.g. on rotation.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("database_pos", database_pos);
    }

    @Override
    public void onClick(View v) {
        Button button_view = (Button) v;
        EditText et = (EditText) getView().findViewById(R.id.contentInput);
        boolean close = false;

        // The save button is recognised by its label text, so any other label, including a renamed
        // save button, makes the click act as cancel.
        if (button_view.getText().equals("SAVE")) {
            // Emptiness is checked after trimming, so input of only spaces counts as empty.
            if (!et.getText().toString().trim().equals("")) {
                callBack.onDataChangeSave(database_pos, et.getText().toString().trim(),
                        getArguments().getString("key_type"), getArguments().getString("key_command"));
                close = true;
            } else {
                new DisplayMessage(getActivity()).display("Please enter something!");
            }
        } else {
            close = true;
        }

        // The soft keyboard shown in onActivityCreated is hidden before dismiss, so it does not
        // stay open over the activity.
        if (close) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the saved position replaces the field. Otherwise the value given to
        // setDatabase_pos is kept.
        if (savedInstanceState != null) database_pos = savedInstanceState.getLong("database_pos");
        EditText et = (EditText) getView().findViewById(R.id.contentInput);

        String hint_extra = "";

        // key_type must be present, because equals is called on it directly.
        if (getArguments().getString("key_type").equals("ADVANCED")) {
            String affix = getArguments().getString("key_affix");
            // The units suffix is added only for advanced items whose affix is set and is not "No
            // Units". For example, hint "Weight" with units "kg" becomes "Weight (kg)".
            if (affix != null && !affix.equals("No Units")) {
                hint_extra = " (" + getArguments().getString("key_units") + ")";
            }
        }

        String oldValue = getArguments().getString("key_oldValue");

        if (oldValue == null)
            oldValue = "";
        et.setText(oldValue);
        // Selecting the old value means the first keystroke replaces it.
        et.selectAll();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard as soon as the dialog appears.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        getDialog().setTitle(getArguments().getString("key_title"));
        et.setHint(getArguments().getString("key_hint") + hint_extra);

        getView().findViewById(R.id.data_change_save).setOnClickListener(this);
        getView().findViewById(R.id.data_change_cancel).setOnClickListener(this);

        // key_input_type must be present. Values other than NUMBER and DECIMALS keep the layout's
        // input type.
        String input = getArguments().getString("key_input_type");

        if (input.equals("NUMBER")) {
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Nine digits always fit the int that the amount is parsed into.
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        } else if (input.equals("DECIMALS")) {
            // The decimal flag only takes effect combined with the number class, which is why both
            // are set.
            et.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }

    }
}
