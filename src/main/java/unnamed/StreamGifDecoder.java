/*
 * A Glide decoding step for GIF input streams. handles accepts a stream only when animation is not
 * disabled in the options and the header parsers identify it as a GIF. buildLoadData then reads
 * the whole stream into a byte array and passes it as a ByteBuffer to the held ResourceDecoder.
 */
package unnamed;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.gif.GifOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Reads a GIF stream fully into memory and decodes it from a byte buffer.
 */
public final class StreamGifDecoder implements ModelLoader {
    /**
     * The decoder that receives the buffered bytes.
     */
    public final ResourceDecoder bitmapPool;
    public final ArrayList parsers;
    public final ArrayPool arrayPool;

    public StreamGifDecoder(ArrayList arrayList, ResourceDecoder bitmapPool, ArrayPool arrayPool) {
        this.parsers = arrayList;
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
    }

    @Override
    public final Resource buildLoadData(Object obj, int width, int height, Options options) throws IOException {
        InputStream inputStream = (InputStream) obj;
        // The whole GIF is held in memory before decoding begins, so memory use grows with the
        // file size.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(16384);
        byte[] bArr = null;
        try {
            byte[] bArr2 = new byte[16384];
            while (true) {
                int read = inputStream.read(bArr2);
                if (read == -1) {
                    break;
                }
                outputStream.write(bArr2, 0, read);
            }
            outputStream.flush();
            bArr = outputStream.toByteArray();
        } catch (IOException e) {
            if (Log.isLoggable("StreamGifDecoder", 5)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
            }
            bArr = null;
        }
        if (bArr == null) return null;
        ByteBuffer byteBuffer = ByteBuffer.wrap(bArr);
        return this.bitmapPool.decode(byteBuffer, width, height, options);
    }

    @Override
    public final boolean handles(Object obj, Options options) throws IOException {
        InputStream inputStream = (InputStream) obj;
        // This option is checked first, so a request with animation disabled never reaches the
        // header parsers.
        if (options.get(GifOptions.DISABLE_ANIMATION).booleanValue()) {
            return false;
        }
        ArrayList arrayList = this.parsers;
        return ImageType.GIF == ImageHeaderParserUtils.getType(arrayList, inputStream, this.arrayPool);
    }
}
