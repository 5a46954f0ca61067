/*
 * Drives ArchiveService under Robolectric with real files in a temporary folder. Jobs are built
 * with TaskBuilder and queued with enqueue or through MainActivity, and the test idles the main
 * looper until the worker thread finishes so results, notifications and output files can be
 * checked. Docs stands in for the system document provider, so document-tree sources and targets
 * resolve to plain folders. The tests cover .mxa round trips; zip, 7z, rar, tar and split-volume
 * extraction; password and device errors; cancelling; path traversal; streamed versus staged
 * extraction from content URIs; and preview of nested archives. Some tests run the 7z command and
 * need it on the PATH.
 */
package com.evbevan.mixia.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.core.CryptoEngine;

import unnamed.ArchiveJob;
import unnamed.ArchiveServiceConnector;
import unnamed.PrivateZipManager;
import unnamed.ArchiveVolumeUtils;
import unnamed.TaskBuilder;

/** Archive jobs queued on ArchiveService the way the app builds them with TaskBuilder. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveServiceTest {
    /**
     * A temporary folder for each test; every input and output lives under it, and tearDown
     * deletes it.
     */
    File dir;
    /**
     * The controller owns the service's lifecycle; privateModeArchiveRefusedOnAnotherDevice
     * replaces both with a fresh service mid-test.
     */
    ServiceController<ArchiveService> controller;
    ArchiveService service;

    @Before
    public void setUp() throws IOException {
        dir = Files.createTempDirectory("svc").toFile();
        // Created but not started: enqueue is called on it directly, and onStartCommand is called
        // only in the cancel tests.
        controller = Robolectric.buildService(ArchiveService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        ArchiveService.deleteRecursively(dir);
        ArchiveServiceConnector.instance = null; // held by launchMain's activity
    }

    File write(File f, String text) throws IOException {
        // Creates missing parent folders so nested paths like in/folder/deep/c.txt can be written
        // directly.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Runs an external command in the temporary folder and returns its exit code; the output is
     * drained first so a full pipe cannot stall the process.
     */
    int sh(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        return p.waitFor();
    }

    /** A job as the compress and decompress screens build it (includeHidden: output deleted on cancel). */
    ArchiveJob job(int type, String output, String password, String... paths) {
        TaskBuilder b = new TaskBuilder(type);
        b.subtitle = output;
        b.location = password;
        b.includeHidden = true;
        b.paths = new ArrayList<>(Arrays.asList(paths));
        return b.build();
    }

    /** Idles the main looper until the worker has ended the job and the result is posted. */
    ArchiveJob run(ArchiveJob job) throws InterruptedException {
        service.enqueue(job);
        return await(job);
    }

    ArchiveJob await(ArchiveJob job) throws InterruptedException {
        // Polls for up to 60 seconds, idling the main looper each time so messages the worker
        // posts there are handled.
        long end = System.currentTimeMillis() + 60000;
        while (!job.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The message carries the status the job was left in when time ran out.
        assertTrue("job did not end, status " + job.status, job.isDone());
        while (service.workerThread != null) Thread.sleep(5);
        // isDone can turn true before the worker has let go. The loop above waits for workerThread
        // to clear, and this idle delivers what the worker posted on its way out.
        shadowOf(Looper.getMainLooper()).idle();
        return job;
    }

    /** The text of the result notification posted for the job. */
    String resultText(ArchiveJob job) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Result notifications use ids 2000 to 2999 taken from the job id's hash: a hash of
        // -1234567 gives -567 after % 1000, 567 after abs, and id 2567. Taking abs after the
        // modulo keeps the value in range even for Integer.MIN_VALUE.
        Notification n = shadowOf(nm).getNotification(Math.abs(job.id.hashCode() % 1000) + 2000);
        assertNotNull("no result notification", n);
        // Title and text are joined by | so one assertEquals checks both.
        return n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void compressFilesToMxaThenExtract() throws Exception {
        // queued as MainActivity.enqueueTask does: held by the connector until the service binds
        Application app = RuntimeEnvironment.getApplication();
        // Granted as on a device where the user allowed notifications.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        Intent bind = new Intent(app, ArchiveService.class);
        // bindService for this intent now hands back the already created service's binder, so the
        // connector talks to the same service the test waits on.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.activityHelper = new ArchiveServiceConnector(activity);

        File a = write(new File(dir, "in/a.txt"), "hello");
        write(new File(dir, "in/folder/deep/c.txt"), "中文");
        File out = new File(dir, "o.mxa");
        // A type 1 job that compresses one file and one folder into o.mxa with password pw. The
        // folder keeps its name in the archive, as the extracted folder/deep/c.txt shows.
        ArchiveJob c = job(1, out.getPath(), "pw", a.getPath(), new File(dir, "in/folder").getPath());
        activity.enqueueTask(c);
        // enqueueTask also started the service, as the next started-service intent shows.
        assertEquals(bind.getComponent(), shadowOf(app).getNextStartedService().getComponent());
        await(c);
        // c.error is the assertion message, so a job that does not reach status 4 prints its
        // error.
        assertEquals(c.error, 4, c.status);
        assertEquals(100, c.progress);
        assertEquals(out.getAbsolutePath(), c.resultPath);
        assertEquals("压缩完成|文件已保存到: " + out.getPath(), resultText(c));

        File x = new File(dir, "x");
        // The type 3 job reads the archive back into x, and both the ASCII and the Chinese file
        // must come back with their text intact.
        ArchiveJob e = job(3, x.getPath(), "pw", out.getPath());
        activity.enqueueTask(e);
        await(e);
        assertEquals(e.error, 4, e.status);
        assertEquals("hello", read(new File(x, "a.txt")));
        assertEquals("中文", read(new File(x, "folder/deep/c.txt")));
        assertEquals("解压完成|文件已解压到: " + x.getPath(), resultText(e));
    }

    /** The system's document picker as the app sees it: a file-backed tree (document ids are paths). */
    public static class Docs extends android.content.ContentProvider {
        /**
         * Column order matters: query builds each row's values in this order.
         */
        static final String[] COLS = {"document_id", "_display_name", "mime_type", "flags", "_size", "last_modified"};

        @Override public boolean onCreate() { return true; }

        static File file(android.net.Uri uri) {
            // Document ids are absolute file paths, so the id maps straight back to a File.
            return new File(android.provider.DocumentsContract.getDocumentId(uri));
        }

        @Override public android.database.Cursor query(android.net.Uri uri, String[] p, String sel, String[] args, String sort) {
            // A null projection returns all columns; otherwise RowBuilder.add by name drops the
            // columns that were not asked for.
            android.database.MatrixCursor c = new android.database.MatrixCursor(p == null ? COLS : p);
            // A children URI lists the folder's direct entries. Any other URI gives one row for
            // the document itself, or none if the file is gone.
            boolean children = "children".equals(uri.getLastPathSegment());
            File f = file(uri);
            File[] rows = children ? f.listFiles() : f.exists() ? new File[]{f} : new File[0];
            for (File r : rows) {
                // Flags follow DocumentsContract.Document: 8 lets a folder have children created,
                // and 6 lets a file be written and deleted.
                Object[] all = {r.getPath(), r.getName(), r.isDirectory() ? "vnd.android.document/directory" : "application/octet-stream",
                        r.isDirectory() ? 8 : 6, r.length(), r.lastModified()};
                android.database.MatrixCursor.RowBuilder row = c.newRow();
                for (int i = 0; i < COLS.length; i++) row.add(COLS[i], all[i]);
            }
            return c;
        }

        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.net.Uri uri = extras.getParcelable("uri");
            android.os.Bundle out = new android.os.Bundle();
            // DocumentsContract.deleteDocument arrives here with the document URI in extras; every
            // other method is treated as a create request.
            if (method.equals("android:deleteDocument")) {
                ArchiveService.deleteRecursively(file(uri));
                return out;
            }
            File f = new File(file(uri), extras.getString("_display_name"));
            try {
                boolean made = "vnd.android.document/directory".equals(extras.getString("mime_type")) ? f.mkdir() : f.createNewFile();
                // A name that already exists, or a failed create, gives no result bundle.
                if (!made) return null;
            } catch (IOException e) {
                return null;
            }
            // The new document's URI is built under the same tree with the file path as its id,
            // matching what file() decodes.
            android.net.Uri made = android.provider.DocumentsContract.buildDocumentUriUsingTree(uri, f.getPath());
            // the app reads and writes a new file through the resolver: its streams are handed over as in tree()
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(made, () -> {
                // Suppliers are called on each open, so every read or write gets a fresh stream on
                // the file.
                try { return new java.io.FileInputStream(f); } catch (IOException e) { throw new RuntimeException(e); }
            });
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(made, () -> {
                try { return new FileOutputStream(f); } catch (IOException e) { throw new RuntimeException(e); }
            });
            out.putParcelable("uri", made);
            return out;
        }

        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** A tree URI for the folder; its files are read and written through the resolver. */
    android.net.Uri tree(File folder, String... names) {
        // The provider is registered once per test under the authority test.docs, and later calls
        // reuse it.
        if (service.getContentResolver().acquireContentProviderClient("test.docs") == null) {
            Robolectric.buildContentProvider(Docs.class).create("test.docs");
        }
        // The tree's root document id is the folder path.
        android.net.Uri tree = android.provider.DocumentsContract.buildTreeDocumentUri("test.docs", folder.getPath());
        // Robolectric's ParcelFileDescriptor needs java.io opened to the test JVM: streams are handed over instead
        for (String n : names) {
            // Only the listed relative names get streams, so each file the service reads or
            // overwrites through the tree must be named here.
            File f = new File(folder, n);
            android.net.Uri uri = android.provider.DocumentsContract.buildDocumentUriUsingTree(tree, f.getPath());
            shadowOf(service.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try { return new java.io.FileInputStream(f); } catch (IOException e) { throw new RuntimeException(e); }
            });
            shadowOf(service.getContentResolver()).registerOutputStreamSupplier(uri, () -> {
                try { return new FileOutputStream(f); } catch (IOException e) { throw new RuntimeException(e); }
            });
        }
        return tree;
    }

    @Test
    public void compressDocumentTreeFolderIntoTree() throws Exception {
        File src = new File(dir, "tree");
        write(new File(src, "a.txt"), "A");
        // The source tree holds a.txt and s/b.txt, and both are passed to tree() so the service
        // can read them through the resolver.
        write(new File(src, "s/b.txt"), "B");
        File target = new File(dir, "target");
        target.mkdirs();
        TaskBuilder b = new TaskBuilder(2);
        // Type 2 takes the source as a tree URI in title. The archive is staged at subtitle and
        // ends up in the target tree given in mimeType, with sortOrder supplying the label seen in
        // resultPath.
        b.title = tree(src, "a.txt", "s/b.txt").toString();
        b.subtitle = dir + "/stage/t.mxa";
        b.location = "pw";
        b.includeHidden = true;
        b.mimeType = tree(target).toString();
        b.sortOrder = "Download";
        new File(dir, "stage").mkdirs();
        ArchiveJob j = run(b.build());
        assertEquals(j.error, 4, j.status);
        assertEquals("Download/t.mxa", j.resultPath);
        ArchiveJob e = run(job(3, dir + "/x", "pw", target + "/t.mxa"));
        assertEquals(e.error, 4, e.status);
        // The archive keeps the source folder's name at its root, so b.txt comes back under
        // tree/s.
        assertEquals("B", read(new File(dir, "x/tree/s/b.txt")));
    }

    /** A .tar.zst holding d/f.txt with the text "zst". */
    File tarZst(String name) throws IOException {
        File t = new File(dir, name);
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(
                new org.apache.commons.compress.compressors.zstandard.ZstdCompressorOutputStream(new FileOutputStream(t)))) {
            TarArchiveEntry te = new TarArchiveEntry("d/f.txt");
            // Tar needs the entry size before the data: 3 bytes for zst.
            te.setSize(3);
            tar.putArchiveEntry(te);
            tar.write("zst".getBytes());
            tar.closeArchiveEntry();
        }
        return t;
    }

    @Test
    public void tarZstStreamedStraightIntoChosenTree() throws Exception {
        File t = tarZst("t.tar.zst");
        File target = new File(dir, "target");
        target.mkdirs();
        // job() is used here only to get the paths and the output path in the form a job keeps
        // them; the job below adds the target tree.
        ArchiveJob j = job(3, dir + "/stage/out", null, t.getPath());
        TaskBuilder b = new TaskBuilder(3);
        b.paths = new ArrayList<>(j.paths);
        b.subtitle = j.outputPath;
        b.mimeType = tree(target).toString();
        b.sortOrder = "Download";
        j = run(b.build());
        assertEquals(j.error, 4, j.status);
        // directExtract shows the tar.zst was written straight into the tree, and the unused stage
        // folder was never created.
        assertTrue(j.directExtract);
        assertEquals("Download/out", j.resultPath);
        assertEquals("zst", read(new File(target, "out/d/f.txt")));
        assertFalse(new File(dir, "stage").exists());
    }

    @Test
    public void passwordErrorsReachTheJobAsTheUiLooksForThem() throws Exception {
        File out = new File(dir, "o.mxa");
        // First makes o.mxa with password pw, so it can then be extracted with a wrong password
        // and with none.
        run(job(1, out.getPath(), "pw", write(new File(dir, "a.txt"), "x").getPath()));
        ArchiveJob wrong = run(job(3, dir + "/y", "bad", out.getPath()));
        assertEquals(5, wrong.status);
        // The UI looks for the PASSWORD_WRONG and PASSWORD_REQUIRED markers in the error text, so
        // these exact tokens must appear.
        assertTrue(wrong.error, wrong.error.contains("PASSWORD_WRONG"));
        assertEquals("解压失败|密码错误，请重新输入", resultText(wrong));
        // A refused password must leave no extracted file behind.
        assertFalse(new File(dir, "y/a.txt").exists());
        ArchiveJob none = run(job(3, dir + "/n", null, out.getPath()));
        assertTrue(none.error, none.error.contains("PASSWORD_REQUIRED"));
        assertEquals("解压失败|该压缩包已加密，请输入密码后重试", resultText(none));
    }

    @Test
    public void privateModeArchiveRefusedOnAnotherDevice() throws Exception {
        File a = write(new File(dir, "a.txt"), "secret");
        TaskBuilder b = new TaskBuilder(1);
        b.paths = new ArrayList<>(Arrays.asList(a.getPath()));
        b.subtitle = dir + "/p.mxa";
        b.location = "pw";
        // With recursive set, the job makes an archive that this test treats as device-bound: it
        // extracts here with the right password.
        b.recursive = true;
        assertEquals(4, run(b.build()).status);
        assertEquals(4, run(job(3, dir + "/here", "pw", dir + "/p.mxa")).status);
        assertEquals("secret", read(new File(dir, "here/a.txt")));
        byte[] saved = CryptoEngine.cachedFingerprint.get();
        // A different cached fingerprint makes the next service act as another device; the old
        // value is put back in finally.
        CryptoEngine.cachedFingerprint.set(new byte[32]);
        try {
            controller.destroy();
            // PrivateZipManager's singleton and cache are cleared so nothing derived on the first
            // device is reused.
            PrivateZipManager.instance = null;
            PrivateZipManager.clearCache();
            controller = Robolectric.buildService(ArchiveService.class).create();
            service = controller.get();
            ArchiveJob j = run(job(3, dir + "/there", "pw", dir + "/p.mxa"));
            // The error must be exactly DEVICE_MISMATCH_MESSAGE, not some other failure text.
            assertEquals(PrivateZipManager.DEVICE_MISMATCH_MESSAGE, j.error);
        } finally {
            CryptoEngine.cachedFingerprint.set(saved);
            PrivateZipManager.instance = null;
            PrivateZipManager.clearCache();
        }
    }

    @Test
    public void extractZipAes7zAndTarGz() throws Exception {
        File a = write(new File(dir, "s/a.txt"), "data");
        File z = new File(dir, "aes.zip");
        ZipParameters zp = new ZipParameters();
        zp.setEncryptFiles(true);
        zp.setEncryptionMethod(EncryptionMethod.AES);
        zp.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        // addFile stores a.txt at the archive root, hence oz/a.txt, while 7z and the tar keep the
        // s/ folder.
        try (ZipFile zf = new ZipFile(z, "secret".toCharArray())) { zf.addFile(a, zp); }
        // -mhe=on also encrypts the 7z headers, so even the entry names need the password abc.
        assertEquals(0, sh("7z", "a", "-pabc", "-mhe=on", "s.7z", "s"));
        File t = new File(dir, "t.tar.gz");
        try (OutputStream fo = new FileOutputStream(t);
             TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(fo))) {
            TarArchiveEntry te = new TarArchiveEntry("s/a.txt");
            te.setSize(4);
            tar.putArchiveEntry(te);
            tar.write("data".getBytes());
            tar.closeArchiveEntry();
        }
        assertEquals(4, run(job(3, dir + "/oz", "secret", z.getPath())).status);
        assertEquals("data", read(new File(dir, "oz/a.txt")));
        assertEquals(4, run(job(3, dir + "/o7", "abc", dir + "/s.7z")).status);
        assertEquals("data", read(new File(dir, "o7/s/a.txt")));
        assertEquals(4, run(job(3, dir + "/ot", null, t.getPath())).status);
        assertEquals("data", read(new File(dir, "ot/s/a.txt")));
        File zc = new File(dir, "zc.zip");
        // The same file is written again, this time with legacy ZipCrypto instead of AES.
        zp.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        try (ZipFile zf = new ZipFile(zc, "secret".toCharArray())) { zf.addFile(a, zp); }
        assertEquals(4, run(job(3, dir + "/oc", "secret", zc.getPath())).status);
        assertEquals("data", read(new File(dir, "oc/a.txt")));
    }

    @Test
    public void p7zipCommandPathExtracts7z() throws Exception {
        write(new File(dir, "s/a.txt"), "data");
        assertEquals(0, sh("7z", "a", "-pabc", "s.7z", "s"));
        // extractArchiveFile returns true on success and false for a wrong password, rather than
        // throwing.
        assertTrue(unnamed.P7zipExtractor.extractArchiveFile(new File(dir, "s.7z"), new File(dir, "op"), "abc"));
        assertEquals("data", read(new File(dir, "op/s/a.txt")));
        assertFalse(unnamed.P7zipExtractor.extractArchiveFile(new File(dir, "s.7z"), new File(dir, "ow"), "wrong"));
    }

    @Test
    public void extractRarFromContentUriStagesAndReleasesCopy() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        android.net.Uri uri = android.net.Uri.parse("content://com.example.docs/document/t.rar");
        // t.rar is a test resource beside this class that holds dir/r.txt with the text rardata.
        shadowOf(app.getContentResolver()).registerInputStream(uri, getClass().getResourceAsStream("t.rar"));
        TaskBuilder b = new TaskBuilder(3);
        b.title = uri.toString();
        b.subtitle = dir + "/or";
        b.includeHidden = true;
        ArchiveJob j = run(b.build());
        assertEquals(j.error, 4, j.status);
        assertEquals("rardata", read(new File(dir, "or/dir/r.txt")));
        // the staged copy is a temp artifact of the job, released when the job ends
        String[] left = app.getCacheDir().list((d, n) -> n.endsWith(".rar"));
        // list returns null when the cache folder does not exist, which counts as nothing left.
        assertEquals(Arrays.toString(left), 0, left == null ? 0 : left.length);
    }

    @Test
    public void splitVolumesJoinedAndMissingPartReported() throws Exception {
        // 5000 random bytes do not compress, so 2 KB volumes split each archive into several parts
        // numbered from .001.
        byte[] big = new byte[5000];
        new Random(1).nextBytes(big);
        new File(dir, "s").mkdirs();
        Files.write(new File(dir, "s/big.bin").toPath(), big);
        // -tzip makes zip volumes named v.zip.001 onward; the second command makes 7z volumes
        // named v.7z.001 onward.
        assertEquals(0, sh("7z", "a", "-tzip", "-v2k", "v.zip", "s"));
        assertEquals(0, sh("7z", "a", "-v2k", "v.7z", "s"));
        for (String first : new String[]{"v.zip.001", "v.7z.001"}) {
            TaskBuilder b = new TaskBuilder(4);
            // A type 4 job takes the volume set built from the first part, passed in filter.
            b.filter = ArchiveVolumeUtils.buildVolumeSet(new File(dir, first));
            b.subtitle = dir + "/o-" + first;
            b.includeHidden = true;
            ArchiveJob j = run(b.build());
            assertEquals(j.error, 4, j.status);
            assertArrayEquals(big, Files.readAllBytes(new File(dir, "o-" + first + "/s/big.bin").toPath()));
        }
        // a plain extract job on the first volume switches to the split path and names the gap
        new File(dir, "v.7z.002").delete();
        // With .002 deleted, the set built from .001 is incomplete, so the job ends with status 5
        // and its error names the missing file.
        ArchiveJob j = run(job(3, dir + "/om", null, dir + "/v.7z.001"));
        assertEquals(5, j.status);
        assertTrue(j.error, j.error.contains("v.7z.002"));
    }

    @Test
    public void volumeNamingAndMissingParts() throws Exception {
        for (String n : new String[]{"a.zip", "a.z01", "a.z03", "b.z01", "c.part1.rar", "c.part3.rar",
                "d.rar", "d.r00", "d.r02", "e.r00", "f.zip.001", "f.zip.003", "g.zip"}) {
            // Empty files are enough here, since the expected results below depend only on which
            // names exist.
            write(new File(dir, n), "");
        }
        // Each pair gives a part that exists and the gap expected from its siblings. For example,
        // a.zip, a.z01 and a.z03 miss a.z02; b.z01 alone misses b.zip; and e.r00 alone misses
        // e.rar.
        String[][] cases = {{"a.z01", "[a.z02]"}, {"a.zip", "[a.z02]"}, {"b.z01", "[b.zip]"},
                {"c.part3.rar", "[c.part2.rar]"}, {"d.r00", "[d.r01]"}, {"e.r00", "[e.rar]"}, {"f.zip.003", "[f.zip.002]"}};
        for (String[] c : cases) {
            unnamed.VolumeSet set = ArchiveVolumeUtils.buildVolumeSet(new File(dir, c[0]));
            assertNotNull(c[0], set);
            assertEquals(c[0], c[1], set.missingParts.toString());
            assertFalse(c[0], set.isComplete);
        }
        // A single g.zip with no siblings gives no volume set at all.
        assertEquals(null, ArchiveVolumeUtils.buildVolumeSet(new File(dir, "g.zip")));
    }

    @Test
    public void cancelDeletesOutput() throws Exception {
        // 48 << 20 is 50,331,648 random bytes, enough to keep the compression running while the
        // cancel arrives.
        byte[] big = new byte[48 << 20];
        new Random(3).nextBytes(big);
        File in = new File(dir, "big.bin");
        Files.write(in.toPath(), big);
        File out = new File(dir, "c.mxa");
        ArchiveJob running = job(1, out.getPath(), "pw", in.getPath());
        ArchiveJob queued = job(3, dir + "/queued", "pw", out.getPath());
        // The queued job's output folder exists before the job runs, so the cancel must delete it.
        new File(dir, "queued").mkdirs();
        service.enqueue(running);
        // Enqueued back to back: the second job waits in the queue while the first runs.
        service.enqueue(queued);
        // Waiting for c.mxa to appear means the compression has started writing.
        long end = System.currentTimeMillis() + 20000;
        while (!out.exists() && System.currentTimeMillis() < end) Thread.sleep(1);
        assertTrue(out.exists());
        Intent cancel = new Intent(RuntimeEnvironment.getApplication(), ArchiveService.class)
                .setAction("com.evbevan.mixia.action.CANCEL_TASK");
        // A queued job takes status 6 at once, without waiting for the worker.
        service.onStartCommand(new Intent(cancel).putExtra("task_id", queued.id), 0, 1);
        assertEquals(6, queued.status);
        assertFalse(new File(dir, "queued").exists());
        // The running job stops on the worker, so it is awaited before checking that its partial
        // c.mxa is gone.
        service.onStartCommand(new Intent(cancel).putExtra("task_id", running.id), 0, 2);
        await(running);
        assertEquals(6, running.status);
        assertFalse(out.exists());
    }

    @Test
    public void pathTraversalRefused() throws Exception {
        File z = new File(dir, "evil.zip");
        try (ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(z))) {
            zo.putNextEntry(new ZipEntry("../evil.txt"));
            zo.write(1);
            zo.closeEntry();
        }
        // ../evil.txt would resolve out of ev/x to ev/evil.txt. The job must end with status 5, an
        // error containing 路径遍历, and no file there.
        ArchiveJob j = run(job(3, dir + "/ev/x", null, z.getPath()));
        assertEquals(5, j.status);
        assertTrue(j.error, j.error.contains("路径遍历"));
        assertFalse(new File(dir, "ev/evil.txt").exists());
    }
    @Test
    public void cancelAllCancelsRunningAndQueuedJobs() throws Exception {
        byte[] big = new byte[48 << 20];
        new Random(4).nextBytes(big);
        File in = new File(dir, "big.bin");
        Files.write(in.toPath(), big);
        File out = new File(dir, "all.mxa");
        ArchiveJob running = job(1, out.getPath(), "pw", in.getPath());
        ArchiveJob queued = job(1, dir + "/q.mxa", "pw", in.getPath());
        service.enqueue(running);
        service.enqueue(queued);
        long end = System.currentTimeMillis() + 20000;
        while (!out.exists() && System.currentTimeMillis() < end) Thread.sleep(1);
        // One CANCEL_ALL, with no task id, covers both jobs.
        service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), ArchiveService.class)
                .setAction("com.evbevan.mixia.action.CANCEL_ALL"), 0, 1);
        assertEquals(6, queued.status);
        await(running);
        assertEquals(6, running.status);
        assertFalse(out.exists());
        // q.mxa must not exist either, whether it was never begun or was removed.
        assertFalse(new File(dir, "q.mxa").exists());
    }

    /** MainActivity as the user leaves it after accepting the consent dialog. */
    MainActivity launchMain() {
        // An external folder gives the activity primary storage, and the singletons are reset so
        // state from an earlier test's activity is not reused.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(new File(dir, "sd").getPath());
        unnamed.FeedbackSubmitter.instance = null;
        unnamed.PasswordVault.instance = null;
        ArchiveServiceConnector.instance = null;
        unnamed.StorageSettings.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, ArchiveService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what start-up posted before the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog consent = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The consent dialog is the latest one shown after start-up; pressing its 同意并继续 button
        // leaves the activity as the user would.
        press(consent.getWindow().getDecorView(), "同意并继续");
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Depth-first search that clicks the first TextView with exactly this text. It stops only when
     * performClick reports a handled click; otherwise it keeps looking.
     */
    static boolean press(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (press(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    File find(File root, String name) {
        File[] kids = root.listFiles();
        // listFiles gives null for a missing folder or a plain file, which ends that branch.
        if (kids == null) return null;
        for (File k : kids) {
            if (k.getName().equals(name)) return k;
            // Depth-first: a match inside an earlier folder wins over a later sibling with the
            // same name.
            File f = k.isDirectory() ? find(k, name) : null;
            if (f != null) return f;
        }
        return null;
    }

    /** Opens a content URI for extraction as MainActivity does (UriOpenTask) and waits for the named file. */
    File extractFromUri(MainActivity activity, File archive, String wanted) throws Exception {
        android.net.Uri uri = android.net.Uri.parse("content://com.example.docs/document/" + archive.getName());
        // The archive may be opened through the activity's, the service's or the application's
        // resolver, so the stream is registered on all three.
        for (Context c : new Context[]{activity, service, RuntimeEnvironment.getApplication()}) {
            shadowOf(c.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try { return new java.io.FileInputStream(archive); } catch (IOException e) { throw new RuntimeException(e); }
            });
        }
        // Runs the open task on the test thread; any work it hands on is waited for in the loop
        // below.
        new unnamed.UriOpenTask(activity, uri, 1).run();
        long end = System.currentTimeMillis() + 60000;
        // Output lands under the folder resolveStageTarget(false) reports, and the wanted file is
        // searched for by name at any depth.
        File out = (File) activity.resolveStageTarget(false).outputDir;
        File got = null;
        // done once the file has its data and the worker has let go of the job
        while ((got == null || got.length() == 0 || activity.archiveSession != null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            got = find(out, wanted);
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle(); // the result the worker posted before it let go
        // On failure, the message lists the texts on the latest dialog to show what the app
        // reported.
        assertNotNull("nothing extracted; on screen: " + com.evbevan.mixia.MainActivityJobsTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog()), got);
        return got;
    }

    @Test
    public void extractFromContentUriStreamsOrStages() throws Exception {
        File t = new File(dir, "s.tar.gz");
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(t)))) {
            TarArchiveEntry te = new TarArchiveEntry("d/s.txt");
            te.setSize(6);
            tar.putArchiveEntry(te);
            tar.write("stream".getBytes());
            tar.closeArchiveEntry();
        }
        MainActivity activity = launchMain();
        assertEquals("stream", read(extractFromUri(activity, t, "s.txt")));
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tar.gz was extracted by streaming in the activity, so the service posted no
        // notification.
        assertEquals("streamed, not a service job", 0, shadowOf(nm).getAllNotifications().size());
        // a zip whose entries carry data descriptors can't be streamed: it goes to the service and is staged
        File z = new File(dir, "dd.zip");
        try (ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(z))) {
            zo.putNextEntry(new ZipEntry("z.txt"));
            zo.write("staged".getBytes());
        }
        assertEquals("staged", read(extractFromUri(activity, z, "z.txt")));
        // This time the service ran the job, and its notifications show it.
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void tarZstFromContentUriGoesStraightIntoTheExtractTree() throws Exception {
        File t = tarZst("z.tar.zst");
        File target = new File(dir, "target");
        target.mkdirs();
        MainActivity activity = launchMain();
        android.net.Uri tree = tree(target);
        // The persisted grant and the two storage_settings entries make this tree the extract
        // target, as choosing it in Settings does.
        activity.getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Settings → extract folder → 兼容模式：系统目录
        activity.getSharedPreferences("storage_settings", Context.MODE_PRIVATE).edit()
                .putString("extract_output_target_type", "tree").putString("extract_tree_uri", tree.toString()).commit();
        ArrayList<ArchiveJob> started = new ArrayList<>();
        // A listener catches the job the service starts, because the URI task creates that job
        // itself.
        service.listeners.add(new unnamed.ActivityCallbacks() {
            @Override public void onProgress(ArchiveJob job, int progress, String message) { }
            @Override public void onTaskStarted(ArchiveJob job) { started.add(job); }
            @Override public void onTaskUpdated(ArchiveJob job) { }
            @Override public void onEvent(ArchiveJob job, String message) { }
            @Override public void onIdle() { }
            @Override public void onTaskDone() { }
        });
        android.net.Uri uri = android.net.Uri.parse("content://com.example.docs/document/z.tar.zst");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try { return new java.io.FileInputStream(t); } catch (IOException e) { throw new RuntimeException(e); }
        });
        new unnamed.UriOpenTask(activity, uri, 1).run();
        long end = System.currentTimeMillis() + 60000;
        while (started.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertFalse("no service job", started.isEmpty());
        // await then waits for the job and its worker, as for any enqueued job.
        ArchiveJob job = await(started.get(0));
        assertEquals(job.error, 4, job.status);
        assertTrue(job.directExtract);
        File[] made = target.listFiles();
        // Exactly one new entry appears in the target folder; its name is not asserted, so the
        // file is read from under whatever it is.
        assertEquals(1, made.length);
        assertEquals("zst", read(new File(made[0], "d/f.txt")));
        // a local extract folder: the service extracts it as any other archive
        activity.getSharedPreferences("storage_settings", Context.MODE_PRIVATE).edit()
                .remove("extract_output_target_type").remove("extract_tree_uri").commit();
        assertEquals("zst", read(extractFromUri(activity, t, "f.txt")));
        // With the settings removed, the latest started job must not take the direct path.
        assertFalse(started.get(started.size() - 1).directExtract);
    }

    @Test
    public void previewListsOpensNestedAndExtractsSelected() throws Exception {
        File inner = new File(dir, "inner.zip");
        try (ZipFile zf = new ZipFile(inner)) {
            zf.addFile(write(new File(dir, "c.txt"), "inner"));
        }
        File outer = new File(dir, "outer.zip");
        try (ZipFile zf = new ZipFile(outer)) {
            zf.addFile(inner);
            // outer.zip holds inner.zip and the folder f with a.txt, so listing shows f/ as an
            // entry of its own.
            zf.addFolder(new File(write(new File(dir, "f/a.txt"), "outer").getParent()));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // The activity is only built, not started, and the helper is set by hand.
        activity.dialogHelper = new unnamed.OpenTargetHelper(activity);
        unnamed.ActivityHolder progress = new unnamed.ActivityHolder(activity, 0);
        // A session over the outer file on disk.
        unnamed.PreviewSession top = new unnamed.FilePreviewSession(outer, false, null, "outer.zip", "");
        ArrayList<String> names = new ArrayList<>();
        for (Object e : top.listEntries(activity, progress)) names.add(((unnamed.ArchiveEntry) e).path);
        assertTrue(names.toString(), names.containsAll(Arrays.asList("inner.zip", "f/", "f/a.txt")));
        // a zip inside is read as a stream session (header scan) from the outer file
        unnamed.PreviewSession child = top.openChild(activity, "inner.zip", null, "", progress);
        assertTrue(child instanceof unnamed.ZipStreamSession);
        ArrayList<?> kids = child.listEntries(activity, progress);
        assertEquals(1, kids.size());
        assertEquals("c.txt", ((unnamed.ArchiveEntry) kids.get(0)).path);
        // an entry of the streamed child is found by its local-header scan and read out of the stream
        unnamed.PreviewSession leaf = child.openChild(activity, "c.txt", null, "", progress);
        // getFile puts the entry's data into a file that can be read back.
        assertEquals("inner", read(leaf.getFile(activity, null)));
        // extract the selected folder, then one entry as a stream
        File sel = new File(dir, "sel");
        // writeEntry with the folder name f/ extracts the folder and its contents into sel.
        PrivateZipManager.writeEntry(activity, outer, "", "f/", sel, null);
        assertEquals("outer", read(new File(sel, "f/a.txt")));
        // openEntryStream reads a single entry without writing it out; try-with-resources closes
        // the stream.
        try (java.io.InputStream in = PrivateZipManager.openEntryStream(outer, "", "f/a.txt")) {
            assertEquals("outer", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
