/*
 * Runs one of several click actions, chosen by an integer kind fixed at construction, on three
 * untyped arguments whose types depend on that kind. Each branch casts its arguments, so a
 * listener built with arguments that do not match its kind throws ClassCastException on click.
 * Kind 0 and the fallback branch handle rows of a file list and of an archive entry list: folders
 * go to a callback, selectable items in multi-select mode toggle their checkbox, and other items
 * open an action menu on MainActivity. The other kinds start archive creation from chosen paths,
 * extract checked entries, open the password dialog, open a result location or copy a path.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public final class ClickActionListener implements android.view.View.OnClickListener {
   /**
    * Values 0 to 5 have their own cases; any other value, negative ones included, takes the
    * archive-entry branch.
    */
   public final int actionKind;
   /**
    * In every branch this is the object that carries out the action: an adapter, the activity or
    * an OpenTargetHelper.
    */
   public final Object primaryArg;
   public final Object secondaryArg;
   public final Object tertiaryArg;

   public ClickActionListener(final Object first, final Object second, final Object third, final int kind) {
      this.actionKind = kind;
      this.primaryArg = first;
      this.secondaryArg = second;
      this.tertiaryArg = third;
   }

   @Override
   public final void onClick(final View clicked) {
      final int action = this.actionKind;
      final Object input0 = this.primaryArg;
      final Object input1 = this.secondaryArg;
      final Object input2 = this.tertiaryArg;
      // The action kind decides what the three stored arguments are
      switch (action) {
         case 0: {
            final FilePickerAdapter adapter = (FilePickerAdapter)input0;
            final File target = (File)input1;
            final FileViewHolder holder = (FileViewHolder)input2;
            // Folders are checked first, so a folder never toggles a checkbox or opens the archive
            // menu, even in multi-select mode.
            if (target.isDirectory()) {
               // When the adapter has no such callback, a folder click does nothing.
               final FileCallback recents = (FileCallback)adapter.savedRecents;
               if (recents != null) {
                  recents.onFilePicked(target);
               }
            } else if (adapter.multiSelect && adapter.isSelectableFile(target)) {
               holder.checkBox.toggle();
            } else {
               // Files that cannot be toggled open the archive action menu, but only when the
               // adapter carries a dispatcher; otherwise the click is ignored.
               final PickerSelectionListener dispatcher = (PickerSelectionListener)adapter.dataSource;
               if (dispatcher != null) {
                  final MainActivity activity = dispatcher.activity;
                  final File file = dispatcher.file;
                  final boolean[] selectedFlags = dispatcher.checked;
                  final FilePickerAdapter[] refreshTarget = dispatcher.items;
                  final TextView hintView = dispatcher.hintView;
                  final FileCheckRunnable checkedTask = dispatcher.fileCheck;
                  final File[] items = dispatcher.files;
                  final EditText editText = dispatcher.input;
                  final TextView statusView = dispatcher.statusView;
                  final TextView labelView = dispatcher.labelView;
                  final TextView extraView = dispatcher.extraView;
                  final HashSet selectedSet = dispatcher.selected;
                  final String[] selectedPaths = dispatcher.paths;
                  final TextView footerView = dispatcher.countView;
                  // Both callbacks are built from the same dispatcher state, so the selection
                  // refresh and the list reload act on the same lists and views.
                  activity.showArchiveActions(target, new SelectionRefresher(activity, selectedFlags, refreshTarget, hintView, checkedTask, 1), new ExtractRunnable(activity, items, editText, statusView, labelView, hintView, extraView, refreshTarget, selectedSet, selectedPaths, footerView, file, checkedTask, 1));
               }
            }

            return;
         }
         case 1: {
            final MainActivity activity = (MainActivity)input0;
            final HashSet paths = (HashSet)input1;
            final GeneralDialog dialog = (GeneralDialog)input2;
            // Only paths that still exist on disk are kept; missing ones are dropped without
            // notice.
            final ArrayList files = new ArrayList<Object>();
            final Iterator pathIterator = paths.iterator();

            while (pathIterator.hasNext()) {
               final File item = new File((String)pathIterator.next());
               if (item.exists()) {
                  files.add(item);
               }
            }

            // When nothing is left, only a toast is shown and the dialog stays open.
            if (files.isEmpty()) {
               Toaster.show(0, activity, "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u6587\u4ef6\u6216\u6587\u4ef6\u5939");
            } else {
               // The sort decides which item comes first and so gives the base name, using
               // SortComparator mode 4.
               Collections.sort(files, new SortComparator(4));
               String baseName = ((File)files.get(0)).getName();
               // File.getName returns an empty string for a root path such as "/", so the name
               // then falls back to "Archive_" followed by the local time in the pattern
               // yyyyMMdd_HHmmss.
               if (baseName == null || baseName.isEmpty()) {
                  final String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                  baseName = "Archive_" + timestamp;
               }

               int fileCount = 0;
               int dirCount = 0;
               final Iterator fileIterator = files.iterator();

               while (fileIterator.hasNext()) {
                  final File item = (File)fileIterator.next();
                  if (item.isDirectory()) {
                     ++dirCount;
                  } else {
                     ++fileCount;
                  }
               }

               // Several items: append how many files and folders are included
               if (files.size() > 1) {
                  // Example: with two files and one folder the name becomes the base name, a
                  // marker, "2" and the file label, then "_", then "1" and the folder label.
                  final StringBuilder suffix = new StringBuilder(baseName);
                  suffix.append("_\u7b49");
                  if (fileCount > 0) {
                     suffix.append(fileCount);
                     suffix.append("\u4e2a\u6587\u4ef6");
                  }

                  // The underscore goes in only when both counts are non-zero; three files and no
                  // folders give only the file part.
                  if (fileCount > 0 && dirCount > 0) {
                     suffix.append("_");
                  }

                  if (dirCount > 0) {
                     suffix.append(dirCount);
                     suffix.append("\u4e2a\u6587\u4ef6\u5939");
                  }

                  baseName = suffix.toString();
               }

               // The URIs are built from the sorted list, so their order matches the one used to
               // pick the name.
               final ArrayList uris = new ArrayList();
               Iterator fileIterator2 = files.iterator();

               while (fileIterator2.hasNext()) {
                  uris.add(Uri.fromFile((File)fileIterator2.next()));
               }

               fileIterator2 = files.iterator();

               // Each folder is passed to ensureAccess itself, while each file passes its parent
               // folder.
               while (fileIterator2.hasNext()) {
                  final File item = (File)fileIterator2.next();
                  if (item != null) {
                     if (item.isDirectory()) {
                        FileOps.ensureAccess(activity, item);
                     } else {
                        FileOps.ensureAccess(activity, item.getParentFile());
                     }
                  }
               }

               // The activity keeps its own copy of the list, while the rename callback holds the
               // original URI list.
               activity.selectedItems = new ArrayList<>(uris);
               activity.showRenameDialog(baseName, new MainActivityCallback(activity, uris, 0));
               // The picker dialog closes only after the rename dialog has been requested.
               dialog.dismiss();
            }

            return;
         }
         case 2: {
            final MainActivity activity = (MainActivity)input0;
            final LinkedHashSet entries = (LinkedHashSet)input1;
            final List rootPaths = (List)input2;
            // An empty selection shows a toast and starts no extraction.
            if (entries.isEmpty()) {
               Toaster.show(0, activity, "\u8bf7\u5148\u52fe\u9009\u8981\u89e3\u538b\u7684\u6587\u4ef6");
            } else {
               activity.extractSelected(entries, rootPaths);
            }

            return;
         }
         case 3: {
            final MainActivity activity = (MainActivity)input0;
            final LinearLayout actionBar = (LinearLayout)input1;
            final RecyclerView listView = (RecyclerView)input2;
            // The password dialog opens only when the archive reader reports it can be read;
            // otherwise a toast is shown instead.
            if (activity.archiveReader.isReadable()) {
               activity.showPasswordDialog(null, null, null, actionBar, listView);
            } else {
               Toaster.show(0, activity, "\u5bc6\u7801\u5e93\u6682\u65f6\u65e0\u6cd5\u8bfb\u53d6\uff0c\u4e0d\u80fd\u4fdd\u5b58");
            }

            return;
         }
         case 4: {
            final OpenTargetHelper helper = (OpenTargetHelper)input0;
            final String secondaryPath = (String)input1;
            final String primaryPath = (String)input2;
            // A null, empty or whitespace-only secondary path counts as absent, and the primary
            // path is opened as a result directory.
            if (secondaryPath != null && !secondaryPath.trim().isEmpty()) {
               // When openSafTargetChooser returns false, the same path is opened directly as a
               // document URI.
               if (!helper.openSafTargetChooser(secondaryPath, primaryPath)) {
                  helper.openDocumentUri(secondaryPath);
               }
            } else {
               helper.openResultDirectory(primaryPath);
            }

            return;
         }
         case 5: {
            final OpenTargetHelper helper = (OpenTargetHelper)input0;
            final String[] clipboardPaths = (String[])input1;
            final DragController dialog = (DragController)input2;
            // Only the first path is copied, so the array must hold at least one element.
            helper.copyToClipboard(clipboardPaths[0]);
            Toaster.show(0, helper.activity, "\u8def\u5f84\u5df2\u590d\u5236");
            ApkInstallUtils.dismissSafely(dialog);
            return;
         }
         default: {
            final FilePickerAdapter adapter = (FilePickerAdapter)input0;
            final ArchiveEntry2 entry = (ArchiveEntry2)input1;
            final PickerViewHolder holder = (PickerViewHolder)input2;
            // Directory entries go to the adapter's result listener, or are ignored when there is
            // none.
            if (entry.isDir) {
               final DialogResultListener listener = (DialogResultListener)adapter.dataSource;
               if (listener != null) {
                  listener.onResult(entry);
               }
            } else if (adapter.dirSelectable && adapter.isSelectable(entry)) {
               holder.checkBox.toggle();
            } else {
               final ChooserCallback dispatcher = (ChooserCallback)adapter.settingsSource;
               if (dispatcher != null) {
                  final MainActivity activity = dispatcher.activity;
                  final PathItem[] items = dispatcher.items;
                  final boolean[] selectedFlags = dispatcher.checked;
                  final FilePickerAdapter[] refreshTarget = dispatcher.holders;
                  final TextView labelView = dispatcher.label;
                  final ShowMessageRunnable adapter1 = dispatcher.adapter;
                  final HashSet selectedSet = dispatcher.selected;
                  final PasswordTask listener = dispatcher.listener;
                  final DocumentFile currentEntry = entry.source;
                  final String outName = entry.customName;
                  // The archive to extract from is the entry's own rootSource when set, otherwise
                  // the first item's file, so items must be non-empty in that case.
                  DocumentFile archiveFile;
                  if (entry.rootSource != null) {
                     archiveFile = entry.rootSource;
                  } else {
                     archiveFile = items[0].file;
                  }

                  String outputName;
                  // A non-blank custom name is used as it is; otherwise the name comes from
                  // MainActivity.joinPath applied to the first item's path and the entry name.
                  if (outName != null && !outName.trim().isEmpty()) {
                     outputName = outName;
                  } else {
                     outputName = MainActivity.joinPath(items[0].path, entry.name);
                  }

                  // The click and dismiss listeners share the dispatcher's flags, adapter and
                  // selection set.
                  activity.showExtractMenu(currentEntry, archiveFile, outputName, new ChooserClickListener(activity, selectedFlags, refreshTarget, labelView, adapter1, 1), new ChooserDismissListener(selectedSet, listener, adapter1, 1));
               }
            }

            return;
         }
      }
   }
}
