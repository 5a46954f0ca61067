/*
 * Feeds a RecyclerView with folder rows. setFolders stores the raw list, and setFilter and
 * setSortOrder change how it is narrowed and ordered; each of these runs resort, which rebuilds
 * visible and notifies the view. Recent folders are kept apart in recents and show only while
 * there is no query and no relative-path mode, as a headed section placed before a second header
 * and the visible folders. The position mapping in getItemViewType and itemAt must stay in step
 * with getItemCount. Binding gives each row a FileClickHandler holding its folder and whether it
 * came from the recent section.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Folder list of the settings' plain folder picker: an optional "recent" section, then the
 * sub-folders of the current folder filtered by the query and sorted by sortOrder. A click on a
 * folder goes to fileListener, a click on a recent folder to alternateFileListener.
 */
public final class FileActionHolder extends RecyclerView.Adapter<FileViewHolder> {
    /**
     * When recents are shown, position 0 and position recents.size() + 1 are headers; otherwise
     * every row is a folder row.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_RECENT = 1;
    public static final int VIEW_TYPE_FOLDER = 2;

    public FileSelectionCallback fileListener;
    public FileSelectionCallback alternateFileListener;
    public SortOption sortOrder = SortOption.defaults();
    public String filter = "";
    /** Set while search results from several folders are shown; rows then show their path. */
    public File baseDir;
    public boolean showRelativePath;
    /**
     * folders holds the unfiltered list, visible is the filtered and sorted copy the rows read,
     * and recents are neither filtered nor sorted.
     */
    public final ArrayList<File> folders = new ArrayList<>();
    public final ArrayList<File> visible = new ArrayList<>();
    public final ArrayList<File> recents = new ArrayList<>();

    public FileActionHolder(FileSelectionCallback fileListener) {
        this.fileListener = fileListener;
    }

    public void setFolders(List folders) {
        this.folders.clear();
        if (folders != null) {
            for (Object folder : folders) {
                // Entries that are not File are skipped, so a mixed or raw list does not throw
                // here.
                if (folder instanceof File) {
                    this.folders.add((File) folder);
                }
            }
        }
        resort();
    }

    public void setItems(List folders) {
        setFolders(folders);
    }

    public void setEntries(List folders) {
        setFolders(folders);
    }

    public void setFilter(String query) {
        // Trimmed, so "  pop " and "pop" filter alike; null means no filter.
        this.filter = query != null ? query.trim() : "";
        resort();
    }

    public void setQuery(String query) {
        setFilter(query);
    }

    public void applyFilter(String query) {
        setFilter(query);
    }

    public void setRecents(List recents) {
        this.recents.clear();
        if (recents != null) {
            for (Object folder : recents) {
                if (folder instanceof File) {
                    this.recents.add((File) folder);
                }
            }
        }
        // Only notifies, because recents take no part in filtering or sorting, so resort is not
        // needed.
        notifyDataSetChanged();
    }

    public void setSortOrder(SortOption sortOrder) {
        this.sortOrder = sortOrder != null ? sortOrder : SortOption.defaults();
        resort();
    }

    public void refresh() {
        resort();
    }

    /** The base folder of search results (null: a plain listing), see showRelativePath. */
    public void setCurrentDir(File dir, boolean showRelativePath) {
        this.baseDir = dir;
        this.showRelativePath = showRelativePath;
        // Does not resort; it only changes how rows are labelled and whether recents show.
        notifyDataSetChanged();
    }

    public void openDirectory(File dir, boolean showRelativePath) {
        setCurrentDir(dir, showRelativePath);
    }

    public void clear(File dir, boolean showRelativePath) {
        // Same as setCurrentDir; the folders and the filter stay as they are.
        setCurrentDir(dir, showRelativePath);
    }

    public void update(File dir, boolean showRelativePath) {
        setCurrentDir(dir, showRelativePath);
    }

    /** Rebuilds the visible folders: name matches of the query, in sort order. */
    public void resort() {
        visible.clear();
        // Both the query and the names are lowercased with the default locale, so the match
        // ignores case; an empty query keeps every folder.
        String query = filter.toLowerCase(Locale.getDefault());
        for (File folder : folders) {
            if (query.isEmpty() || folder.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                visible.add(folder);
            }
        }
        // A null sortOrder falls back to the defaults rather than failing the sort.
        Collections.sort(visible, (sortOrder != null ? sortOrder : SortOption.defaults()).fileComparator());
        notifyDataSetChanged();
    }

    public boolean recentsShown() {
        return !recents.isEmpty() && filter.isEmpty() && !showRelativePath;
    }

    /** Folder rows shown, recent ones included, headers not. */
    public int getVisibleCount() {
        // Counts folder rows only; getItemCount adds the two section headers.
        return visible.size() + (recentsShown() ? recents.size() : 0);
    }

    public int getCount() {
        return getVisibleCount();
    }

    public int count() {
        return getVisibleCount();
    }

    @Override
    public int getItemCount() {
        // Example: 2 recents and 3 folders give 7 rows, which are a header, 2 recents, a header
        // and 3 folders.
        return visible.size() + (recentsShown() ? recents.size() + 2 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (!recentsShown()) {
            return VIEW_TYPE_FOLDER;
        }
        if (position == 0 || position == recents.size() + 1) {
            return VIEW_TYPE_HEADER;
        }
        return position <= recents.size() ? VIEW_TYPE_RECENT : VIEW_TYPE_FOLDER;
    }

    public File itemAt(int position) {
        if (!recentsShown()) {
            return visible.get(position);
        }
        // Position 0 is a header and is not bound through here; positions 1 to recents.size() map
        // to recents.get(position - 1).
        if (position <= recents.size()) {
            return recents.get(position - 1);
        }
        // Skips both headers and the recents: with 2 recents, position 4 maps to visible.get(0).
        return visible.get(position - recents.size() - 2);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_TYPE_HEADER ? R.layout.item_picker_section_header : R.layout.item_file_picker;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        FileViewHolder holder = new FileViewHolder(view);
        holder.icon = view.findViewById(R.id.iv_icon);
        holder.nameView = view.findViewById(R.id.tv_name);
        // The header layout is read through tv_section_title when tv_name is absent; the other
        // views may stay null, hence the null checks in binding.
        if (holder.nameView == null) {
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
            holder.nameView.setText(position == 0 ? "最近使用" : "全部文件夹");
            // Headers take no clicks.
            holder.itemView.setOnClickListener(null);
            return;
        }
        File folder = itemAt(position);
        if (holder.icon != null) {
            holder.icon.setImageResource(R.drawable.ic_folder);
        }
        // A folder with an empty name, such as a filesystem root, shows its absolute path instead.
        holder.nameView.setText(folder.getName().isEmpty() ? folder.getAbsolutePath() : folder.getName());
        if (holder.sizeView != null) {
            String info = null;
            if (type == VIEW_TYPE_RECENT) {
                info = folder.getAbsolutePath();
            } else if (showRelativePath && baseDir != null) {
                String base = baseDir.getAbsolutePath();
                String path = folder.getAbsolutePath();
                // Example: base /sdcard/Music and folder /sdcard/Music/Pop give /Pop; a folder
                // outside the base shows its full path.
                info = path.startsWith(base) ? path.substring(base.length()) : path;
            }
            holder.sizeView.setText(info);
            // The info line is hidden when it is empty, as when the folder equals the base.
            holder.sizeView.setVisibility(info == null || info.isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (holder.checkBox != null) {
            // Folders are chosen by click, so the selection box is hidden on every row.
            holder.checkBox.setVisibility(View.GONE);
        }
        // Flag 1 marks a recent row and 0 a folder row.
        holder.itemView.setOnClickListener(new FileClickHandler(this, folder, type == VIEW_TYPE_RECENT ? 1 : 0));
    }
}
