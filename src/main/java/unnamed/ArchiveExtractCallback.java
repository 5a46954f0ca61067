/*
 * Extracts archive entries into files under an output directory through the 7-Zip-JBinding
 * callback protocol. For each entry the library calls getStream. For a file entry in extract mode,
 * getStream resolves the path, checks that it stays inside outputDir, opens a buffered file
 * wrapped in a MultiTypeHandler and returns an ExtractCallbacks bound to this callback.
 * setOperationResult then flushes and closes that file and throws on any non-OK result. The
 * isFolder, currentPath and currentOutput fields carry state from one getStream call to the next
 * setOperationResult, so entries must be handled one at a time.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import net.sf.sevenzipjbinding.ExtractAskMode;
import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IArchiveExtractCallback;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZipException;

public final class ArchiveExtractCallback implements IArchiveExtractCallback, ICryptoGetTextPassword {
    public final IInArchive archive;
    public final File outputDir;
    public final String password;
    public final ProgressListener task;
    public final long total;
    public final AtomicLong bytesDone;
    public boolean isFolder;
    public String currentPath;
    public MultiTypeHandler currentOutput;

    public ArchiveExtractCallback(IInArchive archive, File outputDir, String password, ProgressListener task, long total, AtomicLong bytesDone) {
        this.archive = archive;
        this.outputDir = outputDir;
        this.password = password;
        this.task = task;
        this.total = total;
        this.bytesDone = bytesDone;
    }

    @Override
    public final void setTotal(long totalSize) {}

    @Override
    public final void setCompleted(long completedSize) {}

    @Override
    public final ISequentialOutStream getStream(int index, ExtractAskMode mode) throws SevenZipException {
        if (task != null && task.isCancelled()) {
            throw new SevenZipException("\u4efb\u52a1\u5df2\u53d6\u6d88");
        }
        // A missing IS_FOLDER property yields null, which Boolean.TRUE.equals treats as a file
        // rather than a folder.
        boolean isFolder = Boolean.TRUE.equals((Boolean) archive.getProperty(index, PropID.IS_FOLDER));
        this.isFolder = isFolder;
        // No file is opened for folders or for non-extract modes, and currentOutput keeps whatever
        // value it had before.
        if (isFolder || mode != ExtractAskMode.EXTRACT) {
            return null;
        }

        Object rawPath = archive.getProperty(index, PropID.PATH);
        // An entry without a PATH property gets a name built from its index with a "file_" prefix.
        currentPath = ArchivePreviewUtils.normalizePath(rawPath != null ? rawPath.toString() : StringUtils.formatName(index, "file_"));

        File outFile = new File(outputDir, currentPath);
        try {
            // Reject entries that resolve outside the output directory
            String outCanonical = outFile.getCanonicalPath();
            String outputCanonical = outputDir.getCanonicalPath();
            // Appending the separator stops a sibling such as "/out2/x" from passing as inside
            // "/out", since a bare prefix test would accept it.
            if (!outCanonical.startsWith(outputCanonical + File.separator) && !outCanonical.equals(outputCanonical)) {
                throw new SevenZipException("\u68c0\u6d4b\u5230\u8def\u5f84\u904d\u5386\u653b\u51fb: " + currentPath);
            }
            File parent = outFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Writes are buffered in 128 KiB blocks, and the file is only closed in
            // setOperationResult.
            currentOutput = new MultiTypeHandler(17, new BufferedOutputStream(new FileOutputStream(outFile), 128 * 1024));
        } catch (IOException e) {
            throw new SevenZipException(StringUtils2.concat("\u521b\u5efa\u8f93\u51fa\u6587\u4ef6\u5931\u8d25: ", currentPath), e);
        }

        return new ExtractCallbacks(this, currentPath);
    }

    @Override
    public final void prepareOperation(ExtractAskMode mode) {}

    @Override
    public final void setOperationResult(ExtractOperationResult result) throws SevenZipException {
        // isFolder holds the value set by the most recent getStream call, so it describes the
        // entry this result belongs to.
        if (!isFolder) {
            if (currentOutput != null) {
                try {
                    // The cast relies on the delegate being the BufferedOutputStream created in
                    // getStream.
                    BufferedOutputStream out = (BufferedOutputStream) currentOutput.delegate;
                    try {
                        out.flush();
                    } finally {
                        out.close();
                    }
                }
                catch (IOException e) {
                    throw new SevenZipException("\u5173\u95ed\u8f93\u51fa\u5931\u8d25: " + currentPath, e);
                }
                finally {
                    // The field is cleared even when close fails, so a later entry never reuses a
                    // stale stream.
                    currentOutput = null;
                }
            }
            // The result is checked only after the file is closed, so a failed entry still
            // releases its file handle.
            if (result != ExtractOperationResult.OK) {
                throw new SevenZipException("\u89e3\u538b\u5931\u8d25: " + result);
            }
        }
    }

    @Override
    public final String cryptoGetTextPassword() {
        // The stored password is returned unchanged, including when it is null.
        return password;
    }
}
