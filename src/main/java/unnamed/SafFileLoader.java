/*
 * One class fills four roles, and each method casts the three untyped fields to the types it
 * expects. loadEntries reads them as a helper, a Uri and a path string and builds the list of apps
 * that can open a storage-framework location. extractArchive reads them as the activity, an entry
 * map and an ordered set of selected paths. onResult reads them as a holder array, a folder and a
 * label, and get reads them as a document folder, its shown path and a search query. An instance
 * must be built with values matching the method that will run, or the casts throw
 * ClassCastException.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class SafFileLoader implements ValueProvider, FolderLoader, ResultCallback2 {
    public final Object source;
    public final Serializable path;
    public final Object uri;

    public SafFileLoader(Object source, Serializable path, Object uri) {
        this.source = source;
        this.path = path;
        this.uri = uri;
    }

    public SafFileLoader(OpenTargetHelper openTargetHelper, Uri uri, String path) {
        this.source = openTargetHelper;
        this.uri = uri;
        this.path = path;
    }

    @Override
    public LoadResult loadEntries() {
        // The target is first resolved into a file URI (directUri) and a folder URI
        // (parentFolderUri) over three passes. Candidate apps are then collected into one map, and
        // the result pairs the entries with a shown path and a fallback intent.
        final OpenTargetHelper helper = (OpenTargetHelper) this.source;
        final Uri targetUri = (Uri) this.uri;
        final String targetPath = (String) this.path;
        final long startMs = SystemClock.elapsedRealtime();
        // LinkedHashMap keeps candidates in the order they are first added; when two candidates
        // land on the same key, putBetterCandidate decides which one stays.
        final LinkedHashMap candidates = new LinkedHashMap();

        long phaseStartMs = SystemClock.elapsedRealtime();
        Context context = helper.activity;
        Uri directUri = null;
        Uri parentFolderUri = null;
        boolean inlineDirAlreadyResolved = false;
        try {
            // First pass. An empty MIME type counts as a folder here, but parentFolderUri is set
            // only for the explicit directory type, so an empty-type document leaves both URIs
            // null.
            if (Toaster.isDocumentUri(context, targetUri)) {
                String mimeType = Toaster.queryString(context, targetUri, "mime_type");
                boolean isDirectory = "vnd.android.document/directory".equals(mimeType) || TextUtils.isEmpty(mimeType);
                if (isDirectory) {
                    if ("vnd.android.document/directory".equals(Toaster.queryString(context, targetUri, "mime_type"))) {
                        parentFolderUri = targetUri;
                    }
                } else {
                    directUri = targetUri;
                    parentFolderUri = OpenTargetHelper.parentDocumentUri(targetUri);
                }
            }
        } catch (Exception ignored) {
        }

        try {
            // Second pass treats the URI as a tree. If the tree document exists, the third pass is
            // skipped; this pass only fills URIs still null, and it looks up a child file named
            // after the path's last segment.
            DocumentFile treeHandle = DocumentFile.fromTreeUri(context, targetUri);
            if (treeHandle.exists()) {
                inlineDirAlreadyResolved = true;
                if (parentFolderUri == null && treeHandle.isDirectory()) {
                    parentFolderUri = treeHandle.getUri();
                }
                if (directUri == null && treeHandle.isFile()) {
                    directUri = treeHandle.getUri();
                }
                if (directUri == null) {
                    String targetLeafName = OpenTargetHelper.lastPathSegment(targetPath);
                    if (targetLeafName != null && !targetLeafName.trim().isEmpty()) {
                        DocumentFile hit = treeHandle.findFile(targetLeafName);
                        if (hit != null && hit.exists() && hit.isFile()) {
                            directUri = hit.getUri();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("ProgressDialogManager", "Resolve SAF tree target failed. uri=" + targetUri + " path=" + targetPath, ex);
        }

        // Third pass runs only if no file was found and the tree lookup did not find an existing
        // document. Any exception here leaves directUri null.
        if (directUri == null && !inlineDirAlreadyResolved) {
            try {
                if (Toaster.isDocumentUri(context, targetUri)) {
                    String mimeType = Toaster.queryString(context, targetUri, "mime_type");
                    boolean isDir = "vnd.android.document/directory".equals(mimeType) || TextUtils.isEmpty(mimeType);
                    if (!isDir) {
                        directUri = targetUri;
                    }
                }
            } catch (Exception ignored) {
            }
            if (directUri == null) {
                try {
                    DocumentFile document = DocumentFile.fromTreeUri(context, targetUri);
                    if (document.exists()) {
                        if (document.isFile()) {
                            directUri = document.getUri();
                        } else {
                            String targetLeafName = OpenTargetHelper.lastPathSegment(targetPath);
                            DocumentFile hit;
                            if (targetLeafName != null && !targetLeafName.trim().isEmpty() && (hit = document.findFile(targetLeafName)) != null && hit.exists() && hit.isFile()) {
                                directUri = hit.getUri();
                            } else {
                                directUri = null;
                            }
                        }
                    } else {
                        directUri = null;
                    }
                } catch (Exception ex) {
                    directUri = null;
                    Log.w("ProgressDialogManager", "Resolve SAF share uri failed. uri=" + targetUri + " path=" + targetPath, ex);
                }
            }
        }

        // A resolved file with no known folder gets its parent document as the folder, which lets
        // the folder-view queries below run for plain file targets too.
        if (parentFolderUri == null && directUri != null) {
            parentFolderUri = OpenTargetHelper.parentDocumentUri(directUri);
        }

        // With nothing resolved, the target is opened as a folder unless its last segment has an
        // extension: a dot after the first character and before the last. "report.pdf" (dot at 6,
        // length 10) counts as an extension and stays unresolved; ".nomedia" (dot at 0) and
        // "notes." (dot last) do not.
        if (parentFolderUri == null && directUri == null) {
            String fileName = OpenTargetHelper.lastPathSegment(targetPath);
            boolean hasExtension = false;
            if (fileName != null) {
                int dotIndex = fileName.lastIndexOf(46);
                hasExtension = dotIndex > 0 && dotIndex < fileName.length() - 1;
            }
            if (!hasExtension) {
                // Nothing resolved and no file extension: open the target itself as a folder
                parentFolderUri = targetUri;
            }
        }
        // For a file, the shown path becomes the containing folder. The trimmed path is passed
        // through StringUtils2.trimRange while it ends in "/" and is longer than one character,
        // then cut at the last slash unless that slash is at index 0. For example, "/Docs/a.zip"
        // becomes "/Docs", while "/a.zip" stays as it is.
        String displayPath = targetPath;
        if (directUri != null && targetPath != null) {
            displayPath = targetPath.trim();
            while (displayPath.endsWith("/") && displayPath.length() > 1) {
                displayPath = StringUtils2.trimRange(1, 0, displayPath);
            }
            int slashIndex = displayPath.lastIndexOf(47);
            if (slashIndex > 0) {
                displayPath = displayPath.substring(0, slashIndex);
            }
        }

        // A blank result from the cutting above falls back to the untouched targetPath.
        if (displayPath == null || displayPath.trim().isEmpty()) {
            displayPath = targetPath;
        }
        long listUpdatedMs = SystemClock.elapsedRealtime();

        long fileManagerQueryStartMs = SystemClock.elapsedRealtime();
        // The same folder is offered as a VIEW intent under three folder MIME types. Only
        // resolvers accepted by isFileManagerLike become candidates, and a failed query is logged
        // before the next type is tried.
        if (parentFolderUri != null) {
            PackageManager packageManager = context.getPackageManager();
            ArrayList variants = new ArrayList();
            variants.add(OpenTargetHelper.buildViewIntent(parentFolderUri, "vnd.android.document/directory"));
            variants.add(OpenTargetHelper.buildViewIntent(parentFolderUri, "resource/folder"));
            variants.add(OpenTargetHelper.buildViewIntent(parentFolderUri, "inode/directory"));

            for (Object variantIntent : variants) {
                try {
                    Iterator resolveIter = packageManager.queryIntentActivities((Intent) variantIntent, 0).iterator();
                    while (resolveIter.hasNext()) {
                        Object info = resolveIter.next();
                        ResolveInfo resolveInfo = (ResolveInfo) info;
                        if (helper.isFileManagerLike(packageManager, resolveInfo)) {
                            Intent targetIntent = OpenTargetHelper.toTargetIntent((Intent) variantIntent,
                                    resolveInfo);
                            OpenTargetHelper.putBetterCandidate(candidates,
                                    helper.buildCandidate(packageManager, resolveInfo, targetIntent, 1, 30));
                        }
                    }
                } catch (Exception ex) {
                    Log.w("ProgressDialogManager", "Query SAF view intent failed. path=" + displayPath + " uri=" + parentFolderUri + " type=" + ((Intent) variantIntent).getType(), ex);
                }
            }
        }
        long fileManagerQueryStartMsEnd = SystemClock.elapsedRealtime();

        long clouddShareStartMs = SystemClock.elapsedRealtime();
        // Cloud upload targets only make sense for a single file, so they are skipped when only a
        // folder was resolved.
        if (directUri != null) {
            helper.addCloudUploadTargets(candidates, directUri, targetPath);
        }
        long clouddShareStartMsEnd = SystemClock.elapsedRealtime();

        long knownFileManagerStartMs = SystemClock.elapsedRealtime();
        // Known file managers and launcher storage apps are added in every case; the flag tells
        // addLauncherStorageApps whether a file was resolved.
        helper.addKnownFileManagers(candidates);
        helper.addLauncherStorageApps(candidates, directUri != null);
        long singleBestStartMsEnd = SystemClock.elapsedRealtime();
        ArrayList entries = new ArrayList(candidates.values());
        entries.size();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            int flags = ((FolderEntry) iterator.next()).transferMode;
        }
        long finishedMs = SystemClock.elapsedRealtime();
        return new LoadResult(entries,
                displayPath,
                parentFolderUri != null
                        ? OpenTargetHelper.buildViewIntent(parentFolderUri, "vnd.android.document/directory")
                        : (directUri != null ? helper.buildShareIntent(directUri, "*/*") : null),
                19);
    }

    public void extractArchive(PreviewState previewState, ExtractResult extractResult, File outputDirectory, String password) {
        try {
            // defaultProgress is 35 when the preview file is absent or missing, else 0, and
            // progressCap is 89 for multi-part results, else 100. Both values reach every
            // ExtractCallback, and ensurePreviewFile also receives defaultProgress.
            MainActivity mainActivity = (MainActivity) this.source;
            LinkedHashMap archiveEntries = (LinkedHashMap) this.uri;
            LinkedHashSet<String> selectedPaths = (LinkedHashSet) this.path;
            int size = selectedPaths.size();
            int defaultProgress = (previewState.file == null || !previewState.file.exists()) ? 35 : 0;
            int progressCap = extractResult.isMultiPart() ? 89 : 100;
            File file = mainActivity.ensurePreviewFile(previewState, "正在准备解压文件...", defaultProgress);
            try {
                // Check the password on encrypted entries before anything is extracted
                for (String selectedPath : selectedPaths) {
                    // Only selected entries that are encrypted and stored in a zip or 7z archive
                    // are probed. Reading one byte through openEntryStream tests the password
                    // before any output is written, and try-with-resources closes the stream. A
                    // missing source file throws only when an encrypted entry is selected.
                    ArchiveEntry entry = (ArchiveEntry) archiveEntries.get(selectedPath);
                    if (entry == null || !entry.encrypted) {
                        continue;
                    }
                    if (file == null || !file.exists()) {
                        throw new Exception("Source file does not exist");
                    }
                    if (!PrivateZipManager.isZipArchive(file) && !PrivateZipManager.isSevenZipArchive(file)) {
                        continue;
                    }
                    try (EntryInputStream stream = PrivateZipManager.openEntryStream(file, password, selectedPath)) {
                        stream.read();
                    }
                }
                // Entries are written in the set's insertion order. Before each write, a progress
                // update with the entry's index and the total count is posted to the UI thread.
                int current = 0;
                for (String selectedPath : selectedPaths) {
                    mainActivity.runOnUiThread(new ShowProgressRunnable(selectedPath, current, size, 0, mainActivity));
                    PrivateZipManager.writeEntry(mainActivity, file, password, selectedPath, outputDirectory, new ExtractCallback(mainActivity, current, size, defaultProgress, progressCap, selectedPath));
                    current++;
                }
                // Storing the password, resetting state and exporting happen only after every
                // entry was written without an exception.
                String archivePath = mainActivity.archivePath;
                mainActivity.storeArchivePassword(archivePath, password);
                mainActivity.resetState();
                mainActivity.exportToTarget(outputDirectory, extractResult);
            } catch (Exception e) {
                // The partial output folder is deleted only when the message is recognised as a
                // password error and the folder exists. The exception is rethrown in every case.
                String errorMessage = e.getMessage();
                if (MainActivity.isPasswordError(errorMessage) && outputDirectory.exists()) {
                    MainActivity.deleteRecursively(outputDirectory);
                }
                throw e;
            }
        } catch (Throwable t) {
            // sneakyThrow never returns, so this throw only satisfies the compiler while the
            // original throwable, checked or not, leaves a method with no throws clause.
            throw sneakyThrow(t);
        }
    }

    @Override
    public void onResult(LoadResult2 result) {
        // A failed load or a null value is logged and replaced by an empty, untruncated list. The
        // first holder then receives the folder, the entries and an empty query, in that order.
        FileActionHolder[] FileActionHoldersArr = (FileActionHolder[]) this.source;
        File file = (File) this.path;
        TextView textView = (TextView) this.uri;
        List emptyList = Collections.EMPTY_LIST;
        if (!result.isSuccessful() || result.value == null) {
            Log.w("SafFileLoader", "Folder listing failed: " + file);
        }
        FileListResult fileListResult = result.isSuccessful() && result.value != null ? (FileListResult) result.value : new FileListResult(emptyList, false);
        FileActionHoldersArr[0].setCurrentDir(file, true);
        FileActionHoldersArr[0].setEntries(fileListResult.getEntries());
        FileActionHoldersArr[0].setQuery("");
        if (FileActionHoldersArr[0].getCount() > 0) {
            // The label is hidden only when entries exist and is never shown again here.
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public LoadResult2 get() {
        // The listing or search runs in resolveEntries, and its outcome is wrapped by
        // LoadResult2.of.
        DocumentFile documentFile = (DocumentFile) this.source;
        String path = (String) this.path;
        String target = (String) this.uri;
        return LoadResult2.of(resolveEntries(documentFile, path, target));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the throwable is thrown unchanged;
        // the RuntimeException return type exists only so callers can write "throw".
        throw (T) thrown;
    }

    /**
     * Lists a document-tree folder, or with a non-blank query searches below it for names that
     * contain the query (ignoring case), up to DocumentUtils.SEARCH_LIMIT documents. basePath is
     * the folder's shown path and only goes to the log when the folder can't be read.
     */
    public static FileListResult resolveEntries(DocumentFile root, String basePath, String query) {
        ArrayList<DocumentFile> found = new ArrayList<>();
        if (root == null || !root.isDirectory()) {
            Log.w("SafFileLoader", "Search root is not a folder: " + basePath);
            return new FileListResult(found, false);
        }
        // Lowercasing with the default locale on both sides makes the match ignore case. A null or
        // blank query lists only the folder's direct children.
        String needle = query == null ? "" : query.trim().toLowerCase(java.util.Locale.getDefault());
        if (needle.isEmpty()) {
            Collections.addAll(found, root.listFiles());
            return new FileListResult(found, false);
        }
        boolean truncated = false;
        // Folders are searched breadth-first from a queue, so shallower matches are found before
        // deeper ones.
        java.util.ArrayDeque<DocumentFile> pending = new java.util.ArrayDeque<>();
        pending.add(root);
        search:
        while (!pending.isEmpty()) {
            // An interrupted thread stops the search between folders and returns the matches so
            // far, with truncated left false.
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            for (DocumentFile child : pending.poll().listFiles()) {
                // A folder is queued for searching whether or not its own name matches, so a
                // matching folder is both returned and searched.
                if (child.isDirectory()) {
                    pending.add(child);
                }
                String name = child.getName();
                if (name != null && name.toLowerCase(java.util.Locale.getDefault()).contains(needle)) {
                    // The limit is checked before a match is added, so truncated is set only when
                    // one more match is found after the limit is reached. If the limit were 2, a
                    // third match would set it and end the search.
                    if (found.size() >= DocumentUtils.SEARCH_LIMIT) {
                        truncated = true;
                        break search;
                    }
                    found.add(child);
                }
            }
        }
        return new FileListResult(found, truncated);
    }
}
