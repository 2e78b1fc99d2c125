/*
 * Responds to the daily alarm broadcast by reading the stored title, subtitle and summary from
 * shared preferences and posting them as a notification, but only while the stored status contains
 * "1".
 */
package com.evronex.alarmservices;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Called when the alarm is fired. Shows the stored notification if notifications are enabled
public class AlarmReceiver extends BroadcastReceiver {

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        // GetData falls back to "1", so this shows a notification even when no status has ever
        // been saved.
        if (MmitNotificationHandler.IsNotificationEnvaled(context)) {

            String title    = MmitNotificationHandler.GetData(context, MyActivity.KEY_TITLE);
            String subTitle = MmitNotificationHandler.GetData(context, MmitNotificationHandler.KEY_SUB_TITLE);
            String summary  = MmitNotificationHandler.GetData(context, MyActivity.KEY_SUMMERY);

            MmitNotificationHandler obj = new MmitNotificationHandler();

            obj.createSimpleNotification(context, title, subTitle, summary);
        }

    }
}
