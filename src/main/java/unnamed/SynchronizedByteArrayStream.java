package unnamed;

/**
 * A thread-safe variant of ByteArrayOutputStream that synchronizes its operations.
 * Suitable for multi-threaded scenarios where multiple writers access the stream.
 *
 * <h2>线程安全性 / Thread Safety</h2>
 *
 * <p>写入操作（{@link #write(int)} 和 {@link #write(byte[], int, int)}）以及
 * {@link #toByteArray()} 是同步的，使用对象内置锁（this monitor）确保同一时刻只有一个线程可以执行。</p>
 *
 * @see org.apache.commons.io.output.ByteArrayOutputStream 字节数组流
 */
public final class SynchronizedByteArrayStream extends org.apache.commons.io.output.ByteArrayOutputStream {

    /**
     * 将缓冲区内容转换为字节数组（同步版本）。
     *
     * 注意：方法本身已被 synchronized 修饰。
     *
     * @return 缓冲区的字节数组
     */
    @Override
    public synchronized byte[] toByteArray() {
        // Copying under the monitor keeps a concurrent write from landing halfway through the
        // snapshot.
        return toByteArrayImpl();
    }

    /**
     * 写入指定范围的字节到缓冲区（同步版本）。
     *
     * 线程安全性: 同步写入。
     *
     * @param buffer 源字节数组
     * @param offset 源数组的起始偏移量
     * @param length 要写入的字节数
     * @throws IndexOutOfBoundsException 如果参数越界
     */
    @Override
    public void write(byte[] buffer, int offset, int length) {
        // Checking offset + length < 0 catches int overflow, where the sum wraps negative and
        // would pass the other bounds tests.
        if (offset < 0 || offset > buffer.length || length < 0 ||
                offset + length > buffer.length || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        } else if (length == 0) {
            return;
        }
        // Only the append holds the lock, so bad arguments and zero-length writes never take the
        // monitor.
        synchronized (this) {
            writeImpl(buffer, offset, length);
        }
    }

    /**
     * 写入单个字节到缓冲区（同步版本）。
     *
     * 线程安全性: 同步写入。
     */
    @Override
    public synchronized void write(int oneByte) {
        writeImpl(oneByte);
    }
}
