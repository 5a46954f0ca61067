package unnamed;

import com.evbevan.mixia.core.SafeFileLister;
import java.io.File;

/**
 * Lists a local folder for a picker (off the main thread): the folders and files in it, sorted by
 * name. A folder the app may not read gives code 2, any other failure code 1, each with the
 * lister's message.
 */
public final class PathSource implements ValueProvider {
    public final File folder;

    public PathSource(File folder) {
        this.folder = folder;
    }

    @Override
    public LoadResult2 get() {
        ListingResult listing = SafeFileLister.listDirectory(this.folder, true, true);
        if (listing == null) {
            return LoadResult2.failure("无法读取目录");
        }
        switch (listing.status) {
            case 1:
                return LoadResult2.of(listing);
            case 2:
                return new LoadResult2(listing, 2, listing.message);
            default:
                return new LoadResult2(listing, 1, listing.message);
        }
    }
}
