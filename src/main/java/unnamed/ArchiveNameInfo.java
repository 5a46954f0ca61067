package unnamed;

/**
 * What ArchiveVolumeUtils.parseName found in a volume name: the volume type (1 .zip.NNN, 2 .zNN,
 * 3 .partN.rar, 4 .rNN, 5 .7z.NNN), the base name, the volume number, the name up to the volume
 * suffix, the suffix itself, and whether extra text trails the volume name (such a file must be
 * staged under its clean name before extraction).
 */
public final class ArchiveNameInfo {
    public final int type;
    public final String baseName;
    public final int volumeNumber;
    public final String displayBaseName;
    public final String extension;
    public final boolean needsStaging;
    /** "zip", "rar" or "7z" (string constants, so == compares them). */
    public final String format;

    public ArchiveNameInfo(int type, String baseName, int volumeNumber, String displayBaseName, String extension, boolean needsStaging) {
        this.type = type;
        this.baseName = baseName;
        this.volumeNumber = volumeNumber;
        this.displayBaseName = displayBaseName;
        this.extension = extension;
        this.needsStaging = needsStaging;
        this.format = formatOf(type);
    }

    /** The format label of a volume type. */
    public static String formatOf(int type) {
        switch (type) {
            case 1:
            case 2:
                return "zip";
            case 3:
            case 4:
                return "rar";
            case 5:
                return "7z";
            default:
                return "";
        }
    }

    @Override
    public String toString() {
        return "ArchiveNameInfo{type=" + type + ", baseName=" + baseName + ", volume=" + volumeNumber
                + ", display=" + displayBaseName + ", ext=" + extension + ", needsStaging=" + needsStaging + "}";
    }
}
