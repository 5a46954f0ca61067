/*
 * Lists a directory's entries by trying up to three methods in turn: a native call that returns
 * raw name bytes, then a java.nio DirectoryStream on API 26 and later, then File.listFiles. Each
 * attempt yields a ListingResult whose status is 1 on success, 2 when access is refused and 3 on
 * other failures, and the first success is returned. Every path filters entries through addEntry
 * and sorts them with one of two shared comparators. When all attempts fail, their messages are
 * joined.
 */
package com.evbevan.mixia.core;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.ListingResult;
import unnamed.SortComparator;
import unnamed.StringUtils;
import unnamed.StringUtils2;

public abstract class SafeFileLister {
    /**
     * Set once in the static initializer; when false, listDirectory skips the native call.
     */
    public static final boolean nativeAvailable;
    public static final SortComparator fileTypeOrder = new SortComparator(16);
    /**
     * Used when sortByName is true; fileTypeOrder is used otherwise.
     */
    public static final SortComparator fileNameOrder = new SortComparator(15);

    private static native NativeListingResult nativeListDirectoryEntries(String path);

    // Created and returned by the native directory listing.
    public static final class NativeListingResult {
        /**
         * One raw byte array per entry name, each decoded by listDirectory as strict UTF-8;
         * errorCode 0 means the native listing succeeded.
         */
        final byte[][] entryNames;
        final int errorCode;
        final String errorMessage;

        public NativeListingResult(byte[][] entryNames, int errorCode, String errorMessage) {
            this.entryNames = entryNames;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    static {
        boolean ok;
        try {
            // A load failure never escapes the initializer: an UnsatisfiedLinkError or other
            // Exception leaves nativeAvailable false, so the class still loads and listings use
            // the Java fallbacks.
            System.loadLibrary("crypto_engine");
            ok = true;
        } catch (UnsatisfiedLinkError e) {
            String message = "Native directory listing unavailable: " + e.getMessage();
            try {
                // If logging itself throws, the error is dropped so initialization still
                // completes.
                Log.w("SafeFileLister", message);
            } catch (RuntimeException e2) {
                System.err.getClass();
            }
            ok = false;
        } catch (Exception e3) {
            try {
                Log.w("SafeFileLister", "Unexpected native directory listing load failure", e3);
            } catch (RuntimeException e4) {
                System.err.getClass();
                e3.printStackTrace(System.err);
            }
            ok = false;
        }
        nativeAvailable = ok;
    }

    public static ListingResult listDirectory(File dir, boolean includeFiles, boolean sortByName) {
        ListingResult result;
        ListingResult javaResult;
        // These checks return at once without trying any fallback; only the unreadable case is
        // reported as forbidden.
        if (dir == null) {
            return failed("Directory is null");
        }
        if (!dir.exists()) {
            return failed("Directory does not exist: " + dir.getAbsolutePath());
        }
        if (!dir.isDirectory()) {
            return failed("Not a directory: " + dir.getAbsolutePath());
        }
        if (!dir.canRead()) {
            return forbidden("Directory is not readable: " + dir.getAbsolutePath());
        }
        if (!nativeAvailable) {
            result = failed("native: unavailable");
        } else {
            NativeListingResult native_ = nativeListDirectoryEntries(dir.getAbsolutePath());
            if (native_ == null) {
                result = failed("native: returned null");
            } else if (native_.errorCode != 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("native errno=");
                sb.append(native_.errorCode);
                if (native_.errorMessage != null && !native_.errorMessage.trim().isEmpty()) {
                    sb.append(": ");
                    sb.append(native_.errorMessage);
                }
                String nativeMessage = sb.toString();
                // errno 13 and 1 are the standard access-denied and not-permitted codes, so they
                // map to forbidden; e.g. code 13 with message Permission denied gives status 2 and
                // the text native errno=13: Permission denied.
                if (native_.errorCode == 13 || native_.errorCode == 1) {
                    result = forbidden(nativeMessage);
                } else {
                    result = failed(nativeMessage);
                }
            } else {
                ArrayList entries = new ArrayList();
                int skipped = 0;
                if (native_.entryNames != null) {
                    for (byte[] nameBytes : native_.entryNames) {
                        String entryName = null;
                        // Null or empty names are counted as skipped.
                        if (nameBytes != null && nameBytes.length != 0) {
                            CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
                            // REPORT makes bad bytes throw instead of becoming replacement
                            // characters, so a mis-decoded name is not turned into a File path
                            // that differs from the real entry.
                            CodingErrorAction codingErrorAction = CodingErrorAction.REPORT;
                            decoder.onMalformedInput(codingErrorAction);
                            decoder.onUnmappableCharacter(codingErrorAction);
                            try {
                                CharBuffer decoded = decoder.decode(ByteBuffer.wrap(nameBytes));
                                entryName = decoded.toString();
                            } catch (CharacterCodingException e) {
                                // Names that are not valid UTF-8 are counted as skipped.
                            }
                        }
                        if (entryName == null || entryName.isEmpty()) {
                            skipped++;
                        } else {
                            addEntry(entries, new File(dir, entryName), includeFiles);
                        }
                    }
                }
                Collections.sort(entries, sortByName ? fileNameOrder : fileTypeOrder);
                if (skipped > 0) {
                    Log.w("SafeFileLister", StringUtils.wrapNumber(skipped, "Skipped ", " undecodable entries in ").append(dir.getAbsolutePath()).toString());
                }
                // This is a success even when every entry was skipped or filtered out, in which
                // case the list is empty.
                result = new ListingResult(entries, 1, null);
            }
        }
        // Only a native failure reaches the fallbacks. Its status and message are kept because
        // result is reused for the nio attempt.
        if (result.status != 1) {
            int nativeStatus = result.status;
            String nativeError = result.message;
            // java.nio.file is available from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ArrayList nioEntries = new ArrayList();
                boolean nioListed = false;
                try {
                    DirectoryStream<Path> stream = Files.newDirectoryStream(dir.toPath());
                    try {
                        Iterator<Path> iterator = stream.iterator();
                        while (iterator.hasNext()) {
                            Path path = iterator.next();
                            try {
                                // An entry that throws while being checked is left out, and the
                                // listing goes on.
                                addEntry(nioEntries, path.toFile(), includeFiles);
                            } catch (Exception e2) {
                                // Entries that cannot be inspected are left out.
                            }
                        }
                        stream.close();
                        nioListed = true;
                    } catch (Throwable th) {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                        }
                        throw th;
                    }
                } catch (SecurityException e3) {
                    // A refused nio listing counts as forbidden, while IOException and other
                    // exceptions below count as failed. nioListed stays false, so result keeps
                    // this error.
                    logListingFailure(dir, "nio", e3);
                    result = forbidden(describeException(e3, "nio"));
                } catch (IOException e4) {
                    logListingFailure(dir, "nio", e4);
                    result = failed(describeException(e4, "nio"));
                } catch (Exception e5) {
                    logListingFailure(dir, "nio", e5);
                    result = failed(describeException(e5, "nio"));
                }
                // A successful nio listing is returned directly, and java.io is not tried.
                if (nioListed) {
                    Collections.sort(nioEntries, sortByName ? fileNameOrder : fileTypeOrder);
                    result = new ListingResult(nioEntries, 1, null);
                }
                if (result.status == 1) {
                    return result;
                }
            } else {
                // Below API 26 there is no nio result, so only the native and java.io messages are
                // combined.
                result = null;
            }
            try {
                File[] files = dir.listFiles();
                // listFiles gives null rather than throwing on error, so canRead is checked again
                // to choose forbidden over failed.
                if (files == null) {
                    String msg = "File.listFiles() returned null for " + dir.getAbsolutePath();
                    Log.w("SafeFileLister", msg + ", canRead=" + dir.canRead());
                    if (!dir.canRead()) {
                        javaResult = forbidden(msg);
                    } else {
                        javaResult = failed(msg);
                    }
                } else {
                    ArrayList<File> filtered = collectFiles(Arrays.asList(files), includeFiles, sortByName);
                    javaResult = new ListingResult(filtered, 1, null);
                }
            } catch (SecurityException e6) {
                logListingFailure(dir, "java.io", e6);
                javaResult = forbidden(describeException(e6, "java.io"));
            } catch (Exception e7) {
                logListingFailure(dir, "java.io", e7);
                javaResult = failed(describeException(e7, "java.io"));
            }
            if (javaResult.status != 1) {
                // Messages are joined in attempt order (native, nio, then java.io), with blank
                // ones dropped. E.g. a native errno 13 (status 2) followed by two status-3
                // fallbacks yields forbidden, with all three messages in the text.
                String combined = joinMessages(nativeError, joinMessages(result != null ? result.message : null, javaResult.message));
                // Any permission failure makes the whole listing forbidden.
                if (nativeStatus == 2 || (result != null && result.status == 2) || javaResult.status == 2) {
                    return forbidden(combined);
                }
                return failed(combined);
            }
            return javaResult;
        }
        return result;
    }

    /**
     * Logs a warning naming the strategy given in tag and the directory path, which is written as
     * null when dir is null.
     */
    public static void logListingFailure(File dir, String tag, Exception e) {
        String dirPath;
        if (dir != null) {
            dirPath = dir.getAbsolutePath();
        } else {
            dirPath = "null";
        }
        Log.w("SafeFileLister", "Failed to list directory via " + tag + ": " + dirPath, e);
    }

    /**
     * Gives prefix: SimpleName: message, e.g. java.io: SecurityException: denied; a null or blank
     * message leaves out the last part.
     */
    public static String describeException(Exception ex, String prefix) {
        String name = ex.getClass().getSimpleName();
        String msg = ex.getMessage();
        if (msg == null || msg.trim().isEmpty()) {
            return StringUtils2.concat(prefix, ": ", name);
        }
        return prefix + ": " + name + ": " + msg;
    }

    /**
     * A null or blank side is dropped and the other is returned as is, even if it is null too. Two
     * non-blank messages are joined with a pipe between them.
     */
    public static String joinMessages(String first, String second) {
        if (first == null || first.trim().isEmpty()) {
            return second;
        }
        if (second == null || second.trim().isEmpty()) {
            return first;
        }
        return StringUtils2.concat(first, " | ", second);
    }

    /**
     * A null source list gives an empty list. Accepted entries are sorted the same way as in
     * listDirectory.
     */
    public static ArrayList<File> collectFiles(List<File> sourceFiles, boolean includeFiles, boolean sortByName) {
        ArrayList<File> accepted = new ArrayList<>();
        if (sourceFiles != null) {
            Iterator<File> it = sourceFiles.iterator();
            while (it.hasNext()) {
                File file = it.next();
                addEntry(accepted, file, includeFiles);
            }
        }
        Collections.sort(accepted, sortByName ? fileNameOrder : fileTypeOrder);
        return accepted;
    }

    /**
     * Adds file only if it is non-null, readable and its name does not start with a dot.
     * Directories are always added, and other entries only when includeFiles is set. A
     * SecurityException from these checks silently drops the entry.
     */
    public static void addEntry(ArrayList<File> accepted, File file, boolean includeFiles) {
        try {
            if (file != null && file.canRead()) {
                String fileName = file.getName();
                if (fileName == null || !fileName.startsWith(".")) {
                    if (file.isDirectory()) {
                        accepted.add(file);
                    } else if (includeFiles) {
                        accepted.add(file);
                    }
                }
            }
        } catch (SecurityException e) {
        }
    }

    /** The sub-folders of dir (files too when includeFiles is set), as listDirectory gives them. */
    public static ListingResult listFolders(File dir, boolean includeFiles, boolean sortByName) {
        return listDirectory(dir, includeFiles, sortByName);
    }

    /**
     * Status 3 with an immutable empty list, so callers cannot add to it.
     */
    public static ListingResult failed(String message) {
        return new ListingResult(Collections.emptyList(), 3, message);
    }

    /**
     * Status 2, used when access is refused, also with an immutable empty list.
     */
    public static ListingResult forbidden(String message) {
        return new ListingResult(Collections.emptyList(), 2, message);
    }
}
