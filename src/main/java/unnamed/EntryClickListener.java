package unnamed;

/** Told when an entry row of the main screen's document picker is clicked. */
public interface EntryClickListener {
    void onEntryClick(ArchiveEntry2 entry);
}
