/*
 * Immutable triple of a name, a description and an index.
 */
package unnamed;

public final class NamedValue {

    public final String name;
    public final String description;
    public final int index;

    public NamedValue(String name, String description, int index) {
        this.name = name;
        // The description is stored trimmed, and null or whitespace-only input becomes null; for
        // example, "  " becomes null.
        this.description = (description != null && !description.trim().isEmpty()) ? description.trim() : null;
        this.index = index;
    }
}
