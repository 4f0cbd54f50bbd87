/*
 * Hosts one AdvancedCounterItem card fragment per row counted in the advanced database table,
 * stacking them inside advancedViewRoot and keeping them in the counters list, whose positions are
 * the list ids each card is given. onActivityCreated builds the cards once per fragment instance,
 * and updateStyle tears them down and rebuilds them from the same count. Dialog callbacks, the
 * global reset and the time refresh reach a card by its list position. deleteCounter removes a
 * card and then calls reIndex, so list ids and data foreign keys again match positions 0 to n-1.
 * The filler label is hidden when rows exist and shown again when the last card is deleted.
 */
package com.fenrira.onecounter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class AdvancedCounterViewFragment extends Fragment
{
    /**
     * Cards in display order; index i holds the card whose list id is i, and the callbacks below
     * rely on that to find their target.
     */
    ArrayList<AdvancedCounterItem> counters;
    TextView filler;

    Boolean already_created = false; // boolean to signify if the views have already been created

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_advanced_tab, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // One transaction gathers the removals and additions and is committed at the end, even
        // when nothing was queued.
        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragMan.beginTransaction();

        DataBaseHelper helper = new DataBaseHelper(getActivity());
        int length = helper.getAdvancedTableCount();

        filler = (TextView) getView().findViewById(R.id.advanced_filler_label);
        // With rows present the placeholder label is hidden; with zero rows it keeps whatever
        // visibility the layout gives it.
        if(length > 0)
            filler.setVisibility(View.GONE);

        if(!already_created)
        {
            counters = new ArrayList<>();
            // Cards restored with a recreated activity have lost their list ids; fresh ones
            // replace them.
            for (Fragment f : fragMan.getFragments()) if (f instanceof AdvancedCounterItem) fragmentTransaction.remove(f);
            // Each card gets only its position as list id; its counter data is not set here.
            for(int i = 0; i < length; i++)
            {
                counters.add(i, new AdvancedCounterItem());
                counters.get(i).setList_id(i);
                fragmentTransaction.add(R.id.advancedViewRoot, counters.get(i));
            }
            already_created = true;
        }
        fragmentTransaction.commit();
    }

    /**
     * Called from outside to refresh time-based cards; it does nothing before the first build,
     * while counters is still null, and only cards reporting a time interval are updated.
     */
    public void updateCounterTimeData()
    {
        if(counters != null) {
            for (AdvancedCounterItem c : counters) {
                if (c.hasTimeInterval())
                    c.updateTimeData();
            }
        }
    }

    /**
     * list_position must be a valid index into counters, otherwise get throws.
     */
    public void onDataChangeDialogPressed(int list_position, String data, String command)
    {
        counters.get(list_position).executeCommand(data, command);
    }

    public void onColorPickerDialogSave(int list_position, String color)
    {
        counters.get(list_position).setNewTheme(color);
    }

    /**
     * Asks for confirmation first, and nothing changes on CANCEL. The name is read now for the
     * message, while counters is read again by index when DELETE is pressed.
     */
    public void deleteCounter(final int list_id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete Counter");
        builder.setMessage("Are you sure you want to delete " + counters.get(list_id).getDataName() + " permanently?");
        builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String name = counters.get(list_id).getDataName();
                // Data is deleted through the card before its fragment is removed and before the
                // list shrinks, while list_id still points at it.
                counters.get(list_id).deleteThis();

                DisplayMessage dm = new DisplayMessage(getActivity());

                FragmentManager fragMan = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragMan.beginTransaction();
                fragmentTransaction.remove(counters.get(list_id));
                // commitAllowingStateLoss lets the removal go through even if the activity state
                // is already saved, and executePendingTransactions applies it at once, before the
                // list entry is dropped.
                fragmentTransaction.commitAllowingStateLoss();
                fragMan.executePendingTransactions();

                counters.remove(list_id);
                // Removing index k shifts the later cards down by one, so they are renumbered; for
                // example, deleting 1 from ids [0,1,2] leaves two cards relabelled 0 and 1.
                reIndex();

                if (counters.size() == 0)
                    filler.setVisibility(View.VISIBLE);

                dm.display(name + " has been deleted.");
            }
        });
        builder.setNegativeButton("CANCEL", null);
        builder.show();
    }

    /**
     * Keeps each card's list id and its data's foreign key equal to its position; this must run
     * after any removal from counters.
     */
    public void reIndex()
    {
        for(int i = 0; i < counters.size(); i++)
        {
            counters.get(i).setList_id(i);
            counters.get(i).myData.setForeign_key(i);
        }
    }

    /**
     * Sends the reset command with no data to every card; does nothing before the cards are built.
     */
    public void resetAll()
    {
        if(counters != null)
        {
            for(AdvancedCounterItem c : counters)
                c.executeCommand(null, AdvancedCounterItem.RESET_COMMAND);
        }
    }

    /**
     * Replaces every card with a fresh instance, using the table count as the number of cards, so
     * counters must already hold at least that many entries. With zero rows nothing is removed,
     * added or committed.
     */
    public void updateStyle()
    {
        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragMan.beginTransaction();
        DataBaseHelper helper = new DataBaseHelper(getActivity());
        int numChildren = helper.getAdvancedTableCount();

        if(numChildren > 0)
        {
            for (int i = 0; i < numChildren; i++)
                fragmentTransaction.remove(counters.get(i));

            counters.clear();

            for(int i = 0; i < numChildren; i++)
            {
                counters.add(i, new AdvancedCounterItem());
                counters.get(i).setList_id(i);
            }

            for(int i = 0; i < numChildren; i++)
                fragmentTransaction.add(R.id.advancedViewRoot, counters.get(i));

            fragmentTransaction.commit();
        }
    }
}
