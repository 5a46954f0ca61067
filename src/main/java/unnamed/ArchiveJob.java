package unnamed;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * One archive job for ArchiveService, built by TaskBuilder. Type 1 compresses files, 2 compresses a
 * document-tree folder, 3 extracts an archive and 4 extracts a split volume set. Status: 1 queued,
 * 2 running, 3 cancelling, 4 done, 5 failed, 6 cancelled.
 */
public final class ArchiveJob implements Serializable {
    public final String id;
    public final int type;
    public final List<String> paths;
    public final String sourceUri;
    public final String outputPath;
    public final String password;
    /** Private mode: the archive is bound to this device. */
    public final boolean splitVolumes;
    /** The output is deleted when the job is cancelled. */
    public final boolean deleteOnCancel;
    /** Document tree the result is exported into, or null for a plain folder. */
    public final String targetTreeUri;
    public final String targetDisplayPath;
    public final VolumeSet splitInfo;

    public volatile int status = 1;
    public volatile int progress;
    public volatile String message;
    public volatile String error;
    public volatile String resultPath;
    public volatile String resultUri;
    /** Set when the archive is streamed straight into the target tree. */
    public volatile boolean directExtract;

    @SuppressWarnings("unchecked")
    public ArchiveJob(TaskBuilder builder) {
        this.id = UUID.randomUUID().toString();
        this.type = builder.taskType;
        this.paths = builder.paths;
        this.sourceUri = builder.title;
        this.outputPath = builder.subtitle;
        this.password = builder.location;
        this.splitVolumes = builder.recursive;
        this.deleteOnCancel = builder.includeHidden;
        this.targetTreeUri = builder.mimeType;
        this.targetDisplayPath = builder.sortOrder;
        this.splitInfo = builder.filter;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
    }

    /** Done, failed or cancelled. */
    public boolean isDone() {
        int s = status;
        return s == 4 || s == 5 || s == 6;
    }

    public boolean hasPassword() {
        return password != null && !password.isEmpty();
    }

    /** The result goes to a document tree, so a TAR.ZST source may be streamed straight into it. */
    public boolean shouldProbe() {
        return targetTreeUri != null && !targetTreeUri.trim().isEmpty();
    }

    /** "压缩" for the compress types, "解压" for the extract types. */
    public String getTitle() {
        return type == 1 || type == 2 ? "压缩" : "解压";
    }
}
