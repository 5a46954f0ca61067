/*
 * Gathers apps that can open a folder or receive a file, for display in a chooser list.
 * loadEntries queries the package manager with several view intents for the folder and keeps the
 * activities that isFileManagerLike accepts, merging each into an insertion-ordered map through
 * putBetterCandidate. The helper then adds cloud upload targets, known file managers and launcher
 * storage apps to the same map. The map's values are returned with the title in a LoadResult.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class FolderDialogLoader implements FolderLoader {
   public final OpenTargetHelper helper;
   public final File folder;
   public final String title;
   public final boolean includeFile;
   public final File file;

   public FolderDialogLoader(OpenTargetHelper helper, File folder, String title, boolean includeFile, File file) {
      this.helper = helper;
      this.folder = folder;
      this.title = title;
      this.includeFile = includeFile;
      this.file = file;
   }

   @Override
   public final LoadResult loadEntries() {
      // Timing checkpoints; the values are not used
      SystemClock.elapsedRealtime();
      LinkedHashMap results = new LinkedHashMap();
      SystemClock.elapsedRealtime();

      OpenTargetHelper helper = this.helper;
      File folder = this.folder;
      String title = this.title;
      int index = 0;
      // A null or missing folder skips only the intent queries; every later source is still added.
      if (folder != null && folder.exists()) {
         PackageManager pm = helper.activity.getPackageManager();
         ArrayList queryIntents = new ArrayList();
         // Content-URI intents come first when a content URI can be built, then file-scheme
         // intents, each with several directory MIME types. The same app can therefore match more
         // than once, and every match goes through putBetterCandidate with the same map.
         Uri uri = helper.buildContentUri(folder);
         if (uri != null) {
            queryIntents.add(OpenTargetHelper.buildViewIntent(uri, "resource/folder"));
            queryIntents.add(OpenTargetHelper.buildViewIntent(uri, "inode/directory"));
            queryIntents.add(OpenTargetHelper.buildViewIntent(uri, "vnd.android.document/directory"));
         }

         Uri directUri = Uri.fromFile(folder);
         queryIntents.add(OpenTargetHelper.buildViewIntent(directUri, "resource/folder"));
         queryIntents.add(OpenTargetHelper.buildViewIntent(directUri, "inode/directory"));
         for (Object obj : queryIntents) {
            Intent intent = (Intent) obj;
            // When resolving one intent fails, the path, URI and MIME type are logged and the loop
            // moves on to the next intent.
            try {
               for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                  if (helper.isFileManagerLike(pm, info)) {
                     Intent target = OpenTargetHelper.toTargetIntent(intent, info);
                     FolderEntry entry = helper.buildCandidate(pm, info, target, 1, 30);
                     OpenTargetHelper.putBetterCandidate(results, entry);
                  }
               }
            } catch (Exception e) {
               Log.w("ProgressDialogManager",
                     StringUtils2.builderOf("Query folder intent failed. path=").append(title).append(" uri=").append(intent.getData())
                     .append(" type=").append(intent.getType()).toString(), e);
            }
         }
      }

      SystemClock.elapsedRealtime();

      SystemClock.elapsedRealtime();

      boolean includeFile = this.includeFile;
      // Upload targets are added only when includeFile is set and a content URI can be built for
      // the file.
      if (includeFile) {
         File file = this.file;
         Uri fileUri = helper.buildContentUri(file);
         if (fileUri != null) {
            helper.addCloudUploadTargets(results, fileUri, file.getAbsolutePath());
         }
      }

      SystemClock.elapsedRealtime();

      SystemClock.elapsedRealtime();

      helper.addKnownFileManagers(results);
      helper.addLauncherStorageApps(results, includeFile);

      SystemClock.elapsedRealtime();

      // The list follows the map's insertion order: keys inserted earlier come first, and
      // replacing the value of an existing key keeps its position.
      ArrayList list = new ArrayList(results.values());
      list.size();
      int count = list.size();
      while (index < count) {
         Object item = list.get(index);
         index++;
      }

      SystemClock.elapsedRealtime();
      return new LoadResult(list, title, null, 19);
   }
}
