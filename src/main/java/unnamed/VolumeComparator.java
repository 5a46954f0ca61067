package unnamed;

import android.net.Uri;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders the volumes of one split archive by volume number (ArchiveVolumeUtils.getVolumeNumber for
 * the set's type), then by name, so "a.z01, a.z02, a.zip" and "a.part1.rar, a.part2.rar" come out
 * in reading order. Items are Files, or content Uris when built with an activity (their display
 * names are then compared, any volume type).
 */
public final class VolumeComparator implements Comparator<Object> {
    public final int type;
    public final MainActivity activity;

    public VolumeComparator(int type) {
        this.type = type;
        this.activity = null;
    }

    public VolumeComparator(int type, MainActivity activity) {
        this.type = type;
        this.activity = activity;
    }

    public String nameOf(Object item) {
        if (item instanceof File) {
            return ((File) item).getName();
        }
        if (item instanceof Uri) {
            Uri uri = (Uri) item;
            String name = null;
            if (activity != null) {
                try {
                    name = activity.getFileNameFromUri(uri);
                } catch (RuntimeException ignored) {
                }
            }
            if (name == null) {
                name = uri.getLastPathSegment();
            }
            return name != null ? name : "";
        }
        return item != null ? item.toString() : "";
    }

    public int numberOf(String name) {
        if (activity == null) {
            return ArchiveVolumeUtils.getVolumeNumber(type, name);
        }
        // Picked content: the type is not known per item, so the parsed number is used.
        ArchiveNameInfo info = ArchiveVolumeUtils.parseName(name);
        if (info != null) {
            return info.volumeNumber;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        // A bare .zip main volume goes after its .zNN parts, a bare .rar before its .rNN parts.
        return lower.endsWith(".zip") ? 9999 : 0;
    }

    @Override
    public int compare(Object a, Object b) {
        String an = nameOf(a);
        String bn = nameOf(b);
        int na = numberOf(an);
        int nb = numberOf(bn);
        if (na != nb) {
            return Integer.compare(na, nb);
        }
        return an.toLowerCase(Locale.ROOT).compareTo(bn.toLowerCase(Locale.ROOT));
    }
}
