/*
 * Shows one basic counter card, loaded from the database row given by database_id, and lets the
 * user change it. A tap adds or subtracts one, a long press opens an amount dialog, and the card's
 * context menu offers rename, target, theme, delete and reset. Dialogs carry database_id, and
 * BasicCounterViewFragment routes their results by that id into executeCommand or setNewTheme.
 * Each change to the count or name goes through updateData or updateName, which mutate myData,
 * save the whole row and redraw the card. database_id must be set before onActivityCreated, since
 * the row is read there.
 */
package com.fenrira.onecounter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class BasicCounterItem extends Fragment implements View.OnLongClickListener, View.OnClickListener, MenuItem.OnMenuItemClickListener
{
    /**
     * 1-based row position set by the list fragment before the card is added; it is passed to
     * dialogs and to the delete callback so results and requests map back to this card.
     */
    int database_id = 0; //0 error at start
    private final String BASIC_TAG = "BASIC_TAG";
    CircularSeekBar circularBar;
    CardView root;
    /**
     * Command strings travel to dialogs as key_command and are compared again in executeCommand;
     * RESET_COMMAND is static so the list fragment can use it without an instance.
     */
    final String ADD_COMMAND = "ADD";
    final String SUBTRACT_COMMAND = "SUBTRACT";
    final static String RESET_COMMAND = "RESET";
    final String NAME_COMMAND = "CHANGE_NAME";
    final String TARGET_COMMAND = "TARGGET";
    DataChangeDialog dataChangeDialog;
    BasicItem myData;
    /**
     * Overlay that fades in with the new total while PrimaryData fades out; setContent hides it
     * after each load.
     */
    TextView crossfade_view;
    /**
     * The platform short animation time scaled by 1.5; if the platform reports 200 ms this becomes
     * 300 ms.
     */
    int shortDuration;
    /**
     * Counts increments that are in flight during a crossfade; only the call that raises it to 1
     * starts the animations.
     */
    int num_queue=0;
    /**
     * The host activity, cast in onAttach; deletion is delegated to it.
     */
    BasicCounterActions callBack;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            callBack = (BasicCounterActions) activity;
        }
        catch (ClassCastException ex)
        {
            // Fails at attach time if the host does not implement BasicCounterActions, instead of
            // later when Delete is chosen.
            throw new ClassCastException(activity.toString()+" must implement Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Layout style from preferences: 1 standard, 2 split, 3 circle; an unset key reads as 1
        // and any other value falls back to standard.
        int style = prefs.getInt(getString(R.string.setup_key),1);
        View v;

        if (style == 1)
        {
            v = inflater.inflate(R.layout.fragment_basic_item_standard, container, false);
        }
        else if (style == 2)
        {
            v = inflater.inflate(R.layout.fragment_basic_item_split, container, false);
        }
        else if (style == 3)
        {
            v = inflater.inflate(R.layout.fragment_basic_item_circle, container, false);
        }
        else
        {
            v = inflater.inflate(R.layout.fragment_basic_item_standard, container, false);
        }


        ((CardView)v.findViewById(R.id.addButton)).setOnClickListener(this);
        ((CardView)v.findViewById(R.id.subtractButton)).setOnClickListener(this);

        ((CardView)v.findViewById(R.id.addButton)).setOnLongClickListener(this);
        ((CardView)v.findViewById(R.id.subtractButton)).setOnLongClickListener(this);

        // findViewById returns null when the inflated layout has no basic_circle_bar, so each
        // later use of circularBar checks for null.
        circularBar = (CircularSeekBar)v.findViewById(R.id.basic_circle_bar);

        shortDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        shortDuration = (int) (shortDuration * 1.5);

        // A long press on the card root opens the menu from onCreateContextMenu; the add and
        // subtract buttons have their own long-click handler, which returns true and so consumes
        // the press.
        registerForContextMenu(((CardView)v.findViewById(R.id.basic_item_root)));


        return v;
    }





    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Vibration defaults to on; any exception from the vibrator is swallowed so the tap still
        // changes the count.
        Boolean vibrate = prefs.getBoolean(getString(R.string.vibrate_key),true);

        if (vibrate)
        {
            try
            {
                Vibrator v1 = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                v1.vibrate(100);
            }
            catch(Exception e){}
        }

        if(id == R.id.addButton)
        {
            // newVal is only the text shown during the crossfade; the stored change is the delta
            // in the second argument.
            incrementAnimation(myData.getTotal()+1,1);
        }
        else if(id == R.id.subtractButton)
        {
            // A subtract tap at 0 does nothing, so tapping alone never takes the total below zero.
            if(myData.getTotal() > 0)
            {
                incrementAnimation(myData.getTotal()-1,-1);
            }
        }

    }

    @Override
    public boolean onLongClick(View v)
    {
        // A long press vibrates for 200 ms regardless of the vibrate preference that taps honour.
        try
        {
            Vibrator v1 = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            v1.vibrate(200);
        }
        catch(Exception e){}

        int id = v.getId();
        FragmentManager fragmentManager = getFragmentManager();
        Bundle bundle;

        if(id == R.id.addButton)
        {
            bundle = new Bundle();
            bundle.putString("key_title", "Add To Counter");
            bundle.putString("key_hint", "Enter Amount");
            bundle.putString("key_type", "BASIC");
            bundle.putString("key_command", ADD_COMMAND);
            bundle.putString("key_input_type", "NUMBER");
            bundle.putString("key_oldValue", "1");

            dataChangeDialog = new DataChangeDialog();
            dataChangeDialog.setArguments(bundle);
            // The dialog carries this card's row id so its result can be matched back to this
            // card.
            dataChangeDialog.setDatabase_pos(database_id);
            dataChangeDialog.show(fragmentManager,"Number_picker");
        }
        else if(id == R.id.subtractButton)
        {
            bundle = new Bundle();
            bundle.putString("key_title", "Subtract From Counter");
            bundle.putString("key_hint", "Enter Amount");
            bundle.putString("key_type", "BASIC");
            bundle.putString("key_command", SUBTRACT_COMMAND);
            bundle.putString("key_input_type", "NUMBER");
            bundle.putString("key_oldValue", "1");

            dataChangeDialog= new DataChangeDialog();
            dataChangeDialog.setArguments(bundle);
            dataChangeDialog.setDatabase_pos(database_id);
            dataChangeDialog.show(fragmentManager, "Number_picker");
        }
        // Returns true for any view, so the long press never falls through to another handler.
        return true;
    }






    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        DataBaseHelper helper = new DataBaseHelper(getActivity());
        // The row is read here rather than in onCreateView, so database_id only needs to be set
        // before the activity is created.
        myData = helper.getBasicItem(database_id);

        setContent(myData);
    }



    /**
     * Does nothing when content is null. Colours are hex strings passed to Color.parseColor, which
     * throws IllegalArgumentException on an unrecognised string. The circle part reads myData,
     * which is the object passed in by onActivityCreated.
     */
    public void setContent(BasicItem content)
    {
        if (content != null)
        {
            ImageView Iv = (ImageView)getView().findViewById(R.id.FragmentImage);
            int id = content.getIcon_id();
            Iv.setImageResource(id);
            Iv.setColorFilter(Color.parseColor(content.getColor()), PorterDuff.Mode.SRC_ATOP);


            TextView Tv = (TextView)getView().findViewById(R.id.FragmentTitle);
            Tv.setText(content.getName());
            Tv.setTextColor(Color.parseColor(content.getColor()));

            TextView total = (TextView)getView().findViewById(R.id.PrimaryData);
            total.setText("" + content.getTotal());
            total.setTextColor(Color.parseColor(content.getColor()));

            crossfade_view = (TextView)getView().findViewById(R.id.CrossFadePrimaryData);
            crossfade_view.setTextColor(Color.parseColor(content.getColor()));
            crossfade_view.setVisibility(View.GONE);

            TextView left = (TextView)getView().findViewById(R.id.SecondaryData);
            // A target of 0 means none. Otherwise, with target 10, left 3 gives "(3 LEFT)" and
            // left 0 gives "GOAL REACHED OF 10".
            if(content.getTarget() != 0)
            {
                if(content.getLeft()>0)
                {
                    left.setText("("+content.getLeft()+" LEFT)");
                }
                else
                {
                    left.setText("GOAL REACHED OF " + content.getTarget());
                }
            }
            else{
                left.setText("(NO TARGET VALUE)");
            }


            if(circularBar != null)
            {
                if(myData.getTarget()>0)
                {
                    circularBar.setMax(myData.getTarget());
                    circularBar.setProgress(myData.getTotal());
                }
                else
                {
                    // Without a target, the bar's max is left unchanged and progress is set to
                    // 100.
                    circularBar.setProgress(100);
                }

                Paint trackPaint = new Paint();
                trackPaint.setColor(Color.parseColor(myData.getColor()));
                // An alpha of 50 out of 255 turns the track into a faint version of the counter's
                // colour; getColor returns the colour with that alpha applied.
                trackPaint.setAlpha(50);

                // Pointer and halo are made transparent so only the arc is drawn.
                circularBar.setPointerColor(Color.TRANSPARENT);
                circularBar.setPointerHaloColor(Color.TRANSPARENT);
                circularBar.setLockEnabled(true);


                circularBar.setCircleProgressColor(Color.parseColor(myData.getColor()));
                circularBar.setCircleColor(trackPaint.getColor());
            }
        }


    }

    /**
     * With animation off, the delta is applied at once. Otherwise the first call in a burst
     * crossfades, and its delta is applied when the fade-out ends. Calls that arrive meanwhile
     * apply their delta immediately. Example: total 5 and two quick taps. The first sets num_queue
     * to 1 and starts fading. The second sees total 5, sets num_queue to 2, applies +1 (total 6)
     * and drops num_queue back to 1. When the fade ends, +1 gives 7 and num_queue returns to 0.
     */
    public void incrementAnimation(final int newVal, final int add)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Boolean animate = prefs.getBoolean(getActivity().getResources().getString(R.string.animation_key),true);

        if (!animate)
        {
            updateData(add);
        }
        else
        {
            num_queue++;
            // The overlay is reset to transparent on every call, including calls made while a fade
            // is already running.
            crossfade_view.setAlpha(0f);
            crossfade_view.setText("" + newVal);
            final TextView primary_data = (TextView) getView().findViewById(R.id.PrimaryData);

            if (num_queue == 1)
            {
                crossfade_view.setVisibility(View.VISIBLE);
                crossfade_view.animate()
                        .alpha(1f)
                        .setDuration(shortDuration)
                        .setListener(null);
            }
            if (num_queue == 1)
            {
                primary_data.animate()
                        .alpha(0f)
                        .setDuration(shortDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                crossfade_view.setVisibility(View.GONE);
                                num_queue--;
                                // PrimaryData becomes opaque again in the same callback where
                                // updateData writes the new total into it.
                                primary_data.setAlpha(1f);

                                updateData(add);
                            }
                        });
            }
            else
            {
                updateData(add);
                num_queue--;
            }
        }
    }


    /**
     * Saves the whole row with the new name, then updates only the title view.
     */
    public void updateName(String newName)
    {
        DataBaseHelper helper = new DataBaseHelper(getActivity());
        myData.setName(newName);
        helper.saveBasicRow(myData,database_id);

        TextView name = (TextView) getView().findViewById(R.id.FragmentTitle);
        name.setText(newName);
    }

    /**
     * add is a delta and may be negative. BasicItem.addAmount applies it, the full row is saved,
     * then the total, the bar (only when a target exists) and the secondary text are redrawn.
     */
    public void updateData(int add)
    {
        myData.addAmount(add);
        DataBaseHelper helper = new DataBaseHelper(getActivity());
        helper.saveBasicRow(myData,database_id);

        TextView total = (TextView) getView().findViewById(R.id.PrimaryData);
        total.setText(""+myData.getTotal());


        TextView left = (TextView) getView().findViewById(R.id.SecondaryData);

        if(myData.getTarget()>0 && circularBar != null)
        {
            circularBar.setProgress(myData.getTotal());

        }
        if (myData.getTarget() != 0) {
            if (myData.getLeft() > 0) {
                left.setText("(" + myData.getLeft() + " LEFT)");
            } else {
                left.setText("GOAL REACHED OF " + myData.getTarget());
            }
        } else {
            left.setText("(NO TARGET VALUE)");
        }
    }

    /**
     * data is the dialog's text. ADD, SUBTRACT and the target command parse it with
     * Integer.parseInt, which throws NumberFormatException for null or non-numeric text. RESET
     * never reads data.
     */
    public void executeCommand(@Nullable String data,String command)
    {
        DisplayMessage dm = new DisplayMessage(getActivity());

        if (command.equals(ADD_COMMAND))
        {
            int amount = Integer.parseInt(data);
            incrementAnimation(myData.getTotal() + amount,amount);
        }
        else if (command.equals(SUBTRACT_COMMAND))
        {
            int amount = Integer.parseInt(data);

            // The displayed value is clamped at 0 while the full amount goes out as the delta:
            // total 3 minus 5 shows 0 and passes -5.
            if (myData.getTotal() - amount >= 0)
            {
                incrementAnimation(myData.getTotal() - amount, -amount);
            }
            else {
                incrementAnimation(0, -amount);
            }

        }
        else if (command.equals(RESET_COMMAND))
        {
            // Reset adds the negated total (7 becomes 7 + -7 = 0). It skips the animation and
            // reuses the save-and-redraw path.
            updateData(myData.getTotal()*-1);
            dm.display(myData.getName() + " has been reset to 0");
        }
        else if (command.equals(NAME_COMMAND))
        {
            String oldName = myData.getName();
            updateName(data);
            dm.display(oldName + " has been renamed to " + myData.getName());
        }
        else if(command.equals(TARGET_COMMAND))
        {
            // The total is zeroed and left is set to the new target, then updateData re-adds the
            // old total, which also saves and redraws. Example: total 4, new target 10 gives total
            // 0, left 10, then +4.
            int oldTotal = myData.getTotal();
            int newTarget = Integer.parseInt(data);

            myData.setTotal(0);
            myData.setLeft(newTarget);
            updateData(oldTotal);


            // The bar is rescaled to the new target; without a positive target it shows a full 100
            // of 100.
            if(newTarget>0)
            {
                if (circularBar != null)
                {
                    circularBar.setMax(newTarget);
                    circularBar.setProgress(myData.getTotal());
                }
            }
            else if (circularBar != null)
            {
                circularBar.setMax(100);
                circularBar.setProgress(100);
            }

            dm.display(myData.getName() + " has a new target value of " + myData.getTarget());
        }
    }

    /**
     * Removes only this card's row and returns the helper's result; removing the card and
     * renumbering are left to the caller.
     */
    public boolean deleteThis()
    {
        DataBaseHelper helper = new DataBaseHelper(getActivity());
        return helper.deleteBasicTableRow(database_id);
    }

    public String getColor()
    {
        return myData.getColor();
    }

    public String getColorName()
    {
        // Maps the stored colour to its display name through its index in Colors.
        return Colors.colorNames[Colors.getColorIndex(getColor())];
    }

    public String getDataName()
    {
        return myData.getName();
    }

    public void setNewTheme(String color)
    {
        // The old colour is captured before it is overwritten so the message can name both
        // colours.
        String oldColor = myData.getColor();
        myData.setColor(color);

        ImageView Iv = (ImageView)getView().findViewById(R.id.FragmentImage);
        Iv.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);

        TextView prim = (TextView)getView().findViewById(R.id.PrimaryData);
        prim.setTextColor(Color.parseColor(color));

        TextView title = (TextView)getView().findViewById(R.id.FragmentTitle);
        title.setTextColor(Color.parseColor(color));

        Paint trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor(color));
        trackPaint.setAlpha(50);
        if (circularBar != null)
        {
            circularBar.setCircleProgressColor(Color.parseColor(color));
            circularBar.setCircleColor(trackPaint.getColor());
        }

        // The row is saved after the views are recoloured, so a parse failure on the colour stops
        // the method before the save.
        DataBaseHelper helper = new DataBaseHelper(getActivity());
        helper.saveBasicRow(myData, database_id);

        DisplayMessage dm = new DisplayMessage(getActivity());
        dm.display("Theme of " + myData.getName() + " has changed from " + Colors.colorNames[Colors.getColorIndex(oldColor)] + " to " + Colors.colorNames[Colors.getColorIndex(color)]);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("More Options");
        // Every item shares group 0 and the view id, so onMenuItemClick tells them apart by title;
        // the titles here must match the strings compared there.
        menu.add(0, v.getId(), 0, "Edit Name").setOnMenuItemClickListener(this);
        menu.add(0, v.getId(), 0, "Change Target Number").setOnMenuItemClickListener(this);
        menu.add(0, v.getId(), 0, "Change Theme").setOnMenuItemClickListener(this);
        menu.add(0, v.getId(), 0, "Delete").setOnMenuItemClickListener(this);
        menu.add(0, v.getId(), 0, "Reset").setOnMenuItemClickListener(this);
    }



    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        FragmentManager manager = getFragmentManager();
        Bundle bundle;
        if (item.getTitle().equals("Edit Name"))
        {
            bundle = new Bundle();
            bundle.putString("key_title", "Change Name");
            bundle.putString("key_hint", "Enter New Name");
            bundle.putString("key_type", "BASIC");
            bundle.putString("key_command", NAME_COMMAND);
            bundle.putString("key_input_type", "NULL");
            bundle.putString("key_oldValue", myData.getName());

            DataChangeDialog dataChangeDialog = new DataChangeDialog();
            dataChangeDialog.setArguments(bundle);
            dataChangeDialog.setDatabase_pos(database_id);
            dataChangeDialog.show(manager, "Number_picker");
        }
        else if(item.getTitle().equals("Delete"))
        {
            // Deletion is handed to the host activity with this card's row id.
            callBack.deleteBasicCounter(database_id);
        }
        else if(item.getTitle().equals("Change Target Number"))
        {
            bundle = new Bundle();
            bundle.putString("key_title", "Change Target Value");
            bundle.putString("key_hint", "Enter New Amount");
            bundle.putString("key_type", "BASIC");
            bundle.putString("key_command", TARGET_COMMAND);
            bundle.putString("key_input_type", "NUMBER");
            bundle.putString("key_oldValue", "" + myData.getTarget());

            DataChangeDialog dataChangeDialog = new DataChangeDialog();
            dataChangeDialog.setArguments(bundle);
            dataChangeDialog.setDatabase_pos(database_id);
            dataChangeDialog.show(manager, "Number_picker");
        }
        else if(item.getTitle().equals("Reset"))
        {
            // Reset runs at once, with no dialog.
            executeCommand(null,RESET_COMMAND);
        }
        else if (item.getTitle().equals("Change Theme"))
        {
            bundle = new Bundle();
            // The picker gets the current colour and its name; its result returns through
            // database_id to setNewTheme.
            bundle.putString("key_color", getColor());
            bundle.putString("key_color_name",getColorName());
            bundle.putString("key_type","BASIC");

            ColorPickerFragment c = new ColorPickerFragment();
            c.setDatabase_id(database_id);
            c.setArguments(bundle);
            c.show(manager,"Color Picker");

        }
        else
        {
            // Unmatched titles return false so the menu system can pass the click on.
            return false;
        }
        return true;
    }


    /**
     * Must be implemented by the host activity; deleteBasicCounter receives the card's 1-based row
     * position.
     */
    public interface BasicCounterActions
    {
        public void deleteBasicCounter(int position);
    }
}
