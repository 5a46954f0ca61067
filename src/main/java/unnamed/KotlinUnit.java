package unnamed;

/**
 * Singleton standing in for Kotlin's Unit value.
 */
public final class KotlinUnit {
    /**
     * Shared instance; toString yields the text Kotlin prints for Unit.
     */
    public static final KotlinUnit INSTANCE = new KotlinUnit();

    @Override
    public final String toString() {
        return "kotlin.Unit";
    }
}
