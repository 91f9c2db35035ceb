/*
 * Robolectric tests that drive the game shell through its command interface and check what reaches
 * the engine. Each test clears Engine, starts a fresh game with launch(), and sends commands with
 * call(name, json). It then reads either the JSON answer or the events and calls Engine has
 * recorded. Asynchronous work is awaited by idling the main looper, joining worker threads or
 * using Results.runMainUntil. The tests cover device info, intents, the three path kinds,
 * textures, text input, clipboard, notifications, downloads, HTTP posts, lifecycle, rendering and
 * touch.
 */
package com.calrelin.android.pixeltree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calrelin.android.engine.FileUtil;
import com.calrelin.android.engine.HttpNetSender;
import com.calrelin.android.farawaykingdom.AlarmReceiver;
import com.calrelin.android.engine.TextureUtil;
import com.sun.net.httpserver.HttpServer;
import com.velnotro.tree.Results;
import com.velnotro.tree.host.Engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;

/**
 * Native graphics mode makes Bitmap compression, pixel copies and text drawing produce real
 * pixels, which the texture test compares byte by byte.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameShellTest extends StartedGame {
    private Context app;

    /**
     * Engine is reset before launch so that events from an earlier test never count, and the
     * GamesClient flag is in place before the game starts.
     */
    @Before
    public void start() {
        Engine.reset();
        com.google.android.gms.games.GamesClient.authorized = true;
        launch();
        app = activity.getApplicationContext();
    }

    /**
     * Runs every task queued on the main looper, such as the dialogs DCEngineMsgHandler posts;
     * without it those tasks stay pending.
     */
    private void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void plainCommandsAnswerFromTheirInput() throws Exception {
        // jni_test echoes the echo value under test_echo, and with no echo key it answers with the
        // empty string, as the last assertion shows.
        assertEquals("{\"test_echo\":\"hi\"}", call("jni_test", "{\"echo\":\"hi\"}"));
        org.robolectric.shadows.ShadowBuild.setManufacturer("maker");
        org.robolectric.shadows.ShadowBuild.setModel("M1");
        // The manufacturer is capitalised and put before the model. It is not repeated when the
        // model already starts with it, so both models give Maker M1.
        assertEquals("{\"value\":\"Maker M1\"}", call("getDeviceName", "{}"));
        org.robolectric.shadows.ShadowBuild.setModel("maker M1");
        assertEquals("{\"value\":\"Maker M1\"}", call("getDeviceName", "{}"));
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // date is given in seconds and may have a fraction, so 1.5 is formatted as 1500
        // milliseconds after the epoch.
        assertEquals(format.format(new java.util.Date(1500)), new JSONObject(call("formatDate", "{\"format\":\"yyyy-MM-dd HH:mm:ss\",\"date\":1.5}")).getString("value"));
        // Only the year is compared, so the clock moving between the two calls matters only at a
        // year boundary.
        assertEquals(new java.text.SimpleDateFormat("yyyy").format(new java.util.Date()),
                new JSONObject(call("getSystemTimeInFormat", "{\"format\":\"yyyy\"}")).getString("value"));
        assertEquals("{}", call("noSuchCommand", "{}"));
        assertEquals("", call("jni_test", "{}"));
    }

    @Test
    public void openUrlAndAppsStartTheirIntents() throws Exception {
        call("openURL", "{\"url\":\"https://example.com/news\"}");
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());

        call("openApp", "{\"packageName\":\"com.velnotro.tree\"}");
        assertEquals("com.velnotro.tree.MainActivity", shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        // Registers a package with the shadow package manager so that isAppInstalled finds it;
        // com.missing.game is never registered.
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(new JSONObject(call("isAppInstalled", "{\"packageName\":\"com.other.game\"}")).getBoolean("installed"));
        assertFalse(new JSONObject(call("isAppInstalled", "{\"packageName\":\"com.missing.game\"}")).getBoolean("installed"));
    }

    @Test
    public void filesWorkForAssetUserAndFileSystemPaths() throws Exception {
        String base = app.getFilesDir().toString();
        assertEquals(base, new JSONObject(call("getUserBaseDir", "{}")).getString("baseDir"));
        // fltI picks the path kind, as these calls use it: 0 for asset paths, 1 for paths under
        // the user directory and 2 for absolute file-system paths.
        assertEquals("[\"hello.txt\"]", new JSONObject(call("fileList", "{\"fltI\":0,\"path\":\"data\"}")).getJSONArray("items").toString());
        assertTrue(new JSONObject(call("fileIsDir", "{\"fltI\":0,\"path\":\"data\"}")).getBoolean("isDir"));
        assertTrue(new JSONObject(call("fileMakeDirs", "{\"fltI\":1,\"path\":\"save/slot\"}")).getBoolean("created"));
        assertTrue(new JSONObject(call("fileIsDir", "{\"fltI\":1,\"path\":\"save/slot\"}")).getBoolean("isDir"));
        // The asset is copied to the same relative path under the files directory, which the next
        // line reads back.
        call("fileCopyAssetToUser", "{\"path\":\"data/hello.txt\"}");
        assertEquals("hello engine", new String(java.nio.file.Files.readAllBytes(new File(base, "data/hello.txt").toPath()), StandardCharsets.UTF_8));
        // The files directory now holds data from the copy and save from fileMakeDirs; sorting
        // makes the check independent of listing order.
        assertEquals("[\"data\",\"save\"]", sorted(call("fileList", "{\"fltI\":2,\"path\":\"" + base + "\"}")));

        assertTrue(FileUtil.fileExists(app, FileUtil.TFLT_Asset, "data/hello.txt"));
        assertEquals(12, FileUtil.getFileLength(app, FileUtil.TFLT_Asset, "data/hello.txt"));
        byte[] asset = new byte[12];
        FileUtil.readBytes(app, FileUtil.TFLT_Asset, "data/hello.txt", asset);
        assertEquals("hello engine", new String(asset, StandardCharsets.UTF_8));

        FileUtil.writeBytes(app, FileUtil.TFLT_User, "game.sav", "level=3".getBytes(StandardCharsets.UTF_8), true);
        // Counts the process's open file descriptors around 100 fileExists calls. Growth under 50
        // shows the checks keep no files open, while leaving room for descriptors opened
        // elsewhere.
        int openFiles = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            assertTrue(FileUtil.fileExists(app, FileUtil.TFLT_User, "game.sav"));
        }
        assertTrue(new File("/proc/self/fd").list().length - openFiles < 50);
        assertEquals(7, FileUtil.getFileLength(app, FileUtil.TFLT_User, "game.sav"));
        byte[] user = new byte[7];
        FileUtil.readBytes(app, FileUtil.TFLT_User, "game.sav", user);
        assertEquals("level=3", new String(user, StandardCharsets.UTF_8));
        String full = FileUtil.getFullPath(app, FileUtil.TFLT_User, "game.sav");
        assertEquals(new File(base, "game.sav").getAbsolutePath(), full);
        // Asset paths stay relative, while user paths become absolute under the files directory.
        assertEquals("data/hello.txt", FileUtil.getFullPath(app, FileUtil.TFLT_Asset, "data/hello.txt"));

        assertEquals(full, FileUtil.getFullPath(app, FileUtil.TFLT_FileSystem, full));
        assertTrue(FileUtil.fileExists(app, FileUtil.TFLT_FileSystem, full));
        assertEquals(7, FileUtil.getFileLength(app, FileUtil.TFLT_FileSystem, full));
        // level=42 is 8 bytes, one more than the file held before, so the read buffer is 8 long.
        FileUtil.writeBytes(app, FileUtil.TFLT_FileSystem, full, "level=42".getBytes(StandardCharsets.UTF_8), false);
        byte[] system = new byte[8];
        FileUtil.readBytes(app, FileUtil.TFLT_FileSystem, full, system);
        assertEquals("level=42", new String(system, StandardCharsets.UTF_8));

        // Deleting returns true only while the file exists, so the second delete returns false.
        assertTrue(FileUtil.deleteFromUserDir(app, "game.sav"));
        assertFalse(FileUtil.fileExists(app, FileUtil.TFLT_User, "game.sav"));
        assertFalse(FileUtil.deleteFromUserDir(app, "game.sav"));
    }

    /**
     * Sorts the items of a fileList answer and serialises them again, so comparisons ignore
     * listing order.
     */
    private static String sorted(String answer) throws Exception {
        org.json.JSONArray items = new JSONObject(answer).getJSONArray("items");
        String[] names = new String[items.length()];
        for (int i = 0; i < names.length; i++) names[i] = items.getString(i);
        Arrays.sort(names);
        return new org.json.JSONArray(Arrays.asList(names)).toString();
    }

    @Test
    public void texturesComeFromImagesAndText() {
        // A 3 by 2 image with six distinct colours, encoded as PNG, so every byte of the decoded
        // result can be checked.
        Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, Color.YELLOW };
        image.setPixels(colors, 0, 3, 0, 0, 3, 2);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);

        int[] params = new int[4];
        byte[] plain = TextureUtil.createRGBABitmapFromImage(app, png.toByteArray(), params, false);
        // params holds the image width and height, then the texture width and height; without
        // padding both pairs are 3 and 2, giving 3*2*4 = 24 RGBA bytes.
        assertArrayEquals(new int[] { 3, 2, 3, 2 }, params);
        assertEquals(24, plain.length);
        java.nio.ByteBuffer pixels = java.nio.ByteBuffer.allocate(24);
        image.copyPixelsToBuffer(pixels);
        // The bytes match the bitmap's own pixel copy in the same order.
        assertArrayEquals(pixels.array(), plain);

        byte[] padded = TextureUtil.createRGBABitmapFromImage(app, png.toByteArray(), params, true);
        // Padding raises width 3 to the next power of two, 4, and leaves height 2. Each 12-byte
        // row sits at a 16-byte stride, so the second row starts at byte 16 and 4 zero bytes end
        // each row.
        assertArrayEquals(new int[] { 3, 2, 4, 2 }, params);
        assertEquals(32, padded.length);
        byte[] rows = new byte[32];
        System.arraycopy(plain, 0, rows, 0, 12);
        System.arraycopy(plain, 12, rows, 16, 12);
        assertArrayEquals(rows, padded);

        Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream tall = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, tall);
        byte[] onlyHeightPadded = TextureUtil.createRGBABitmapFromImage(app, tall.toByteArray(), params, true);
        // A 4 by 3 image pads only its height, to 4, giving 4*4*4 = 64 bytes. Byte 47 is the alpha
        // of the last pixel of row 3, 255 read as -1, and bytes 48 to 63 form the all-zero padded
        // row.
        assertArrayEquals(new int[] { 4, 3, 4, 4 }, params);
        assertEquals(64, onlyHeightPadded.length);
        assertEquals(-1, onlyHeightPadded[47]);
        assertArrayEquals(new byte[16], Arrays.copyOfRange(onlyHeightPadded, 48, 64));

        int[] multi = new int[4];
        byte[] lines = TextureUtil.createBitmapFromTextMultiline(app, "第一行 first line\nsecond", 200, 0, 1, 20f, "sans", Color.WHITE, true, multi);
        // The laid-out text fits the 200-pixel limit and, with two lines, is taller than the
        // 20-point size. The texture width is a power of two, and the data holds 4 bytes per
        // texture pixel.
        assertTrue(multi[0] > 0 && multi[0] <= 200 && multi[1] > 20);
        assertEquals(Integer.highestOneBit(multi[2]), multi[2]);
        assertEquals(multi[2] * multi[3] * 4, lines.length);

        int[] single = new int[4];
        byte[] white = TextureUtil.createBitmapFromTextSingleline(app, "Score 1234", 1000, 20f, "sans", Color.WHITE, true, single, "");
        assertEquals(single[2] * single[3] * 4, white.length);
        assertFalse(hasReddish(white));
        // The span covers indexes 6 to 9, the digits 1234 of Score 1234, and colours them opaque
        // red; the plain white text has no such pixel.
        byte[] coloured = TextureUtil.createBitmapFromTextSingleline(app, "Score 1234", 1000, 20f, "sans", Color.WHITE, true, single,
                "[{\"index\":6,\"length\":4,\"color\":{\"r\":255,\"g\":0,\"b\":0,\"a\":255}}]");
        assertTrue(hasReddish(coloured));
        int width = TextureUtil.getTextWidthSingleLine(app, "Score 1234", 20f, "sans");
        // The measured width exceeds 20 and fits inside the padded texture width, and an empty
        // string still measures 1.
        assertTrue(width > 20 && width <= single[2]);
        assertEquals(1, TextureUtil.getTextWidthSingleLine(app, "", 20f, "sans"));
    }

    private static boolean hasReddish(byte[] rgba) {
        for (int i = 0; i < rgba.length; i += 4) {
            // Red sits at byte 0 or 2, depending on the host's pixel order; green is byte 1.
            int red = Math.max(rgba[i] & 0xff, rgba[i + 2] & 0xff), blue = Math.min(rgba[i] & 0xff, rgba[i + 2] & 0xff);
            // Strong red with low green and blue and mostly opaque; white text fails because its
            // green and blue are high.
            if (red > 100 && blue < 30 && (rgba[i + 1] & 0xff) < 30 && (rgba[i + 3] & 0xff) > 100) return true;
        }
        return false;
    }

    @Test
    public void textInputShowsOnTheUiThreadAndAnswersTheEngine() throws Exception {
        String params = "{\"title\":\"暱稱\",\"msg\":\"請輸入暱稱\",\"okBtn\":\"確定\",\"cancelBtn\":\"取消\",\"defaultText\":\"ab12\","
                + "\"placeHolder\":\"最多 6 字\",\"tag\":\"nick\",\"maxLength\":6,\"keyType\":1,\"regExCharFilter\":\"[0-9]\"}";
        // Calls from a separate thread, as the engine would. join makes sure the request has been
        // posted, and the dialog appears only once idle runs it.
        Thread engine = new Thread(() -> call("openTextInput", params));
        engine.start();
        engine.join();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("暱稱", shadowOf(dialog).getTitle().toString());
        EditText input = findEditText((ViewGroup) shadowOf(dialog).getView());
        // The [0-9] filter already applies to the default text, so ab12 shows as 12; keyType 1
        // gives the number input type.
        assertEquals("12", input.getText().toString());
        assertEquals("最多 6 字", input.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());
        input.setText("x1234567890");
        // The character filter drops x, then maxLength 6 cuts 1234567890 to 123456.
        assertEquals("123456", input.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The OK button sends the tag, the typed text and cancelled false.
        JSONObject ok = Engine.events("TEXT_INPUT_RESULT").get(0);
        assertEquals("nick", ok.getString("tag"));
        assertEquals("123456", ok.getString("text"));
        assertFalse(ok.getBoolean("cancelled"));

        call("openTextInput", params);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel adds a second event with cancelled true.
        assertTrue(Engine.events("TEXT_INPUT_RESULT").get(1).getBoolean("cancelled"));

        call("openTextInput", params);
        idle();
        AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
        // closeTextInput dismisses the dialog without an answer, so the count of results stays at
        // 2.
        call("closeTextInput", "{}");
        idle();
        assertFalse(open.isShowing());
        assertEquals(2, Engine.events("TEXT_INPUT_RESULT").size());
    }

    /**
     * Looks only at direct children, where the dialog layout puts the message and then the input.
     */
    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) return (EditText) group.getChildAt(i);
        }
        return null;
    }

    @Test
    public void clipboardRoundTrips() throws Exception {
        call("copyToClipboard", "{\"text\":\"邀請碼 TREE42\"}");
        assertEquals("邀請碼 TREE42", new JSONObject(call("copyFromClipboard", "{}")).getString("text"));
    }

    @Test
    public void notificationsAreScheduledPostedAndCleared() {
        // timeInMillis is a delay, so the alarm is due one hour after the current time.
        call("sendNotification", "{\"title\":\"樹長大了\",\"msg\":\"快來收成\",\"timeInMillis\":3600000,\"badgeCount\":3,\"notiType\":0}");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(ShadowSystem.currentTimeMillis() + 3600000, alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Fires the scheduled intent straight into AlarmReceiver instead of waiting for the alarm.
        new AlarmReceiver().onReceive(app, fired);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 102 and carries the command's title, message and
        // badge count 3.
        Notification posted = shadowOf(notifications).getNotification(102);
        assertEquals("樹長大了", shadowOf(posted).getContentTitle().toString());
        assertEquals("快來收成", shadowOf(posted).getContentText().toString());
        assertEquals(3, posted.number);
        assertEquals("com.velnotro.tree.MainActivity", shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // clearNotification removes the pending alarm and every posted notification.
        call("clearNotification", "{}");
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void loadFileFromUrlSavesThePageOrReportsFailure() throws Exception {
        HttpServer server = page("<h1>event</h1>");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/event.html";
        // The download runs asynchronously, so runMainUntil keeps the main looper going until
        // FILE_URL_SAVED is recorded. Its filePath is the relative name, and the page lands in the
        // files directory.
        activity.platformContext.loadFileFromURL(app, url, "event.html");
        Results.runMainUntil(() -> !Engine.events("FILE_URL_SAVED").isEmpty());
        assertEquals("event.html", Engine.events("FILE_URL_SAVED").get(0).getString("filePath"));
        assertEquals("<h1>event</h1>", new String(java.nio.file.Files.readAllBytes(new File(app.getFilesDir(), "event.html").toPath()), StandardCharsets.UTF_8));

        // A string that is not a URL ends in FILE_URL_SAVE_FAILED, which carries the url it was
        // given.
        activity.platformContext.loadFileFromURL(app, "not a url", "bad.html");
        Results.runMainUntil(() -> !Engine.events("FILE_URL_SAVE_FAILED").isEmpty());
        assertEquals("not a url", Engine.events("FILE_URL_SAVE_FAILED").get(0).getString("url"));
        server.stop(0);
    }

    @Test
    public void httpNetSenderPostsTheFormAndCallsTheEngineBack() throws Exception {
        final String[] received = new String[1];
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/score", exchange -> {
            // The body is URL-decoded so the check below can compare plain text.
            received[0] = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            byte[] body = "{\"rank\":7}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int id = HttpNetSender.sendPost("http://127.0.0.1:" + server.getAddress().getPort() + "/score",
                new String[] { "player", "score" }, new String[] { "小樹", "1200" });
        // Joining mThread waits for the sender's worker, so the engine callback has been made
        // before the checks.
        HttpNetSender.mThread.join();
        // Names and values are paired in the order given and joined with ampersands.
        assertEquals("player=小樹&score=1200", received[0]);
        // The engine gets responseReceived with the id that sendPost returned and the response
        // body.
        assertTrue(Engine.calls.contains("responseReceived " + id + " {\"rank\":7}"));
        server.stop(0);

        // Nothing is expected to accept connections on port 1 of the loopback address, so the post
        // fails and the engine gets responseFailed with HTTP_ERROR.
        int failedId = HttpNetSender.sendPost("http://127.0.0.1:1/score", new String[0], new String[0]);
        HttpNetSender.mThread.join();
        assertTrue(Engine.calls.contains("responseFailed " + failedId + " HTTP_ERROR (see stacktrace)"));
    }

    /**
     * Serves the same page for every path, because the context is registered at /.
     */
    private static HttpServer page(String html) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void activityEventsReachTheEngine() throws Exception {
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(com.velnotro.tree.R.id.menu_settings));
        // One back-key press becomes exactly one ANDROID_BACK_BUTTON event.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, Engine.events("ANDROID_BACK_BUTTON").size());

        Engine.calls.clear();
        // Restarting a stopped activity runs onRestart and then onStart before onResume, so five
        // calls arrive in this order.
        controller.pause().stop().restart().resume();
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume"), Engine.calls);

        GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // GLSurfaceView has no getter for its renderer, so the private field is read. Its
        // callbacks are then called directly on the test thread with null GL objects.
        Field rendererField = GLSurfaceView.class.getDeclaredField("mRenderer");
        rendererField.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) rendererField.get(view);
        Engine.calls.clear();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);
        assertEquals(Arrays.asList("onSurfaceCreated", "onSurfaceChanged 480x800", "onDrawFrame"), Engine.calls);
        Engine.calls.clear();
        long now = SystemClock.uptimeMillis();
        // A single-finger ACTION_DOWN at 10,20. The touch is queued rather than sent at once, so
        // the test waits until a call is recorded with action 0, pointer id 0 and the coordinates.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        Results.runMainUntil(() -> !Engine.calls.isEmpty());
        assertEquals("onTouch 0 0 10.0,20.0", Engine.calls.get(0));

        // quitApp finishes the activity.
        call("quitApp", "{}");
        assertTrue(activity.isFinishing());
    }
}
