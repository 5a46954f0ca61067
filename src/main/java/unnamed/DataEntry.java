package unnamed;

public final class DataEntry {
    public final int type;
    public final String name;
    public final String path;
    public final String displayName;
    public final boolean isDefault;
    /** The same values under the names StorageSettings and MainActivity read. */
    public final int version;
    public final String label;
    public final boolean valid;

    public DataEntry(int type, String name, String path, String displayName, boolean isDefault) {
        // A type of 0 falls back to 1
        this.type = type == 0 ? 1 : type;
        // The stored name is the normalized form, so it can differ from the argument.
        this.name = StorageSettings.normalize(name);
        this.path = path;
        this.displayName = displayName;
        this.isDefault = isDefault;
        this.version = this.type;
        this.label = displayName;
        this.valid = isDefault;
    }
}
