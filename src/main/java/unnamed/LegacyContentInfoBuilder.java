package unnamed;

import android.content.ClipData;

import androidx.core.view.ContentInfoCompat;

/** Drop payload builder before API 31: the clip and source are set as fields, then built. */
public final class LegacyContentInfoBuilder implements ContentInfoBuilder {
    public ClipData clip;
    public int source;

    @Override
    public ContentInfoCompat build() {
        return new ContentInfoCompat.Builder(clip, source).build();
    }
}
