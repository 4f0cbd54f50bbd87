/*
 * Holds the tab of basic counters. It creates one BasicCounterItem per database row, giving the
 * card at list index i the row id i+1. Dialog results and delete requests arrive with a 1-based
 * position and are sent to counters at position-1. That lookup relies on ids staying contiguous,
 * which deleteCounter keeps by rewriting the table and renumbering the cards. already_created
 * stops onActivityCreated from adding the cards twice until onDetach clears it.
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

public class BasicCounterViewFragment extends Fragment
{
    /**
     * Index i holds the card whose database_id is i+1; stays null when no rows exist at creation.
     */
    ArrayList<BasicCounterItem> counters;
    long numChildren;
    boolean already_created = false;
    TextView filler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_basic_tab, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragMan.beginTransaction();

        DataBaseHelper helper = new DataBaseHelper(getActivity());

        filler = (TextView)getView().findViewById(R.id.basic_filler_label);

        DataBaseHelper dbHelper = new DataBaseHelper(getActivity());
        numChildren = dbHelper.getBasicTableCount();
        // The filler label is hidden here when rows exist and shown again by deleteCounter after
        // the last card is removed.
        if(numChildren>0)
        {
            filler.setVisibility(View.GONE);
        }

        if (!already_created)
        {
            // Cards restored with a recreated activity have lost their row ids; fresh ones
            // replace them.
            for (Fragment f : fragMan.getFragments()) if (f instanceof BasicCounterItem) fragmentTransaction.remove(f);
            if (numChildren > 0)
            {

                counters = new ArrayList<>();

                // Each card gets row id i+1 before it is added, so its own onActivityCreated reads
                // the matching row.
                for (int i = 0; i < helper.getBasicTableCount(); i++) {
                    counters.add(i, new BasicCounterItem());
                    counters.get(i).database_id = i+1;

                    fragmentTransaction.add(R.id.rootLayout, counters.get(i));
                }

            }
            already_created = true;
        }

        // Commits even when nothing was added, since the transaction may carry the removals.
        fragmentTransaction.commit();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }



    public void onDataChangeDialogPressed(long position, String data, String command)
    {
        // position is the 1-based row id; position 3 reads counters.get(2).
        BasicCounterItem b = counters.get((int)position-1);
        b.executeCommand(data,command);
    }

    public void onColorPickerDialogSave(long position, String color)
    {
        BasicCounterItem b = counters.get((int)position-1);
        b.setNewTheme(color);
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        already_created = false;
    }

    public void deleteCounter(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete Counter");
        builder.setMessage("Are you sure you want to delete " + counters.get(position-1).getDataName() + " permanently?");
        builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The name is read before deletion so the message can still show it.
                String name = counters.get(position-1).getDataName();
                boolean success = counters.get(position-1).deleteThis();

                DisplayMessage dm = new DisplayMessage(getActivity());

                if (success)
                {
                    dm.display(name + " has been deleted");
                }
                else
                {
                    dm.display("Something went wrong");
                }

                FragmentManager fragMan = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragMan.beginTransaction();
                fragmentTransaction.remove(counters.get(position-1));
                fragmentTransaction.commit();

                // Removing from the list shifts every later card down by one index, which the
                // renumbering below matches.
                counters.remove(position-1);

                DataBaseHelper helper=new DataBaseHelper(getActivity());

                // Rewrite the table so that row ids stay contiguous after the removal
                helper.deleteAllBasicRows();
                for (int i=0;i<counters.size();i++)
                {
                    // Cards keep their loaded data and are reinserted in list order; after
                    // deleting the second of three, the former third card gets database_id 2.
                    helper.insertBasicItem(counters.get(i).myData);
                    counters.get(i).database_id = i+1;
                }

                if (counters.size()==0)
                {
                    filler.setVisibility(View.VISIBLE);
                }



            }
        });
        builder.setNegativeButton("CANCEL",null);

        builder.show();



    }

    public void resetAll()
    {
        if(counters != null)
        {
            for (BasicCounterItem counter : counters)
            {
                // Each card resets through its own executeCommand, so each one saves its row and
                // shows its own message.
                counter.executeCommand(null, BasicCounterItem.RESET_COMMAND);
            }
        }
    }

    /**
     * Replaces every card with a new one so each inflates the layout for the current style
     * preference. numChildren is re-read from the database, and nothing is committed when the
     * table is empty.
     */
    public void updateCounterStyles()
    {
        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragMan.beginTransaction();

        DataBaseHelper dbHelper = new DataBaseHelper(getActivity());
        numChildren = dbHelper.getBasicTableCount();

        if(numChildren > 0) {


            for(int i = 0;i<numChildren;i++)
            {
                fragmentTransaction.remove(counters.get(i));
            }

            counters.clear();

            for(int i = 0;i<numChildren;i++)
            {
                counters.add(i,new BasicCounterItem());
                counters.get(i).database_id = i+1;
            }

            // Cards are added in list order, first row first, as in onActivityCreated.
            for (int i = 0;i<numChildren ;i++ ) {
                fragmentTransaction.add(R.id.rootLayout, counters.get(i));
            }
            fragmentTransaction.commit();
        }

    }


}
