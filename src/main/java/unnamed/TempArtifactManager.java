/*
 * Tracks temporary files and directories by owner string and deletes them later. track and
 * getArtifactDir add entries to a path-keyed map guarded by lock. Each change calls scheduleSave,
 * which queues a delayed DispatchRunnable on a single-thread scheduler, and the constructor
 * reloads entries from temp_artifacts.json. releaseByOwner and pruneStale remove entries under the
 * lock, delete files outside it, and then write the registry at once through cancelPendingSave. A
 * per-thread owner string makes getCurrentTempDir and createTempDirectory put new directories
 * inside that owner's tracked folder.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.AtomicFile;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TempArtifactManager {
    /**
     * Set only by initInstance. It is volatile so the double-checked locking there hands other
     * threads a fully built manager.
     */
    public static volatile TempArtifactManager instance;
    /**
     * cleanupPrefixedFiles deletes any direct child of a temp root whose name starts with one of
     * these, whether or not it is tracked.
     */
    public static final String[] APP_TEMP_PREFIXES = {"preview_materialized_", "nested_preview_", "preview_src_", "mixia_preview_", "mixia_single_", "mixia_preview_embedded_", "mixia_single_embedded_", "mixia_split_preview_", "mixia_split_single_", "mixia_zip_preview_", "mixia_zip_single_", "mixia_rar_preview_", "p7zip_rar_", "temp_archive_", "temp_out_", "temp_split_", "temp_restore_", "temp_embedded_", "temp_disguised_restore_", "temp_migrate_"};
    /**
     * cleanupPrefixedFiles empties these folders under each temp root but keeps the folders
     * themselves.
     */
    public static final String[] STAGING_DIR_NAMES = {"mixia_stage_extract", "mixia_stage_compress"};
    /**
     * The task last queued by scheduleSave, or null. Each scheduleSave replaces it, and
     * cancelPendingSave cancels it and clears it.
     */
    public Object scheduledSave;
    public final Object lock;
    /**
     * In the Context constructor this is a LinkedHashMap from absolute path to TempArtifact, so
     * each path appears at most once and insertion order is kept.
     */
    public final Serializable trackedArtifacts;
    /**
     * ThreadLocal holding the calling thread's owner string, which getCurrentTempDir reads.
     */
    public final Object threadLocalDir;
    public Object scheduler;
    public final Object context;
    public final Object registryFile;
    /**
     * scheduleSave sets this, and cancelPendingSave clears it.
     */
    public boolean dirty;
    /**
     * Owners tracked since this manager was made, guarded by lock. pruneStale keeps their entries.
     */
    public final Set currentRunOwners = new LinkedHashSet();

    public TempArtifactManager(Context context) {
        this.lock = new Object();
        this.trackedArtifacts = new LinkedHashMap();
        this.threadLocalDir = new ThreadLocal();
        // A single thread runs the delayed tasks from scheduleSave, so they never run at the same
        // time.
        this.scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory2(3));
        // Only the application context is kept, so the manager does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        this.registryFile = new AtomicFile(new File(((Context) this.context).getFilesDir(), "temp_artifacts.json"));
        synchronized (this.lock) {
            ((LinkedHashMap) this.trackedArtifacts).clear();
            if (((AtomicFile) this.registryFile).getBaseFile().exists()) {
                try {
                    // Records missing a path or owner are skipped. A missing recursive defaults to
                    // false, and a missing createdAt defaults to the load time. Any read or parse
                    // failure clears the map and deletes the registry, so a corrupt file is
                    // discarded instead of being read again next time.
                    byte[] fileBytes = ((AtomicFile) this.registryFile).readFully();
                    String json = new String(fileBytes, StandardCharsets.UTF_8);
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject record = array.optJSONObject(i);
                        if (record != null) {
                            String path = record.optString("path", null);
                            String owner = record.optString("owner", null);
                            if (path != null && owner != null) {
                                ((LinkedHashMap) this.trackedArtifacts).put(path, new TempArtifact(path, owner, record.optBoolean("recursive", false), record.optLong("createdAt", System.currentTimeMillis())));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.w("TempArtifactManager", "Failed to load tracked temp artifacts: " + e.getMessage(), e);
                    ((LinkedHashMap) this.trackedArtifacts).clear();
                    ((AtomicFile) this.registryFile).getBaseFile().delete();
                }
            }
        }
    }

    // The same fields also hold an executor, a callback, an asset name, an output file
    // and the version bytes picked for the running API level.
    public TempArtifactManager(AssetManager assetManager, Executor executor, Object callback, String assetName, File outputFile) {
        this.dirty = false;
        this.context = executor;
        this.registryFile = callback;
        this.threadLocalDir = assetName;
        this.trackedArtifacts = outputFile;
        int sdk = Build.VERSION.SDK_INT;
        byte[] versionBytes = null;
        // Only API levels 24 through 33 get version bytes. Any other level leaves lock null.
        if (sdk >= 24 && sdk <= 33) {
            switch (sdk) {
                case 24:
                case 25:
                    versionBytes = VersionBytes.FOR_API_24;
                    break;
                case 26:
                    versionBytes = VersionBytes.FOR_API_26;
                    break;
                case 27:
                    versionBytes = VersionBytes.FOR_API_27;
                    break;
                case 28:
                case 29:
                case 30:
                    versionBytes = VersionBytes.FOR_API_28;
                    break;
                case 31:
                case 32:
                case 33:
                    versionBytes = VersionBytes.FOR_API_31;
                    break;
                default:
                    break;
            }
        }
        this.lock = versionBytes;
    }

    /**
     * Works on a snapshot list rather than the live map, so callers can copy it under the lock and
     * write outside it. A record that fails to serialize is skipped and the rest are still
     * written. If writing fails, failWrite discards the partial new file and the previous registry
     * stays in place.
     */
    public void persistRegistry(ArrayList list) {
        AtomicFile atomicFile = (AtomicFile) this.registryFile;
        JSONArray array = new JSONArray();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            TempArtifact tempArtifact = (TempArtifact) it.next();
            JSONObject record = new JSONObject();
            try {
                record.put("path", tempArtifact.path);
                record.put("owner", tempArtifact.owner);
                record.put("recursive", tempArtifact.recursive);
                record.put("createdAt", tempArtifact.createdAt);
            } catch (Exception e) {
                Log.w("TempArtifactManager", "Failed to serialize temp artifact record: " + tempArtifact.path, e);
                continue;
            }
            array.put(record);
        }
        FileOutputStream stream = null;
        try {
            stream = atomicFile.startWrite();
            stream.write(array.toString().getBytes(StandardCharsets.UTF_8));
            stream.flush();
            atomicFile.finishWrite(stream);
        } catch (Exception e2) {
            StringUtils.logWithMessage(e2, new StringBuilder("Failed to persist temp artifact registry: "), "TempArtifactManager", e2);
            if (stream != null) {
                atomicFile.failWrite(stream);
            }
        }
    }

    /**
     * Expects the second constructor, where the context field holds the Executor that runs the
     * UiUpdateTask.
     */
    public void postEvent(int code, Serializable payload) {
        ((Executor) this.context).execute(new UiUpdateTask(this, code, payload, 1));
    }

    public static void initInstance(Context context) {
        // The unlocked read skips the lock once the instance exists. The check repeated under the
        // lock keeps two racing threads from both building a manager.
        if (instance == null) {
            synchronized (TempArtifactManager.class) {
                if (instance == null) {
                    instance = new TempArtifactManager(context);
                }
            }
        }
    }

    /**
     * Makes two passes over getTempRoots. The first empties the staging folders; the second
     * deletes every top-level entry with an app prefix. Null roots are skipped, and the tracked
     * map and the registry are left as they are.
     */
    public void cleanupPrefixedFiles() {
        Iterator it = getTempRoots().iterator();
        while (it.hasNext()) {
            File file = (File) it.next();
            if (file != null) {
                for (String stagingName : STAGING_DIR_NAMES) {
                    File[] children = new File(file, stagingName).listFiles();
                    if (children != null) {
                        for (File file2 : children) {
                            deleteRecursively(file2);
                        }
                    }
                }
            }
        }
        Iterator it2 = getTempRoots().iterator();
        while (it2.hasNext()) {
            File file3 = (File) it2.next();
            if (file3 != null) {
                File[] children = file3.listFiles();
                if (children != null) {
                    for (File file4 : children) {
                        String name = file4.getName();
                        if (name != null) {
                            for (String prefix : APP_TEMP_PREFIXES) {
                                if (name.startsWith(prefix)) {
                                    deleteRecursively(file4);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Blank or null owners do nothing. Matching entries are removed under the lock, but their
     * files are deleted outside it so slow disk work does not block track. Example: an owner with
     * two tracked paths loses both entries, both paths are deleted, and cancelPendingSave then
     * replaces the 500 ms delayed task with an immediate write.
     */
    public void releaseByOwner(String owner) {
        if (owner == null || owner.trim().isEmpty()) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        synchronized (this.lock) {
            Iterator it = ((LinkedHashMap) this.trackedArtifacts).values().iterator();
            while (it.hasNext()) {
                TempArtifact tempArtifact = (TempArtifact) it.next();
                if (owner.equals(tempArtifact.owner)) {
                    arrayList.add(tempArtifact);
                    it.remove();
                }
            }
            if (!arrayList.isEmpty()) {
                scheduleSave();
            }
        }
        deleteArtifacts(arrayList);
        if (arrayList.isEmpty()) {
            return;
        }
        cancelPendingSave();
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. A failed delete is ignored.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File file2 : children) {
                    deleteRecursively(file2);
                }
            }
        }
        file.delete();
    }

    /**
     * Entries whose path no longer exists are dropped and nothing is deleted for them. Entries
     * whose owner has not been tracked since this manager was built are removed and their files
     * deleted. Example: an entry loaded from the registry for owner x, whose directory still
     * exists, is deleted unless track was called with x in this run.
     */
    public void pruneStale() {
        Set activeOwners = this.currentRunOwners;
        ArrayList arrayList = new ArrayList();
        synchronized (this.lock) {
            Iterator it = ((LinkedHashMap) this.trackedArtifacts).values().iterator();
            while (it.hasNext()) {
                TempArtifact tempArtifact = (TempArtifact) it.next();
                if (!new File(tempArtifact.path).exists()) {
                    it.remove();
                } else if (!activeOwners.contains(tempArtifact.owner)) {
                    arrayList.add(tempArtifact);
                    it.remove();
                }
            }
            if (!arrayList.isEmpty()) {
                scheduleSave();
            }
        }
        deleteArtifacts(arrayList);
        if (arrayList.isEmpty()) {
            return;
        }
        cancelPendingSave();
    }

    /**
     * Every listed path is deleted recursively, whatever its recursive flag says. The list is
     * first sorted in place with SortComparator(18).
     */
    public static void deleteArtifacts(ArrayList list) {
        if (list.isEmpty()) {
            return;
        }
        Collections.sort(list, new SortComparator(18));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            deleteRecursively(new File(((TempArtifact) it.next()).path));
        }
    }

    /**
     * The name is the prefix plus the current millis. On a collision it retries with a fresh
     * timestamp and the suffix _1, _2, and so on. Example: prefix x_ at time 1000 tries x_1000,
     * then x_1000_1 if that exists. An empty prefix becomes mixia_temp_. The method throws when no
     * base directory resolves or when mkdirs fails.
     */
    public File createTempDirectory(String prefix) throws Exception {
        File currentTempDir = getCurrentTempDir();
        if (currentTempDir == null) {
            throw new Exception("Unable to create temporary directory");
        }
        if (prefix.isEmpty()) {
            prefix = "mixia_temp_";
        }
        File file = new File(currentTempDir, StringUtils2.newBuilder(prefix).append(System.currentTimeMillis()).toString());
        int i = 0;
        while (file.exists()) {
            i++;
            file = new File(currentTempDir, StringUtils2.newBuilder(prefix).append(System.currentTimeMillis()).append("_").append(i).toString());
        }
        if (file.mkdirs()) {
            return file;
        }
        throw new Exception("Unable to create temporary directory");
    }

    /**
     * Creates cacheDir/mixia_temp_artifacts/<subdirectory> and tracks it as recursive, with the
     * name itself as owner, so releaseByOwner with that name deletes it. It returns null for a
     * blank name or a directory that cannot be made. Each call tracks the folder again, refreshing
     * createdAt and scheduling a save.
     */
    public File getArtifactDir(String subdirectory) {
        if (subdirectory == null || subdirectory.trim().isEmpty()) {
            return null;
        }
        File file = new File(((Context) this.context).getCacheDir(), "mixia_temp_artifacts");
        if (!file.exists() && !file.mkdirs()) {
            return null;
        }
        File file2 = new File(file, subdirectory);
        if (!file2.exists() && !file2.mkdirs()) {
            return null;
        }
        track(file2, subdirectory, true);
        return file2;
    }

    /**
     * Without an owner on this thread, the shared cache directory is returned untracked. With an
     * owner, every call goes through getArtifactDir.
     */
    public File getCurrentTempDir() {
        String owner = (String) ((ThreadLocal) this.threadLocalDir).get();
        if (owner != null && !owner.trim().isEmpty()) {
            return getArtifactDir(owner);
        }
        return ((Context) this.context).getCacheDir();
    }

    public FileInputStream openAssetStream(AssetManager assetManager, String assetName) throws IOException {
        try {
            // openFd works only for assets stored uncompressed. A FileNotFoundException about a
            // compressed asset gives null; any other is rethrown.
            return assetManager.openFd(assetName).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            if (message == null || !message.contains("compressed")) {
                throw e;
            }
            return null;
        }
    }

    /**
     * Entries are keyed by canonical path so two spellings of one file share an entry, falling
     * back to the absolute path if canonicalizing fails. Tracking the same path again replaces its
     * owner and createdAt. Recording the owner in currentRunOwners keeps pruneStale from deleting
     * it.
     */
    public void track(File file, String owner, boolean recursive) {
        File file2;
        if (owner == null || owner.trim().isEmpty() || file == null) {
            return;
        }
        try {
            file2 = file.getCanonicalFile();
        } catch (Exception e) {
            file2 = file.getAbsoluteFile();
        }
        if (file2 == null) {
            return;
        }
        synchronized (this.lock) {
            ((LinkedHashMap) this.trackedArtifacts).put(file2.getAbsolutePath(), new TempArtifact(file2.getAbsolutePath(), owner, recursive, System.currentTimeMillis()));
            this.currentRunOwners.add(owner);
            scheduleSave();
        }
    }

    /**
     * Cancels the pending task without interrupting one that is already running. It then copies
     * the map under the lock and writes it on the calling thread.
     */
    public void cancelPendingSave() {
        ArrayList arrayList;
        synchronized (this.lock) {
            Future future = (ScheduledFuture) this.scheduledSave;
            if (future != null) {
                future.cancel(false);
                this.scheduledSave = null;
            }
            this.dirty = false;
            arrayList = new ArrayList(((LinkedHashMap) this.trackedArtifacts).values());
        }
        persistRegistry(arrayList);
    }

    /**
     * Entries can be null, and the external files directory can show up again in the
     * getExternalFilesDirs array. Callers skip the nulls and simply scan duplicates twice.
     */
    public ArrayList getTempRoots() {
        Context context = (Context) this.context;
        ArrayList arrayList = new ArrayList();
        arrayList.add(context.getCacheDir());
        arrayList.add(context.getFilesDir());
        arrayList.add(context.getExternalFilesDir(null));
        arrayList.add(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        File[] externalFilesDirs = context.getExternalFilesDirs(null);
        if (externalFilesDirs != null) {
            arrayList.addAll(Arrays.asList(externalFilesDirs));
        }
        return arrayList;
    }

    /**
     * Reads and replaces scheduledSave, so it is called with lock held, as every caller shown
     * does. Each call cancels the pending task and restarts the 500 ms delay, so a burst of
     * changes leads to a single run 500 ms after the last one.
     */
    public void scheduleSave() {
        this.dirty = true;
        Future future = (ScheduledFuture) this.scheduledSave;
        if (future != null) {
            future.cancel(false);
        }
        this.scheduledSave = ((ScheduledExecutorService) this.scheduler).schedule(new DispatchRunnable(20, this), 500L, TimeUnit.MILLISECONDS);
    }
}
