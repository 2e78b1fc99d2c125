/*
 * Dismisses notification 101, waits one second on the main thread, then starts the launcher
 * activity of its own package.
 */
package com.evronex.alarmservices;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Empty Activity handles all notification data only used for opening
 * app once user tapped on notification.
 */
public class EmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManager nMgr = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // 101 is the id every notify call in MmitNotificationHandler uses, so this removes
        // whichever of those is showing.
        nMgr.cancel(101);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        PackageManager packageManager = this.getPackageManager();
        // Builds the intent for the launcher entry of this same package.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(
                this.getPackageName());
        startActivity(launchIntent);
    }


}
