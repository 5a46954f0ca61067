/*
 * Orders archive volume parts by the number ArchiveVolumeUtils.getVolumeNumber gives for each
 * name, passing extractionId along with it. Mode 0 compares DocumentFile items and every other
 * mode compares path strings.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import com.evbevan.mixia.MainActivity;

import java.util.Comparator;

public final class ComparatorByKey implements Comparator {
    public final int mode;
    public final int extractionId;

    /**
     * The activity argument is not stored; only the mode and the id are kept.
     */
    public ComparatorByKey(MainActivity mainActivity, int extractionId, int mode) {
        this.mode = mode;
        this.extractionId = extractionId;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0:
                DocumentFile item = (DocumentFile) first;
                DocumentFile item2 = (DocumentFile) second;
                // A null DocumentFile gives a null name, so getVolumeNumber decides where nulls
                // sort.
                return Integer.compare(ArchiveVolumeUtils.getVolumeNumber(this.extractionId, item != null ? item.getName() : null), ArchiveVolumeUtils.getVolumeNumber(this.extractionId, item2 != null ? item2.getName() : null));
            default:
                String firstPath = (String) first;
                String secondPath = (String) second;
                int id = this.extractionId;
                // Only the last path segment is compared, so parts in different folders still sort
                // by their own names.
                return Integer.compare(ArchiveVolumeUtils.getVolumeNumber(id, MainActivity.lastPathSegment(firstPath)), ArchiveVolumeUtils.getVolumeNumber(id, MainActivity.lastPathSegment(secondPath)));
        }
    }
}
