/*
 * Stores notification texts and an on/off status in shared preferences, schedules a daily alarm
 * that broadcasts to a receiver class, and builds the notifications shown when it fires. Each
 * stored value lives in its own preferences file named after its key, and reads fall back to "1",
 * so the status counts as on until a value without "1" is saved. RegisterEvent saves the texts and
 * calls setReminder, which cancels and disables the receiver, then re-enables it and sets a daily
 * alarm. Every notification here uses id 101, so each new one replaces the last and
 * CancelNotifications removes it.
 */
package com.evronex.alarmservices;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

public class MmitNotificationHandler {

    /**
     * Each key is used both as the preferences file name and as the entry name inside that file,
     * see SaveData and GetData.
     */
    public static String KEY_TITLE                  = "Title_key";
    public static String KEY_SUB_TITLE              = "Sub_Title_key";
    public static String KEY_SUMMERY                = "summery_key";
    /**
     * Holds a status string; IsNotificationEnvaled treats any value containing "1" as on.
     */
    public static String KEY_IS_NOTIFICATION_ENABLE = "notification_on_or_off";
    public static  int notification_small  = 0x7f020046;
    public static  int sales  = 0x7f020047;
    /**
     * Static, so each call to AddNotification or createSimpleNotification overwrites the one
     * manager shared by all instances.
     */
    public static NotificationManager mNotificationManager;
    /**
     * Badge counter: the constructor sets it to 1, and AddNotification reloads it from the
     * persisted auto_increment value before use.
     */
    int numMessagesOne;

    /**
     * Acts only when the package name contains one of the two literals and aStatus has no "0"; it
     * then clears the shown notification, saves the three texts and schedules the 22:00 reminder.
     * E.g. aStatus "10" contains "0", so nothing happens.
     */
    public void RegisterEvent(Context aContext, String aTitleText, String aSubTitle, String aSummaryText, String aStatus) {
        if ((aContext.getPackageName()
                    .contains("evronex") || aContext.getPackageName()
                                                        .contains("mobimonsterit")) && !aStatus.contains(
                "0")) {
            CancelNotifications(aContext);
            SaveData(aContext, aTitleText, KEY_TITLE);
            SaveData(aContext, aSubTitle, KEY_SUB_TITLE);
            SaveData(aContext, aSummaryText, KEY_SUMMERY);
            // 22 and 0 mean 22:00 local time; setReminder moves the first trigger to tomorrow if
            // that time has passed.
            setReminder(aContext, AlarmReceiver.class, 22, 0);
        }
    }

    /**
     * Schedules a daily RTC alarm at 22:00 with request code 0. Cancelling an equal PendingIntent
     * first means repeated calls leave one alarm. Milliseconds are not cleared, so the trigger
     * keeps the current millisecond.
     */
    public void AddAlarm2(Context aContext) {
        Intent myIntent = new Intent(aContext, AlarmReceiver.class);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 22);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                aContext, 0, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager)aContext.getSystemService(Context.ALARM_SERVICE);
        // E.g. called at 23:15, 22:00 today is already past, so the first trigger becomes 22:00
        // tomorrow.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Disables the receiver component so it stops taking broadcasts, then cancels the alarm
     * through a PendingIntent built with request code 202 and FLAG_UPDATE_CURRENT, the same
     * identity setReminder uses, so that alarm is matched.
     */
    public static void cancelReminder(Context context, Class<?> cls) {
        // Disable a receiver
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        Intent intent1 = new Intent(context, cls);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 202, intent1,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        // Cancelling the PendingIntent itself also makes it invalid for any other holder.
        pendingIntent.cancel();
    }


    /**
     * hour is on the 24-hour clock (HOUR_OF_DAY); the milliseconds of the current time are kept.
     */
    public static void setReminder(Context context, Class<?> cls, int hour, int min) {
        Calendar calendar = Calendar.getInstance();
        Calendar setcalendar = Calendar.getInstance();
        setcalendar.set(Calendar.HOUR_OF_DAY, hour);
        setcalendar.set(Calendar.MINUTE, min);
        setcalendar.set(Calendar.SECOND, 0);

        // cancel already scheduled reminders
        cancelReminder(context,cls);

        // E.g. at 23:00 with hour 22, the target is before now and moves to 22:00 the next day; at
        // 21:00 it stays today.
        if(setcalendar.before(calendar))
            setcalendar.add(Calendar.DATE,1);

        // Enable a receiver

        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Intent intent1 = new Intent(context, cls);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 202, intent1,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Inexact RTC_WAKEUP: the system may shift the daily trigger to batch it, but will wake
        // the device for it.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                setcalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    /**
     * Sets today's 22:00, or tomorrow's when that time has passed. Any exception is ignored.
     */
    public void AddAlarm(Context aContext) {
        // Any failure here is swallowed, so no alarm is set and the caller is not told.
        try {
            Intent intent = new Intent(aContext, AlarmReceiver.class);
            // Create a PendingIntent to be triggered when the alarm goes off
            final PendingIntent pIntent = PendingIntent.getBroadcast(aContext, 0, intent, 0);

            // Setup daily alarm at 10 PM
            AlarmManager mgr = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);

            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();

            // HOUR 10 with AM_PM PM and HOUR_OF_DAY 22 both name 22:00, so whichever field group
            // Calendar resolves from, the result is 22:00:00.000 today.
            calendar1.set(Calendar.HOUR, 10);
            calendar1.set(Calendar.HOUR_OF_DAY, 22);
            calendar1.set(Calendar.MINUTE, 0);
            calendar1.set(Calendar.SECOND, 0);
            calendar1.set(Calendar.MILLISECOND, 0);
            calendar1.set(Calendar.AM_PM, Calendar.PM);
            // Only a time strictly before now moves to the next day; an equal time stays today.
            if (calendar1.before(calendar2)) {
                calendar1.add(Calendar.DATE, 1);
            }

            long firstMillis = calendar1.getTimeInMillis();     // first time of alarm

            // Same intent, request code 0 and flags as AddAlarm2, so this replaces an alarm set
            // there rather than adding a second one.
            mgr.setRepeating(AlarmManager.RTC, firstMillis, AlarmManager.INTERVAL_DAY, pIntent);
        }catch(Exception aEx)
        {
             // nothing to do
        }
    }

    /**
     * Same package-name check as RegisterEvent, but with no status check and no rescheduling; the
     * new texts appear at the next alarm.
     */
    public void ChangeNotificationMessages(Context aContext, String aTitleText, String aSubTitle, String aSummaryText) {
        if (aContext.getPackageName()
                    .contains("evronex") || aContext.getPackageName()
                                                        .contains("mobimonsterit")) {
            CancelNotifications(aContext);
            SaveData(aContext, aTitleText, KEY_TITLE);
            SaveData(aContext, aSubTitle, KEY_SUB_TITLE);
            SaveData(aContext, aSummaryText, KEY_SUMMERY);
        }
    }

    public void SetNotificationStatus(Context aContext, String aStatus) {
        // Saved as a string; IsNotificationEnvaled later tests it for "1".
        SaveData(aContext, aStatus, KEY_IS_NOTIFICATION_ENABLE);
    }

    public String GetNotificationStatus(Context aContext) {
        return GetData(aContext, KEY_IS_NOTIFICATION_ENABLE);
    }

    /**
     * Removes notification 101; any exception is ignored, so a failing lookup does nothing.
     */
    public void CancelNotifications(Context aContext) {
        try {
            NotificationManager nMgr = (NotificationManager) aContext.getApplicationContext()
                                                                     .getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(101);
        } catch (Exception e) {
            // nothing to do
        }

    }

    /**
     * Uses contains, not equals: "1", "10" and "01" all count as on. With nothing saved GetData
     * returns "1", so the default is on.
     */
    public static boolean IsNotificationEnvaled(Context aContext) {

        return GetData(aContext, KEY_IS_NOTIFICATION_ENABLE).contains("1");
    }

    public MmitNotificationHandler() {
        numMessagesOne = 1;
    }

    /*
    * NOTE:  Notification images are looked up by name in the drawable folder:
    *
    *         notification_small  - small icon
    *         notification_large  - big picture
    */

    @TargetApi(16)
    public void AddNotification(Context aCurrentlyActivity, String aName, String aType) {

        mNotificationManager = (NotificationManager) aCurrentlyActivity.getApplicationContext()
                                                                       .getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // getIdentifier resolves the drawable by name at run time and returns 0 when no
            // drawable of that name exists.
            String drawableName = "notification_small";
            int    resID        = aCurrentlyActivity.getResources()
                                                    .getIdentifier(drawableName, "drawable", aCurrentlyActivity.getPackageName());

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(aCurrentlyActivity);
            // Counter loaded from preferences, then pre-incremented for the badge and used as the
            // PendingIntent request code. E.g. stored 5 gives badge 6 and request code 6, and
            // SetAutoIncrementValue stores 6 for the next call.
            numMessagesOne = GetAutoIncrementValue(aCurrentlyActivity);

            mBuilder.setContentTitle("titl");
            mBuilder.setContentText(aName);
            mBuilder.setTicker("Enjoy");
            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);


            mBuilder.setAutoCancel(true);
            resID = aCurrentlyActivity.getResources()
                                      .getIdentifier(drawableName, "drawable", aCurrentlyActivity.getPackageName());
            Bitmap largeIcon = BitmapFactory.decodeResource(aCurrentlyActivity.getResources(), resID);

            mBuilder.setLargeIcon(largeIcon);

            mBuilder.setShowWhen(true);
            drawableName = "notification_small";
            resID = aCurrentlyActivity.getResources()
                                      .getIdentifier(drawableName, "drawable", aCurrentlyActivity.getPackageName());
            mBuilder.setSmallIcon(resID);
            mBuilder.setNumber(++numMessagesOne);


            Intent      resultIntent = new Intent(aCurrentlyActivity, EmptyActivity.class);
            SetAutoIncrementValue(aCurrentlyActivity);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(aCurrentlyActivity);
            stackBuilder.addNextIntent(resultIntent);
            // The request code changes on each call, and FLAG_CANCEL_CURRENT drops any earlier
            // PendingIntent with that code, so a tap opens EmptyActivity with this intent.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(aCurrentlyActivity,
                                                                          numMessagesOne,
                                                                          resultIntent,
                                                                          PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            mNotificationManager = (NotificationManager) aCurrentlyActivity.getSystemService(Context.NOTIFICATION_SERVICE);

            // Id 101 replaces any notification this class has already shown.
            mNotificationManager.notify(101, mBuilder.build());
        }catch (Exception aEx)
        {
            // nothing to do
        }
    }

    /**
     * Builds a big-picture notification from the notification_large drawable with the given texts.
     * Tapping it opens the launcher activity through request code 0.
     */
    @SuppressLint("NewApi")
    /**
     * Create a simple Notification with Big Picture style
     *
     * @param context
     * @param aTitleText
     * @param aSubTitle
     * @param aSummaryText
     */
    @TargetApi(16)
    public void createSimpleNotification(Context context, String aTitleText, String aSubTitle, String aSummaryText) {

        PackageManager pm = context.getPackageManager();
        Intent         intent = pm.getLaunchIntentForPackage(context.getPackageName());

        mNotificationManager = (NotificationManager) context.getApplicationContext()
                                                        .getSystemService(Context.NOTIFICATION_SERVICE);

        // Any exception from here on is caught below, and then no notification is posted.
        try {
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

            String drawableName = "notification_small";
            int resID_small =
                    context.getResources()
                           .getIdentifier(drawableName, "drawable", context.getPackageName());

            drawableName = "notification_large";
            int resID = context.getResources()
                               .getIdentifier(drawableName, "drawable", context.getPackageName());

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);

            // Use NotificationCompat.BigPictureStyle to set the Big Picture
            NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);

            // Provide the expanded content
            bigPicStyle.setSummaryText(aSummaryText);

            // Build the notification
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(resID_small).setContentTitle(aTitleText).setContentText(aSubTitle);
            mBuilder.setContentIntent(contentIntent);
            // autoCancel false keeps the notification after a tap; CancelNotifications or
            // EmptyActivity removes it through id 101.
            mBuilder.setAutoCancel(false).setStyle(bigPicStyle);

            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the shared id 101, so it replaces any earlier notification from this class.
            mNotifyMgr.notify(101, mBuilder.build());
        }catch (Exception aEx)
        {

        }

    }

    /**
     * Posts a fixed-text notification with the app icon and the default sound, then blocks the
     * calling thread for two seconds.
     */
    public void newtest(Context context) {
        PackageManager pm     = context.getPackageManager();
        Intent         intent = pm.getLaunchIntentForPackage(context.getPackageName());
        PendingIntent  contentIntent = PendingIntent.getActivity(context, 0, intent, 0);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(context.getApplicationInfo().icon).setContentTitle("thi").setContentText("cinten");
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        mBuilder.setAutoCancel(false);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationID allows you to update the notification later on.
        mNotificationManager.notify(101, mBuilder.build());

        try
        {
            Thread.sleep(2000);
        }catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each key gets its own preferences file named after it; commit writes synchronously before
     * returning.
     */
    public static void SaveData(Context aContext, String aData, String aPrefName) {
        SharedPreferences sharedPref = aContext.getSharedPreferences(aPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(aPrefName, aData);
        editor.commit();
    }

    public static String GetData(Context aContext, String aPrefName) {
        SharedPreferences sharedPref = aContext.getSharedPreferences(aPrefName, Context.MODE_PRIVATE);
        // The default "1" applies to every key, so texts read before any save are "1", and the
        // status reads as on.
        return sharedPref.getString(aPrefName, "1");
    }

    /**
     * Reads the current value (1 if none), adds one and commits it; e.g. an empty store ends at 2.
     */
    public static void SetAutoIncrementValue(Context aContext) {
        SharedPreferences sharedPref = aContext.getSharedPreferences("auto_increment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        int value = GetAutoIncrementValue(aContext);
        ++value;
        editor.putInt("auto_increment", value);
        editor.commit();

    }

    public static int GetAutoIncrementValue(Context aContext) {
        SharedPreferences sharedPref = aContext.getSharedPreferences("auto_increment", Context.MODE_PRIVATE);
        // Starts at 1 when nothing has been stored yet.
        return sharedPref.getInt("auto_increment", 1);
    }
}
