/*
 * Builds an in-memory zip from a file list or document tree and hands it to writeMxa for
 * encryption. Reading goes the other way: detectFormat routes each archive to a format-specific
 * extractor or lister. Entry paths reach the file system through safeTarget, which cleans them
 * with sanitizePath and refuses any that resolve outside the output folder. Failures end as
 * IOExceptions whose messages ZipErrors.classify can map. Shared state is the lazily built
 * singleton that owns the CryptoEngine, three per-thread verification flags that prepare or
 * toPreviewEntries reset and the readers set, and one soft-cached decrypted .mxa body guarded by
 * the class lock. Long loops call checkCancelled between buffers, so a cancel or interrupt
 * surfaces as the unchecked CancelException, which callers rethrow instead of reporting as an
 * error.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.core.CryptoEngine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.exception.UnsupportedRarV5Exception;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import net.sf.sevenzipjbinding.ExtractAskMode;
import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IArchiveExtractCallback;
import net.sf.sevenzipjbinding.IArchiveOpenCallback;
import net.sf.sevenzipjbinding.IArchiveOpenVolumeCallback;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.compress.utils.InputStreamStatistics;

/**
 * The archive engine. It writes the app's encrypted .mxa archives (MXA V5 through CryptoEngine:
 * derived magic, version, salt, nonce, header HMAC, mode flag, then the AES-GCM body holding a
 * zip), and reads .mxa, zip (zip4j, ZipCrypto and AES), 7z and rar (7-Zip-JBinding, junrar for
 * RAR4), tar and the compressed tars and single-file compressors of commons-compress. It lists
 * entries for the preview, opens and extracts single entries, joins split volumes, and holds the
 * name helpers of the extraction paths. Every entry path is checked so nothing is written outside
 * the chosen folder.
 *
 * Failures carry the messages the UI classifies (ZipErrors): PASSWORD_REQUIRED, PASSWORD_WRONG,
 * a corrupt/CRC message and no space. A private-mode archive is bound to this device: opened on
 * another device, it is refused with DEVICE_MISMATCH_MESSAGE.
 */
public final class PrivateZipManager {
    public static final String TAG = "PrivateZipManager";

    /**
     * Written as the version byte after the magic. readMxa also accepts the older V3 and V2
     * values, which differ in header size and are always treated as device-bound.
     */
    public static final byte FORMAT_VERSION = CryptoEngine.FORMAT_VERSION_V5;
    /** magic(4) + version(1) + salt(16) + nonce(12) + header HMAC(32) + mode flags(1). */
    public static final int V5_HEADER_SIZE = CryptoEngine.V3_HEADER_SIZE + 1;
    /** Mode flag bit: the keys were derived with the device fingerprint (private mode). */
    public static final int FLAG_DEVICE_BOUND = 1;
    /**
     * readMxa throws this for every HMAC failure of a device-bound archive, and for a GCM failure
     * of a device-bound archive without HMAC, without telling either apart from damage.
     */
    public static final String DEVICE_MISMATCH_MESSAGE = "该私密压缩包已绑定创建它的设备，无法在本机解压";

    /**
     * Results of detectFormat. extractAllFormats, readEntries and extractSelected switch on them,
     * and FORMAT_UNKNOWN is handed to 7-Zip rather than refused.
     */
    public static final int FORMAT_UNKNOWN = 0;
    public static final int FORMAT_MXA = 1;
    public static final int FORMAT_ZIP = 2;
    public static final int FORMAT_7Z = 3;
    public static final int FORMAT_RAR = 4;
    /**
     * Anything commons-compress recognises as a compressor stream, or as an archive stream other
     * than zip and 7z.
     */
    public static final int FORMAT_STREAM = 5;

    /**
     * Volatile so requireInstance can read it without the lock. Creation happens only inside the
     * synchronized init, so a race still builds at most one engine.
     */
    public static volatile PrivateZipManager instance;

    /** Set on the calling thread after a listing: true when an encrypted archive was opened. */
    public static final ThreadLocal<Boolean> verified = new ThreadLocal<>();
    /** True on the calling thread after a password opened encrypted content. */
    public static final ThreadLocal<Boolean> passwordVerified = new ThreadLocal<>();
    /** True on the calling thread when the password just used was checked against the archive. */
    public static final ThreadLocal<Boolean> fingerprintVerified = new ThreadLocal<>();

    /** Last decrypted .mxa body, kept so preview, entry streams and extraction decrypt once. */
    public static SoftReference<byte[]> cachedBody;
    /**
     * Key of cachedBody, built by mxaCacheKey. Both fields are read and written only inside
     * synchronized (PrivateZipManager.class), the same monitor the static synchronized init uses.
     * A hit needs the same path, length, modification time and password hash.
     */
    public static String cachedBodyKey;

    /**
     * Application context when built through init, which prefers getApplicationContext so the
     * singleton does not keep an activity alive.
     */
    public final Context context;
    /**
     * Supplies random bytes, magic, key and HMAC derivation, and GCM encryption and decryption for
     * writeMxa and readMxa.
     */
    public final CryptoEngine crypto;

    public PrivateZipManager(Context context) {
        this.context = context;
        this.crypto = new CryptoEngine(context);
    }

    // ─── setup and cancellation ─────────────────────────────────────────────────

    public static synchronized PrivateZipManager init(Context context) {
        // Builds the singleton only once; later calls return it and ignore their context. It also
        // seeds AppContextHolder.context when that is still empty, which createTempDir and the
        // temporary-file entry path read.
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new PrivateZipManager(app);
            if (AppContextHolder.context == null) {
                AppContextHolder.context = app;
            }
        }
        return instance;
    }

    /**
     * Falls back to AppContextHolder.context and then to the running application found by
     * reflection, so static entry points work even when no screen called init. It throws
     * IllegalStateException only when neither yields a context.
     */
    public static PrivateZipManager requireInstance() {
        PrivateZipManager manager = instance;
        if (manager == null) {
            Context context = AppContextHolder.context;
            if (context == null) {
                context = currentApplication();
            }
            if (context == null) {
                throw new IllegalStateException("加密引擎未初始化，请先调用 PrivateZipManager.init(context)");
            }
            manager = init(context);
        }
        return manager;
    }

    /** The running application, for paths reached before anyone called init. */
    public static Context currentApplication() {
        // ActivityThread is not public API, so it is reached by reflection. Any failure, including
        // a missing class or method, yields null rather than an exception.
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app instanceof Context ? (Context) app : null;
        } catch (Throwable e) {
            return null;
        }
    }

    /** Initialises the engine from a caller's context when nobody has yet. */
    public static void ensureInit(Context context) {
        // A null context, or an engine that already exists, leaves everything as it is;
        // requireInstance's fallbacks cover a null context later.
        if (instance == null && context != null) {
            init(context);
        }
    }

    /** Resets the per-thread verification flags before a job starts. */
    public static void prepare(ProgressListener listener) {
        // The flags are ThreadLocal, so this must run on the same worker thread that later reads
        // them. Otherwise a TRUE left from an earlier job on a pooled thread would carry into this
        // one.
        verified.set(Boolean.FALSE);
        passwordVerified.set(Boolean.FALSE);
        fingerprintVerified.set(Boolean.FALSE);
        if (listener != null) {
            listener.onStatus("正在准备...");
        }
        // Checked last, so a job cancelled before it started stops here without touching any file.
        checkCancelled(listener);
    }

    /** Throws CancelException when the listener reports a cancel or the thread was interrupted. */
    public static void checkCancelled(ProgressListener listener) {
        // isInterrupted does not clear the interrupt flag, so once a thread is interrupted every
        // later check on it throws too. This method declares no exception, so CancelException is
        // unchecked, which is why callers catch it before their broad RuntimeException or
        // Throwable handlers.
        if ((listener != null && listener.isCancelled()) || Thread.currentThread().isInterrupted()) {
            throw new CancelException();
        }
    }

    // ─── compress to .mxa ───────────────────────────────────────────────────────

    /**
     * Zips the files (folders with their content, under the folder's own name) and writes the zip
     * encrypted as MXA V5 to output. deviceBound (private mode) binds the keys to this device.
     */
    public static void compressFileList(List<File> files, File output, String password, boolean deviceBound,
                                        ProgressListener listener) throws IOException {
        // The whole zip is built in memory before encryption, because writeMxa encrypts one byte
        // array. The size pass up front rejects missing files before anything is written and gives
        // copyEntry a total for progress.
        PrivateZipManager manager = requireInstance();
        if (files == null || files.isEmpty()) {
            throw new IOException("没有选择要压缩的文件");
        }
        long total = 0;
        for (File file : files) {
            if (!file.exists()) {
                throw new IOException("文件不存在: " + file.getName());
            }
            // sizeOf recurses into folders, so the total covers every file below the selection.
            total += sizeOf(file);
        }
        // Initial capacity is the payload plus one sixteenth plus 1 KiB, at least 1 KiB and at
        // most Integer.MAX_VALUE - 64. For example, 1,600,000 input bytes give 1,600,000 + 100,000
        // + 1,024 = 1,701,024. The capacity only avoids regrowth; the stream still grows if the
        // zip ends larger.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream((int) Math.min(Integer.MAX_VALUE - 64, Math.max(1024, total + total / 16 + 1024)));
        // A one-element array, so the recursive addToZip calls share one running byte count across
        // all files.
        long[] done = new long[1];
        try (ZipOutputStream zip = new ZipOutputStream(buffer, StandardCharsets.UTF_8)) {
            // Top-level names are made unique case-insensitively. Two selected files both named
            // a.txt become a.txt and a (1).txt instead of colliding in the zip.
            HashSet<String> used = new HashSet<>();
            for (File file : files) {
                checkCancelled(listener);
                addToZip(zip, file, uniqueRootName(file.getName(), used), total, done, listener);
            }
        }
        // The try block has closed the ZipOutputStream, which writes the central directory. The
        // bytes are taken only after that, so the zip is complete.
        checkCancelled(listener);
        byte[] zipBytes = buffer.toByteArray();
        // toByteArray returned a copy, so dropping the stream lets its internal array be collected
        // while writeMxa works on the copy and the ciphertext.
        buffer = null;
        manager.writeMxa(zipBytes, output, password, deviceBound, listener);
    }

    /** Zips a document-tree folder (under its own name) and writes it as MXA V5 to output. */
    public static void compressTree(Context context, TreeDocument folder, File output, String password, boolean deviceBound,
                                    ProgressListener listener) throws IOException {
        PrivateZipManager manager = requireInstance();
        // treeSize walks the tree once for the progress total; addTreeToZip then walks it a second
        // time to write.
        long total = treeSize(folder);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream((int) Math.min(Integer.MAX_VALUE - 64, Math.max(1024, total + total / 16 + 1024)));
        long[] done = new long[1];
        try (ZipOutputStream zip = new ZipOutputStream(buffer, StandardCharsets.UTF_8)) {
            // The root keeps the folder's own name, cleaned by appendSuffix; an unusable name
            // becomes folder.
            String rootName = appendSuffix(folder.getName(), "folder");
            addTreeToZip(context, zip, folder, rootName, total, done, listener);
        }
        checkCancelled(listener);
        byte[] zipBytes = buffer.toByteArray();
        buffer = null;
        manager.writeMxa(zipBytes, output, password, deviceBound, listener);
    }

    /** Number of files (not folders) below a document-tree folder. */
    public static int countFiles(TreeDocument folder) {
        // A lone document counts as one file when it exists. Folders count only the files below
        // them, so an empty folder counts zero.
        if (folder == null) return 0;
        if (!folder.isDirectory()) return folder.exists() ? 1 : 0;
        int count = 0;
        for (TreeDocument child : folder.listFiles()) {
            count += child.isDirectory() ? countFiles(child) : 1;
        }
        return count;
    }

    /**
     * Lengths below zero count as zero, so they cannot shrink the progress total.
     */
    public static long treeSize(TreeDocument folder) {
        if (folder == null) return 0;
        if (!folder.isDirectory()) return Math.max(0, folder.length());
        long size = 0;
        for (TreeDocument child : folder.listFiles()) {
            size += treeSize(child);
        }
        return size;
    }

    /**
     * Tries the cleaned name, then name (1), name (2) and so on, with the number placed before the
     * extension. Each returned name is recorded lower-cased in used, so the loop ends at the first
     * candidate no earlier call has claimed.
     */
    public static String uniqueRootName(String name, HashSet<String> used) {
        String base = appendSuffix(name, "file");
        for (int i = 0; ; i++) {
            String candidate = numberedName(i, base, true);
            if (used.add(candidate.toLowerCase(Locale.ROOT))) {
                return candidate;
            }
        }
    }

    /**
     * Folders become an entry ending in / followed by their children, so empty folders survive the
     * round trip. Children are sorted by name, so the zip's order does not depend on listFiles
     * order. Child names come from the file system, where names within one folder are unique.
     */
    public static void addToZip(ZipOutputStream zip, File file, String path, long total, long[] done,
                                ProgressListener listener) throws IOException {
        checkCancelled(listener);
        if (file.isDirectory()) {
            ZipEntry dirEntry = new ZipEntry(path + "/");
            dirEntry.setTime(file.lastModified());
            zip.putNextEntry(dirEntry);
            zip.closeEntry();
            File[] children = file.listFiles();
            // listFiles returns null when the folder cannot be read. Such a folder is kept as an
            // empty entry rather than failing the job.
            if (children != null) {
                Arrays.sort(children, (a, b) -> a.getName().compareTo(b.getName()));
                for (File child : children) {
                    addToZip(zip, child, path + "/" + child.getName(), total, done, listener);
                }
            }
            return;
        }
        ZipEntry entry = new ZipEntry(path);
        entry.setTime(file.lastModified());
        zip.putNextEntry(entry);
        try (InputStream in = new FileInputStream(file)) {
            // The zip phase maps onto 0 to 90 percent, leaving 90 to 99 for the encryption and
            // write in writeMxa.
            copyEntry(in, zip, path, total, done, listener, 0, 90);
        }
        zip.closeEntry();
    }

    /**
     * Same layout as addToZip, but for a document tree. Child names are cleaned and deduplicated
     * per folder with uniqueRootName, because document names are not assumed unique or usable as
     * zip paths. A timestamp is set only when the provider reports one above zero.
     */
    public static void addTreeToZip(Context context, ZipOutputStream zip, TreeDocument doc, String path, long total,
                                    long[] done, ProgressListener listener) throws IOException {
        checkCancelled(listener);
        if (doc.isDirectory()) {
            ZipEntry dirEntry = new ZipEntry(path + "/");
            zip.putNextEntry(dirEntry);
            zip.closeEntry();
            HashSet<String> used = new HashSet<>();
            for (TreeDocument child : doc.listFiles()) {
                String childName = uniqueRootName(child.getName(), used);
                addTreeToZip(context, zip, child, path + "/" + childName, total, done, listener);
            }
            return;
        }
        ZipEntry entry = new ZipEntry(path);
        long modified = doc.lastModified();
        if (modified > 0) entry.setTime(modified);
        zip.putNextEntry(entry);
        // openInputStream may return null for a document the provider cannot open. That case
        // becomes an IOException naming the file.
        try (InputStream in = context.getContentResolver().openInputStream(doc.getUri())) {
            if (in == null) {
                throw new IOException("文件无法读取: " + doc.getName());
            }
            copyEntry(in, zip, path, total, done, listener, 0, 90);
        }
        zip.closeEntry();
    }

    /** Copies one entry, reporting progress of done/total mapped into [from, to]. */
    public static void copyEntry(InputStream in, OutputStream out, String name, long total, long[] done,
                                 ProgressListener listener, int from, int to) throws IOException {
        // done is shared across calls, so the percentage covers the whole job rather than one
        // entry. With from 0, to 90, a total of 200 MB and 50 MB done, the report is 0 + 50*90/200
        // = 22. The min caps the step at to - from when files grew after total was measured, and a
        // report is sent only when the percent changes.
        byte[] buf = new byte[128 * 1024];
        int lastPercent = -1;
        int read;
        while ((read = in.read(buf)) != -1) {
            // Checked once per 128 KiB buffer, so a cancel takes effect within one buffer even
            // inside a large file.
            checkCancelled(listener);
            try {
                out.write(buf, 0, read);
            } catch (IOException e) {
                // classifyIo replaces only a no-space failure with the NO_SPACE message; other
                // write errors pass through unchanged.
                throw classifyIo(e);
            }
            done[0] += read;
            if (listener != null && total > 0) {
                int percent = from + (int) Math.min(to - from, done[0] * (to - from) / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(percent, name);
                }
            }
        }
    }

    /** Writes zipBytes as an MXA V5 file. */
    public void writeMxa(byte[] zipBytes, File output, String password, boolean deviceBound,
                         ProgressListener listener) throws IOException {
        // Each archive gets a fresh salt and nonce. The magic depends on the password alone, while
        // the AES key and HMAC key also take the salt and the deviceBound choice. A derivation
        // returning null stops the write before any file is created.
        String pwd = password == null ? "" : password;
        if (listener != null) listener.onProgress(90, "正在加密...");
        byte[] salt = crypto.secureRandom(CryptoEngine.SALT_SIZE);
        byte[] nonce = crypto.secureRandom(CryptoEngine.NONCE_SIZE);
        byte[] magic = crypto.deriveMagic(pwd);
        byte[] key = crypto.deriveKey(pwd, salt, deviceBound);
        byte[] hmacKey = crypto.deriveHmacKey(pwd, salt, deviceBound);
        if (magic == null || key == null || hmacKey == null) {
            throw new IOException("密钥派生失败");
        }
        checkCancelled(listener);
        // The HMAC is generated over magic, salt and nonce in the same argument order readMxa
        // passes to verifyHeaderHmac, so the two calls must stay in step.
        byte[] headerHmac = crypto.generateHeaderHmac(hmacKey, magic, salt, nonce);
        byte[] body = crypto.encryptGCM(zipBytes, key, nonce);
        if (headerHmac == null || body == null) {
            throw new IOException("加密失败");
        }
        // This check sits after the costly encryption and before the output is touched, so a late
        // cancel leaves no partial file.
        checkCancelled(listener);
        File parent = output.getAbsoluteFile().getParentFile();
        // Missing output folders are created; if that fails, the job aborts before the file is
        // opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("无法创建输出目录");
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(output), 1 << 20)) {
            // These writes must match the fixed offsets at which readMxa slices the header.
            // Changing the size of any field moves every field after it.
            out.write(magic, 0, CryptoEngine.DERIVED_MAGIC_SIZE);
            out.write(FORMAT_VERSION);
            out.write(salt);
            out.write(nonce);
            out.write(headerHmac, 0, CryptoEngine.HMAC_SIZE);
            // readMxa tests only the FLAG_DEVICE_BOUND bit of this byte.
            out.write(deviceBound ? FLAG_DEVICE_BOUND : 0);
            out.write(body);
        } catch (IOException e) {
            // A failed write deletes the partial file, so no truncated archive is left under the
            // output name.
            output.delete();
            throw classifyIo(e);
        }
        if (listener != null) listener.onProgress(99, output.getName());
    }

    // ─── read .mxa ──────────────────────────────────────────────────────────────

    /** Decrypts an .mxa file and returns the zip it holds. */
    public byte[] readMxa(File file, String password) throws IOException {
        // The cache is checked before any file access, so repeated preview, entry and extraction
        // calls on one archive with one password decrypt once. The cache key uses the password as
        // offered, before the no-password fallback below can clear it.
        String pwd = password == null ? "" : password;
        String cacheKey = mxaCacheKey(file, pwd);
        synchronized (PrivateZipManager.class) {
            // The cached array itself is returned, not a copy, so callers must not modify it.
            byte[] cached = cachedBody != null && cacheKey.equals(cachedBodyKey) ? cachedBody.get() : null;
            if (cached != null) {
                passwordVerified.set(Boolean.TRUE);
                fingerprintVerified.set(!pwd.isEmpty());
                return cached;
            }
        }
        // A negative version means the header is not recognised as MXA at all, which gets the
        // corrupt message instead of the unsupported-version one.
        int version = CryptoEngine.detectFormatVersion(file);
        if (version != CryptoEngine.FORMAT_VERSION_V5 && version != CryptoEngine.FORMAT_VERSION_V3
                && version != CryptoEngine.FORMAT_VERSION_V2) {
            throw new IOException(version < 0 ? "不是有效的 MXA 文件，压缩包已损坏" : "不支持的 MXA 版本: " + version);
        }
        long length = file.length();
        // The whole file is read into one array, so anything above the array limit is refused up
        // front instead of failing in the allocation.
        if (length > Integer.MAX_VALUE - 64) {
            throw new IOException("文件过大，无法解密");
        }
        byte[] all = new byte[(int) length];
        try (InputStream in = new FileInputStream(file)) {
            readFully(in, all);
        }
        // The header size depends on the version: V5 adds the mode byte to the V3 header. The
        // length check needs at least a full header plus a GCM tag, so a truncated file fails here
        // rather than inside the cipher.
        int headerSize = version == CryptoEngine.FORMAT_VERSION_V5 ? V5_HEADER_SIZE
                : version == CryptoEngine.FORMAT_VERSION_V3 ? CryptoEngine.V3_HEADER_SIZE : CryptoEngine.V2_HEADER_SIZE;
        if (all.length < headerSize + CryptoEngine.TAG_SIZE) {
            throw new IOException("压缩包已损坏或不完整");
        }
        // Offsets are fixed: magic at 0 to 3, version at 4, salt from 5, nonce from 21, HMAC from
        // 33, and the V5 mode byte at 65. The version-specific header size above only decides
        // where the body starts.
        byte[] magic = Arrays.copyOfRange(all, 0, 4);
        byte[] salt = Arrays.copyOfRange(all, 5, 5 + CryptoEngine.SALT_SIZE);
        byte[] nonce = Arrays.copyOfRange(all, 21, 21 + CryptoEngine.NONCE_SIZE);
        byte[] headerHmac = version >= CryptoEngine.FORMAT_VERSION_V3 ? Arrays.copyOfRange(all, 33, 33 + CryptoEngine.HMAC_SIZE) : null;
        // Only V5 records the mode, so older versions are always treated as device-bound. For V5
        // the bit is read from byte 65, which the length check above covers.
        boolean deviceBound = version != CryptoEngine.FORMAT_VERSION_V5 || (all[65] & FLAG_DEVICE_BOUND) != 0;

        // Comparing the derived magic separates a missing or wrong password from damage before any
        // key is derived. isEqual takes the same time wherever the bytes differ.
        if (!MessageDigest.isEqual(magic, crypto.deriveMagic(pwd))) {
            // An archive made without a password opens whatever password was offered.
            if (!pwd.isEmpty() && MessageDigest.isEqual(magic, crypto.deriveMagic(""))) {
                pwd = "";
            } else {
                // With no password offered the failure is PASSWORD_REQUIRED, otherwise
                // PASSWORD_WRONG. extractRar compares messages against these exact constants.
                throw new IOException(pwd.isEmpty() ? ZipErrors.PASSWORD_REQUIRED : ZipErrors.PASSWORD_WRONG);
            }
        }
        // pwd may have become empty through the fallback, so both keys are derived from the
        // password the magic actually matched.
        byte[] key = crypto.deriveKey(pwd, salt, deviceBound);
        if (key == null) {
            throw new IOException("密钥派生失败");
        }
        // V2 archives carry no HMAC and skip this check; the GCM tag below is their only integrity
        // test.
        if (headerHmac != null) {
            byte[] hmacKey = crypto.deriveHmacKey(pwd, salt, deviceBound);
            if (hmacKey == null || !crypto.verifyHeaderHmac(hmacKey, magic, salt, nonce, headerHmac)) {
                // The magic already matched the password at this point. A device-bound archive
                // that fails here gets the device message; any other archive is reported as
                // corrupt.
                throw new IOException(deviceBound ? DEVICE_MISMATCH_MESSAGE : "压缩包文件头已损坏 (corrupt)");
            }
        }
        // all is cleared once the body is copied, so the full-file array can be collected while
        // decryption holds both ciphertext and plaintext.
        byte[] body = Arrays.copyOfRange(all, headerSize, all.length);
        all = null;
        byte[] plain = crypto.decryptGCM(body, key, nonce);
        if (plain == null) {
            // When an HMAC was checked, a GCM failure is reported as corruption. Only a
            // device-bound archive without an HMAC gets the device message here.
            throw new IOException(deviceBound && headerHmac == null ? DEVICE_MISMATCH_MESSAGE : "压缩包已损坏或不完整 (corrupt)");
        }
        // fingerprintVerified records whether a non-empty password took part. An archive opened
        // without a password therefore leaves it false even though decryption succeeded.
        passwordVerified.set(Boolean.TRUE);
        fingerprintVerified.set(!pwd.isEmpty());
        // Only one body is cached, so another archive or password replaces the previous entry. The
        // SoftReference lets the collector drop the body under memory pressure, after which the
        // next call decrypts again.
        synchronized (PrivateZipManager.class) {
            cachedBody = new SoftReference<>(plain);
            cachedBodyKey = cacheKey;
        }
        return plain;
    }

    /**
     * Length and modification time make a rewritten file at the same path miss the cache. The
     * password enters only as its SHA-256 hex digest, so it is not held as text in the key.
     */
    public static String mxaCacheKey(File file, String password) {
        return file.getAbsolutePath() + "|" + file.length() + "|" + file.lastModified() + "|" + sha256Hex(password);
    }

    /**
     * Two lowercase hex digits per digest byte, 64 characters in all. If SHA-256 is unavailable,
     * the String hash code in hex stands in.
     */
    public static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format(Locale.ROOT, "%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    /** Drops the decrypted .mxa kept for preview and entry reads. */
    public static void clearCache() {
        // After this, the next readMxa decrypts from disk again, and the old body becomes
        // collectable once no caller still holds it.
        synchronized (PrivateZipManager.class) {
            cachedBody = null;
            cachedBodyKey = null;
        }
    }

    // ─── format detection ───────────────────────────────────────────────────────

    public static int detectFormat(File file) {
        // The order of tests decides ties. The .mxa extension wins outright, then zip, 7z and rar
        // signatures in the first bytes, then anything commons-compress recognises, then an MXA
        // version header, and only then zip-family extensions. So an .apk whose bytes begin with
        // PK is already caught by the signature. An unreadable file reports FORMAT_UNKNOWN instead
        // of throwing.
        String lower = file.getName().toLowerCase(Locale.ROOT);
        if (lower.endsWith(".mxa")) {
            return FORMAT_MXA;
        }
        byte[] head = new byte[8];
        int n;
        try (InputStream in = new FileInputStream(file)) {
            n = readUpTo(in, head);
        } catch (IOException e) {
            return FORMAT_UNKNOWN;
        }
        // n counts the bytes actually read, so a file shorter than a signature cannot match the
        // zeros left in head.
        if (n >= 4 && isZipSignature(head)) {
            return FORMAT_ZIP;
        }
        // The six-byte 7z signature from the 7z format.
        if (n >= 6 && (head[0] & 0xff) == 0x37 && (head[1] & 0xff) == 0x7a && (head[2] & 0xff) == 0xbc
                && (head[3] & 0xff) == 0xaf && (head[4] & 0xff) == 0x27 && (head[5] & 0xff) == 0x1c) {
            return FORMAT_7Z;
        }
        // The Rar! marker is shared by RAR4 and RAR5; extractRar handles both by falling back from
        // junrar to 7-Zip.
        if (n >= 6 && head[0] == 'R' && head[1] == 'a' && head[2] == 'r' && head[3] == '!' && head[4] == 0x1a && head[5] == 0x07) {
            return FORMAT_RAR;
        }
        if (isStreamFormat(file)) {
            return FORMAT_STREAM;
        }
        // Reached only when no signature or stream format matched. A recognised MXA version header
        // identifies the archive even when its name lacks the .mxa extension.
        int version = CryptoEngine.detectFormatVersion(file);
        if (version == CryptoEngine.FORMAT_VERSION_V5 || version == CryptoEngine.FORMAT_VERSION_V3
                || version == CryptoEngine.FORMAT_VERSION_V2) {
            return FORMAT_MXA;
        }
        // Last resort by name, for zip-based packages whose first bytes are not one of the
        // signatures above.
        if (lower.endsWith(".zip") || lower.endsWith(".apk") || lower.endsWith(".xapk") || lower.endsWith(".apks") || lower.endsWith(".jar")) {
            return FORMAT_ZIP;
        }
        return FORMAT_UNKNOWN;
    }

    /** Whether commons-compress recognises the content (compressed stream or tar/ar/cpio/...). */
    public static boolean isStreamFormat(File file) {
        // Both factory detect methods need mark/reset, which the BufferedInputStream provides.
        // Each one peeks and resets, so the archive check sees the same first bytes. A compressor
        // match returns true at once; zip and 7z are excluded because they have their own readers.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file), 8192)) {
            try {
                CompressorStreamFactory.detect(in);
                return true;
            } catch (Exception ignored) {
            }
            try {
                String type = ArchiveStreamFactory.detect(in);
                return type != null && !ArchiveStreamFactory.ZIP.equals(type) && !ArchiveStreamFactory.SEVEN_Z.equals(type);
            } catch (Exception ignored) {
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    /**
     * Accepts a local file header (PK 3 4), the end record of an empty archive (PK 5 6) and the
     * marker at the start of a spanned zip (PK 7 8).
     */
    public static boolean isZipSignature(byte[] bytes) {
        return bytes != null && bytes.length >= 4 && bytes[0] == 'P' && bytes[1] == 'K'
                && ((bytes[2] == 3 && bytes[3] == 4) || (bytes[2] == 5 && bytes[3] == 6) || (bytes[2] == 7 && bytes[3] == 8));
    }

    /**
     * Both checks require an existing regular file, so a folder or a missing path answers false
     * without anything being opened.
     */
    public static boolean isZipArchive(File file) {
        return file != null && file.isFile() && detectFormat(file) == FORMAT_ZIP;
    }

    public static boolean isSevenZipArchive(File file) {
        return file != null && file.isFile() && detectFormat(file) == FORMAT_7Z;
    }

    /** TAR.ZST names, which the service streams straight into a document tree. */
    public static boolean isArchiveName(String name) {
        // Matching ignores case and surrounding spaces.
        if (name == null) return false;
        String lower = name.trim().toLowerCase(Locale.ROOT);
        return lower.endsWith(".tar.zst") || lower.endsWith(".tzst") || lower.endsWith(".tar.zstd") || lower.endsWith(".tzs");
    }

    /**
     * Formats that are extracted while reading a content stream once, front to back. TAR.ZST is
     * left to the service, which extracts it straight into a document tree.
     */
    public static boolean isPlainSource(String name) {
        // The decision is made by name only, after trimming and lower-casing. A .zip that
        // extractInto streams may still come back as false and need a staged copy.
        if (name == null) return false;
        String lower = name.trim().toLowerCase(Locale.ROOT);
        return lower.endsWith(".zip") || lower.endsWith(".tar") || lower.endsWith(".tar.gz") || lower.endsWith(".tgz")
                || lower.endsWith(".tar.bz2") || lower.endsWith(".tbz2") || lower.endsWith(".tar.xz") || lower.endsWith(".txz");
    }

    /** Names of split volumes (.zip.001, .z01, .partN.rar, .rNN, .7z.001), which need all parts. */
    public static boolean isSplitSource(String name) {
        // Any non-zero type from ArchiveVolumeUtils counts as split; extractSplit switches on the
        // same type values.
        if (name == null) return false;
        return ArchiveVolumeUtils.getArchiveType(name) != 0;
    }

    // ─── extract ────────────────────────────────────────────────────────────────

    /**
     * Extracts an archive of any supported format into outputDir. Success is reported through
     * listener.onComplete(outputDir), failures through listener.onError with a classified message;
     * a cancel is thrown as CancelException.
     */
    public static void extractFile(File archive, File outputDir, String password, ProgressListener listener) {
        // created is taken before prepareDir, so a failure removes only a folder this call made,
        // and extracting into an existing folder leaves its earlier content alone. Any failure,
        // including Errors such as running out of memory, ends in onError with a classified
        // message, while a cancel is rethrown untouched.
        boolean created = !outputDir.exists();
        try {
            prepareDir(outputDir);
            String pwd = password == null ? "" : password;
            if (listener != null) listener.onStatus("正在解压 " + archive.getName() + "...");
            extractAllFormats(archive, outputDir, pwd, listener);
            checkCancelled(listener);
            if (listener != null) {
                listener.onProgress(100, "完成");
                listener.onComplete(outputDir.getAbsolutePath());
            }
        } catch (CancelException e) {
            throw e;
        } catch (Throwable e) {
            Log.e(TAG, "extract failed: " + archive.getName(), e);
            if (created) deleteRecursively(outputDir);
            if (listener != null) listener.onError(errorMessage(e));
        }
    }

    /**
     * The MXA branch decrypts to a byte array and hands it to extractZipBytes, whose progress
     * starts at 10 to account for decryption. FORMAT_UNKNOWN goes to 7-Zip, which either
     * recognises the file or fails with the corrupt message from SevenZipSession.open.
     */
    public static void extractAllFormats(File archive, File outputDir, String pwd, ProgressListener listener) throws Exception {
        if (!archive.isFile()) {
            throw new IOException("压缩包不存在: " + archive.getName());
        }
        switch (detectFormat(archive)) {
            case FORMAT_MXA: {
                byte[] zip = requireInstance().readMxa(archive, pwd);
                if (listener != null) listener.onProgress(10, "解密完成");
                extractZipBytes(zip, outputDir, listener);
                break;
            }
            case FORMAT_ZIP:
                extractZip(archive, outputDir, pwd, listener);
                break;
            case FORMAT_7Z:
                extractSevenZip(archive, null, outputDir, pwd, listener);
                break;
            case FORMAT_RAR:
                extractRar(archive, outputDir, pwd, listener);
                break;
            case FORMAT_STREAM:
                // The file length is the progress total, matching extractStream, which counts
                // bytes read from the source.
                try (InputStream in = new FileInputStream(archive)) {
                    extractStream(in, archive.length(), archive.getName(), outputDir, listener);
                }
                break;
            default:
                // Other formats 7-Zip knows (iso, cab, arj, wim, ...).
                extractSevenZip(archive, null, outputDir, pwd, listener);
                break;
        }
    }

    /** Extracts the zip held in memory (the body of an .mxa). */
    public static void extractZipBytes(byte[] zip, File outputDir, ProgressListener listener) throws IOException {
        // Progress follows the compressed bytes consumed from the array, not the bytes written,
        // mapped into 10 to 99. With a 1,000,000-byte zip and 500,000 bytes read, the report is 10
        // + 500,000*89/1,000,000 = 54. Entries whose path cleans to nothing are skipped, and a
        // path leading outside outputDir throws from safeTarget and stops the whole extraction.
        long total = zip.length;
        long[] done = new long[1];
        try (CountingInputStream counting = new CountingInputStream(new ByteArrayInputStream(zip));
             ZipInputStream in = new ZipInputStream(counting, StandardCharsets.UTF_8)) {
            ZipEntry entry;
            int lastPercent = -1;
            byte[] buf = new byte[128 * 1024];
            while ((entry = in.getNextEntry()) != null) {
                checkCancelled(listener);
                File target = safeTarget(outputDir, entry.getName());
                if (target == null) continue;
                if (entry.isDirectory()) {
                    prepareDir(target);
                    continue;
                }
                // Parent folders are made for each file, because a zip need not list folder
                // entries before the files inside them.
                prepareDir(target.getParentFile());
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target), 1 << 17)) {
                    int read;
                    while ((read = in.read(buf)) != -1) {
                        checkCancelled(listener);
                        out.write(buf, 0, read);
                        int percent = 10 + (int) Math.min(89, counting.count * 89 / Math.max(1, total));
                        if (listener != null && percent != lastPercent) {
                            lastPercent = percent;
                            listener.onProgress(percent, entry.getName());
                        }
                    }
                } catch (IOException e) {
                    throw classifyIo(e);
                }
                // Only positive times are applied; ZipEntry.getTime reports -1 when the entry
                // carries no time.
                if (entry.getTime() > 0) target.setLastModified(entry.getTime());
            }
        }
    }

    /** zip through zip4j: plain, ZipCrypto and AES, split .zNN sets included. */
    public static void extractZip(File archive, File outputDir, String pwd, ProgressListener listener) throws IOException {
        // Sizes and encryption flags are gathered before writing, so a missing password is
        // reported before any file is created. A failing entry's partial output is deleted. The
        // verification flags are set only after every entry was written.
        try (ZipFile zipFile = openZip(archive, pwd)) {
            if (!zipFile.isValidZipFile()) {
                throw new IOException("invalid zip: 压缩包已损坏或不完整");
            }
            List<FileHeader> headers = zipFile.getFileHeaders();
            long total = 0;
            boolean anyEncrypted = false;
            for (FileHeader header : headers) {
                total += Math.max(0, header.getUncompressedSize());
                anyEncrypted |= header.isEncrypted();
            }
            if (anyEncrypted && pwd.isEmpty()) {
                throw new IOException(ZipErrors.PASSWORD_REQUIRED);
            }
            long[] done = new long[1];
            for (FileHeader header : headers) {
                checkCancelled(listener);
                File target = safeTarget(outputDir, header.getFileName());
                if (target == null) continue;
                if (header.isDirectory()) {
                    prepareDir(target);
                    continue;
                }
                prepareDir(target.getParentFile());
                try (InputStream in = zipFile.getInputStream(header);
                     OutputStream out = new BufferedOutputStream(new FileOutputStream(target), 1 << 17)) {
                    copyEntry(in, out, header.getFileName(), total, done, listener, 0, 99);
                } catch (CancelException e) {
                    target.delete();
                    throw e;
                } catch (IOException e) {
                    target.delete();
                    // The cause and whether the entry was encrypted both go to ZipErrors.classify,
                    // so an encrypted entry's failure can be worded differently from a plain
                    // one's.
                    throw new IOException(ZipErrors.classify(e, header.isEncrypted()), e);
                }
                if (header.getLastModifiedTimeEpoch() > 0) target.setLastModified(header.getLastModifiedTimeEpoch());
            }
            if (anyEncrypted) {
                passwordVerified.set(Boolean.TRUE);
                fingerprintVerified.set(Boolean.TRUE);
            }
        }
    }

    /**
     * The charset is set before zip4j reads any header, so names in GB18030 archives decode
     * correctly in listings and lookups. An empty or null password opens the zip without one.
     */
    public static ZipFile openZip(File archive, String pwd) {
        ZipFile zipFile = pwd == null || pwd.isEmpty() ? new ZipFile(archive) : new ZipFile(archive, pwd.toCharArray());
        zipFile.setCharset(detectCharset(archive));
        return zipFile;
    }

    /** rar: junrar for RAR4, 7-Zip-JBinding for RAR5 and whatever junrar cannot read. */
    public static void extractRar(File archive, File outputDir, String pwd, ProgressListener listener) throws Exception {
        // Password failures are rethrown, because 7-Zip would meet the same password. Any other
        // IOException, RarException or RuntimeException retries the whole archive with 7-Zip.
        // CancelException is caught first, so a cancel never triggers that retry.
        try {
            extractRarJunrar(archive, outputDir, pwd, listener);
        } catch (CancelException e) {
            throw e;
        } catch (IOException e) {
            String message = e.getMessage();
            if (ZipErrors.PASSWORD_REQUIRED.equals(message) || ZipErrors.PASSWORD_WRONG.equals(message)) {
                throw e;
            }
            Log.w(TAG, "junrar failed, trying 7-Zip: " + message);
            extractSevenZip(archive, null, outputDir, pwd, listener);
        } catch (RarException | RuntimeException e) {
            Log.w(TAG, "junrar failed, trying 7-Zip: " + e);
            extractSevenZip(archive, null, outputDir, pwd, listener);
        }
    }

    /**
     * Passwords are checked twice before any output: once for the archive as a whole and once per
     * file header. A failed entry's partial target is deleted. A RarException on an encrypted
     * entry or archive becomes PASSWORD_WRONG; other RarExceptions propagate so extractRar can
     * fall back.
     */
    public static void extractRarJunrar(File archive, File outputDir, String pwd, ProgressListener listener) throws IOException, RarException {
        try (Archive rar = new Archive(archive, pwd.isEmpty() ? null : pwd)) {
            if (rar.isPasswordProtected() && pwd.isEmpty()) {
                throw new IOException(ZipErrors.PASSWORD_REQUIRED);
            }
            List<com.github.junrar.rarfile.FileHeader> headers = rar.getFileHeaders();
            long total = 0;
            for (com.github.junrar.rarfile.FileHeader header : headers) {
                total += Math.max(0, header.getFullUnpackSize());
                if (header.isEncrypted() && pwd.isEmpty()) {
                    throw new IOException(ZipErrors.PASSWORD_REQUIRED);
                }
            }
            long[] done = new long[1];
            for (com.github.junrar.rarfile.FileHeader header : headers) {
                checkCancelled(listener);
                File target = safeTarget(outputDir, header.getFileName());
                if (target == null) continue;
                if (header.isDirectory()) {
                    prepareDir(target);
                    continue;
                }
                prepareDir(target.getParentFile());
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target), 1 << 17)) {
                    // ProgressOutputStream checks for cancel on every write junrar makes, so a
                    // long entry can stop midway. It reports 0 to 99 over the total unpacked size.
                    ProgressOutputStream progress = new ProgressOutputStream(out, header.getFileName(), total, done, listener);
                    rar.extractFile(header, progress);
                } catch (RarException e) {
                    target.delete();
                    if (header.isEncrypted() || rar.isEncrypted()) {
                        throw new IOException(ZipErrors.PASSWORD_WRONG, e);
                    }
                    throw e;
                } catch (IOException e) {
                    target.delete();
                    throw new IOException(ZipErrors.classify(e, header.isEncrypted()), e);
                }
            }
            if (rar.isEncrypted()) {
                passwordVerified.set(Boolean.TRUE);
                fingerprintVerified.set(Boolean.TRUE);
            }
        } catch (UnsupportedRarV5Exception e) {
            // Rethrown untouched, so the Corrupt-name test below never turns it into a password
            // message.
            throw e;
        } catch (RarException e) {
            // Matches any junrar exception whose simple class name contains Corrupt, and only when
            // a password was given.
            if (!pwd.isEmpty() && e.getClass().getSimpleName().contains("Corrupt")) {
                // An encrypted header read with a wrong key comes out as garbage.
                throw new IOException(ZipErrors.PASSWORD_WRONG, e);
            }
            throw e;
        }
    }

    /**
     * Extracts with 7-Zip-JBinding (7z, rar, rar5, iso, ...). volumes, when given, are read as one
     * byte stream (.7z.001/.zip.001 sets); otherwise other volumes are found beside the archive.
     * Without the native library the p7zip command is tried.
     */
    public static void extractSevenZip(File archive, List<File> volumes, File outputDir, String pwd, ProgressListener listener) throws Exception {
        // Only linkage failures of the native library switch to p7zip. A SevenZipException or
        // IOException from opening is a real archive error and propagates. The session implements
        // the open, volume and password callbacks, so 7-Zip can ask for more volumes and for the
        // password while opening.
        SevenZipSession session;
        try {
            session = SevenZipSession.open(archive, volumes, pwd);
        } catch (UnsatisfiedLinkError | NoClassDefFoundError | ExceptionInInitializerError e) {
            Log.w(TAG, "7-Zip-JBinding unavailable, trying p7zip: " + e);
            extractWithP7zip(archive, volumes, outputDir, pwd, listener);
            return;
        }
        try (SevenZipSession s = session) {
            IInArchive arc = s.archive;
            int count = arc.getNumberOfItems();
            long total = 0;
            boolean anyEncrypted = false;
            for (int i = 0; i < count; i++) {
                // Items without a numeric SIZE add nothing to the progress total.
                Object size = arc.getProperty(i, PropID.SIZE);
                if (size instanceof Number) total += ((Number) size).longValue();
                anyEncrypted |= Boolean.TRUE.equals(arc.getProperty(i, PropID.ENCRYPTED));
            }
            if (anyEncrypted && pwd.isEmpty()) {
                throw new IOException(ZipErrors.PASSWORD_REQUIRED);
            }
            // All item indices go to one extract call instead of one call per item.
            int[] indices = new int[count];
            for (int i = 0; i < count; i++) indices[i] = i;
            // Folders are created first, so empty ones are kept too.
            for (int i = 0; i < count; i++) {
                if (Boolean.TRUE.equals(arc.getProperty(i, PropID.IS_FOLDER))) {
                    Object path = arc.getProperty(i, PropID.PATH);
                    File dir = path != null ? safeTarget(outputDir, path.toString()) : null;
                    if (dir != null) prepareDir(dir);
                }
            }
            ArchiveExtractCallback callback = new ArchiveExtractCallback(arc, outputDir, pwd, listener, total, new AtomicLong());
            try {
                arc.extract(indices, false, callback);
            } catch (SevenZipException e) {
                // A cancel inside the callback comes out of 7-Zip as a SevenZipException. Checking
                // first turns it back into CancelException instead of a classified error.
                checkCancelled(listener);
                throw new IOException(ZipErrors.classify(e, anyEncrypted || s.passwordAsked), e);
            }
            // passwordAsked also counts, which covers archives where 7-Zip asked for the password
            // while opening even though no item reported ENCRYPTED.
            if (anyEncrypted || s.passwordAsked) {
                passwordVerified.set(Boolean.TRUE);
                fingerprintVerified.set(Boolean.TRUE);
            }
        }
    }

    /**
     * The first of the given volumes stands for the whole set. More than one volume selects the
     * split extractor, otherwise the single-file one; a false result becomes a corrupt error.
     */
    public static void extractWithP7zip(File archive, List<File> volumes, File outputDir, String pwd, ProgressListener listener) throws Exception {
        if (!P7zipExtractor.isAvailable()) {
            throw new IOException("不支持的压缩格式: " + archive.getName());
        }
        File first = volumes != null && !volumes.isEmpty() ? volumes.get(0) : archive;
        boolean ok = volumes != null && volumes.size() > 1
                ? P7zipExtractor.extractSplitArchive(first, outputDir, pwd)
                : P7zipExtractor.extractArchiveFile(first, outputDir, pwd);
        if (!ok) {
            throw new IOException("解压失败 (corrupt)");
        }
    }

    /** The compressor format at the head of the marked stream, or null where none is known. */
    static String detectCompressor(InputStream data) {
        // The stream must support mark/reset. detect peeks and resets, so the stream is left at
        // its start for the real reader. Any failure, including no match, gives null.
        try {
            return CompressorStreamFactory.detect(data);
        } catch (Exception ignored) {
            return null;
        }
    }

    /** The archive format at the head of the marked stream, or null where none is known. */
    static String detectArchiver(InputStream data) {
        // Same contract as detectCompressor. It is applied after decompression, so the inside of a
        // .tar.gz is seen as tar.
        try {
            return ArchiveStreamFactory.detect(data);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * tar, tar.gz/bz2/xz/zst/lz4/lzma/Z, ar, cpio, ... through commons-compress, and single-file
     * compressors (a .gz that is no tar comes out as one file without the compression suffix).
     */
    public static void extractStream(InputStream raw, long totalBytes, String name, File outputDir,
                                     ProgressListener listener) throws IOException {
        // The chain is raw, a buffer, the counter, then a second buffer. The counter sits below
        // the outer buffer, so it measures bytes pulled from the source, which progress compares
        // with totalBytes. The outer buffer supplies mark/reset for detection. A decompressor gets
        // its own buffer so the archive check can peek at decompressed bytes.
        CountingInputStream counting = new CountingInputStream(new BufferedInputStream(raw, 1 << 17));
        InputStream data = new BufferedInputStream(counting, 1 << 17);
        String compressor = detectCompressor(data);
        try {
            if (compressor != null) {
                data = new BufferedInputStream(new CompressorStreamFactory().createCompressorInputStream(compressor, data), 1 << 17);
            }
            String archiver = detectArchiver(data);
            byte[] buf = new byte[128 * 1024];
            int lastPercent = -1;
            if (archiver != null) {
                ArchiveInputStream in = new ArchiveStreamFactory().createArchiveInputStream(archiver, data);
                ArchiveEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    checkCancelled(listener);
                    // Entries whose data this reader cannot decode are skipped instead of failing
                    // the whole archive.
                    if (!in.canReadEntryData(entry)) continue;
                    File target = safeTarget(outputDir, entry.getName());
                    if (target == null) continue;
                    if (entry.isDirectory()) {
                        prepareDir(target);
                        continue;
                    }
                    // Only regular tar files are written. Symbolic links, hard links and special
                    // entries are skipped, so no link entry can redirect a later write.
                    if (entry instanceof org.apache.commons.compress.archivers.tar.TarArchiveEntry) {
                        org.apache.commons.compress.archivers.tar.TarArchiveEntry tar = (org.apache.commons.compress.archivers.tar.TarArchiveEntry) entry;
                        if (tar.isSymbolicLink() || tar.isLink() || !tar.isFile()) continue;
                    }
                    prepareDir(target.getParentFile());
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target), 1 << 17)) {
                        int read;
                        while ((read = in.read(buf)) != -1) {
                            checkCancelled(listener);
                            out.write(buf, 0, read);
                            lastPercent = reportBytes(listener, counting.count, totalBytes, entry.getName(), lastPercent);
                        }
                    } catch (IOException e) {
                        throw classifyIo(e);
                    }
                    if (entry.getLastModifiedDate() != null) target.setLastModified(entry.getLastModifiedDate().getTime());
                }
            } else if (compressor != null) {
                // A compressor with no archive inside yields one file named after the source
                // without its suffix. With neither a compressor nor an archiver, the format is
                // refused.
                String outName = stripCompressorSuffix(name);
                File target = safeTarget(outputDir, outName);
                if (target == null) throw new IOException("无效的文件名");
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target), 1 << 17)) {
                    int read;
                    while ((read = data.read(buf)) != -1) {
                        checkCancelled(listener);
                        out.write(buf, 0, read);
                        lastPercent = reportBytes(listener, counting.count, totalBytes, outName, lastPercent);
                    }
                } catch (IOException e) {
                    throw classifyIo(e);
                }
            } else {
                throw new IOException("不支持的压缩格式: " + name);
            }
        } catch (org.apache.commons.compress.compressors.CompressorException | org.apache.commons.compress.archivers.ArchiveException e) {
            // Factory errors for an unknown or broken stream become IOExceptions carrying the
            // corrupt marker in their message.
            throw new IOException("压缩包已损坏或格式不支持 (corrupt): " + e.getMessage(), e);
        } finally {
            // Closing the outermost stream closes the whole chain, raw included, so the caller's
            // input does not stay open.
            data.close();
        }
    }

    /**
     * The percent is done over total, capped at 99 so only the caller's completion reports 100: 3
     * MB of 4 MB gives 75. The new percent is returned for the caller to pass back next time; a
     * missing listener or unknown total returns the old value unchanged.
     */
    public static int reportBytes(ProgressListener listener, long done, long total, String name, int lastPercent) {
        if (listener == null || total <= 0) return lastPercent;
        int percent = (int) Math.min(99, done * 100 / total);
        if (percent != lastPercent) {
            listener.onProgress(percent, name);
        }
        return percent;
    }

    /**
     * Works on the last path part only. The tar shorthands map back to .tar (data.tgz gives
     * data.tar); otherwise the last extension is dropped (notes.txt.gz gives notes.txt). A name
     * whose only dot is its first character gets .out appended, so .gz becomes .gz.out rather than
     * an empty name.
     */
    public static String stripCompressorSuffix(String name) {
        String base = name == null ? "" : new File(name).getName();
        String lower = base.toLowerCase(Locale.ROOT);
        String[][] map = {{".tgz", ".tar"}, {".tbz2", ".tar"}, {".txz", ".tar"}, {".tzst", ".tar"}};
        for (String[] pair : map) {
            if (lower.endsWith(pair[0])) return base.substring(0, base.length() - pair[0].length()) + pair[1];
        }
        int dot = base.lastIndexOf('.');
        String stripped = dot > 0 ? base.substring(0, dot) : base + ".out";
        return stripped.isEmpty() ? "file.bin" : stripped;
    }

    // ─── streamed extraction from a content uri ─────────────────────────────────

    /**
     * Extracts while reading the source stream once (zip by local headers, tar and compressed
     * tars). Returns false, leaving nothing behind, when the stream needs a seekable copy (zip
     * entries with data descriptors or other methods, encrypted zips); the caller then stages it.
     */
    public static boolean extractInto(long size, ProgressListener listener, File outputDir, InputStream input, String name) throws IOException {
        // outputDir is listed before extraction so that a failed zip stream removes only what this
        // call added when the folder already existed; a folder this call created is removed whole.
        // On an IOException or cancel, only a created folder is removed.
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
        boolean created = !outputDir.exists();
        prepareDir(outputDir);
        String[] existingNames = outputDir.list();
        HashSet<String> existing = new HashSet<>();
        if (existingNames != null) existing.addAll(Arrays.asList(existingNames));
        try {
            if (lower.endsWith(".zip")) {
                boolean streamed;
                try {
                    streamed = extractZipStream(input, size, outputDir, listener);
                } catch (UnsupportedZipCompressionException e) {
                    Log.w(TAG, "streamed zip needs a staged copy: " + e.getMessage());
                    // An entry with another compression method counts as not streamable, so the
                    // caller stages a seekable copy instead of seeing an error.
                    streamed = false;
                }
                if (!streamed) {
                    if (created) {
                        deleteRecursively(outputDir);
                    } else {
                        File[] children = outputDir.listFiles();
                        if (children != null) {
                            for (File child : children) {
                                if (!existing.contains(child.getName())) deleteRecursively(child);
                            }
                        }
                    }
                    return false;
                }
            } else {
                // Non-zip names go straight to extractStream, which has no staged fallback, so its
                // failures propagate.
                extractStream(input, size, name, outputDir, listener);
            }
            if (listener != null) {
                listener.onProgress(100, "完成");
                listener.onComplete(outputDir.getAbsolutePath());
            }
            return true;
        } catch (CancelException e) {
            if (created) deleteRecursively(outputDir);
            throw e;
        } catch (IOException e) {
            if (created) deleteRecursively(outputDir);
            throw e;
        }
    }

    /** Stored and deflated entries with sizes in their local headers; anything else returns false. */
    public static boolean extractZipStream(InputStream input, long size, File outputDir, ProgressListener listener)
            throws IOException, UnsupportedZipCompressionException {
        // Walks local headers front to back. Each 30-byte header gives the flags, method,
        // compressed size and the name and extra lengths at their standard offsets, and the entry
        // data follows. Without a data descriptor the header's compressed size is exact, which is
        // what lets the loop find the next header without the central directory.
        CountingInputStream counting = new CountingInputStream(new BufferedInputStream(input, 1 << 17));
        BufferedInputStream in = new BufferedInputStream(counting, 1 << 17);
        byte[] header = new byte[30];
        byte[] buf = new byte[128 * 1024];
        int lastPercent = -1;
        boolean any = false;
        while (true) {
            checkCancelled(listener);
            int n = readUpTo(in, header);
            // Fewer than four bytes means the stream ended without a central directory; the
            // archive is then treated as finished.
            if (n < 4) break;
            long sig = (header[0] & 0xffL) | (header[1] & 0xffL) << 8 | (header[2] & 0xffL) << 16 | (header[3] & 0xffL) << 24;
            // Reaching the central directory or the end record means every local entry has been
            // seen.
            if (sig == 0x02014b50L || sig == 0x06054b50L) break;
            // Anything else where a local header belongs, or a header cut short, cannot be walked,
            // so the caller must stage the file.
            if (sig != 0x04034b50L || n < 30) return false;
            int flags = (header[6] & 0xff) | (header[7] & 0xff) << 8;
            int method = (header[8] & 0xff) | (header[9] & 0xff) << 8;
            long compressed = (header[18] & 0xffL) | (header[19] & 0xffL) << 8 | (header[20] & 0xffL) << 16 | (header[21] & 0xffL) << 24;
            int nameLen = (header[26] & 0xff) | (header[27] & 0xff) << 8;
            int extraLen = (header[28] & 0xff) | (header[29] & 0xff) << 8;
            // Bit 0 (encryption), bit 3 (sizes after the data) or a size of 0xffffffff (the ZIP64
            // placeholder) leave the data length unknown or unreadable here. For example, flags
            // 0x0808 has bit 3 set and returns false.
            if ((flags & 1) != 0 || (flags & 8) != 0 || compressed == 0xffffffffL) return false;
            if (method != 0 && method != 8) throw new UnsupportedZipCompressionException(method);
            byte[] nameBytes = new byte[nameLen];
            readFully(in, nameBytes);
            ArchivePreviewUtils.skipFully(in, extraLen);
            // Bit 11 (0x800) marks a UTF-8 name. Unflagged names use UTF-8 when they decode
            // strictly and GB18030 otherwise.
            String entryName = decodeName(nameBytes, (flags & 0x800) != 0);
            File target = safeTarget(outputDir, entryName);
            boolean dir = entryName.endsWith("/") || entryName.endsWith("\\");
            // A directory entry only creates its folder. Its data, normally empty, is skipped by
            // the header's size so the next header lines up.
            if (target != null && dir) {
                prepareDir(target);
                ArchivePreviewUtils.skipFully(in, compressed);
                continue;
            }
            // The limited stream leaves the archive stream open; the inflater is ended on close.
            LimitedInputStream limited = new LimitedInputStream(in, compressed);
            // A name that cleans to nothing is read through and discarded. A name leading outside
            // outputDir has already thrown from safeTarget.
            if (target == null) {
                ArchivePreviewUtils.skipFully(limited, limited.remaining);
                continue;
            }
            // Raw deflate (nowrap true), because zip entries carry no zlib header. Stored entries
            // are read straight from the limited stream.
            java.util.zip.Inflater inflater = method == 8 ? new java.util.zip.Inflater(true) : null;
            InputStream entryIn = method == 8 ? new ZipInflaterStream(limited, inflater, inflater) : limited;
            prepareDir(target.getParentFile());
            try (InputStream source = entryIn; OutputStream out = new BufferedOutputStream(new FileOutputStream(target), 1 << 17)) {
                int read;
                while ((read = source.read(buf)) != -1) {
                    checkCancelled(listener);
                    out.write(buf, 0, read);
                    lastPercent = reportBytes(listener, counting.count, size, entryName, lastPercent);
                }
                // Whatever the inflater left of the entry's bytes is skipped.
                ArchivePreviewUtils.skipFully(limited, limited.remaining);
            } catch (IOException e) {
                throw classifyIo(e);
            }
            any = true;
        }
        return true;
    }

    // ─── split volumes ──────────────────────────────────────────────────────────

    /**
     * Extracts a split archive: .zip.001 and .7z.001 sets are read as one stream, .z01 sets by
     * zip4j, .partN.rar and .rNN sets by junrar or 7-Zip. Missing parts are reported by name.
     */
    public static void extractSplit(VolumeSet info, File outputDir, String password, ProgressListener listener) {
        // Completeness is checked twice: first the set's own missing list, then the presence on
        // disk of each sorted volume, so a part removed after the scan is still reported by name.
        // Volume objects that are not Files are dropped before sorting. Failures follow
        // extractFile: a created folder is removed and a cancel is rethrown.
        boolean created = !outputDir.exists();
        try {
            if (info == null || info.firstVolume == null) {
                throw new IOException("分卷信息缺失");
            }
            if (!info.isComplete || (info.missingParts != null && !info.missingParts.isEmpty())) {
                throw new IOException("分卷不完整，缺少: " + joinNames(info.missingParts));
            }
            List<File> volumes = new ArrayList<>();
            for (Object volume : info.volumes) {
                if (volume instanceof File) volumes.add((File) volume);
            }
            ArchiveVolumeUtils.sortVolumes(volumes, info.type);
            for (File volume : volumes) {
                if (!volume.isFile()) throw new IOException("分卷不完整，缺少: " + volume.getName());
            }
            prepareDir(outputDir);
            String pwd = password == null ? "" : password;
            if (listener != null) {
                listener.onStatus("正在解压分卷 (" + volumes.size() + " 卷): " + info.firstVolume.getName());
            }
            // Types 1 and 5 are byte-split sets joined into one stream, type 2 is opened by zip4j
            // through its .zip part, and types 3 and 4 go to extractRar. Any other type is
            // detected as a single archive from its first volume.
            switch (info.type) {
                case 1:
                case 5:
                    extractJoined(volumes, outputDir, pwd, listener);
                    break;
                case 2: {
                    File main = null;
                    for (File v : volumes) {
                        // The last volume ending in .zip is kept; that is the part zip4j opens to
                        // reach the others.
                        if (v.getName().toLowerCase(Locale.ROOT).endsWith(".zip")) main = v;
                    }
                    if (main == null) throw new IOException("分卷不完整，缺少: " + info.getBaseName() + ".zip");
                    extractZip(main, outputDir, pwd, listener);
                    break;
                }
                case 3:
                case 4: {
                    File first = volumes.get(0);
                    // For type 4 the file ending in .rar starts the set; type 3 uses the first
                    // volume in sorted order.
                    if (info.type == 4) {
                        for (File v : volumes) {
                            if (v.getName().toLowerCase(Locale.ROOT).endsWith(".rar")) first = v;
                        }
                    }
                    extractRar(first, outputDir, pwd, listener);
                    break;
                }
                default:
                    extractAllFormats(info.firstVolume, outputDir, pwd, listener);
                    break;
            }
            checkCancelled(listener);
            if (listener != null) {
                listener.onProgress(100, "完成");
                listener.onComplete(outputDir.getAbsolutePath());
            }
        } catch (CancelException e) {
            throw e;
        } catch (Throwable e) {
            Log.e(TAG, "split extract failed", e);
            if (created) deleteRecursively(outputDir);
            if (listener != null) listener.onError(errorMessage(e));
        }
    }

    /** The activity's split-volume path: the same work, reported to its callback. */
    public static void startExtraction(VolumeSet info, File outputDir, String password, ProgressListener callback) {
        // Same as extractSplit, including reporting failures through the callback rather than
        // throwing.
        extractSplit(info, outputDir, password, callback);
    }

    /** Byte-split sets (.zip.001, .7z.001): the parts joined are one archive. */
    public static void extractJoined(List<File> volumes, File outputDir, String pwd, ProgressListener listener) throws Exception {
        // The first bytes of the first part decide the reader. A zip signature means the parts are
        // concatenated into a temporary joined.zip for zip4j, and its folder is deleted whether
        // extraction succeeds or not. Anything else goes to 7-Zip with the volume list, which
        // reads the parts as one stream without copying.
        byte[] head = new byte[8];
        try (InputStream in = new FileInputStream(volumes.get(0))) {
            readUpTo(in, head);
        }
        if (isZipSignature(head)) {
            File joined = joinVolumes(volumes, outputDir, listener);
            try {
                extractZip(joined, outputDir, pwd, listener);
            } finally {
                // Removes the whole temporary folder, not only joined.zip.
                deleteRecursively(joined.getParentFile());
            }
            return;
        }
        extractSevenZip(volumes.get(0), volumes, outputDir, pwd, listener);
    }

    /**
     * Copies the parts in the given order, so volumes must already be sorted. copyEntry gets no
     * listener here, so no progress is reported and cancel is checked between parts only. On
     * failure the temporary folder with the partial join is removed.
     */
    public static File joinVolumes(List<File> volumes, File outputDir, ProgressListener listener) throws IOException {
        File joined = new File(createTempDir("temp_split_"), "joined.zip");
        long total = 0;
        for (File v : volumes) total += v.length();
        long[] done = new long[1];
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(joined), 1 << 20)) {
            for (File v : volumes) {
                try (InputStream in = new FileInputStream(v)) {
                    copyEntry(in, out, v.getName(), total, done, null, 0, 10);
                }
                checkCancelled(listener);
            }
        } catch (IOException | RuntimeException e) {
            deleteRecursively(joined.getParentFile());
            throw e;
        }
        return joined;
    }

    /**
     * Takes a raw List, so each element is printed with toString. A null or empty list gives a
     * placeholder for an unknown part.
     */
    public static String joinNames(List names) {
        if (names == null || names.isEmpty()) return "未知分卷";
        StringBuilder sb = new StringBuilder();
        for (Object name : names) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(name);
        }
        return sb.toString();
    }

    // ─── listing and single entries ─────────────────────────────────────────────

    /** One archive entry as the engine sees it. */
    public static final class EntryInfo {
        /**
         * path has been normalized by normalizeEntryName, so it carries no trailing slash, even
         * for folders.
         */
        public final String path;
        public final boolean directory;
        public final long size;
        public final long time;
        public final boolean encrypted;
        /**
         * index is the entry's position in the listing. For 7-Zip listings it is the item index
         * that extractSelectedSevenZip passes back to extract.
         */
        public final int index;

        public EntryInfo(String path, boolean directory, long size, long time, boolean encrypted, int index) {
            this.path = path;
            this.directory = directory;
            this.size = size;
            this.time = time;
            this.encrypted = encrypted;
            this.index = index;
        }
    }

    /** Entries of an archive of any supported format. */
    public static ArrayList<EntryInfo> readEntries(File archive, String password) throws Exception {
        // The MXA branch marks verified as soon as decryption succeeds and lists its entries as
        // not encrypted, since the whole body is already plain. Other branches mark verified only
        // when some entry reports encryption.
        String pwd = password == null ? "" : password;
        ArrayList<EntryInfo> list = new ArrayList<>();
        switch (detectFormat(archive)) {
            case FORMAT_MXA: {
                byte[] zip = requireInstance().readMxa(archive, pwd);
                verified.set(Boolean.TRUE);
                try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip), StandardCharsets.UTF_8)) {
                    ZipEntry entry;
                    int i = 0;
                    while ((entry = in.getNextEntry()) != null) {
                        // ZipOutputStream writes deflated entries with their sizes after the data,
                        // so ZipInputStream reports -1 until the entry has been read.
                        // countRemaining then reads the entry through to learn its size. Archives
                        // written by compressFileList take this path for their deflated entries.
                        list.add(new EntryInfo(normalizeEntryName(entry.getName()), entry.isDirectory(),
                                Math.max(0, entry.getSize() >= 0 ? entry.getSize() : countRemaining(in)), entry.getTime(), false, i++));
                    }
                }
                break;
            }
            case FORMAT_ZIP: {
                try (ZipFile zipFile = openZip(archive, pwd)) {
                    if (!zipFile.isValidZipFile()) throw new IOException("invalid zip: 压缩包已损坏或不完整");
                    int i = 0;
                    for (FileHeader header : zipFile.getFileHeaders()) {
                        list.add(new EntryInfo(normalizeEntryName(header.getFileName()), header.isDirectory(),
                                header.getUncompressedSize(), header.getLastModifiedTimeEpoch(), header.isEncrypted(), i++));
                    }
                }
                break;
            }
            case FORMAT_RAR:
                try {
                    // On a RarException or runtime failure, any partial junrar listing is cleared
                    // and 7-Zip lists the archive from scratch. The PASSWORD_REQUIRED IOException
                    // is not caught there, so it reaches the caller.
                    try (Archive rar = new Archive(archive, pwd.isEmpty() ? null : pwd)) {
                        if (rar.isPasswordProtected() && pwd.isEmpty()) throw new IOException(ZipErrors.PASSWORD_REQUIRED);
                        int i = 0;
                        for (com.github.junrar.rarfile.FileHeader header : rar.getFileHeaders()) {
                            list.add(new EntryInfo(normalizeEntryName(header.getFileName()), header.isDirectory(),
                                    header.getFullUnpackSize(), header.getMTime() != null ? header.getMTime().getTime() : 0,
                                    header.isEncrypted(), i++));
                        }
                    }
                    break;
                } catch (RarException | RuntimeException e) {
                    list.clear();
                    readSevenZipEntries(archive, pwd, list);
                    break;
                }
            case FORMAT_STREAM:
                try (InputStream in = new FileInputStream(archive)) {
                    readStreamEntries(in, archive.getName(), list);
                }
                break;
            default:
                readSevenZipEntries(archive, pwd, list);
                break;
        }
        // For zip4j and 7-Zip listings this marks verified from the entry flags alone;
        // toPreviewEntries then tests the password by reading.
        for (EntryInfo info : list) {
            if (info.encrypted) {
                verified.set(Boolean.TRUE);
                break;
            }
        }
        return list;
    }

    /**
     * Reads to the end of the current entry or stream and counts the bytes; the data itself is
     * discarded.
     */
    public static long countRemaining(InputStream in) throws IOException {
        long n = 0;
        byte[] buf = new byte[64 * 1024];
        int read;
        while ((read = in.read(buf)) != -1) n += read;
        return n;
    }

    /**
     * A missing path becomes file_N by item index; missing sizes or times count as zero.
     */
    public static void readSevenZipEntries(File archive, String pwd, ArrayList<EntryInfo> list) throws Exception {
        try (SevenZipSession s = SevenZipSession.open(archive, null, pwd)) {
            IInArchive arc = s.archive;
            int count = arc.getNumberOfItems();
            for (int i = 0; i < count; i++) {
                Object path = arc.getProperty(i, PropID.PATH);
                Object size = arc.getProperty(i, PropID.SIZE);
                Object time = arc.getProperty(i, PropID.LAST_MODIFICATION_TIME);
                list.add(new EntryInfo(normalizeEntryName(path != null ? path.toString() : "file_" + i),
                        Boolean.TRUE.equals(arc.getProperty(i, PropID.IS_FOLDER)),
                        size instanceof Number ? ((Number) size).longValue() : 0,
                        time instanceof java.util.Date ? ((java.util.Date) time).getTime() : 0,
                        Boolean.TRUE.equals(arc.getProperty(i, PropID.ENCRYPTED)), i));
            }
        }
    }

    /**
     * Reads the stream once to list it. A lone compressed file is listed as one entry whose size
     * is found by decompressing it completely.
     */
    public static void readStreamEntries(InputStream raw, String name, ArrayList<EntryInfo> list) throws IOException {
        InputStream data = new BufferedInputStream(raw, 1 << 16);
        String compressor = detectCompressor(data);
        try {
            if (compressor != null) {
                data = new BufferedInputStream(new CompressorStreamFactory().createCompressorInputStream(compressor, data), 1 << 16);
            }
            String archiver = detectArchiver(data);
            if (archiver != null) {
                ArchiveInputStream in = new ArchiveStreamFactory().createArchiveInputStream(archiver, data);
                ArchiveEntry entry;
                int i = 0;
                while ((entry = in.getNextEntry()) != null) {
                    list.add(new EntryInfo(normalizeEntryName(entry.getName()), entry.isDirectory(), Math.max(0, entry.getSize()),
                            entry.getLastModifiedDate() != null ? entry.getLastModifiedDate().getTime() : 0, false, i++));
                }
            } else if (compressor != null) {
                list.add(new EntryInfo(stripCompressorSuffix(name), false, countRemaining(data), 0, false, 0));
            } else {
                throw new IOException("不支持的压缩格式: " + name);
            }
        } catch (org.apache.commons.compress.compressors.CompressorException | org.apache.commons.compress.archivers.ArchiveException e) {
            throw new IOException("压缩包已损坏或格式不支持 (corrupt)", e);
        } finally {
            data.close();
        }
    }

    /** Entry paths of an archive for a file-backed preview (folders end in "/"). */
    public static ArrayList listArchiveEntries(MainActivity activity, File archive, String password, ProgressListener listener) throws IOException {
        // Initialises the engine from the activity if needed, then does the same work as
        // listPreviewEntries.
        ensureInit(activity);
        return toPreviewEntries(archive, password, listener);
    }

    /** Entries of an archive for the preview dialog. */
    public static ArrayList listPreviewEntries(MainActivity activity, File archive, String password, ProgressListener listener) throws IOException {
        ensureInit(activity);
        return toPreviewEntries(archive, password, listener);
    }

    /**
     * Runs readEntries, drops entries with an empty path (such as a root ./) and adds a trailing /
     * to folders. A listing alone does not prove the password, so the first encrypted file is
     * opened and one byte read; a wrong password fails there, and the flags are set only after
     * that read succeeds. For formats other than zip and MXA, openEntryStream extracts that whole
     * entry to a temporary folder.
     */
    public static ArrayList toPreviewEntries(File archive, String password, ProgressListener listener) throws IOException {
        verified.set(Boolean.FALSE);
        passwordVerified.set(Boolean.FALSE);
        fingerprintVerified.set(Boolean.FALSE);
        ArrayList<EntryInfo> infos;
        try {
            infos = readEntries(archive, password);
        } catch (IOException | CancelException e) {
            throw e;
        } catch (Exception e) {
            // Non-IO failures such as a SevenZipException become a classified user message,
            // keeping the original exception as the cause.
            throw new IOException(errorMessage(e), e);
        }
        boolean anyEncrypted = false;
        ArrayList<unnamed.ArchiveEntry> entries = new ArrayList<>(infos.size());
        for (EntryInfo info : infos) {
            if (info.path.isEmpty()) continue;
            String path = info.directory && !info.path.endsWith("/") ? info.path + "/" : info.path;
            unnamed.ArchiveEntry entry = new unnamed.ArchiveEntry(path, info.directory, info.size, info.time);
            entry.encrypted = info.encrypted;
            anyEncrypted |= info.encrypted;
            entries.add(entry);
        }
        // A password given for an encrypted zip/7z is checked on the first encrypted file, so the
        // preview can tell a wrong password at once.
        String pwd = password == null ? "" : password;
        if (anyEncrypted) {
            if (pwd.isEmpty()) {
                throw new IOException(ZipErrors.PASSWORD_REQUIRED);
            }
            for (EntryInfo info : infos) {
                if (info.encrypted && !info.directory) {
                    try (InputStream in = openEntryStream(archive, pwd, info.path)) {
                        // The byte read is discarded; only whether opening and reading throw
                        // matters.
                        in.read(new byte[1]);
                    }
                    passwordVerified.set(Boolean.TRUE);
                    fingerprintVerified.set(Boolean.TRUE);
                    break;
                }
            }
        }
        if (listener != null) listener.onProgress(100, archive.getName());
        return entries;
    }

    /** Opens one entry of an archive as a stream; closing it releases the archive. */
    public static EntryInputStream openEntryStream(File archive, String password, String entryName) throws IOException {
        // Zip entries stream straight from zip4j, and the ZipFile goes to EntryInputStream so
        // closing the entry closes the archive; a failure before that closes it here. MXA entries
        // are read from the decrypted body that readMxa caches, by walking a ZipInputStream to the
        // match, so their reported size can be -1 for deflated entries.
        String pwd = password == null ? "" : password;
        String wanted = normalizeEntryName(entryName);
        int format = detectFormat(archive);
        if (format == FORMAT_ZIP) {
            ZipFile zipFile = openZip(archive, pwd);
            try {
                FileHeader header = findHeader(zipFile, archive, null, wanted, pwd);
                if (header == null || header.isDirectory()) {
                    throw new IOException("找不到压缩包内的文件: " + entryName);
                }
                // Checked before opening the entry, so an empty password gives PASSWORD_REQUIRED
                // rather than a zip4j error.
                if (header.isEncrypted() && pwd.isEmpty()) {
                    throw new IOException(ZipErrors.PASSWORD_REQUIRED);
                }
                net.lingala.zip4j.io.inputstream.ZipInputStream in = zipFile.getInputStream(header);
                // The flags are set as soon as zip4j has opened the encrypted entry without an
                // exception.
                if (header.isEncrypted()) {
                    passwordVerified.set(Boolean.TRUE);
                    fingerprintVerified.set(Boolean.TRUE);
                }
                return new EntryInputStream(new ZipEntryInputStream(in, null, header, wanted), wanted, header.getUncompressedSize(), zipFile, null);
            } catch (IOException | RuntimeException e) {
                zipFile.close();
                if (e instanceof IOException) throw ZipErrors.wrap((IOException) e);
                throw e;
            }
        }
        if (format == FORMAT_MXA) {
            byte[] zip = requireInstance().readMxa(archive, pwd);
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip), StandardCharsets.UTF_8);
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (!entry.isDirectory() && normalizeEntryName(entry.getName()).equals(wanted)) {
                    // The ZipInputStream is returned positioned at the match, so reading stops at
                    // that entry's end and later entries are never read.
                    return new EntryInputStream(in, wanted, entry.getSize(), null, null);
                }
            }
            in.close();
            throw new IOException("找不到压缩包内的文件: " + entryName);
        }
        // Other formats: the entry is extracted to a temporary folder, removed on close.
        File tempDir = createTempDir("temp_out_");
        try {
            File out = extractEntry(AppContextHolder.context, archive, pwd, wanted, tempDir, null);
            return new EntryInputStream(new BufferedInputStream(new FileInputStream(out), 1 << 16), wanted, out.length(), null, tempDir);
        } catch (IOException | RuntimeException e) {
            deleteRecursively(tempDir);
            throw e;
        }
    }

    /** Extracts one entry into dir under its own file name and returns that file. */
    public static File extractEntry(Context context, File archive, String password, String entryName, File dir, ProgressListener listener) throws IOException {
        // The output file is named after the last path part, cleaned, with entry.bin as the
        // fallback. extractSelected writes only that exact entry to it. The existence check
        // catches a selection that matched nothing writable.
        ensureInit(context);
        String wanted = normalizeEntryName(entryName);
        String fileName = wanted.substring(wanted.lastIndexOf('/') + 1);
        File target = safeTarget(dir, appendSuffix(fileName, "entry.bin"));
        if (target == null) throw new IOException("无效的文件名: " + entryName);
        prepareDir(dir);
        extractSelected(archive, password, wanted, false, dir, target, listener);
        if (!target.exists()) {
            throw new IOException("找不到压缩包内的文件: " + entryName);
        }
        return target;
    }

    /**
     * Extracts one selected entry of the preview (a file, or a folder with everything below it)
     * into outputDir, keeping the selected item's own name.
     */
    public static void writeEntry(MainActivity activity, File archive, String password, String entryPath, File outputDir,
                                  ProgressListener callback) throws IOException {
        // An empty normalized path, such as ./ or a bare slash, is refused before anything is
        // created.
        ensureInit(activity);
        String wanted = normalizeEntryName(entryPath);
        if (wanted.isEmpty()) throw new IOException("无效的文件名: " + entryPath);
        prepareDir(outputDir);
        boolean folder = entryPath.endsWith("/") || entryPath.endsWith("\\");
        extractSelected(archive, password, wanted, folder, outputDir, null, callback);
    }

    /**
     * Writes the entry "wanted" (or, when folder is set or the entry is a folder, every entry below
     * it) under outputDir, paths taken relative to wanted's parent. singleTarget overrides the
     * target file of a single entry.
     */
    public static void extractSelected(File archive, String password, String wanted, boolean folder, File outputDir,
                                       File singleTarget, ProgressListener listener) throws IOException {
        // Paths are written relative to the parent of wanted. Selecting docs/img gives the prefix
        // docs/, so docs/img/a.png lands at outputDir/img/a.png and the selected folder keeps its
        // own name. A match needs wanted itself or wanted followed by /, so docs/img does not pick
        // up docs/images.
        String pwd = password == null ? "" : password;
        int slash = wanted.lastIndexOf('/');
        String parentPrefix = slash >= 0 ? wanted.substring(0, slash + 1) : "";
        ArrayList<EntryInfo> entries;
        try {
            entries = readEntries(archive, pwd);
        } catch (IOException | CancelException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(errorMessage(e), e);
        }
        ArrayList<EntryInfo> selected = new ArrayList<>();
        long total = 0;
        for (EntryInfo info : entries) {
            String path = info.path;
            boolean match = path.equals(wanted) || path.startsWith(wanted + "/");
            if (!match) continue;
            // With a single target only the exact file entry is kept; otherwise every match would
            // be written to the same file.
            if (singleTarget != null && (info.directory || !path.equals(wanted))) continue;
            selected.add(info);
            total += Math.max(0, info.size);
            // Thrown during selection, before any file is written.
            if (info.encrypted && pwd.isEmpty()) throw new IOException(ZipErrors.PASSWORD_REQUIRED);
        }
        if (selected.isEmpty()) {
            throw new IOException("找不到压缩包内的文件: " + wanted);
        }
        long[] done = new long[1];
        int format = detectFormat(archive);
        // 7z, unrecognised and rar archives are extracted in one pass by index. For rar, junrar is
        // tried first and 7-Zip takes over when it returns false.
        if (format == FORMAT_7Z || format == FORMAT_UNKNOWN || format == FORMAT_RAR) {
            if (format != FORMAT_RAR || !extractSelectedRar(archive, pwd, selected, parentPrefix, outputDir, singleTarget, total, done, listener)) {
                extractSelectedSevenZip(archive, pwd, selected, parentPrefix, outputDir, singleTarget, total, listener);
            }
            return;
        }
        // Zip, MXA and stream formats open each entry separately. For MXA the cached body keeps
        // this from decrypting once per entry, while a stream archive is reread from its start for
        // every entry.
        for (EntryInfo info : selected) {
            checkCancelled(listener);
            File target = singleTarget != null ? singleTarget : safeTarget(outputDir, info.path.substring(parentPrefix.length()));
            if (target == null) continue;
            if (info.directory) {
                prepareDir(target);
                continue;
            }
            prepareDir(target.getParentFile());
            InputStream in;
            if (format == FORMAT_STREAM) {
                in = openStreamEntry(archive, info.path);
            } else {
                in = openEntryStream(archive, pwd, info.path);
            }
            try (InputStream src = in; OutputStream out = new BufferedOutputStream(new FileOutputStream(target), 1 << 17)) {
                copyEntry(src, out, info.path, total, done, listener, 0, 99);
            } catch (IOException e) {
                target.delete();
                throw new IOException(ZipErrors.classify(e, info.encrypted), e);
            }
        }
    }

    /**
     * Returns the archive stream positioned at the matching entry, so reading stops at that
     * entry's end and closing it closes the file. A compressed file with no archive inside is
     * returned whole, whatever path was asked for.
     */
    public static InputStream openStreamEntry(File archive, String path) throws IOException {
        InputStream data = new BufferedInputStream(new FileInputStream(archive), 1 << 16);
        try {
            String compressor = detectCompressor(data);
            if (compressor != null) {
                data = new BufferedInputStream(new CompressorStreamFactory().createCompressorInputStream(compressor, data), 1 << 16);
            }
            String archiver = detectArchiver(data);
            if (archiver == null) {
                return data;
            }
            ArchiveInputStream in = new ArchiveStreamFactory().createArchiveInputStream(archiver, data);
            ArchiveEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (normalizeEntryName(entry.getName()).equals(path)) {
                    return in;
                }
            }
            in.close();
            throw new IOException("找不到压缩包内的文件: " + path);
        } catch (org.apache.commons.compress.compressors.CompressorException | org.apache.commons.compress.archivers.ArchiveException e) {
            data.close();
            throw new IOException("压缩包已损坏或格式不支持 (corrupt)", e);
        } catch (IOException e) {
            data.close();
            throw e;
        }
    }

    /**
     * Walks junrar's headers and writes those whose normalized path was selected. Failures opening
     * or listing, and any runtime exception, return false so the caller switches to 7-Zip. A
     * RarException while writing a file becomes an IOException and does not fall back.
     * CancelException is a RuntimeException, so it would be caught here; it is rethrown explicitly
     * instead.
     */
    public static boolean extractSelectedRar(File archive, String pwd, List<EntryInfo> selected, String parentPrefix, File outputDir,
                                             File singleTarget, long total, long[] done, ProgressListener listener) throws IOException {
        try (Archive rar = new Archive(archive, pwd.isEmpty() ? null : pwd)) {
            HashSet<String> paths = new HashSet<>();
            for (EntryInfo info : selected) paths.add(info.path);
            for (com.github.junrar.rarfile.FileHeader header : rar.getFileHeaders()) {
                String path = normalizeEntryName(header.getFileName());
                if (!paths.contains(path)) continue;
                checkCancelled(listener);
                File target = singleTarget != null ? singleTarget : safeTarget(outputDir, path.substring(parentPrefix.length()));
                if (target == null) continue;
                if (header.isDirectory()) {
                    prepareDir(target);
                    continue;
                }
                prepareDir(target.getParentFile());
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target), 1 << 17)) {
                    rar.extractFile(header, new ProgressOutputStream(out, path, total, done, listener));
                } catch (RarException e) {
                    target.delete();
                    if (header.isEncrypted()) throw new IOException(ZipErrors.PASSWORD_WRONG, e);
                    throw new IOException(errorMessage(e), e);
                }
            }
            return true;
        } catch (RarException | RuntimeException e) {
            if (e instanceof CancelException) throw (CancelException) e;
            return false;
        }
    }

    /**
     * Targets are keyed by 7-Zip item index from the listing, and the LinkedHashMap keeps
     * selection order for the index array. Folders are created directly and never requested from
     * 7-Zip. Any non-IO failure becomes an IOException with a classified message.
     */
    public static void extractSelectedSevenZip(File archive, String pwd, List<EntryInfo> selected, String parentPrefix, File outputDir,
                                               File singleTarget, long total, ProgressListener listener) throws IOException {
        try (SevenZipSession s = SevenZipSession.open(archive, null, pwd)) {
            LinkedHashMap<Integer, File> targets = new LinkedHashMap<>();
            boolean anyEncrypted = false;
            for (EntryInfo info : selected) {
                File target = singleTarget != null ? singleTarget : safeTarget(outputDir, info.path.substring(parentPrefix.length()));
                if (target == null) continue;
                if (info.directory) {
                    prepareDir(target);
                    continue;
                }
                prepareDir(target.getParentFile());
                targets.put(info.index, target);
                anyEncrypted |= info.encrypted;
            }
            int[] indices = new int[targets.size()];
            int k = 0;
            for (Integer index : targets.keySet()) indices[k++] = index;
            SelectiveCallback callback = new SelectiveCallback(targets, pwd, listener, total);
            try {
                s.archive.extract(indices, false, callback);
            } catch (SevenZipException e) {
                // The callback may still hold an open output when 7-Zip stops. Closing it releases
                // the file before the cancel check and the error.
                callback.closeCurrent();
                checkCancelled(listener);
                throw new IOException(ZipErrors.classify(e, anyEncrypted || s.passwordAsked), e);
            }
        } catch (IOException | CancelException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(errorMessage(e), e);
        }
    }

    // ─── zip helpers used by the nested preview ─────────────────────────────────

    /**
     * The charset of a zip's entry names: UTF-8 when every name is flagged UTF-8 or decodes as
     * UTF-8, otherwise GB18030 (archives made on Chinese Windows).
     */
    public static Charset detectCharset(File archive) {
        // Reads at most the last 65,557 bytes of the file: the 22-byte end record plus the longest
        // possible comment. The central directory size and offset sit 12 and 16 bytes into that
        // record. A central directory over 64 MiB, offsets past the file, or any read error all
        // fall back to UTF-8.
        try (RandomAccessFile raf = new RandomAccessFile(archive, "r")) {
            long length = raf.length();
            int tail = (int) Math.min(length, 65557);
            byte[] end = new byte[tail];
            raf.seek(length - tail);
            raf.readFully(end);
            int eocd = -1;
            // Starting at tail - 22 keeps the whole record inside the buffer, and a file under 22
            // bytes never matches. Scanning backward finds the record nearest the end.
            for (int i = tail - 22; i >= 0; i--) {
                if (end[i] == 'P' && end[i + 1] == 'K' && end[i + 2] == 5 && end[i + 3] == 6) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) return StandardCharsets.UTF_8;
            long cdSize = ArchivePreviewUtils.readInt32(end, eocd + 12);
            long cdOffset = ArchivePreviewUtils.readInt32(end, eocd + 16);
            if (cdSize <= 0 || cdSize > 64L * 1024 * 1024 || cdOffset + cdSize > length) return StandardCharsets.UTF_8;
            byte[] cd = new byte[(int) cdSize];
            raf.seek(cdOffset);
            raf.readFully(cd);
            return charsetOfCentralDirectory(cd, 0, cd.length);
        } catch (Exception e) {
            return StandardCharsets.UTF_8;
        }
    }

    /**
     * Walks 46-byte central headers, with the flags at 8 and the name, extra and comment lengths
     * at 28, 30 and 32. A single name without the UTF-8 flag that fails strict decoding switches
     * the whole archive to GB18030. A truncated header ends the walk with UTF-8.
     */
    public static Charset charsetOfCentralDirectory(byte[] cd, int start, int endPos) {
        int pos = start;
        while (pos + 46 <= endPos && cd[pos] == 'P' && cd[pos + 1] == 'K' && cd[pos + 2] == 1 && cd[pos + 3] == 2) {
            int flags = ArchivePreviewUtils.readShort16(cd, pos + 8);
            int nameLen = ArchivePreviewUtils.readShort16(cd, pos + 28);
            int extraLen = ArchivePreviewUtils.readShort16(cd, pos + 30);
            int commentLen = ArchivePreviewUtils.readShort16(cd, pos + 32);
            if (pos + 46 + nameLen > endPos) break;
            if ((flags & 0x800) == 0 && !isValidUtf8(cd, pos + 46, nameLen)) {
                return Charset.forName("GB18030");
            }
            pos += 46 + nameLen + extraLen + commentLen;
        }
        return StandardCharsets.UTF_8;
    }

    /**
     * REPORT makes malformed bytes throw instead of being replaced, so the answer is strict: a
     * lone byte C3 fails, while the pair C3 A9 passes.
     */
    public static boolean isValidUtf8(byte[] bytes, int offset, int length) {
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            decoder.decode(ByteBuffer.wrap(bytes, offset, length));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    /**
     * Applies the same rule as charsetOfCentralDirectory, but name by name, for names that arrive
     * one at a time from a stream.
     */
    public static String decodeName(byte[] bytes, boolean utf8Flag) {
        if (utf8Flag || isValidUtf8(bytes, 0, bytes.length)) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        return new String(bytes, Charset.forName("GB18030"));
    }

    /** The header of entryName in an open zip, matched by normalized path. */
    public static FileHeader findHeader(ZipFile zipFile, File archive, Charset charset, String entryName, String password) throws IOException {
        // Sets the charset and password on the ZipFile it is given, and they stay set for later
        // calls on it. zip4j's exact lookup runs first; the fallback compares normalized names, so
        // ./a/b, a\b or a/b/ still find a/b.
        if (charset != null) zipFile.setCharset(charset);
        if (password != null && !password.isEmpty()) zipFile.setPassword(password.toCharArray());
        String wanted = normalizeEntryName(entryName);
        FileHeader header = zipFile.getFileHeader(entryName);
        if (header != null) return header;
        for (FileHeader candidate : zipFile.getFileHeaders()) {
            if (normalizeEntryName(candidate.getFileName()).equals(wanted)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Lists a zip stored (method 0, not encrypted) inside an outer zip straight from the outer file:
     * the inner zip's central directory is read at its offset. Null when that is not possible.
     */
    public static ArrayList readStreamedEntries(File archive, ZipFile zipFile, FileHeader header, Charset charset) {
        // The inner zip's data starts after the outer local header; its name and extra lengths are
        // read at 26 and 28, because the local extra field can differ from the central one. The
        // inner end record is found in the last 65,557 bytes of that data. Its central directory
        // offset is relative to the inner zip's start, hence the seek to dataStart plus cdOffset.
        // Any failure is logged and gives null.
        try {
            if (header.isEncrypted() || header.getCompressionMethod() != net.lingala.zip4j.model.enums.CompressionMethod.STORE) {
                return null;
            }
            long size = header.getUncompressedSize();
            // 22 bytes is the smallest possible zip: an end record alone.
            if (size < 22) return null;
            try (RandomAccessFile raf = new RandomAccessFile(archive, "r")) {
                long local = header.getOffsetLocalHeader();
                raf.seek(local + 26);
                int nameLen = (raf.read() & 0xff) | (raf.read() & 0xff) << 8;
                int extraLen = (raf.read() & 0xff) | (raf.read() & 0xff) << 8;
                long dataStart = local + 30 + nameLen + extraLen;
                // The stored data must lie entirely within the outer file.
                if (dataStart + size > raf.length()) return null;
                int tail = (int) Math.min(size, 65557);
                byte[] end = new byte[tail];
                raf.seek(dataStart + size - tail);
                raf.readFully(end);
                int eocd = -1;
                for (int i = tail - 22; i >= 0; i--) {
                    if (end[i] == 'P' && end[i + 1] == 'K' && end[i + 2] == 5 && end[i + 3] == 6) {
                        eocd = i;
                        break;
                    }
                }
                if (eocd < 0) return null;
                long cdSize = ArchivePreviewUtils.readInt32(end, eocd + 12);
                long cdOffset = ArchivePreviewUtils.readInt32(end, eocd + 16);
                // The inner central directory must fit inside the inner zip and stay under 64 MiB.
                if (cdSize <= 0 || cdOffset + cdSize > size || cdSize > 64L * 1024 * 1024) return null;
                byte[] cd = new byte[(int) cdSize];
                raf.seek(dataStart + cdOffset);
                raf.readFully(cd);
                return parseCentralDirectory(cd, 0, cd.length, null);
            }
        } catch (Exception e) {
            Log.w(TAG, "streamed entries unavailable: " + e.getMessage());
            return null;
        }
    }

    /** Lists zip entries from local headers read front to back from a stream. */
    public static ArrayList scanLocalHeaders(InputStream input, Charset charset, long size, String name, ActivityHolder callback) throws IOException {
        // The input is wrapped in a BufferedInputStream only when it is not one already. The
        // result is null when readZipEntries returns null.
        BufferedInputStream buffered = input instanceof BufferedInputStream ? (BufferedInputStream) input : new BufferedInputStream(input, 1 << 17);
        IconSource parsed = ArchivePreviewUtils.readZipEntries(buffered, size, name, callback);
        return parsed == null ? null : (ArrayList) parsed.entries;
    }

    /** Lists a zip held in memory from its central directory; null when there is none. */
    public static ArrayList readCentralDirectory(byte[] bytes) {
        // Searches back from the last possible end-record position, at most 65,557 bytes from the
        // end. The central directory must lie wholly before the end record. A missing or empty
        // listing returns null.
        if (bytes == null || bytes.length < 22) return null;
        int eocd = -1;
        for (int i = bytes.length - 22; i >= Math.max(0, bytes.length - 65557); i--) {
            if (bytes[i] == 'P' && bytes[i + 1] == 'K' && bytes[i + 2] == 5 && bytes[i + 3] == 6) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) return null;
        long cdSize = ArchivePreviewUtils.readInt32(bytes, eocd + 12);
        long cdOffset = ArchivePreviewUtils.readInt32(bytes, eocd + 16);
        if (cdOffset < 0 || cdOffset + cdSize > eocd) return null;
        ArrayList list = parseCentralDirectory(bytes, (int) cdOffset, (int) (cdOffset + cdSize), null);
        return list == null || list.isEmpty() ? null : list;
    }

    /**
     * forced skips charset detection, but a name flagged UTF-8 is still decoded as UTF-8. The
     * uncompressed size is read at 24 and the local header offset at 42. Directories, recognised
     * by a trailing slash in the normalized path, report size 0. A name running past endPos
     * returns null, while a signature that is not a central header simply ends the list.
     */
    public static ArrayList parseCentralDirectory(byte[] cd, int start, int endPos, Charset forced) {
        Charset charset = forced != null ? forced : charsetOfCentralDirectory(cd, start, endPos);
        ArrayList<unnamed.ArchiveEntry> list = new ArrayList<>();
        int pos = start;
        while (pos + 46 <= endPos && cd[pos] == 'P' && cd[pos + 1] == 'K' && cd[pos + 2] == 1 && cd[pos + 3] == 2) {
            int flags = ArchivePreviewUtils.readShort16(cd, pos + 8);
            long size = ArchivePreviewUtils.readInt32(cd, pos + 24);
            int nameLen = ArchivePreviewUtils.readShort16(cd, pos + 28);
            int extraLen = ArchivePreviewUtils.readShort16(cd, pos + 30);
            int commentLen = ArchivePreviewUtils.readShort16(cd, pos + 32);
            long offset = ArchivePreviewUtils.readInt32(cd, pos + 42);
            if (pos + 46 + nameLen > endPos) return null;
            String name = (flags & 0x800) != 0 ? new String(cd, pos + 46, nameLen, StandardCharsets.UTF_8)
                    : new String(cd, pos + 46, nameLen, charset);
            String path = ArchivePreviewUtils.normalizePath(name);
            boolean directory = path.endsWith("/");
            unnamed.ArchiveEntry entry = new unnamed.ArchiveEntry(path, directory, directory ? 0L : size, offset);
            entry.encrypted = (flags & 1) != 0;
            list.add(entry);
            pos += 46 + nameLen + extraLen + commentLen;
        }
        return list;
    }

    /** Lists a zip held in memory by scanning its local headers. */
    public static ArrayList scanEntriesInMemory(byte[] bytes, Charset charset) {
        // Each local header gives the compressed size at 18 and the size at 22. With bit 3 set
        // those fields are zero in the header, so the scan moves byte by byte to the next local or
        // central signature instead of skipping by size.
        ArrayList<unnamed.ArchiveEntry> list = new ArrayList<>();
        int pos = 0;
        while (pos + 30 <= bytes.length && bytes[pos] == 'P' && bytes[pos + 1] == 'K' && bytes[pos + 2] == 3 && bytes[pos + 3] == 4) {
            int flags = ArchivePreviewUtils.readShort16(bytes, pos + 6);
            long compressed = ArchivePreviewUtils.readInt32(bytes, pos + 18);
            long size = ArchivePreviewUtils.readInt32(bytes, pos + 22);
            int nameLen = ArchivePreviewUtils.readShort16(bytes, pos + 26);
            int extraLen = ArchivePreviewUtils.readShort16(bytes, pos + 28);
            if (pos + 30 + nameLen > bytes.length) break;
            String name = (flags & 0x800) != 0 ? new String(bytes, pos + 30, nameLen, StandardCharsets.UTF_8)
                    : new String(bytes, pos + 30, nameLen, charset != null ? charset : StandardCharsets.UTF_8);
            String path = ArchivePreviewUtils.normalizePath(name);
            boolean directory = path.endsWith("/");
            unnamed.ArchiveEntry entry = new unnamed.ArchiveEntry(path, directory, directory ? 0L : size, (long) pos);
            entry.encrypted = (flags & 1) != 0;
            list.add(entry);
            if ((flags & 8) != 0) {
                // Sizes follow the data: look for the next header signature.
                int next = pos + 30 + nameLen + extraLen;
                while (next + 4 <= bytes.length && !(bytes[next] == 'P' && bytes[next + 1] == 'K'
                        && ((bytes[next + 2] == 3 && bytes[next + 3] == 4) || (bytes[next + 2] == 1 && bytes[next + 3] == 2)))) {
                    next++;
                }
                pos = next;
            } else {
                // Without a descriptor the compressed size skips the data exactly: a 30-byte
                // header, a 5-byte name, no extra field and 100 bytes of data put the next header
                // 135 bytes on.
                pos += 30 + nameLen + extraLen + (int) compressed;
            }
        }
        return list.isEmpty() ? null : list;
    }

    // ─── name helpers ───────────────────────────────────────────────────────────

    /** The name made safe for a file system, or fallback when nothing usable is left. */
    public static String appendSuffix(String name, String fallback) {
        // Replaces control characters, DEL and \ / : * ? " < > | with underscores, then trims. An
        // empty, . or .. result gives the fallback. For example, a:b?.txt becomes a_b_.txt.
        if (name == null) return fallback;
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || c == 0x7f || "\\/:*?\"<>|".indexOf(c) >= 0) {
                sb.append('_');
            } else {
                sb.append(c);
            }
        }
        String cleaned = sb.toString().trim();
        if (cleaned.isEmpty() || cleaned.equals(".") || cleaned.equals("..")) return fallback;
        return cleaned;
    }

    /**
     * The index-th candidate for a name: index 0 is the name itself, later ones add " (n)", before
     * the extension when keepExtension is set ("a.txt" → "a (1).txt"), else at the end.
     */
    public static String numberedName(int index, String name, boolean keepExtension) {
        // A dot at position 0 counts as no extension, so .env becomes .env (1).
        if (index <= 0) return name;
        if (keepExtension) {
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                return name.substring(0, dot) + " (" + index + ")" + name.substring(dot);
            }
        }
        return name + " (" + index + ")";
    }

    /**
     * An entry path made safe to write below a folder: "." and empty parts are dropped and each
     * part is cleaned of characters file systems refuse. A path that climbs out with ".." is
     * refused (IOException).
     */
    public static String sanitizePath(String path) throws IOException {
        // Backslashes count as separators, so a\..\b is refused just like a/../b. For example,
        // ./C:/a//b/ gives a/b, with the drive letter dropped only when it is the first kept part.
        // Each part goes through appendSuffix with _ as the fallback, so a part made only of
        // refused characters becomes _.
        if (path == null) return "";
        String normalized = path.replace('\\', '/');
        StringBuilder sb = new StringBuilder();
        for (String part : normalized.split("/")) {
            String trimmed = part.trim();
            if (trimmed.isEmpty() || trimmed.equals(".")) continue;
            if (trimmed.equals("..")) {
                throw new IOException("检测到路径遍历攻击: " + path);
            }
            if (sb.length() == 0 && trimmed.length() == 2 && trimmed.charAt(1) == ':') {
                // A Windows drive letter ("C:") is not a folder.
                continue;
            }
            if (sb.length() > 0) sb.append('/');
            sb.append(appendSuffix(trimmed, "_"));
        }
        return sb.toString();
    }

    /** Slashes unified, leading "./" and "/" and the trailing "/" removed. */
    public static String normalizeEntryName(String name) {
        // Trims before stripping, so " ./a\b/ " gives a/b. A parent reference such as a/../b is
        // left in place for safeTarget to refuse.
        if (name == null) return "";
        String n = name.replace('\\', '/').trim();
        while (n.startsWith("./")) n = n.substring(2);
        while (n.startsWith("/")) n = n.substring(1);
        while (n.endsWith("/")) n = n.substring(0, n.length() - 1);
        return n;
    }

    /**
     * Either side empty or null returns the other unchanged, so the root joins without a leading
     * slash.
     */
    public static String combineName(String parent, String name) {
        if (parent == null || parent.isEmpty()) return name;
        if (name == null || name.isEmpty()) return parent;
        return parent + "/" + name;
    }

    /** The target file of an entry below dir; null for an empty path, IOException for traversal. */
    public static File safeTarget(File dir, String entryName) throws IOException {
        // Both paths are canonical, which resolves .. and symbolic links along the way, so a link
        // inside dir that points elsewhere is caught too. Comparing against base plus the
        // separator keeps /outside from passing as inside /out. A path equal to dir itself is
        // allowed.
        String clean = sanitizePath(entryName);
        if (clean.isEmpty()) return null;
        File target = new File(dir, clean);
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("检测到路径遍历攻击: " + entryName);
        }
        return target;
    }

    /**
     * The folder of relPath in a document tree, created (with a numbered name when taken) part by
     * part. Every folder is kept in dirs by its entry path, and each claimed name is recorded in
     * used (lower-cased); new folders go to created so a failure can roll them back.
     */
    public static DirectoryEntry resolveDirectory(TreeDocument root, String relPath, LinkedHashMap<String, DirectoryEntry> dirs,
                                                  HashSet<String> used, ArrayList<TreeDocument> created) throws IOException {
        // Walks relPath part by part, reusing folders already in dirs and creating the rest. A
        // name whose lower-cased path is already in used, or whose createDirectory returns null,
        // moves on to the next numbered variant; for example, a second Docs beside docs becomes
        // Docs (1). After 10,000 attempts it gives up with an IOException. The recorded path uses
        // the name the provider reports, which can differ from the one requested.
        String path = relPath == null ? "" : relPath;
        DirectoryEntry known = dirs.get(path);
        if (known != null) return known;
        DirectoryEntry parent = dirs.get("");
        if (parent == null) {
            parent = new DirectoryEntry(root, "");
            dirs.put("", parent);
        }
        String soFar = "";
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            soFar = combineName(soFar, part);
            DirectoryEntry entry = dirs.get(soFar);
            if (entry == null) {
                String base = appendSuffix(part, "folder");
                TreeDocument dir = null;
                String actual = null;
                for (int i = 0; i < 10000 && dir == null; i++) {
                    String candidate = numberedName(i, base, false);
                    if (!used.add(combineName(parent.path, candidate).toLowerCase(Locale.ROOT))) continue;
                    dir = parent.dir.createDirectory(candidate);
                    actual = candidate;
                }
                if (dir == null) {
                    throw new IOException("无法创建目录: " + part);
                }
                created.add(dir);
                entry = new DirectoryEntry(dir, combineName(parent.path, dir.getName() != null ? dir.getName() : actual));
                dirs.put(soFar, entry);
            }
            parent = entry;
        }
        return parent;
    }

    /**
     * Progress of a streamed extraction: compressed bytes read over the total. Sent at most every
     * 200 ms unless force is set (entry boundaries).
     */
    public static void reportEntry(Object countingSource, ProgressCounter counter, String entryName, ProgressReporter reporter, boolean force) {
        // force marks an entry boundary and bypasses the 200 ms throttle. Even then, a report with
        // the same percent and entry within one second is dropped. When the byte count is unknown
        // the last percent is repeated, at least 1, so the bar never falls back to zero.
        if (force) counter.entries++;
        long now = System.currentTimeMillis();
        if (!force && now - counter.lastReportTime < 200) return;
        long done = bytesRead(countingSource);
        int percent = done >= 0 ? counter.percentOf(done) : Math.max(1, counter.lastPercent);
        if (percent == counter.lastPercent && entryName.equals(counter.lastEntry) && now - counter.lastReportTime < 1000) return;
        counter.lastPercent = percent;
        counter.lastEntry = entryName;
        counter.lastReportTime = now;
        reporter.reportProgress(percent, entryName);
    }

    /** Compressed bytes read so far by a counting stream (or its adapter), -1 when unknown. */
    public static long bytesRead(Object source) {
        // commons-compress streams report compressed bytes through InputStreamStatistics, and
        // CountingInputStream is read directly. Anything else is probed by reflection for one of
        // three getter names, and the first numeric answer wins.
        if (source instanceof InputStreamStatistics) {
            return ((InputStreamStatistics) source).getCompressedCount();
        }
        if (source instanceof CountingInputStream) {
            return ((CountingInputStream) source).count;
        }
        if (source == null) return -1;
        for (String name : new String[]{"getCompressedCount", "getBytesRead", "getCount"}) {
            try {
                Object value = source.getClass().getMethod(name).invoke(source);
                if (value instanceof Number) return ((Number) value).longValue();
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    // ─── small helpers used by the UI ───────────────────────────────────────────

    public static String describeEntry(String entryName) {
        return ArchivePreviewUtils.describeSource(entryName);
    }

    public static String maskPassword(String password) {
        return ArchivePreviewUtils.describeString(password);
    }

    /** Bytes under a file or folder. */
    public static long sizeOf(File file) {
        // A missing file or a folder that cannot be listed contributes 0.
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) total += sizeOf(child);
        }
        return total;
    }

    /** Size of an archive with all its split volumes (the file alone when it is not split). */
    public static long calculateSize(File archive) {
        // buildVolumeSet is tried for every archive; a null set or a zero total falls back to the
        // file's own size.
        VolumeSet set = ArchiveVolumeUtils.buildVolumeSet(archive);
        return set != null && set.totalSize > 0 ? set.totalSize : sizeOf(archive);
    }

    /**
     * A negative count gives an empty string.
     */
    public static String dots(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.max(0, count); i++) sb.append('.');
        return sb.toString();
    }

    /**
     * A file name as shown in lists: composed to NFC (names from some file systems come decomposed,
     * which would show and search oddly) with control characters replaced.
     */
    public static String toDisplayName(String name) {
        if (name == null) return "";
        String composed = java.text.Normalizer.normalize(name, java.text.Normalizer.Form.NFC);
        StringBuilder sb = new StringBuilder(composed.length());
        for (int i = 0; i < composed.length(); i++) {
            char c = composed.charAt(i);
            sb.append(c < 0x20 || c == 0x7f ? '\uFFFD' : c);
        }
        return sb.toString();
    }

    /**
     * A Throwable that ZipErrors cannot classify gets a generic failure message, so onError never
     * receives null.
     */
    public static String errorMessage(Throwable e) {
        String message = ZipErrors.classify(e, false);
        return message != null ? message : "操作失败";
    }

    /**
     * Only a no-space failure is rewrapped, with the original as cause. Any other exception is
     * returned as is, keeping its type and message for later classification.
     */
    public static IOException classifyIo(IOException e) {
        String message = ZipErrors.classify(e, false);
        if (ZipErrors.NO_SPACE.equals(message)) {
            return new IOException(message, e);
        }
        return e;
    }

    /**
     * The second isDirectory catches a folder created by another thread between the first check
     * and mkdirs. A null dir, as from getParentFile of a bare name, is ignored.
     */
    public static void prepareDir(File dir) throws IOException {
        if (dir != null && !dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("无法创建目录: " + dir.getName());
        }
    }

    /**
     * Empties dir but keeps the folder itself; a missing or unreadable dir is left alone.
     */
    public static void clearDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
    }

    /**
     * Children are deleted first because File.delete removes only empty folders. Failed deletes
     * are ignored.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }

    /**
     * A new temporary folder: in the running job's temp area (TempArtifactManager, released with
     * the job) when there is one, else under the app's cache.
     */
    public static File createTempDir(String prefix) throws IOException {
        // Folders from TempArtifactManager are released with the job. The fallback, under the
        // cache folder or java.io.tmpdir when there is no context, is named by time and nanoTime,
        // and callers such as extractJoined and openEntryStream delete it themselves.
        TempArtifactManager manager = TempArtifactManager.instance;
        if (manager != null) {
            try {
                return manager.createTempDirectory(prefix);
            } catch (Exception e) {
                Log.w(TAG, "temp artifact dir unavailable: " + e.getMessage());
            }
        }
        File base = AppContextHolder.context != null ? AppContextHolder.context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, prefix + System.currentTimeMillis() + "_" + Math.abs((int) System.nanoTime()));
        prepareDir(dir);
        return dir;
    }

    /**
     * Unlike readUpTo, a short stream raises EOFException, because callers need every byte.
     */
    public static void readFully(InputStream in, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int read = in.read(buffer, offset, buffer.length - offset);
            if (read < 0) throw new EOFException("Unexpected end of file");
            offset += read;
        }
    }

    /**
     * Returns the number of bytes actually read, which is below buffer.length only at end of
     * stream. Callers check this count before trusting the buffer.
     */
    public static int readUpTo(InputStream in, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int read = in.read(buffer, offset, buffer.length - offset);
            if (read < 0) break;
            offset += read;
        }
        return offset;
    }

    // ─── stream classes ─────────────────────────────────────────────────────────

    /** Counts the bytes read through it. */
    public static final class CountingInputStream extends FilterInputStream {
        /**
         * Public and unsynchronised; it is read for progress by the same thread that drives the
         * reads.
         */
        public long count;

        public CountingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) count++;
            return b;
        }

        /**
         * FilterInputStream.read(byte[]) routes through this method, so every byte is counted
         * exactly once.
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) count += n;
            return n;
        }

        /**
         * Skipped bytes count too, since the counter tracks the position in the source.
         */
        @Override
        public long skip(long n) throws IOException {
            long skipped = super.skip(n);
            if (skipped > 0) count += skipped;
            return skipped;
        }
    }

    /** Reports bytes written and checks cancel on each write. */
    public static final class ProgressOutputStream extends OutputStream {
        /**
         * Never closes out; the caller's try-with-resources owns it. done is the caller's array,
         * so totals run across entries.
         */
        public final OutputStream out;
        public final String name;
        public final long total;
        public final long[] done;
        public final ProgressListener listener;
        public int lastPercent = -1;

        public ProgressOutputStream(OutputStream out, String name, long total, long[] done, ProgressListener listener) {
            this.out = out;
            this.name = name;
            this.total = total;
            this.done = done;
            this.listener = listener;
        }

        @Override
        public void write(int b) throws IOException {
            // Single bytes take the array path, so they too are counted and checked for cancel.
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Cancel is checked before writing, so a cancelled job writes no further bytes.
            checkCancelled(listener);
            try {
                out.write(b, off, len);
            } catch (IOException e) {
                throw classifyIo(e);
            }
            done[0] += len;
            if (listener != null && total > 0) {
                int percent = (int) Math.min(99, done[0] * 100 / total);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(percent, name);
                }
            }
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }
    }

    // ─── 7-Zip-JBinding plumbing ────────────────────────────────────────────────

    /** An open 7-Zip archive with the streams it reads (closed together). */
    public static final class SevenZipSession implements Closeable, IArchiveOpenCallback, IArchiveOpenVolumeCallback, ICryptoGetTextPassword {
        /**
         * first anchors relative volume names. streams collects every file handle opened,
         * including the volumes 7-Zip requests later, so close releases them all.
         */
        public final File first;
        public final String password;
        public final ArrayList<Closeable> streams = new ArrayList<>();
        public IInArchive archive;
        public String currentVolume;
        /**
         * Set once 7-Zip asks for the password, which lets open and the extractors report a
         * password error instead of corruption.
         */
        public boolean passwordAsked;

        public SevenZipSession(File first, String password) {
            this.first = first;
            this.password = password == null ? "" : password;
        }

        /**
         * With more than one volume the set is read through MultiFileInStream. Otherwise the
         * single file is opened and its name recorded as the current volume. A null format makes
         * 7-Zip-JBinding detect the format itself. Any failure, Errors included, closes what was
         * opened before rethrowing.
         */
        public static SevenZipSession open(File archive, List<File> volumes, String password) throws IOException {
            SevenZipSession session = new SevenZipSession(archive, password);
            try {
                IInStream stream;
                if (volumes != null && volumes.size() > 1) {
                    MultiFileInStream joined = new MultiFileInStream(volumes);
                    session.streams.add(joined);
                    stream = joined;
                } else {
                    RandomAccessFile raf = new RandomAccessFile(archive, "r");
                    session.streams.add(raf);
                    session.currentVolume = archive.getName();
                    stream = new RandomAccessFileInStream(raf);
                }
                try {
                    session.archive = SevenZip.openInArchive(null, stream, session);
                } catch (SevenZipException e) {
                    // A failed open after a password request is reported as a password problem:
                    // required when the password is empty, wrong otherwise.
                    if (session.passwordAsked) {
                        throw new IOException(session.password.isEmpty() ? ZipErrors.PASSWORD_REQUIRED : ZipErrors.PASSWORD_WRONG, e);
                    }
                    throw new IOException("无法打开压缩包，文件已损坏或格式不支持 (corrupt)", e);
                }
                return session;
            } catch (IOException | RuntimeException | Error e) {
                session.close();
                throw e;
            }
        }

        @Override
        public void setTotal(Long files, Long bytes) {
        }

        @Override
        public void setCompleted(Long files, Long bytes) {
        }

        /**
         * Answers only NAME, giving the volume most recently opened.
         */
        @Override
        public Object getProperty(PropID propID) {
            if (propID == PropID.NAME) {
                return currentVolume;
            }
            return null;
        }

        /**
         * A name that is relative or does not exist is looked up beside the first volume by its
         * last part. A missing file returns null instead of throwing.
         */
        @Override
        public IInStream getStream(String filename) throws SevenZipException {
            try {
                File file = new File(filename);
                if (!file.isAbsolute() || !file.exists()) {
                    file = new File(first.getAbsoluteFile().getParentFile(), new File(filename).getName());
                }
                if (!file.isFile()) {
                    return null;
                }
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                streams.add(raf);
                currentVolume = filename;
                return new RandomAccessFileInStream(raf);
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * Returns the session password, empty when none was given, and records that 7-Zip asked
         * for it.
         */
        @Override
        public String cryptoGetTextPassword() {
            passwordAsked = true;
            return password;
        }

        /**
         * Closes the archive before the file handles it reads, ignoring errors so that every
         * stream still gets closed.
         */
        @Override
        public void close() {
            if (archive != null) {
                try {
                    archive.close();
                } catch (Exception ignored) {
                }
                archive = null;
            }
            for (Closeable stream : streams) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
            streams.clear();
        }
    }

    /** Volumes read as one seekable stream (.7z.001, .zip.001 sets). */
    public static final class MultiFileInStream implements IInStream, Closeable {
        /**
         * starts holds each volume's offset in the joined stream: sizes 100, 100 and 50 give
         * starts 0, 100 and 200 and a length of 250.
         */
        public final RandomAccessFile[] files;
        public final long[] starts;
        public final long length;
        public long position;

        /**
         * If opening any volume fails, the handles already opened are closed before rethrowing.
         */
        public MultiFileInStream(List<File> volumes) throws IOException {
            files = new RandomAccessFile[volumes.size()];
            starts = new long[volumes.size()];
            long offset = 0;
            try {
                for (int i = 0; i < volumes.size(); i++) {
                    files[i] = new RandomAccessFile(volumes.get(i), "r");
                    starts[i] = offset;
                    offset += files[i].length();
                }
            } catch (IOException e) {
                close();
                throw e;
            }
            length = offset;
        }

        /**
         * Seeking past length is allowed, and reads there return 0; only a negative position is
         * refused.
         */
        @Override
        public long seek(long offset, int seekOrigin) throws SevenZipException {
            long base = seekOrigin == SEEK_SET ? 0 : seekOrigin == SEEK_CUR ? position : length;
            position = base + offset;
            if (position < 0) throw new SevenZipException("seek before start");
            return position;
        }

        /**
         * Finds the volume holding position by scanning back from the last start. Position 150
         * with starts 0, 100 and 200 selects volume 1 at offset 50. A read never crosses into the
         * next volume, so 7-Zip calls again for more. An empty volume shares its start with the
         * next one, and the scan picks the later one.
         */
        @Override
        public int read(byte[] data) throws SevenZipException {
            // 0 marks the end of data for 7-Zip.
            if (position >= length || data.length == 0) return 0;
            int index = files.length - 1;
            while (index > 0 && starts[index] > position) index--;
            try {
                RandomAccessFile raf = files[index];
                long inFile = position - starts[index];
                long available = raf.length() - inFile;
                int len = (int) Math.min(data.length, available);
                raf.seek(inFile);
                int read = raf.read(data, 0, len);
                if (read <= 0) return 0;
                position += read;
                return read;
            } catch (IOException e) {
                throw new SevenZipException("读取分卷失败", e);
            }
        }

        @Override
        public void close() throws IOException {
            for (RandomAccessFile file : files) {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /** Writes chosen 7-Zip items to chosen files. */
    public static final class SelectiveCallback implements IArchiveExtractCallback, ICryptoGetTextPassword {
        /**
         * targets maps a 7-Zip item index to its output file. Only one output is open at a time,
         * held in current and currentFile.
         */
        public final LinkedHashMap<Integer, File> targets;
        public final String password;
        public final ProgressListener listener;
        public final long total;
        public long done;
        public OutputStream current;
        public File currentFile;

        public SelectiveCallback(LinkedHashMap<Integer, File> targets, String password, ProgressListener listener, long total) {
            this.targets = targets;
            this.password = password;
            this.listener = listener;
            this.total = total;
        }

        /**
         * Returns null for items not selected and for test or skip modes, so 7-Zip writes nothing
         * for them. A cancel is thrown as SevenZipException, which extractSelectedSevenZip turns
         * back into CancelException.
         */
        @Override
        public ISequentialOutStream getStream(int index, ExtractAskMode mode) throws SevenZipException {
            if (listener != null && listener.isCancelled()) {
                throw new SevenZipException("任务已取消");
            }
            File target = targets.get(index);
            if (target == null || mode != ExtractAskMode.EXTRACT) return null;
            try {
                currentFile = target;
                current = new BufferedOutputStream(new FileOutputStream(target), 1 << 17);
            } catch (IOException e) {
                throw new SevenZipException("创建输出文件失败: " + target.getName(), e);
            }
            // The returned stream writes each chunk and reports 0 to 99 over the selection's
            // total. Write errors carry the classified message inside the SevenZipException.
            return data -> {
                if (listener != null && listener.isCancelled()) {
                    throw new SevenZipException("任务已取消");
                }
                try {
                    current.write(data);
                } catch (IOException e) {
                    throw new SevenZipException("写入失败: " + ZipErrors.classify(e, false), e);
                }
                done += data.length;
                if (listener != null && total > 0) listener.onProgress((int) Math.min(99, done * 100 / total), target.getName());
                return data.length;
            };
        }

        @Override
        public void prepareOperation(ExtractAskMode mode) {
        }

        /**
         * Closes the item's file, then deletes it and stops when the result is not OK. currentFile
         * is cleared after a success, so a later failure never deletes a finished file.
         */
        @Override
        public void setOperationResult(ExtractOperationResult result) throws SevenZipException {
            closeCurrent();
            if (currentFile != null && result != ExtractOperationResult.OK) {
                currentFile.delete();
                throw new SevenZipException("解压失败: " + result);
            }
            currentFile = null;
        }

        /**
         * Clears current after closing, so a second call does nothing; close errors are ignored.
         */
        public void closeCurrent() {
            if (current != null) {
                try {
                    current.close();
                } catch (IOException ignored) {
                }
                current = null;
            }
        }

        @Override
        public void setTotal(long total) {
        }

        @Override
        public void setCompleted(long complete) {
        }

        /**
         * Unlike SevenZipSession, this does not record that the password was asked for.
         */
        @Override
        public String cryptoGetTextPassword() {
            return password;
        }
    }
}
