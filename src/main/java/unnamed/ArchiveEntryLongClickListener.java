/*
 * Offers a preview action when an archive entry is long-pressed, and builds a NestedPreviewRequest
 * for it from the archive listing of the activity's top session. The code gathers the
 * non-directory siblings that share the entry's parent path. It uses ArchiveVolumeUtils to decide
 * whether the entry belongs to a multi-volume set. If so, it picks which volume to open and where
 * that volume's encrypted flag comes from; if not, it falls back to a single-entry request. The
 * resulting request goes to a one-item dialog through DialogActionListener.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evbevan.mixia.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the adapter and the entry it was bound to, so a long press can reach the activity through
 * the adapter's entryListener.
 */
public final class ArchiveEntryLongClickListener implements View.OnLongClickListener {

    public final ArchiveEntry entry;
    public final EntryAdapter host;

    public ArchiveEntryLongClickListener(EntryAdapter entryAdapter, ArchiveEntry archiveEntry) {
        this.host = entryAdapter;
        this.entry = archiveEntry;
    }

    @Override
    public final boolean onLongClick(View view) {
        EntryAdapter entryAdapter = this.host;
        ArchiveOpenResultHandler archiveOpenResultHandler = entryAdapter.entryListener;
        // With no listener, or for a directory, the method returns false, so the press is not
        // consumed.
        if (archiveOpenResultHandler == null) {
            return false;
        }
        MainActivity mainActivity = archiveOpenResultHandler.activity;
        ArchiveEntry archiveEntry = this.entry;
        if (archiveEntry.directory) {
            return false;
        }
        PreviewState topSession = mainActivity.getTopSession();
        NestedPreviewRequest nestedPreviewRequest = null;
        if (topSession != null && topSession.listing != null && !archiveEntry.directory) {
            String strNormalizeEntryPath = MainActivity.normalizeEntryPath(archiveEntry.path);
            if (!strNormalizeEntryPath.isEmpty()) {
                String strLastPathSegment = MainActivity.lastPathSegment(strNormalizeEntryPath);
                String strParentPath = MainActivity.parentPath(strNormalizeEntryPath);
                // Collects the normalized paths of every non-directory sibling whose parent path
                // equals the clicked entry's parent. This includes the clicked entry itself when
                // the listing contains it.
                ArrayList arrayList = new ArrayList();
                List list = (List) topSession.listing.entries;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ArchiveEntry sibling = (ArchiveEntry) it.next();
                        if (sibling != null && !sibling.directory) {
                            String strNormalizeEntryPath2 = MainActivity.normalizeEntryPath(sibling.path);
                            if (!strNormalizeEntryPath2.isEmpty() && TextUtils.equals(MainActivity.parentPath(strNormalizeEntryPath2), strParentPath)) {
                                arrayList.add(strNormalizeEntryPath2);
                            }
                        }
                    }
                }
                // Stays 0 when the name is empty or unrecognized. Any non-zero type sends control
                // into the multi-volume branch below.
                int archiveType = 0;
                if (!TextUtils.isEmpty(strLastPathSegment)) {
                    archiveType = ArchiveVolumeUtils.getArchiveType(strLastPathSegment);
                    // An unrecognized name can still be promoted by its siblings. If the
                    // lowercased name ends in .zip or .rar, its trimmed base is compared with each
                    // sibling, and the first sibling that is a volume of that base and is itself
                    // of the matching type (2 or 4) sets archiveType.
                    if (archiveType == 0) {
                        String lowerCase = strLastPathSegment.toLowerCase(Locale.ROOT);
                        if (lowerCase.endsWith(".zip")) {
                            String strB = StringUtils2.dropLast(4, 0, lowerCase);
                            Iterator it2 = arrayList.iterator();
                            while (it2.hasNext()) {
                                String volumeName = MainActivity.lastPathSegment((String) it2.next());
                                if (ArchiveVolumeUtils.isVolumeOf(2, volumeName, strB) && ArchiveVolumeUtils.getArchiveType(volumeName) == 2) {
                                    archiveType = 2;
                                    break;
                                }
                            }
                        }
                        if (lowerCase.endsWith(".rar") && ArchiveVolumeUtils.getArchiveType(strLastPathSegment) != 3) {
                            String strB2 = StringUtils2.dropLast(4, 0, lowerCase);
                            Iterator it3 = arrayList.iterator();
                            while (it3.hasNext()) {
                                String volumeName2 = MainActivity.lastPathSegment((String) it3.next());
                                if (ArchiveVolumeUtils.isVolumeOf(4, volumeName2, strB2) && ArchiveVolumeUtils.getArchiveType(volumeName2) == 4) {
                                    archiveType = 4;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Only sets of two or more matching volumes become a multi-volume request; a
                // single match falls through to the single-entry request below.
                if (archiveType != 0) {
                    String baseName = (strLastPathSegment == null || archiveType == 0) ? null : ArchiveVolumeUtils.getBaseName(archiveType, strLastPathSegment);
                    if (!TextUtils.isEmpty(baseName)) {
                        ArrayList arrayList2 = new ArrayList();
                        Iterator it4 = arrayList.iterator();
                        while (it4.hasNext()) {
                            String volumePath = (String) it4.next();
                            if (ArchiveVolumeUtils.isVolumeOf(archiveType, MainActivity.lastPathSegment(volumePath), baseName)) {
                                arrayList2.add(volumePath);
                            }
                        }
                        // The comparator fixes the order of the volumes, so which path ends up at
                        // index 0, the fallback open path, depends on it.
                        Collections.sort(arrayList2, new ComparatorByKey(mainActivity, archiveType, 1));
                        if (arrayList2.size() >= 2) {
                            String openPath = null;
                            if (!arrayList2.isEmpty()) {
                                // For type 4, the first volume in sorted order whose own name is
                                // recognized as type 4 is preferred over index 0.
                                if (archiveType == 4) {
                                    Iterator it5 = arrayList2.iterator();
                                    while (true) {
                                        if (!it5.hasNext()) {
                                            break;
                                        }
                                        String candidate = (String) it5.next();
                                        if (ArchiveVolumeUtils.getArchiveType(MainActivity.lastPathSegment(candidate)) == 4) {
                                            openPath = candidate;
                                            break;
                                        }
                                    }
                                }
                                // Fall back to the first volume when no primary RAR volume was found
                                if (openPath == null) {
                                    openPath = (String) arrayList2.get(0);
                                }
                            }
                            if (!TextUtils.isEmpty(openPath)) {
                                ArchiveListing listing = topSession.listing;
                                boolean encrypted = false;
                                // The encrypted flag comes from the listing entry whose normalized
                                // path matches openPath, which may not be the entry that was
                                // pressed. If no entry matches, the flag stays false.
                                if (listing != null && ((List) listing.entries) != null && !TextUtils.isEmpty(openPath)) {
                                    String strNormalizeEntryPath3 = MainActivity.normalizeEntryPath(openPath);
                                    Iterator it6 = ((List) topSession.listing.entries).iterator();
                                    while (true) {
                                        if (!it6.hasNext()) {
                                            break;
                                        }
                                        ArchiveEntry volumeEntry = (ArchiveEntry) it6.next();
                                        if (volumeEntry != null && TextUtils.equals(strNormalizeEntryPath3, MainActivity.normalizeEntryPath(volumeEntry.path))) {
                                            encrypted = volumeEntry.encrypted;
                                            break;
                                        }
                                    }
                                }
                                nestedPreviewRequest = new NestedPreviewRequest(arrayList2, openPath, strLastPathSegment, encrypted);
                            }
                        }
                    }
                }
                // Used when the type stays 0, no base name is found, fewer than two volumes match,
                // or openPath is empty. The request then lists only the clicked entry and carries
                // that entry's own encrypted flag.
                if (nestedPreviewRequest == null) {
                    nestedPreviewRequest = new NestedPreviewRequest(Collections.singletonList(strNormalizeEntryPath), strNormalizeEntryPath, strLastPathSegment, archiveEntry.encrypted);
                }
            }
        }
        // Null only when there is no top session or listing, or when the normalized path is empty;
        // a toast is shown instead of the dialog.
        if (nestedPreviewRequest == null) {
            Toaster.showToast(0, mainActivity, "当前文件无法预览");
        } else {
            // Logs digests of the entry and display names, not the names themselves, along with
            // the number of volumes in the request.
            Log.e("MainActivity", "preview route=archive-entry-long-click entry=" + MainActivity.describeTextDigest(nestedPreviewRequest.entryName) + " display=" + MainActivity.describeTextDigest(nestedPreviewRequest.displayName) + " count=" + ((List) nestedPreviewRequest.entries).size());
            DialogBuilder dialogBuilder = new DialogBuilder(mainActivity);
            dialogBuilder.title = "文件操作";
            // The single item hands the request to DialogActionListener with mode 3. The negative
            // button has no listener, so it only dismisses the dialog.
            dialogBuilder.setItems(new String[]{"预览"}, new DialogActionListener(mainActivity, nestedPreviewRequest, 3));
            dialogBuilder.negativeText = "取消";
            dialogBuilder.negativeListener = null;
            dialogBuilder.show();
        }
        // From here on the press is always consumed, even when only the toast was shown.
        return true;
    }
}
