package com.fenrira.onecounter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms are cleared when the device restarts, so the daily reset alarm is scheduled again on
 * BOOT_COMPLETED. CounterSelectionActivity.startAlarm enables this receiver.
 */
public class RebootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        CounterSelectionActivity.startAlarm(context);
    }
}
