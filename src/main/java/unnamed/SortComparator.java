/*
 * One Comparator serves several list kinds by switching on the kind fixed at construction. Helper
 * methods reduce each element to what the chosen order needs: isDirectory and nameOf understand
 * File, DocumentFile, ArchiveEntry2 and Uri and fall back to toString for anything else, and
 * extensionOf takes the lowercase text after the last dot. compareNames is public and static, so
 * other code can use the same natural-order comparison of names.
 */
package unnamed;

import android.net.Uri;
import androidx.documentfile.provider.DocumentFile;
import java.io.File;
import java.util.Comparator;
import java.util.Locale;

/**
 * The orders the lists of the app are sorted in, chosen by kind. Names compare without case and
 * with digit runs as numbers, so "part2" comes before "part10" and "a.7z.002" after "a.7z.001".
 * Kind 16 (files by type) puts folders first and then sorts by extension and name; kind 18 sorts
 * temporary artifacts deepest path first, so nested ones are deleted before their parents; every
 * other kind sorts by name (files, documents, picked entries, uris).
 */
public final class SortComparator implements Comparator<Object> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (this.kind) {
            case 16: {
                boolean dirA = isDirectory(a);
                boolean dirB = isDirectory(b);
                // Folders come before files whatever their names; two folders skip the extension
                // step and compare by name only.
                if (dirA != dirB) {
                    return dirA ? -1 : 1;
                }
                if (!dirA) {
                    int byType = extensionOf(nameOf(a)).compareTo(extensionOf(nameOf(b)));
                    if (byType != 0) {
                        return byType;
                    }
                }
                return compareNames(nameOf(a), nameOf(b));
            }
            case 18: {
                String pathA = a instanceof TempArtifact ? ((TempArtifact) a).path : String.valueOf(a);
                String pathB = b instanceof TempArtifact ? ((TempArtifact) b).path : String.valueOf(b);
                // The arguments are swapped so that longer paths come first: "a/b/c" (5
                // characters) sorts before "a/b" (3). A null TempArtifact path counts as length 0.
                int byLength = Integer.compare(pathB == null ? 0 : pathB.length(), pathA == null ? 0 : pathA.length());
                return byLength != 0 ? byLength : compareNames(pathA, pathB);
            }
            default:
                return compareNames(nameOf(a), nameOf(b));
        }
    }

    private static boolean isDirectory(Object o) {
        if (o instanceof File) {
            return ((File) o).isDirectory();
        }
        if (o instanceof DocumentFile) {
            return ((DocumentFile) o).isDirectory();
        }
        if (o instanceof ArchiveEntry2) {
            return ((ArchiveEntry2) o).directory;
        }
        return false;
    }

    private static String nameOf(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof File) {
            return ((File) o).getName();
        }
        if (o instanceof DocumentFile) {
            String name = ((DocumentFile) o).getName();
            return name != null ? name : "";
        }
        if (o instanceof ArchiveEntry2) {
            ArchiveEntry2 entry = (ArchiveEntry2) o;
            // An entry without a name falls back to its displayName, then to the empty string.
            return entry.name != null ? entry.name : entry.displayName != null ? entry.displayName : "";
        }
        if (o instanceof Uri) {
            String last = ((Uri) o).getLastPathSegment();
            // A Uri without a last path segment is compared by its whole string.
            return last != null ? last : o.toString();
        }
        return o.toString();
    }

    private static String extensionOf(String name) {
        // Requiring dot > 0 means a name with only a leading dot, such as ".nomedia", has no
        // extension; name is never null here because nameOf returns "" for null.
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    /** Case-insensitive comparison that compares runs of digits by their value. */
    public static int compareNames(String a, String b) {
        if (a == null) {
            a = "";
        }
        if (b == null) {
            b = "";
        }
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int si = i;
                int sj = j;
                while (i < a.length() && Character.isDigit(a.charAt(i))) {
                    i++;
                }
                while (j < b.length() && Character.isDigit(b.charAt(j))) {
                    j++;
                }
                // Leading zeros are stripped but the lookahead (?=.) keeps the last character, so
                // "007" becomes "7" and "000" becomes "0".
                String na = a.substring(si, i).replaceFirst("^0+(?=.)", "");
                String nb = b.substring(sj, j).replaceFirst("^0+(?=.)", "");
                // Without leading zeros, a longer digit run is a larger number, so length decides
                // first and equal lengths compare as text; runs too long for a long still compare.
                // Example: "part10" against "part2" gives "10" against "2", 2 - 1 = 1, so part10
                // sorts after.
                if (na.length() != nb.length()) {
                    return na.length() - nb.length();
                }
                int c = na.compareTo(nb);
                if (c != 0) {
                    return c;
                }
                // Equal numbers go on with the next characters; i and j already point past both
                // runs, so the increments below are skipped.
                continue;
            }
            int c = Character.compare(Character.toLowerCase(ca), Character.toLowerCase(cb));
            if (c != 0) {
                return c;
            }
            i++;
            j++;
        }
        // If one name runs out first, the one with more characters left sorts later. If both end
        // together, case-sensitive compareTo breaks ties such as "A" against "a" or "01" against
        // "1" ("01" first), so names that differ never compare as equal.
        int rest = (a.length() - i) - (b.length() - j);
        return rest != 0 ? rest : a.compareTo(b);
    }
}
