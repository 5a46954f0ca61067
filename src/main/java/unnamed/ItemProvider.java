/*
 * Keeps three lists: folders as handed in, visible as the filtered and sorted subset of folders,
 * and recents. Every change to folders, filter or sort order rebuilds visible through resort.
 * Recents and search mode changes only redraw. Adapter positions map onto these lists with two
 * header rows when recentsShown holds: position 0 is a header, 1..n are recents, n+1 is the second
 * header, and the folders follow.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Folder list of the settings' document-tree picker: an optional "recent" section
 * (FolderHistoryEntry rows), then the folders of the current document (or the search results,
 * shown with their display path), filtered by the query and sorted by sortOrder.
 * A folder click goes through ActionClickListener action 10 (folderClickCallback, else
 * pickListener), a recent folder or a search result through action 11 (entryClickCallback).
 */
public final class ItemProvider extends RecyclerView.Adapter<FileViewHolder> {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_RECENT = 1;
    public static final int VIEW_TYPE_FOLDER = 2;

    public DocumentPickListener pickListener;
    public FileImportCallback folderClickCallback;
    public FileImportCallback entryClickCallback;
    public SortOption sortOrder = SortOption.defaults();
    public String filter = "";
    /**
     * While true, folder rows show their display path from pathByUri and click through action 11.
     */
    public boolean searchMode;
    /** Display paths of search results, keyed by document URI. */
    public final HashMap<String, String> pathByUri = new HashMap<>();
    public final ArrayList<DocumentFile> folders = new ArrayList<>();
    public final ArrayList<DocumentFile> visible = new ArrayList<>();
    public final ArrayList<FolderHistoryEntry> recents = new ArrayList<>();

    public ItemProvider(DocumentPickListener pickListener) {
        this.pickListener = pickListener;
    }

    /**
     * Elements that are not DocumentFiles are silently dropped; a null list empties the folders.
     */
    public void setFolders(List folders) {
        this.folders.clear();
        if (folders != null) {
            for (Object folder : folders) {
                if (folder instanceof DocumentFile) {
                    this.folders.add((DocumentFile) folder);
                }
            }
        }
        resort();
    }

    public void setItems(List folders) {
        setFolders(folders);
    }

    /** Search results: their display paths by URI; the documents follow in setSelectedFolders. */
    public void setItems(Map paths, boolean searchMode) {
        pathByUri.clear();
        if (paths != null) {
            for (Object key : paths.keySet()) {
                Object value = paths.get(key);
                // Keys are stored as strings so the String.valueOf(uri) lookup in onBindViewHolder
                // matches them; a null path stays null and hides the info line.
                pathByUri.put(String.valueOf(key), value != null ? String.valueOf(value) : null);
            }
        }
        this.searchMode = searchMode;
        resort();
    }

    public void setSelectedFolders(List folders) {
        setFolders(folders);
    }

    public void setFilter(String query) {
        // Trimmed, so a query of only spaces shows every folder; null becomes empty.
        this.filter = query != null ? query.trim() : "";
        resort();
    }

    public void setQuery(String query) {
        setFilter(query);
    }

    public void setRecents(List recents) {
        this.recents.clear();
        if (recents != null) {
            for (Object entry : recents) {
                // Entries without a source are dropped, because binding reads the folder's name
                // from it.
                if (entry instanceof FolderHistoryEntry && ((FolderHistoryEntry) entry).source != null) {
                    this.recents.add((FolderHistoryEntry) entry);
                }
            }
        }
        // No resort: recents keep their given order and are not filtered.
        notifyDataSetChanged();
    }

    public void setSortOrder(SortOption sortOrder) {
        // Null falls back to the defaults, so resort always has a comparator.
        this.sortOrder = sortOrder != null ? sortOrder : SortOption.defaults();
        resort();
    }

    public void refresh() {
        resort();
    }

    /** Switches search mode on or off; leaving it drops the result paths. */
    public void refresh(Object base, boolean searchMode) {
        // Unlike the setters, this does not rebuild visible; it only changes how rows are labeled
        // and clicked.
        this.searchMode = searchMode;
        if (!searchMode) {
            pathByUri.clear();
        }
        notifyDataSetChanged();
    }

    public void update(Object base, boolean searchMode) {
        refresh(base, searchMode);
    }

    public void bind(Object base, boolean searchMode) {
        refresh(base, searchMode);
    }

    public void resort() {
        visible.clear();
        // Both the query and each name are lowercased in the default locale, making the match a
        // case-insensitive substring test. An empty query keeps every folder; with a query,
        // folders with no name are left out.
        String query = filter.toLowerCase(Locale.getDefault());
        for (DocumentFile folder : folders) {
            String name = folder.getName();
            if (query.isEmpty() || (name != null && name.toLowerCase(Locale.getDefault()).contains(query))) {
                visible.add(folder);
            }
        }
        try {
            // If the comparator throws, visible keeps the order of folders.
            Collections.sort(visible, (sortOrder != null ? sortOrder : SortOption.defaults()).documentComparator());
        } catch (Exception ignored) {
            // A document that vanished while sorting keeps the listing order.
        }
        notifyDataSetChanged();
    }

    public boolean recentsShown() {
        // Recents appear only in plain browsing: any filter text or search mode hides them
        // together with their headers.
        return !recents.isEmpty() && filter.isEmpty() && !searchMode;
    }

    public int getVisibleCount() {
        // Counts folder and recent rows only, without the two header rows that getItemCount adds.
        return visible.size() + (recentsShown() ? recents.size() : 0);
    }

    public int count() {
        return getVisibleCount();
    }

    @Override
    public int getItemCount() {
        // Example: 3 recents shown and 5 visible folders give 5 + 3 + 2 = 10 rows; with recents
        // hidden, just 5.
        return visible.size() + (recentsShown() ? recents.size() + 2 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (!recentsShown()) {
            return VIEW_TYPE_FOLDER;
        }
        // With 3 recents: positions 0 and 4 are headers, 1 to 3 are recents, and 5 onward are
        // folders.
        if (position == 0 || position == recents.size() + 1) {
            return VIEW_TYPE_HEADER;
        }
        return position <= recents.size() ? VIEW_TYPE_RECENT : VIEW_TYPE_FOLDER;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers use their own layout. The lookups below tolerate views that a layout lacks.
        int layout = viewType == VIEW_TYPE_HEADER ? R.layout.item_picker_section_header : R.layout.item_file_picker;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        FileViewHolder holder = new FileViewHolder(view);
        holder.icon = view.findViewById(R.id.iv_icon);
        holder.nameView = view.findViewById(R.id.tv_name);
        if (holder.nameView == null) {
            // Header layouts have no tv_name, so the section title view fills the same slot.
            holder.nameView = view.findViewById(R.id.tv_section_title);
        }
        holder.sizeView = view.findViewById(R.id.tv_info);
        holder.checkBox = view.findViewById(R.id.cb_selected);
        return holder;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_HEADER) {
            // Position 0 is always the recents header; the only other header is at recents.size()
            // + 1.
            holder.nameView.setText(position == 0 ? "最近使用" : "全部文件夹");
            // Holders are recycled, so a header must drop the listener a folder row left on it.
            holder.itemView.setOnClickListener(null);
            return;
        }
        DocumentFile folder;
        String info = null;
        View.OnClickListener listener;
        if (type == VIEW_TYPE_RECENT) {
            // Minus one skips the first header.
            FolderHistoryEntry entry = recents.get(position - 1);
            folder = entry.source;
            info = entry.label;
            listener = new ActionClickListener(this, 11, entry);
        } else {
            // Skips both headers and the recents: with 3 recents, position 5 maps to visible index
            // 5 - 3 - 2 = 0.
            folder = visible.get(recentsShown() ? position - recents.size() - 2 : position);
            if (searchMode) {
                info = pathByUri.get(String.valueOf(folder.getUri()));
                // A search result is wrapped as a history entry whose label is its path, so it
                // takes the same action-11 path as a recent folder.
                listener = new ActionClickListener(this, 11, new FolderHistoryEntry(folder, info));
            } else {
                listener = new ActionClickListener(this, 10, folder);
            }
        }
        if (holder.icon != null) {
            holder.icon.setImageResource(R.drawable.ic_folder);
        }
        String name = folder.getName();
        holder.nameView.setText(name != null ? name : "");
        if (holder.sizeView != null) {
            holder.sizeView.setText(info);
            // The info line is collapsed when there is no path or label, as for ordinary folder
            // rows.
            holder.sizeView.setVisibility(info == null || info.isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (holder.checkBox != null) {
            // This picker only navigates, so the selection box is always hidden.
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(listener);
    }
}
