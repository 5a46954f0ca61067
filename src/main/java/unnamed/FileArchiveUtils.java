package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.TextViewCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

/**
 * Copies between the app's local folders and Storage Access Framework document trees (the export
 * of an extraction into a picked folder, the staging of a picked folder before compressing), plus
 * a few small helpers the library copies share, among them the reading and writing of the ART
 * baseline profile formats (.prof and .profm) for the copied profile installer in ApkInstallUtils.
 */
public final class FileArchiveUtils {
    private FileArchiveUtils() {
    }

    /**
     * Copies sourceDir as a new folder (same name, " (n)" added when taken) into the document tree
     * targetUri. Returns (null, the new folder's name, the new folder's URI). progress gets one
     * message per file and can cancel (CancelException).
     */
    public static ApiCallback copyDirectoryToDocument(Context context, File sourceDir, Uri targetUri, ProgressListener progress) throws IOException {
        DocumentFile target = toDocument(context, targetUri);
        if (target == null || !target.isDirectory()) {
            throw new IOException("目标目录不可用");
        }
        String name = uniqueName(target, sourceDir.getName());
        DocumentFile created = target.createDirectory(name);
        if (created == null) {
            throw new IOException("无法创建目录: " + name);
        }
        copyFolderInto(context, sourceDir, created, progress);
        return new ApiCallback(null, created.getName() != null ? created.getName() : name, created.getUri());
    }

    private static void copyFolderInto(Context context, File source, DocumentFile target, ProgressListener progress) throws IOException {
        File[] children = source.listFiles();
        if (children == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (File child : children) {
            if (progress != null && progress.isCancelled()) {
                throw new CancelException();
            }
            if (child.isDirectory()) {
                DocumentFile dir = target.createDirectory(child.getName());
                if (dir == null) {
                    throw new IOException("无法创建目录: " + child.getName());
                }
                copyFolderInto(context, child, dir, progress);
                continue;
            }
            if (progress != null) {
                progress.onMessage("正在复制: " + child.getName());
            }
            DocumentFile file = target.createFile(mimeTypeOf(child.getName()), child.getName());
            if (file == null) {
                throw new IOException("无法创建文件: " + child.getName());
            }
            try (InputStream in = new FileInputStream(child);
                 OutputStream out = resolver.openOutputStream(file.getUri())) {
                if (out == null) {
                    throw new IOException("无法写入: " + child.getName());
                }
                copy(in, out, progress);
            }
        }
    }

    /**
     * Copies a picked document folder (and everything below it) into the local folder target.
     * Returns false when the document is not a folder that can be listed.
     */
    public static boolean copyDocumentTree(Context context, DocumentFile source, File target, ProgressCallback progress) throws IOException {
        if (source == null) {
            return false;
        }
        DocumentFile folder = source;
        Uri uri = source.getUri();
        // A document opened as a single URI cannot be listed; the tree form of the same URI can.
        if (DocumentsContract.isTreeUri(uri)) {
            DocumentFile tree = DocumentFile.fromTreeUri(context, uri);
            if (tree != null) {
                folder = tree;
            }
        }
        if (!folder.isDirectory()) {
            return false;
        }
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new IOException("无法创建目录: " + target);
        }
        copyTree(context, folder, target, progress);
        return true;
    }

    private static void copyTree(Context context, DocumentFile folder, File target, ProgressCallback progress) throws IOException {
        DocumentFile[] children;
        try {
            children = folder.listFiles();
        } catch (UnsupportedOperationException e) {
            throw new IOException("无法读取目录: " + folder.getName(), e);
        }
        ContentResolver resolver = context.getContentResolver();
        for (DocumentFile child : children) {
            if (progress != null && progress.isCancelled()) {
                throw new CancelException();
            }
            String name = safeName(child.getName());
            File out = new File(target, name);
            if (child.isDirectory()) {
                if (!out.isDirectory() && !out.mkdirs()) {
                    throw new IOException("无法创建目录: " + out);
                }
                copyTree(context, child, out, progress);
            } else {
                try (InputStream in = resolver.openInputStream(child.getUri());
                     OutputStream os = new FileOutputStream(out)) {
                    if (in == null) {
                        throw new IOException("无法读取: " + name);
                    }
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (progress != null && progress.isCancelled()) {
                            throw new CancelException();
                        }
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, ProgressListener progress) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (progress != null && progress.isCancelled()) {
                throw new CancelException();
            }
            out.write(buffer, 0, n);
        }
    }

    /** A document for a tree URI or a file:// URI; null when neither. */
    public static DocumentFile toDocument(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return DocumentFile.fromFile(new File(uri.getPath()));
        }
        if (DocumentsContract.isTreeUri(uri)) {
            return DocumentFile.fromTreeUri(context, uri);
        }
        return DocumentFile.fromSingleUri(context, uri);
    }

    private static String uniqueName(DocumentFile parent, String name) {
        if (parent.findFile(name) == null) {
            return name;
        }
        for (int i = 1; ; i++) {
            String candidate = name + " (" + i + ")";
            if (parent.findFile(candidate) == null) {
                return candidate;
            }
        }
    }

    /** A document name usable as a local file name ("/" and NUL replaced; empty or dot names renamed). */
    private static String safeName(String name) {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            return "unnamed";
        }
        return name.replace('/', '_').replace('\0', '_');
    }

    private static String mimeTypeOf(String name) {
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    /** The value 0..15 of a hex digit (either case); anything else throws. */
    public static int hexDigitValue(char c) {
        if ('0' <= c && c <= '9') {
            return c - '0';
        }
        if ('a' <= c && c <= 'f') {
            return c - 'a' + 10;
        }
        if ('A' <= c && c <= 'F') {
            return c - 'A' + 10;
        }
        throw new IllegalArgumentException("Unexpected hex digit: " + c);
    }

    /** A colour is light when its luminance is above one half. */
    public static boolean isLightColor(int color) {
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5;
    }

    /** Throws IllegalArgumentException with the formatted message when the condition fails. */
    public static void checkArgument(boolean condition, String message, Object... args) {
        if (!condition) {
            throw new IllegalArgumentException(args.length == 0 ? message : String.format(message, args));
        }
    }

    public static void setFirstBaselineToTopHeight(TextView textView, int height) {
        TextViewCompat.setFirstBaselineToTopHeight(textView, height);
    }

    public static void setLastBaselineToBottomHeight(TextView textView, int height) {
        TextViewCompat.setLastBaselineToBottomHeight(textView, height);
    }

    /** Hands an exception no coroutine caught to the context's handler (or the thread's). */
    public static void handleCoroutineException(CoroutineContext context, Throwable exception) {
        CoroutineExceptionHandlerKt.handleCoroutineException(context, exception);
    }

    // ---- Baseline profiles (the copied profile installer) ----
    // A profile (.prof) file is profileMagic, a 4-byte version (see VersionBytes) and the body for
    // that version; a metadata (.profm) file is metadataMagic, a 4-byte metadata version and its body.
    // Numbers are unsigned little-endian; every DexProfileEntry keeps its classes in classes, so
    // classes.length is the class set size.

    /** Magic of a baseline profile: "pro\0". */
    public static final byte[] profileMagic = {'p', 'r', 'o', 0};
    /** Magic of a baseline profile metadata file: "prm\0". */
    public static final byte[] metadataMagic = {'p', 'r', 'm', 0};
    /** Metadata format read for profiles of API 24 to 30 (no type id counts). */
    private static final byte[] METADATA_V001 = {'0', '0', '1', 0};
    /** Metadata format with type id counts, needed for the API 31 profile. */
    private static final byte[] METADATA_V002 = {'0', '0', '2', 0};
    /** Method flags: hot (in the method list), startup and post-startup (both in the bitmap). */
    private static final int HOT = 1;
    private static final int STARTUP = 2;
    private static final int POST_STARTUP = 4;
    /** Inline cache sizes that mean "types missing" and "megamorphic"; no class list follows. */
    private static final int INLINE_CACHE_MISSING_TYPES = 6;
    private static final int INLINE_CACHE_MEGAMORPHIC = 7;
    /** File section types of the API 31 format. */
    private static final long SECTION_DEX_FILES = 0;
    private static final long SECTION_CLASSES = 2;
    private static final long SECTION_METHODS = 3;

    /**
     * Reads the body of a baseline profile after its magic and version. Only the format the build
     * tools ship (version 010) is read: dex count (u8), uncompressed and compressed size (u32 each),
     * then the deflated lines. The entries get apkName as their apk.
     */
    public static DexProfileEntry[] readBaselineProfile(FileInputStream in, byte[] version, String apkName) throws IOException {
        if (!Arrays.equals(version, VersionBytes.FOR_API_28)) {
            throw new IllegalStateException("Unsupported version");
        }
        int dexCount = readUInt8(in);
        long uncompressedSize = readUInt32(in);
        long compressedSize = readUInt32(in);
        byte[] body = ApkInstallUtils.inflateStream(in, (int) compressedSize, (int) uncompressedSize);
        if (in.read() > 0) {
            throw new IllegalStateException("Content found after the end of file");
        }
        try (InputStream data = new ByteArrayInputStream(body)) {
            return readProfileLines(data, apkName, dexCount);
        }
    }

    /**
     * Reads the body of a baseline profile metadata file after its magic and version into the
     * entries read from the profile (and returns them): the startup classes of each dex and, from
     * metadata 002, the type id counts. Metadata 001 can't serve the API 31 profile.
     */
    public static DexProfileEntry[] readBaselineProfileMeta(FileInputStream in, byte[] metadataVersion, byte[] desiredVersion,
                                                            DexProfileEntry[] profile) throws IOException {
        if (Arrays.equals(metadataVersion, METADATA_V001)) {
            if (Arrays.equals(VersionBytes.FOR_API_31, desiredVersion)) {
                throw new IllegalStateException("Requires new Baseline Profile Metadata. Please rebuild the APK with Android Gradle Plugin 7.2 Canary 7 or higher");
            }
            int dexCount = readUInt8(in);
            long uncompressedSize = readUInt32(in);
            long compressedSize = readUInt32(in);
            byte[] body = ApkInstallUtils.inflateStream(in, (int) compressedSize, (int) uncompressedSize);
            if (in.read() > 0) {
                throw new IllegalStateException("Content found after the end of file");
            }
            try (InputStream data = new ByteArrayInputStream(body)) {
                return readMetadataV001Body(data, dexCount, profile);
            }
        }
        if (Arrays.equals(metadataVersion, METADATA_V002)) {
            int dexCount = readUInt16(in);
            long uncompressedSize = readUInt32(in);
            long compressedSize = readUInt32(in);
            byte[] body = ApkInstallUtils.inflateStream(in, (int) compressedSize, (int) uncompressedSize);
            if (in.read() > 0) {
                throw new IllegalStateException("Content found after the end of file");
            }
            try (InputStream data = new ByteArrayInputStream(body)) {
                return readMetadataV002Body(data, desiredVersion, dexCount, profile);
            }
        }
        throw new IllegalStateException("Unsupported meta version");
    }

    /**
     * Writes the profile body in the format of version (magic and version are already written).
     * Returns false for a version it has no format for.
     */
    public static boolean writeProfileForVersion(ByteArrayOutputStream out, byte[] version, DexProfileEntry[] profile) throws IOException {
        if (Arrays.equals(version, VersionBytes.FOR_API_31)) {
            writeProfileSections(out, profile);
            return true;
        }
        if (Arrays.equals(version, VersionBytes.FOR_API_28)) {
            byte[] body = createCompressibleBody(profile, VersionBytes.FOR_API_28);
            writeUInt8(out, profile.length);
            writeCompressed(out, body);
            return true;
        }
        if (Arrays.equals(version, VersionBytes.FOR_API_26)) {
            writeProfileForO(out, profile);
            return true;
        }
        if (Arrays.equals(version, VersionBytes.FOR_API_27)) {
            byte[] body = createCompressibleBody(profile, VersionBytes.FOR_API_27);
            writeUInt8(out, profile.length);
            writeCompressed(out, body);
            return true;
        }
        if (Arrays.equals(version, VersionBytes.FOR_API_24)) {
            writeProfileForN(out, profile);
            return true;
        }
        return false;
    }

    /** Version 001: per dex a header (key size, method count, class count, checksum, key), method ids, class ids. */
    private static void writeProfileForN(ByteArrayOutputStream out, DexProfileEntry[] profile) throws IOException {
        writeUInt16(out, profile.length);
        for (DexProfileEntry entry : profile) {
            String key = dexKey(entry.apkName, entry.dexName, VersionBytes.FOR_API_24);
            writeUInt16(out, utf8Length(key));
            writeUInt16(out, entry.methods.size());
            writeUInt16(out, entry.classes.length);
            writeUInt32(out, entry.dexChecksum);
            writeString(out, key);
            for (int methodId : entry.methods.keySet()) {
                writeUInt16(out, methodId);
            }
            for (int classId : entry.classes) {
                writeUInt16(out, classId);
            }
        }
    }

    /** Version 005: like 001 with the size of the method region and an empty inline cache per method. */
    private static void writeProfileForO(ByteArrayOutputStream out, DexProfileEntry[] profile) throws IOException {
        writeUInt8(out, profile.length);
        for (DexProfileEntry entry : profile) {
            int hotMethodRegionSize = entry.methods.size() * 4;
            String key = dexKey(entry.apkName, entry.dexName, VersionBytes.FOR_API_26);
            writeUInt16(out, utf8Length(key));
            writeUInt16(out, entry.classes.length);
            writeUInt32(out, hotMethodRegionSize);
            writeUInt32(out, entry.dexChecksum);
            writeString(out, key);
            for (int methodId : entry.methods.keySet()) {
                writeUInt16(out, methodId);
                writeUInt16(out, 0);
            }
            for (int classId : entry.classes) {
                writeUInt16(out, classId);
            }
        }
    }

    /**
     * Version 015: a section table (count, then type, offset, size and inflated size of each) and
     * the sections: dex files (stored), classes and methods (deflated).
     */
    private static void writeProfileSections(ByteArrayOutputStream out, DexProfileEntry[] profile) throws IOException {
        long[] types = {SECTION_DEX_FILES, SECTION_CLASSES, SECTION_METHODS};
        byte[][] contents = {dexFileSection(profile), classSection(profile), methodSection(profile)};
        boolean[] compressed = {false, true, true};
        List<byte[]> written = new ArrayList<>(3);
        // The offsets count from the start of the file: magic, version, section count, table.
        long offset = VersionBytes.FOR_API_31.length + profileMagic.length + 4 + 16L * types.length;
        writeUInt32(out, types.length);
        for (int i = 0; i < types.length; i++) {
            writeUInt32(out, types[i]);
            writeUInt32(out, offset);
            if (compressed[i]) {
                long inflatedSize = contents[i].length;
                byte[] deflated = ApkInstallUtils.deflate(contents[i]);
                written.add(deflated);
                writeUInt32(out, deflated.length);
                writeUInt32(out, inflatedSize);
                offset += deflated.length;
            } else {
                written.add(contents[i]);
                writeUInt32(out, contents[i].length);
                writeUInt32(out, 0L);
                offset += contents[i].length;
            }
        }
        for (byte[] section : written) {
            out.write(section);
        }
    }

    /** Dex count, then per dex: checksum, type id count, method id count, key size and key. */
    private static byte[] dexFileSection(DexProfileEntry[] profile) throws IOException {
        int expectedSize = 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeUInt16(out, profile.length);
        for (DexProfileEntry entry : profile) {
            writeUInt32(out, entry.dexChecksum);
            writeUInt32(out, entry.typeIdCount);
            writeUInt32(out, entry.numMethodIds);
            String key = dexKey(entry.apkName, entry.dexName, VersionBytes.FOR_API_31);
            int keyLength = utf8Length(key);
            writeUInt16(out, keyLength);
            writeString(out, key);
            expectedSize += 4 + 4 + 4 + 2 + keyLength;
        }
        return checkedSize(out.toByteArray(), expectedSize);
    }

    /** Per dex: its index, its class count and the class ids as deltas. */
    private static byte[] classSection(DexProfileEntry[] profile) throws IOException {
        int expectedSize = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < profile.length; i++) {
            DexProfileEntry entry = profile[i];
            writeUInt16(out, i);
            writeUInt16(out, entry.classes.length);
            writeClasses(out, entry);
            expectedSize += 2 + 2 + 2 * entry.classes.length;
        }
        return checkedSize(out.toByteArray(), expectedSize);
    }

    /** Per dex: its index, the size of what follows, the union of its method flags, the flag bitmap and the hot methods. */
    private static byte[] methodSection(DexProfileEntry[] profile) throws IOException {
        int expectedSize = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < profile.length; i++) {
            DexProfileEntry entry = profile[i];
            int methodFlags = 0;
            for (Map.Entry<Integer, Integer> method : entry.methods.entrySet()) {
                methodFlags |= method.getValue();
            }
            ByteArrayOutputStream bitmap = new ByteArrayOutputStream();
            writeMethodBitmap(bitmap, entry);
            ByteArrayOutputStream methods = new ByteArrayOutputStream();
            writeHotMethods(methods, entry);
            int followingSize = 2 + bitmap.size() + methods.size();
            writeUInt16(out, i);
            writeUInt32(out, followingSize);
            writeUInt16(out, methodFlags);
            bitmap.writeTo(out);
            methods.writeTo(out);
            expectedSize += 2 + 4 + followingSize;
        }
        return checkedSize(out.toByteArray(), expectedSize);
    }

    private static byte[] checkedSize(byte[] contents, int expectedSize) {
        if (contents.length != expectedSize) {
            throw new IllegalStateException("Expected size " + expectedSize + ", does not match actual size " + contents.length);
        }
        return contents;
    }

    /**
     * The body of versions 009 and 010 before deflating: per dex a line header (key size, class
     * count, method region size, checksum, method id count, key) and the line data (hot methods,
     * classes, flag bitmap). Version 009 writes each header with its data; 010 writes all headers first.
     */
    private static byte[] createCompressibleBody(DexProfileEntry[] profile, byte[] version) throws IOException {
        int requiredCapacity = 0;
        for (DexProfileEntry entry : profile) {
            requiredCapacity += 2 + 2 + 4 + 4 + 4
                    + utf8Length(dexKey(entry.apkName, entry.dexName, version))
                    + entry.classes.length * 2
                    + entry.hotMethodRegionSize
                    + methodBitmapSize(entry.numMethodIds);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(requiredCapacity);
        if (Arrays.equals(version, VersionBytes.FOR_API_27)) {
            for (DexProfileEntry entry : profile) {
                writeLineHeader(out, entry, dexKey(entry.apkName, entry.dexName, version));
                writeLineData(out, entry);
            }
        } else {
            for (DexProfileEntry entry : profile) {
                writeLineHeader(out, entry, dexKey(entry.apkName, entry.dexName, version));
            }
            for (DexProfileEntry entry : profile) {
                writeLineData(out, entry);
            }
        }
        if (out.size() != requiredCapacity) {
            throw new IllegalStateException("The bytes saved do not match expectation. actual=" + out.size() + " expected=" + requiredCapacity);
        }
        return out.toByteArray();
    }

    private static void writeLineHeader(ByteArrayOutputStream out, DexProfileEntry entry, String key) throws IOException {
        writeUInt16(out, utf8Length(key));
        writeUInt16(out, entry.classes.length);
        writeUInt32(out, entry.hotMethodRegionSize);
        writeUInt32(out, entry.dexChecksum);
        writeUInt32(out, entry.numMethodIds);
        writeString(out, key);
    }

    private static void writeLineData(ByteArrayOutputStream out, DexProfileEntry entry) throws IOException {
        writeHotMethods(out, entry);
        writeClasses(out, entry);
        writeMethodBitmap(out, entry);
    }

    /** The hot methods as deltas from the previous one, each with an empty inline cache. */
    private static void writeHotMethods(ByteArrayOutputStream out, DexProfileEntry entry) throws IOException {
        int lastMethodIndex = 0;
        for (Map.Entry<Integer, Integer> method : entry.methods.entrySet()) {
            int methodIndex = method.getKey();
            if ((method.getValue() & HOT) == 0) {
                continue;
            }
            writeUInt16(out, methodIndex - lastMethodIndex);
            writeUInt16(out, 0);
            lastMethodIndex = methodIndex;
        }
    }

    /** The class ids as deltas from the previous one. */
    private static void writeClasses(ByteArrayOutputStream out, DexProfileEntry entry) throws IOException {
        int lastClassIndex = 0;
        for (int classIndex : entry.classes) {
            writeUInt16(out, classIndex - lastClassIndex);
            lastClassIndex = classIndex;
        }
    }

    /** Two bits per method id: the startup bits of all methods, then the post-startup bits. */
    private static void writeMethodBitmap(ByteArrayOutputStream out, DexProfileEntry entry) throws IOException {
        byte[] bitmap = new byte[methodBitmapSize(entry.numMethodIds)];
        for (Map.Entry<Integer, Integer> method : entry.methods.entrySet()) {
            int methodIndex = method.getKey();
            int flags = method.getValue();
            if ((flags & STARTUP) != 0) {
                int bit = methodFlagBitIndex(STARTUP, methodIndex, entry.numMethodIds);
                bitmap[bit / 8] = (byte) (bitmap[bit / 8] | (1 << (bit % 8)));
            }
            if ((flags & POST_STARTUP) != 0) {
                int bit = methodFlagBitIndex(POST_STARTUP, methodIndex, entry.numMethodIds);
                bitmap[bit / 8] = (byte) (bitmap[bit / 8] | (1 << (bit % 8)));
            }
        }
        out.write(bitmap);
    }

    private static int methodBitmapSize(int numMethodIds) {
        return bitsToBytes(numMethodIds * 2);
    }

    private static int bitsToBytes(int bits) {
        return ((bits + 8 - 1) & -8) / 8;
    }

    private static int methodFlagBitIndex(int flag, int methodIndex, int numMethodIds) {
        switch (flag) {
            case HOT:
                throw new IllegalStateException("HOT methods are not stored in the bitmap");
            case STARTUP:
                return methodIndex;
            case POST_STARTUP:
                return methodIndex + numMethodIds;
            default:
                throw new IllegalStateException("Unexpected flag: " + flag);
        }
    }

    /** The key of a dex in a profile: the apk name, a separator (":" up to version 005, "!" after) and the dex name. */
    private static String dexKey(String apkName, String dexName, byte[] version) {
        String separator = Arrays.equals(version, VersionBytes.FOR_API_24) || Arrays.equals(version, VersionBytes.FOR_API_26) ? ":" : "!";
        if (apkName.length() <= 0) {
            return withSeparator(dexName, separator);
        }
        if (dexName.equals("classes.dex")) {
            return apkName;
        }
        if (dexName.contains("!") || dexName.contains(":")) {
            return withSeparator(dexName, separator);
        }
        if (dexName.endsWith(".apk")) {
            return dexName;
        }
        return apkName + separator + dexName;
    }

    private static String withSeparator(String value, String separator) {
        if ("!".equals(separator)) {
            return value.replace(":", "!");
        }
        if (":".equals(separator)) {
            return value.replace("!", ":");
        }
        return value;
    }

    /** The dex name part of a profile key (after the first "!" or ":"). */
    private static String dexNameOfKey(String key) {
        int index = key.indexOf("!");
        if (index < 0) {
            index = key.indexOf(":");
        }
        if (index > 0) {
            return key.substring(index + 1);
        }
        return key;
    }

    /** The inflated lines of a version 010 profile: all line headers, then each line's data. */
    private static DexProfileEntry[] readProfileLines(InputStream in, String apkName, int dexCount) throws IOException {
        if (in.available() == 0) {
            return new DexProfileEntry[0];
        }
        DexProfileEntry[] lines = new DexProfileEntry[dexCount];
        for (int i = 0; i < dexCount; i++) {
            int dexNameSize = readUInt16(in);
            int classSetSize = readUInt16(in);
            long hotMethodRegionSize = readUInt32(in);
            long dexChecksum = readUInt32(in);
            long numMethodIds = readUInt32(in);
            lines[i] = new DexProfileEntry(apkName, readString(in, dexNameSize), dexChecksum, 0L, (int) hotMethodRegionSize,
                    (int) numMethodIds, new int[classSetSize], new TreeMap<>());
        }
        for (DexProfileEntry entry : lines) {
            readHotMethods(in, entry);
            entry.classes = readClasses(in, entry.classes.length);
            readMethodBitmap(in, entry);
        }
        return lines;
    }

    /** Reads hotMethodRegionSize bytes of hot methods (deltas), skipping their inline caches. */
    private static void readHotMethods(InputStream in, DexProfileEntry entry) throws IOException {
        int expectedAvailableAfter = in.available() - entry.hotMethodRegionSize;
        int lastMethodIndex = 0;
        while (in.available() > expectedAvailableAfter) {
            int methodIndex = lastMethodIndex + readUInt16(in);
            entry.methods.put(methodIndex, HOT);
            for (int inlineCacheSize = readUInt16(in); inlineCacheSize > 0; inlineCacheSize--) {
                skipInlineCache(in);
            }
            lastMethodIndex = methodIndex;
        }
        if (in.available() != expectedAvailableAfter) {
            throw new IllegalStateException("Read too much data during profile line parse");
        }
    }

    private static void skipInlineCache(InputStream in) throws IOException {
        readUInt16(in);
        int dexPcMapSize = readUInt8(in);
        if (dexPcMapSize == INLINE_CACHE_MISSING_TYPES || dexPcMapSize == INLINE_CACHE_MEGAMORPHIC) {
            return;
        }
        for (; dexPcMapSize > 0; dexPcMapSize--) {
            readUInt8(in);
            for (int classCount = readUInt8(in); classCount > 0; classCount--) {
                readUInt16(in);
            }
        }
    }

    private static int[] readClasses(InputStream in, int classSetSize) throws IOException {
        int[] classes = new int[classSetSize];
        int lastClassIndex = 0;
        for (int i = 0; i < classSetSize; i++) {
            int classIndex = lastClassIndex + readUInt16(in);
            classes[i] = classIndex;
            lastClassIndex = classIndex;
        }
        return classes;
    }

    /** Adds the startup and post-startup flags of the bitmap to the entry's methods. */
    private static void readMethodBitmap(InputStream in, DexProfileEntry entry) throws IOException {
        BitSet bits = BitSet.valueOf(ApkInstallUtils.readExactBytes(in, bitsToBytes(entry.numMethodIds * 2)));
        for (int methodIndex = 0; methodIndex < entry.numMethodIds; methodIndex++) {
            int flags = 0;
            if (bits.get(methodFlagBitIndex(STARTUP, methodIndex, entry.numMethodIds))) {
                flags |= STARTUP;
            }
            if (bits.get(methodFlagBitIndex(POST_STARTUP, methodIndex, entry.numMethodIds))) {
                flags |= POST_STARTUP;
            }
            if (flags != 0) {
                Integer current = entry.methods.get(methodIndex);
                if (current == null) {
                    current = 0;
                }
                entry.methods.put(methodIndex, current | flags);
            }
        }
    }

    /** Metadata 001: all (name size, class count, name) headers, then each dex's classes, in the profile's order. */
    private static DexProfileEntry[] readMetadataV001Body(InputStream in, int dexCount, DexProfileEntry[] profile) throws IOException {
        if (in.available() == 0) {
            return new DexProfileEntry[0];
        }
        if (dexCount != profile.length) {
            throw new IllegalStateException("Mismatched number of dex files found in metadata");
        }
        String[] names = new String[dexCount];
        int[] sizes = new int[dexCount];
        for (int i = 0; i < dexCount; i++) {
            int dexNameSize = readUInt16(in);
            sizes[i] = readUInt16(in);
            names[i] = readString(in, dexNameSize);
        }
        for (int i = 0; i < dexCount; i++) {
            DexProfileEntry entry = profile[i];
            if (!entry.dexName.equals(names[i])) {
                throw new IllegalStateException("Order of dexfiles in metadata did not match baseline");
            }
            entry.classes = readClasses(in, sizes[i]);
        }
        return profile;
    }

    /**
     * Metadata 002: per dex its index, key, type id count and classes, matched to the profile by
     * dex name. The classes are kept only when desiredVersion is 001 (as the profile installer does).
     */
    private static DexProfileEntry[] readMetadataV002Body(InputStream in, byte[] desiredVersion, int dexCount,
                                                          DexProfileEntry[] profile) throws IOException {
        if (in.available() == 0) {
            return new DexProfileEntry[0];
        }
        if (dexCount != profile.length) {
            throw new IllegalStateException("Mismatched number of dex files found in metadata");
        }
        for (int i = 0; i < dexCount; i++) {
            readUInt16(in);
            int keySize = readUInt16(in);
            String key = readString(in, keySize);
            long typeIdCount = readUInt32(in);
            int classSetSize = readUInt16(in);
            DexProfileEntry entry = null;
            String dexName = dexNameOfKey(key);
            for (DexProfileEntry candidate : profile) {
                if (candidate.dexName.equals(dexName)) {
                    entry = candidate;
                    break;
                }
            }
            if (entry == null) {
                throw new IllegalStateException("Missing profile key: " + key);
            }
            entry.typeIdCount = typeIdCount;
            int[] classes = readClasses(in, classSetSize);
            if (Arrays.equals(desiredVersion, VersionBytes.FOR_API_24)) {
                entry.classes = classes;
            }
        }
        return profile;
    }

    private static int readUInt8(InputStream in) throws IOException {
        return (int) ApkInstallUtils.readLittleEndianLong(in, 1);
    }

    private static int readUInt16(InputStream in) throws IOException {
        return (int) ApkInstallUtils.readLittleEndianLong(in, 2);
    }

    private static long readUInt32(InputStream in) throws IOException {
        return ApkInstallUtils.readLittleEndianLong(in, 4);
    }

    private static String readString(InputStream in, int size) throws IOException {
        return new String(ApkInstallUtils.readExactBytes(in, size), StandardCharsets.UTF_8);
    }

    private static void writeUInt8(ByteArrayOutputStream out, int value) throws IOException {
        ApkInstallUtils.writeLittleEndian(out, value, 1);
    }

    private static void writeUInt16(ByteArrayOutputStream out, int value) throws IOException {
        ApkInstallUtils.writeLittleEndian(out, value, 2);
    }

    private static void writeUInt32(ByteArrayOutputStream out, long value) throws IOException {
        ApkInstallUtils.writeLittleEndian(out, value, 4);
    }

    private static void writeString(ByteArrayOutputStream out, String value) throws IOException {
        out.write(value.getBytes(StandardCharsets.UTF_8));
    }

    private static int utf8Length(String value) {
        return value.getBytes(StandardCharsets.UTF_8).length;
    }

    /** Uncompressed size (u32), deflated size (u32), then the deflated bytes. */
    private static void writeCompressed(ByteArrayOutputStream out, byte[] data) throws IOException {
        writeUInt32(out, data.length);
        byte[] deflated = ApkInstallUtils.deflate(data);
        writeUInt32(out, deflated.length);
        out.write(deflated);
    }
}
