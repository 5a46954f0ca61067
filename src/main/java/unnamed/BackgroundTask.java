/*
 * Runnable holding one deferred job; its kind selects the branch of run and decides how the
 * generic owner, payload, extra and value fields are cast. Kind 0 fans progress out to an
 * ArchiveService's listeners, and kind 1 dismisses a dialog and routes a SplitArchiveTask through
 * a password confirmation. Kind 2 prepares a split archive from picked Uris and hands it to
 * PrivateZipManager, posting its UI work through runOnUiThread. Kind 3, kind 4 and any other kind
 * post progress text through the activity's dialog helper. The constructors only fill fields, so
 * each field's role depends on the kind the caller passes.
 */
package unnamed;

import android.content.ContextWrapper;
import android.net.Uri;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.service.ArchiveService;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run; the Uri-list constructor always sets 2, and the others take it
     * from the caller.
     */
    public final int kind;

    /**
     * Progress for kinds 0, 3, 4 and the default; kind 1 passes it on to SplitArchiveTask, and
     * kind 2 matches it against VolumeSet.type as the archive type.
     */
    public final int value;

    public final Object payload;

    /**
     * Object the branch acts on: ArchiveService, MainActivity, InsetsAnimationState or
     * EngineProgressListener, depending on kind.
     */
    public final Object owner;

    /**
     * Typed Serializable so that one field can hold either a status String or an ArrayList of
     * parts or Uris.
     */
    public final Serializable extra;

    /**
     * Progress-text constructor: statusText goes into extra and fallbackText into payload, which
     * kind 4 and the default branch read back as preferred and fallback text.
     */
    public BackgroundTask(ProgressListener listener, int progress, String statusText, String fallbackText, int kind) {
        this.kind = kind;
        this.owner = listener;
        this.value = progress;
        this.extra = statusText;
        this.payload = fallbackText;
    }

    @Override
    public final void run() {
        // Fields are copied into locals so each branch casts them once; a kind paired with the
        // wrong object types fails with ClassCastException.
        int taskKind = this.kind;
        Object taskPayload = this.payload;
        Serializable taskExtra = this.extra;
        int taskValue = this.value;
        Object taskOwner = this.owner;
        switch (taskKind) {
            case 0:
                ArchiveService service = (ArchiveService) taskOwner;
                ArchiveJob jobType = (ArchiveJob) taskPayload;
                String message = (String) taskExtra;
                // Index loop over the live list; size is read once, so a listener added during the
                // loop is not called in this pass.
                ArrayList listeners = service.listeners;
                int size = listeners.size();
                for (int i3 = 0; i3 < size; i3++) {
                    ((ActivityCallbacks) listeners.get(i3)).onProgress(jobType, taskValue, message);
                }
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) taskOwner;
                GeneralDialog dialog = (GeneralDialog) taskPayload;
                ArrayList list = (ArrayList) taskExtra;
                dialog.dismiss();
                mainActivity.warnMissingDirectory(false);
                // The SplitArchiveTask is handed to confirmPasswordThen rather than run here, with
                // value passed through unchanged.
                mainActivity.confirmPasswordThen(new SplitArchiveTask(mainActivity, list, taskValue, 0));
                return;
            case 2:
                MainActivity mainActivity2 = (MainActivity) taskOwner;
                CancellableOperation operation = (CancellableOperation) taskPayload;
                ArrayList uris = (ArrayList) taskExtra;
                // The operation is bound before any work; releaseTask in the finally block runs on
                // every exit, including the early returns below.
                MainActivity.bindToCurrentThread(operation);
                try {
                    ArrayList parts = new ArrayList<>();
                    // sortedParts aliases parts until the cache copy or the volume set replaces
                    // it, and the sorts below reorder whichever list it names.
                    List sortedParts = parts;
                    int uriCount = uris.size();
                    int uriIndex = 0;
                    boolean allReadable;
                    // Stops at the first Uri with no file path or whose file is missing or
                    // unreadable. Example: three Uris where the second maps to null leave
                    // allReadable false with one part collected.
                    while (true) {
                        if (uriIndex >= uriCount) {
                            allReadable = true;
                            break;
                        }
                        Uri uri = (Uri) uris.get(uriIndex);
                        uriIndex++;
                        operation.throwIfCancelled();
                        String filePath = mainActivity2.getFilePathFromUri(uri);
                        if (filePath != null) {
                            File part = new File(filePath);
                            if (part.exists() && part.canRead()) {
                                parts.add(part);
                                continue;
                            }
                        }
                        allReadable = false;
                        break;
                    }
                    boolean[] copiedToCache = {false};
                    String firstName = null;
                    File cacheDir;
                    // With an empty Uri list both sizes are zero, so the direct path is taken.
                    if (allReadable && parts.size() == uris.size()) {
                        mainActivity2.runOnUiThread(new ToastTask(mainActivity2, 23));
                        cacheDir = null;
                    } else {
                        // some parts are not directly readable, so copy them into a cache folder first
                        mainActivity2.runOnUiThread(new ToastTask(mainActivity2, 24));
                        // The timestamp keeps folders of separate runs apart, and the folder is
                        // registered with scheduleDelete before any part is copied into it.
                        cacheDir = new File(mainActivity2.getCacheDir(), "split_cache_" + System.currentTimeMillis());
                        operation.scheduleDelete(cacheDir, true);
                        if (!cacheDir.exists()) {
                            cacheDir.mkdirs();
                        }
                        parts = mainActivity2.copyPartsToDir(uris, cacheDir, operation);
                        // A null copy result aborts preparation: the cache folder is deleted at
                        // once and an error toast is shown.
                        if (parts == null) {
                            MainActivity.deleteRecursively(cacheDir);
                            mainActivity2.runOnUiThread(new ToastTask(mainActivity2, 25));
                            return;
                        }
                        // A one-element array, so the extraction callback receives the
                        // cached-or-not flag as a holder rather than a copied boolean.
                        copiedToCache[0] = true;
                        mainActivity2.runOnUiThread(new ToastTask(mainActivity2, 26));
                        sortedParts = parts;
                    }
                    Collections.sort(sortedParts, new SortComparator(7));
                    int partCount = parts.size();
                    int partIndex = 0;
                    VolumeSet volumeSet;
                    // Scans parts in sorted order and stops at the first one whose built volume
                    // set has type equal to value; if none matches, volumeSet ends null. Example:
                    // with parts [a, b] where only b yields a set of that type, the loop exits
                    // with partIndex 2 and b's set.
                    do {
                        if (partIndex >= partCount) {
                            volumeSet = null;
                            break;
                        }
                        Object candidate = parts.get(partIndex);
                        partIndex++;
                        volumeSet = ArchiveVolumeUtils.buildVolumeSet((File) candidate);
                    } while (volumeSet == null || volumeSet.type != taskValue);
                    VolumeSet splitArchiveInfo = new VolumeSet();
                    splitArchiveInfo.type = taskValue;
                    // On a match, the set's own non-empty volume list replaces the picked parts,
                    // and first-volume, completeness and missing-part data come from the set.
                    if (volumeSet != null) {
                        List volumes = volumeSet.volumes;
                        if (volumes != null && !volumes.isEmpty()) {
                            ArchiveVolumeUtils.sortVolumes(volumes, taskValue);
                            sortedParts = volumes;
                        }
                        splitArchiveInfo.setVolumes(sortedParts);
                        splitArchiveInfo.firstVolume = volumeSet.firstVolume;
                        splitArchiveInfo.isComplete = volumeSet.isComplete;
                        splitArchiveInfo.missingParts = volumeSet.missingParts;
                    } else {
                        // Without a match, the picked parts become the volumes and the set is
                        // marked complete; the first volume falls back to the first sorted part
                        // when pickFirstFile returns null.
                        ArchiveVolumeUtils.sortVolumes(sortedParts, taskValue);
                        splitArchiveInfo.setVolumes(sortedParts);
                        File pickedFirst = MainActivity.pickFirstFile(taskValue, parts);
                        splitArchiveInfo.firstVolume = pickedFirst == null ? (File) sortedParts.get(0) : pickedFirst;
                        splitArchiveInfo.isComplete = true;
                    }
                    ExtractResult stageTarget = mainActivity2.resolveStageTarget(false);
                    File outputRoot = (File) stageTarget.directory;
                    // No output directory means nowhere to extract: the message derived from the
                    // target is shown and preparation stops.
                    if (outputRoot == null) {
                        String outputDirMessage = MainActivity.resolveOutputDirMessage(stageTarget);
                        mainActivity2.runOnUiThread(new ArchiveErrorTask(mainActivity2, outputDirMessage, 6));
                        return;
                    }
                    // A warning does not stop extraction; it is only shown in a dialog.
                    if ((String) stageTarget.warning != null) {
                        mainActivity2.runOnUiThread(new ResultDialogRunnable(mainActivity2, stageTarget, 2));
                    }
                    File firstVolume = splitArchiveInfo.firstVolume;
                    // The folder name is the first volume's name without its archive extension, or
                    // a fixed default when there is no first volume.
                    File outputDir = MainActivity.createUniqueOutputDir(outputRoot, MainActivity.stripArchiveExtension(firstVolume != null ? firstVolume.getName() : "解压"));
                    if (outputDir == null) {
                        mainActivity2.runOnUiThread(new ToastTask(mainActivity2, 27));
                        return;
                    }
                    // The output folder is registered with scheduleDelete the same way as the
                    // cache folder.
                    operation.scheduleDelete(outputDir, true);
                    // The session is stored on the activity before extraction starts; sourceFile
                    // is cleared for this split-archive session.
                    mainActivity2.archiveInfo = splitArchiveInfo;
                    mainActivity2.tempFile = outputDir;
                    mainActivity2.archiveSession2 = stageTarget;
                    mainActivity2.archiveReady = true;
                    mainActivity2.sourceFile = null;
                    File fingerprintSource = splitArchiveInfo.firstVolume;
                    // The first volume's fingerprint keys the password lookup below and stays null
                    // when there is no first volume.
                    mainActivity2.fingerprint = fingerprintSource != null ? MainActivity.computeFileFingerprint(fingerprintSource) : null;
                    File nameSource = splitArchiveInfo.firstVolume;
                    if (nameSource != null) {
                        firstName = nameSource.getName();
                    }
                    // The lookup uses the fingerprint, an empty default and the first volume's
                    // name; its password is stored in lastArchiveName and the stage is logged as
                    // split_decompress_prepare.
                    ApkInfo2 passwordInfo = mainActivity2.resolvePassword(mainActivity2.fingerprint, "", firstName);
                    String archivePassword = passwordInfo.password;
                    mainActivity2.lastArchiveName = archivePassword;
                    MainActivity.logPasswordStage("split_decompress_prepare", firstName, mainActivity2.fingerprint, passwordInfo);
                    // SplitExtractCallback receives the operation, target, cache flag and folder,
                    // password and output folder for the remaining steps.
                    PrivateZipManager.startExtraction(splitArchiveInfo, outputDir, archivePassword, new SplitExtractCallback(mainActivity2, operation, stageTarget, copiedToCache, cacheDir, archivePassword, outputDir));
                    return;
                } catch (CancelException cancelled) {
                    // cancelled by the user, nothing to report
                } catch (Exception e) {
                    // Failures after a cancel are not reported; any other failure is printed and
                    // shown through ErrorTask.
                    if (!MainActivity.isCancelled(operation)) {
                        e.printStackTrace();
                        mainActivity2.runOnUiThread(new ErrorTask(mainActivity2, e, 3));
                    }
                } finally {
                    mainActivity2.releaseTask(operation);
                }
                return;
            case 3:
                MainActivity mainActivity3 = (MainActivity) taskOwner;
                ArchiveJob archiveJob = (ArchiveJob) taskPayload;
                String status = (String) taskExtra;
                // A job with status 3 posts a DeferredUpdate to the helper's main handler instead
                // of progress text.
                if (archiveJob != null && archiveJob.status == 3) {
                    OpenTargetHelper helper = mainActivity3.dialogHelper;
                    helper.mainHandler.post(new DeferredUpdate(helper, 1));
                    return;
                } else {
                    String jobPath;
                    // Raw progress is rescaled only for the job whose path equals lastPath.
                    // Second-stage or unprepared jobs use scaleProgress(taskValue, 20, 99), and
                    // prepared ones use progressForStep(taskValue, 89).
                    int progress = (archiveJob == null || (jobPath = archiveJob.id) == null || !jobPath.equals(mainActivity3.lastPath)) ? taskValue : archiveJob.directExtract ? MainActivity.scaleProgress(taskValue, 20, 99) : archiveJob.shouldProbe() ? MainActivity.progressForStep(taskValue, 89) : MainActivity.scaleProgress(taskValue, 20, 99);
                    mainActivity3.dialogHelper.postStatus(progress, status);
                    return;
                }
            case 4:
                InsetsAnimationState state = (InsetsAnimationState) taskOwner;
                String statusText = (String) taskExtra;
                String fallbackText = (String) taskPayload;
                MainActivity mainActivity4 = state.host;
                int progress4 = this.value;
                OpenTargetHelper helper4 = mainActivity4.dialogHelper;
                // statusText takes precedence; fallbackText is posted only when statusText is
                // null.
                if (statusText != null) {
                    fallbackText = statusText;
                }
                helper4.postStatus(progress4, fallbackText);
                return;
            default:
                EngineProgressListener reporter = (EngineProgressListener) taskOwner;
                String statusText2 = (String) taskExtra;
                String rawText = (String) taskPayload;
                MainActivity mainActivity5 = reporter.host;
                int progress5 = this.value;
                OpenTargetHelper helper5 = mainActivity5.dialogHelper;
                // Without status text, the raw payload text goes through formatStatus before it is
                // posted.
                helper5.postStatus(progress5, statusText2 == null ? MainActivity.formatStatus(rawText) : statusText2);
                return;
        }
    }

    /**
     * General constructor: what payload, value and extra mean depends on the kind, as unpacked in
     * run.
     */
    public BackgroundTask(ContextWrapper owner, Object payload, int value, Serializable extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Fixes kind 2, the split-archive preparation for the given Uris, with value as the archive
     * type to match.
     */
    public BackgroundTask(MainActivity activity, CancellableOperation operation, ArrayList uris, int value) {
        this.kind = 2;
        this.owner = activity;
        this.payload = operation;
        this.extra = uris;
        this.value = value;
    }
}
