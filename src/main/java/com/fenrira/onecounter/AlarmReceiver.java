/*
 * Runs when its broadcast arrives and, only once TimeManager reports that the end of the day has
 * passed, closes the day for every advanced counter in the database. Each row is loaded by index,
 * its history is compacted so the latest timestamp keeps only the current total, and it is then
 * reset to zero or given an unchanged new entry before being saved. Counters whose interval ends
 * today are gathered and counted as completed when their total reaches the target. Afterwards each
 * of them gets a start date of the next day and a new end date. A notification reporting the
 * completed count is posted if any counter was completed and notifications are not turned off.
 */
package com.fenrira.onecounter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver
{
    public static final String ALARM_TAG = "com.counterapp.ALARM.TAG";
    public static final String RESET_ACTION = "com.example.counterapp.RESET_ACTION";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(TimeManager.pastEndDay(context))
        {
            SharedPreferences reset_pref = PreferenceManager.getDefaultSharedPreferences(context);
            // Resetting defaults to on when the preference was never set.
            boolean reset = reset_pref.getBoolean(context.getString(R.string.reset_key), true);

            DataBaseHelper helper = new DataBaseHelper(context);
            ArrayList<AdvancedItem> counters = new ArrayList<>();
            int num_items = helper.getAdvancedTableCount();

            String today = TimeManager.getDateToday();
            int num_completed = 0;
            boolean ended_today = false;
            int index = 0;

            // Rows are fetched by position, from 0 to the table count minus one.
            for (int i = 0; i < num_items; i++)
            {
                AdvancedItem item = helper.getAdvancedItem(i);

                // An interval counter ending today is complete when total >= total + left, that
                // is, when left is zero or below.
                if (!item.getInterval_type().equals("None") && TimeManager.isEqualTo(item.getEnd_time(), today))
                {
                    if (item.getTotalAsDouble() >= item.getTargetAsDouble())
                        num_completed++;
                    counters.add(index, item);
                    ended_today = true;
                    index++;
                }

                ArrayList<String> total_data = item.getTotal_data();
                ArrayList<String> time_data = item.getTime_data();

                ArrayList<String> new_total_data = new ArrayList<>();
                ArrayList<String> new_time_data = new ArrayList<>();

                double current_end_day_total = item.getTotalAsDouble();
                // getEndDayTime needs at least one history entry, or it throws.
                String  current_end_day_time = item.getEndDayTime();

                item.printSavedData();

                int copy_index = 0;
                // Drops every history entry stamped with the same time as the last one, then
                // appends the current total at that time, so duplicates collapse into one. For
                // example, times [a, b, b] with totals [1, 3, 4] and a current total of 4 become
                // [a, b] with [1, "4.0"].
                for (int j = 0; j < time_data.size(); j++)
                {
                    if (!TimeManager.isEqualToComplete(current_end_day_time, time_data.get(j)))
                    {
                        new_total_data.add(copy_index, total_data.get(j));
                        new_time_data.add(copy_index, time_data.get(j));
                        copy_index++;
                    }
                }

                new_total_data.add(new_total_data.size(), String.valueOf(current_end_day_total));
                new_time_data.add(new_time_data.size(), current_end_day_time);

                item.setTotal_data(new_total_data);
                item.setTime_data(new_time_data);

                // ended_today reflects only this item, because it is cleared after each save. A
                // reset subtracts the whole total, moving it back into left, while addAmount(0)
                // still appends an unchanged entry; both entries are stamped with the next day's
                // start once the day is over.
                if(reset && !item.getInterval_type().equals("None") && ended_today)
                    item.addAmount(item.getTotalAsDouble() * -1, context);
                else
                    item.addAmount(0, context);
                helper.saveAdvancedRow(item);

                ended_today = false;
            }

            // Only counters whose period ended today get a new period, starting the next day, with
            // its end computed from the interval type and length.
            for (AdvancedItem item : counters)
            {
                item.setStart_time(TimeManager.convertCompleteTime(TimeManager.getStartNextDay()));
                item.setEnd_time(TimeManager.getDateEnd(item.getInterval_type(), item.getInterval_length(), item.getStart_time(), context));
                helper.saveAdvancedRow(item);
            }

            // Nothing is shown when no counter reached its target.
            if(num_items > 0 && num_completed > 0)
                showNotification(context, num_completed);
        }
    }

    /**
     * Returns true when TimeManager.dateDifference from the last history date to today is zero or
     * less; the list must not be empty.
     */
    public boolean dataForTommorrow(ArrayList<String> time_data)
    {
        String last_date = time_data.get(time_data.size() - 1); // get the last date of data
        String today = TimeManager.getDateToday(); // get today's date

        return (TimeManager.dateDifference(last_date, today) <= 0); // if the difference between the last date of data and today is <= 0, we return true
    }

    public void showNotification(Context context, int completed)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Notifications default to on when the preference was never set.
        boolean show = sharedPreferences.getBoolean(context.getString(R.string.notification_key), true);

        if(show)
        {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.notification_small)
                    .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.ic_launcher)).getBitmap())
                    .setContentTitle("The Day has completed!")
                    .setContentText("Expand to see the results.")
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("You have reached your goal for " + completed + " counter(s)! They will now be prepared for the next day."));

            Intent resultIntent = new Intent(context, CounterSelectionActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(CounterSelectionActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Tapping opens CounterSelectionActivity with its parent stack built for Back
            // navigation; FLAG_UPDATE_CURRENT makes an existing matching pending intent take the
            // new intent's extras.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id means each new notification replaces the previous one instead of
            // stacking.
            int mNotificationId = 1019;
            mNotificationManager.notify(mNotificationId, mBuilder.build());
        }
    }
}
