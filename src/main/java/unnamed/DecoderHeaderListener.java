/*
 * Configures an ImageDecoder once the image header is known, using the options read in the
 * constructor. It picks hardware or software allocation, lowers the memory policy when RGB_565 is
 * preferred, scales the output by the downsample strategy's factor and sets a target color space.
 * Glide's HardwareConfigState decides whether hardware bitmaps are allowed for the requested size.
 */
package unnamed;

import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

public final class DecoderHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public final com.bumptech.glide.load.resource.bitmap.HardwareConfigState pool;
    public final DownsampleStrategy sizeResolver;
    public final boolean wideGamut;
    public final ColorSpaceType colorSpaceName;
    public final DecodeFormat format;
    public final int targetWidth;
    public final int targetHeight;
    
    public DecoderHeaderListener(int targetWidth, int targetHeight, com.bumptech.glide.load.Options ops) {
        pool = com.bumptech.glide.load.resource.bitmap.HardwareConfigState.getInstance();
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        format = (DecodeFormat) ops.get(DecodeKeys.DECODE_FORMAT);
        sizeResolver = (DownsampleStrategy) ops.get(DownsampleStrategy.DEFAULT_KEY);
        com.bumptech.glide.load.Option ak = DecodeKeys.ALLOW_HARDWARE;
        // The flag is taken from the ALLOW_HARDWARE option and is false when that option is
        // absent.
        wideGamut = ops.get(ak) != null && ((Boolean) ops.get(ak));
        colorSpaceName = (ColorSpaceType) ops.get(DecodeKeys.COLOR_SPACE);
    }
    
    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        if (pool.isHardwareConfigAllowed(targetWidth, targetHeight, wideGamut, false)) {
            decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
        } else {
            decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        }
        if (format == DecodeFormat.PREFER_RGB_565) {
            decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
        }
        decoder.setOnPartialImageListener(new PartialImageListener());
        Size size = info.getSize();
        int w = targetWidth;
        // Integer.MIN_VALUE as a target side means the image's own width or height is used.
        if (w == Integer.MIN_VALUE) {
            w = size.getWidth();
        }
        int h = targetHeight;
        if (h == Integer.MIN_VALUE) {
            h = size.getHeight();
        }
        // For example, a 4000x3000 image with a strategy factor of 0.25 gets a target size of
        // 1000x750, with each side rounded to the nearest pixel.
        float scaleFactor = sizeResolver.getScaleFactor(size.getWidth(), size.getHeight(), w, h);
        int targetSizeW = Math.round(size.getWidth() * scaleFactor);
        int targetSizeH = Math.round(size.getHeight() * scaleFactor);
        if (Log.isLoggable("ImageDecoder", 2)) {
            int w2 = size.getWidth();
            int h2 = size.getHeight();
        }
        decoder.setTargetSize(targetSizeW, targetSizeH);
        ColorSpaceType colorSpaceType = colorSpaceName;
        if (colorSpaceType != null) {
            // On API 28 and above, Display P3 is used only when it was requested and the source's
            // color space is wide gamut; otherwise sRGB is used. On API 26 and 27 the target is
            // always sRGB, and below 26, or when no color space option is set, no target color
            // space is set.
            if (Build.VERSION.SDK_INT >= 28) {
                ColorSpace.Named named = ColorSpace.Named.SRGB;
                if (colorSpaceType == ColorSpaceType.DISPLAY_P3 && info.getColorSpace() != null && info.getColorSpace().isWideGamut()) {
                    named = ColorSpace.Named.DISPLAY_P3;
                }
                decoder.setTargetColorSpace(ColorSpace.get(named));
            } else if (Build.VERSION.SDK_INT >= 26) {
                ColorSpace.Named named2 = ColorSpace.Named.SRGB;
                decoder.setTargetColorSpace(MediaUtils.sRgbColorSpace());
            }
        }
    }
}
