/*
 * Shows a grid of drawable icons found by reflection on R.drawable and reports the chosen one to
 * the host activity through onIconClickListener. getAllIds collects the ids of drawables whose
 * names start with a whitelisted prefix. onActivityCreated builds NUM_ROWS table rows and fills
 * them NUM_COLS at a time with ImageButtons whose view id is set to the drawable id, so onClick
 * can pass that id straight to setIcon. Two labels instead open web pages whose URLs come from
 * string resources. Picking an icon does not dismiss the dialog here.
 */
package com.fenrira.onecounter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class IconPickerFragment extends DialogFragment implements View.OnClickListener {

    /**
     * At least NUM_ICONS matching drawables must exist, or ids[i] runs past the array. NUM_ROWS
     * must be at least 30 / 4 rounded up, which is 8, so that row[counter] exists.
     */
    private final int NUM_ICONS = 30;
    private final int NUM_ROWS = 8;
    private final int NUM_COLS = 4;

    /**
     * Drawable names are compared on their first four characters, so each prefix must be exactly
     * four characters long to match.
     */
    private final String[] whiteListedPrefix = new String[]{"icon"};

    private ImageButton[] buttons = new ImageButton[NUM_ICONS];
    TableLayout table;

    private onIconClickListener callBack;

    public interface onIconClickListener {
        void setIcon(int id);
    }

    public IconPickerFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            callBack = (onIconClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onIconClickListener");
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The two labels are matched by id first. Every other click is treated as an icon button.
        if (id == R.id.dialog_fragment_author_label) {
            String url = getString(R.string.dialog_fragment_author_url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else if (id == R.id.dialog_fragment_site_label) {
            String url = getString(R.string.dialog_fragment_site_url);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else {
            ImageButton ib = (ImageButton) v;
            // The view id was set to the drawable resource id, so the host receives the drawable
            // to use.
            callBack.setIcon(ib.getId());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Choose Icon");
        return inflater.inflate(R.layout.fragment_icon_picker, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        int i;

        table = (TableLayout) getView().findViewById(R.id.tableLayout);
        TableRow row[] = new TableRow[NUM_ROWS];

        getView().findViewById(R.id.dialog_fragment_author_label).setOnClickListener(this);
        getView().findViewById(R.id.dialog_fragment_site_label).setOnClickListener(this);

        for (i = 0; i < NUM_ROWS; i++) {
            row[i] = new TableRow(getActivity());
            table.addView(row[i]);
        }

        // counter starts at -1 so that icon 0 raises it to row 0. Icons 0 to 3 go in row 0, 4 to 7
        // in row 1, and 28 and 29 in row 7.
        int counter = -1;
        Integer[] ids = getAllIds();
        float size_dp = 48;
        float margin_dp = 10;
        // This converts dp to pixels for the current density; for example, 48 dp at density 2.0
        // becomes 96 px.
        float size_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size_dp, getResources().getDisplayMetrics());
        float margin_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_dp, getResources().getDisplayMetrics());

        // One LayoutParams instance is shared by every button, so all buttons get the same size
        // and margins.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        lp.width = (int) size_px;
        lp.height = (int) size_px;
        lp.setMargins((int) margin_px, (int) margin_px, (int) margin_px, (int) margin_px);

        for (i = 0; i < NUM_ICONS; i++) {
            if (i % NUM_COLS == 0) {
                counter++;
            }

            buttons[i] = new ImageButton(getActivity());
            buttons[i].setLayoutParams(lp);
            buttons[i].setBackgroundResource(ids[i]);
            buttons[i].setOnClickListener(this);
            buttons[i].setId(ids[i]);
            row[counter].addView(buttons[i]);
        }

        // The base call comes after the grid is built.
        super.onActivityCreated(savedInstanceState);
    }

    // Collects the ids of all drawables whose names start with a whitelisted prefix
    private Integer[] getAllIds() {
        // Class.getFields returns the public fields in no guaranteed order, so the icon order in
        // the grid is not fixed by this code.
        Field[] fields = R.drawable.class.getFields();
        List<Integer> ids = new ArrayList<>();

        int i, count;
        for (count = 0; count < fields.length; count++) {
            boolean isWhiteListed = false;

            for (i = 0; i < whiteListedPrefix.length; i++) {
                // Every drawable name must have at least four characters, because substring(0, 4)
                // throws on shorter names.
                if (fields[count].getName().substring(0, 4).equals(whiteListedPrefix[i])) {
                    isWhiteListed = true;
                    break;
                }
            }

            if (!isWhiteListed)
                continue;

            try {
                // The resource ids are static fields, so the object argument is ignored. A field
                // that cannot be read as an int is skipped.
                ids.add(fields[count].getInt(fields[count]));
            } catch (Exception e) {
                continue;
            }

        }
        Integer[] id_array = new Integer[ids.size()];
        return ids.toArray(id_array);
    }
}
