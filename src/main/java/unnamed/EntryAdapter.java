/*
 * allItems holds every ArchiveEntry given to setItems, and items holds the filtered subset that
 * the list shows. refresh rebuilds items, so it must run after filter changes for the list to
 * follow. A folder row hides its check box and navigates when clicked. A file row shows its size
 * and date, plus a check box only while selectedPaths is non-null. That box reflects whether the
 * entry's path is in the set.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Entries of the archive preview list (ArchiveEntry rows of the current folder). items holds the
 * rows shown: those of setItems whose name contains filter (ignoring case). A folder click goes
 * to directoryListener (ActionClickListener action 8), a file row toggles its check box, whose
 * path is kept in selectedPaths (CheckedChangeHandler), and a long press offers the entry's
 * actions (ArchiveEntryLongClickListener through entryListener).
 */
public final class EntryAdapter extends ArchiveItem {
    public final MainActivity activity;
    public final ArrayList<ArchiveEntry> allItems = new ArrayList<>();
    public final ArrayList<ArchiveEntry> items = new ArrayList<>();
    /**
     * Compared trimmed and lower-cased against entry names; a null or blank filter shows every
     * entry.
     */
    public String filter = "";
    /**
     * Null turns selection off: file check boxes are hidden and clicks on file rows do nothing.
     */
    public Set<String> selectedPaths;
    public CallbackAdapter selectionListener;
    public ChoiceTask directoryListener;
    public ArchiveOpenResultHandler entryListener;

    public EntryAdapter(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Elements that are not ArchiveEntry are skipped; a null list leaves the adapter empty.
     */
    public void setItems(List entries) {
        allItems.clear();
        if (entries != null) {
            for (Object entry : entries) {
                if (entry instanceof ArchiveEntry) {
                    allItems.add((ArchiveEntry) entry);
                }
            }
        }
        refresh();
    }

    /** Rebuilds items from the entries and the filter, then redraws. */
    @Override
    public void refresh() {
        items.clear();
        // Example: a filter of " Doc " becomes "doc" and matches an entry named "readme.DOCX".
        String query = filter != null ? filter.trim().toLowerCase(Locale.getDefault()) : "";
        for (ArchiveEntry entry : allItems) {
            if (query.isEmpty() || nameOf(entry).toLowerCase(Locale.getDefault()).contains(query)) {
                items.add(entry);
            }
        }
        notifyDataSetChanged();
    }

    /** The last segment of the entry's path, without the trailing "/" of folders. */
    public static String nameOf(ArchiveEntry entry) {
        // Example: "a/b/" becomes "a/b", then "b"; "file.txt" has no slash and stays whole; a null
        // path gives "".
        String path = entry.path != null ? entry.path : "";
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * Thresholds are binary powers: 500 gives "500 B", 1536 gives "1.5 KB", 1048576 gives "1.0
     * MB". The default locale may print a comma as the decimal separator.
     */
    public static String sizeText(long size) {
        if (size < 1024L) return size + " B";
        if (size < 1048576L) return String.format(Locale.getDefault(), "%.1f KB", size / 1024.0);
        if (size < 1073741824L) return String.format(Locale.getDefault(), "%.1f MB", size / 1048576.0);
        return String.format(Locale.getDefault(), "%.2f GB", size / 1073741824.0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_picker, parent, false);
        FileViewHolder holder = new FileViewHolder(view);
        holder.icon = view.findViewById(R.id.iv_icon);
        holder.nameView = view.findViewById(R.id.tv_name);
        holder.sizeView = view.findViewById(R.id.tv_info);
        holder.checkBox = view.findViewById(R.id.cb_selected);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseHolder, int position) {
        FileViewHolder holder = (FileViewHolder) baseHolder;
        ArchiveEntry entry = items.get(position);
        holder.nameView.setText(nameOf(entry));
        // Detach the old listener before setChecked, or binding a recycled holder would fire the
        // previous entry's handler and change the selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (entry.directory) {
            holder.icon.setImageResource(R.drawable.ic_folder);
            holder.sizeView.setText("文件夹");
            // Unchecked and hidden, so a recycled file row's check state does not show on a
            // folder.
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new ActionClickListener(this, 8, entry));
        } else {
            holder.icon.setImageResource(R.drawable.ic_file);
            // Negative sizes are clamped, so they show as "0 B".
            String info = sizeText(Math.max(0L, entry.size));
            // modifiedTime is read as epoch milliseconds; zero or less means unknown, and the date
            // is left out.
            if (entry.modifiedTime > 0L) {
                info = info + " · " + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(entry.modifiedTime));
            }
            holder.sizeView.setText(info);
            holder.checkBox.setVisibility(selectedPaths != null ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(selectedPaths != null && selectedPaths.contains(entry.path));
            holder.checkBox.setOnCheckedChangeListener(new CheckedChangeHandler(this, entry, 2));
            // toggle fires the CheckedChangeHandler set just above, so a row click and a tap on
            // the box update the selection the same way.
            holder.itemView.setOnClickListener(v -> {
                if (selectedPaths != null) {
                    holder.checkBox.toggle();
                }
            });
        }
        // Visible in both branches, because folders use this view for their label too.
        holder.sizeView.setVisibility(View.VISIBLE);
        holder.itemView.setOnLongClickListener(new ArchiveEntryLongClickListener(this, entry));
    }
}
