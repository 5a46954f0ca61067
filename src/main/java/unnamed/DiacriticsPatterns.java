/*
 * Defines a zero mode constant, and its static block compiles a pattern without keeping it.
 */
package unnamed;

import java.util.regex.Pattern;

public abstract class DiacriticsPatterns {
    public static final int MODE_DEFAULT;

    static {
        MODE_DEFAULT = 0;
        //匹配组合变音符号
        Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    }
}
