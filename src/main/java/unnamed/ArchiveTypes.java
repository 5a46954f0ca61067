package unnamed;

/**
 * Job types are 1-based (1 compress files, 2 compress folder, 3 extract, 4 extract split volumes);
 * ordinal gives the 0-based index the switch statements use.
 */
public final class ArchiveTypes {
    public static final int COMPRESS_FILES = 1;
    public static final int COMPRESS_FOLDER = 2;
    public static final int EXTRACT = 3;
    public static final int EXTRACT_SPLIT = 4;

    private ArchiveTypes() {
    }

    /** prefix + number + suffix, e.g. (3, "解压所选（", "）"). */
    public static String concat(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }

    public static int ordinal(int type) {
        if (type <= 0) {
            throw new NullPointerException("job type not set");
        }
        return type - 1;
    }
}
