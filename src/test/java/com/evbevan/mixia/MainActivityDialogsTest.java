/*
 * Drives MainActivity under Robolectric to check archive naming and renaming, the password vault,
 * and cancelling a running compress job, using the UI helpers of MainActivityJobsTest. Each test
 * starts as a new process: the soft keystore provider is installed, and newProcess binds a real
 * ArchiveService over the temporary storage folder. The @After method destroys that service,
 * clears the singletons and removes the provider. startCompress walks the compress dialogs up to
 * the point where the job is queued, and compressed then waits for the result dialog and reads the
 * archive path out of its text. row finds a RecyclerView row by its text and returns null when
 * that text is absent.
 */
package com.evbevan.mixia;

import static com.evbevan.mixia.MainActivityJobsTest.click;
import static com.evbevan.mixia.MainActivityJobsTest.clickItem;
import static com.evbevan.mixia.MainActivityJobsTest.endProcess;
import static com.evbevan.mixia.MainActivityJobsTest.findByText;
import static com.evbevan.mixia.MainActivityJobsTest.firstEdit;
import static com.evbevan.mixia.MainActivityJobsTest.idle;
import static com.evbevan.mixia.MainActivityJobsTest.latest;
import static com.evbevan.mixia.MainActivityJobsTest.launchAndConsent;
import static com.evbevan.mixia.MainActivityJobsTest.layout;
import static com.evbevan.mixia.MainActivityJobsTest.newProcess;
import static com.evbevan.mixia.MainActivityJobsTest.pick;
import static com.evbevan.mixia.MainActivityJobsTest.texts;
import static com.evbevan.mixia.MainActivityJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.service.ArchiveService;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import softkeystore.SoftAndroidKeyStoreProvider;
import unnamed.GeneralDialog;

/** Rename, the password vault and cancelling a running job, driven from MainActivity as a user does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDialogsTest {
    /**
     * A fresh folder for each test; newProcess makes it the primary external storage, so every
     * file the tests write lives under it.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    ServiceController<ArchiveService> service;

    @Before
    public void startAsANewProcess() {
        // JUnit builds a new instance for each test, so service is still null here; this call only
        // clears singletons and removes any provider a failed earlier test left behind.
        forgetSingletons();
        // the device's Android Keystore, which the vault looks up by name
        Security.addProvider(new SoftAndroidKeyStoreProvider());
        // The provider is registered before the service and the activity exist, so any keystore
        // lookup made while they start can already find it.
        service = newProcess(storage.getRoot());
    }

    @After
    public void forgetSingletons() {
        endProcess(service);
        service = null;
        Security.removeProvider(SoftAndroidKeyStoreProvider.NAME);
    }

    /**
     * Paths are relative to external storage, so "docs/a.txt" lands under the TemporaryFolder
     * root; parent folders are created first, and an existing file is overwritten.
     */
    static File write(String path, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        return Files.write(f.toPath(), data).toFile();
    }

    /** Compress through the built-in picker in share mode, typing the name into the name dialog; stops once the job is queued. */
    static void startCompress(MainActivity activity, File file, String name) {
        ((EditText) activity.findViewById(R.id.et_password)).setText("pw");
        // The password "pw" is read from the main screen's field when compress is pressed, so it
        // is set before the tap.
        activity.findViewById(R.id.btn_compress).performClick();
        idle();
        click(latest(), "确定");
        clickItem(latest(), "分享模式（可发送给他人解压）");
        pick(latest(), file);
        // The dialog after the picker is the name dialog, confirmed by its title text before the
        // name is typed.
        Dialog named = latest();
        assertNotNull(findByText(named.getWindow().getDecorView(), "设置压缩包名称"));
        firstEdit(named.getWindow().getDecorView()).setText(name);
        click(named, "确定");
    }

    /** The archive the result dialog names, after that dialog is closed. */
    static File compressed(MainActivity activity, File file, String name) {
        // Remembering the dialog shown before the job lets the wait below skip an older result
        // dialog that also holds the success text, as on the second compress of the same name.
        Dialog before = latest();
        startCompress(activity, file, name);
        until("compress result", () -> latest() != before && texts(latest()).contains("压缩成功"));
        // texts() wraps each shown text in brackets, so this matches an absolute path ending in
        // /Download/<name>.mxa, with no slash in the name, for example "[/…/Download/my_pack.mxa]
        // ".
        Matcher shown = Pattern.compile("\\[(/[^\\]]*/Download/[^\\]/]*\\.mxa)\\]").matcher(texts(latest()));
        assertTrue(texts(latest()), shown.find());
        click(latest(), "OK");
        return new File(shown.group(1));
    }

    /**
     * Lays the window out first so the RecyclerView binds its rows, then climbs from the matching
     * TextView to the row that is a direct child of the list; unlike MainActivityJobsTest.row it
     * neither scrolls nor waits, and returns null when the text is absent.
     */
    static View row(RecyclerView list, String text) {
        layout(list.getRootView());
        View row = findByText(list, text);
        while (row != null && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    @Test
    public void archiveNameIsSanitizedAndNeverOverwritesAndRenameRefusesATakenName() throws Exception {
        MainActivity activity = launchAndConsent();
        File input = write("docs/a.txt", "hello".getBytes());
        // The slash in "my/pack" must not make a subfolder: the name is stored as "my_pack.mxa".
        File first = compressed(activity, input, "my/pack");
        assertEquals("my_pack.mxa", first.getName());
        // The same name again must not replace the first archive; the second gets a suffix of
        // eight digits, an underscore and six digits.
        File second = compressed(activity, input, "my/pack");
        assertTrue(second.getName(), second.getName().matches("my_pack_\\d{8}_\\d{6}\\.mxa"));
        assertTrue(first.isFile() && second.isFile());

        // rename a file from the extract picker's long-press menu
        File x = write("ren/x.zip", new byte[] {1});
        // y.zip holds the name the rename will first try to take; its single byte 2 shows later
        // that it was left untouched.
        File y = write("ren/y.zip", new byte[] {2});
        activity.findViewById(R.id.btn_decompress).performClick();
        idle();
        clickItem(latest(), "单个压缩文件");
        Dialog picker = latest();
        View root = picker.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.tv_current_path)).setText(x.getParent());
        root.findViewById(R.id.btn_go_path).performClick();
        RecyclerView list = root.findViewById(R.id.rv_files);
        until("x.zip listed", () -> row(list, "x.zip") != null);
        // A long press on a row opens the file menu with the rename entry.
        row(list, "x.zip").performLongClick();
        idle();
        clickItem(latest(), "重命名");
        Dialog rename = latest();
        EditText name = firstEdit(rename.getWindow().getDecorView());
        // The rename field starts filled with the file's current name.
        assertEquals("x.zip", name.getText().toString());
        name.setText("y.zip");
        click(rename, "重命名");
        // A taken name is refused with the toast "同名文件已存在": the rename dialog stays open, x.zip
        // stays, and y.zip still holds byte 2.
        assertEquals("同名文件已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing() && x.isFile());
        assertEquals(2, Files.readAllBytes(y.toPath())[0]);
        // A free name is then accepted: the dialog closes and x.zip's byte 1 is found under w.zip.
        name.setText("w.zip");
        click(rename, "重命名");
        assertFalse(rename.isShowing() || x.exists());
        assertEquals(1, Files.readAllBytes(new File(x.getParent(), "w.zip").toPath())[0]);
        // The picker refreshes its list without being reopened.
        until("list shows the new name", () -> row(list, "w.zip") != null && row(list, "x.zip") == null);
        click(picker, "取消");

        // rename a file from the archive menu of the "解压完成" browser (a tap on the file)
        File zip = new File(Environment.getExternalStorageDirectory(), "arc/z.zip");
        zip.getParentFile().mkdirs();
        // zip4j writes a real zip holding c.txt, so the extract below succeeds and opens the
        // "解压完成" browser.
        try (net.lingala.zip4j.ZipFile zf = new net.lingala.zip4j.ZipFile(zip)) {
            zf.addFile(write("ren/src/c.txt", "sea".getBytes()));
        }
        activity.findViewById(R.id.btn_decompress).performClick();
        idle();
        clickItem(latest(), "单个压缩文件");
        Dialog zipPicker = latest();
        MainActivityJobsTest.pick(zipPicker, zip); // the password field still holds "pw": no password step
        until("extract result", () -> latest() != zipPicker && texts(latest()).contains("解压完成"));
        Dialog done = latest();
        ((EditText) done.findViewById(R.id.tv_current_path)).setText(zip.getParent());
        done.findViewById(R.id.btn_go_path).performClick();
        RecyclerView files = done.findViewById(R.id.rv_files);
        until("z.zip listed", () -> row(files, "z.zip") != null);
        row(files, "z.zip").performClick();
        idle();
        clickItem(latest(), "重命名");
        Dialog renameZ = latest();
        firstEdit(renameZ.getWindow().getDecorView()).setText("v.zip");
        click(renameZ, "重命名");
        assertFalse(renameZ.isShowing() || zip.exists());
        assertTrue(new File(zip.getParent(), "v.zip").isFile());
        // After a rename from this browser the result dialog stays open and its list already shows
        // the new name.
        assertTrue(done.isShowing() && row(files, "v.zip") != null && row(files, "z.zip") == null);
    }

    @Test
    public void vaultFromTheMainScreenKeepsPasswordsAndLocksUnderAMasterPassword() throws Exception {
        MainActivity activity = launchAndConsent();
        // Submits an empty task to archiveReader's loadExecutor and blocks until it has run before
        // the vault is opened.
        activity.archiveReader.loadExecutor.submit(() -> { }).get();
        activity.findViewById(R.id.btn_password_vault).performClick();
        idle();
        // The vault is read from activity.dialog and kept, so that after unlocking the test can
        // tell that a new dialog replaced it.
        Dialog vault = activity.dialog;
        RecyclerView list = vault.findViewById(R.id.recycler_passwords);
        // With no entries, the empty-state layout is shown; it is hidden once entries are added.
        assertEquals(View.VISIBLE, vault.findViewById(R.id.layout_empty).getVisibility());
        String[][] entries = {{"工作", "w0rk"}, {"家庭", "h0me"}};
        for (String[] entry : entries) {
            vault.findViewById(R.id.btn_add_password).performClick();
            idle();
            // Each add opens a GeneralDialog form, filled and confirmed by fill.
            fill((GeneralDialog) latest(), entry[0], entry[1]);
            Thread.sleep(2); // entry ids are creation milliseconds
        }
        assertEquals(View.GONE, vault.findViewById(R.id.layout_empty).getVisibility());
        // The edit button opens the same form; saving changes both name and password, and the row
        // is then found under "工作2".
        row(list, "工作").findViewById(R.id.btn_edit).performClick();
        idle();
        fill((GeneralDialog) latest(), "工作2", "w0rk2");
        // Setting a default gives a toast and shows the badge on that row.
        row(list, "工作2").findViewById(R.id.btn_set_default).performClick();
        assertEquals("已设为默认密码", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(list, "工作2").findViewById(R.id.tv_default_badge).getVisibility());
        // Deleting asks for confirmation first; only after "删除" is the row gone and the other
        // entry kept.
        row(list, "家庭").findViewById(R.id.btn_delete).performClick();
        idle();
        click(latest(), "删除");
        assertEquals("密码已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(row(list, "家庭") == null && row(list, "工作2") != null);

        // The master password dialog reuses the et_name and et_password ids, and both get the same
        // value.
        vault.findViewById(R.id.btn_master_password).performClick();
        idle();
        Dialog master = latest();
        assertNotNull(findByText(master.getWindow().getDecorView(), "设置主密码"));
        ((TextView) master.findViewById(R.id.et_name)).setText("m@ster");
        ((TextView) master.findViewById(R.id.et_password)).setText("m@ster");
        click(master, "设置");
        assertEquals("主密码已设置", ShadowToast.getTextOfLatestToast());
        vault.findViewById(R.id.btn_close).performClick();
        idle();
        assertFalse(vault.isShowing());

        // Reopened after closing, the vault shows a locked dialog that asks for the master
        // password.
        activity.findViewById(R.id.btn_password_vault).performClick();
        idle();
        Dialog locked = latest();
        assertNotNull(texts(locked), findByText(locked.getWindow().getDecorView(), "密码箱已锁定"));
        firstEdit(locked.getWindow().getDecorView()).setText("m@ster");
        click(locked, "解锁");
        // Unlocking shows a new vault dialog in activity.dialog, so the wait checks that it
        // differs from the closed one and is showing.
        until("vault unlocked", () -> activity.dialog != vault && activity.dialog != null && activity.dialog.isShowing());
        RecyclerView unlocked = activity.dialog.findViewById(R.id.recycler_passwords);
        // Tapping an entry copies its password into the main screen's password field and closes
        // the vault.
        row(unlocked, "工作2").performClick();
        idle();
        assertEquals("w0rk2", ((EditText) activity.findViewById(R.id.et_password)).getText().toString());
        assertFalse(activity.dialog.isShowing());
    }

    /**
     * Fills a GeneralDialog form by id and presses its positiveButton directly, then idles so the
     * save and list refresh run.
     */
    static void fill(GeneralDialog dialog, String name, String password) {
        ((TextView) dialog.findViewById(R.id.et_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.positiveButton.performClick();
        idle();
    }

    @Test
    public void cancelOnTheProgressDialogStopsTheJobAndRemovesItsOutput() throws Exception {
        MainActivity activity = launchAndConsent();
        // 48 << 20 is 48 MiB, 50,331,648 bytes; the fixed seed 5 gives the same bytes on every
        // run.
        byte[] big = new byte[48 << 20];
        new Random(5).nextBytes(big);
        File input = write("docs/big.bin", big);
        startCompress(activity, input, "big");
        // the service's callbacks show the job's progress and make the dialog's button cancel the job
        until("job running", () -> service.get().currentTask != null && activity.dialogHelper.hintText.isShown());
        idle(); // the job's start callback, posted when it was queued
        // The job is kept in a local so its status and outputPath can still be read after the
        // worker has ended.
        unnamed.ArchiveJob job = service.get().currentTask;
        Dialog progress = activity.dialogHelper.loadingDialog;
        // While the job runs, the hint text holds only a percentage such as "37%".
        assertTrue(texts(progress), activity.dialogHelper.hintText.getText().toString().matches("\\d+%"));
        click(progress, "取消");
        // The cancel is confirmed by the toast "任务已取消"; the job's end is checked separately by
        // waiting for the worker thread to be cleared.
        until("cancelled", () -> "任务已取消".equals(ShadowToast.getTextOfLatestToast()));
        until("job ended", () -> service.get().workerThread == null);
        assertEquals(6, job.status);
        assertFalse(progress.isShowing());
        // nothing of the job is left in the output folder
        String[] left = new File(job.outputPath).getParentFile().list();
        // list() returns null when the folder no longer exists, so both a removed and an empty
        // output folder pass.
        assertTrue(java.util.Arrays.toString(left), left == null || left.length == 0);
    }
}
