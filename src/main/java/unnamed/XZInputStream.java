package unnamed;

import org.tukaani.xz.ArrayCache;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * XZ 格式解压缩流。
 * <p>
 * 封装 {@link org.tukaani.xz.SingleXZInputStream} 解码器，提供多流拼接的无缝读取能力。
 * 当一个 XZ 流结束后，跳过 4 字节为一组的全零填充，并从下一个流头继续读取。
 * </p>
 *
 */
public final class XZInputStream extends InputStream {

    //==================== 字段 ====================

    /** 底层数据源输入流（持有引用以支持多流切换） */
    public InputStream baseStream;

    /** 当前正在读取的 XZ 流的解码器 */
    public org.tukaani.xz.SingleXZInputStream blockDecoder;

    /** 内存使用限制，传递给每个新建的解码器 */
    public final int memoryLimit;

    /** 传递给每个新建解码器的共享实例 */
    public final ArrayCache check = ArrayCache.getDefaultCache();

    /** 是否已读到底层流末尾 */
    public boolean eofReached = false;

    /** 延迟异常：在 {@code read()} 中记录的异常，下次调用时抛出 */
    public IOException pendingException = null;

    /** 缓存的单字节缓冲区，用于 {@code read()} 避免每次分配数组 */
    public final byte[] singleByte = new byte[1];
    /**
     * The only constructor sets this to true. It is passed to every decoder created in
     * readNextStream.
     */
    public final boolean singleStream;

    //==================== 构造函数 ====================

    /**
     * 构造 XZ 解压缩流。
     * <p>
     * 读取时会透明地跨越底层流中串联的多个 XZ 流。
     * </p>
     *
     * @param baseStream    底层 XZ 数据源输入流
     * @param memoryLimit 解压缩时允许使用的内存上限
     * @throws IOException            读取流头失败时
     */
    public XZInputStream(InputStream baseStream, int memoryLimit) throws IOException {
        this.baseStream = baseStream;
        this.memoryLimit = memoryLimit;
        this.singleStream = true;
        // The first stream's decoder reads its own header. Later streams get the 12 bytes that
        // readNextStream already read.
        this.blockDecoder = new org.tukaani.xz.SingleXZInputStream(baseStream, memoryLimit);
    }

    //==================== InputStream 实现 ====================

    /**
     * 返回解压缩流上可立即读取的字节数（不阻塞）。
     * <p>
     * 委托给当前活跃的解码器。
     * </p>
     *
     * @return 可立即读取的字节数
     * @throws IOException 流已关闭或解码失败时
     */
    @Override
    public int available() throws IOException {
        // A null baseStream marks the stream as closed.
        if (baseStream == null) {
            throw new ArchiveException("Stream closed");
        }
        // pendingException is never cleared, so every later call rethrows it.
        if (pendingException != null) {
            throw pendingException;
        }
        // Between streams there is no decoder, so this returns 0 even if the next stream holds
        // data.
        return blockDecoder == null ? 0 : blockDecoder.available();
    }

    /**
     * 关闭解压缩流并释放相关资源。
     * <p>
     * 关闭顺序：
     * <ol>
     *   <li>关闭当前解码器（不关闭底层流）</li>
     *   <li>关闭底层输入流</li>
     * </ol>
     * 使用 {@code finally} 确保底层流引用被清除。
     * </p>
     *
     * @throws IOException 关闭底层资源失败时
     */
    @Override
    public void close() throws IOException {
        if (baseStream != null) {
            if (blockDecoder != null) {
                blockDecoder.close(false);
                blockDecoder = null;
            }

            try {
                baseStream.close();
            } finally {
                // Cleared even when close throws. A second close does nothing, and later reads
                // throw "Stream closed".
                baseStream = null;
            }
        }
    }

    /**
     * 从底层流中读取下一个 XZ 流的头部并创建新的解码器。
     * <p>
     * 以 4 字节为一组跳过全零的流填充，遇到非零组时再补读 8 字节，
     * 组成 12 字节的流头，然后创建新的解码器作为当前流。
     * 底层流结束时设置 {@code eofReached}。
     * </p>
     *
     * @throws IOException 新流无效、损坏或读取失败时
     */
    public void readNextStream() throws IOException {
        // DataInputStream does no buffering, so only the bytes read here are taken from
        // baseStream.
        DataInputStream in = new DataInputStream(baseStream);
        byte[] header = new byte[12];

        // A clean end is accepted only at a 4-byte group boundary. If the data ends inside a group
        // or inside the header, readFully throws EOFException.
        while (true) {
            // 读取首字节：如果到达流尾则设置 eofReached 并返回
            if (in.read(header, 0, 1) == -1) {
                eofReached = true;
                return;
            }

            // 再读取 3 字节，凑成一组 4 字节
            in.readFully(header, 1, 3);

            // 非全零即为新流的开始；全零组为填充，继续跳过
            if (header[0] != 0x00 || header[1] != 0x00 || header[2] != 0x00 || header[3] != 0x00) {
                break;
            }
        }

        // 补足 12 字节的流头
        in.readFully(header, 4, 8);

        try {
            blockDecoder = new org.tukaani.xz.SingleXZInputStream(new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(header), baseStream), memoryLimit, singleStream, check);
        } catch (org.tukaani.xz.XZFormatException e) {
            // 填充之后的数据不是有效的 XZ 流
            throw new CorruptDataException("Garbage after a valid XZ Stream");
        }
    }

    /**
     * 读取单个字节。
     * <p>
     * 通过 {@link #read(byte[], int, int)} 实现，每次读取 1 字节。
     * </p>
     *
     * @return 读取的字节值（0-255），或 -1 表示流结束
     * @throws IOException 解码错误时
     */
    @Override
    public int read() throws IOException {
        // The mask maps byte 0xFF to 255 instead of -1, so it cannot be mistaken for EOF.
        return read(singleByte, 0, 1) == -1 ? -1 : singleByte[0] & 0xFF;
    }

    /**
     * 读取最多 {@code len} 字节解压缩数据到指定缓冲区。
     * <p>
     * 跨多个 XZ 流无缝读取：若当前流已读取完毕，自动切换到下一个流。
     * 返回值语义：
     * <ul>
     *   <li>正整数：已读取的字节数</li>
     *   <li>0：{@code len} 为 0</li>
     *   <li>-1：所有流已读取完毕（EOF）</li>
     * </ul>
     * 遇到异常时，会先返回已读取的数据（若有），然后在下次调用时抛出异常。
     * </p>
     *
     * @param buf 目标存储缓冲区
     * @param off 偏移量
     * @param len 请求读取的最大字节数
     * @return 实际读取的字节数，或 -1 表示 EOF
     * @throws IndexOutOfBoundsException 参数越界时
     * @throws IOException               解码错误时
     */
    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        // 参数边界检查
        if (off < 0 || len < 0 || off + len < 0 || off + len > buf.length) {
            // off + len < 0 catches int overflow. For example, off 1 with len Integer.MAX_VALUE
            // wraps to a negative value.
            throw new IndexOutOfBoundsException();
        }
        // Checked before the closed and error checks, so len 0 returns 0 even on a closed or
        // failed stream.
        if (len == 0) {
            return 0;
        }
        if (baseStream == null) {
            throw new ArchiveException("Stream closed");
        }
        if (pendingException != null) {
            throw pendingException;
        }
        // Once set, eofReached stays true, so every later read returns -1.
        if (eofReached) {
            return -1;
        }

        int size = 0;
        try {
            // Keeps decoding across stream boundaries until len bytes are filled or input ends.
            while (len > 0) {
                if (blockDecoder == null) {
                    // 尝试切换到下一个流
                    readNextStream();
                    if (eofReached) {
                        // Bytes already copied are returned first, and the next call returns -1.
                        return size > 0 ? size : -1;
                    }
                }
                int ret = blockDecoder.read(buf, off, len);
                if (ret > 0) {
                    size += ret;
                    off += ret;
                    len -= ret;
                } else if (ret == -1) {
                    // Dropping the decoder makes the next iteration read the following stream
                    // header.
                    blockDecoder = null;
                }
            }
        } catch (IOException e) {
            // If bytes were already copied, they are returned now and the saved exception is
            // thrown on the next call.
            pendingException = e;
            if (size == 0) {
                throw e;
            }
        }
        return size;
    }
}
