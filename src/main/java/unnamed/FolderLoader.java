package unnamed;

/** Gathers, off the main thread, the apps that can open a folder or take a file. */
public interface FolderLoader {
    LoadResult loadEntries();
}
