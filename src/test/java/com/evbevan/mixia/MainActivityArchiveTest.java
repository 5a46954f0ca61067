package com.evbevan.mixia;

import static com.evbevan.mixia.MainActivityJobsTest.click;
import static com.evbevan.mixia.MainActivityJobsTest.clickItem;
import static com.evbevan.mixia.MainActivityJobsTest.endProcess;
import static com.evbevan.mixia.MainActivityJobsTest.findByText;
import static com.evbevan.mixia.MainActivityJobsTest.idle;
import static com.evbevan.mixia.MainActivityJobsTest.latest;
import static com.evbevan.mixia.MainActivityJobsTest.launch;
import static com.evbevan.mixia.MainActivityJobsTest.launcher;
import static com.evbevan.mixia.MainActivityJobsTest.newProcess;
import static com.evbevan.mixia.MainActivityJobsTest.picker;
import static com.evbevan.mixia.MainActivityJobsTest.row;
import static com.evbevan.mixia.MainActivityJobsTest.texts;
import static com.evbevan.mixia.MainActivityJobsTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.service.ArchiveService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import net.lingala.zip4j.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Preview, split volumes and incoming intents driven from MainActivity, with the real ArchiveService doing the work. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityArchiveTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    ServiceController<ArchiveService> service;

    @Before
    public void startAsANewProcess() {
        service = newProcess(storage.getRoot());
    }

    @After
    public void forgetSingletons() {
        endProcess(service);
        service = null;
    }

    /** Waits for the next dialog after the given one that is not a progress dialog. */
    static Dialog next(String what, Dialog after) {
        until(what, () -> latest() != after && latest().isShowing() && !texts(latest()).contains("正在"));
        return latest();
    }

    static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    static File write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), data).toFile();
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The file of that name under the settings' default output folder (the public Download folder). */
    static File extracted(String name) throws IOException {
        File out = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(out.toPath())) {
            return all.filter(f -> f.endsWith(name)).map(java.nio.file.Path::toFile).findFirst().orElse(null);
        }
    }

    /** work/outer.zip: f/a.txt, b.txt and inner.zip (c.txt), made from files in work/src. */
    static File outerZip(File work) throws Exception {
        File src = new File(work, "src");
        File inner = new File(src, "inner.zip");
        try (ZipFile zf = new ZipFile(inner)) {
            zf.addFile(write(new File(src, "c.txt"), "inner".getBytes(StandardCharsets.UTF_8)));
        }
        File outer = new File(work, "outer.zip");
        try (ZipFile zf = new ZipFile(outer)) {
            zf.addFile(inner);
            zf.addFile(write(new File(src, "b.txt"), "bee".getBytes(StandardCharsets.UTF_8)));
            zf.addFolder(write(new File(src, "f/a.txt"), "outer".getBytes(StandardCharsets.UTF_8)).getParentFile());
        }
        return outer;
    }

    /** A content URI for the file, readable through every resolver as a document provider would serve it. */
    static Uri content(ActivityController<MainActivity> controller, File file) {
        Uri uri = Uri.parse("content://com.example.docs/document/" + file.getName());
        for (android.content.Context c : new android.content.Context[]{controller.get(), RuntimeEnvironment.getApplication()}) {
            shadowOf(c.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try { return new FileInputStream(file); } catch (IOException e) { throw new RuntimeException(e); }
            });
        }
        return uri;
    }

    static int sh(File dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        return p.waitFor();
    }

    /** v.7z.001 ... : a 7z of s/big.bin (5000 random bytes) split by Debian's 7z into 2 KB volumes. */
    static File[] splitVolumes(File work) throws Exception {
        byte[] big = new byte[5000];
        new Random(1).nextBytes(big);
        write(new File(work, "s/big.bin"), big);
        assertEquals(0, sh(work, "7z", "a", "-v2k", "v.7z", "s"));
        File[] parts = {new File(work, "v.7z.001"), new File(work, "v.7z.002"), new File(work, "v.7z.003")};
        for (File part : parts) assertTrue(part.isFile());
        return parts;
    }

    @Test
    public void incomingViewSendAndSendMultiple() throws Exception {
        File work = new File(Environment.getExternalStorageDirectory(), "in");
        File zip = outerZip(work);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip));
        ActivityController<MainActivity> controller = launch(view);
        // VIEW: after consent the choice to preview or extract; extract writes the archive out
        Dialog choice = next("choice", null);
        assertNotNull(texts(choice), findByText(root(choice), "outer.zip"));
        clickItem(choice, "直接解压");
        Dialog ask = next("password step", choice);
        click(ask, "继续解压"); // no password
        Dialog done = next("extract result", ask);
        assertNotNull(texts(done), findByText(root(done), "解压完成"));
        assertNotNull(texts(done), extracted("b.txt"));
        assertEquals("bee", read(extracted("b.txt")));
        click(done, "关闭");
        // SEND to the running activity (singleTask): the same choice; preview lists the archive
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, content(controller, zip));
        controller.newIntent(send);
        idle();
        choice = next("choice for SEND", done);
        clickItem(choice, "预览压缩包");
        Dialog preview = next("preview", choice);
        assertNotNull(texts(preview), root(preview).findViewById(R.id.rv_preview_entries));
        row(preview, root(preview).findViewById(R.id.rv_preview_entries), "inner.zip");
        click(preview, "关闭");
        // SEND_MULTIPLE: the files are taken as the volumes of one split archive
        ArrayList<Uri> parts = new ArrayList<>();
        for (File part : splitVolumes(work)) parts.add(content(controller, part));
        controller.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, parts));
        idle();
        Dialog confirm = next("split confirm", preview);
        assertNotNull(texts(confirm), findByText(root(confirm), "确认分卷文件"));
        click(confirm, "开始解压");
        ask = next("password step", confirm);
        click(ask, "继续解压");
        done = next("split result", ask);
        assertNotNull(texts(done), findByText(root(done), "解压完成"));
        assertEquals(5000, extracted("big.bin").length());
    }

    @Test
    public void previewBrowsesSearchesOpensNestedAndExtractsSelected() throws Exception {
        File work = new File(Environment.getExternalStorageDirectory(), "arc");
        outerZip(work);
        MainActivity activity = launch(launcher()).get();
        Dialog picker = picker(activity, "单个压缩文件", work);
        row(picker, root(picker).findViewById(R.id.rv_files), "outer.zip").performLongClick();
        idle();
        Dialog menu = latest();
        clickItem(menu, "预览");
        Dialog preview = next("preview", menu);
        RecyclerView list = root(preview).findViewById(R.id.rv_preview_entries);
        TextView path = root(preview).findViewById(R.id.tv_preview_path);
        // into the folder and up again
        row(preview, list, "f").performClick();
        idle();
        row(preview, list, "a.txt");
        assertEquals("/f/", path.getText().toString());
        assertNull(findByText(list, "b.txt"));
        root(preview).findViewById(R.id.btn_preview_up).performClick();
        idle();
        row(preview, list, "b.txt");
        // search narrows the list to matching names
        EditText search = root(preview).findViewById(R.id.et_preview_search);
        search.setText("inner");
        idle();
        row(preview, list, "inner.zip");
        assertNull(findByText(list, "b.txt"));
        search.setText("");
        idle();
        // an archive inside opens as its own level
        row(preview, list, "inner.zip").performLongClick();
        idle();
        Dialog actions = latest();
        clickItem(actions, "预览");
        Dialog nested = next("nested preview", actions);
        row(nested, root(nested).findViewById(R.id.rv_preview_entries), "c.txt");
        click(nested, "返回上一层");
        Dialog back = next("outer level again", nested);
        assertFalse("the outer level's first dialog is still open", preview.isShowing());
        list = root(back).findViewById(R.id.rv_preview_entries);
        // tick b.txt and extract only it
        row(back, list, "b.txt").performClick();
        idle();
        TextView extract = root(back).findViewById(R.id.btn_preview_extract);
        assertEquals("解压所选（1）", extract.getText().toString());
        // The worker is held at its last step until the result is shown, so the result's cancel
        // comes before the worker lets go of its task.
        CountDownLatch resultShown = holdWorkerAt("ArchiveExtractTask", "releaseByOwner");
        Dialog done;
        try {
            extract.performClick();
            idle();
            done = next("extract selected", back);
        } finally {
            resultShown.countDown();
        }
        assertNotNull(texts(done), findByText(root(done), "解压完成"));
        until("the worker lets go", () -> worker("ArchiveExtractTask") == null);
        idle();
        assertEquals("bee", read(extracted("b.txt")));
        assertNull(extracted("a.txt"));
    }

    /** The live thread that runs the task class, or null. */
    static Thread worker(String task) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (Arrays.toString(thread.getValue()).contains(task + ".run")) return thread.getKey();
        }
        return null;
    }

    /**
     * Holds the worker of the task class when it waits for TempArtifactManager's lock in the named
     * method, until the returned latch is counted down; its other takes of that lock pass.
     */
    static CountDownLatch holdWorkerAt(String task, String method) {
        Object lock = unnamed.TempArtifactManager.instance.lock;
        CountDownLatch go = new CountDownLatch(1);
        Thread holder = new Thread(() -> {
            while (go.getCount() > 0) {
                synchronized (lock) {
                    Thread worker = worker(task);
                    if (worker == null || worker.getState() != Thread.State.BLOCKED) {
                        continue;
                    }
                    if (Arrays.toString(worker.getStackTrace()).contains(method)) {
                        try {
                            go.await();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                // let the worker take the lock this once, then hold it again
                Thread worker = worker(task);
                while (worker != null && worker.getState() == Thread.State.BLOCKED && go.getCount() > 0) {
                    Thread.onSpinWait();
                }
            }
        });
        holder.setDaemon(true);
        holder.start();
        return go;
    }

    /** Long-presses the file in the extract picker and takes "解压" from its menu. */
    static void extractFromMenu(Dialog picker, String name) {
        row(picker, root(picker).findViewById(R.id.rv_files), name).performLongClick();
        idle();
        clickItem(latest(), "解压");
    }

    @Test
    public void splitVolumesFoundFromFirstPartMissingOneNamed() throws Exception {
        File work = new File(Environment.getExternalStorageDirectory(), "vol");
        File[] parts = splitVolumes(work);
        File aside = new File(work.getParentFile(), "aside");
        assertTrue(parts[1].renameTo(aside));
        MainActivity activity = launch(launcher()).get();
        extractFromMenu(picker(activity, "单个压缩文件", work), "v.7z.001");
        assertEquals("分卷不完整，缺少文件:\n• v.7z.002", ShadowToast.getTextOfLatestToast());
        // zero-padded RAR parts: the missing one is named with the same padding
        Files.write(new File(work, "r.part01.rar").toPath(), new byte[16]);
        Files.write(new File(work, "r.part03.rar").toPath(), new byte[16]);
        extractFromMenu(picker(activity, "单个压缩文件", work), "r.part01.rar");
        assertEquals("分卷不完整，缺少文件:\n• r.part02.rar", ShadowToast.getTextOfLatestToast());
        // with every volume there, the first one extracts the whole set
        assertTrue(aside.renameTo(parts[1]));
        Dialog picker = picker(activity, "单个压缩文件", work);
        extractFromMenu(picker, "v.7z.001");
        Dialog ask = next("password step", picker);
        click(ask, "继续解压");
        Dialog done = next("split result", ask);
        assertNotNull(texts(done), findByText(root(done), "解压完成"));
        assertArrayEquals(Files.readAllBytes(new File(work, "s/big.bin").toPath()), Files.readAllBytes(extracted("big.bin").toPath()));
    }
}
