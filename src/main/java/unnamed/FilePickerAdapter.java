/*
 * Backs a RecyclerView picker that lists either local File objects (mode 0) or ArchiveEntry2
 * entries (mode 1), chosen by the constructor. Callers hand the full list to setAllFiles and
 * recent items to setRecentFiles. Each change to the query, sort order or full list rebuilds
 * visibleFiles by filtering and sorting allFiles, then redraws. While no search is active,
 * relative paths are off and recents exist, rows run as a header, the recent rows, a second
 * header, then the visible rows, and getItemCount, getItemViewType and onBindViewHolder must all
 * agree on that layout. Selection lives in the caller-owned selectedPaths set of path strings,
 * which selectAll and clearSelection change and the bind code reads; selectionListener runs after
 * those bulk changes.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Both modes share every field. The mode switch in each method decides which element type the
 * lists hold, and the casts in that branch throw ClassCastException if a list holds the other
 * type.
 */
public final class FilePickerAdapter extends ArchiveItem {
    /**
     * Header rows use type 1 and all other rows type 0; onCreateViewHolder inflates a different
     * layout for each.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_SECTION_HEADER = 1;
    // 0 lists File items, 1 lists ArchiveEntry2 items
    public final int mode;
    /**
     * Caller-owned set of selected path strings: absolute File paths in mode 0, ArchiveEntry2.path
     * in mode 1. The field is final and the set is changed in place, never replaced, so its owner
     * sees every change directly.
     */
    public final HashSet selectedPaths;
    public final Object dataSource;
    public final Object settingsSource;
    /**
     * Run after selectAll and clearSelection change the set; a null listener is skipped.
     */
    public final Runnable selectionListener;
    /**
     * Trimmed and non-null whenever it is set through setQuery. An empty query shows the whole
     * list and allows the recent section to appear.
     */
    public String query = "";
    /**
     * Non-null whenever it is set through setSortOrder, which falls back to the default order on
     * null.
     */
    public SortOption sortOrder = SortOption.defaultOrder();
    public boolean multiSelect;
    public boolean dirSelectable;
    /**
     * When true, the info line of every item row shows a location instead of size and date. The
     * recent section is also hidden.
     */
    public boolean showRelativePath;
    /**
     * Filtered, sorted subset of allFiles, rebuilt from scratch by filterFileList or
     * filterItemList. Bound positions index into it after the recent block is subtracted.
     */
    public final ArrayList visibleFiles = new ArrayList();
    /**
     * Full unfiltered list as last passed to setAllFiles. getSelectedItems reads this rather than
     * visibleFiles, so selections hidden by a search are still returned.
     */
    public final ArrayList allFiles = new ArrayList();
    public Object extra;
    /**
     * In mode 1 this is an ArrayList of ArchiveEntry2 that selectAll and clearSelection keep in
     * step with selected recent entries, and getSelectedItems reads it as a third source. Mode 0
     * stores whatever the caller passed.
     */
    public final Object savedRecents;
    /**
     * Mode 0 binding casts this to File to compute relative paths; the mode 1 constructor stores
     * componentHolder here instead.
     */
    public Object currentDir;
    /**
     * Shown above the main list, neither filtered nor sorted, and only while isRecentVisible or
     * isRecentItemsVisible returns true.
     */
    public final ArrayList recentFiles = new ArrayList();
    /** The task that reloads the list this adapter shows, set by its owner. */
    public Object refreshTask;
    /** Told when a file entry (not a folder) is chosen in mode 1; set by the owner of the list. */
    public ResultListener onFileChosen;
    public ResultListener openListener;
    /** Opens a chosen archive entry in mode 1; set by the owner of the list. */
    public ArchiveEntryCallback archiveOpener;

    /**
     * Mode 0 constructor. The caller supplies savedRecents and multiSelect, and the selectedPaths
     * set is kept as given, not copied.
     */
    public FilePickerAdapter(HashSet selectedPaths, Object savedRecents, Object dataSource, Object settingsSource,
                      Runnable selectionListener, boolean dirSelectable, boolean multiSelect) {
        this.mode = 0;
        this.selectedPaths = selectedPaths;
        this.savedRecents = savedRecents;
        this.dataSource = dataSource;
        this.settingsSource = settingsSource;
        this.selectionListener = selectionListener;
        this.dirSelectable = dirSelectable;
        this.multiSelect = multiSelect;
    }

    /**
     * Mode 1 constructor. multiSelect starts false, so isSelectable admits only non-folder entries
     * until multiSelect is changed, while checkboxes appear only when dirSelectable is true.
     * savedRecents starts as a new, empty list owned by this adapter.
     */
    public FilePickerAdapter(HashSet selectedPaths, Object dataSource, Object settingsSource,
                      Object componentHolder,
                      Runnable selectionListener, boolean dirSelectable) {
        this.mode = 1;
        this.selectedPaths = selectedPaths;
        this.dataSource = dataSource;
        this.settingsSource = settingsSource;
        this.currentDir = componentHolder;
        this.savedRecents = new ArrayList(); // holds ArchiveEntry2 items
        this.selectionListener = selectionListener;
        this.dirSelectable = dirSelectable;
        this.multiSelect = false;
    }

    // ── Public API ──

    public final void setQuery(String query) {
        // Both branches trim the query, so a query of only spaces becomes empty and brings back
        // the full list and the recents. For example, "  ab " becomes "ab".
        switch (mode) {
            case 0: {
                this.query = query != null ? query.trim() : "";
                filterFileList();
                break;
            }
            default: {
                this.query = query != null ? query.trim() : "";
                filterItemList();
                break;
            }
        }
    }

    /**
     * A null order falls back to SortOption.defaultOrder, so the filter methods can call into
     * sortOrder without a null check.
     */
    public final void setSortOrder(SortOption sortOrder) {
        switch (mode) {
            case 0: {
                this.sortOrder = sortOrder != null ? sortOrder : SortOption.defaultOrder();
                filterFileList();
                break;
            }
            default: {
                this.sortOrder = sortOrder != null ? sortOrder : SortOption.defaultOrder();
                filterItemList();
                break;
            }
        }
    }

    /** Redraws the rows after multiSelect or dirSelectable was changed directly. */
    public final void applySelectionMode() {
        notifyDataSetChanged();
    }

    /** Redraws the rows after the selection set was emptied by its owner. */
    public final void release() {
        notifyDataSetChanged();
    }

    /**
     * setSortOption and setSortMode are plain aliases of setSortOrder.
     */
    public final void setSortOption(SortOption sortOrder) {
        setSortOrder(sortOrder);
    }

    public final void setSortMode(SortOption sortOrder) {
        setSortOrder(sortOrder);
    }

    /**
     * Alias of setAllFiles.
     */
    public final void setEntries(List files) {
        setAllFiles(files);
    }

    /** Rows that show a file or entry (recent ones included), headers not counted. */
    public final int getVisibleCount() {
        boolean recents = mode == 0 ? isRecentVisible() : isRecentItemsVisible();
        return visibleFiles.size() + (recents ? recentFiles.size() : 0);
    }

    /**
     * Copies the given elements into allFiles, so later changes to the caller's list are not seen;
     * null empties the list. The filter that follows also notifies the view.
     */
    public final void setAllFiles(List files) {
        switch (mode) {
            case 0: {
                this.allFiles.clear();
                if (files != null) {
                    this.allFiles.addAll(files);
                }
                filterFileList();
                break;
            }
            default: {
                this.allFiles.clear();
                if (files != null) {
                    this.allFiles.addAll(files);
                }
                filterItemList();
                break;
            }
        }
    }

    /**
     * Replaces the recent list and redraws without refiltering, since recent rows are never
     * filtered or sorted. An empty list hides the recent section together with both headers.
     */
    public final void setRecentFiles(List recent) {
        switch (mode) {
            case 0: {
                this.recentFiles.clear();
                if (recent != null) {
                    this.recentFiles.addAll(recent);
                }
                notifyDataSetChanged();
                break;
            }
            default: {
                this.recentFiles.clear();
                if (recent != null) {
                    this.recentFiles.addAll(recent);
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Only a change in showRelativePath triggers a redraw. A new directory on its own is picked up
     * by rows bound later, since currentDir is read only while binding.
     */
    public void setCurrentDir(File dir, boolean showRelativePath) {
        this.currentDir = dir;
        if (this.showRelativePath != showRelativePath) {
            this.showRelativePath = showRelativePath;
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws only when the value really changes, so repeated calls with the same value do
     * nothing.
     */
    public void setDirSelectable(boolean dirSelectable) {
        if (this.dirSelectable != dirSelectable) {
            this.dirSelectable = dirSelectable;
            notifyDataSetChanged();
        }
    }

    /**
     * showRelativePath also decides whether recents are shown, so flipping it changes the item
     * count and every position; that is why the whole list is redrawn.
     */
    public void setShowRelativePath(boolean showRelativePath) {
        if (this.showRelativePath != showRelativePath) {
            this.showRelativePath = showRelativePath;
            notifyDataSetChanged();
        }
    }

    /**
     * True only if at least one row passes the selectable check and every such visible row, plus
     * every shown recent row, is in selectedPaths. Rows that fail the check are ignored. Example:
     * A selected, B an unselectable folder, C selected gives true; an empty list gives false.
     */
    public final boolean isAllSelected() {
        switch (mode) {
            case 0: {
                // Without multiSelect, mode 0 shows no checkboxes, so nothing counts as all
                // selected.
                if (!multiSelect) return false;
                boolean hasAny = false;
                for (int i = 0, n = visibleFiles.size(); i < n; i++) {
                    File item = (File) visibleFiles.get(i);
                    if (!isSelectableFile(item)) continue;
                    if (!selectedPaths.contains(item.getAbsolutePath())) return false;
                    hasAny = true;
                }
                if (isRecentVisible()) {
                    for (int i = 0, n = recentFiles.size(); i < n; i++) {
                        File item = (File) recentFiles.get(i);
                        if (!isSelectableFile(item)) continue;
                        if (!selectedPaths.contains(item.getAbsolutePath())) return false;
                        hasAny = true;
                    }
                }
                return hasAny;
            }
            default: {
                // Mode 1 checks dirSelectable, the same flag that decides whether its checkboxes
                // are drawn.
                if (!dirSelectable) return false;
                boolean hasAny = false;
                for (int i = 0, n = visibleFiles.size(); i < n; i++) {
                    ArchiveEntry2 item = (ArchiveEntry2) visibleFiles.get(i);
                    if (!isSelectable(item)) continue;
                    if (!selectedPaths.contains(item.path)) return false;
                    hasAny = true;
                }
                if (isRecentItemsVisible()) {
                    for (int i = 0, n = recentFiles.size(); i < n; i++) {
                        ArchiveEntry2 item = (ArchiveEntry2) recentFiles.get(i);
                        if (!isSelectable(item)) continue;
                        if (!selectedPaths.contains(item.path)) return false;
                        hasAny = true;
                    }
                }
                return hasAny;
            }
        }
    }

    /**
     * Adds the paths of selectable visible rows and, when the recent section is shown, of
     * selectable recent rows. Rows hidden by the current search keep whatever state they had, and
     * paths already present stay once, since it is a set.
     */
    public final void selectAll() {
        switch (mode) {
            case 0: {
                if (!multiSelect) return;
                for (int i = 0, n = visibleFiles.size(); i < n; i++) {
                    File item = (File) visibleFiles.get(i);
                    if (!isSelectableFile(item)) continue;
                    selectedPaths.add(item.getAbsolutePath());
                }
                if (isRecentVisible()) {
                    for (int i = 0, n = recentFiles.size(); i < n; i++) {
                        File item = (File) recentFiles.get(i);
                        if (!isSelectableFile(item)) continue;
                        selectedPaths.add(item.getAbsolutePath());
                    }
                }
                notifyDataSetChanged();
                if (selectionListener != null) selectionListener.run();
                break;
            }
            default: {
                if (!dirSelectable) return;
                for (int i = 0, n = visibleFiles.size(); i < n; i++) {
                    ArchiveEntry2 item = (ArchiveEntry2) visibleFiles.get(i);
                    if (isSelectable(item)) selectedPaths.add(item.path);
                }
                // Selected recent entries are also copied into savedRecents (addRecent skips paths
                // already there), so getSelectedItems can still find them after setRecentFiles
                // replaces recentFiles.
                if (isRecentItemsVisible()) {
                    for (int i = 0, n = recentFiles.size(); i < n; i++) {
                        ArchiveEntry2 item = (ArchiveEntry2) recentFiles.get(i);
                        if (!isSelectable(item)) continue;
                        selectedPaths.add(item.path);
                        addRecent(item);
                    }
                }
                notifyDataSetChanged();
                if (selectionListener != null) selectionListener.run();
                break;
            }
        }
    }

    /**
     * Removes only the paths of rows currently shown; selections of rows filtered out by the query
     * stay in selectedPaths. Mode 0 skips unselectable rows, while mode 1 removes every shown path
     * whether selectable or not.
     */
    public final void clearSelection() {
        switch (mode) {
            case 0: {
                if (!multiSelect) return;
                for (int i = 0, n = visibleFiles.size(); i < n; i++) {
                    File item = (File) visibleFiles.get(i);
                    if (!isSelectableFile(item)) continue;
                    selectedPaths.remove(item.getAbsolutePath());
                }
                if (isRecentVisible()) {
                    for (int i = 0, n = recentFiles.size(); i < n; i++) {
                        File item = (File) recentFiles.get(i);
                        if (!isSelectableFile(item)) continue;
                        selectedPaths.remove(item.getAbsolutePath());
                    }
                }
                notifyDataSetChanged();
                if (selectionListener != null) selectionListener.run();
                break;
            }
            default: {
                if (!dirSelectable) return;
                for (int i = 0, n = visibleFiles.size(); i < n; i++) {
                    ArchiveEntry2 item = (ArchiveEntry2) visibleFiles.get(i);
                    selectedPaths.remove(item.path);
                }
                if (isRecentItemsVisible()) {
                    for (int i = 0, n = recentFiles.size(); i < n; i++) {
                        ArchiveEntry2 item = (ArchiveEntry2) recentFiles.get(i);
                        selectedPaths.remove(item.path);
                        // Also drops the entry from savedRecents, undoing what selectAll added
                        // there.
                        removeRecent(item);
                    }
                }
                notifyDataSetChanged();
                if (selectionListener != null) selectionListener.run();
                break;
            }
        }
    }

    /**
     * Gathers selected entries from allFiles, then recentFiles, then savedRecents, keeping only
     * the first entry for each path via seen, and sorts the result. Every element is cast to
     * ArchiveEntry2, so this serves mode 1. An entry whose path is selected but fails
     * isSelectable, such as a folder while multiSelect is false, is left out.
     */
    public ArrayList getSelectedItems() {
        ArrayList results = new ArrayList();
        HashSet seen = new HashSet();
        for (int i = 0, n = allFiles.size(); i < n; i++) {
            ArchiveEntry2 item = (ArchiveEntry2) allFiles.get(i);
            // Null entries in allFiles are skipped rather than failing on item.path.
            if (item == null) continue;
            if (!selectedPaths.contains(item.path)) continue;
            if (!isSelectable(item)) continue;
            results.add(item);
            seen.add(item.path);
        }
        for (int i = 0, n = recentFiles.size(); i < n; i++) {
            addIfSelected(results, seen, (ArchiveEntry2) recentFiles.get(i));
        }
        for (int i = 0, n = ((ArrayList) savedRecents).size(); i < n; i++) {
            addIfSelected(results, seen, (ArchiveEntry2) ((ArrayList) savedRecents).get(i));
        }
        // The comparator sets the final order, so the order of the source lists does not carry
        // through.
        Collections.sort(results, new SortComparator(14));
        return results;
    }

    /**
     * Null-safe. A path already in seen is skipped, so an entry found in several sources appears
     * only once.
     */
    public void addIfSelected(ArrayList results, HashSet seen, ArchiveEntry2 item) {
        if (item != null) {
            String path = item.path;
            if (selectedPaths.contains(path) && isSelectable(item) && !seen.contains(path)) {
                results.add(item);
                seen.add(path);
            }
        }
    }

    /**
     * A file counts only if it is readable, and a folder only if dirSelectable is also true. Null,
     * or a SecurityException from the checks, gives false instead of an exception during binding.
     */
    public boolean isSelectableFile(File file) {
        try {
            if (file != null && (!file.isDirectory() || dirSelectable)) {
                file.isFile();
                return file.canRead();
            }
        } catch (SecurityException e) {
        }
        return false;
    }

    /**
     * Non-folder entries are always selectable. Folders are selectable only when multiSelect is
     * true, whatever dirSelectable says.
     */
    public boolean isSelectable(ArchiveEntry2 item) {
        if (item == null) return false;
        if (item.directory) {
            if (multiSelect) return true;
            return false;
        }
        return true;
    }

    /**
     * A linear scan by path keeps duplicate paths out of savedRecents; null entries already in the
     * list are passed over during the comparison.
     */
    public void addRecent(ArchiveEntry2 item) {
        ArrayList<ArchiveEntry2> list = (ArrayList) savedRecents;
        for (int i = 0, n = list.size(); i < n; i++) {
            ArchiveEntry2 entry = list.get(i);
            if (entry != null && entry.path.equals(item.path)) return;
        }
        list.add(item);
    }

    /**
     * Walks backwards so that removing index i does not shift the entries still to be checked.
     * This lets it remove every copy of the path.
     */
    public void removeRecent(ArchiveEntry2 item) {
        ArrayList<ArchiveEntry2> list = (ArrayList) savedRecents;
        for (int i = list.size() - 1; i >= 0; i--) {
            ArchiveEntry2 entry = list.get(i);
            if (entry != null && entry.path.equals(item.path)) {
                list.remove(i);
            }
        }
    }

    /**
     * Recents show only with no search, relative paths off and at least one recent item. Every
     * position calculation has to use this same test.
     */
    public boolean isRecentVisible() {
        return !showRelativePath && query.isEmpty() && !recentFiles.isEmpty();
    }

    /**
     * Same test as isRecentVisible, used by the mode 1 branches.
     */
    public boolean isRecentItemsVisible() {
        return !showRelativePath && query.isEmpty() && !recentFiles.isEmpty();
    }

    // ── Filtering ──

    public void filterFileList() {
        // With an empty query, all files are shown in sortOrder. Otherwise matching is
        // case-insensitive on the display name, or the absolute path when getName is empty as for
        // a root folder. Names starting with the query come before names that only contain it,
        // each group sorted on its own. For "ab": "abc.zip" is a prefix match, "xab.zip" a
        // contains match, "b.zip" is dropped.
        visibleFiles.clear();
        if (query.isEmpty()) {
            visibleFiles.addAll(allFiles);
            sortOrder.sortFiles(visibleFiles);
        } else {
            // Query and names are lowered with the same default locale, so both sides of the
            // comparison use the same case rules.
            String lowerQuery = query.toLowerCase(Locale.getDefault());
            ArrayList prefix = new ArrayList();
            ArrayList contains = new ArrayList();
            for (int i = 0, n = allFiles.size(); i < n; i++) {
                File file = (File) allFiles.get(i);
                String name = file.getName();
                String displayName = name != null && !name.isEmpty() ? PrivateZipManager.toDisplayName(name) : file.getAbsolutePath();
                String lowerName = displayName.toLowerCase(Locale.getDefault());
                if (lowerName.startsWith(lowerQuery)) {
                    prefix.add(file);
                } else if (lowerName.contains(lowerQuery)) {
                    contains.add(file);
                }
            }
            sortOrder.sortFiles(prefix);
            sortOrder.sortFiles(contains);
            visibleFiles.addAll(prefix);
            visibleFiles.addAll(contains);
        }
        notifyDataSetChanged();
    }

    /**
     * Mode 1 counterpart of filterFileList. It matches on entry.name and keeps the same rule of
     * prefix matches before contains matches.
     */
    public void filterItemList() {
        visibleFiles.clear();
        // Null entries are dropped here, so visibleFiles in mode 1 never holds null. Like mode 0,
        // folders come first, then the rest by sortOrder.
        if (query.isEmpty()) {
            for (int i = 0, n = allFiles.size(); i < n; i++) {
                ArchiveEntry2 item = (ArchiveEntry2) allFiles.get(i);
                if (item != null) visibleFiles.add(item);
            }
            sortOrder.sortEntries(visibleFiles);
        } else {
            String lowerQuery = query.toLowerCase(Locale.getDefault());
            ArrayList prefix = new ArrayList();
            ArrayList contains = new ArrayList();
            for (int i = 0, n = allFiles.size(); i < n; i++) {
                ArchiveEntry2 item = (ArchiveEntry2) allFiles.get(i);
                if (item == null) continue;
                String lowerName = item.name.toLowerCase(Locale.getDefault());
                if (lowerName.startsWith(lowerQuery)) {
                    prefix.add(item);
                } else if (lowerName.contains(lowerQuery)) {
                    contains.add(item);
                }
            }
            sortOrder.sortEntries(prefix);
            sortOrder.sortEntries(contains);
            visibleFiles.addAll(prefix);
            visibleFiles.addAll(contains);
        }
        notifyDataSetChanged();
    }

    /**
     * With recents shown, the count adds the recent rows plus two header rows. For example, 3
     * recents and 10 visible rows give 15.
     */
    @Override
    public final int getItemCount() {
        switch (mode) {
            case 0: {
                return visibleFiles.size() + (isRecentVisible() ? recentFiles.size() + 2 : 0);
            }
            default: {
                return visibleFiles.size() + (isRecentItemsVisible() ? recentFiles.size() + 2 : 0);
            }
        }
    }

    /**
     * Headers sit at position 0 and right after the last recent row. With 3 recents, that is
     * positions 0 and 4.
     */
    @Override
    public final int getItemViewType(int position) {
        switch (mode) {
            case 0: {
                if (isRecentVisible() && (position == 0 || position == recentFiles.size() + 1)) {
                    return VIEW_TYPE_SECTION_HEADER;
                }
                return VIEW_TYPE_ITEM;
            }
            default: {
                if (isRecentItemsVisible() && (position == 0 || position == recentFiles.size() + 1)) {
                    return VIEW_TYPE_SECTION_HEADER;
                }
                return VIEW_TYPE_ITEM;
            }
        }
    }

    /**
     * When the inflated layout has no tv_name, nameView falls back to tv_section_title. The icon,
     * sizeView and checkBox lookups may then be null, which bindSectionHeader checks for.
     */
    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (mode) {
            case 0: {
                int layoutId = viewType == VIEW_TYPE_SECTION_HEADER ? R.layout.item_picker_section_header
                        : R.layout.item_file_picker;
                // RecyclerView attaches the row itself, so inflate gets false while still using
                // parent for the layout params.
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                FileViewHolder holder = new FileViewHolder(view);
                holder.icon = view.findViewById(R.id.iv_icon);
                holder.nameView = view.findViewById(R.id.tv_name);
                if (holder.nameView == null) {
                    holder.nameView = view.findViewById(R.id.tv_section_title);
                }
                holder.sizeView = view.findViewById(R.id.tv_info);
                holder.checkBox = view.findViewById(R.id.cb_selected);
                return holder;
            }
            default: {
                int layoutId = viewType == VIEW_TYPE_SECTION_HEADER ? R.layout.item_picker_section_header
                        : R.layout.item_file_picker;
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                PickerViewHolder holder = new PickerViewHolder(view);
                holder.icon = view.findViewById(R.id.iv_icon);
                holder.nameView = view.findViewById(R.id.tv_name);
                if (holder.nameView == null) {
                    holder.nameView = view.findViewById(R.id.tv_section_title);
                }
                holder.sizeView = view.findViewById(R.id.tv_info);
                holder.checkBox = view.findViewById(R.id.cb_selected);
                return holder;
            }
        }
    }

    /**
     * Resolves each position into a header, a recent row or a visible row, then sets every view
     * that row uses. Holders are recycled and keep text, listeners and states from their previous
     * row.
     */
    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        switch (mode) {
            case 0: {
                FileViewHolder vh = (FileViewHolder) holder;
                View itemView = vh.itemView;
                View rv = recyclerView;
                // Stretches the row to the list's inner width: width minus left and right padding,
                // so 1080 with 16 on each side gives 1048. Skipped before the list is measured
                // (width 0) and when the width already matches, which avoids a needless layout
                // request.
                if (rv != null) {
                    int rvWidth = rv.getWidth();
                    if (rvWidth > 0) {
                        int fitWidth = rvWidth - rv.getPaddingLeft() - rv.getPaddingRight();
                        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                        if (lp != null && lp.width != fitWidth) {
                            lp.width = fitWidth;
                            itemView.setLayoutParams(lp);
                        }
                    }
                }
                ImageView icon = vh.icon;
                TextView nameView = vh.nameView;
                TextView sizeView = vh.sizeView;
                CheckBox checkBox = vh.checkBox;
                // Marks the row to be measured again on the next layout pass.
                itemView.forceLayout();
                if (isRecentVisible()) {
                    if (position == 0) {
                        bindSectionHeader(vh, "最近使用");
                        return;
                    }
                    // Recent rows take positions 1 through recentFiles.size(), so position - 1
                    // indexes recentFiles.
                    if (position <= recentFiles.size()) {
                        File file = (File) recentFiles.get(position - 1);
                        resetItemView(vh);
                        String path = file != null ? file.getAbsolutePath() : "";
                        String fileName = file != null ? file.getName() : "";
                        String displayName = fileName != null && !fileName.isEmpty()
                                ? PrivateZipManager.toDisplayName(fileName)
                                : file != null ? file.getAbsolutePath() : "";
                        // Recent rows always get the folder drawable and a fixed label in place of
                        // size and date.
                        ApkIconLoader.setTaggedImage(icon, null, R.drawable.ic_folder);
                        nameView.setSingleLine(true);
                        nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        nameView.setText(displayName);
                        nameView.setContentDescription(displayName);
                        sizeView.setText("最近");
                        sizeView.setVisibility(View.VISIBLE);
                        if (file != null) path = file.getAbsolutePath();
                        if (multiSelect) {
                            final boolean selectable = isSelectableFile(file);
                            checkBox.setVisibility(View.VISIBLE);
                            // The old listener is cleared before setChecked. Otherwise restoring
                            // this recycled checkbox's state would fire the handler of the row it
                            // showed before.
                            checkBox.setOnCheckedChangeListener(null);
                            checkBox.setChecked(selectedPaths.contains(path));
                            checkBox.setEnabled(selectable);
                            // Unselectable rows keep a visible checkbox, but it is disabled and
                            // dimmed to 0.4 alpha.
                            checkBox.setAlpha(selectable ? 1.0f : 0.4f);
                            if (selectable) {
                                final String p = path;
                                checkBox.setOnCheckedChangeListener(new CheckedChangeHandler(this, p, 1));
                            }
                        } else {
                            checkBox.setOnCheckedChangeListener(null);
                            checkBox.setChecked(false);
                            checkBox.setVisibility(View.GONE);
                        }
                        itemView.setOnClickListener(new ActionClickListener(this, 4, file));
                        itemView.setOnLongClickListener(new FileLongClickListener(this, file, vh, 1));
                        return;
                    }
                    if (position == recentFiles.size() + 1) {
                        bindSectionHeader(vh, "当前目录");
                        return;
                    }
                    // Skips the recent block and both headers. For example, with 3 recents,
                    // position 5 becomes visibleFiles index 0.
                    position = position - recentFiles.size() - 2;
                }
                resetItemView(vh);
                {
                    final File file = (File) visibleFiles.get(position);
                    String pName = file.getName();
                    String displayName2 = pName != null && !pName.isEmpty()
                            ? PrivateZipManager.toDisplayName(pName) : file.getAbsolutePath();
                    nameView.setSingleLine(true);
                    nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    nameView.setText(displayName2);
                    nameView.setContentDescription(displayName2);
                    if (file.isDirectory()) {
                        ApkIconLoader.setTaggedImage(icon, null, R.drawable.ic_folder);
                        sizeView.setText("文件夹");
                        sizeView.setVisibility(View.VISIBLE);
                        if (showRelativePath) {
                            // The location replaces the folder label, and a blank relative path is
                            // shown as the root "/".
                            String rel = DocumentUtils.relativePath((File) currentDir, file);
                            sizeView.setText(rel != null && !rel.trim().isEmpty() ? "位置: " + rel : "位置: /");
                        }
                    } else {
                        ApkUtils.loadFileIcon(icon, file);
                        long fileSize = file.length();
                        String sizeText;
                        // Uses 1024-based steps: below 1024 shows whole bytes, then KB and MB with
                        // one decimal and GB with two. For example, 1536 gives 1.5 KB and 5242880
                        // gives 5.0 MB. The decimal separator follows the default locale.
                        if (fileSize < 1024L) sizeText = fileSize + " B";
                        else if (fileSize < 1048576L) sizeText = String.format(Locale.getDefault(), "%.1f KB", fileSize / 1024.0);
                        else if (fileSize < 1073741824L) sizeText = String.format(Locale.getDefault(), "%.1f MB", fileSize / 1048576.0);
                        else sizeText = String.format(Locale.getDefault(), "%.2f GB", fileSize / 1073741824.0);
                        // The date is joined to the size text; if showRelativePath is on, the
                        // whole text is then replaced by the location.
                        String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(file.lastModified()));
                        sizeText = sizeText + " · " + dateStr;
                        sizeView.setText(sizeText);
                        sizeView.setVisibility(View.VISIBLE);
                        if (showRelativePath) {
                            String rel = DocumentUtils.relativePath((File) currentDir, file);
                            sizeView.setText(rel != null && !rel.trim().isEmpty() ? "位置: " + rel : "位置: /");
                        }
                    }
                    String filePath = file.getAbsolutePath();
                    if (multiSelect) {
                        final boolean selectable = isSelectableFile(file);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(selectedPaths.contains(filePath));
                        if (selectable) {
                            checkBox.setEnabled(true);
                            checkBox.setAlpha(1.0f);
                            final String p = filePath;
                            checkBox.setOnCheckedChangeListener(new CheckedChangeHandler(this, p, 0));
                        } else {
                            checkBox.setEnabled(false);
                            checkBox.setAlpha(0.4f);
                        }
                    } else {
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(false);
                        checkBox.setVisibility(View.GONE);
                    }
                    itemView.setOnClickListener(new ClickActionListener(this, file, vh, 0));
                    itemView.setOnLongClickListener(new FileLongClickListener(this, file, vh, 0));
                }
                return;
            }
            default: {
                PickerViewHolder vh2 = (PickerViewHolder) holder;
                View itemView2 = vh2.itemView;
                View rv = recyclerView;
                if (rv != null) {
                    int rvWidth = rv.getWidth();
                    if (rvWidth > 0) {
                        int fitWidth = rvWidth - rv.getPaddingLeft() - rv.getPaddingRight();
                        ViewGroup.LayoutParams lp = itemView2.getLayoutParams();
                        if (lp != null && lp.width != fitWidth) {
                            lp.width = fitWidth;
                            itemView2.setLayoutParams(lp);
                        }
                    }
                }
                ImageView icon = vh2.icon;
                TextView nameView = vh2.nameView;
                TextView sizeView = vh2.sizeView;
                CheckBox checkBox = vh2.checkBox;
                itemView2.forceLayout();
                if (isRecentItemsVisible()) {
                    if (position == 0) {
                        bindSectionHeader(vh2, "最近使用");
                        return;
                    }
                    if (position <= recentFiles.size()) {
                        ArchiveEntry2 item = (ArchiveEntry2) recentFiles.get(position - 1);
                        resetItemView(vh2);
                        ApkIconLoader.setTaggedImage(icon, null, R.drawable.ic_folder);
                        nameView.setSingleLine(true);
                        nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        nameView.setText(item.name);
                        nameView.setContentDescription(item.name);
                        sizeView.setText("最近");
                        sizeView.setVisibility(View.VISIBLE);
                        // Mode 1 shows checkboxes based on dirSelectable; whether each one is
                        // enabled comes from isSelectable.
                        if (dirSelectable) {
                            final boolean selectable = isSelectable(item);
                            checkBox.setVisibility(View.VISIBLE);
                            checkBox.setOnCheckedChangeListener(null);
                            checkBox.setChecked(selectedPaths.contains(item.path));
                            checkBox.setEnabled(selectable);
                            checkBox.setAlpha(selectable ? 1.0f : 0.4f);
                            if (selectable) {
                                checkBox.setOnCheckedChangeListener(new ArchiveCheckedListener(this, item, 1));
                            }
                        } else {
                            checkBox.setOnCheckedChangeListener(null);
                            checkBox.setChecked(false);
                            checkBox.setVisibility(View.GONE);
                        }
                        itemView2.setOnClickListener(new ActionClickListener(this, 9, item));
                        itemView2.setOnLongClickListener(new ArchiveLongClickListener(this, item, vh2, 1));
                        return;
                    }
                    if (position == recentFiles.size() + 1) {
                        bindSectionHeader(vh2, "当前目录");
                        return;
                    }
                    // Same offset past the recent block and both headers as in the mode 0 branch.
                    position = position - recentFiles.size() - 2;
                }
                resetItemView(vh2);
                {
                    final ArchiveEntry2 entry = (ArchiveEntry2) visibleFiles.get(position);
                    nameView.setSingleLine(true);
                    nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    String pName = entry.name;
                    long pDate = entry.lastModified;
                    long pSize = entry.size;
                    nameView.setText(pName);
                    nameView.setContentDescription(pName);
                    if (entry.directory) {
                        ApkIconLoader.setTaggedImage(icon, null, R.drawable.ic_folder);
                        if (showRelativePath) sizeView.setText(formatLocation(entry));
                        sizeView.setText("文件夹");
                        sizeView.setVisibility(View.VISIBLE);
                        if (showRelativePath) {
                            sizeView.setText(formatLocation(entry));
                        }
                    } else {
                        String sizeText2;
                        DocumentFile docFile = entry.document;
                        // The icon source depends on the category that ApkUtils.getFileCategory
                        // gives for the name. Categories 4 and 5 load from the document uri, 1 and
                        // 2 go through ApkIconLoader, and any other category gets a fixed icon.
                        int fileType = ApkUtils.getFileCategory(pName);
                        switch (fileType) {
                            case 4:
                            case 5: {
                                ApkUtils.loadModel(icon, docFile.getUri());
                                break;
                            }
                            case 1:
                            case 2: {
                                ApkUtils.cancelLoad(icon);
                                if (docFile.getUri() == null) {
                                    ApkIconLoader.setTaggedImage(icon, null, R.drawable.ic_file_apk);
                                } else {
                                    // cache key combines the uri with size and modification time
                                    ApkIconLoader.loadIcon(icon, "uri:" + docFile.getUri() + ":" + Math.max(0L, pSize)
                                            + ":" + Math.max(0L, pDate), new CallbackAdapter(1, docFile));
                                }
                                break;
                            }
                            default: {
                                ApkUtils.setIcon(icon, ApkUtils.iconForType(fileType));
                                break;
                            }
                        }
                        // With showRelativePath the location replaces size and date. Otherwise the
                        // size uses the same format as mode 0, and the date is added only when
                        // lastModified is positive, so an unknown date shows the size alone.
                        if (showRelativePath) {
                            sizeText2 = formatLocation(entry);
                        } else {
                            String sizeStr;
                            long sz = pSize;
                            if (sz < 1024L) sizeStr = sz + " B";
                            else if (sz < 1048576L) sizeStr = String.format(Locale.getDefault(), "%.1f KB", sz / 1024.0);
                            else if (sz < 1073741824L) sizeStr = String.format(Locale.getDefault(), "%.1f MB", sz / 1048576.0);
                            else sizeStr = String.format(Locale.getDefault(), "%.2f GB", sz / 1073741824.0);
                            if (pDate > 0L) {
                                String dateStr2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(pDate));
                                sizeText2 = StringUtils2.concatWithSeparator(sizeStr, " · ", dateStr2);
                            } else {
                                sizeText2 = sizeStr;
                            }
                        }
                        sizeView.setText(sizeText2);
                        sizeView.setVisibility(View.VISIBLE);
                    }
                    // As with recent rows, dirSelectable decides whether the checkbox is shown and
                    // isSelectable decides whether it is enabled.
                    if (dirSelectable) {
                        final boolean selectable = isSelectable(entry);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(selectedPaths.contains(entry.path));
                        if (selectable) {
                            checkBox.setEnabled(true);
                            checkBox.setAlpha(1.0f);
                            checkBox.setOnCheckedChangeListener(new ArchiveCheckedListener(this, entry, 0));
                        } else {
                            checkBox.setEnabled(false);
                            checkBox.setAlpha(0.4f);
                        }
                    } else {
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(false);
                        checkBox.setVisibility(View.GONE);
                    }
                    itemView2.setOnClickListener(new ClickActionListener(this, entry, vh2, 6));
                    itemView2.setOnLongClickListener(new ArchiveLongClickListener(this, entry, vh2, 0));
                }
                return;
            }
        }
    }

    /**
     * Headers are made inert: disabled, with no click or long-click handlers. They hide every view
     * except the title and null-check the views that the header layout may lack.
     */
    public static void bindSectionHeader(FileViewHolder holder, String title) {
        View itemView = holder.itemView;
        CheckBox checkBox = holder.checkBox;
        TextView nameView = holder.nameView;
        itemView.setEnabled(false);
        itemView.setClickable(false);
        itemView.setOnClickListener(null);
        itemView.setOnLongClickListener(null);
        if (holder.icon != null) holder.icon.setVisibility(View.GONE);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
        }
        if (holder.sizeView != null) holder.sizeView.setVisibility(View.GONE);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setText(title);
        // Header text is 12sp in the secondary color; resetItemView puts back 14sp and the primary
        // color for item rows.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        nameView.setTextColor(ColorUtils.getColor(itemView.getContext(), R.color.text_secondary));
        nameView.setContentDescription(title);
    }

    /**
     * PickerViewHolder counterpart of the header binder above, with the same steps.
     */
    public static void bindSectionHeader(PickerViewHolder holder, String title) {
        View itemView = holder.itemView;
        CheckBox checkBox = holder.checkBox;
        TextView nameView = holder.nameView;
        itemView.setEnabled(false);
        itemView.setClickable(false);
        itemView.setOnClickListener(null);
        itemView.setOnLongClickListener(null);
        if (holder.icon != null) holder.icon.setVisibility(View.GONE);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
        }
        if (holder.sizeView != null) holder.sizeView.setVisibility(View.GONE);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setText(title);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        nameView.setTextColor(ColorUtils.getColor(itemView.getContext(), R.color.text_secondary));
        nameView.setContentDescription(title);
    }

    /**
     * Undoes per-row state that a recycled holder may carry from its previous bind: a disabled or
     * dimmed checkbox, old listeners, a hidden icon, header text style. It does not null-check its
     * views, so it needs a holder whose icon, checkBox and nameView exist.
     */
    public static void resetItemView(FileViewHolder holder) {
        View itemView = holder.itemView;
        itemView.setEnabled(true);
        itemView.setClickable(true);
        itemView.setOnClickListener(null);
        itemView.setOnLongClickListener(null);
        holder.icon.setVisibility(View.VISIBLE);
        holder.checkBox.setEnabled(true);
        holder.checkBox.setAlpha(1.0f);
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        holder.nameView.setTextColor(ColorUtils.getColor(itemView.getContext(), R.color.text_primary));
    }

    /**
     * Same reset for PickerViewHolder.
     */
    public static void resetItemView(PickerViewHolder holder) {
        View itemView = holder.itemView;
        itemView.setEnabled(true);
        itemView.setClickable(true);
        itemView.setOnClickListener(null);
        itemView.setOnLongClickListener(null);
        holder.icon.setVisibility(View.VISIBLE);
        holder.checkBox.setEnabled(true);
        holder.checkBox.setAlpha(1.0f);
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        holder.nameView.setTextColor(ColorUtils.getColor(itemView.getContext(), R.color.text_primary));
    }

    /**
     * Adds the location label in front of the entry's location, using "/" when the location is
     * null or blank.
     */
    public static String formatLocation(ArchiveEntry2 pEntry) {
        String pPath = pEntry.getLocation();
        if (pPath != null && !pPath.trim().isEmpty()) {
            return "位置: " + pPath;
        }
        return "位置: /";
    }

    /**
     * Set while attached and null otherwise. onBindViewHolder reads it to fit the row width and
     * skips that step when it is null.
     */
    public RecyclerView recyclerView;

    /**
     * Both branches do the same thing: keep the list so binding can fit row widths.
     */
    @Override
    public final void onAttachedToRecyclerView(RecyclerView rv) {
        switch (mode) {
            case 0: {
                recyclerView = rv;
                break;
            }
            default: {
                recyclerView = rv;
                break;
            }
        }
    }

    /**
     * Clearing the reference makes binding skip width fitting and stops the adapter from holding a
     * detached list.
     */
    @Override
    public final void onDetachedFromRecyclerView(RecyclerView rv) {
        switch (mode) {
            case 0: {
                recyclerView = null;
                break;
            }
            default: {
                recyclerView = null;
                break;
            }
        }
    }
}
