/*
 * Reports one archive job's engine progress to ArchiveService and closes the job on error or
 * completion. Progress and status updates refresh the foreground notification and are posted to
 * listeners, and once the job is done every callback returns at once. onError and onComplete first
 * check the service-wide cancel flag and discard the job when it is set. Otherwise an error is
 * classified and marks the job failed. A completion either copies the staged output into the job's
 * document tree through exportToTree, uniqueName and the copy methods, or finishes the job with
 * the local path.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.evbevan.mixia.service.ArchiveService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The progress listener ArchiveService hands the engine for one job (the "tunnel"). Progress and
 * status go to the foreground notification and the activity listeners; an error fails the job with
 * a classified message; completion exports the output into the job's document tree when it has
 * one, then finishes the job.
 */
public final class SavedStateController implements ProgressListener {
    public final ArchiveService service;
    public final ArchiveJob job;
    /** Whether the job was given a password: a password error then means a wrong one. */
    public final boolean hasPassword;

    public SavedStateController(ArchiveService service, ArchiveJob job, boolean hasPassword) {
        this.service = service;
        this.job = job;
        this.hasPassword = hasPassword;
    }

    public void onProgress(int progress, String message) {
        // Callbacks that arrive after the job has ended change nothing.
        if (job.isDone()) return;
        // 100 is set only by finishTask, so a running job shows at most 99.
        job.setProgress(Math.min(99, progress));
        // A null message keeps the previous text, so a bare progress tick does not blank the
        // status line.
        if (message != null) job.message = message;
        service.updateForegroundNotification(job);
        service.postProgress(job, job.progress, job.message);
    }

    public void onStatus(String message) {
        if (job.isDone()) return;
        job.message = message;
        service.updateForegroundNotification(job);
        service.postProgress(job, job.progress, message);
    }

    public void onMessage(String message) {
        onStatus(message);
    }

    public void onLog(String message) {
        Log.d("ArchiveService", "[" + job.id + "] " + message);
    }

    public boolean isCancelled() {
        // Polled by the engine and by the copy loops below; true when the service-wide cancel flag
        // is set or the job's status is 3 or 6.
        return service.cancelled.get() || job.status == 3 || job.status == 6;
    }

    public void onError(String message) {
        if (job.isDone()) return;
        // A failure that follows a cancel is discarded instead of being reported as an error.
        if (service.cancelled.get()) {
            service.discardTask(job);
            return;
        }
        String error = classify(message);
        Log.w("ArchiveService", "Task failed: " + error);
        job.error = error;
        job.setStatus(5); // 失败
        // The failure is posted to the main thread, the job is unregistered, and then the
        // notification task is posted, in that order.
        service.mainHandler.post(new BackgroundTask2(service, job, error, 3));
        ArchiveService.unregisterTask(job);
        service.mainHandler.post(new ArchiveNotificationTask(service, job, false, 0));
    }

    public void onComplete(String outputPath) {
        if (job.isDone()) return;
        if (service.cancelled.get()) {
            service.discardTask(job);
            return;
        }
        // A job with a target tree was written to a local stage first; the result is copied into
        // the tree. A job streamed straight into the tree is finished by the service itself.
        if (job.shouldProbe() && !job.directExtract && outputPath != null) {
            try {
                onStatus("正在导出到目标目录...");
                DocumentFile exported = exportToTree(new File(outputPath));
                if (service.cancelled.get()) {
                    // The export finished but the job was cancelled meanwhile, so the new tree
                    // entry is deleted before the job is discarded.
                    exported.delete();
                    service.discardTask(job);
                    return;
                }
                // The path shown is the tree's display path plus the exported name, which
                // uniqueName may have changed, e.g. to "a (1).zip".
                service.finishTask(job, ArchiveService.joinPath(job.targetDisplayPath, exported.getName()),
                        exported.getUri().toString());
            } catch (Exception e) {
                Log.w("ArchiveService", "Export to tree failed", e);
                // A cancel seen during the copy arrives here as the IOException "已取消" and goes to
                // failExport, not discardTask.
                service.failExport(job, e.getMessage());
            }
            return;
        }
        service.finishTask(job, outputPath, null);
    }

    /** Marks password, corruption and disk-full failures with the texts the UI looks for. */
    public String classify(String message) {
        if (message == null || message.trim().isEmpty()) return "操作失败";
        // Messages that already carry a tag are returned unchanged, so a tag is never added twice.
        if (message.contains("PASSWORD_REQUIRED") || message.contains("PASSWORD_WRONG")) return message;
        String lower = message.toLowerCase(Locale.ROOT);
        // Checked before disk space, so a message that mentions both a password and no space gets
        // the password tag. Example: "bad password" with hasPassword false becomes
        // "PASSWORD_REQUIRED: 需要密码 bad password".
        if (lower.contains("password") || message.contains("密码") || lower.contains("encrypted")
                || message.contains("加密")) {
            return (hasPassword ? "PASSWORD_WRONG: 密码错误 " : "PASSWORD_REQUIRED: 需要密码 ") + message;
        }
        if (lower.contains("no space") || lower.contains("enospc") || message.contains("空间不足")) {
            return "存储空间不足: " + message;
        }
        return message;
    }

    public DocumentFile exportToTree(File source) throws IOException {
        DocumentFile root = DocumentFile.fromTreeUri(service, Uri.parse(job.targetTreeUri));
        if (root == null || !root.exists() || !root.isDirectory()) {
            throw new IOException("目标目录不可访问");
        }
        if (!source.exists()) {
            throw new IOException("输出文件不存在");
        }
        // Picks a name the tree does not hold yet, so an existing entry is never overwritten.
        String name = uniqueName(root, source.getName());
        DocumentFile created = source.isDirectory()
                ? root.createDirectory(name)
                : root.createFile("application/octet-stream", name);
        if (created == null) {
            throw new IOException("无法创建目标文件: " + name);
        }
        try {
            if (source.isDirectory()) {
                copyDirectory(source, created);
            } else {
                copyFile(source, created);
            }
        } catch (IOException | RuntimeException e) {
            // A partial copy is removed before the failure is passed up, so the tree keeps no
            // half-written entry.
            created.delete();
            throw e;
        }
        return created;
    }

    public static String uniqueName(DocumentFile dir, String name) {
        if (dir.findFile(name) == null) return name;
        // Only a dot after the first character splits off an extension: "a.zip" tries "a (1).zip",
        // while ".cfg" tries ".cfg (1)".
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; i < 10000; i++) {
            String candidate = base + " (" + i + ")" + ext;
            if (dir.findFile(candidate) == null) return candidate;
        }
        // After 9999 taken candidates, the current time in milliseconds makes the name.
        return base + "_" + System.currentTimeMillis() + ext;
    }

    public void copyDirectory(File dir, DocumentFile target) throws IOException {
        File[] children = dir.listFiles();
        // A directory that cannot be listed gives null and is exported as an empty folder.
        if (children == null) return;
        for (File child : children) {
            // Checked before each child so a cancel stops between entries; the thrown IOException
            // reaches exportToTree, which deletes the partial tree.
            if (isCancelled()) throw new IOException("已取消");
            if (child.isDirectory()) {
                DocumentFile sub = target.createDirectory(child.getName());
                if (sub == null) throw new IOException("无法创建目录: " + child.getName());
                copyDirectory(child, sub);
            } else {
                DocumentFile file = target.createFile("application/octet-stream", child.getName());
                if (file == null) throw new IOException("无法创建目标文件: " + child.getName());
                copyFile(child, file);
            }
        }
    }

    public void copyFile(File source, DocumentFile target) throws IOException {
        // 1 MiB buffers on the input side, the output side and for each read.
        try (InputStream in = new BufferedInputStream(new FileInputStream(source), 1048576);
             OutputStream raw = service.getContentResolver().openOutputStream(target.getUri(), "w")) {
            // openOutputStream may return null; that case becomes an IOException so that
            // exportToTree cleans up.
            if (raw == null) throw new IOException("无法写入目标文件");
            OutputStream out = new BufferedOutputStream(raw, 1048576);
            byte[] buffer = new byte[1048576];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Cancel is polled after each read of at most 1 MiB, so a large file can stop
                // mid-copy.
                if (isCancelled()) throw new IOException("已取消");
                out.write(buffer, 0, read);
            }
            // Needed because the try block closes only raw: without this flush, bytes still held
            // in out would never be written.
            out.flush();
        }
    }
}
