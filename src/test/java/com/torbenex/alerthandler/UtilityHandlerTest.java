/*
 * Robolectric tests for UtilityHandler's helpers, each run against a resumed MyActivity that is
 * registered through SetInstance first. A local HttpServer on a port the OS picks answers every
 * path with the same three-element XML and records each request URI. That lets the fetch tests
 * check the parsed pairs and the install test check what was reported. Started intents come from
 * the activity's shadow, and dialogs, toasts and logs from Robolectric's latest-shown records.
 * After each test the server stops and http.proxyPort is set to 9.
 */
package com.torbenex.alerthandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.evronex.alarmservices.MyActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs 16-29: the helpers a host game calls after SetInstance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityHandlerTest {
    /**
     * A newline sits between red and green, so assertPairs' count of three also shows that
     * whitespace-only text adds no pair.
     */
    private static final String XML = "<items><red>1</red>\n<green>2</green><blue>3</blue></items>";
    private final Context app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private UtilityHandler u;
    private HttpServer server;
    /**
     * Synchronized because the server's handler threads add URIs while the test thread copies the
     * list.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void register() throws Exception {
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        UtilityHandler.SetInstance(activity);
        u = UtilityHandler.GetInstance();
        // Port 0 lets the OS choose a free port; the tests read it back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = XML.getBytes("UTF-8");
            // The length header must match the body, which is written in full before close ends
            // the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        System.setProperty("http.proxyPort", "9");
        // stop(0) does not wait for open exchanges to finish.
        server.stop(0);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void addActivity(ComponentName component, IntentFilter filter) {
        // Implicit startActivity resolves only activities whose filter has CATEGORY_DEFAULT, so
        // without it the registered activity would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private File png(Bitmap bitmap) throws Exception {
        // The same file name is reused, so each call overwrites the previous picture.
        File file = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits for completed() or failedToLoad(), which the fetch calls from its own thread. */
    private static class Result implements IXmlParsingCompleted {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Stays false when failedToLoad is called, so after await a test can tell the two outcomes
         * apart.
         */
        boolean completed;

        public void completed() {
            completed = true;
            done.countDown();
        }

        public void failedToLoad() {
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test if neither callback arrives within 10 seconds, since the fetch calls
            // back from another thread.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Checks that each tag is paired with its value at the same index. The order is compared only
     * when inOrder is set, because the forms given true are expected to reorder the pairs while
     * keeping them aligned.
     */
    private void assertPairs(boolean inOrder) {
        String[] tags = u.getTagArray();
        String[] values = u.getValueArray();
        Map<String, String> expected = new HashMap<>();
        expected.put("red", "1");
        expected.put("green", "2");
        expected.put("blue", "3");
        assertEquals(3, tags.length);
        for (int i = 0; i < tags.length; i++) assertEquals(expected.get(tags[i]), values[i]);
        if (inOrder) assertArrayEquals(new String[] {"red", "green", "blue"}, tags);
    }

    @Test
    public void registrationKeepsTheFirstInstance() {
        assertNotNull(u);
        // A second registration, even with another context, must leave the first handler in place.
        UtilityHandler.SetInstance(app);
        assertSame(u, UtilityHandler.GetInstance());
    }

    @Test
    public void appInfo() {
        assertEquals("Alarm Service", UtilityHandler.getApplicationName(app));
        assertEquals("1", UtilityHandler.getApplicationVersion(app));
        assertTrue(u.IsPackageInstalled(app, app.getPackageName()));
        assertFalse(u.IsPackageInstalled(app, "com.absent.game"));
        // The installer is set through the shadow package manager, and the lookup must then report
        // it.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertEquals("com.android.vending", UtilityHandler.GetAppNameWhoDownloadedMyImage(app, app.getPackageName()));
    }

    @Test
    public void feedbackMailPrefersGmail() throws Exception {
        UtilityHandler.sendEmail(activity, "me@mail.example");
        Intent mail = started();
        // With no mail activity registered, the intent stays implicit and has no component.
        assertNull(mail.getComponent());
        assertArrayEquals(new String[] {"me@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback : Alarm Service", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        // Another send activity is registered as well, so resolving to the com.google.android.gm
        // component shows a preference rather than the only match.
        addActivity(new ComponentName("com.other.mail", "com.other.mail.Compose"), new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        addActivity(gmail, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        UtilityHandler.sendEmail(activity);
        mail = started();
        assertEquals(gmail, mail.getComponent());
        assertArrayEquals(new String[] {"support@feedback-desk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void messagesAndProgressDialog() throws Exception {
        u.showAlertDialog(activity, "OK", "Title", "Hello");
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        u.ShowMsg(activity, "one");
        assertEquals("one", ShadowToast.getTextOfLatestToast());
        u.ShowMsg(activity, "two", 2);
        assertEquals("two", ShadowToast.getTextOfLatestToast());

        u.showProgressBarDialog(activity, "Wait");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Cancelling must hide the very dialog that showProgressBarDialog showed.
        u.cancelProgressBar(activity);
        assertFalse(progress.isShowing());

        u.ShowMsgInLoop(activity, "loop");
        // The looped message does not arrive at once, so the main looper is idled up to 100 times,
        // 20 ms apart (about two seconds), until the first message shows.
        for (int i = 0; i < 100 && !"loop 0".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("loop 0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareImageRemovingBlack() throws Exception {
        // A 2 by 1 bitmap with one black and one red pixel shows that only black is made
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(1, 0, Color.RED);
        String path = png(bitmap).getAbsolutePath();

        UtilityHandler.ShareFileRemoveBlack(activity, path, "Subject", "Text");

        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        // The share carries a file URI for the rewritten picture itself, and the decode below
        // shows the file was changed in place.
        assertEquals(Uri.parse("file://" + path), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Subject", share.getStringExtra(Intent.EXTRA_SUBJECT));
        Bitmap shared = BitmapFactory.decodeFile(path);
        assertEquals(Color.TRANSPARENT, shared.getPixel(0, 0));
        assertEquals(Color.RED, shared.getPixel(1, 0));

        UtilityHandler.ShareFile(activity, path, "Subject", "Text");
        assertEquals(Uri.parse("file://" + path), ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        // ShareFile1 takes only the path, and only the presence of an attached stream is checked.
        UtilityHandler.ShareFile1(activity, path);
        assertNotNull(((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharingAFileThatIsNotAnImageKeepsItAndSharesNothing() throws Exception {
        File text = new File(activity.getCacheDir(), "note.txt");
        Files.write(text.toPath(), new byte[] {1, 2, 3});

        // Bytes that are not an image must leave every share call with no started activity and the
        // file unchanged; a missing file must also start nothing.
        UtilityHandler.ShareFile(activity, text.getAbsolutePath(), "Subject", "Text");
        UtilityHandler.ShareFileRemoveBlack(activity, text.getAbsolutePath(), "Subject", "Text");
        UtilityHandler.ShareFile1(activity, text.getAbsolutePath());
        UtilityHandler.ShareFile1(activity, new File(activity.getCacheDir(), "missing.png").getAbsolutePath());

        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(text.toPath()));
        assertNull(started());
        // The latest dialog must not be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitAppGoesHome() {
        u.ExitApp(activity);
        Intent home = started();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void openUrlLaunchesInstalledAppRecordsAbsentOneOrBrowses() {
        ComponentName game = new ComponentName("com.installed.game", "com.installed.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        addActivity(game, launcher);
        u.OpenUrl(activity, "com.installed.game");
        assertEquals(game, started().getComponent());

        u.OpenUrl(activity, "com.absent.game");
        assertEquals("market://details?id=com.absent.game", started().getDataString());
        // Checked with contains rather than equals, so only the recording of the name is required,
        // not the rest of the stored string.
        assertTrue(FileHandler.ReadDataString(app, FileHandler.KEY_APP_NAMES_TRIED_TO_INSTALL, "0").contains("com.absent.game"));

        u.OpenUrl(activity, "https://example.org/page");
        assertEquals("https://example.org/page", started().getDataString());
    }

    @Test
    public void openUrlPlaysVideoUrlsInTheAppAndBrowsesOthers() {
        boolean[] autoPlay = {true, false};
        // autoplay=1 must play with no tap needed and autoplay=0 must need one; both open
        // YouTubePlayerHandler.
        String[] urls = {"https://video.example/embed/a?autoplay=1", "https://video.example/embed/a?autoplay=0"};
        for (int i = 0; i < urls.length; i++) {
            u.OpenUrl(activity, urls[i]);
            Intent play = started();
            assertEquals(YouTubePlayerHandler.class.getName(), play.getComponent().getClassName());
            Activity player = Robolectric.buildActivity(YouTubePlayerHandler.class, play).setup().get();
            // The player's WebView is the only child of the content frame, since setContentView
            // placed it there.
            WebView web = (WebView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            assertTrue(web.getSettings().getJavaScriptEnabled());
            assertEquals(!autoPlay[i], web.getSettings().getMediaPlaybackRequiresUserGesture());
        }

        // An autoplay value other than 0 or 1 falls back to a plain view intent.
        u.OpenUrl(activity, "https://video.example/embed/a?autoplay=yes");
        assertEquals(Intent.ACTION_VIEW, started().getAction());
    }

    @Test
    public void installOfTriedPackageIsCreditedOnceAndReported() throws Exception {
        // http.proxyPort is pointed at the local server before the install is tried.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        u.OpenUrl(activity, "com.some.game");
        UtilityHandler receiver = new UtilityHandler();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        app.registerReceiver(receiver, filter);

        // The tried package is added twice and an untried one once; only the first broadcast
        // should count.
        for (String name : new String[] {"com.some.game", "com.some.game", "com.never.tried"}) {
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)));
            ShadowLooper.idleMainLooper();
        }
        List<String> reports = new ArrayList<>();
        // The loop runs all 40 passes, sleeping 20 ms after each, so about 0.8 seconds pass before
        // the last snapshot of report requests is counted.
        for (int i = 0; i < 40; i++, Thread.sleep(20)) {
            reports.clear();
            for (String request : requests.toArray(new String[0])) if (request.contains("capp=")) reports.add(request);
        }

        // The expected value is a leading 0 followed by the name once, so the second broadcast of
        // the same package adds nothing.
        assertEquals("0com.some.game", FileHandler.ReadDataString(app, FileHandler.KEY_APP_NAMES_INSTALLED_BY_APP, "0"));
        assertEquals(1, reports.size());
        // The single report names this app as papp and the installed package, with an _update
        // suffix, as capp.
        assertTrue(reports.get(0).contains("papp=com.evronex.alarmservice&capp=com.some.game_update"));
        assertTrue(u.IsUserAlreadyDownloadedThisApp(app, "com.some.game"));
        assertFalse(u.IsUserAlreadyDownloadedThisApp(app, "com.never.tried"));
    }

    @Test
    public void chooseImageFromGalleryCameraOrCancel() throws Exception {
        List<String> paths = new ArrayList<>();
        u.ChooseImage(activity, true, paths::add);
        // ChooseImage starts GalleryHandlerActivity, which is built from that intent and then asks
        // for a pick.
        GalleryHandlerActivity gallery = Robolectric.buildActivity(GalleryHandlerActivity.class, started()).setup().get();
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File source = new File(gallery.getCacheDir(), "source.png");
        Files.write(source.toPath(), new byte[] {1, 2, 3});
        // A picked file URI must be copied byte for byte into image.png in the external cache and
        // reported through the callback, and the gallery activity must then finish.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        File image = new File(gallery.getExternalCacheDir(), "image.png");
        assertEquals(Arrays.asList(image.getAbsolutePath()), paths);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(image.toPath()));
        assertTrue(gallery.isFinishing());

        // A capture activity must be registered so the camera intent resolves.
        addActivity(new ComponentName("com.camera", "com.camera.Capture"), new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        u.ChooseImage(activity, false, paths::add);
        GalleryHandlerActivity camera = Robolectric.buildActivity(GalleryHandlerActivity.class, started()).setup().get();
        Intent capture = started();
        // The camera result carries a 3 by 2 bitmap under data, which must be saved as a PNG at
        // the same path.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)));
        assertEquals(image.getAbsolutePath(), paths.get(1));
        assertEquals(3, BitmapFactory.decodeFile(image.getAbsolutePath()).getWidth());

        // A cancelled result must call back with an empty path.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("", paths.get(2));
    }

    @Test
    public void shuffleKeepsArraysAlignedAndNullsNull() {
        String[] tags = {"a", "b", "c", "d"};
        String[][] out = new String[3][];
        u.GetshuffledArray(tags, new String[] {"1", "2", "3", "4"}, new String[] {"w", "x", "y", "z"}, (t, v, e) -> {
            out[0] = t;
            out[1] = v;
            out[2] = e;
        });
        // j is the original index of each shuffled tag. For example, tag c has j 2, so its value
        // must be 3 and its extra y, which shows that all three arrays moved together.
        for (int i = 0; i < 4; i++) {
            int j = Arrays.asList(tags).indexOf(out[0][i]);
            assertEquals(String.valueOf(j + 1), out[1][i]);
            assertEquals(String.valueOf((char) ('w' + j)), out[2][i]);
        }

        // Null value and extra arrays must come back null.
        u.GetshuffledArray(tags, null, null, (t, v, e) -> {
            out[1] = v;
            out[2] = e;
        });
        assertNull(out[1]);
        assertNull(out[2]);

        // Must return 0 to 4 in some order; sorting makes the check independent of that order.
        String[] order = u.GetshuffledArray(5);
        Arrays.sort(order);
        assertArrayEquals(new String[] {"0", "1", "2", "3", "4"}, order);
    }

    @Test
    public void fetchXmlEachFormParsesOrFailsToLoad() throws Exception {
        // Four overloads take the same URL, callback and activity in different orders; the two
        // passed true are checked without order.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/items.xml";
        Result result = new Result();
        u.FetchXmlAndParse(url, result, activity);
        assertTrue(result.await().completed);
        assertPairs(true);
        u.FetchXmlAndParse(url, activity, result = new Result());
        assertTrue(result.await().completed);
        assertPairs(true);
        u.FetchXmlAndParse(url, result = new Result(), true, activity);
        assertTrue(result.await().completed);
        assertPairs(false);
        u.FetchXmlAndParse1(url, activity, result = new Result(), true);
        assertTrue(result.await().completed);
        assertPairs(false);

        // Nothing is expected to listen on port 1, so failedToLoad must be called and the arrays
        // left by the earlier successful fetches must become null.
        u.FetchXmlAndParse("http://127.0.0.1:1/items.xml", activity, result = new Result());
        assertFalse(result.await().completed);
        assertNull(u.getTagArray());
        assertNull(u.getValueArray());
    }

    @Test
    public void parseXmlFromStringOrNullArraysForNonXml() {
        Result result = new Result();
        // Parsing from a string calls back before returning, so no await is needed.
        u.FetchXmlAndParseFromString(XML, activity, result, false);
        assertTrue(result.completed);
        assertPairs(true);

        // The red element is never closed before items ends, so the parse fails and both arrays
        // must be null.
        u.FetchXmlAndParseFromString("<items><red>1</items>", activity, new Result(), false);
        assertNull(u.getTagArray());
        assertNull(u.getValueArray());

        // With true, the callback must still report completed for the bad input while the arrays
        // stay null.
        u.FetchXmlAndParseFromString("<items><red>1</items>", activity, result = new Result(), true);
        assertTrue(result.completed);
        assertNull(u.getTagArray());
        assertNull(u.getValueArray());
    }

    @Test
    public void connectivity() {
        assertTrue(u.IsConnected(app));
        // Removing the active network must make the check report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(u.IsConnected(app));
    }

    @Test
    public void smallHelpers() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        assertSame(bitmap, u.drawableToBitmap(new BitmapDrawable(app.getResources(), bitmap)));
        // A ColorDrawable has no intrinsic size, and the result is expected to be a one-pixel-wide
        // bitmap of its color.
        Bitmap red = u.drawableToBitmap(new ColorDrawable(Color.RED));
        assertEquals(1, red.getWidth());
        assertEquals(Color.RED, red.getPixel(0, 0));
        assertArrayEquals(new String[] {"x", "y"}, UtilityHandler.ArrayListToArray(new ArrayList<>(Arrays.asList("x", "y"))));
        assertArrayEquals(new String[] {"hi"}, u.GetArrayList());
        assertArrayEquals(new String[] {"God 1", "God 2"}, UtilityHandler.GetData());
        assertArrayEquals(new String[] {"Bhagwan 1", "Bhagwan 2"}, u.GetData1());
        String[][] got = new String[1][];
        // The callback is expected to run before testInterface returns, since it is checked
        // straight after.
        u.testInterface(activity, data -> got[0] = data);
        assertArrayEquals(new String[] {"hello1", "hello2"}, got[0]);
        u.showLogs("Tag", "message");
        // ShadowLog captures each message under its tag, so the first entry for Tag must be the
        // logged text.
        assertEquals("message", org.robolectric.shadows.ShadowLog.getLogsForTag("Tag").get(0).msg);
    }
}
