package com.evronex.alarmservices;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

// Restores the daily reminder after the device has booted
public class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Scheduled alarms do not survive a reboot, so the 22:00 reminder is rebuilt here. Other
        // broadcasts are ignored.
        if (intent.getAction()
                  .equals(Intent.ACTION_BOOT_COMPLETED)) {

            if (MmitNotificationHandler.IsNotificationEnvaled(context)) {
                MmitNotificationHandler.setReminder(context, AlarmReceiver.class, 22, 0);
            }
        }
    }

    /**
     * Schedules a daily 22:00 broadcast to AlarmReceiver under request code 0. This is separate
     * from the code 202 alarm that setReminder manages.
     */
    public void registerEvent(Context context) {
        // Construct an intent that will execute the AlarmReceiver
        Intent intent = new Intent(context, AlarmReceiver.class);

        intent.putExtra("key", true);
        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Setup daily alarm at 10 PM
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        // HOUR with AM_PM and HOUR_OF_DAY both describe 22:00, so whichever field Calendar
        // resolves gives the same time.
        calendar1.set(Calendar.HOUR, 10);
        calendar1.set(Calendar.HOUR_OF_DAY, 22);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);
        calendar1.set(Calendar.AM_PM, Calendar.PM);

        long firstMillis = calendar1.getTimeInMillis(); // first time of alarm
        long currentMillis = calendar2.getTimeInMillis();

        // If 22:00 has already passed, start tomorrow. At 23:15 the first alarm is tomorrow at
        // 22:00.
        if (firstMillis >= currentMillis) {
            mgr.setRepeating(AlarmManager.RTC, firstMillis, AlarmManager.INTERVAL_DAY, pIntent);
        }
        else
        {
            calendar1.add(Calendar.DATE, 1);
            firstMillis = calendar1.getTimeInMillis(); // same time on the next day
            mgr.setRepeating(AlarmManager.RTC, firstMillis, AlarmManager.INTERVAL_DAY, pIntent);
        }
    }
}
