package com.evbevan.mixia;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import unnamed.Account;
import unnamed.ActionController;
import unnamed.ActivityCallbacks;
import unnamed.ApkIcons;
import unnamed.ApkInfo2;
import unnamed.ArchiveEntry;
import unnamed.ArchiveEntry2;
import unnamed.BackgroundTask2;
import unnamed.CancellableOperation;
import unnamed.ChildArchiveCallback;
import unnamed.EntryHolder;
import unnamed.ExtractCallbacks;
import unnamed.ExtractDoneCallback;
import unnamed.ExtractResult;
import unnamed.FileOps;
import unnamed.FilePickerAdapter;
import unnamed.GeneralDialog;
import unnamed.LoadResult2;
import unnamed.PasswordVault;
import unnamed.PathSource;
import unnamed.PickerLoadCallback;
import unnamed.Preconditions;
import unnamed.PreviewState;
import unnamed.ResultLauncher;
import unnamed.SafDocument;
import unnamed.SafFileLoader;
import unnamed.StorageSettings;
import unnamed.ToastTask;
import unnamed.Toaster;

public class MainActivity extends AppCompatActivity implements ActivityCallbacks {
    public ArrayList fileList;
    public SharedPreferences prefs;
    public static String cachedPassword;
    public TextInputEditText passwordInput;
    public boolean cancelRequested = false;
    public PasswordVault archiveReader;
    public CancellableOperation archiveSession;
    public GeneralDialog activeDialog = null;
    public boolean autoRename = false;
    public ExtractResult archiveSession2 = null;
    public StorageSettings archiveEntry;
    public GeneralDialog extractJob;
    public final ArrayDeque<PreviewState> historyStack = new ArrayDeque<>();
    public final ResultLauncher folderPicker;
    public final ResultLauncher closeCallback;
    public ArrayList selectedItems = new ArrayList<>();
    public boolean busy = false;

    /**
     * A null result, or one with a non-blank error, is ignored.
     */
    public final void openPickedItem(@Nullable ExtractResult result) {
        if (result == null) {
            return;
        }
        String error = (String) result.error;
        if (error != null && !error.trim().isEmpty()) {
            return;
        }
        if (result.isDocument()) {
            Uri entryUri = (Uri) result.uri;
            if (entryUri == null) {
                return;
            }
            Uri rootUri = this.getRootUri();
            StorageSettings storageSettings = this.archiveEntry;
            SafDocument rootDocument = null;
            if (storageSettings != null) {
                Uri docUri = storageSettings.getRootTreeUri();
                if (docUri != null) {
                    // A failure to build the root document leaves it null, which ends the document
                    // branch without opening anything.
                    try {
                        rootDocument = SafDocument.fromTreeUri(storageSettings.context, docUri);
                    } catch (Exception e) {
                    }
                }
            }
            // Document results are opened only when both the root URI and the root document
            // resolved; otherwise nothing happens.
            if (rootUri != null && rootDocument != null) {
                String rootPath = Preconditions.normalizePath(this.getRootPath());
                String targetPath = Preconditions.normalizePath((String) result.path);
                // The target must lie strictly below the root. A path equal to the root is
                // rejected, and the "/" suffix stops "/a/bc" from matching the root "/a/b".
                if (rootPath == null || targetPath == null || targetPath.equals(rootPath) || !targetPath.startsWith(rootPath + "/")) {
                    return;
                }
                // Errors while locating or opening the target are swallowed.
                try {
                    SafDocument target = Preconditions.findDocument(rootDocument, rootPath, targetPath);
                    FileOps.openDocumentFolder(this, rootUri, rootPath, target, targetPath);
                    return;
                } catch (Exception e2) {
                    return;
                }
            }
            return;
        }
        File file = (File) result.file;
        FileOps.openFolder(this, file);
    }

    /**
     * Recent files are listed only when the rename value is blank and target and source share a
     * path key. Any other case, including an exception, clears the list.
     */
    public final void checkDuplicateAndReply(FilePickerAdapter adapter, File target, File source, String renameValue) {
        if (adapter == null) {
            return;
        }
        try {
            boolean duplicate = false;
            if (renameValue == null || renameValue.trim().isEmpty()) {
                if (target != null && source != null) {
                    String a = FileOps.pathKey(target);
                    String b = FileOps.pathKey(source);
                    if (a != null && a.equals(b)) {
                        duplicate = true;
                    }
                }
            }
            if (duplicate) {
                adapter.setRecentFiles(FileOps.listRecent(this, target));
            } else {
                adapter.setRecentFiles(Collections.EMPTY_LIST);
            }
        } catch (Exception e) {
            adapter.setRecentFiles(Collections.EMPTY_LIST);
        }
    }

    /**
     * Reuses the session file while it still exists; otherwise it fetches from the source and
     * records file, display name and content type in the session. Throws when there is no source
     * or the fetched file is missing.
     */
    @NonNull
    public final File resolvePreviewFile(@NonNull PreviewState session, String loadingMessage, int format) throws Exception {
        String message = TextUtils.isEmpty(loadingMessage) ? "Loading preview..." : loadingMessage;

        if (session.file != null && session.file.exists()) {
            return session.file;
        }

        if (session.source == null) {
            throw new Exception("Unable to locate preview source");
        }

        File file = session.source.fetch(this, new LoadResult2(this, message, format));
        if (file == null || !file.exists()) {
            throw new Exception("Unable to locate preview source");
        }
        session.file = file;
        session.displayName = session.source.getDisplayName();
        // A null content type from the source keeps the session's earlier value.
        if (session.source.getContentType() != null) {
            session.contentType = session.source.getContentType();
        }
        // Called only after the session fields are updated.
        applyPreviewSource();
        return file;
    }

    public final void openFileLocations(@Nullable List<Uri> fileUris) {
        if (fileUris == null) return;
        for (Uri uri : fileUris) {
            // Only "file" URIs are handled; others and blank paths are skipped.
            if (uri == null || !"file".equalsIgnoreCase(uri.getScheme())) continue;
            String path = uri.getPath();
            if (path == null || path.trim().isEmpty()) continue;
            File selected = new File(path);
            // A file opens its containing folder, and each URI opens a folder separately.
            File target = selected.isDirectory() ? selected : selected.getParentFile();
            FileOps.openFolder(this, target);
        }
    }

    public final void updateMasterPasswordButton(@NonNull MaterialButton button) {
        // The master password preference defaults to false, giving the "set" label.
        boolean enabled = this.archiveReader.prefs.getBoolean("master_password_enabled", false);
        if (enabled) {
            button.setText("修改主密码");
        } else {
            button.setText("设置主密码");
        }
    }

    public final void extractSelected(Set<String> selectedPaths, List<ArchiveEntry> allEntries) {
        PreviewState session = this.getTopSession();
        if (session == null) {
            Toaster.show(0, this, "无法定位压缩包源文件");
            return;
        }
        // Only files with a non-empty normalized path are kept. LinkedHashMap keeps archive order,
        // and a later entry with the same normalized path replaces the earlier value in its
        // original position.
        Map<String, ArchiveEntry> entryMap = new LinkedHashMap<>();
        if (allEntries != null) {
            int i = 0;
            List<ArchiveEntry> list = allEntries;
            int size = list.size();
            while (i < size) {
                Object obj = list.get(i);
                i++;
                ArchiveEntry e = (ArchiveEntry) obj;
                if (e != null && !e.directory) {
                    String normalized = normalizeEntryPath(e.path);
                    if (!normalized.isEmpty()) {
                        entryMap.put(normalized, e);
                    }
                }
            }
        }
        // Selected folders expand to every entry below them
        Set<String> resolvedPaths = new LinkedHashSet<>();
        for (String selected : selectedPaths) {
            String path = normalizeEntryPath(selected);
            if (path.isEmpty()) {
                continue;
            }
            if (entryMap.containsKey(path)) {
                resolvedPaths.add(path);
                continue;
            }
            // The trailing "/" keeps a selected "a/b" from pulling in "a/bc/x". An exact file
            // match above wins before any folder expansion.
            String prefix = path.endsWith("/") ? path : path + "/";
            for (String key : entryMap.keySet()) {
                if (key.startsWith(prefix)) {
                    resolvedPaths.add(key);
                }
            }
        }
        if (resolvedPaths.isEmpty()) {
            Toaster.show(0, this, "未选中文件，请勾选具体文件后重试");
            return;
        }
        boolean hasEncryptTarget = false;

        Iterator<String> encryptIter = resolvedPaths.iterator();
        while (encryptIter.hasNext()) {
            ArchiveEntry entry = entryMap.get(encryptIter.next());
            if (entry != null && entry.encrypted) {
                hasEncryptTarget = true;
                break;
            }
        }

        // The caller's collections are copied, so a retry sees the selection as it was at this
        // moment.
        Set<String> selectionSnapshot = new LinkedHashSet(selectedPaths);
        List<ArchiveEntry> entriesSnapshot = allEntries == null ? null : new ArrayList(allEntries);
        Runnable retryAction = new BackgroundTask2(this, selectionSnapshot, entriesSnapshot, 8);
        // Only a missing session password with at least one encrypted selected file triggers the
        // prompt. Unencrypted selections go straight to the space check.
        if (hasEncryptTarget && TextUtils.isEmpty(session.password)) {
            String token = this.hasMultipleTasks() ? "child_archive" : "current_archive";
            // The retry action holding both snapshots is stored with the session before the
            // password error is raised. The token is "child_archive" when several tasks exist,
            // otherwise "current_archive".
            this.setRetryPending(token, session, null, null, retryAction);
            this.handlePasswordError("PASSWORD_REQUIRED");
            return;
        }

        // Negative entry sizes count as 0, and the sum stops at Long.MAX_VALUE instead of
        // wrapping. For example, with totalBytes = MAX - 10 and an entry of 20, MAX - totalBytes =
        // 10 < 20, so the total becomes MAX.
        long totalBytes = 0L;
        Iterator<String> sizeIter = resolvedPaths.iterator();
        while (sizeIter.hasNext()) {
            ArchiveEntry targetEntry = entryMap.get(sizeIter.next());
            long entryBytes = targetEntry == null ? 0L : Math.max(0L, targetEntry.size);
            if (entryBytes > 0L) {
                if (Long.MAX_VALUE - totalBytes < entryBytes) {
                    totalBytes = Long.MAX_VALUE;
                    break;
                }
                totalBytes += entryBytes;
            }
        }

        long requiredBytes = totalBytes;
        SafFileLoader fileExtractor = new SafFileLoader(this, resolvedPaths, entryMap);
        this.warnMissingDirectory(false);
        // Free space is checked against the summed size before the extraction callback is handed
        // over.
        this.ensureFreeSpace(new ChildArchiveCallback(this, session, fileExtractor, requiredBytes, 1), requiredBytes);
    }

    public final void dispatchEntries(ArrayList<ArchiveEntry2> entries, Uri rootTreeUri, String rootPath, SafDocument rootDocument, String inputPath) {
        ArrayList<ArchiveEntry2> list = entries;

        for (ArchiveEntry2 e : list) {
            if (e == null) continue;
            SafDocument document = e.document;
            // A directory opens itself; a file opens its parent, falling back to the root document
            // and to inputPath when its own parent or path is missing.
            if (e.directory) {
                String pathHint = e.pathHint;
                // A blank path hint is derived relative to inputPath when one is given.
                if ((pathHint == null || pathHint.trim().isEmpty()) && inputPath != null && !inputPath.trim().isEmpty()) {
                    pathHint = Preconditions.relativePath(document, inputPath);
                }
                FileOps.openDocumentFolder(this, rootTreeUri, rootPath, document, pathHint);
            } else {
                SafDocument inputDocument = e.parent;
                if (inputDocument == null) {
                    inputDocument = rootDocument;
                }
                String inputPathValue = e.parentPath();
                inputPathValue = inputPathValue == null || inputPathValue.trim().isEmpty() ? inputPath : inputPathValue;
                FileOps.openDocumentFolder(this, rootTreeUri, rootPath, inputDocument, inputPathValue);
            }
        }
    }

    public final void updateEmptyState(LinearLayout emptyView, RecyclerView listView, @Nullable ImageView refreshBtn) {
        int vaultState = this.archiveReader.vaultState;
        if (refreshBtn != null) {
            boolean ready = this.archiveReader.isVaultReady();
            refreshBtn.setEnabled(ready);
            // The refresh button is disabled and dimmed to 0.45 alpha until the vault is ready.
            refreshBtn.setAlpha(ready ? 1.0f : 0.45f);
        }
        // State 1 shows the loading message and state 4 the unreadable message. Any other state
        // chooses by password count.
        if (vaultState == 1) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            setFirstTwoTexts(emptyView, "密码库加载中", "正在读取已保存密码");
        } else if (vaultState == 4) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            setFirstTwoTexts(emptyView, "密码库暂时无法读取", "为避免覆盖旧数据，请重启后再试");
        } else {
            PasswordVault vault = this.archiveReader;
            int count;
            // The count is read under vaultLock, since the vault's password list is guarded by it.
            synchronized (vault.vaultLock) {
                count = vault.passwords.size();
            }
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                setFirstTwoTexts(emptyView, "暂无保存的密码", "点击右上角 + 添加常用密码");
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Nullable
    public final PreviewState getPreviewPage(@Nullable EntryHolder record) {
        if (record != null && !TextUtils.isEmpty(record.sessionId)) {
            // Newest sessions first
            Iterator<PreviewState> iterator = historyStack.descendingIterator();
            while (iterator.hasNext()) {
                PreviewState session = iterator.next();
                if (session == null) continue;
                if (TextUtils.equals(record.sessionId, session.sessionId)) {
                    return session;
                }
            }
        }
        // With no session id or no match, the top session is used.
        return this.getTopSession();
    }

    public final void loadLocalFile(File entry, EditText pathInput, TextView summary, TextView totalText,
                              TextView countText, TextView sizeText, TextView emptyText,
                              EditText passwordInput, RecyclerView listView, View loading, TextView selectionText,
                              FilePickerAdapter adapter, HashSet<String> selectedPaths, String filterQuery,
                              ActionController actionController, boolean[] selectionMode, TextView[] actionLabels) {
        // On null entry or adapter, no views are touched.
        if (entry == null || adapter == null) return;
        pathInput.setText(entry.getAbsolutePath());
        pathInput.setSelection(pathInput.getText().length());
        updateSelectionLabels(entry, summary, countText, sizeText, adapter, selectedPaths);
        // The adapter lists and query are cleared before the loading state is shown, so old rows
        // are not displayed during the load.
        adapter.setAllFiles(Collections.emptyList());
        adapter.setRecentFiles(Collections.emptyList());
        adapter.setQuery("");
        updateControlsState(true, selectionMode, loading, selectionText, listView, pathInput, passwordInput, emptyText, totalText, countText, sizeText, actionLabels);
        actionController.execute(new PathSource(entry), new PickerLoadCallback(this, adapter, filterQuery, entry, selectionMode, loading, selectionText, listView, pathInput, passwordInput, emptyText, totalText, countText, sizeText, actionLabels, summary, selectedPaths));
    }

    public final void releaseTask(CancellableOperation session) {
        if (session == null) return;
        // The field is cleared only when it still holds this session, so a newer session stored
        // there is kept.
        if (this.archiveSession == session) {
            this.archiveSession = null;
        }
        session.detachThread(Thread.currentThread());
        // Close and toast happen only once the session reports done; otherwise only this thread is
        // detached.
        if (session.isDone()) {
            session.close();
            this.runOnUiThread(new ToastTask(this, 5));
        }
    }

    public final void loadArchiveEntry(SafDocument entry, String pathText, boolean archive, SafDocument archiveHint,
                                 String archivePath, Uri childTreeUri, EditText pathInput, TextView summary,
                                 TextView totalText, TextView countText, TextView sizeText, TextView emptyText,
                                 EditText passwordInput, RecyclerView listView, View loading, TextView selectionText,
                                 FilePickerAdapter adapter, HashSet<String> selectedPaths, String filterQuery,
                                 boolean registerChildSession, ActionController actionController, boolean[] selectionMode,
                                 TextView[] actionLabels, Runnable onAbort) {
        if (entry != null && adapter != null) {
            pathInput.setText(pathText);
            pathInput.setSelection(pathInput.getText().length());
            adapter.setAllFiles(Collections.emptyList());
            adapter.setRecentFiles(Collections.emptyList());
            adapter.setQuery("");
            updateDocumentSelection(entry, pathText, summary, countText, sizeText, adapter, selectedPaths, registerChildSession);
            updateControlsState(true, selectionMode, loading, selectionText, listView, pathInput, passwordInput, emptyText, totalText, countText, sizeText, actionLabels);
            actionController.execute(new ExtractCallbacks(this, entry), new ExtractDoneCallback(this, onAbort, adapter, filterQuery, archiveHint, archivePath, childTreeUri, pathText, selectionMode, loading, selectionText, listView, pathInput, passwordInput, emptyText, totalText, countText, sizeText, actionLabels, archive, entry, summary, selectedPaths, registerChildSession));
        } else if (onAbort != null) {
            onAbort.run();
        }
    }

    public final void replyArchiveMatch(FilePickerAdapter adapter, SafDocument archiveFile, @Nullable String inputPath, @Nullable Uri childTreeUri, @Nullable String currentArchivePath, @Nullable String renameValue) {
        if (adapter == null) {
            return;
        }
        try {
            boolean duplicate = false;
            // Same rule as for local files, using normalized paths; a null input key never
            // matches.
            if (renameValue == null || renameValue.trim().isEmpty()) {
                String inputKey = Preconditions.normalizePath(inputPath);
                String currentKey = Preconditions.normalizePath(currentArchivePath);
                if (inputKey != null && inputKey.equals(currentKey)) {
                    duplicate = true;
                }
            }
            if (duplicate) {
                adapter.setRecentFiles(FileOps.listRecentDocuments(this, archiveFile, inputPath, childTreeUri));
            } else {
                adapter.setRecentFiles(Collections.emptyList());
            }
        } catch (Exception e) {
            adapter.setRecentFiles(Collections.emptyList());
        }
    }

    public final String getRootPath() {
        String rootPath = this.archiveEntry != null ? this.archiveEntry.prefs.getString("root_display_path", null) : null;
        Uri rootUri = this.archiveEntry != null ? this.archiveEntry.getRootTreeUri() : null;
        // Placeholder paths such as /downloads are not shown; derive the path from the tree URI instead
        if (rootPath == null || rootPath.trim().isEmpty() || "/downloads".equalsIgnoreCase(rootPath.trim()) || "/download".equalsIgnoreCase(rootPath.trim())) {
            return Preconditions.displayPath(rootUri);
        }
        return rootPath;
    }

    public final void cachePasswordChecked(String archivePath, String password) {
        // Only an explicit TRUE counts as verified; null or false skips caching.
        if (!Boolean.TRUE.equals(ApkIcons.fingerprintVerified.get())) {
            Log.w("MainActivity", "archive password cache skip unverified fingerprint=" + truncateForLog(archivePath) + " password=" + describeSecretDigest(password));
            return;
        }
        cacheArchivePassword(archivePath, password);
    }

    public final Uri getRootUri() {
        return this.archiveEntry != null ? this.archiveEntry.getRootTreeUri() : null;
    }

    public final void cacheArchivePassword(final String archivePath, final String password) {
        if (archiveReader != null && !TextUtils.isEmpty(archivePath) && !TextUtils.isEmpty(password)) {
            final PasswordVault store = archiveReader;
            // Caching defaults to on when the preference is absent. The write runs on the vault's
            // loadExecutor, off the calling thread.
            if (store.prefs.getBoolean("archive_password_cache_enabled", true)) {
                if (archivePath != null && !archivePath.isEmpty() && password != null && !password.isEmpty()) {
                    store.loadExecutor.execute(new BackgroundTask2(store, archivePath, password, 18));
                }
            }
        }
    }

    /**
     * Returns null when the history is empty.
     */
    public final PreviewState getTopSession() {
        return this.historyStack.peekLast();
    }

    // Password priority: candidate, input field, memory, per-archive cache, default
    public final ApkInfo2 resolveArchivePassword(String fingerprint, String candidate, String fileName) {
        String archiveCached = "";
        if (this.archiveReader != null && fingerprint != null && !fingerprint.isEmpty()) {
            String stored = this.archiveReader.getArchivedPassword(fingerprint);
            if (!TextUtils.isEmpty(stored)) {
                archiveCached = stored;
            }
        }
        // A missing input field or null text counts as an empty password.
        String inputPassword = this.passwordInput != null && this.passwordInput.getText() != null ? this.passwordInput.getText().toString() : "";
        String mem = TextUtils.isEmpty(cachedPassword) ? "" : cachedPassword;
        String defaultPassword = "";
        if (this.archiveReader != null) {
            Account account = this.archiveReader.getDefaultPassword();
            if (account != null && !TextUtils.isEmpty(account.password)) {
                defaultPassword = account.password;
            }
        }
        // Names ending in ".mxa", compared case-insensitively, take this branch. Its source order
        // matches the one below.
        if (fileName != null && fileName.toLowerCase(Locale.ROOT).endsWith(".mxa")) {
            if (!TextUtils.isEmpty(candidate)) {
                return new ApkInfo2(candidate, "candidate", 1);
            }
            if (!TextUtils.isEmpty(inputPassword)) {
                return new ApkInfo2(inputPassword, "input", 1);
            }
            if (!TextUtils.isEmpty(mem)) {
                return new ApkInfo2(mem, "memory", 1);
            }
            if (!TextUtils.isEmpty(archiveCached)) {
                return new ApkInfo2(archiveCached, "archive_cache", 1);
            }
            if (!TextUtils.isEmpty(defaultPassword)) {
                return new ApkInfo2(defaultPassword, "default", 1);
            }
            // When every source is empty, an empty password is returned with source "empty".
            return new ApkInfo2("", "empty", 1);
        }
        if (!TextUtils.isEmpty(candidate)) {
            return new ApkInfo2(candidate, "candidate", 1);
        }
        if (!TextUtils.isEmpty(inputPassword)) {
            return new ApkInfo2(inputPassword, "input", 1);
        }
        if (!TextUtils.isEmpty(mem)) {
            return new ApkInfo2(mem, "memory", 1);
        }
        if (!TextUtils.isEmpty(archiveCached)) {
            return new ApkInfo2(archiveCached, "archive_cache", 1);
        }
        if (!TextUtils.isEmpty(defaultPassword)) {
            return new ApkInfo2(defaultPassword, "default", 1);
        }
        return new ApkInfo2("", "empty", 1);
    }
}
