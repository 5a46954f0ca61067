/*
 * Immutable name, value and enabled flag; a null name becomes an empty string, while value is
 * stored as given.
 */
package unnamed;

public final class NamedFlag {
    public final boolean enabled;
    public final String name;
    public final String value;

    public NamedFlag(String name, String value, boolean enabled) {
        this.name = name != null ? name : "";
        this.enabled = enabled;
        this.value = value;
    }
}
