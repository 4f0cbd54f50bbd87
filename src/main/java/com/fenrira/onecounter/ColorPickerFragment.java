/*
 * Shows a dialog with a grid of colour swatches, lets the user move a check mark between them, and
 * reports the chosen colour code back to the hosting activity. The host must implement
 * ColorPickListener, which onAttach checks. The arguments must hold "key_color", "key_color_name"
 * and "key_type" before onActivityCreated builds the grid. On save, the id set through
 * setDatabase_id is passed back together with the colour code and the "key_type" value.
 */
package com.fenrira.onecounter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ColorPickerFragment extends DialogFragment implements View.OnClickListener
{
    private final int NUM_ROWS = 5; // num of rows of colors displayed in dialog
    private final int NUM_COLS = 4; // num of columns of colors
    /**
     * Host activity, set in onAttach; it receives the saved choice through onColorSave.
     */
    ColorPickListener callBack;
    /**
     * One swatch per index into Colors.colorCodes; each button's view id equals its index, which
     * onClick uses to find the chosen swatch.
     */
    ImageButton[] buttons = new ImageButton[18];
    /**
     * Index of the swatch that currently shows the check mark.
     */
    int selectedIndex = 0; //color selected (initially)
    TableLayout table;
    TextView themeTitle;



    long database_id;
    private final byte BUTTON_HEIGHT = 50; // height of each color button in dp

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Fails as soon as the dialog attaches, with a clearer message, if the host does not
        // implement ColorPickListener.
        try {callBack = (ColorPickListener) activity;}
        catch (ClassCastException cce){throw new ClassCastException(activity.toString()+" must implement Listener");}
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_color_pick, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Restores the id stored by onSaveInstanceState, so a recreated dialog saves to the same
        // record.
        if (savedInstanceState != null) database_id = savedInstanceState.getLong("database_id");

        //initialize buttons
        ((Button)getView().findViewById(R.id.colorPickerSave)).setOnClickListener(this);
        ((Button)getView().findViewById(R.id.colorPickerCancel)).setOnClickListener(this);
        table = (TableLayout) getView().findViewById(R.id.colorTableLayout);
        getDialog().setTitle("Choose Color");

        ////////////////////////////////////////////////////////////////////////////////////////////
        // adds 5 rows to the table layout
        TableRow[] row = new TableRow[NUM_ROWS];
        for (int i = 0; i<NUM_ROWS;i++)
        {
            row[i] = new TableRow(getActivity());
            table.addView(row[i]);
        }


        //add buttons to the table layout
        int counter = -1; // used to keep track of current row
        // Converts dp to pixels with the screen density; at density 2.0, the 50 dp button becomes
        // 100 px and the 5 dp margin becomes 10 px.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_HEIGHT, getResources().getDisplayMetrics()); //size of a button in px
        float margin_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,getResources().getDisplayMetrics()); //margin of button in px

        //set params for buttons
        final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        // The fixed square size replaces the wrap_content values, and all buttons share this one
        // params object.
        layoutParams.width = (int) size;
        layoutParams.height = (int) size;
        layoutParams.setMargins((int)margin_px,(int)margin_px,(int)margin_px,(int)margin_px);

        // The 18 swatches spread over 4 columns fill the rows as indices 0-3, 4-7, 8-11 and 12-15,
        // with 16 and 17 in the fifth row, so five rows are enough.
        for(int i=0; i<18; i++)
        {
            // counter starts at -1, so the first pass (i = 0) moves it onto row 0.
            if (i%NUM_COLS == 0) {counter++;} //move to next row every 4 columns

            buttons[i] = new ImageButton(getActivity());
            buttons[i].setBackgroundResource(R.drawable.theme_icon);
            buttons[i].setLayoutParams(layoutParams);
            // ADD mode blends the swatch colour onto the theme_icon background to tint it.
            buttons[i].getBackground().setColorFilter(Color.parseColor(Colors.colorCodes[i]),PorterDuff.Mode.ADD);
            buttons[i].setId(i);
            buttons[i].setOnClickListener(this);
            row[counter].addView(buttons[i]);
        }
        themeTitle = (TextView)getView().findViewById(R.id.colorPickerTitle);
        // The check mark starts on the swatch that matches the colour passed in the arguments.
        selectedIndex = Colors.getColorIndex(getArguments().getString("key_color"));
        String color = getArguments().getString("key_color");
        themeTitle.setText("("+getArguments().getString("key_color_name")+")");
        themeTitle.setTextColor(Color.parseColor(color));
        buttons[selectedIndex].setImageResource(R.drawable.ic_check_white_24dp);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Save and cancel are checked first, and any other clicked view is handled as a colour
        // button.
        if (id == R.id.colorPickerCancel)
        {
            dismiss();
        }
        else if(id == R.id.colorPickerSave)
        {
            // database_id is 0 unless setDatabase_id was called before the dialog was shown.
            callBack.onColorSave(database_id, Colors.colorCodes[selectedIndex],getArguments().getString("key_type"));
            dismiss();
        }
        else // user selected new color, change accordingly
        {
            ImageButton b = (ImageButton)v;
            // Clears the old check mark before selectedIndex moves, so only one swatch shows it.
            buttons[selectedIndex].setImageResource(android.R.color.transparent);
            // Works because each button's view id was set to its array index when the grid was
            // built.
            selectedIndex = b.getId();
            buttons[selectedIndex].setImageResource(R.drawable.ic_check_white_24dp);
            themeTitle.setText("("+Colors.colorNames[selectedIndex]+")");
            themeTitle.setTextColor(Color.parseColor(Colors.colorCodes[selectedIndex]));
        }
    }

    public void setDatabase_id(long id)
    {
        database_id = id;
    }

    // Keeps the id when the dialog is recreated, e.g. on rotation.
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putLong("database_id", database_id);
    }

    /**
     * Implemented by the host activity; type repeats the "key_type" argument so the host can tell
     * where the colour belongs.
     */
    public interface ColorPickListener
    {
        public void onColorSave(long database_id, String color, String type);
    }
}
