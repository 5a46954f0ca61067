/*
 * Holds a picker sort order as a type number plus a direction, restores it from SharedPreferences
 * and turns it into comparisons. Every comparison goes through compare: sortFiles, sortEntries,
 * fileComparator and documentComparator only pull the name, modified time and size out of their
 * element type and pass them on, and the two sort methods put folders first. typeOf and nameOf
 * convert between type numbers and the stored names.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Sort order of the built-in pickers: sortType 1 = modified time, 2 = name, 3 = size, 4 = type,
 * with its direction. It is kept in the preferences "picker_sort_prefs" under
 * picker_sort_option (the type's name) and picker_sort_ascending.
 */
public final class SortOption {
    public final int sortType;
    public final boolean ascending;

    public SortOption(int sortType, boolean ascending) {
        this.sortType = sortType;
        this.ascending = ascending;
    }

    /** Name, ascending. */
    public static SortOption defaults() {
        return new SortOption(2, true);
    }

    public static SortOption defaultOrder() {
        return defaults();
    }

    public static SortOption create(Context context) {
        return load(context);
    }

    /** The saved order, or the defaults when nothing (or an unknown type) is saved. */
    public static SortOption load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("picker_sort_prefs", Context.MODE_PRIVATE);
        String name = prefs.getString("picker_sort_option", null);
        int type = typeOf(name);
        // typeOf returns 0 for a null or unrecognised name, so a missing or unknown preference
        // falls back to name, ascending.
        if (type == 0) {
            return defaults();
        }
        // When no direction is saved, time (1) and size (3) default to descending, so the newest
        // or largest items come first; name and type default to ascending.
        return new SortOption(type, prefs.getBoolean("picker_sort_ascending", type != 1 && type != 3));
    }

    public static int typeOf(String name) {
        if (name == null) {
            return 0;
        }
        switch (name) {
            case "TIME":
                return 1;
            case "NAME":
                return 2;
            case "SIZE":
                return 3;
            case "TYPE":
                return 4;
            default:
                return 0;
        }
    }

    public static String nameOf(int sortType) {
        // Any other type, including 0, is stored as NAME.
        return sortType == 1 ? "TIME" : sortType == 3 ? "SIZE" : sortType == 4 ? "TYPE" : "NAME";
    }

    /**
     * Unlike SortComparator.extensionOf, a leading dot counts here: ".txt" gives "txt", and a name
     * without a dot, or a null name, gives "".
     */
    public static String extensionOf(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** Compares by this order; ties fall back to the name, ignoring case. */
    public int compare(String nameA, long timeA, long sizeA, String nameB, long timeB, long sizeB) {
        String a = nameA == null ? "" : nameA;
        String b = nameB == null ? "" : nameB;
        int result;
        switch (sortType) {
            case 1:
                result = Long.compare(timeA, timeB);
                break;
            case 3:
                result = Long.compare(sizeA, sizeB);
                break;
            case 4:
                result = extensionOf(a).compareTo(extensionOf(b));
                break;
            default:
                result = 0;
        }
        // Type 2 leaves result at 0, so names decide; for the other types, equal times, sizes or
        // extensions fall back to the name.
        if (result == 0) {
            result = a.compareToIgnoreCase(b);
        }
        // The direction is applied after the tie-break, so descending also reverses name order
        // among ties.
        return ascending ? result : -result;
    }

    /** Sorts File rows: folders first, then by this order. */
    public void sortFiles(List list) {
        // The list must hold only File objects; any other element fails the cast inside the sort.
        Comparator<File> order = fileComparator();
        Collections.sort(list, (a, b) -> {
            File x = (File) a;
            File y = (File) b;
            // Folders stay first in both directions because this check comes before the order, and
            // with it the direction, is applied.
            if (x.isDirectory() != y.isDirectory()) {
                return x.isDirectory() ? -1 : 1;
            }
            return order.compare(x, y);
        });
    }

    /** Sorts ArchiveEntry2 rows: folders first, then by this order. */
    public void sortEntries(List list) {
        Collections.sort(list, (a, b) -> {
            ArchiveEntry2 x = (ArchiveEntry2) a;
            ArchiveEntry2 y = (ArchiveEntry2) b;
            if (x.directory != y.directory) {
                return x.directory ? -1 : 1;
            }
            return compare(x.name, x.lastModified, x.size, y.name, y.lastModified, y.size);
        });
    }

    public Comparator<File> fileComparator() {
        // File.lastModified and length return 0 for a file that cannot be read, so such files sort
        // as the oldest and smallest.
        return (x, y) -> compare(x.getName(), x.lastModified(), x.length(), y.getName(), y.lastModified(), y.length());
    }

    public Comparator<DocumentFile> documentComparator() {
        // A DocumentFile may return a null name, which compare treats as an empty string.
        return (x, y) -> compare(x.getName(), x.lastModified(), x.length(), y.getName(), y.lastModified(), y.length());
    }
}
