package unnamed;

/** Joins path parts: join("a", "/", "b") gives "a/b". */
public final class PathJoiner {
    private PathJoiner() {
    }

    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }
}
