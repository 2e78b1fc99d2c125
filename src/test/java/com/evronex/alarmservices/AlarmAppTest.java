/*
 * Robolectric tests that drive the alarm app through its buttons, broadcasts and
 * MmitNotificationHandler, then check the shadow AlarmManager and NotificationManager. Alarms are
 * found by the request code of their PendingIntent: 202 for the daily reminder and 0 for the other
 * alarm. The notification is found by id 101. Tests that depend on the hour replace the JVM
 * default TimeZone through localTime, and restoreZone puts the saved zone back after each test so
 * the change cannot leak into later tests.
 */
package com.evronex.alarmservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evronex.alarmservice.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Jobs 2-11: the alarm app's screen, receivers, notifications and alarms. */
@RunWith(RobolectricTestRunner.class)
public class AlarmAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes the default, so
     * restoreZone has the real zone to put back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final MmitNotificationHandler handler = new MmitNotificationHandler();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * setup() takes the activity through create, start and resume, so its layout is inflated and
     * its buttons respond to performClick.
     */
    private MyActivity screen() {
        return Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries the request code, or null if
     * there is none; a null result is how the tests show that an alarm was cancelled or never set.
     */
    private ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == requestCode) return a;
        }
        return null;
    }

    private Notification posted() {
        // Null when nothing is posted under id 101 or it was cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
    }

    private String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text null instead of throwing, so a failed
        // check still shows a readable mismatch.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    /** Makes the local time hh:30 now, through the default time zone that Calendar reads. */
    private long localTime(int hour) {
        long now = System.currentTimeMillis();
        // now % 86400000 is the UTC time of day, so adding this offset gives a local time of day
        // of hour:30. For example, at 06:00 UTC with hour 10 the offset is 36000000 + 1800000 -
        // 21600000 = 16200000, four and a half hours, which gives 10:30. The offset stays within
        // one day either way, so the int cast keeps it, and the half hour keeps the run clear of
        // 22:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (hour * 3600000L + 1800000L - now % 86400000L), "test"));
        return now;
    }

    private void assertNext2200(long trigger, long now) {
        // Calendar.getInstance reads the default zone set by localTime, so the hour and minute are
        // local.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(trigger);
        assertEquals(22, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, c.get(Calendar.MINUTE));
        // Requiring the trigger within the next 24 hours fixes which 22:00 it is: today at 10:30,
        // tomorrow at 23:30.
        assertTrue(trigger > now && trigger - now < AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void startAlarmButtonSavesTextsAndSchedulesDailyReminder() {
        // At 10:30 the click must store the three texts and schedule a daily RTC_WAKEUP alarm to
        // AlarmReceiver for 22:00 today.
        long now = localTime(10);
        screen().findViewById(R.id.startAlarm).performClick();

        assertEquals("hi:", MmitNotificationHandler.GetData(app, MyActivity.KEY_TITLE));
        assertEquals("sub", MmitNotificationHandler.GetData(app, MmitNotificationHandler.KEY_SUB_TITLE));
        assertEquals("summer", MmitNotificationHandler.GetData(app, MyActivity.KEY_SUMMERY));
        ScheduledAlarm reminder = alarm(202);
        assertEquals(AlarmManager.RTC_WAKEUP, reminder.type);
        assertEquals(AlarmManager.INTERVAL_DAY, reminder.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(reminder.operation).getSavedIntent().getComponent().getClassName());
        assertNext2200(reminder.triggerAtTime, now);
    }

    @Test
    public void registerEventRefusesStatusWithZeroAndForeignPackage() {
        handler.RegisterEvent(app, "t", "s", "m", "10");
        // The anonymous wrapper changes only the package name the handler sees, so this call looks
        // as if it comes from another app.
        handler.RegisterEvent(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.other.game";
            }
        }, "t", "s", "m", "1");

        // Neither status 10 nor the foreign package may schedule the reminder, and neither call
        // may store the title t.
        assertNull(alarm(202));
        assertEquals("1", MmitNotificationHandler.GetData(app, MyActivity.KEY_TITLE));
    }

    @Test
    public void stopAlarmButtonCancelsCodeZeroAlarmAndToasts() {
        MyActivity activity = screen();
        // An alarm with code 0 must exist first so the stop button has something to cancel.
        handler.AddAlarm2(activity);
        assertNotNull(alarm(0));

        activity.findViewById(R.id.stopAlarm).performClick();

        assertNull(alarm(0));
        assertEquals("Alarm Canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopAlarmAt10ButtonCancelsTheReminder() {
        MyActivity activity = screen();
        activity.findViewById(R.id.startAlarm).performClick();
        assertNotNull(alarm(202));

        activity.findViewById(R.id.stopAlarmAt10).performClick();

        assertNull(alarm(202));
    }

    @Test
    public void firedReminderPostsStoredTextsAsBigPictureThatOpensLauncher() throws Exception {
        handler.RegisterEvent(app, "Title", "Sub", "Summary", "1");

        // send() fires the reminder at once instead of at its time; idling the main looper then
        // delivers the queued broadcast, so AlarmReceiver has posted before posted() reads.
        alarm(202).operation.send();
        ShadowLooper.idleMainLooper();

        Notification n = posted();
        assertEquals("Title", text(n, Notification.EXTRA_TITLE));
        assertEquals("Sub", text(n, Notification.EXTRA_TEXT));
        assertEquals("Summary", text(n, Notification.EXTRA_SUMMARY_TEXT));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        // The small icon is looked up by name among the drawable resources, so renaming
        // notification_small breaks this check.
        assertEquals(app.getResources().getIdentifier("notification_small", "drawable", app.getPackageName()), n.getSmallIcon().getResId());
        assertEquals(MyActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootReschedulesReminder() {
        // sendBroadcast only queues delivery; the idle that follows runs the boot receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        assertNotNull(alarm(202));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AlarmReceiver.class)));
    }

    @Test
    public void notificationsOffOrOtherActionPostAndScheduleNothing() {
        // A non-boot action handed straight to the boot receiver must schedule nothing.
        new DeviceBootReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertNull(alarm(202));

        // With status 0, neither a boot nor a fired AlarmReceiver may schedule or post anything.
        handler.SetNotificationStatus(app, "0");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));

        assertNull(alarm(202));
        assertNull(posted());
    }

    @Test
    public void passed2200MovesToTomorrowAndComing2200StaysToday() {
        // Hour 10 gives 10:30, before 22:00, so each of the three paths must pick today; hour 23
        // gives 23:30, after it, so each must pick tomorrow.
        for (int hour : new int[] {10, 23}) {
            long now = localTime(hour);
            new DeviceBootReceiver().registerEvent(app);
            // registerEvent sets a plain RTC alarm, which does not wake the device.
            assertEquals(AlarmManager.RTC, alarm(0).type);
            assertNext2200(alarm(0).triggerAtTime, now);

            handler.AddAlarm2(app);
            assertNext2200(alarm(0).triggerAtTime, now);

            MmitNotificationHandler.setReminder(app, AlarmReceiver.class, 22, 0);
            assertNext2200(alarm(202).triggerAtTime, now);
        }
    }

    @Test
    public void changeNotificationMessagesStoresTextsAndKeepsSchedule() {
        handler.RegisterEvent(app, "a", "b", "c", "1");
        long trigger = alarm(202).triggerAtTime;

        // Changing only the texts must leave the reminder's trigger time as RegisterEvent set it.
        handler.ChangeNotificationMessages(app, "x", "y", "z");

        assertEquals("x", MmitNotificationHandler.GetData(app, MyActivity.KEY_TITLE));
        assertEquals("y", MmitNotificationHandler.GetData(app, MmitNotificationHandler.KEY_SUB_TITLE));
        assertEquals("z", MmitNotificationHandler.GetData(app, MyActivity.KEY_SUMMERY));
        assertEquals(trigger, alarm(202).triggerAtTime);
    }

    @Test
    public void notificationStatusReadsOnUntilTurnedOff() {
        assertTrue(MmitNotificationHandler.IsNotificationEnvaled(app));
        handler.SetNotificationStatus(app, "0");
        assertEquals("0", handler.GetNotificationStatus(app));
        assertFalse(MmitNotificationHandler.IsNotificationEnvaled(app));
    }

    @Test
    public void instantNotificationCountsUpAndItsTapReopensLauncher() {
        handler.AddNotification(app, "Ann", "type");
        // The second post must carry a higher number than the first.
        int first = posted().number;
        handler.AddNotification(app, "Bob", "type");

        Notification n = posted();
        assertEquals("titl", text(n, Notification.EXTRA_TITLE));
        assertEquals("Bob", text(n, Notification.EXTRA_TEXT));
        assertTrue(n.number > first);

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Building the tap target with only create() is enough: it must already have cleared
        // notification 101 and started MyActivity.
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class, tap).create().get();
        assertNull(posted());
        assertEquals(MyActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherAlarmsScheduleAndCancel() {
        // At 23:30, AddAlarm must pick 22:00 tomorrow.
        long now = localTime(23);
        handler.AddAlarm(app);
        assertNext2200(alarm(0).triggerAtTime, now);

        MmitNotificationHandler.setReminder(app, AlarmReceiver.class, 22, 0);
        // cancelReminder must remove only the 202 reminder; the code 0 alarm from AddAlarm stays
        // scheduled.
        MmitNotificationHandler.cancelReminder(app, AlarmReceiver.class);

        assertNull(alarm(202));
        assertNotNull(alarm(0));
    }

    @Test
    public void testNotificationWithSoundIsClearedByCancel() {
        handler.newtest(app);
        Notification n = posted();
        assertEquals("thi", text(n, Notification.EXTRA_TITLE));
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);

        handler.CancelNotifications(app);

        assertNull(posted());
    }
}
