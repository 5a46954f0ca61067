/*
 * Holds three memory-only Glide options keyed by Downsampler's option names, each with a default
 * value that a request gets when it sets none.
 */
package unnamed;

import com.bumptech.glide.load.Option;

/**
 * Decode options read by DecoderHeaderListener (Glide's Downsampler options), with their defaults.
 */
public final class DecodeKeys {
    public static final Option DECODE_FORMAT =
            Option.memory("com.bumptech.glide.load.resource.bitmap.Downsampler.DecodeFormat", DecodeFormat.DEFAULT);

    /**
     * Hardware decoding stays off unless a request turns it on.
     */
    public static final Option ALLOW_HARDWARE =
            Option.memory("com.bumptech.glide.load.resource.bitmap.Downsampler.AllowHardwareDecode", false);

    public static final Option COLOR_SPACE =
            Option.memory("com.bumptech.glide.load.resource.bitmap.Downsampler.PreferredColorSpace", ColorSpaceType.SRGB);
}
