/*
 * Drives compress and extract end to end through MainActivity under Robolectric with the real
 * ArchiveService bound, and holds the static helpers that MainActivityDialogsTest imports.
 * newProcess sets up storage, permissions, free space and the service binding, and endProcess
 * undoes them. launch starts the activity and accepts consent. until, click, clickItem, pick and
 * compress then move through dialogs by their visible texts, idling the main looper after each tap
 * so posted work runs. Dialogs are found through ShadowDialog's latest dialog, so each step reads
 * the dialog the previous tap opened.
 */
package com.evbevan.mixia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.service.ArchiveService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ApiClient;
import unnamed.ArchiveServiceConnector;
import unnamed.ConsentDialog;
import unnamed.FeedbackSubmitter;
import unnamed.PasswordVault;
import unnamed.StorageSettings;

/** Compress and extract driven from MainActivity as a user does, with the real ArchiveService doing the work. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    /**
     * A fresh folder for each test, used as the primary external storage.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    ServiceController<ArchiveService> service;

    @Before
    public void startAsANewProcess() {
        // Each test gets its own storage and a newly created, bound service.
        service = newProcess(storage.getRoot());
    }

    @After
    public void forgetSingletons() {
        // Destroys this test's service and clears the singletons so the next test starts clean.
        endProcess(service);
        service = null;
    }

    /** Storage in the folder, no singletons of an earlier test, what the user granted, free space, the real service bound. */
    static ServiceController<ArchiveService> newProcess(File storage) {
        // Makes the folder the primary external storage, so
        // Environment.getExternalStorageDirectory() points into it.
        ShadowEnvironment.addExternalDir(storage.getAbsolutePath());
        // Clears singletons before anything else runs, so none keeps an earlier test's
        // application.
        endProcess(null);
        Application app = RuntimeEnvironment.getApplication();
        // Sets the MANAGE_EXTERNAL_STORAGE app op to allowed, so the app sees all-files access and
        // skips its permission prompt.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // a device has free space; Robolectric's storage reports none until told
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // create() runs the service's onCreate only; binding is set up by hand below.
        ServiceController<ArchiveService> service = Robolectric.buildService(ArchiveService.class).create();
        Intent bind = new Intent(app, ArchiveService.class);
        // When the app binds with an intent equal to this one, Robolectric hands the connection
        // this service's own binder, so the activity and the test share one service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));
        return service;
    }

    /** Stops the service, if any, and forgets the singletons a process keeps. */
    static void endProcess(ServiceController<ArchiveService> service) {
        // newProcess passes null, which only clears the singletons.
        if (service != null) {
            service.destroy();
        }
        FeedbackSubmitter.instance = null;
        PasswordVault.instance = null;
        ArchiveServiceConnector.instance = null;
        StorageSettings.instance = null;
        ApiClient.instance = null;
    }

    static MainActivity launchAndConsent() {
        // Returns the activity from the controller that launch set up and got past consent.
        return launch(launcher()).get();
    }

    /** Starts the activity with the intent as Android delivers it and accepts the consent dialog. */
    static ActivityController<MainActivity> launch(Intent intent) {
        // setup() runs create, start, resume and makes the activity visible; the idle then lets
        // the consent dialog appear.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        Dialog consent = latest();
        // The check also fails when no dialog was shown, since null is not an instance.
        assertTrue(consent instanceof ConsentDialog);
        click(consent, "同意并继续");
        return controller;
    }

    static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent from the manifest, so the activity starts as it does from the home
        // screen.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Runs the main looper until the condition holds (background scans and jobs post back to it). */
    static void until(String what, java.util.function.BooleanSupplier done) {
        // Gives up after 30 seconds; the failure message names the wait and lists the latest
        // dialog's texts.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what + "\n" + texts(ShadowDialog.getLatestDialog()), System.currentTimeMillis() < end);
            idle();
            // The short sleep lets background threads progress between looper passes.
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static void idle() {
        // Runs every task posted to the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog latest() {
        // The most recently created dialog, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, String text) {
        // Only shown views match, so a text in a hidden view or a dismissed part of the dialog is
        // not clicked.
        View view = findByText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text + " in\n" + texts(dialog), view);
        view.performClick();
        idle();
    }

    /** Taps a row of a dialog's list (setItems): the list, not the row's text, takes the tap. */
    static void clickItem(Dialog dialog, String text) {
        View row = findByText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text + " in\n" + texts(dialog), row);
        while (!(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /**
     * Depth-first search that returns the first EditText in tree order, shown or not, or null when
     * there is none.
     */
    static EditText firstEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View findByText(View view, String text) {
        // contentEquals compares the text by content, so styled text still matches; isShown also
        // rejects views whose ancestors are hidden.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String texts(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        // A null dialog gives an empty string, so until can build its timeout message even before
        // any dialog exists.
        if (dialog != null) collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void collect(View view, StringBuilder sb) {
        // Each shown TextView adds "[text] " in tree order; the path regexes in the compress
        // helpers rely on these brackets.
        if (view instanceof TextView && view.isShown()) sb.append('[').append(((TextView) view).getText()).append("] ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    static void layout(View root) {
        // Measures at exactly 1080 wide and at most 1920 tall, then lays out at the measured
        // height so the RecyclerViews create their visible rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }

    /** The row of a RecyclerView that shows the text, after laying the dialog out. */
    static View row(Dialog dialog, RecyclerView list, String text) {
        // the list is a few rows high: scroll through it until the row is bound
        until(text + " listed", () -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                layout(dialog.getWindow().getDecorView());
                if (findByText(list, text) != null) return true;
            }
            return false;
        });
        View row = findByText(list, text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Opens the extract picker (single archive or split volumes) and goes to the file's folder. */
    static Dialog picker(MainActivity activity, String type, File folder) {
        activity.findViewById(R.id.btn_decompress).performClick();
        idle();
        clickItem(latest(), type);
        Dialog picker = latest();
        View root = picker.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.tv_current_path)).setText(folder.getPath());
        // The idle after going lets the folder listing start before the caller looks for rows.
        root.findViewById(R.id.btn_go_path).performClick();
        idle();
        return picker;
    }

    /** Picks one file in the built-in picker: types its folder's path, goes there, ticks the file, confirms. */
    static void pick(Dialog picker, File file) {
        View root = picker.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.tv_current_path)).setText(file.getParent());
        root.findViewById(R.id.btn_go_path).performClick();
        // row waits for the file to be listed, then the row's cb_selected checkbox is ticked
        // before confirming.
        row(picker, root.findViewById(R.id.rv_files), file.getName()).findViewById(R.id.cb_selected).performClick();
        idle();
        click(picker, "确定");
    }

    /** Compresses the file as a user does: password in the main screen's field, built-in picker, share mode, name. */
    static File compress(MainActivity activity, File file, String password) {
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_compress).performClick();
        idle();
        click(latest(), "确定"); // the built-in picker is preselected
        clickItem(latest(), "分享模式（可发送给他人解压）");
        pick(latest(), file);
        Dialog name = latest();
        assertNotNull(findByText(name.getWindow().getDecorView(), "设置压缩包名称"));
        firstEdit(name.getWindow().getDecorView()).setText("pack");
        click(name, "确定");
        // Waits for a dialog newer than the name dialog that no longer shows "正在处理", which skips
        // the progress dialog.
        until("compress result", () -> latest() != name && !texts(latest()).contains("正在处理"));
        Dialog result = latest();
        assertNotNull(texts(result), findByText(result.getWindow().getDecorView(), "压缩成功（分享模式）"));
        // the settings' default output folder: the app's own Download folder
        java.util.regex.Matcher shown = java.util.regex.Pattern.compile("\\[(/[^\\]]*/Download/pack\\.mxa)\\]").matcher(texts(result));
        assertTrue(texts(result), shown.find());
        File out = new File(shown.group(1));
        assertTrue(out.isFile());
        click(result, "OK");
        return out;
    }

    static File input() throws Exception {
        File in = new File(android.os.Environment.getExternalStorageDirectory(), "docs");
        // mkdirs returns false when docs already exists, so this helper runs once per test.
        assertTrue(in.mkdirs());
        return Files.write(new File(in, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8)).toFile();
    }

    @Test
    public void compressChosenFileIntoMxa() throws Exception {
        MainActivity activity = launchAndConsent();
        File out = compress(activity, input(), "pw");
        assertTrue(out.length() > 0);
    }

    @Test
    public void extractMxaAsksPasswordAgainWhenWrong() throws Exception {
        MainActivity activity = launchAndConsent();
        File made = compress(activity, input(), "pw");
        // Robolectric keeps the app's files dir beside, not inside, external storage: the archive is moved where the picker may go
        File mxa = new File(android.os.Environment.getExternalStorageDirectory(), "got/pack.mxa");
        assertTrue(mxa.getParentFile().mkdirs() && made.renameTo(mxa));
        ((EditText) activity.findViewById(R.id.et_password)).setText("");
        activity.findViewById(R.id.btn_decompress).performClick();
        idle();
        clickItem(latest(), "单个压缩文件");
        Dialog picker = latest();
        pick(picker, mxa);
        // Waits past the progress dialog for the password prompt.
        until("password asked", () -> latest() != picker && !texts(latest()).contains("正在处理"));
        Dialog ask = latest();
        firstEdit(ask.getWindow().getDecorView()).setText("bad");
        click(ask, "继续解压");
        // "正在" matches any in-progress text, so the wait ends only on a finished dialog: here the
        // prompt asking again after the wrong password.
        until("asked again", () -> latest() != ask && !texts(latest()).contains("正在"));
        Dialog again = latest();
        assertNotNull(texts(again), findByText(again.getWindow().getDecorView(), "您输入的密码不正确，请重新输入"));
        firstEdit(again.getWindow().getDecorView()).setText("pw");
        click(again, "确定");
        until("extract result", () -> latest() != again && !texts(latest()).contains("正在"));
        Dialog done = latest();
        assertNotNull(texts(done), findByText(done.getWindow().getDecorView(), "解压完成"));
        // extracted into the settings' default output folder, beside the archive's first home
        try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(made.getParentFile().toPath())) {
            // Exactly one a.txt must come out, with the original "hello" content.
            java.util.List<java.nio.file.Path> got = all.filter(f -> f.endsWith("a.txt")).collect(java.util.stream.Collectors.toList());
            assertEquals(1, got.size());
            assertEquals("hello", new String(Files.readAllBytes(got.get(0)), StandardCharsets.UTF_8));
        }
    }
}
