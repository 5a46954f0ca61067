/*
 * Runs the app's update check, announcements, visit report and data deletion end to end against a
 * local HTTP server that each test starts on a fresh data directory. Tests seed the server's
 * data.json and afterwards read it back or count the requests in its log. Screens are driven under
 * Robolectric; because replies arrive on other threads, until() polls a condition while idling the
 * main looper, for at most 30 seconds. The base address is read from the mixia.api.base property
 * after the server starts, and the five singletons are cleared before and after each test so that
 * every test builds a new ApiClient.
 */
package com.evbevan.mixia.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.function.BooleanSupplier;

import unnamed.AnnouncementDialog;
import unnamed.ApiClient;
import unnamed.ArchiveServiceConnector;
import unnamed.FeedbackSubmitter;
import unnamed.PasswordVault;
import unnamed.StorageSettings;
import unnamed.UpdateDialog;

/** Update check, announcements, visit report and delete my data, against stubs/server/api_server.py. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndDataTest {
    /**
     * One folder holds both the fake external storage and the server's data directory, and both
     * are deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The server's working directory, which holds data.json, requests.log and any files it serves
     * for download.
     */
    private File data;
    /**
     * The API base URL as it was right after the server started; the deletion test appends a
     * missing path to it so that requests fail.
     */
    private String base;

    /**
     * Storage is registered and singletons are cleared before the server starts; the server's
     * output goes to requests.log in its data directory, which answered() reads.
     */
    @Before
    public void newProcessAndServer() throws IOException {
        ShadowEnvironment.addExternalDir(tmp.newFolder("storage").getAbsolutePath());
        forgetSingletons();
        data = tmp.newFolder("server");
        // The server's log names each request it answered.
        FeedbackActivityTest.startServer(data, ProcessBuilder.Redirect.to(new File(data, "requests.log")));
        base = System.getProperty("mixia.api.base");
    }

    /**
     * The server is stopped first, and the singletons are then cleared so that the next test's
     * setup starts without them.
     */
    @After
    public void stopServer() throws InterruptedException {
        FeedbackActivityTest.stopServer();
        forgetSingletons();
    }

    private static void forgetSingletons() {
        FeedbackSubmitter.instance = null;
        PasswordVault.instance = null;
        ArchiveServiceConnector.instance = null;
        StorageSettings.instance = null;
        ApiClient.instance = null;
    }

    /** Idles the main looper until done holds; replies come on OkHttp threads. */
    private static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Replaces the server's whole state; seeding "{}" later removes everything, which the update
     * test uses to take away the newer version.
     */
    private void seed(String json) throws IOException {
        Files.write(new File(data, "data.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** What the server holds under key (data.json is replaced whole on each write). */
    private JsonArray stored(String key) {
        try {
            JsonElement element = JsonParser.parseString(new String(Files.readAllBytes(new File(data, "data.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject().get(key);
            return element == null ? new JsonArray() : element.getAsJsonArray();
        } catch (IOException e) {
            return new JsonArray();
        }
    }

    /** How many requests to endpoint the server has answered. */
    private long answered(String endpoint) {
        try {
            // This is a substring match on each log line, and a log that cannot be read counts as
            // 0 answered requests.
            return Files.readAllLines(new File(data, "requests.log").toPath()).stream().filter(l -> l.contains(endpoint)).count();
        } catch (IOException e) {
            return 0;
        }
    }

    /** Starts MainActivity from the launcher intent and accepts the consent dialog when it is asked. */
    private static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing() && findByText(consent.getWindow().getDecorView(), "同意并继续") != null) {
            click(consent, "同意并继续");
        }
        return activity;
    }

    private static SettingsActivity openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static void consented() {
        // Writes the accepted flag and the current PRIVACY_VERSION as though consent had been
        // given earlier; commit() writes synchronously, before the activity is opened.
        RuntimeEnvironment.getApplication().getSharedPreferences(FeedbackSubmitter.PREFS_NAME, 0).edit()
                .putBoolean("privacy_accepted", true).putInt("privacy_version", FeedbackSubmitter.PRIVACY_VERSION).commit();
    }

    private static void click(Dialog dialog, String text) {
        View view = findByText(dialog.getWindow().getDecorView(), text);
        // The searched text is the failure message, so a missing button names itself.
        assertNotNull(text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findByText(View view, String text) {
        // contentEquals compares the CharSequence itself, so a styled label matches on its
        // characters alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Yields null unless the latest dialog has the given type and is showing, which lets until()
     * wait for it to appear.
     */
    private static <T extends Dialog> T showing(Class<T> type) {
        Dialog latest = ShadowDialog.getLatestDialog();
        return type.isInstance(latest) && latest.isShowing() ? type.cast(latest) : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A package of this app with the given version code, as the build tools make one. */
    private static void apk(File out, int versionCode) throws Exception {
        File manifest = new File(out.getParentFile(), "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.evbevan.mixia\" android:versionCode=\"" + versionCode + "\"><application/></manifest>")
                .getBytes(StandardCharsets.UTF_8));
        Process aapt2 = new ProcessBuilder("aapt2", "link", "-o", out.getPath(), "--manifest", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk").inheritIO().start();
        assertEquals(0, aapt2.waitFor());
        manifest.delete();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalledAndTheManualCheckSaysWhenThereIsNone() throws Exception {
        File download = new File(data, "downloads/mixia-2.apk");
        download.getParentFile().mkdirs();
        apk(download, 2);
        // The downloadUrl is relative, pointing at the file written just above in the server's
        // downloads folder.
        seed("{\"latestVersion\": {\"versionCode\": 2, \"versionName\": \"2.0\", \"updateTitle\": \"MiXia 2.0\","
                + " \"updateContent\": \"更快的解压\", \"downloadUrl\": \"downloads/mixia-2.apk\", \"forceUpdate\": false}}");
        // The user allows this app to install packages; the system installer takes INSTALL_PACKAGE.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // A system installer activity is registered for INSTALL_PACKAGE on content URIs, so the
        // intent the app sends after the download resolves to a target.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_INSTALL_PACKAGE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);

        MainActivity main = launch();
        until("update dialog at start", () -> showing(UpdateDialog.class) != null);
        UpdateDialog offer = showing(UpdateDialog.class);
        assertEquals("MiXia 2.0", text(offer, R.id.tv_update_title));
        assertEquals("v2.0", text(offer, R.id.tv_update_version));
        assertEquals("更快的解压", text(offer, R.id.tv_update_content));
        offer.findViewById(R.id.btn_update).performClick();
        Intent[] started = new Intent[1];
        // A one-element array is used because the lambda can only capture effectively final
        // locals; each poll takes the next started activity.
        until("installer started", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        // Installed as any APK: INSTALL_PACKAGE on the FileProvider URI of the downloaded file.
        Intent install = started[0];
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The download is saved in the cache's update folder under a name containing versionCode
        // 2, and is handed over through the app's FileProvider.
        assertEquals("content://com.evbevan.mixia.fileprovider/cache/update/mixia-update-2.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File downloaded = new File(app.getCacheDir(), "update/mixia-update-2.apk");
        // The saved file must match the served package byte for byte.
        assertArrayEquals(Files.readAllBytes(download.toPath()), Files.readAllBytes(downloaded.toPath()));

        // Settings checks at its start and marks the version row; the row offers the update.
        SettingsActivity settings = openSettings();
        // The badge appears only after the check made when Settings starts has been answered, so
        // the test waits for it.
        until("update badge", () -> settings.findViewById(R.id.tv_update_badge).getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.item_version).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MiXia 2.0", text(showing(UpdateDialog.class), R.id.tv_update_title));

        // Nothing newer on the server: the manual check says so.
        seed("{}");
        SettingsActivity current = openSettings();
        current.findViewById(R.id.item_version).performClick();
        until("up to date", () -> ShadowToast.showedToast("已是最新版本"));
        assertEquals(View.GONE, current.findViewById(R.id.tv_update_badge).getVisibility());
    }

    @Test
    public void announcementsShowOneAfterAnotherAndAnIgnoredOneStaysHidden() throws Exception {
        seed("{\"announcements\": [{\"id\": 7, \"title\": \"新功能\", \"content\": \"支持分卷\"},"
                + " {\"id\": 8, \"title\": \"维护通知\", \"content\": \"今晚维护\"}]}");
        launch();
        until("first announcement", () -> showing(AnnouncementDialog.class) != null);
        AnnouncementDialog first = showing(AnnouncementDialog.class);
        assertNotNull(findByText(first.getWindow().getDecorView(), "支持分卷"));
        click(first, "不再提示");
        AnnouncementDialog second = showing(AnnouncementDialog.class);
        assertNotNull(findByText(second.getWindow().getDecorView(), "维护通知"));
        click(second, "知道了");
        assertNull(showing(AnnouncementDialog.class));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("announcement_prefs", 0);
        // The ignored ids are kept as strings in a string set.
        assertEquals(Set.of("7"), prefs.getStringSet("ignored_announcement_ids", null));

        // Next start: only the one not ignored.
        launch();
        until("announcement on the next start", () -> showing(AnnouncementDialog.class) != null);
        AnnouncementDialog again = showing(AnnouncementDialog.class);
        assertNotNull(findByText(again.getWindow().getDecorView(), "维护通知"));
        click(again, "知道了");
        assertNull(showing(AnnouncementDialog.class));
    }

    @Test
    public void visitIsReportedAtStartOnlyWithDataCollectionAndANetwork() throws Exception {
        MainActivity main = launch();
        String device = ApiClient.getInstance(main).getDeviceId();
        // The first start posts a visit that carries this device's id and app version "1.0".
        until("visit stored", () -> stored("visits").size() == 1);
        JsonObject visit = stored("visits").get(0).getAsJsonObject();
        assertEquals(device, visit.get("deviceId").getAsString());
        assertEquals("1.0", visit.get("appVersion").getAsString());

        // Data collection switched off in Settings: the next start reports nothing.
        CompoundButton collection = openSettings().findViewById(R.id.switch_data_collection);
        collection.performClick();
        assertFalse(collection.isChecked());
        launch();
        // No visit is posted when collection is off, so the start is considered finished once the
        // server has answered its second announcements request.
        until("second start done", () -> answered("announcements.php") == 2);
        assertEquals(1, stored("visits").size());

        // Switched on again, but there is no network.
        collection = openSettings().findViewById(R.id.switch_data_collection);
        collection.performClick();
        assertTrue(collection.isChecked());
        // A null active network means there is no connection, so the third start must not add a
        // visit even with collection on.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();
        until("third start done", () -> answered("announcements.php") == 3);
        assertEquals(1, stored("visits").size());
    }

    @Test
    public void deleteMyDataDeletesThisDevicesDataTurnsCollectionOffAndShowsAFailure() throws Exception {
        consented();
        // The device id is taken before seeding, so the seeded rows marked with it belong to this
        // device.
        String device = ApiClient.getInstance(RuntimeEnvironment.getApplication()).getDeviceId();
        seed("{\"feedbacks\": [{\"id\": 1, \"deviceId\": \"" + device + "\", \"content\": \"mine\"},"
                + " {\"id\": 2, \"deviceId\": \"other\", \"content\": \"theirs\"}],"
                + " \"visits\": [{\"deviceId\": \"" + device + "\"}, {\"deviceId\": \"other\"}]}");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.item_delete_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), settings.getString(R.string.btn_confirm));
        until("deleted", () -> ShadowToast.showedToast(settings.getString(R.string.delete_data_success)));
        // Only the rows of the other device must remain, and the data collection setting must be
        // off both in the submitter and on the switch.
        assertEquals(1, stored("feedbacks").size());
        assertEquals("other", stored("feedbacks").get(0).getAsJsonObject().get("deviceId").getAsString());
        assertEquals(1, stored("visits").size());
        assertEquals("other", stored("visits").get(0).getAsJsonObject().get("deviceId").getAsString());
        assertFalse(FeedbackSubmitter.getInstance(settings).isDataCollectionEnabled());
        assertFalse(((CompoundButton) settings.findViewById(R.id.switch_data_collection)).isChecked());

        // The server does not answer the request: the error is shown.
        System.setProperty("mixia.api.base", base + "gone/");
        ApiClient.instance = null;
        settings.findViewById(R.id.item_delete_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), settings.getString(R.string.btn_confirm));
        // The failure toast must carry the status text "HTTP 404", formatted into
        // delete_data_failed.
        until("failure shown", () -> ShadowToast.showedToast(settings.getString(R.string.delete_data_failed, "HTTP 404")));
    }
}
