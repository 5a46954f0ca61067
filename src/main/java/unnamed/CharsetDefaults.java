/*
 * Declares DEFAULT_VALUE as 0. When the class initializes, it reads six StandardCharsets constants
 * into locals of its static block.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class CharsetDefaults {

    public static final int DEFAULT_VALUE = 0;

    static {
        Charset iso88591 = StandardCharsets.ISO_8859_1;
        Charset usAscii = StandardCharsets.US_ASCII;
        Charset utf16 = StandardCharsets.UTF_16;
        Charset utf16be = StandardCharsets.UTF_16BE;
        Charset utf16le = StandardCharsets.UTF_16LE;
        Charset utf8 = StandardCharsets.UTF_8;
    }
}
