package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders split APKs the way the XAPK manifest lists them: the base APK first, then the manifest's
 * order, then files the manifest does not name, each group by file name.
 */
public final class ManifestComparator implements Comparator<File> {
    public final int kind;
    public final FileLookupTask manifest;

    public ManifestComparator(int kind, FileLookupTask manifest) {
        this.kind = kind;
        this.manifest = manifest;
    }

    @Override
    public int compare(File first, File second) {
        int firstRank = manifest.getRank(first);
        int secondRank = manifest.getRank(second);
        // Unknown files (-1) go after every listed one.
        if (firstRank != secondRank) {
            if (firstRank < 0) {
                return 1;
            }
            if (secondRank < 0) {
                return -1;
            }
            return Integer.compare(firstRank, secondRank);
        }
        String firstName = first != null ? first.getName() : "";
        String secondName = second != null ? second.getName() : "";
        return firstName.compareToIgnoreCase(secondName);
    }
}
