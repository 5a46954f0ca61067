package unnamed;

import java.security.NoSuchAlgorithmException;

/**
 * Abstract base class for integrity check algorithms.
 * 完整性校验算法的抽象基类。
 *
 * <p>Defines the interface for computing check values over data streams.</p>
 *
 * <p>定义在数据流上计算校验值的接口。</p>
 *
 * <p><strong>Supported Check IDs:</strong></p>
 * <table>
 * <caption>Supported check algorithms</caption>
 * <tr><th>ID</th><th>Implementation</th></tr>
 * <tr><td>0x00</td><td>None</td></tr>
 * <tr><td>0x01</td><td>ChecksumDigest(0)</td></tr>
 * <tr><td>0x04</td><td>CRC64</td></tr>
 * <tr><td>0x0A</td><td>ChecksumDigest(1)</td></tr>
 * </table>
 */
public abstract class Check {

    /**
     * Numeric value set for each check (0 for None, 8 for CRC64).
     *
     * 每种校验设置的数值（None 为 0，CRC64 为 8）。
     */
    public int checkId;

    /**
     * Human-readable name of this check algorithm.
     * 校验算法的人类可读名称。
     */
    public String name;

    /**
     * Finalizes the check computation and returns the final check value.
     *
     * 完成校验计算并返回最终的校验值。
     *
     * @return The final check value bytes
     */
    public abstract byte[] finish();

    /**
     * Updates the check with a range of bytes from the buffer.
     * Starting from buf[off] to buf[off+len-1].
     *
     * 使用缓冲区中的一段字节更新校验。从 buf[off] 到 buf[off+len-1]。
     *
     * @param buf The input buffer containing data to check
     * @param off The offset of the start of the range
     * @param len The length of the range
     */
    public abstract void update(byte[] buf, int off, int len);

    /**
     * Creates a new Check instance for the specified algorithm ID.
     *
     * 为指定的算法 ID 创建一个新的校验实例。
     *
     * @param checkId The check algorithm ID
     * @return A new Check instance configured for the specified algorithm
     * @throws org.tukaani.xz.UnsupportedOptionsException If the check ID is not supported
     */
    public static Check create(int checkId) throws org.tukaani.xz.UnsupportedOptionsException {
        // Only IDs 0, 1, 4 and 10 are accepted; any other falls through to the exception below.
        switch (checkId) {
            case 0:
                NoneCheck c = new NoneCheck();
                // The None check gets its ID and name here, not from its constructor.
                c.checkId = 0;
                c.name = "None";
                return c;
            case 1:
                return new ChecksumDigest(0);
            case 4:
                CRC64Check crc64 = new CRC64Check();
                // The CRC register starts with every bit set (-1L) before any update.
                crc64.crc = -1L;
                // The stored checkId is 8, the numeric value the field docs give for CRC64, not
                // the requested ID 4.
                crc64.checkId = 8;
                crc64.name = "CRC64";
                return crc64;
            case 10:
                try {
                    return new ChecksumDigest(1);
                } catch (Exception e) { // NoSuchAlgorithmException, rethrown unchecked by ChecksumDigest
                    // If the digest algorithm is unavailable, ID 10 is reported as unsupported,
                    // the same as an unknown ID.
                    break;
                }
        }
        throw new org.tukaani.xz.UnsupportedOptionsException(
                StringUtils.concatInt(checkId, "Unsupported Check ID "));
    }
}
