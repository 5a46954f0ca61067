/*
 * Exercises feedback submission, the history list with its unread markers, the Settings badge and
 * the detail screen. They all run under Robolectric against a Python HTTP server process started
 * for each test, with its data kept in a temporary folder. Before each test, the shared
 * preferences are seeded with privacy consent and a server device id, the static FeedbackSubmitter
 * and ApiClient instances are cleared, and the server is launched. After each test the server is
 * stopped and Glide is torn down. Server state is set up by writing data.json directly or by
 * running the script in its reply mode, and it is checked by reading data.json back. Replies
 * arrive off the main thread, so the tests poll with until, which keeps draining the main looper.
 */
package com.evbevan.mixia.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evbevan.mixia.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import unnamed.ApiClient;
import unnamed.FeedbackSubmitter;

/** Feedback submit, history with the unread badge, and detail, against stubs/server/api_server.py. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These are static so that the static helpers can reach them; data is the folder that
     * serverData, seed and reply all work on.
     */
    static Process server;
    static File data;
    static File media;

    /** Starts the server stand-in on a free port with its data in dir and points the app at it; its log goes to stderr. */
    static void startServer(File dir, ProcessBuilder.Redirect stderr) throws IOException {
        // Port 0 leaves the choice of a free port to the script, which must print that port as its
        // first stdout line; readLine blocks until it does. The script path is relative, so the
        // tests have to run from the project root.
        server = new ProcessBuilder("python3", "stubs/server/api_server.py", "--port", "0", "--data", dir.getPath())
                .redirectError(stderr).start();
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // ApiClient.instance is cleared after the property is set, which drops any client built
        // for an earlier base URL.
        System.setProperty("mixia.api.base", "http://127.0.0.1:" + port.trim() + "/");
        ApiClient.instance = null;
    }

    /**
     * Does nothing to the process when none is running. Calling waitFor after destroy means the
     * process has exited before the temporary folder is deleted.
     */
    static void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
        // Nothing listens on port 1, so any request made after the test fails instead of reaching
        // a leftover server.
        System.setProperty("mixia.api.base", "http://127.0.0.1:1/"); // no server, as pom.xml sets it
        ApiClient.instance = null;
    }

    /** Idles the main looper until done holds; replies come on OkHttp threads. */
    static void until(String what, BooleanSupplier done) {
        // The deadline is 30 seconds; once it passes, the assert fails with the given label.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            // Each round runs whatever the network threads have posted to the main looper, then
            // sleeps 5 ms before checking the condition again.
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    @Before
    public void consentedDeviceAndServer() throws IOException {
        // The submitter is cleared before the preferences are written, so the one built during the
        // test reads this consent and device-a as its device id. The seeded data and the
        // assertions use that id to decide which feedbacks belong to this device.
        FeedbackSubmitter.instance = null;
        RuntimeEnvironment.getApplication().getSharedPreferences(FeedbackSubmitter.PREFS_NAME, 0).edit()
                .putBoolean("privacy_accepted", true).putInt("privacy_version", FeedbackSubmitter.PRIVACY_VERSION)
                .putString("server_device_id", "device-a").commit();
        // data becomes the server's data directory, where data.json and the attachments live;
        // media holds the files that the gallery provider serves.
        data = tmp.newFolder("server");
        media = tmp.newFolder("media");
        // DISCARD throws away the server's stderr for normal runs.
        startServer(data, ProcessBuilder.Redirect.DISCARD);
    }

    @After
    public void stop() throws InterruptedException {
        stopServer();
        FeedbackSubmitter.instance = null;
        // tearDown drops Glide's global instance, so image loads in the next test do not reuse
        // this test's Glide.
        Glide.tearDown();
    }

    /** Picked media as a gallery app gives it: content://test.media/NAME with its type; the test registers its bytes. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) {
            // The type comes from the path suffix alone: one.png gives image/png, while clip.mp4,
            // or any other name, gives video/mp4.
            return uri.getPath().endsWith(".png") ? "image/png" : "video/mp4";
        }
        /**
         * Queries return null; file contents come from the input stream suppliers that the test
         * registers on the shadow content resolver.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static File png(File file, int width, int height) throws IOException {
        // Writes a black RGB PNG of the given size. For example, 4 by 3 gives a small valid image
        // the app can read.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    static File bytes(File file, int size) throws IOException {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            // Byte i is i*31 cut to 8 bits; for i = 9, 279 is stored as 23. The content therefore
            // varies, so the byte-for-byte checks catch reordering or truncation.
            b[i] = (byte) (i * 31);
        }
        Files.write(file.toPath(), b);
        return file;
    }

    static JsonObject serverData() throws IOException {
        // Reads back the data.json that the server keeps in the data folder and parses it with
        // Gson.
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, "data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static void seed(String json) throws IOException {
        // Replaces data.json while the server is already running; the tests count on the server
        // reading it on later requests.
        Files.write(new File(data, "data.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    static String feedback(int id, String device, String content, String attachments) {
        // Builds one feedback object by string concatenation; content and device are inserted
        // without escaping, so they must not contain quotes. The status is pending, and contact,
        // versions and model are fixed values that the detail test checks.
        return "{\"id\":" + id + ",\"deviceId\":\"" + device + "\",\"content\":\"" + content + "\",\"contact\":\"qq 10001\","
                + "\"appVersion\":\"1.0\",\"osVersion\":\"Android 15\",\"deviceModel\":\"Maker M1\",\"status\":\"pending\","
                + "\"createdAt\":\"2026-01-02 03:04:05\",\"updatedAt\":\"2026-01-02 03:04:05\",\"attachments\":[" + attachments + "]}";
    }

    static void reply(int id, String text) throws Exception {
        // Runs the script once in reply mode on the same data folder, without a port. Its output
        // is merged into one stream, and exit status 0 is required so a failed reply stops the
        // test.
        Process p = new ProcessBuilder("python3", "stubs/server/api_server.py", "--data", data.getPath(), "--reply", String.valueOf(id), text)
                .redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
    }

    static View row(FeedbackActivity activity, int position) {
        // findViewHolderForAdapterPosition only returns rows that are currently bound, so callers
        // wait for historyShown before reading rows.
        return activity.historyRecycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean dotShown(FeedbackActivity activity, int position) {
        return row(activity, position).findViewById(R.id.view_feedback_unread_dot).getVisibility() == View.VISIBLE;
    }

    static boolean historyShown(FeedbackActivity activity, int rows) {
        // History counts as shown only when loading has ended, the recycler is visible, and it has
        // exactly the expected number of child views.
        return !activity.historyLoading && activity.historyRecycler.getVisibility() == View.VISIBLE
                && activity.historyRecycler.getChildCount() == rows;
    }

    @Test
    public void submitWithImagesAndVideoIsStoredThenFormClearsAndHistoryShowsIt() throws Exception {
        // Registering the provider under test.media lets the content URIs resolve; each read gets
        // a fresh FileInputStream from its supplier.
        Robolectric.buildContentProvider(MediaProvider.class).create("test.media");
        File one = png(new File(media, "one.png"), 4, 3);
        File two = png(new File(media, "two.png"), 5, 2);
        File clip = bytes(new File(media, "clip.mp4"), 20000);
        for (File f : new File[] {one, two, clip}) {
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    Uri.parse("content://test.media/" + f.getName()), () -> {
                        try {
                            return new FileInputStream(f);
                        } catch (FileNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    });
        }
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        // With empty content, submit only shows a toast, and the button stays enabled.
        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.feedback_empty_content), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.submitButton.isEnabled());

        activity.contentInput.setText("解压后文件名乱码");
        activity.contactInput.setText("me@example.com");
        // The first child of the image list starts the picker, so tapping it leads to the next
        // started intent.
        activity.imageList.getChildAt(0).performClick();
        Intent pickImages = shadowOf(activity).getNextStartedActivity();
        // The two images come back as ClipData, as a multi-select picker returns them; the video
        // comes back as a single data URI.
        ClipData clipData = ClipData.newRawUri("", Uri.parse("content://test.media/one.png"));
        clipData.addItem(new ClipData.Item(Uri.parse("content://test.media/two.png")));
        Intent picked = new Intent();
        picked.setClipData(clipData);
        shadowOf(activity).receiveResult(pickImages, Activity.RESULT_OK, picked);
        activity.videoContainer.performClick();
        Intent pickVideo = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pickVideo, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.media/clip.mp4")));
        // Idling runs any result handling the activity posted to the looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the two images count in attachments; the video is held separately in videoUri and
        // shown in its own preview.
        assertEquals(2, activity.attachments.size());
        assertEquals(View.VISIBLE, activity.videoPreviewContainer.getVisibility());

        activity.submitButton.performClick();
        // A successful submit must switch to the second tab and load a history with the one new
        // row.
        until("history after submit", () -> activity.tabLayout.getSelectedTabPosition() == 1 && historyShown(activity, 1));
        assertEquals("", activity.contentInput.getText().toString());
        assertEquals("", activity.contactInput.getText().toString());
        assertTrue(activity.attachments.isEmpty());
        assertNull(activity.videoUri);
        assertEquals(View.VISIBLE, activity.historyContainer.getVisibility());
        assertEquals("解压后文件名乱码", ((TextView) row(activity, 0).findViewById(R.id.tv_feedback_content)).getText().toString());

        // The first stored feedback must carry the typed fields and the device id from the
        // preferences.
        JsonObject stored = serverData().getAsJsonArray("feedbacks").get(0).getAsJsonObject();
        assertEquals("解压后文件名乱码", stored.get("content").getAsString());
        assertEquals("me@example.com", stored.get("contact").getAsString());
        assertEquals("device-a", stored.get("deviceId").getAsString());
        JsonArray files = stored.getAsJsonArray("attachments");
        File[] sent = {one, two, clip};
        // Attachments are stored images first and then the video, and each stored file is compared
        // byte for byte with the file that was picked.
        for (int i = 0; i < 3; i++) {
            JsonObject a = files.get(i).getAsJsonObject();
            assertEquals(i < 2 ? "image" : "video", a.get("fileType").getAsString());
            assertArrayEquals(Files.readAllBytes(sent[i].toPath()), Files.readAllBytes(new File(data, a.get("path").getAsString()).toPath()));
        }
    }

    @Test
    public void newReplyShowsUnreadDotAndSettingsBadgeUntilDetailShowedIt() throws Exception {
        // Three feedbacks: ids 1 and 2 belong to device-a, and 3 belongs to device-b; only id 2
        // gets a reply. History must show device-a's two rows with id 2 first, and only that row
        // marked unread.
        seed("{\"feedbacks\":[" + feedback(1, "device-a", "first", "") + "," + feedback(2, "device-a", "second", "")
                + "," + feedback(3, "device-b", "other device", "") + "]}");
        reply(2, "已修复，请更新");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.tabLayout.getTabAt(1).view.performClick();
        until("history", () -> historyShown(activity, 2));
        assertEquals("second", ((TextView) row(activity, 0).findViewById(R.id.tv_feedback_content)).getText().toString());
        assertTrue(dotShown(activity, 0));
        assertTrue(!dotShown(activity, 1));

        // Settings is built after the reply exists, and its badge fills in asynchronously.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        View badge = settings.get().findViewById(R.id.tv_feedback_unread_badge);
        until("settings badge", () -> badge.getVisibility() == View.VISIBLE);

        // Tapping the row starts the detail screen, and the same intent is used to build it.
        row(activity, 0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        FeedbackDetailActivity detail = Robolectric.buildActivity(FeedbackDetailActivity.class, open).setup().get();
        until("detail", () -> detail.scrollView.getVisibility() == View.VISIBLE);
        assertEquals("已修复，请更新", detail.replyText.getText().toString());
        detail.finish();
        // The detail activity's result is handed back to the history screen, which then has to
        // reload and clear the unread dot on the first row.
        shadowOf(activity).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        until("dot gone", () -> historyShown(activity, 2) && !dotShown(activity, 0));

        // Pausing and resuming Settings is what makes it fetch the unread count again, so the
        // badge hides once the reply has been seen.
        settings.pause().resume();
        until("settings badge gone", () -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void detailShowsFieldsLoadsImageAndOpensVideo() throws Exception {
        // The files are placed under data/attachments with the names that the seeded paths point
        // to, so the server can serve them.
        File attachments = new File(data, "attachments");
        attachments.mkdirs();
        File image = png(new File(attachments, "7_shot.png"), 40, 30);
        File video = bytes(new File(attachments, "8_rec.mp4"), 3000);
        seed("{\"feedbacks\":[" + feedback(5, "device-a", "压缩失败", "{\"id\":7,\"fileName\":\"shot.png\",\"fileType\":\"image\","
                + "\"fileSize\":" + image.length() + ",\"mimeType\":\"image/png\",\"path\":\"attachments/7_shot.png\"},"
                + "{\"id\":8,\"fileName\":\"rec.mp4\",\"fileType\":\"video\",\"fileSize\":3000,\"mimeType\":\"video/mp4\","
                + "\"path\":\"attachments/8_rec.mp4\"}") + "]}");
        // After this reply, the detail screen must show the reply text and the replied status
        // instead of pending.
        reply(5, "下个版本修复");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailActivity.class).putExtra("feedback_id", 5);
        FeedbackDetailActivity detail = Robolectric.buildActivity(FeedbackDetailActivity.class, open).setup().get();
        until("detail", () -> detail.scrollView.getVisibility() == View.VISIBLE);

        assertEquals("压缩失败", detail.contentText.getText().toString());
        assertEquals("下个版本修复", detail.replyText.getText().toString());
        assertEquals("已回复", detail.statusText.getText().toString());
        // The created-at label must end with the stored timestamp cut to minutes, without seconds.
        assertTrue(detail.createdAtText.getText().toString().endsWith("2026-01-02 03:04"));
        assertTrue(detail.contactText.getText().toString().endsWith("qq 10001"));
        assertTrue(detail.deviceText.getText().toString().endsWith("Maker M1"));
        assertTrue(detail.appVersionText.getText().toString().endsWith("1.0"));
        assertTrue(detail.osVersionText.getText().toString().endsWith("Android 15"));
        assertEquals(2, detail.attachmentsLayout.getChildCount());

        View imageRow = detail.attachmentsLayout.getChildAt(0);
        assertEquals("shot.png", ((TextView) imageRow.findViewById(R.id.tv_attachment_name)).getText().toString());
        ImageView preview = imageRow.findViewById(R.id.iv_attachment_preview);
        // The preview image is fetched from the server by Glide, so the test waits until a
        // drawable is set.
        until("image from the server", () -> preview.getDrawable() != null);

        View videoRow = detail.attachmentsLayout.getChildAt(1);
        videoRow.performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        try (InputStream in = new URL(view.getData().toString()).openStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            in.transferTo(got);
            assertArrayEquals(Files.readAllBytes(video.toPath()), got.toByteArray());
        }
    }
}
