package unnamed;

/** A builder started with the given text. */
public final class StringBuilders {

    private StringBuilders() {
    }

    public static StringBuilder of(String prefix) {
        return new StringBuilder(prefix);
    }
}
