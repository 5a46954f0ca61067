/*
 * Builds the 64-byte standard Base64 alphabet once, when the class loads.
 */
package unnamed;

/**
 * Base64 字符表常量
 */
public abstract class Base64Alphabets {

    /** 标准编码字符表 */
    public static final byte[] STANDARD_ALPHABET;

    static {
        okio.ByteString defaultData = okio.ByteString.EMPTY;
        // All characters are ASCII, so byte i is the symbol for six-bit value i.
        STANDARD_ALPHABET = okio.ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toByteArray();
        // URL 安全字符表，结果未保存
        okio.ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
