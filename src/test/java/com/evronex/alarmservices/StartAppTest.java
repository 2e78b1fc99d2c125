/*
 * One test opens the app the way the launcher does, checks the labels of its three buttons, and
 * draws the whole window into a PNG. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.evronex.alarmservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: opens the app from its launcher intent and writes the screen to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherOpensMyActivityWithThreeButtons() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher activity; the test requires
        // it to be MyActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.evronex.alarmservice");
        Activity activity = Robolectric.buildActivity(MyActivity.class, launch).setup().get();
        assertEquals(MyActivity.class.getName(), launch.getComponent().getClassName());

        assertEquals("Start Alarm", ((Button) activity.findViewById(com.evronex.alarmservice.R.id.startAlarm)).getText());
        assertEquals("Stop Alarm", ((Button) activity.findViewById(com.evronex.alarmservice.R.id.stopAlarm)).getText());
        assertEquals("Stop Alarm At 10", ((Button) activity.findViewById(com.evronex.alarmservice.R.id.stopAlarmAt10)).getText());

        View decor = activity.getWindow().getDecorView();
        // The size comes from the layout done in setup(); createBitmap throws if either side is 0.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            assertTrue(screen.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
