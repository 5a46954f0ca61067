/*
 * Performs a single read from a seekable channel into the given buffer and discards the returned
 * byte count.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

public abstract class ChannelUtils2 {
    public static void readBuffer(SeekableByteChannel channel, ByteBuffer buffer) throws IOException {
        // One read call may fill only part of the buffer; the buffer's position shows how many
        // bytes arrived.
        channel.read(buffer);
    }
}
