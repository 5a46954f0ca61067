package unnamed;

import androidx.core.view.ContentInfoCompat;

/** Builds the ContentInfoCompat payload of a drop. */
public interface ContentInfoBuilder {
    ContentInfoCompat build();
}
