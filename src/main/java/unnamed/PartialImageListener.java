package unnamed;

import android.graphics.ImageDecoder;

/**
 * Stops decoding on a partial image (Glide's ImageDecoder listener): the decode then fails.
 */
public final class PartialImageListener implements ImageDecoder.OnPartialImageListener {
    @Override
    public boolean onPartialImage(ImageDecoder.DecodeException e) {
        return false;
    }
}
