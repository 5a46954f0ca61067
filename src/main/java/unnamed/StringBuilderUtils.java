package unnamed;

/** withSuffix("a.zip", "_等") gives a StringBuilder holding "a.zip_等", to go on with append(). */
public final class StringBuilderUtils {
    private StringBuilderUtils() {
    }

    public static StringBuilder withSuffix(String text, String suffix) {
        StringBuilder sb = new StringBuilder();
        sb.append(text).append(suffix);
        return sb;
    }
}
