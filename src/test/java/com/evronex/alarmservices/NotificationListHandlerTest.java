/*
 * Tests the options dialog that NotificationListHandler.ShowSettings shows over a resumed
 * MyActivity: the item labels in order, the intent each item starts, the notification toggle, and
 * openAppRating when a store app resolves. The helpers open a fresh dialog for each click and read
 * the next started intent from the activity's shadow.
 */
package com.evronex.alarmservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 12-13: the options dialog and the links, rating and sharing behind it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListHandlerTest {
    private final MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
    private final NotificationListHandler handler = new NotificationListHandler();

    private AlertDialog settings() {
        // Each call shows a new dialog, and the latest one Robolectric recorded is returned.
        handler.ShowSettings(activity);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent clicked(int entry) {
        // Returns the intent the clicked item started, or null if it started none.
        shadowOf(settings()).clickOnItem(entry);
        return shadowOf(activity).getNextStartedActivity();
    }

    private String shared(Intent chooser) {
        // The share item starts a chooser that wraps the send intent as EXTRA_INTENT, and the
        // shared text is read from that inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void settingsEntriesDoWhatTheirCaseSays() {
        String[] labels = {"More Apps", "Like Us", "Share App", "Rate Us", "Notification On", "Privacy Policy"};
        AlertDialog dialog = settings();
        for (int i = 0; i < labels.length; i++) {
            // Labels are read from the list adapter by position, so reordering the items breaks
            // both this check and the click indexes below.
            assertEquals(labels[i], dialog.getListView().getAdapter().getItem(i));
        }

        // Index 4 is left out here because clicking it flips the stored status instead of starting
        // an activity.
        assertEquals("https://play.google.com/store/apps/dev?id=1000000000000000002", clicked(0).getDataString());
        assertEquals("https://www.facebook.com/examplestudio/", clicked(1).getDataString());
        assertTrue(shared(clicked(2)).endsWith("details?id=com.evronex.alarmservice"));
        assertEquals("https://play.google.com/store/apps/details?id=com.evronex.alarmservice", clicked(3).getDataString());
        assertEquals("http://www.studio.example/privacypolicy/privacypolicy_racing.html", clicked(5).getDataString());
    }

    @Test
    public void notificationEntryFlipsStatusAndLabelFollows() {
        shadowOf(settings()).clickOnItem(4);
        assertFalse(MmitNotificationHandler.IsNotificationEnvaled(activity));
        // The label at index 4 follows the stored status, so a dialog opened after switching off
        // shows the off text.
        assertEquals("Notification Off", settings().getListView().getAdapter().getItem(4));

        shadowOf(settings()).clickOnItem(4);
        assertTrue(MmitNotificationHandler.IsNotificationEnvaled(activity));
    }

    @Test
    public void ratingUsesStoreAppWhenOneResolves() {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        // The market-scheme filter makes the store component resolve, which is what leads
        // openAppRating to target it explicitly.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, market);

        handler.openAppRating(activity);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(store, rate.getComponent());
        // Expected to be a market URI for this app's package, started with FLAG_ACTIVITY_NEW_TASK.
        assertEquals("market://details?id=com.evronex.alarmservice", rate.getDataString());
        assertTrue((rate.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
