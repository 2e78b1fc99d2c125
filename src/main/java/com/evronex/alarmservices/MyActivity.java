/*
 * Hosts a screen with three buttons that schedule or cancel reminders. The start button passes
 * fixed title, summary and flag strings to MmitNotificationHandler.RegisterEvent. The stop button
 * cancels, through AlarmManager, the broadcast PendingIntent for AlarmReceiver that onCreate
 * builds. The third button asks MmitNotificationHandler.cancelReminder to clear reminders tied to
 * AlarmReceiver. Each run of onCreate also passes a DeviceBootReceiver intent to startService.
 */
package com.evronex.alarmservices;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evronex.alarmservice.R;

public class MyActivity extends Activity {
    public static String KEY_TITLE = "Title_key";
    public static String KEY_SUMMERY = "summery_key";
    private PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        Intent alarmIntent = new Intent(MyActivity.this, AlarmReceiver.class);
        // AlarmManager.cancel removes every alarm whose intent matches this one by
        // Intent.filterEquals, so alarms scheduled elsewhere with an equal AlarmReceiver intent
        // are cancelled by the stop button too.
        pendingIntent = PendingIntent.getBroadcast(MyActivity.this, 0, alarmIntent, 0);
        findViewById(R.id.startAlarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MmitNotificationHandler m=new MmitNotificationHandler();
                m.RegisterEvent(MyActivity.this,"hi:","sub","summer","1");
            }
        });

        findViewById(R.id.stopAlarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        findViewById(R.id.stopAlarmAt10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MmitNotificationHandler m=new MmitNotificationHandler();
                m.cancelReminder(MyActivity.this, AlarmReceiver.class);
            }
        });

        Intent i = new Intent(getBaseContext(), DeviceBootReceiver.class);
        startService(i);
    }

    public void start(){

    }

    /**
     * Relies on onCreate having filled pendingIntent first; the toast is shown whether or not any
     * alarm was actually pending.
     */
    public void cancel(){
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.cancel(pendingIntent);
        Toast.makeText(this, "Alarm Canceled", Toast.LENGTH_SHORT).show();
    }

    public void RegisterEvent(Context aContext,String aTitleText,String aSummaryText){
    }
}
