/*
 * Supplies the actions behind an options menu: opening a URL, opening the store rating page,
 * sending a share chooser, and switching notifications on or off. ShowSettings builds a six-item
 * dialog on the UI thread, and the index of the tapped item picks which of the other methods runs
 * or which MmitNotificationHandler status is written. The label of the fifth item is chosen from
 * the current notification status each time the dialog is built.
 */
package com.evronex.alarmservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ArrayAdapter;

import java.util.List;

public class NotificationListHandler {
    public String mResult;
    /**
     * Uri.parse does not validate the text, so whichever app handles ACTION_VIEW for that scheme
     * receives the string exactly as given.
     */
    public void OpenUrl(Activity aContext,String aUrl){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
        aContext.startActivity(browserIntent);
    }

    public void openAppRating(Activity context) {
        String packageName = context.getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));
        // Stays false when no resolved activity belongs to the store package, including when the
        // query returns an empty list, which triggers the browser fallback below.
        boolean marketFound = false;

        // find all applications able to handle our rateIntent
        final List<ResolveInfo> otherApps = context.getPackageManager()
                .queryIntentActivities(rateIntent, 0);
        for (ResolveInfo otherApp : otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // make sure it does NOT open in the stack of your activity
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // task reparenting if needed
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // if the Google Play was already open in a search result
                //  this make sure it still go to the app page you requested
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                rateIntent.setComponent(componentName);

                context.startActivity(rateIntent);
                marketFound = true;

                // Stopping at the first match keeps a second activity from being launched when the
                // store exposes several matching entries.
                break;
            }
        }
        // if GP not present on device, open web browser
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + packageName));
            context.startActivity(webIntent);
        }
    }


    /**
     * Sends a plain-text ACTION_SEND whose body is a fixed recommendation line followed by the
     * store details link for this package, wrapped in a chooser titled Options. Any exception is
     * swallowed, so a failure simply shows no chooser and reports nothing to the caller.
     */
    public void ShareApp(Activity aActivity){
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Sharing an awesome app for you ");
            String sAux = "\nLet me recommend you this application\n\n";
            String url="https://play.google.com/store/apps/details?id=";
            // For example, package com.evronex.alarmservice gives a text ending in
            // details?id=com.evronex.alarmservice.
            sAux = sAux + url+aActivity.getPackageName();
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            aActivity.startActivity(Intent.createChooser(i, "Options"));
        } catch(Exception e) {
        }
    }

    /**
     * Building and showing the AlertDialog is posted with runOnUiThread, so this method can be
     * called from any thread. The dialog uses the list adapter for its items and a Cancel button
     * that only dismisses it.
     */
    public void ShowSettings(final Activity aActivity) {
        aActivity.runOnUiThread(new Runnable() {
            public void run() {
                    mResult="nothing";
                    final AlertDialog.Builder builderSingle = new AlertDialog.Builder(aActivity);
                    builderSingle.setTitle("Options");
                    // The comma order fixes the item indexes handled by the switch below: 0 more
                    // apps, 1 like page, 2 share, 3 rate, 4 notification toggle, 5 privacy policy.
                    // Adding or reordering labels shifts those indexes.
                    String  items="More Apps,Like Us,Share App,Rate Us,Notification Off,Privacy Policy";
                    // The label reads "On" when notifications are currently enabled and "Off"
                    // otherwise, so it shows the present state rather than the action the tap will
                    // take.
                    if (MmitNotificationHandler.IsNotificationEnvaled(aActivity)) {
                        items="More Apps,Like Us,Share App,Rate Us,Notification On,Privacy Policy";
                    }
                    final String[] array = items.split(",");
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(aActivity, android.R.layout.select_dialog_item);
                    for (int ind = 0; ind < array.length; ind++) {
                        arrayAdapter.add(array[ind]);
                    }

                    builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });


                    // The empty listener means back or an outside touch only closes the dialog,
                    // with no further action.
                    builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });

                    builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url="";
                            // which is the position of the tapped row in array, from 0 to 5.
                            switch (which){
                                case 0:
                                    url="https://play.google.com/store/apps/dev?id=1000000000000000001";
                                    // Packages whose name contains "evronex" get the second
                                    // developer page here and, in case 5, the second policy page.
                                    if(aActivity.getPackageName().contains("evronex"))
                                        url="https://play.google.com/store/apps/dev?id=1000000000000000002";
                                OpenUrl(aActivity,url);
                                dialog.dismiss();
                                break;
                                case 1:
                                    url="https://www.facebook.com/examplestudio/";
                                    OpenUrl(aActivity,url);
                                    dialog.dismiss();
                                    break;
                                case 2:
                                    ShareApp(aActivity);
                                    dialog.dismiss();
                                 break;
                                case 3:
                                    openAppRating(aActivity);
                                break;
                                // The toggle rereads the stored status at tap time instead of
                                // trusting the label: enabled is written as "0", anything else as
                                // "1".
                                case 4:
                                    MmitNotificationHandler noti=new MmitNotificationHandler();
                                    dialog.dismiss();
                                    if (MmitNotificationHandler.IsNotificationEnvaled(aActivity)){
                                       noti.SetNotificationStatus(aActivity,"0");
                                    }
                                    else {
                                       noti.SetNotificationStatus(aActivity,"1");
                                    }
                                break;
                                case 5:
                                    url="http://www.studio.example/privacypolicy.html";
                                    if(aActivity.getPackageName().contains("evronex"))
                                        url="http://www.studio.example/privacypolicy/privacypolicy_racing.html";
                                    OpenUrl(aActivity,url);
                                    break;
                                // Positions outside 0 to 5 do nothing.
                                default:
                            }
                        }
                    });
                    builderSingle.show();
                }
        });
    }
}
