/*
 * Robolectric tests that run MainActivity against a real ArchiveService in a fresh simulated
 * process, with shared storage rooted in a temporary folder. A plain APK found after extracting a
 * zip is offered in a dialog and handed to an INSTALL_PACKAGE activity through the app's
 * FileProvider. XAPK and APKS bundles go through a PackageInstaller session, and the
 * InstallerSession shadow records it: it keeps the split bytes in `written` and the result sender
 * in `statusReceiver`. `answer` then plays the system's status replies to that sender. Both fields
 * are static, so setup and the second install in a test clear them first.
 */
package com.evbevan.mixia;

import static com.evbevan.mixia.MainActivityJobsTest.click;
import static com.evbevan.mixia.MainActivityJobsTest.clickItem;
import static com.evbevan.mixia.MainActivityJobsTest.endProcess;
import static com.evbevan.mixia.MainActivityJobsTest.idle;
import static com.evbevan.mixia.MainActivityJobsTest.latest;
import static com.evbevan.mixia.MainActivityJobsTest.launcher;
import static com.evbevan.mixia.MainActivityJobsTest.newProcess;
import static com.evbevan.mixia.MainActivityJobsTest.pick;
import static com.evbevan.mixia.MainActivityJobsTest.picker;
import static com.evbevan.mixia.MainActivityJobsTest.row;
import static com.evbevan.mixia.MainActivityJobsTest.texts;
import static com.evbevan.mixia.MainActivityJobsTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevan.mixia.core.PackageInstallResultReceiver;
import com.evbevan.mixia.service.ArchiveService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApkIconLoader;
import unnamed.StorageSettings;

/** APK, XAPK and APKS files found after an extraction or picked on the main screen, handed to the system installer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ApkInstallTest.InstallerSession.class)
public class ApkInstallTest {
    /**
     * Its root stands in for the device's shared storage and also holds the public folders.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * Created by newProcess in setup and ended in forgetSingletons.
     */
    ServiceController<ArchiveService> service;
    Application app;

    @Before
    public void startAsANewProcess() {
        // The shadow's fields are static and outlive a test in the same JVM, so they are cleared
        // before anything can commit.
        InstallerSession.written.clear();
        InstallerSession.statusReceiver = null;
        // shared storage holds its public folders, as on a device (Download is where extraction goes)
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        // Public directories resolve under the same root, so the Download output folder lands
        // inside the temporary folder.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.getRoot().toPath());
        // Running the teardown first clears cachedPassword and FileProvider's root cache before
        // the new process starts.
        forgetSingletons();
        service = newProcess(storage.getRoot());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void forgetSingletons() {
        // The field is then nulled, so a later teardown gets null rather than this process's
        // controller.
        endProcess(service);
        service = null;
        // The cached password is static and would otherwise carry into the next test.
        MainActivity.cachedPassword = null;
        // FileProvider keeps the roots it read (storage folders of an earlier test) for the process
        try {
            // Reads FileProvider's private static cache by reflection; if the field is absent, the
            // lookup throws.
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A reflective failure becomes a test failure instead of silently leaving stale roots.
            throw new AssertionError(e);
        }
    }

    @Test
    public void extractedApkShowsItsLabelAndIconAndGoesToTheSystemInstaller() throws Exception {
        // With the install permission already granted, extraction offers the package directly
        // rather than asking for permission first.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Registers an activity with a DEFAULT-category filter for INSTALL_PACKAGE on content
        // URIs, so the app's intent resolves to it.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter("android.intent.action.INSTALL_PACKAGE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
        // Auto-install is on, so the offer appears as soon as extraction finishes.
        MainActivity activity = launch(true).get();
        byte[] apk = tinyApk();
        // The archive holds one entry, Tiny.apk, under got/ in shared storage.
        File archive = zip(new File(Environment.getExternalStorageDirectory(), "got/apps.zip"), "Tiny.apk", apk);

        extract(activity, archive);
        // The offer dialog is found by its text once it appears.
        until("install offered", () -> texts(latest()).contains("发现 1 个安装包"));
        Dialog offer = latest();
        View root = offer.getWindow().getDecorView();
        assertEquals("Tiny v1.2", ((TextView) root.findViewById(R.id.tv_apk_title)).getText().toString());
        assertEquals("大小 1.4 KB", ((TextView) root.findViewById(R.id.tv_apk_subtitle)).getText().toString());
        // the icon is read from the APK in the background and kept in ApkIconLoader's cache
        ImageView icon = root.findViewById(R.id.iv_apk_icon);
        // The icon view carries its cache key as a tag under R.id.iv_icon.
        Object key = icon.getTag(R.id.iv_icon);
        // Reads the cache under cacheLock because the background load writes it from another
        // thread.
        until("icon read", () -> { synchronized (ApkIconLoader.cacheLock) { return ApkIconLoader.memoryCache.get(key) != null; } });
        // Lets the main thread apply the loaded bitmap to the view.
        idle();
        synchronized (ApkIconLoader.cacheLock) {
            // two binds of the row may each read it; the one shown is the one cached, or its equal
            assertTrue(((android.graphics.Bitmap) ApkIconLoader.memoryCache.get(key)).sameAs(((BitmapDrawable) icon.getDrawable()).getBitmap()));
        }

        click(offer, "安装");
        // Takes the started intent off the queue; null means nothing was started.
        Intent started = shadowOf(app).getNextStartedActivity();
        // On failure, the assertion message shows the latest toast.
        assertNotNull(ShadowToast.getTextOfLatestToast(), started);
        assertEquals("android.intent.action.INSTALL_PACKAGE", started.getAction());
        assertEquals("com.evbevan.mixia.fileprovider", started.getData().getAuthority());
        // The installer needs the read grant to open the content URI.
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the app's FileProvider serves the extracted APK under that URI
        try (android.database.Cursor served = app.getContentResolver().query(started.getData(), null, null, null, null)) {
            assertTrue(served.moveToFirst());
            assertEquals("Tiny.apk", served.getString(served.getColumnIndexOrThrow(android.provider.OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length, served.getLong(served.getColumnIndexOrThrow(android.provider.OpenableColumns.SIZE)));
        }
    }

    @Test
    public void splitPackagesGoThroughAnInstallerSessionAndItsResult() throws Exception {
        // Auto-install is off, so installs start only from the picker's menu.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity activity = launch(false).get();
        File dir = new File(Environment.getExternalStorageDirectory(), "got");
        // The manifest lists the base before config.en, while the zip stores config.en.apk first;
        // the order check at 165 therefore shows the manifest's order wins.
        File xapk = bundle(new File(dir, "game.xapk"),
                "{\"package_name\":\"org.example.tiny\",\"split_apks\":[{\"file\":\"org.example.tiny.apk\",\"id\":\"base\"},"
                        + "{\"file\":\"config.en.apk\",\"id\":\"config.en\"}]}",
                "Android/obb/org.example.tiny/main.3.org.example.tiny.obb", "config.en.apk", "org.example.tiny.apk");

        installFromPicker(activity, xapk);
        // Returns the shadow's live map of split name to bytes.
        Map<String, byte[]> splits = awaitCommit("org.example.tiny");
        // every split, in the manifest's order
        assertEquals(Arrays.asList("org.example.tiny.apk", "config.en.apk"), new ArrayList<>(splits.keySet()));
        // bundle writes the tiny APK under every split name, so each split's bytes equal it.
        assertArrayEquals(tinyApk(), splits.get("config.en.apk"));
        until("waiting dialog closed", () -> !latest().isShowing());
        // the installer asks the user: the app opens the system's confirmation screen
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // A pending-user-action status carries the confirmation intent in EXTRA_INTENT.
        answer(PackageInstaller.STATUS_PENDING_USER_ACTION, null, confirm);
        until("confirmation opened", () -> {
            // Peeks without consuming, so the intent is still queued for the flag check below.
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && confirm.getAction().equals(started.getAction());
        });
        // The app starts the confirmation with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // installed: the XAPK's OBB goes where the game reads it
        answer(PackageInstaller.STATUS_SUCCESS, null, null);
        awaitToast("安装包安装成功");
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/org.example.tiny/main.3.org.example.tiny.obb");
        assertEquals("obb data", new String(Files.readAllBytes(obb.toPath()), StandardCharsets.UTF_8));

        // an APKS without a manifest: the package comes from its APKs; the installer's failure is reported
        InstallerSession.written.clear();
        InstallerSession.statusReceiver = null;
        ShadowToast.reset();
        // No manifest and no OBB: the two entries are copies of the tiny APK, so the package
        // resolves to org.example.tiny.
        File apks = bundle(new File(dir, "app.apks"), null, null, "base.apk", "split_config.en.apk");
        installFromPicker(activity, apks);
        assertEquals(2, awaitCommit("org.example.tiny").size());
        // A failure status with a message is reported in the toast after the colon.
        answer(PackageInstaller.STATUS_FAILURE_CONFLICT, "INSTALL_FAILED_UPDATE_INCOMPATIBLE", null);
        awaitToast("安装包安装失败: INSTALL_FAILED_UPDATE_INCOMPATIBLE");
        // The app's install cache folder must be empty after the failed session.
        assertEquals("work folders removed", 0, new File(app.getCacheDir(), "package_install_cache").listFiles().length);
    }

    @Test
    public void autoInstallAsksForTheInstallPermissionThenOffersThePackages() throws Exception {
        // Without the install permission, the app asks for it before offering anything.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        ActivityController<MainActivity> controller = launch(true);
        // A bundle file is built in the temporary root and nested under more/ beside the plain
        // APK, giving two packages.
        File archive = zip(new File(Environment.getExternalStorageDirectory(), "got/apps.zip"),
                "Tiny.apk", tinyApk(), "more/game.xapk", Files.readAllBytes(bundle(storage.newFile("game.xapk"), null, null, "base.apk").toPath()));

        extract(controller.get(), archive);
        until("permission asked", () -> texts(latest()).contains("发现 2 个安装包，需要授予安装权限才能继续。"));
        // The first dialog leads to a second one that opens system settings.
        click(latest(), "去授权");
        click(latest(), "去设置");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        // The settings page targets this app's own package.
        assertEquals("package:com.evbevan.mixia", settings.getDataString());

        // back from the system page with the permission granted
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Pausing and resuming stands in for coming back from the settings page, after the
        // permission flag has changed.
        controller.pause().resume();
        until("packages offered", () -> texts(latest()).contains("发现 2 个安装包，请选择安装"));
        String offered = texts(latest());
        // The plain APK is listed by label and version, and the manifest-less XAPK by its file
        // name.
        assertTrue(offered, offered.contains("[Tiny v1.2]") && offered.contains("[game.xapk]"));
    }

    /** The tiny APK (package org.example.tiny, label Tiny, version 1.2, a PNG icon) that aapt2 linked. */
    static byte[] tinyApk() throws Exception {
        // The resource is read next to this class; a missing resource gives a null stream and
        // fails here.
        try (InputStream in = ApkInstallTest.class.getResourceAsStream("tiny.apk")) {
            return in.readAllBytes();
        }
    }

    /** A zip of the given name/content pairs. */
    static File zip(File file, Object... entries) throws Exception {
        // Creates missing folders so the zip can be written at any depth.
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Entries come as name/content pairs; a String is written as UTF-8, and anything else
            // must be a byte array.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                Object content = entries[i + 1];
                out.write(content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : (byte[]) content);
                out.closeEntry();
            }
        }
        return file;
    }

    ActivityController<MainActivity> launch(boolean autoInstall) {
        // The shared launch helper starts MainActivity from the launcher intent.
        ActivityController<MainActivity> controller = MainActivityJobsTest.launch(launcher());
        // the Settings switch (SettingsActivityTest drives it) stores this
        StorageSettings.getInstance(controller.get()).prefs.edit().putBoolean("auto_install_apk", autoInstall).commit();
        return controller;
    }

    /** A split package: the APKs (the tiny APK under each name) and other entries. */
    static File bundle(File file, String manifest, String obb, String... apks) throws Exception {
        // APK pairs come first, then manifest.json, then the OBB entry with the text "obb data".
        List<Object> entries = new ArrayList<>();
        for (String name : apks) {
            entries.add(name);
            entries.add(tinyApk());
        }
        if (manifest != null) {
            entries.add("manifest.json");
            entries.add(manifest);
        }
        if (obb != null) {
            entries.add(obb);
            entries.add("obb data");
        }
        return zip(file, entries.toArray());
    }

    /** Installs the file from the built-in picker: a long tap on it, then the menu's install row. */
    static void installFromPicker(MainActivity activity, File file) {
        // The picker opens on the file's folder.
        Dialog picker = picker(activity, "单个压缩文件", file.getParentFile());
        // A long tap on the file's row opens its action menu.
        row(picker, picker.getWindow().getDecorView().findViewById(R.id.rv_files), file.getName()).performLongClick();
        idle();
        clickItem(latest(), "安装安装包");
    }

    /** The installer's answer, sent where the app's session asked for it, as the system does. */
    void answer(int status, String message, Intent confirm) throws Exception {
        // Builds the result intent with EXTRA_STATUS, adding the message and confirmation intent
        // only when given.
        Intent result = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status);
        if (message != null) result.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message);
        if (confirm != null) result.putExtra(Intent.EXTRA_INTENT, confirm);
        // Requires a prior commit, since only commit sets the receiver; it delivers the result to
        // the app's own sender.
        InstallerSession.statusReceiver.sendIntent(app, 0, result, null, null);
    }

    /** Waits for the session to be committed; returns its splits as written, in order. */
    Map<String, byte[]> awaitCommit(String packageName) {
        // Waits until the session is committed and the app has shown its confirm toast.
        until("session committed", () -> InstallerSession.statusReceiver != null && "请确认安装安装包".equals(ShadowToast.getTextOfLatestToast()));
        List<PackageInstaller.SessionInfo> sessions = app.getPackageManager().getPackageInstaller().getAllSessions();
        // The newest session is the last in the list.
        assertEquals(packageName, sessions.get(sessions.size() - 1).getAppPackageName());
        // Returns the static map itself, so later writes and clears show through it.
        return InstallerSession.written;
    }

    /** The system installer's session as the test sees it: the splits written, and where its result goes. */
    @Implements(PackageInstaller.Session.class)
    public static class InstallerSession extends ShadowPackageInstaller.ShadowSession {
        /**
         * LinkedHashMap keeps splits in the order their streams are closed.
         */
        static final Map<String, byte[]> written = new LinkedHashMap<>();
        /**
         * volatile because the test thread polls it while commit may set it from another thread.
         */
        static volatile IntentSender statusReceiver;

        @Implementation
        protected OutputStream openWrite(String name, long offset, long length) {
            // The bytes are recorded only when the stream is closed.
            return new ByteArrayOutputStream() {
                @Override
                public void close() {
                    written.put(name, toByteArray());
                }
            };
        }

        @Implementation
        protected void fsync(OutputStream out) {
        }

        @Implementation
        protected void commit(IntentSender receiver) {
            // Only keeps the sender; no status is sent until answer is called.
            statusReceiver = receiver;
        }
    }

    static void awaitToast(String text) {
        // Matches the latest toast's exact text only.
        until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Extracts the archive from the main screen through the built-in picker. */
    static void extract(MainActivity activity, File archive) {
        // Goes from the main screen's decompress button to its single-archive menu entry, then to
        // the picker.
        activity.findViewById(R.id.btn_decompress).performClick();
        idle();
        clickItem(latest(), "单个压缩文件");
        Dialog picker = latest();
        pick(picker, archive);
        // Waits for a dialog other than the picker whose text has no progress wording.
        until("asked for a password", () -> latest() != picker && !texts(latest()).contains("正在"));
        Dialog ask = latest();
        click(ask, "继续解压"); // no password
        // Done once a non-progress dialog replaces the password step.
        until("extracted", () -> latest() != ask && !texts(latest()).contains("正在"));
    }
}
