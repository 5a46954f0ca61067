/*
 * Previews a ZIP archive read from a PreviewSource by streaming its entry index, without first
 * copying the whole archive to disk. Listing tries three paths in order: a fast read of a nested
 * entry inside its outer archive file, a parse of the source stream into an IconSource index, and
 * finally materializing the source into a cached file wrapped by a FilePreviewSession delegate.
 * Once the delegate exists, every listing, child opening and readiness check goes through it, and
 * password changes are pushed to it. Opening children streams stored or deflated, unencrypted
 * entries directly and falls back to the delegate otherwise.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.evbevan.mixia.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public final class ZipStreamSession implements PreviewSession {
    public final PreviewSource source;
    public final String displayName;
    /**
     * Held as "" rather than null so the equality test in setPassword treats a null and an empty
     * password as the same value.
     */
    public String password;
    /**
     * Cached entry list; callers only ever receive copies of it.
     */
    public ArrayList<String> entries;
    public IconSource index;
    /**
     * Exception from the last parseIndex attempt, checked for password errors before falling back
     * to the delegate.
     */
    public Exception lastError;
    /**
     * Once set, this delegate takes over every session operation.
     */
    public FilePreviewSession delegate;
    public File cacheFile;
    public File cacheDir;

    public ZipStreamSession(PreviewSource source, String displayName, String password) {
        this.source = source;
        this.displayName = displayName == null ? source.getName() : displayName;
        this.password = password == null ? "" : password;
    }

    @Override
    public File getFile() {
        // Before delegation this is the materialized cache file, or null if nothing has been
        // materialized yet.
        return delegate != null ? delegate.file : cacheFile;
    }

    @Override
    public File getCacheDir() {
        // Returns the delegate's cacheFile field, which is the directory that was passed to its
        // constructor.
        return delegate != null ? delegate.cacheFile : cacheDir;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        String normalized = password == null ? "" : password;
        boolean unchanged = normalized.equals(this.password);
        this.password = normalized;
        // A new password invalidates the parsed entries, the index and the stored error so the
        // next listing parses again; the cached file and the delegate are kept.
        if (!unchanged) {
            entries = null;
            index = null;
            lastError = null;
            Log.e("ArchivePreviewSessions", "zip-stream setPassword changed display=" + ArchivePreviewUtils.describeSource(displayName) + " password=" + ArchivePreviewUtils.describeString(this.password) + " cacheCleared=true delegated=" + (delegate != null));
        } else {
            Log.e("ArchivePreviewSessions", "zip-stream setPassword unchanged display=" + ArchivePreviewUtils.describeSource(displayName) + " password=" + ArchivePreviewUtils.describeString(this.password) + " delegated=" + (delegate != null));
        }
        if (delegate != null) {
            delegate.setPassword(this.password);
        }
    }

    @Override
    public File materialize(Context context, ActivityHolder callback) throws IOException {
        // With a delegate present, this session's cache fields are copied from the delegate rather
        // than fetched again.
        if (delegate != null) {
            delegate.setPassword(password);
            Log.e("ArchivePreviewSessions", "zip-stream materialize delegated display=" + ArchivePreviewUtils.describeSource(displayName) + " password=" + ArchivePreviewUtils.describeString(password));
            cacheFile = delegate.file;
            cacheDir = delegate.cacheFile;
            return cacheFile;
        }
        // A cached file deleted from disk since the last call is fetched again from the source.
        if (cacheFile != null && cacheFile.exists()) {
            Log.e("ArchivePreviewSessions", "zip-stream materialize cache-hit display=" + ArchivePreviewUtils.describeSource(displayName));
            return cacheFile;
        }
        Log.e("ArchivePreviewSessions", "zip-stream materialize source display=" + ArchivePreviewUtils.describeSource(displayName) + " password=" + ArchivePreviewUtils.describeString(password));
        File file = source.cacheFile(context, callback);
        // The fetch is treated as failed when the file does not exist afterwards, and the call
        // throws instead of returning it.
        if (!file.exists()) {
            throw sneakyThrow(new Exception("无法读取预览文件"));
        }
        cacheFile = file;
        // The parent directory of the cached file becomes the cache directory later passed to the
        // delegate.
        cacheDir = cacheFile.getParentFile();
        return cacheFile;
    }

    @Override
    public ArrayList<String> listEntries(MainActivity activity, ActivityHolder callback) throws IOException {
        if (delegate != null) {
            delegate.setPassword(password);
            Log.e("ArchivePreviewSessions", "zip-stream listEntries delegated display=" + ArchivePreviewUtils.describeSource(displayName) + " password=" + ArchivePreviewUtils.describeString(password));
            return delegate.listEntries(activity, callback);
        }
        if (entries != null) {
            // The shared verified flag is reset to false on every listing path that does not go
            // through the delegate.
            PrivateZipManager.verified.set(Boolean.FALSE);
            Log.e("ArchivePreviewSessions", "zip-stream listEntries cache-hit display=" + ArchivePreviewUtils.describeSource(displayName) + " entries=" + entries.size() + " password=" + ArchivePreviewUtils.describeString(password));
            // A copy is returned so the caller cannot change the cached list.
            return new ArrayList<String>(entries);
        }

        if (source instanceof NestedArchiveSource) {
            NestedArchiveSource nestedSource = (NestedArchiveSource) source;
            File archiveFile = nestedSource.file;
            String entryName = nestedSource.entryName;
            String entryPassword = nestedSource.password;
            PrivateZipManager.verified.set(Boolean.FALSE);
            ArrayList<String> fastEntries = null;
            // The fast path needs an existing outer archive file and a non-blank entry name;
            // otherwise listing goes straight to parseIndex.
            if (archiveFile != null && archiveFile.exists() && entryName != null && !entryName.trim().isEmpty()) {
                try {
                    ZipFile zipFile = new ZipFile(archiveFile);
                    Throwable throwable = null;
                    try {
                        // The charset is detected and set before the header lookup so that entry
                        // names decode with it.
                        Charset charset = PrivateZipManager.detectCharset(archiveFile);
                        zipFile.setCharset(charset);
                        if (zipFile.isValidZipFile()) {
                            FileHeader header = PrivateZipManager.findHeader(zipFile, archiveFile, charset, entryName, entryPassword);
                            if (header != null && !header.isDirectory()) {
                                Log.e("PrivateZipManager", "nested zip fast preview target entry=" + PrivateZipManager.describeEntry(entryName) + " encrypted=" + header.isEncrypted() + " password=" + PrivateZipManager.maskPassword(entryPassword));
                                // Encrypted entries are read only when a non-empty password was
                                // supplied.
                                if (!header.isEncrypted() || !entryPassword.isEmpty()) {
                                    long start = System.currentTimeMillis();
                                    // Reading the entry's bytes straight out of the outer file is
                                    // tried first; a null result means that approach did not
                                    // apply.
                                    fastEntries = PrivateZipManager.readStreamedEntries(archiveFile, zipFile, header, charset);
                                    if (fastEntries != null) {
                                        Log.e("PrivateZipManager", "nested zip fast preview hit via stored outer entry path=" + entryName + " size=" + header.getUncompressedSize() + " entries=" + fastEntries.size() + " costMs=" + (System.currentTimeMillis() - start));
                                        callback.onProgress(100, entryName);
                                    } else {
                                        // Example: a 100 MiB entry is scanned as a stream; if that
                                        // scan returns null, it fails the size test below and ends
                                        // in the size-skip log instead of being buffered.
                                        long size = header.getUncompressedSize();
                                        // Entries above 64 MiB are scanned as a stream instead of being buffered in memory.
                                        if (size > 67108864L) {
                                            try (EntryInputStream entryStream = PrivateZipManager.openEntryStream(archiveFile, entryPassword, entryName)) {
                                                fastEntries = PrivateZipManager.scanLocalHeaders(entryStream, charset, size, entryName, callback);
                                            }
                                            if (fastEntries != null) {
                                                Log.e("PrivateZipManager", "nested zip fast preview hit via streamed local headers path=" + entryName + " size=" + size + " entries=" + fastEntries.size() + " costMs=" + (System.currentTimeMillis() - start));
                                            }
                                        }
                                        if (fastEntries == null) {
                                            // Only entries from 1 byte up to 64 MiB are buffered;
                                            // a size of 0 or less also leads to the skip log.
                                            if (size > 0 && size <= 67108864L && size <= Integer.MAX_VALUE) {
                                                callback.showStatus("正在加载预览文件...");
                                                // The entry is read through a 131072-byte buffer,
                                                // which is 1 << 17.
                                                try (BufferedInputStream input = new BufferedInputStream(PrivateZipManager.openEntryStream(archiveFile, entryPassword, entryName), 1 << 17)) {
                                                    int length = (int) size;
                                                    byte[] buffer = new byte[length];
                                                    int offset = 0;
                                                    int lastProgress = -1;
                                                    while (offset < length) {
                                                        int read = input.read(buffer, offset, length - offset);
                                                        if (read < 0) {
                                                            break;
                                                        }
                                                        offset += read;
                                                        if (length > 0) {
                                                            // Progress stays at 99 or below until the loop ends;
                                                            // for example, 48 MiB read of 64 MiB gives 48 * 100
                                                            // / 64 = 75.
                                                            int progress = (int) Math.min(99L, offset * 100L / length);
                                                            if (progress != lastProgress) {
                                                                callback.onProgress(progress, entryName);
                                                                lastProgress = progress;
                                                            }
                                                        }
                                                    }
                                                    // 100 is reported even when the stream ended early.
                                                    callback.onProgress(100, entryName);
                                                    if (offset != length) {
                                                        // After a short read, the buffer is trimmed to the
                                                        // bytes actually read, so the parsers below never
                                                        // see trailing zeros.
                                                        buffer = Arrays.copyOf(buffer, Math.max(0, offset));
                                                    }
                                                    // Only bytes that begin with a ZIP signature are
                                                    // parsed; anything else leaves fastEntries null.
                                                    if (PrivateZipManager.isZipSignature(buffer)) {
                                                        byte[] bytes = buffer;
                                                        Charset defaultCharset = StandardCharsets.UTF_8;

                                                        // Reading the central directory is tried first;
                                                        // scanning the whole buffer with the detected
                                                        // charset is the fallback.
                                                        fastEntries = PrivateZipManager.readCentralDirectory(bytes);
                                                        if (fastEntries != null) {
                                                            Log.e("PrivateZipManager", "nested zip fast preview hit via central directory path=" + entryName + " bytes=" + bytes.length + " entries=" + fastEntries.size() + " costMs=" + (System.currentTimeMillis() - start));
                                                        } else {
                                                            fastEntries = PrivateZipManager.scanEntriesInMemory(bytes, charset);
                                                            if (fastEntries != null) {
                                                                Log.e("PrivateZipManager", "nested zip fast preview hit via memory scan path=" + entryName + " bytes=" + bytes.length + " entries=" + fastEntries.size() + " costMs=" + (System.currentTimeMillis() - start));
                                                            } else {
                                                                Log.e("PrivateZipManager", "nested zip fast preview fallback after memory scan failure path=" + entryName + " bytes=" + bytes.length + " costMs=" + (System.currentTimeMillis() - start));
                                                            }
                                                        }
                                                    } else {
                                                        Log.e("PrivateZipManager", "nested zip fast preview skipped: extracted bytes are not zip signature path=" + entryName + " size=" + (buffer == null ? -1 : buffer.length));
                                                    }
                                                }
                                            } else {
                                                Log.e("PrivateZipManager", "nested zip fast preview skipped due size path=" + entryName + " size=" + header.getUncompressedSize() + " limit=67108864");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable throwable2) {
                        // The exception is kept so that a failure in close below is attached to it
                        // as suppressed rather than replacing it.
                        throwable = throwable2;
                        throw throwable2;
                    } finally {
                        if (throwable == null) {
                            zipFile.close();
                        } else {
                            try {
                                zipFile.close();
                            } catch (Throwable suppressed) {
                                throwable.addSuppressed(suppressed);
                            }
                        }

                    }
                } catch (OutOfMemoryError oom) {
                    Log.e("PrivateZipManager", "nested zip fast preview skipped due memory pressure", oom);
                    fastEntries = null;
                } catch (Exception exception) {
                    Log.e("PrivateZipManager", "nested zip fast preview unavailable message=" + exception.getMessage(), exception);
                    fastEntries = null;
                }
            }
            // An empty fast result counts as a miss, so listing falls through to parseIndex.
            if (fastEntries != null && !fastEntries.isEmpty()) {
                PrivateZipManager.verified.set(Boolean.FALSE);
                Log.e("ArchivePreviewSessions", "zip-stream listEntries fast-path display=" + ArchivePreviewUtils.describeSource(displayName) + " entry=" + ArchivePreviewUtils.describeSource(entryName) + " entries=" + fastEntries.size() + " verified=false");
                entries = new ArrayList<String>(fastEntries);
                return new ArrayList<String>(entries);
            }
        }

        // The source stream is parsed from its start; the index found is kept for openChild to
        // look up entries.
        IconSource parsed = parseIndex(callback);
        if (parsed != null && !((ArrayList<String>) parsed.entries).isEmpty()) {
            PrivateZipManager.verified.set(Boolean.FALSE);
            Log.e("ArchivePreviewSessions", "zip-stream listEntries parsed-index display=" + ArchivePreviewUtils.describeSource(displayName) + " entries=" + ((ArrayList<String>) parsed.entries).size() + " verified=false");
            index = parsed;
            entries = new ArrayList<String>((ArrayList<String>) parsed.entries);
            return new ArrayList<String>(entries);
        }
        // When parsing failed because of the password, that error is rethrown instead of paying
        // for a full materialization that would need the same password.
        if (ArchivePreviewUtils.isPasswordError(lastError)) {
            throw sneakyThrow(lastError);
        }
        // As the last resort, the whole source is materialized and its listing is handed to a
        // file-based session.
        ensureDelegate(activity, callback);
        delegate.setPassword(password);
        Log.e("ArchivePreviewSessions", "zip-stream listEntries delegated-after-materialize display=" + ArchivePreviewUtils.describeSource(displayName) + " password=" + ArchivePreviewUtils.describeString(password));
        return delegate.listEntries(activity, callback);
    }

    @Override
    public PreviewSession openChild(Context context, String entry, String childName, String password, ActivityHolder callback) throws IOException {
        Log.e("ArchivePreviewSessions", "zip-stream openChild display=" + ArchivePreviewUtils.describeSource(displayName) + " entry=" + ArchivePreviewUtils.describeSource(entry) + " parentPassword=" + ArchivePreviewUtils.describeString(this.password) + " childPassword=" + ArchivePreviewUtils.describeString(password) + " delegated=" + (delegate != null));
        if (delegate != null) {
            // The session's own password goes to the delegate, while the child's password is
            // forwarded separately as an argument.
            delegate.setPassword(this.password);
            return delegate.openChild(context, entry, childName, password, callback);
        }
        // Without an index, one is parsed on demand; an empty or failed parse switches to the
        // delegate unless the failure was a password error.
        if (index == null && delegate == null) {
            IconSource parsed = parseIndex(callback);
            if (parsed == null || ((ArrayList<String>) parsed.entries).isEmpty()) {
                if (ArchivePreviewUtils.isPasswordError(lastError)) {
                    throw sneakyThrow(lastError);
                }
                ensureDelegate(context, callback);
            } else {
                index = parsed;
                if (entries == null) {
                    entries = new ArrayList<String>((ArrayList<String>) parsed.entries);
                }
            }
        }

        // Reached with a delegate when ensureDelegate ran just above.
        if (delegate != null) {
            delegate.setPassword(this.password);
            return delegate.openChild(context, entry, childName, password, callback);
        }

        // Entries are looked up by normalized path in the index's records.
        EntryRecord entryRecord = index == null ? null : ((LinkedHashMap<String, EntryRecord>) index.recordsByPath).get(ArchivePreviewUtils.normalizePath(entry));
        // Paths missing from the index and records marked unsupported throw an exception with a
        // message instead of falling back.
        if (entryRecord == null || entryRecord.unsupported) {
            throw sneakyThrow(new Exception("无法定位预览文件"));
        }

        boolean encrypted = entryRecord.encrypted;
        int method = entryRecord.method;
        // Only ZIP methods 0 (stored) and 8 (deflated) can be decoded as a stream here; any other
        // method, or encryption, goes to the delegate.
        boolean canStream = method == 0 || method == 8;
        Log.e("ArchivePreviewSessions", "zip-stream openChild record entry=" + ArchivePreviewUtils.describeSource(entry) + " encrypted=" + encrypted + " method=" + method + " canStream=" + canStream);
        if (encrypted || !canStream) {
            ensureDelegate(context, callback);
            delegate.setPassword(this.password);
            Log.e("ArchivePreviewSessions", "zip-stream openChild delegate-required entry=" + ArchivePreviewUtils.describeSource(entry));
            return delegate.openChild(context, entry, childName, password, callback);
        }

        String childDisplay = childName;
        if (childDisplay == null) {
            String path = entryRecord.path;
            // The display name defaults to the last path segment; for example, "a/b/c.zip" gives
            // "c.zip", while "a/b/" keeps the whole path because nothing follows the slash.
            int slash = path.lastIndexOf('/');
            childDisplay = slash >= 0 && slash + 1 < path.length() ? path.substring(slash + 1) : path;
        }

        // The child source reads the entry through this session and its record.
        SearchResult childSource = new SearchResult(this, entryRecord, childDisplay);
        // A nested ZIP becomes another streaming session using the child's password, so it is not
        // extracted to disk here.
        if (ArchivePreviewUtils.isZipArchive(childSource)) {
            Log.e("ArchivePreviewSessions", "zip-stream openChild stream-child entry=" + ArchivePreviewUtils.describeSource(entry));
            return new ZipStreamSession(childSource, childDisplay, password);
        }
        // Any other child is materialized to a file and opened with a file-based session.
        File file = childSource.cacheFile(context, callback);
        Log.e("ArchivePreviewSessions", "zip-stream openChild materialized entry=" + ArchivePreviewUtils.describeSource(entry));
        return new FilePreviewSession(file, true, file.getParentFile(), childDisplay, password);
    }

    /**
     * Does nothing: streams are closed inside each method, and neither the cached file nor the
     * delegate is released here.
     */
    @Override
    public void close() {}

    @Override
    public String getLabel() {
        return displayName;
    }

    @Override
    public boolean isReady() {
        // Without a delegate, the session counts as ready once a cache file has been materialized.
        return delegate != null ? delegate.seekable : cacheFile != null;
    }

    public void ensureDelegate(Context context, ActivityHolder callback) throws IOException {
        // Repeated calls do nothing, so the delegate is created once and kept.
        if (delegate != null) {
            return;
        }
        File file = materialize(context, callback);
        Log.e("ArchivePreviewSessions", "zip-stream ensureDelegatedFileSession display=" + ArchivePreviewUtils.describeSource(displayName) + " password=" + ArchivePreviewUtils.describeString(password));
        // cacheDir was set by the materialize call just above.
        delegate = new FilePreviewSession(file, true, cacheDir, displayName, password);
    }

    public IconSource parseIndex(ActivityHolder callback) {
        // The previous error is cleared so that lastError describes only this attempt.
        lastError = null;
        // Each call reopens the source and reads it through a 131072-byte buffer.
        try (BufferedInputStream input = new BufferedInputStream(source.open(), 1 << 17)) {
            return ArchivePreviewUtils.readZipEntries(input, source.getLength(), source.getName(), callback);
        } catch (Exception exception) {
            lastError = exception;
            if (ArchivePreviewUtils.isPasswordError(lastError)) {
                Log.e("ArchivePreviewSessions", "zip-stream index password-error display=" + ArchivePreviewUtils.describeSource(displayName) + " password=" + ArchivePreviewUtils.describeString(password) + " error=" + exception.getMessage());
            }
            // Any failure, including a password error, returns null; callers inspect lastError to
            // tell these cases apart.
            return null;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The declared RuntimeException is never returned; callers write "throw sneakyThrow(...)"
        // so the compiler treats that branch as ending there.
        throw (T) throwable;
    }
}
